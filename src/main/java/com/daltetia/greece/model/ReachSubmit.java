/*
 * Carries a type, a customerId and a list of id strings through plain accessors. setIds keeps the
 * caller's list itself, so later changes to that list show through getIds.
 */
package com.daltetia.greece.model;

import java.util.ArrayList;

public class ReachSubmit {
    private String type;
    private String customerId;
    private ArrayList<String> ids;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }
}
