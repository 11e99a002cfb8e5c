/*
 * Holds the status string of a server reply, which Gson fills from the "status" key; getStatus
 * returns null when the key is absent.
 */
package com.daltetia.greece.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommanResponseModel {
    @Expose
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
