/*
 * Gson target for journal dropdown options: a feelings list plus thoughts and sense objects. It
 * also implements Parcelable, so it can be placed in an Android Bundle or Intent.
 */
package com.daltetia.greece.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JournalDropdown() : Parcelable {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("feelings")
    @Expose
    var feelings: List<JournalFeellingsModel>? = null


    @SerializedName("thoughts")
    @Expose
    var thoughts: JournalThoutsModel? = null


    @SerializedName("sense")
    @Expose
    var sense: JournalSenseModel? = null


    /**
     * This constructor reads values in the same order writeToParcel writes them, so any field
     * added to one side needs the same position on the other.
     */
    constructor(parcel: Parcel) : this() {
        status = parcel.readString()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR because Android looks up a Parcelable's creator through a static field
     * of that name.
     */
    companion object CREATOR : Parcelable.Creator<JournalDropdown> {
        override fun createFromParcel(parcel: Parcel): JournalDropdown {
            return JournalDropdown(parcel)
        }

        override fun newArray(size: Int): Array<JournalDropdown?> {
            return arrayOfNulls(size)
        }
    }
}
