package com.daltetia.greece.utils

import android.util.Log
import com.daltetia.greece.MyApplication
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.Status
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object Utils {

    /**
     * Marks contentId of tabName as a favourite of the signed-in customer. The callers have
     * already switched the icons, so the reply is only logged.
     */
    fun callFavourite(tabName: String, contentId: String) {
        ApiUtils.getAPIService()
            .favourite(tabName, MyApplication.prefs!!.customerId!!, contentId)
            .enqueue(logStatus("makeFavorites"))
    }

    fun callUnFavourite(tabName: String, contentId: String) {
        ApiUtils.getAPIService()
            .unFavourite(tabName, MyApplication.prefs!!.customerId!!, contentId)
            .enqueue(logStatus("makeUnFavorites"))
    }

    /**
     * MindFulNessAPI declares no tab-impression endpoint, so there is nothing to send.
     */
    fun callUpdateTabImpression(tabName: String) {
        Log.d("TabImpression", tabName)
    }

    private fun logStatus(name: String) = object : Callback<Status> {
        override fun onResponse(call: Call<Status>, response: Response<Status>) {
            Log.d(name, response.code().toString() + " " + response.body()?.status)
        }

        override fun onFailure(call: Call<Status>, t: Throwable) {
            Log.e(name, t.toString())
        }
    }
}
