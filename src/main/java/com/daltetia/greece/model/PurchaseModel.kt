/*
 * Maps a purchase record's JSON keys onto fields for Gson. The wrapper types for acknowledged,
 * state and time stay null when their key is missing.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PurchaseModel {




    @Expose
    @SerializedName("acknowledged")
    var acknowledged: Boolean? = null


    @Expose
    @SerializedName("packageName")
    lateinit var packageName: String


    @Expose
    @SerializedName("purchaseState")
    var purchaseState: Int? = null


    @Expose
    @SerializedName("purchaseTime")
    var purchaseTime: Long? = null


    /**
     * Gson writes the backing field directly, but this getter returns field.toString(), so a
     * stored null reads back as the text null.
     */
    @Expose
    @SerializedName("productId")
    var productId: String? =null
        get() = field.toString()
        set(value) { field = value  }


    /**
     * Without an orderId key the value stays the text 0.
     */
    @Expose
    @SerializedName("orderId")
    var orderId: String = "0"

    @Expose
    @SerializedName("purchaseToken")
    lateinit var purchaseToken: String




}
