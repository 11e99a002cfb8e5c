package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request body of updateProfileUpdated; the keys are those of ProfileDetail.
 */
class UpdateModel(
    @Expose
    @SerializedName("customerId")
    var customerId: String,

    @Expose
    @SerializedName("firstName")
    var firstName: String,

    @Expose
    @SerializedName("lastName")
    var lastName: String,

    @Expose
    @SerializedName("customerMobile")
    var customerMobile: String,

    @Expose
    @SerializedName("customerEmail")
    var customerEmail: String,

    @Expose
    @SerializedName("profilePic")
    var profilePic: String,

    @Expose
    @SerializedName("facebookId")
    var facebookId: String,

    @Expose
    @SerializedName("loginThrough")
    var loginThrough: String,

    @Expose
    @SerializedName("gender")
    var gender: String,

    @Expose
    @SerializedName("city")
    var city: String
)
