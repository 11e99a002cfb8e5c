/*
 * Gson model for one situation option, holding an id and its text. Its parcel constructor reads an
 * id and then a string from a Parcel, and the companion CREATOR builds instances through that
 * constructor.
 */
package com.daltetia.greece.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Journal_Thoughts_Situation() {
    @SerializedName("situationId")
    @Expose
    var situationId: Int? = null

    @SerializedName("situation")
    @Expose
    var situation: String? = null

    constructor(parcel: Parcel) : this() {
        // as? yields null when the stored value is null or not an Int.
        situationId = parcel.readValue(Int::class.java.classLoader) as? Int
        situation = parcel.readString()
    }


    companion object CREATOR : Parcelable.Creator<Journal_Thoughts_Situation> {
        override fun createFromParcel(parcel: Parcel): Journal_Thoughts_Situation {
            return Journal_Thoughts_Situation(parcel)
        }

        override fun newArray(size: Int): Array<Journal_Thoughts_Situation?> {
            return arrayOfNulls(size)
        }
    }
}
