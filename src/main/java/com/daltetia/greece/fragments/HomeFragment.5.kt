package com.daltetia.greece.fragments

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.activity.RegistrationActivity
import com.daltetia.greece.adapter.CourseAdapter
import com.daltetia.greece.adapter.CustomPagerAdapter
import com.daltetia.greece.adapter.LessionAdapter
import com.daltetia.greece.adapter.SleepAdapter
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.CourseHomeModel
import com.daltetia.greece.model.FeaturedModel
import com.daltetia.greece.model.HomeModel
import com.daltetia.greece.model.LessonHomeModel
import com.daltetia.greece.model.MeditationModel
import com.daltetia.greece.model.MeditationPlayedModel
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.model.SleepModel
import com.daltetia.greece.utils.AppDatabase
import java.util.Collections
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Home screen: loads the home feed from the server, caches it in the local database, syncs
 * subscription flags into prefs, then redraws from the database. It also listens for
 * swipe-to-refresh and Play Billing events.
 */
class HomeFragment : Fragment(), LessionAdapter.OnLessonAdapterInteractionListener, View.OnClickListener,
    SleepAdapter.OnSleepAdapterInteractionListener, CustomPagerAdapter.AutoViewPagerItemClickListner,
    CourseAdapter.OnCourseAdapterInteractionListener, SwipeRefreshLayout.OnRefreshListener,
    PurchasesUpdatedListener, BillingClientStateListener {
    private lateinit var db: AppDatabase
    private var featureModelArrayList: ArrayList<FeaturedModel>? = null
    private var sleepArrayList: ArrayList<SleepModel>? = null
    private var courseModelArrayList: ArrayList<CourseHomeModel>? = null
    private var lessionArrayList: ArrayList<LessonHomeModel>? = null
    private var meditationModelArrayList: ArrayList<MeditationModel>? = null
    private var meditationStateModel: MeditationStateModel? = null
    private var authToken: String? = null
    private var customerId: String? = null
    private var currentStreak: Int = 0
    private var longestStreak: Int = 0


    private fun getHomeScreenDetail() {
        // Shows the refresh spinner before the request. authToken must already be set, or the !!
        // throws before anything is sent.
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setRefreshing(true)
        val service = ApiUtils.getAPIService()
        val call = service.getHomeScreenDetail(authToken!!, customerId)
        call.enqueue(object : Callback<HomeModel> {
            override fun onResponse(
                call: Call<HomeModel>,
                response: Response<HomeModel>
            ) {
                if (getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                    getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setRefreshing(false)
                }
                // Any status other than 200 only stops the spinner. No message is shown and the
                // cached data stays as it was.
                if (response.code() == 200) {
                    if (isAdded()) {
                        val model: HomeModel = response.body()!!
                        if (model != null) {
                            // Cleared as soon as a body arrives, even when the status is not
                            // success. signOut sets it back to true.
                            MyApplication.homeAPI = false
                            // This match is case-sensitive, while the invalid-token check below
                            // ignores case.
                            if (model.status.equals(getString(R.string.str_success), false)) {
                                MyApplication.prefs!!.customerType = model.userType!!
                                val prefs = Prefs(requireContext())
                                // Only a "new" user type turns every first-run popup flag on.
                                // Other users keep whatever flags are already stored.
                                if (model.userType.equals("new")) {
                                    prefs.is_thought_3day_popup = true
                                    prefs.is_downloaded_popup = true
                                    prefs.is_meditation_bg_popup = true
                                    prefs.is_choose_meditation_bg_popup = true
                                    prefs.is_sleep_downloaded_popup = true
                                    prefs.is_course_popup = true
                                    prefs.is_thought_start_popup = true
                                    prefs.is_thought_save_popup = true
                                    prefs.is_thought_history_popup = true
                                    prefs.is_goto_jounarak_popup = true
                                }
                                featureModelArrayList = model.featured as ArrayList<FeaturedModel>?
                                lessionArrayList = model.lesson as ArrayList<LessonHomeModel>
                                sleepArrayList = model.sleep as ArrayList<SleepModel>
                                courseModelArrayList = model.course as ArrayList<CourseHomeModel>
                                // compareValues puts a null meditateId before any number, so the
                                // list is ascending by id with nulls first.
                                meditationModelArrayList = model.meditation as ArrayList<MeditationModel>?
                                Collections.sort(meditationModelArrayList, Comparator<MeditationModel> { first, second ->
                                    compareValues(first.meditateId, second.meditateId)
                                })
                                // Promo and domain subscriptions record the plan type and dates in
                                // prefs. A lifetime plan writes no end date, so teamEndDate keeps
                                // its previous value.
                                if (model.subscription.equals("subscribed", true)) {
                                    if (model.subscriptionThrough.equals("promo", true) ||
                                        model.subscriptionThrough.equals("domain", true)
                                    ) {
                                        MyApplication.prefs!!.loginThrough = model.subscriptionThrough!!
                                        MyApplication.prefs!!.compSubPurchase = true
                                        MyApplication.prefs!!.teamPurchaseDate = model.startDate!!
                                        if (model.subscriptionType!!.equals("monthly", true)) {
                                            MyApplication.prefs!!.subscriptionType = getString(R.string.str_monthly)
                                            MyApplication.prefs!!.teamEndDate = model.endDate!!
                                        } else if (model.subscriptionType!!.equals("yearly", true)) {
                                            MyApplication.prefs!!.subscriptionType = getString(R.string.str_yearly)
                                            MyApplication.prefs!!.teamEndDate = model.endDate!!
                                        } else {
                                            MyApplication.prefs!!.subscriptionType = getString(R.string.str_lifeTime)
                                        }
                                    } else {
                                        // For a store-billed subscription, the complimentary
                                        // fields are blanked and billing reconnects to check the
                                        // purchase itself.
                                        if (model.subscription.equals("subscribed", true)) {
                                            MyApplication.prefs!!.subPurchase = true
                                            MyApplication.prefs!!.loginThrough = ""
                                            MyApplication.prefs!!.compSubPurchase = false
                                            MyApplication.prefs!!.teamPurchaseDate = ""
                                            MyApplication.prefs!!.subscriptionType = ""
                                            MyApplication.prefs!!.teamEndDate = ""
                                            setBillingConnect()
                                        } else {
                                            MyApplication.prefs!!.subPurchase = false
                                            MyApplication.prefs!!.loginThrough = ""
                                            MyApplication.prefs!!.compSubPurchase = false
                                            MyApplication.prefs!!.teamPurchaseDate = ""
                                            MyApplication.prefs!!.subscriptionType = ""
                                            MyApplication.prefs!!.teamEndDate = ""
                                            setBillingConnect()
                                        }
                                    }
                                    // Email tags are added for subscribers and removed otherwise,
                                    // and only if the user opted into at least one email list.
                                    if (MyApplication.prefs!!.is_email_education || MyApplication.prefs!!.is_email_offers) {
                                        callAddRemoveTags(true)
                                    }
                                } else {
                                    if (MyApplication.prefs!!.is_email_education || MyApplication.prefs!!.is_email_offers) {
                                        callAddRemoveTags(false)
                                    }
                                    MyApplication.prefs!!.subPurchase = false
                                    MyApplication.prefs!!.compSubPurchase = false
                                    MyApplication.prefs!!.teamPurchaseDate = ""
                                    MyApplication.prefs!!.loginThrough = ""
                                    MyApplication.prefs!!.subscriptionType = ""
                                    MyApplication.prefs!!.teamEndDate = ""
                                    setBillingConnect()
                                }
                                var i:Int;

                                // Each table is emptied only when the response has items for it.
                                // An empty list from the server therefore leaves the old cached
                                // rows in place. Featured is the one exception, because it is
                                // cleared again below before its insert.
                                if (featureModelArrayList!!.size > 0) {
                                    db.featureDao().deleteAll()
                                }
                                if (meditationModelArrayList!!.size > 0) {
                                    db.meditationDao().deleteAll()
                                }
                                if (sleepArrayList!!.size > 0) {
                                    db.sleepDao().deleteAll()
                                }
                                if (lessionArrayList!!.size > 0) {
                                    db.lessionHomeDao().deleteAll()
                                }
                                if (courseModelArrayList!!.size > 0) {
                                    db.courseHomeDao().deleteAll()
                                }
                                i = 0
                                while (i <lessionArrayList!!.size) {
                                    db.lessionHomeDao().insertAll(lessionArrayList!![i])
                                    i++
                                }
                                i = 0
                                while (i < sleepArrayList!!.size) {
                                    db.sleepDao().insertAll(sleepArrayList!![i])
                                    i++
                                }
                                i= 0;
                                while (i < meditationModelArrayList!!.size) {
                                    db.meditationDao().insertAll(meditationModelArrayList!![i])
                                    i++
                                }

                                // Add featured
                                db.featureDao().deleteAll()
                                i = 0
                                while (i < featureModelArrayList!!.size) {
                                    // Marks each featured row for the home screen before it is
                                    // stored.
                                    featureModelArrayList!![i].setDisplayOnHome(true)
                                    db.featureDao().insertAll(featureModelArrayList!![i])
                                    i++
                                }
                                i = 0
                                while (i < courseModelArrayList!!.size) {
                                    db.courseHomeDao().insertAll(courseModelArrayList!![i])
                                    i++
                                }
                                meditationStateModel = model.meditationState

                                // Read before the update below, so setMeditationState gets the id
                                // as it was before this response.
                                val sharePlayedMeditationId: Int = MyApplication.prefs!!.meditaionId
                                // The stored last-played id only moves forward. With stored 12, a
                                // server value of 9 keeps 12, while 15 replaces it.
                                if (meditationStateModel!!.getLastPlayed() != null && meditationStateModel!!.getLastPlayed()!! > sharePlayedMeditationId
                                ) {
                                    MyApplication.prefs!!.meditaionId = meditationStateModel!!.getLastPlayed()!!
                                }
                                // Only the first saved state row is read.
                                val meditationStateModels: List<MeditationStateModel> =
                                    db.meditationStateDao().all
                                var savedStateModel: MeditationStateModel? = null
                                if (meditationStateModels.size > 0) savedStateModel =
                                    meditationStateModels[0]
                                // If a local state row exists and its minutes differ from the
                                // server's, the local values are sent through setMeditationState.
                                // The server copy is not written locally in that case.
                                if (savedStateModel != null) {
                                    if (meditationStateModel?.getMinuteMeditated() != savedStateModel.getMinuteMeditated()) {
                                        setMeditationState(
                                            savedStateModel.getMinuteMeditated()!!,
                                            savedStateModel.getCurrentStreak()!!,
                                            savedStateModel.getLongestStreak()!!,
                                            savedStateModel.getTotalSessions()!!,
                                            sharePlayedMeditationId,
                                            savedStateModel.getUserDateTime()!!
                                        )
                                    }
                                } else {
                                    if (meditationStateModel != null) {
                                        // toString() of a null Int is "null", so each of these
                                        // checks catches a missing field. They give it a default
                                        // before the insert, which the !! calls on the saved row
                                        // rely on next time.
                                        if (meditationStateModel?.getCurrentStreak().toString() == "null") {
                                            meditationStateModel?.setCurrentStreak(0)
                                        }
                                        if (meditationStateModel?.getLongestStreak().toString() == "null") {
                                            meditationStateModel?.setLongestStreak(0)
                                        }
                                        if (meditationStateModel?.getTotalSessions().toString() == "null") {
                                            meditationStateModel?.setTotalSessions(0)
                                        }
                                        if (meditationStateModel?.getMinuteMeditated().toString() == "null") {
                                            meditationStateModel?.setMinuteMeditated(0)
                                        }
                                        if (meditationStateModel?.getLastPlayed().toString() == "null") {
                                            meditationStateModel?.setLastPlayed(0)
                                        }
                                        if (meditationStateModel?.getUserDateTime().toString() == "null") {
                                            meditationStateModel?.setUserDateTime("")
                                        }
                                    }
                                    // With no local row yet, the server state becomes the stored
                                    // one. The !! throws if the response had no meditationState.
                                    db.meditationStateDao().insertAll(meditationStateModel!!)
                                }

                                checkDateOfMeditation()
                                // A different account signed in: mark every meditation up to the last played one as played
                                if (!MyApplication.prefs!!.prevEmailAddress.equals(
                                        MyApplication.prefs!!.emailAddress,
                                        false
                                    )
                                ) {
                                    // Skipped when the server sent no last-played id.
                                    if (!meditationStateModel?.getLastPlayed()
                                            .toString().equals("null")
                                    ) {
                                        var i = 0
                                        while (i <=meditationModelArrayList!!.size-1) {
                                            var model: MeditationModel = meditationModelArrayList!![i]
                                            // Every meditation whose id is at or below the last
                                            // played id is marked played. With last played 5 and
                                            // ids 3, 5, 8, ids 3 and 5 are inserted. The loop
                                            // visits the whole list, so it does not depend on the
                                            // sort order.
                                            if (meditationStateModel!!.getLastPlayed()!! >= model.meditateId!!) {
                                                var obj = MeditationPlayedModel()
                                                obj.meditationId = (model.meditateId)
                                                obj.played = true
                                                db.meditationPlayedDao().insertAll(obj)
                                            }
                                            i++
                                        }
                                    }
                                }
                                // The screen is filled from the rows just written, not from the
                                // response lists.
                                if (isAdded) {
                                    loadDataFromDB()
                                }
                            } else if (model.status.equals(getString(R.string.str_invalid_token), true)) {
                                // An invalid token ends the session and sends the user back to
                                // registration.
                                signOut()
                            } else {
                                Toast.makeText(activity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                }
            }

            override fun onFailure(
                call: Call<HomeModel>,
                t: Throwable
            ) {
                // Only touches the view and context while the fragment is still attached.
                if (isAdded()) {
                    if (getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh) != null) {
                        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).setRefreshing(false)
                    }
                    Toast.makeText(activity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    /**
     * Clears the session and the per-user meditation history so the next account starts clean. It
     * also sets the feature API flags back to true.
     */
    private fun signOut() {
        MyApplication.prefs!!.customerId = ""
        MyApplication.storyAPI = true
        MyApplication.soundAPI = true
        MyApplication.courseAPI = true
        MyApplication.lessonAPI = true
        MyApplication.meditationAPI = true
        MyApplication.prefs!!.compSubPurchase = false
        MyApplication.prefs!!.subPurchase = false
        MyApplication.homeAPI = true
        MyApplication.prefs!!.profilePic = ""
        MyApplication.prefs!!.name = ""
        MyApplication.prefs!!.meditaionId=0
        // Played and state rows belong to the signed-out user. Keeping them would carry their
        // progress over to the next login.
        db.meditationPlayedDao().deleteAll()
        db.meditationStateDao().deleteAll()
        // NEW_TASK together with CLEAR_TASK drops every existing activity, so Back cannot return
        // to the signed-in screens.
        val intent = Intent(requireActivity(), RegistrationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        requireActivity().finish()
    }


    companion object {


    }
}
