/*
 * Orders journal records by value from highest to lowest, comparing the second record's value
 * against the first's.
 */
package com.daltetia.greece.fragments

import com.daltetia.greece.model.JournalRecordsDataModel

internal class ThoughtGraphComparator1<T> : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int {
        return compareValues((second as JournalRecordsDataModel).value, (first as JournalRecordsDataModel).value)
    }
}
