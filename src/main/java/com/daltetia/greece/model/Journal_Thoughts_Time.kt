/*
 * Gson model for one time option, where writeToParcel and the parcel constructor form a pair that
 * saves and restores the id and the text.
 */
package com.daltetia.greece.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Journal_Thoughts_Time() : Parcelable {
    @SerializedName("timeId")
    @Expose
    var timeId: Int? = null

    @SerializedName("time")
    @Expose
    var time: String? = null

    constructor(parcel: Parcel) : this() {
        // Reads must mirror the order used in writeToParcel, id then text, or the values land in
        // the wrong fields.
        timeId = parcel.readValue(Int::class.java.classLoader) as? Int
        time = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags the value's type, so a null timeId survives the round trip as null.
        parcel.writeValue(timeId)
        parcel.writeString(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances and typed arrays of this class.
     */
    companion object CREATOR : Parcelable.Creator<Journal_Thoughts_Time> {
        override fun createFromParcel(parcel: Parcel): Journal_Thoughts_Time {
            return Journal_Thoughts_Time(parcel)
        }

        override fun newArray(size: Int): Array<Journal_Thoughts_Time?> {
            return arrayOfNulls(size)
        }
    }
}
