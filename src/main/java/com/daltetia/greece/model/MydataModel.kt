/*
 * Holds a user's personal data and their consent and notification settings as Gson reads them from
 * JSON, with every property a nullable string that defaults to null.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MydataModel {

    /**
     * Consent flags such as this one, notification and personaliseAds are kept as String? here,
     * whereas MailVerificationResponseModel reads notification and personaliseAds as Boolean?, so
     * callers must compare text rather than test a boolean.
     */
    @Expose
    @SerializedName("advertisingRemarketing")
    var advertisingRemarketing: String? = null

    @Expose
    @SerializedName("dataNotifications")
    var dataNotifications: String? = null

    @Expose
    @SerializedName("email")
    var email: String? = null

    @Expose
    @SerializedName("emailEducational")
    var emailEducational: String? = null

    @Expose
    @SerializedName("emailOffers")
    var emailOffers: String? = null

    @Expose
    @SerializedName("firstName")
    var firstName: String? = null

    @Expose
    @SerializedName("gender")
    var gender: String? = null

    @Expose
    @SerializedName("journal")
    var journal: String? = null

    @Expose
    @SerializedName("lastLogin")
    var lastLogin: String? = null

    @Expose
    @SerializedName("lastName")
    var lastName: String? = null

    @Expose
    @SerializedName("meditationStatistics")
    var meditationStatistics: String? = null

    @Expose
    @SerializedName("mobileDevice")
    var mobileDevice: String? = null

    @Expose
    @SerializedName("newsletter")
    var newsletter: String? = null

    @Expose
    @SerializedName("notification")
    var notification: String? = null

    @Expose
    @SerializedName("personaliseAds")
    var personaliseAds: String? = null

    @Expose
    @SerializedName("photo")
    var photo: String? = null

    @Expose
    @SerializedName("signUpDate")
    var signUpDate: String? = null

    @Expose
    @SerializedName("subscription")
    var subscription: String? = null

    @Expose
    @SerializedName("town")
    var town: String? = null

    /**
     * userId is a String here, not the Int used for customerId in other models.
     */
    @Expose
    @SerializedName("userId")
    var userId: String? = null
}
