/*
 * Gson TypeToken for ArrayList<Journal_Thoughts_Time>, used when setdata parses the time JSON.
 */
package com.daltetia.greece.activity

import com.google.gson.reflect.TypeToken
import com.daltetia.greece.model.Journal_Thoughts_Time

import java.util.ArrayList

class SetdataTimeTypeToken:TypeToken<ArrayList<Journal_Thoughts_Time>>()
