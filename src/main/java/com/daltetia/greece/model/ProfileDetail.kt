/*
 * Holds a customer profile that Gson maps from JSON. Being Serializable, it can also pass through
 * Java object serialization. Strings default to empty, while gender, city and loginThrough have no
 * default.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ProfileDetail : Serializable
{
    @Expose
    @SerializedName("customerId")
    var customerId: Int? = 0


    @Expose
    @SerializedName("firstName")
    var firstName: String = ""


    @Expose
    @SerializedName("lastName")
    var lastName: String = ""


    @Expose
    @SerializedName("customerEmail")
    var customerEmail: String = ""


    @Expose
    @SerializedName("customerMobile")
    var customerMobile: String = ""


    // Reading gender, city or loginThrough when their JSON key was absent throws
    // UninitializedPropertyAccessException.
    @Expose
    @SerializedName("gender")
    lateinit var gender: String

    @Expose
    @SerializedName("profilePic")
    var profilePic: String = ""

    @Expose
    @SerializedName("city")
    lateinit var city: String

    @Expose
    @SerializedName("loginThrough")
    lateinit var loginThrough: String

    // customerId and facebookId are nullable yet start at zero, so an absent key reads 0 while an
    // explicit JSON null gives null.
    @Expose
    @SerializedName("facebookId")
    var facebookId: Long? = 0L
}
