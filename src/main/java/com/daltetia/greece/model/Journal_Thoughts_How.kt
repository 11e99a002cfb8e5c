/*
 * Gson model for one how option that can also be written to and restored from an Android Parcel.
 */
package com.daltetia.greece.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Journal_Thoughts_How() : Parcelable {
    @SerializedName("howId")
    @Expose
    var howId: Int? = null

    @SerializedName("how")
    @Expose
    var how: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue returns the boxed value or null, and as? turns a null or non-Int value into
        // null rather than throwing.
        howId = parcel.readValue(Int::class.java.classLoader) as? Int
        // Fields must be read in the same order writeToParcel writes them, id first and then text,
        // or the values land in the wrong fields.
        how = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue records a null marker for a null id, which plain writeInt could not do.
        parcel.writeValue(howId)
        parcel.writeString(how)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Journal_Thoughts_How> {
        override fun createFromParcel(parcel: Parcel): Journal_Thoughts_How {
            return Journal_Thoughts_How(parcel)
        }

        override fun newArray(size: Int): Array<Journal_Thoughts_How?> {
            return arrayOfNulls(size)
        }
    }
}
