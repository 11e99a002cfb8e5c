/*
 * Gson TypeToken for ArrayList<Journal_Thoughts_How>, letting setdata parse the how JSON into
 * typed objects.
 */
package com.daltetia.greece.activity

import com.google.gson.reflect.TypeToken
import com.daltetia.greece.model.Journal_Thoughts_How

import java.util.ArrayList

class SetdataHowTypeToken:TypeToken<ArrayList<Journal_Thoughts_How>>()
