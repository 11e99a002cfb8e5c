/*
 * Gson type token for a nullable ArrayList of nullable strings.
 */
package com.daltetia.greece.activity

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

internal class SearchActivityClickListener12TypeEmailToken() : TypeToken<ArrayList<String?>?>()
