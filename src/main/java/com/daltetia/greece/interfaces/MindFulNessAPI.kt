/*
 * Declares the HTTP endpoints as a Retrofit service. Each method only builds a Call; nothing is
 * sent until execute() or enqueue() runs, and a Call runs once, so a retry needs clone(). Paths
 * have no leading slash, so each resolves under the path of the Retrofit base URL. Most POST
 * methods put every argument in the URL query string and send no body, while some send a JSON
 * body, a multipart upload or path segments. Many endpoints take an authToken header, some take an
 * Authorization header, and each reply is converted into the declared type.
 */
package com.daltetia.greece.interfaces

import com.google.gson.JsonObject
import com.daltetia.greece.model.Chapter
import com.daltetia.greece.model.ChooseMeditationResponce
import com.daltetia.greece.model.ChooseTagModelResponce
import com.daltetia.greece.model.CommanResponseModel
import com.daltetia.greece.model.Course
import com.daltetia.greece.model.DeleteAccountResponce
import com.daltetia.greece.model.FavouriteResponse
import com.daltetia.greece.model.HomeModel
import com.daltetia.greece.model.JoinModel
import com.daltetia.greece.model.JournalDropdown
import com.daltetia.greece.model.JournalRecordData
import com.daltetia.greece.model.JournalTodayData
import com.daltetia.greece.model.MailVerificationResponseModel
import com.daltetia.greece.model.Meditate
import com.daltetia.greece.model.MydataModel
import com.daltetia.greece.model.Profile
import com.daltetia.greece.model.ProfileImage
import com.daltetia.greece.model.SaveJouneral
import com.daltetia.greece.model.SearchResponse
import com.daltetia.greece.model.Sleep
import com.daltetia.greece.model.SleepTagModelResponse
import com.daltetia.greece.model.Status
import com.daltetia.greece.model.StatusModel
import com.daltetia.greece.model.UpdateChapter
import com.daltetia.greece.model.UpdateModel
import com.daltetia.greece.model.deleteJouneral

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface MindFulNessAPI {
    @POST("resendEmail")
    fun sendVerificationMail(
        @Query("toemail") toEmail: String
    ): Call<CommanResponseModel>

    /**
     * All four values travel in the URL query string rather than a body, so Retrofit URL-encodes
     * them and they appear in any log of request URLs.
     */
    @POST("updatedLogin?")
    fun login(
        @Query("toemail") toEmail: String,
        @Query("fcmToken") fcmToken: String,
        @Query("deviceType") deviceType: String,
        @Query("otp") otp: String
    ): Call<MailVerificationResponseModel>

    /**
     * current_country is sent under that exact snake_case query name, next to the authToken header
     * and customerId.
     */
    @POST("lastUsed")
    fun lastUsed(
        @Header("authToken") authToken: String, @Query("customerId") customerId: String,
        @Query("current_country") current_country: String
    ): Call<StatusModel>

    @POST("subscribeFromPromo")
    fun setSubscribeFromPromo(
        @Query("customerId") customerId: String,
        @Query("promoCode") promoCode: String,
    ): Call<CommanResponseModel>

    @POST("getMyData")
    fun getMyData(
        @Query("customerId") customerId: String,
    ): Call<MydataModel>

    /**
     * domain is a Boolean, so it is sent as the text true or false.
     */
    @POST("getProfileUpdated")
    fun getProfileDetail(
        @Header("authToken") authToken: String, @Query("domain") domain: Boolean,
        @Query("customerId") customerId: String,
    ): Call<Profile>

    @POST("getCoursesByKey")
    fun getCoursesByKey(
        @Query("keys") keys: String, @Header("authToken") authToken: String,
        @Query("customerId") customerId: String
    ): Call<Course>

    /**
     * Takes no authToken header, unlike the other listing calls that pass customerId.
     */
    @POST("chapterListWithProgress")
    fun getChapterList(
        @Query("courseId") courseId: String, @Query("customerId") customerId: String
    ): Call<Chapter>

    @POST("home")
    fun getHomeScreenDetail(
        @Header("authToken") authToken: String,
        @Query("customerId") customerId: String
    ): Call<HomeModel>

    /**
     * Returns a raw JsonObject instead of a model class, so callers read reply fields by name, and
     * a missing field only shows up at that lookup.
     */
    @POST("cancelSubscription")
    fun cancelSubscription(
        @Query("customerId") customerId: String,
        @Query("deviceType") deviceType: String,
    ): Call<JsonObject>

    /**
     * The file part carries its own form name and filename inside MultipartBody.Part, because
     * Retrofit rejects a name on a part of that type; folder becomes a form part named folderName.
     */
    @Multipart
    @POST("uploadFile")
    fun updateUserProfilePhoto(
        @Part file: MultipartBody.Part,
        @Part("folderName") folder: RequestBody
    ): Call<ProfileImage>

    /**
     * All six purchase values, including paidAmount and startDate, are plain strings, so the
     * caller fixes any number or date format before the call.
     */
    @POST("updateInAppPurchases")
    fun updateSubscriptionApp(
        @Query("customerId") customerId: String,
        @Query("subscribeType") subscribeType: String,
        @Query("paidAmount") paidAmount: String,
        @Query("deviceType") deviceType: String,
        @Query("orderId") orderId: String,
        @Query("startDate") startDate: String,
    ): Call<CommanResponseModel>

    @POST("exportMyData")
    fun exportMyData(
        @Query("customerId") customerId: String,
    ): Call<StatusModel>

    @POST("emailPermission")
    fun emailPermission(
        @Query("customerId") customerId: String,
    ): Call<StatusModel>

    /**
     * UpdateModel goes as the request body, serialized by the Retrofit converter, while domain is
     * added to the query string.
     */
    @POST("updateProfileUpdated")
    fun updateProfile(
        @Header("authToken") authToken: String,
        @Query("domain") domain: Boolean,
        @Body request: UpdateModel
    ): Call<MailVerificationResponseModel>

    /**
     * subscriber_hash becomes the first path segment, and the optional JsonObject body is
     * serialized by the converter.
     */
    @POST("{subscriber_hash}/tags")
    fun addRemoveTags(
        @Header("Authorization") author: String,
        @Path("subscriber_hash") subscriber_hash: String, @Body map: JsonObject?
    ): Call<JsonObject>

    /**
     * Sends a JsonObject body with an Authorization header to a path without {} placeholders, so
     * every call targets the same URL.
     */
    @POST("YOUR_LIST_ID/members")
    fun addUser(@Header("Authorization") author: String, @Body map: JsonObject?): Call<JsonObject>

    @POST("YOUR_LIST_ID")
    fun subscribeUnsubscribeEmail(
        @Header("Authorization") author: String,
        @Body map: JsonObject?
    ): Call<JsonObject>

    /**
     * The path value is URL-encoded, and this GET carries no body.
     */
    @GET("members/{subscriber_hash}")
    fun getUserInfo(
        @Header("Authorization") author: String, @Path("subscriber_hash") subscriber_hash: String
    ): Call<StatusModel>

    /**
     * Same path and header as getUserInfo; the two differ only by HTTP verb.
     */
    @DELETE("members/{subscriber_hash}")
    fun deletePermenetEmail(
        @Header("Authorization") author: String, @Path("subscriber_hash") subscriber_hash: String
    ): Call<StatusModel>

    /**
     * Takes no arguments, and Retrofit still supplies an empty body because a POST requires one.
     */
    @POST("getSleepTags")
    fun getSleepTags(

    ): Call<SleepTagModelResponse>

    @POST("getCourseTags")
    fun getCourseTags(

    ): Call<ChooseTagModelResponce>

    @POST("getChooseMeditationTags")
    fun getChooseMeditationTags(

    ): Call<ChooseTagModelResponce>

    /**
     * key is sent as one more query value beside customerId.
     */
    @POST("getChooseMeditation")
    fun getChooseMeditation(
        @Header("authToken") authToken: String,
        @Query("customerId") customerId: String,
        @Query("key") key: String
    ): Call<ChooseMeditationResponce>

    @POST("sleepList")
    fun getSleepList(
        @Header("authToken") authToken: String,
        @Query("customerId") customerId: String
    ): Call<Sleep>

    @POST("meditateList")
    fun getMeditateList(
        @Header("authToken") authToken: String,
        @Query("customerId") customerId: String
    ): Call<Meditate>

    /**
     * Identifies the user by userId rather than customerId, alongside sessionId.
     */
    @POST("join?")
    fun joinSession(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("sessionId") sessionId: String
    ): Call<JoinModel>


    @POST("sleepListByKey")
    fun sleepListByKey(
        @Query("keys") keys: String, @Header("authToken") authToken: String,
        @Query("customerId") customerId: String
    ): Call<Sleep>

    @POST("searchContent")
    fun searchContent(
        @Query("customerId") customerId: String,
        @Query("keys") keys: String,
    ): Call<SearchResponse>


    /**
     * favourite and unFavourite take identical parameters and differ only by path; contentId is a
     * String, so callers convert numeric ids first.
     */
    @POST("makeFavorites")
    fun favourite(
        @Query("tabName") tabName: String,
        @Query("customerId") customerId: String,
        @Query("contentId") contentId: String,
    ): Call<Status>

    @POST("makeUnFavorites")
    fun unFavourite(
        @Query("tabName") tabName: String,
        @Query("customerId") customerId: String,
        @Query("contentId") contentId: String,
    ): Call<Status>

    @POST("getAllFavorite")
    fun getAllFavorite(
        @Query("customerId") customerId: String,
    ): Call<FavouriteResponse>

    /**
     * customerId here is a path segment, URL-encoded by Retrofit, while the JSON object goes as
     * the body.
     */
    @POST("updateCustomerOptionalData/{customerId}")
    fun updateCustomerOptionalData(
        @Body requestBody: JsonObject?, @Path("customerId") customerId: String
    ): Call<StatusModel>

    @POST("deleteEverything")
    fun deleteEverything(
        @Header("authToken") authToken: String,
        @Query("customerId") customerId: String,
    ): Call<DeleteAccountResponce>

    @POST("getJournalDropdowns")
    fun getJournalDropdowns(
        @Query("userId") userId: String,
    ): Call<JournalDropdown>

    /**
     * The whole journal entry is a JsonObject the caller builds, so its field names are not
     * checked at compile time.
     */
    @POST("saveUserJournal")
    fun saveUserJournal(
        @Body requestBody: JsonObject?
    ): Call<SaveJouneral>

    /**
     * A GET that carries its values in the authToken header and the query string; journalDate is
     * text in whatever format the caller builds.
     */
    @GET("getUserJournal?")
    fun getTodayData(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("journalDate") journalDate: String,
    ): Call<JournalTodayData>

    /**
     * deleteAll is sent as the text true or false beside journalId and userId.
     */
    @POST("deleteJournal?")
    fun deleteJouneral(
        @Query("journalId") journalId: String,
        @Query("userId") userId: String,
        @Query("deleteAll") deleteAll: Boolean,
    ): Call<deleteJouneral>

    /**
     * The Kotlin parameter period is sent under the query name reportFor.
     */
    @GET("getReportJournal?")
    fun getReportJournal(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("reportFor") period: String,
    ): Call<JournalRecordData>

    /**
     * Same reply type as getReportJournal, but the range comes from the fromDate and toDate query
     * values.
     */
    @GET("getReportBetweenDate?")
    fun getReportJournalCustom(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("fromDate") fromDate: String,
        @Query("toDate") toDate: String,
    ): Call<JournalRecordData>


    @POST("progressCourse")
    fun updatechapter(
        @Body requestBody: JsonObject?
    ): Call<UpdateChapter>

    @POST("updateDeviceToken")
    fun updateDeviceToken(
        @Header("authToken") authToken: String,
        @Query("customerId") customerId: String,
        @Query("deviceToken") deviceToken: String,
    ): Call<StatusModel>

    /**
     * Takes the same header and query as deleteEverything and also returns DeleteAccountResponce;
     * only the path differs.
     */
    @POST("deleteAccountData")
    fun deleteAccountData(
        @Header("authToken") authToken: String,
        @Query("customerId") customerId: String,
    ): Call<DeleteAccountResponce>

    @POST("addFeelingDropdown?")
    fun addFeelings(
        @Query("userId") userId: String,
        @Query("feeling") feeling: String,
        @Query("colorCode") colorCode: String,
    ): Call<CommanResponseModel>

    @POST("addSenseDropdown?")
    fun addSense(
        @Query("userId") userId: String,
        @Query("sense") sense: String,
        @Query("where") where: String,
        @Query("colorCode") colorCode: String,
    ): Call<CommanResponseModel>

    /**
     * The Int counters are sent as decimal text; for example, a currentStreak of 3 becomes
     * currentStreak=3 in the query string. lastPlayed and userDateTime are strings the caller
     * formats.
     */
    @POST("updateMeditationState")
    fun setMeditationState(
        @Query("currentStreak") currentStreak: Int,
        @Query("longestStreak") longestStreak: Int,
        @Query("minuteMeditated") minuteMeditated: Int,
        @Query("totalSessions") totalSessions: Int,
        @Query("lastPlayed") lastPlayed: String,
        @Query("userDateTime") userDateTime: String,
        @Query("customerId") customerId: String,
        @Query("todayMeditate") todayMeditate: Int,
    ): Call<CommanResponseModel>

    /**
     * Like addFeelings and addSense, each value including colorCode goes as one URL-encoded query
     * value.
     */
    @POST("addThoughtsDropdown?")
    fun addThought(
        @Query("userId") userId: String,
        @Query("how") how: String,
        @Query("time") time: String,
        @Query("situation") situation: String,
        @Query("colorCode") colorCode: String,
    ): Call<CommanResponseModel>
}
