/*
 * Gson target carrying three lists of thought options (how, situation and time), declared
 * Parcelable so it can be passed through Android parcels.
 */
package com.daltetia.greece.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JournalThoutsModel() : Parcelable {
    @SerializedName("how")
    @Expose
    var how: List<Journal_Thoughts_How>? = null

    @SerializedName("situation")
    @Expose
    var situation: List<Journal_Thoughts_Situation>? = null

    /**
     * time is the only field typed MutableList, which lets callers add or remove entries in place.
     */
    @SerializedName("time")
    @Expose
    var time: MutableList<Journal_Thoughts_Time>? = null

    /**
     * The parcel constructor reads nothing back, so an instance rebuilt from a parcel has all
     * three lists null.
     */
    constructor(parcel: Parcel) : this() {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances, and it delegates to the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<JournalThoutsModel> {
        override fun createFromParcel(parcel: Parcel): JournalThoutsModel {
            return JournalThoutsModel(parcel)
        }

        override fun newArray(size: Int): Array<JournalThoutsModel?> {
            return arrayOfNulls(size)
        }
    }


}
