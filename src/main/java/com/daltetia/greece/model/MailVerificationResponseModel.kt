/*
 * Read-only result of mail verification as parsed by Gson: private setters and vals make the JSON
 * the only source of these values, which Kotlin callers can read but not change.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MailVerificationResponseModel {



    /**
     * The Kotlin name differs from the JSON key, so renaming the property leaves parsing
     * unchanged; emailEducation and emailOffer work the same way.
     */
    @Expose
    @SerializedName("personaliseAds")
    var personalisedAds: Boolean? = null
        private set


    @Expose
    @SerializedName("authToken")
    val authToken: String? = ""

    @Expose
    @SerializedName("customerId")
    val customerId: Int? = 0

    @Expose
    @SerializedName("domain")
    var domain: Boolean? = null
        private set

    @Expose
    @SerializedName("emailEducational")
    var emailEducation: Boolean? = null
        private set

    @Expose
    @SerializedName("emailOffers")
    var emailOffer: Boolean? = null
        private set

    @Expose
    @SerializedName("emailPermission")
    var emailPermission: Boolean? = null
        private set


    @Expose
    @SerializedName("notification")
    var notification: Boolean? = null
        private set

    @Expose
    @SerializedName("profilePic")
    val profilePic: String? = ""

    @Expose
    @SerializedName("status")
    val status: String? = ""

    @Expose
    @SerializedName("userType")
    val userType: String? = ""

}
