/*
 * Carries a user's login details as eight named strings, filled from the constructor and mapped to
 * JSON keys for Gson.
 */
package com.daltetia.greece.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginResponseModel (pFirstName:String,pLastName:String,pCustomerMobile:String,pCustomerEmail:String,
                          pProfilePic:String,pFacebookId:String,pLoginThrough:String,pGender:String){

    @Expose
    @SerializedName("firstName")
    var firstName: String? = ""


    @Expose
    @SerializedName("lastName")
    var lastName: String? = ""

    @Expose
    @SerializedName("customerMobile")
    var customerMobile: String? = ""

    @Expose
    @SerializedName("customerEmail")
    var customerEmail: String? = ""

    @Expose
    @SerializedName("profilePic")
    var profilePic: String? = ""

    @Expose
    @SerializedName("facebookId")
    var facebookId: String? = ""

    @Expose
    @SerializedName("loginThrough")
    var loginThrough: String? = ""

    @Expose
    @SerializedName("gender")
    var gender: String? = ""

    /**
     * Property initializers run first, so these arguments at once replace the empty-string
     * defaults; with no no-argument constructor, Gson builds instances without running this block,
     * which leaves absent keys null.
     */
    init {
        firstName = pFirstName
        lastName = pLastName
        customerMobile = pCustomerMobile
        customerEmail = pCustomerEmail
        profilePic = pProfilePic
        facebookId = pFacebookId
        loginThrough = pLoginThrough
        gender = pGender
    }

}
