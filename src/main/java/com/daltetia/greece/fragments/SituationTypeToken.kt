/*
 * Gives Gson the full list-of-JournalRecordsDataModel type for JSON deserialization.
 */
package com.daltetia.greece.fragments

import com.google.gson.reflect.TypeToken
import com.daltetia.greece.model.JournalRecordsDataModel

class SituationTypeToken : TypeToken<ArrayList<JournalRecordsDataModel>>() {}
