/*
 * Drives a search screen: the user's text, typed or picked from a history kept as a JSON string
 * list in Prefs, is mapped to a server keyword and sent through ApiUtils. The response fills five
 * optional result sections whose adapters call back into this activity. Tapping a live session
 * opens an in-page details panel whose status label comes from the session's date, time, duration,
 * paid flag and joined flag; the status button then opens the stream, joins, or asks to unjoin
 * through the same join endpoint. A join or unjoin re-runs the current search with the session id,
 * so the panel is redrawn from fresh data. Shared state is the current LiveModel, the running
 * countdown timer and the history list, which the search actions, deleteSearch and onResume reread
 * from Prefs.
 */
package com.daltetia.greece.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.adapter.CustomDropDownSearchAdapter
import com.daltetia.greece.adapter.SearchBadTimeStoriesAdapter
import com.daltetia.greece.adapter.SearchChooseMeditationAdapter
import com.daltetia.greece.adapter.SearchCourseVerticalAdapter
import com.daltetia.greece.adapter.SearchListAdapter
import com.daltetia.greece.adapter.SearchLiveVerticalAdapter
import com.daltetia.greece.adapter.SearchRelaxingSoundAdapter
import com.daltetia.greece.fragments.ChapterListFragment
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.model.ChooseMeditationModel
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.JoinModel
import com.daltetia.greece.model.LiveModel
import com.daltetia.greece.model.MeditationStateModel
import com.daltetia.greece.model.SearchResponse
import com.daltetia.greece.model.SoundModel
import com.daltetia.greece.model.StoryModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.text.Regex

import kotlinx.android.synthetic.main.activity_search.*

import org.joda.time.format.DateTimeFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements each adapter's callback interface, so the adapters created in getSearchData report
 * taps straight to this activity. The meditation and sound adapters share the method name
 * onRelaxingSoundAdapterInteractionListener and are told apart only by parameter type.
 */
class SearchActivity : AppCompatActivity(), SearchBadTimeStoriesAdapter.OnBadTimeStoriesAdapterInteractionListener, SearchRelaxingSoundAdapter.OnRelaxingSoundAdapterInteractionListener, SearchCourseVerticalAdapter.OnCourseVerticalAdapterInteractionListener, SearchLiveVerticalAdapter.OnLiveVerticalAdapterInteractionListener, SearchLiveVerticalAdapter.OnLiveVerticalAdapterJoinListener, SearchChooseMeditationAdapter.OnRelaxingSoundAdapterInteractionListener,SearchListAdapter.LocationItemClick, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The result lists are assigned only when the matching response list is non-empty. Reading one
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var storyList : ArrayList<StoryModel>
    private lateinit var soundList : ArrayList<SoundModel>
    private lateinit var courseList : ArrayList<CourseModel>
    private lateinit var sessionList : ArrayList<LiveModel>
    private lateinit var chooseMeditationList : ArrayList<ChooseMeditationModel>
    /**
     * Set from each successful search response and forwarded with every meditation tap. It is null
     * until the first response arrives.
     */
    private var meditationStateModel: MeditationStateModel? = null
    /**
     * Filled from Prefs in onCreate and sent with every search and join request.
     */
    private var customerId = ""
    /**
     * The session the status button acts on, starting as an empty LiveModel. It changes only when
     * a session row is tapped. Details redrawn after a join keep using it, because setDetails does
     * not assign it.
     */
    var curuntModel: LiveModel =LiveModel()
    /**
     * Kept in a field so the dialog's own No handler can cancel it.
     */
    private var alertDialogUnjoin: AlertDialog? = null
    private var alertDialog: AlertDialog? = null
    /**
     * Only one countdown is tracked at a time. setDetails cancels it before drawing, the details
     * close button cancels it, and onDestroy cancels it.
     */
    private var countDownTimer: CountDownTimer? = null
    private var authToken: String? = ""
    /**
     * Main-looper handler used to hide the search hint after a delay.
     */
    var handler = Handler(Looper.getMainLooper())
    private var spinnerAdapteremail: CustomDropDownSearchAdapter? = null
    private var isFirst: Boolean = true
    /**
     * In-memory copy of the search history, newest first, decoded from the Prefs JSON string. Each
     * reload replaces it wholesale rather than editing it in place.
     */
    private var searchList = ArrayList<String>()

    @SuppressLint("StringFormatInvalid")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so the layout is inflated with the capped font scale; sp text
        // sizes are resolved at inflation.
        adjustFontScale(getResources().getConfiguration())
        setContentView(R.layout.activity_search)
        // Both !! asserts throw if Prefs is not initialised or no customer id is stored, so this
        // screen assumes a signed-in user.
        customerId=MyApplication.prefs!!.customerId!!
        authToken=MyApplication.prefs!!.authToken
        var typeface: Typeface = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")

        this.tvHeader.text = "ΕΥΡΕΣΗ"
        ivHeaderLeft.setImageResource(R.drawable.ic_close_dark)
        this.tvHeader.setTextColor(ContextCompat.getColor(this, R.color.color_black))
        this.tvHeader.setTypeface(typeface)

        this.ivHeaderRight.visibility = View.GONE
        clickListener()
        showDialog()

        etSearch.requestFocus()
        // Tapping the field toggles the history drop-down, but only when there is history to show.
        // With an empty list the tap does nothing.
        etSearch.setOnClickListener {
            if (searchList.size>0){
                if (layCat.visibility==View.VISIBLE){
                    layCat.visibility=View.GONE
                }else
                    layCat.visibility=View.VISIBLE

            }
        }
        // Pull-to-refresh is switched off. The layout is kept for its spinner, which getSearchData
        // and calljoinfromDetails drive through isRefreshing.
        swipeToRefresh.setEnabled(false)
        // The hint appears on every open until hideSearchNote runs, 6000 ms after it appears. That
        // method is the only place the is_search_popup flag is cleared.
        if (MyApplication.prefs!!.is_search_popup){
            showSearchNote()
            handler.postDelayed({
                hideSearchNote()
            }, 6000)
        }

        // Loads the stored history. An empty or blank string means no history yet, so no drop-down
        // adapter is created.
        var prefs = Prefs(this)
        var gson = Gson()
        var json = prefs.searchList.toString()
        if (!json.isNullOrEmpty() && !json.isNullOrBlank()){
            // The anonymous TypeToken keeps the generic element type, so Gson decodes a list of
            // strings rather than raw objects.
            searchList = gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
            if (searchList.size>0){
                var adapter = SearchListAdapter(searchList,this)
                rvLocations.adapter=adapter
            }
        }
        // Opens the history drop-down 200 ms after creation, but only when the loaded history is
        // non-empty.
        Handler(Looper.getMainLooper()).postDelayed({
            if (searchList.size>0){
                layCat.visibility=View.VISIBLE
            }
        }, 200)
    }
    private fun showSearchNote() {
        // Plays the fade-in and makes the hint visible. hideSearchNote plays a fade-out but does
        // not change this visibility back.
        iv_search_info.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in))
        iv_search_info.visibility=View.VISIBLE
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running countdown so its ticks stop once the activity is gone.
        countDownTimer?.cancel()
    }
    private fun hideSearchNote() {
        // The flag is cleared before the animation, so the hint stays off for later opens even if
        // the animation call below throws.
        MyApplication.prefs!!.is_search_popup = false
        try {
            iv_search_info.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }


    private fun clickListener() {
        // These empty listeners make the detail-panel views clickable, so taps on them are
        // consumed instead of reaching the views behind the panel.
        ivPreview.setOnClickListener{

        }
        layM.setOnClickListener{

        }
        lyn.setOnClickListener{

        }
        lay_count_down.setOnClickListener{

        }
        tvTitle.setOnClickListener{

        }
        tvDescription.setOnClickListener{

        }
        laymm.setOnClickListener{

        }
        scrl.setOnClickListener{

        }
        // The joined confirmation overlay closes on any tap on it. INVISIBLE keeps its space in
        // the layout.
        lay_joined_dilog_details.setOnClickListener{
            lay_joined_dilog_details.visibility= View.INVISIBLE
        }

        // Closes the details panel. It cancels the countdown and then calls its onFinish directly,
        // because CountDownTimer.cancel does not invoke onFinish. It also hides the countdown row
        // and any open course fragment container, and clears the session id stored in Prefs.
        ivLiveDetailsClose.setOnClickListener{

            if (countDownTimer!=null){
                countDownTimer!!.cancel()
                countDownTimer!!.onFinish()
                lay_count_down.visibility= View.GONE
            }

            lay_details.visibility= View.GONE
            if(fragment_container_search.visibility== View.VISIBLE)
                fragment_container_search.visibility= View.GONE

             var prefs = Prefs(this)

            prefs.sessionid = ""
        }

        // The header close icon finishes the activity outright, without the layered handling in
        // onBackPressed.
        ivHeaderLeft.setOnClickListener{
            finish()
        }
        // Search button flow: trim the text, close the drop-down, map known Greek words to server
        // keywords, send the request, then record the field text in history.
        ivSearch.setOnClickListener {
            val searchText = etSearch.text.toString().trim()
            layCat.visibility=View.GONE
            if (searchText.length > 0) {
                var keyword=""

                // Only exact matches are mapped. Each keyword accepts the listed accented,
                // unaccented, lower-case and upper-case spellings, and 'Όλα' accepts only that
                // one. For example, 'ΣΗΜΕΡΑ' and 'σημερα' both send 'today', while any other text
                // such as 'yoga' is sent unchanged as a free-text search.
                if (searchText.equals("Όλα")) {
                    keyword="all"
                }else if (searchText.equals("Δωρεάν") || searchText.equals("Δωρεαν") || searchText.equals("δωρεάν") || searchText.equals("δωρεαν") || searchText.equals("ΔΩΡΕΑΝ")) {
                    keyword="free"
                }else if (searchText.equals("Συμμετοχή") || searchText.equals("Συμμετοχη") || searchText.equals("συμμετοχή") || searchText.equals("συμμετοχη") || searchText.equals("ΣΥΜΜΕΤΟΧΗ")) {
                    keyword="joined"
                } else if (searchText.equals("Σήμερα") || searchText.equals("Σημερα") || searchText.equals("σήμερα") || searchText.equals("σημερα") || searchText.equals("ΣΗΜΕΡΑ")) {
                    keyword="today"
                } else if (searchText.equals("Αύριο") || searchText.equals("Αυριο") || searchText.equals("αύριο") || searchText.equals("αυριο") || searchText.equals("ΑΥΡΙΟ")) {
                    keyword="tomorrow"
                } else if (searchText.equals("Εβδομάδα") || searchText.equals("Εβδομαδα") || searchText.equals("εβδομάδα") || searchText.equals("εβδομαδα") || searchText.equals("ΕΒΔΟΜΑΔΑ")) {
                    keyword="week"
                }else{
                    keyword=searchText
                }

                // An empty session id means no details panel is redrawn when the results arrive.
                getSearchData(keyword,"")
                var prefs = Prefs(this)
                var gson = Gson()
                // History update: with no stored list, the text becomes the only entry. Otherwise
                // the list is decoded and the text is inserted at index 0 unless an equal entry
                // already exists. A repeated term keeps its old position: with history [b, a],
                // searching 'a' leaves [b, a], while searching 'c' gives [c, b, a].
                var json = prefs.searchList.toString()
                var array: ArrayList<String> = ArrayList()
                if (json.isNullOrEmpty() && json.isNullOrBlank()){
                    // The stored entry is the field text as typed, not the trimmed searchText, so
                    // surrounding spaces are kept in history.
                    if (etSearch.text.toString().length>0){
                        array.add(0,etSearch.text.toString())
                        prefs.searchList=gson.toJson(array)
                        // Reloads the drop-down from the list just saved.
                        refresgdara()

                    }
                }else{
                    array = gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
                    var isFOund: Boolean = false
                    // Linear scan with exact, case-sensitive comparison. The loop continues past a
                    // hit, which does not change the outcome.
                    for (i in 0..array.size - 1) {
                        val get = array.get(i)
                        if (get.toString().equals(etSearch.text.toString())) {
                            isFOund = true
                        }
                    }
                    // When the term already exists, the list is written back unchanged.
                    // refresgdara runs only when an entry was added.
                    if (isFOund) {
                        prefs.searchList=gson.toJson(array)
                    }else{

                        if (etSearch.text.toString().length>0){
                            array.add(0,etSearch.text.toString())
                            prefs.searchList=gson.toJson(array)
                            refresgdara()
                        }

                    }
                }
            } else {
                // Whitespace-only input lands here too, since searchText was trimmed.
                Toast.makeText(this, "Enter Text for search", Toast.LENGTH_SHORT).show()
            }
        }
        // The keyboard's search action mirrors the search button, except that the text is not
        // trimmed before the length check and mapping, so ' Σήμερα' is sent as free text rather
        // than 'today'. Returning true marks the action as handled; any other editor action
        // returns false and gets default handling.
        etSearch.setOnEditorActionListener { textView, id, keyEvent ->
            var handled = false
            if (id == EditorInfo.IME_ACTION_SEARCH) {
                val searchText = etSearch.text.toString()
                layCat.visibility=View.GONE
                if (searchText.length > 0) {
                    var keyword=""

                    if (searchText.equals("Όλα")) {
                        keyword="all"
                    }else if (searchText.equals("Δωρεάν") || searchText.equals("Δωρεαν") || searchText.equals("δωρεάν") || searchText.equals("δωρεαν") || searchText.equals("ΔΩΡΕΑΝ")) {
                        keyword="free"
                    }else if (searchText.equals("Συμμετοχή") || searchText.equals("Συμμετοχη") || searchText.equals("συμμετοχή") || searchText.equals("συμμετοχη") || searchText.equals("ΣΥΜΜΕΤΟΧΗ")) {
                        keyword="joined"
                    } else if (searchText.equals("Σήμερα") || searchText.equals("Σημερα") || searchText.equals("σήμερα") || searchText.equals("σημερα") || searchText.equals("ΣΗΜΕΡΑ")) {
                        keyword="today"
                    } else if (searchText.equals("Αύριο") || searchText.equals("Αυριο") || searchText.equals("αύριο") || searchText.equals("αυριο") || searchText.equals("ΑΥΡΙΟ")) {
                        keyword="tomorrow"
                    } else if (searchText.equals("Εβδομάδα") || searchText.equals("Εβδομαδα") || searchText.equals("εβδομάδα") || searchText.equals("εβδομαδα") || searchText.equals("ΕΒΔΟΜΑΔΑ")) {
                        keyword="week"
                    }else{
                        keyword=searchText
                    }

                    getSearchData(keyword,"")
                    var prefs = Prefs(this)
                    var gson = Gson()
                    var json = prefs.searchList.toString()
                    var array: ArrayList<String> = ArrayList()
                    if (json.isNullOrEmpty() && json.isNullOrBlank()){
                        if (etSearch.text.toString().length>0){
                            array.add(0,etSearch.text.toString())
                            prefs.searchList=gson.toJson(array)
                            refresgdara()

                        }
                    }else{
                        array = gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
                        var isFOund: Boolean = false
                        for (i in 0..array.size - 1) {
                            val get = array.get(i)
                            if (get.toString().equals(etSearch.text.toString())) {
                                isFOund = true
                            }
                        }
                        if (isFOund) {
                            prefs.searchList=gson.toJson(array)
                        }else{

                            if (etSearch.text.toString().length>0){
                                array.add(0,etSearch.text.toString())
                                prefs.searchList=gson.toJson(array)
                                refresgdara()
                            }

                        }
                    }
                } else {
                    Toast.makeText(this, "Enter Text for search", Toast.LENGTH_SHORT).show()
                }
                handled = true
            }
            handled
        }
        // The status button chooses its action from its visible label, which setDetails sets, so
        // label strings must change in both places together. Labels containing 'Μπες' or 'Τέλος'
        // open the stream URL, 'Έλα στην Ομάδα' joins, and 'Σε περιμένουμε' asks to unjoin. Any
        // other label does nothing.
        tvStatusText.setOnClickListener {
            var textValue = tvStatusText.text.toString()
            var model = curuntModel
            var free = curuntModel.paidFree
            val subPurchase = MyApplication.prefs!!.subPurchase
            val compSubPurchase = MyApplication.prefs!!.compSubPurchase

            if (textValue.contains("Μπες") || textValue.contains("Τέλος")) {
                val url = model.youtubeUrl
                // For a Paid session, a non-blank URL plus either subscription flag opens the
                // stream, and without a subscription the subscription screen opens. A Paid session
                // with no URL does nothing, even for non-subscribers.
                if (free.equals("Paid")) {
                    if (url!=null && !url.isNullOrEmpty() && !url.isNullOrBlank()){
                        if (subPurchase || compSubPurchase) {
                            if (model.youtubeUrl!=null && !model.youtubeUrl.isNullOrEmpty() && !model.youtubeUrl.isNullOrBlank()){
                                // ACTION_VIEW lets any installed handler open the URL. If none
                                // exists, the exception is caught and the tap is ignored.
                                try {
                                    val i = Intent(Intent.ACTION_VIEW, Uri.parse(model.youtubeUrl))
                                    startActivity(i)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }else{
                            startActivity(Intent(this, SubScriptionActivity::class.java))
                        }
                    }
                } else {
                    // Any paidFree value other than exactly 'Paid', including null, is treated as
                    // free and opens the URL without a subscription check.
                    if (model.youtubeUrl!=null && !model.youtubeUrl.isNullOrEmpty() && !model.youtubeUrl.isNullOrBlank()){
                        try {
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(model.youtubeUrl))
                            startActivity(i)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }else if (textValue.equals("Έλα στην Ομάδα")){
                // Joining a Paid session needs either subscription flag; any other session joins
                // directly.
                if (free.equals("Paid")) {
                    if (subPurchase || compSubPurchase) {
                        calljoinfromDetails(model)
                    }else{
                        startActivity(Intent(this, SubScriptionActivity::class.java))
                    }
                } else {
                    calljoinfromDetails(model)
                }

            }else if (textValue.equals("Σε περιμένουμε")){
                // A joined session that has not started offers unjoining through a confirmation
                // dialog.
                showDialogUnjoinDetails(model)
            }
        }
        etSearch.performClick()
    }



    /**
     * Caps the system font scale at 1.0 for this activity. For a user setting of 1.3, fontScale
     * becomes 1.0 and scaledDensity is set equal to density, so sp text renders like dp. Scales at
     * or below 1.0, such as 0.85, are left untouched.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Refreshes the metrics from the default display before scaledDensity is recomputed
            // from them.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Requests results for a mapped keyword and redraws every section from the response. A
     * non-empty sessionid names a live session whose details panel is redrawn from the fresh data.
     * The spinner is turned on here and off in each callback path whenever the view is non-null.
     */
    private fun getSearchData(keyword: String, sessionid: String) {
        swipeToRefresh.isRefreshing = true
        ApiUtils.getAPIService().searchContent(customerId,keyword)
            .enqueue(object : Callback<SearchResponse> {
                override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {

                    // A non-200 code, a null refresh view, or a status other than 'success' all
                    // end the same way: a toast and the no-data layout.
                    if (response.code() == 200) {
                        if (swipeToRefresh != null) {
                            swipeToRefresh.isRefreshing = false
                            // A null body yields a null status, which does not equal 'success' and
                            // falls into the error branch.
                            if (response.body()?.status.equals("success")) {

                                // The keyboard is hidden only after a successful response.
                                hideKeyboard()

                                // From here on, the body and its meditationState,
                                // chooseMeditation, sleepData (with stories and sound), courses
                                // and liveSessions must all be present. Each !! throws inside this
                                // callback if one is missing.
                                val body = response.body()!!
                                //meditation state
                                meditationStateModel = body.meditationState!!
                                //Choose Meditation
                                if (body.chooseMeditation!!.size>0) {
                                    // All five sections follow one rule. A non-empty list is
                                    // stored, its container is shown and a fresh adapter is set.
                                    // An empty list hides the container and leaves the old list
                                    // field untouched.
                                    chooseMeditationList = body.chooseMeditation!!
                                    layMeditation.visibility=View.VISIBLE
                                    rvChooseMeditation.adapter = SearchChooseMeditationAdapter( chooseMeditationList, this@SearchActivity ,this@SearchActivity)
                                }else{
                                    layMeditation.visibility=View.GONE
                                }
                                //End Choose Meditation
                                //Start Story List
                                if (body.sleepData!!.stories!!.size>0) {
                                    // The casts throw ClassCastException if the deserialised list
                                    // is not an ArrayList, because the adapters take ArrayList.
                                    storyList = body.sleepData!!.stories!! as ArrayList<StoryModel>
                                    laySleep.visibility=View.VISIBLE
                                    rvStory.adapter = SearchBadTimeStoriesAdapter( storyList, this@SearchActivity ,this@SearchActivity)
                                }else{
                                    laySleep.visibility=View.GONE
                                }
                                //End Story List
                                //Start sound List
                                if (body.sleepData!!.sound!!.size>0) {
                                    soundList = body.sleepData!!.sound as ArrayList<SoundModel>
                                    laySound.visibility=View.VISIBLE
                                    rvSounds.adapter = SearchRelaxingSoundAdapter( soundList, this@SearchActivity, this@SearchActivity)
                                }else{
                                    laySound.visibility=View.GONE
                                }
                                //End sound List

                                //Start Course List
                                if (body.courses!!.size>0) {
                                    courseList = body.courses!!
                                    layCourse.visibility=View.VISIBLE
                                    rvCourse.adapter = SearchCourseVerticalAdapter( courseList, this@SearchActivity, this@SearchActivity)
                                }else{
                                    layCourse.visibility=View.GONE
                                }
                                //End Course List
                                // Start Live Session List
                                if (body.liveSessions!!.size>0) {
                                    sessionList = body.liveSessions!!
                                    layLive.visibility=View.VISIBLE

                                    // After a join or unjoin, the session whose id matches,
                                    // compared as strings, is redrawn in the details panel so its
                                    // status reflects the new joined flag. If nothing matches, the
                                    // panel keeps its old content. This runs before the list
                                    // adapter is replaced.
                                    if (sessionid.length>0) {
                                        for (i in 0..sessionList.size - 1) {
                                            if (sessionid.equals(sessionList[i].sessionId.toString())){
                                                setDetails(sessionList[i])
                                            }
                                        }
                                    }

                                    rvSessions.adapter = SearchLiveVerticalAdapter( sessionList, this@SearchActivity, this@SearchActivity, this@SearchActivity)
                                }else{
                                    layLive.visibility=View.GONE
                                }
                                // End Live Session List
                                if (body.liveSessions!!.size>0 || body.courses!!.size>0 || body.sleepData!!.sound!!.size>0 || body.sleepData!!.stories!!.size>0 || body.chooseMeditation!!.size>0){
                                    layNoData.visibility=View.GONE
                                    layData.visibility=View.VISIBLE
                                }else{
                                    layData.visibility=View.GONE
                                    layNoData.visibility=View.VISIBLE
                                }

                            }else{
                                Toast.makeText(this@SearchActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                                layData.visibility=View.GONE
                                layNoData.visibility=View.VISIBLE
                            }
                        }else{
                            Toast.makeText(this@SearchActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                            layData.visibility=View.GONE
                            layNoData.visibility=View.VISIBLE
                        }
                    } else {
                        if (swipeToRefresh != null) {
                            swipeToRefresh.isRefreshing = false
                        }
                        Toast.makeText(this@SearchActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                        layData.visibility=View.GONE
                        layNoData.visibility=View.VISIBLE
                    }
                }

                // A transport failure only stops the spinner and shows a toast. Sections and
                // layouts keep whatever the last successful search showed.
                override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                    if (swipeToRefresh != null) {
                        swipeToRefresh.isRefreshing = false
                    }
                    Toast.makeText(this@SearchActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            })

    }

    /**
     * Opens the meditation player with the tapped item and the meditation state from the same
     * search response. wantToDelete is not read.
     */
    override fun onRelaxingSoundAdapterInteractionListener(
        chooseMeditationModel: ChooseMeditationModel,
        wantToDelete: Boolean
    ) {
        val intent = Intent(this, PlayChooseMeditationActivity::class.java)
        intent.putExtra("meditationModel", chooseMeditationModel)
        intent.putExtra("meditationStateModel", meditationStateModel)
        startActivity(intent)
    }

    /**
     * Stories always open PlaySleepActivity under the 'storyModel' extra. A null story is passed
     * through as is.
     */
    override fun onBadTimeStoriesAdapterInteractionListener(storyModel: StoryModel?, wantToDelete: Boolean) {
        val intent = Intent(this, PlaySleepActivity::class.java)
        intent.putExtra("storyModel", storyModel)
        startActivity(intent)
    }

    /**
     * Sounds whose timer is exactly true open the timer player. A false or null timer opens the
     * plain sleep player. Both use the 'soundModel' extra.
     */
    override fun onRelaxingSoundAdapterInteractionListener(soundModel: SoundModel, wantToDelete: Boolean) {
        if (soundModel.timer==true) {
            val intent = Intent(this, PlaySleepTimerActivity::class.java)
            intent.putExtra("soundModel", soundModel)
            startActivity(intent)
        }else{
            val intent = Intent(this, PlaySleepActivity::class.java)
            intent.putExtra("soundModel", soundModel)
            startActivity(intent)
        }
    }

    /**
     * Shows the course's chapter list inside this screen. The model goes in as a Serializable
     * argument under 'courseModel', and addFragment puts the fragment into the container, hiding
     * any open details panel.
     */
    override fun onCourseVerticalAdapterInteractionListener(courseModel: CourseModel) {
        val chapterListFragment: Fragment = ChapterListFragment()
        val args = Bundle()
        args.putSerializable("courseModel", courseModel)
        chapterListFragment.arguments = args
        addFragment(chapterListFragment)
    }

    /**
     * Remembers the tapped session for the status button, then draws its details panel.
     */
    override fun onLiveVerticalAdapterInteractionListener(liveModel: LiveModel) {
        curuntModel=liveModel
        setDetails(liveModel)
    }

    override fun onLiveJoinInteractionListener(liceModel: LiveModel) {
    }

    /**
     * Toggles the user's participation in a live session through one endpoint. The response
     * status, 'joined' or 'unjoined', picks the branch, so both the join label and the unjoin
     * dialog use this call. Both branches re-run the current search with the session id so the
     * lists and panel are redrawn. With an empty search field, no refresh happens.
     */
    private fun calljoinfromDetails( model: LiveModel ){
        swipeToRefresh.isRefreshing = true
        ApiUtils.getAPIService().joinSession(
            authToken!!,customerId, model.sessionId.toString()).enqueue(object : Callback<JoinModel> {
            override fun onResponse(
                call: Call<JoinModel>,
                response: Response<JoinModel>
            ) {
                if (response.code() == 200) {
                    if (swipeToRefresh!=null)
                        swipeToRefresh.isRefreshing =false


                    // body()!! throws if a 200 response has no body.
                    if (response.body()!!.status.equals("joined")) {

                            // Subscribes to the session's FCM topic only when the channel is
                            // non-blank and push notifications are enabled in Prefs.
                            if (model.channal!=null && !model.channal.isNullOrEmpty() && !model.channal.isNullOrBlank()){
                                if (MyApplication.prefs!!.is_push_notification) {
                                    var channel=model.channal
                                    if (channel != null)
                                        FirebaseMessaging.getInstance().subscribeToTopic(channel)

                                }

                            }

                        // Shows the joined confirmation overlay before refreshing. This branch
                        // trims the field text before mapping; the unjoined branch below maps the
                        // raw text.
                        lay_joined_dilog_details.visibility=View.VISIBLE
                        var searchText = etSearch.text.toString().trim()

                        if (searchText.length > 0) {

                            var keyword=""

                            if (searchText.equals("Όλα")) {
                                keyword="all"
                            }else if (searchText.equals("Δωρεάν") || searchText.equals("Δωρεαν") || searchText.equals("δωρεάν") || searchText.equals("δωρεαν") || searchText.equals("ΔΩΡΕΑΝ")) {
                                keyword="free"
                            }else if (searchText.equals("Συμμετοχή") || searchText.equals("Συμμετοχη") || searchText.equals("συμμετοχή") || searchText.equals("συμμετοχη") || searchText.equals("ΣΥΜΜΕΤΟΧΗ")) {
                                keyword="joined"
                            } else if (searchText.equals("Σήμερα") || searchText.equals("Σημερα") || searchText.equals("σήμερα") || searchText.equals("σημερα") || searchText.equals("ΣΗΜΕΡΑ")) {
                                keyword="today"
                            } else if (searchText.equals("Αύριο") || searchText.equals("Αυριο") || searchText.equals("αύριο") || searchText.equals("αυριο") || searchText.equals("ΑΥΡΙΟ")) {
                                keyword="tomorrow"
                            } else if (searchText.equals("Εβδομάδα") || searchText.equals("Εβδομαδα") || searchText.equals("εβδομάδα") || searchText.equals("εβδομαδα") || searchText.equals("ΕΒΔΟΜΑΔΑ")) {
                                keyword="week"
                            }else{
                                keyword=searchText
                            }

                            // getSearchData turns the spinner back on, which was just switched off
                            // above.
                            getSearchData(keyword,model.sessionId.toString())
                        }
                        // Fills the overlay from the model as it was read before this join.
                        setDilogdataDetails(model)
                    } else if (response.body()!!.status.equals("unjoined")) {

                        // Unsubscribes from the topic whenever the channel is non-blank,
                        // regardless of the push setting. No overlay is shown for an unjoin.
                        if (model.channal!=null && !model.channal.isNullOrEmpty() && !model.channal.isNullOrBlank()){

                            FirebaseMessaging.getInstance().unsubscribeFromTopic(model.channal.toString());
                        }

                        var searchText = etSearch.text.toString()

                        if (searchText.length > 0) {

                            var keyword=""

                            if (searchText.equals("Όλα")) {
                                keyword="all"
                            }else if (searchText.equals("Δωρεάν") || searchText.equals("Δωρεαν") || searchText.equals("δωρεάν") || searchText.equals("δωρεαν") || searchText.equals("ΔΩΡΕΑΝ")) {
                                keyword="free"
                            }else if (searchText.equals("Συμμετοχή") || searchText.equals("Συμμετοχη") || searchText.equals("συμμετοχή") || searchText.equals("συμμετοχη") || searchText.equals("ΣΥΜΜΕΤΟΧΗ")) {
                                keyword="joined"
                            } else if (searchText.equals("Σήμερα") || searchText.equals("Σημερα") || searchText.equals("σήμερα") || searchText.equals("σημερα") || searchText.equals("ΣΗΜΕΡΑ")) {
                                keyword="today"
                            } else if (searchText.equals("Αύριο") || searchText.equals("Αυριο") || searchText.equals("αύριο") || searchText.equals("αυριο") || searchText.equals("ΑΥΡΙΟ")) {
                                keyword="tomorrow"
                            } else if (searchText.equals("Εβδομάδα") || searchText.equals("Εβδομαδα") || searchText.equals("εβδομάδα") || searchText.equals("εβδομαδα") || searchText.equals("ΕΒΔΟΜΑΔΑ")) {
                                keyword="week"
                            }else{
                                keyword=searchText
                            }

                            getSearchData(keyword,model.sessionId.toString())
                        }
                    } else {
                        // Any other status only shows a toast. There is no refresh, and the panel
                        // keeps its old state.
                        Toast.makeText(this@SearchActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Non-200 responses stop the spinner and show a toast without refreshing.
                    if (swipeToRefresh!=null)
                        swipeToRefresh.isRefreshing = false
                    Toast.makeText(this@SearchActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<JoinModel>, t: Throwable) {
                if (swipeToRefresh!=null)
                    swipeToRefresh.isRefreshing = false
                Toast.makeText(this@SearchActivity, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        })


    }


    /**
     * Confirmation before leaving a session. Each button has its own listener, and Android passes
     * that button's id, so only the matching branch of each when runs. Yes sends the same join
     * request, whose response status then selects the unjoin handling, and No cancels the dialog.
     */
    private fun showDialogUnjoinDetails(model: LiveModel) {
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage("Θέλεις να ακυρώσεις τη συμμετοχή σου;")
        dialog.setPositiveButton(getString(R.string.str_yes), DialogInterface.OnClickListener { dialogInterface, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    calljoinfromDetails(model)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    alertDialogUnjoin!!.cancel()
                }
            }
        })
        dialog.setNegativeButton(getString(R.string.str_no), DialogInterface.OnClickListener { dialogInterface, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    calljoinfromDetails(model)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    alertDialogUnjoin!!.cancel()
                }
            }
        })
        alertDialogUnjoin = dialog.create()
        // Tapping outside does not dismiss the dialog, while the buttons and the back key still
        // do.
        alertDialogUnjoin!!.setCanceledOnTouchOutside(false)
        alertDialogUnjoin!!.show()
    }

    /**
     * Builds the YouTube install prompt and stores it in alertDialog. Both buttons write 'true' to
     * isDilogCanceled in Prefs, and the install button also opens YouTube's store listing.
     */
    fun showDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Για τα Ζωντανά Μαθήματα θα πρέπει να έχεις εγκαταστήσει το YouTube app στη συσκευή σου.")
        builder.setPositiveButton(getString(R.string.str_btn_install_now), DialogInterface.OnClickListener { dialogInterface, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    MyApplication.prefs!!.isDilogCanceled="true"
                    try {
                        // getPackageInfo throws NameNotFoundException when the Play Store package
                        // is absent. The catch then opens the web listing instead of the market
                        // URI.
                        applicationContext!!.packageManager.getPackageInfo("com.android.vending", 0)

                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse("market://details?id=com.google.android.youtube")
                        // FLAG_ACTIVITY_NEW_TASK starts the store screen in its own task.
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(i)
                    } catch (e: Exception) {
                        // Google Play is not installed
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube")
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(i)
                    }


                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    MyApplication.prefs!!.isDilogCanceled="true"
                    alertDialog!!.cancel()
                }
            }
        })
        builder.setNegativeButton(getString(R.string.str_btn_cancle), DialogInterface.OnClickListener { dialogInterface, i ->
            when (i) {
                DialogInterface.BUTTON_POSITIVE -> {
                    MyApplication.prefs!!.isDilogCanceled="true"
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    MyApplication.prefs!!.isDilogCanceled="true"
                    alertDialog!!.cancel()
                }
            }
        })
        alertDialog = builder.create()
    }
    /**
     * Fills the joined overlay. The count adds 1 to totalJoined because the model passed in
     * predates this user's join: totalJoined 12 shows '13 συμμετέχοντες'. totalJoined!! throws if
     * the field is null.
     */
    fun setDilogdataDetails(liveModel: LiveModel){
        tvCourseTitled_details.text=liveModel.title
        tvNamed_details.text=liveModel.instructorName
        tvDurationd_details.text="Διάρκεια : "+liveModel.duration+" Λεπτά"
        tvJoinedCount_details.text= (liveModel.totalJoined!!+1).toString()+" συμμετέχοντες"
        try {
            // formatedate already returns an empty string on a parse error, so this catch only
            // guards the assignment.
            tvdated_details.text= formatedate(liveModel.startDateTime.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rereads history on every resume so the drop-down reflects the current Prefs contents. On
     * first start this repeats the load done in onCreate.
     */
    override fun onResume() {
        super.onResume()
        var prefs = Prefs(this)
        var gson = Gson()
        var json = prefs.searchList.toString()
        if (!json.isNullOrEmpty() && !json.isNullOrBlank()){
            searchList = gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
            if (searchList.size>0){
                var adapter = SearchListAdapter(searchList,this)
                rvLocations.adapter=adapter
            }
        }
    }

    /**
     * Draws the details panel for one live session and picks its status label, icon, colours and
     * countdown. The choice depends on paidFree, the subscription flags, whether the session falls
     * on today's local date, where the current time sits between start and end, and the joined
     * flag. The body runs through runOnUiThread, so callers off the main thread still update views
     * correctly.
     */
    fun setDetails( model: LiveModel){
        var context = this@SearchActivity
        runOnUiThread {

            lay_count_down.visibility= View.GONE
            lay_details.visibility=View.VISIBLE
            if (fragment_container_search.visibility== View.VISIBLE)
                fragment_container_search.visibility= View.GONE


            // Cancels the previous countdown so only the one started below, if any, keeps ticking.
            if (countDownTimer!=null){
                countDownTimer!!.cancel()
            }
            val subPurchase = MyApplication.prefs!!.subPurchase
            val compSubPurchase = MyApplication.prefs!!.compSubPurchase
            tvTitle.text=model.title
            // description!! throws on a null description. Each closing </p> gets a <br/> after it
            // so paragraphs keep a gap in compact HTML mode. The text is wrapped in a font tag and
            // rendered with Html.fromHtml, using the legacy overload before API 24.
            var newasData=model.description!!.replace("</p>", "</p><br/>")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDescription.text = Html.fromHtml("<font size=5>"+newasData+"</font>", Html.FROM_HTML_MODE_COMPACT);
            } else {
                tvDescription.text = Html.fromHtml("<font size=5>"+newasData+"</font>");
            }
            // Makes links inside the rendered description tappable.
            tvDescription.movementMethod = LinkMovementMethod.getInstance()
            // Loads the banner into ivPreview with a grey placeholder, a cross-fade, and disk
            // caching of both the source and the transformed image.
            Glide.with(context)
                .load(model.bannerImage)
                .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPreview)

            var isSessionJoined=model.joined

            // Every date and time string below comes from one start timestamp. It is parsed with
            // its offset and printed in the device's default zone, so 'today' means the user's
            // local day.
            var sessionStratDateTime = getdatetime(model.startDateTime.toString())

            var startTime = gettime(model.startDateTime.toString())
            var sessionDate = getdate(model.startDateTime.toString())
            var sessionStartTime = gettime(model.startDateTime.toString())
            // currentDate uses the same dd/MM/yyyy pattern as sessionDate, so equal strings mean
            // the session is today.
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            val currentDate = sdf.format(Date())
            println(" Curunt DATE is  " + currentDate)
            println(" Session DATE is  " + sessionStratDateTime)
            // endDateTime is midnight at the start of the session day in the default zone. It is
            // consulted only when the session is not today.
            var endDateTime = SimpleDateFormat("dd/MM/yyyy").parse(sessionDate)
            var isJoned = model.joined
            var freeOrPAid = model.paidFree
            // There are three branches: Paid with a subscription flag, Paid without one, and any
            // other paidFree value. The first and last apply the same rules with state-specific
            // icons. The middle one applies the same rules but always shows the lock_live icon.
            if (freeOrPAid.equals("Paid")) {

                if (subPurchase || compSubPurchase) {
                    // Same-day case: zero-padded HH:mm strings order like times, so plain string
                    // comparison works. End is start plus duration minutes, capped at 23:59. Start
                    // 18:30 with duration '45' gives 1155 minutes, '19:15': at 18:50 the session
                    // is live, at 19:20 it has ended, at 18:00 it has not started. Start 23:30
                    // with 60 minutes gives 1470, capped to 1439, '23:59'.
                    if (sessionDate.equals(currentDate) ) {
                        var d = Calendar.getInstance()!!.time
                        var startTiime = SimpleDateFormat("HH:mm").format(d)
                        val sessionStartTime = sessionStartTime.toString()
                        // duration must be a whole number of minutes held in a string. parseInt
                        // throws on anything else, including an empty string.
                        var minutamount = model!!.duration!!
                        val min = Integer.parseInt(minutamount)
                        // The split relies on gettime's HH:mm output, with hours and minutes as
                        // the first two parts.
                        val startt = sessionStartTime!!.split(Regex(":"))
                        val hournamount = startt[0]
                        val minutes = startt[1]
                        var Terminus = (Integer.parseInt(hournamount) * 60 + Integer.parseInt(minutes)) + min
                        var endtiem1 = ConvertMinutesTimeToHHMMString(Math.min(Terminus, 24 * 60 - 1))
                        // The live window is inclusive at both ends. Joined users get the enter
                        // label and a countdown, and others get the join label.
                        if (sessionStartTime.compareTo(startTiime) <= 0) {
                            if (startTiime.compareTo(endtiem1) <= 0) {
                                if (isJoned!!) {
                                    tvStatusText.text = "Μπες στο Live"
                                    Glide
                                        .with(context)
                                        .load(R.drawable.ic_joined)
                                        .optionalCircleCrop()
                                        .into(iv_status)
                                    tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                    lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)

                                    // The countdown target is the same start time, printed in the
                                    // pattern printDifferenceDateForHours parses. Here the start
                                    // has passed, so the difference it computes is negative.
                                    printDifferenceDateForHours(getStartDateTime(model.startDateTime.toString()).toString())
                                } else {
                                    tvStatusText.text = "Έλα στην Ομάδα"
                                    Glide.with(context).load(R.drawable.ic_join)
                                        .optionalCircleCrop()
                                        .into(iv_status)
                                    tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                    lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                                }
                            } else {
                                // Past the end time, the replay label shows whatever the joined
                                // flag is.
                                tvStatusText.text = "Τέλος. Δείτε Ξανά"
                                tvStatusText.setTextColor(Color.parseColor("#AAAAAA"))
                                Glide.with(context).load(R.drawable.watc_replay)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                            }
                        } else {
                            // Before the start time, joined users get the waiting label with a
                            // countdown to the start, and others get the join label.
                            if (isJoned!!) {

                                tvStatusText.text = "Σε περιμένουμε"
                                Glide.with(context).load(R.drawable.ic_joined)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#96CA97"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                                printDifferenceDateForHours(getStartDateTime(model.startDateTime.toString()).toString())

                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(context).load(R.drawable.ic_join)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }
                        }

                    } else {
                        // Not today: any moment after midnight of the session day counts as past.
                        // An earlier day therefore always shows replay, while a later day shows
                        // waiting or join according to the joined flag.
                        val date = endDateTime
                        val currentdate = Date()
                        if (currentdate.after(date)) {
                            tvStatusText.text = "Τέλος. Δείτε Ξανά"
                            tvStatusText.setTextColor(Color.parseColor("#AAAAAA"))
                            Glide.with(context).load(R.drawable.watc_replay)
                                .optionalCircleCrop()
                                .into(iv_status)
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)

                        } else {
                            // isSessionJoined and isJoned both hold model.joined; the !! throws if
                            // it is null.
                            if (isSessionJoined!!) {
                                tvStatusText.text = "Σε περιμένουμε"
                                printDifferenceDateForHours(getStartDateTime(model.startDateTime.toString()).toString())
                                Glide.with(context).load(R.drawable.ic_joined)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#96CA97"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(context).load(R.drawable.ic_join)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }
                        }
                    }


                }else{
                    // Paid session without either subscription flag: the same decision tree, but
                    // every state shows the lock_live icon. Tapping the label to enter or join
                    // then leads to the subscription screen.
                    if (sessionDate.equals(currentDate) ) {
                        var d = Calendar.getInstance()!!.time
                        var startTiime = SimpleDateFormat("HH:mm").format(d)
                        val sessionStartTime = sessionStartTime.toString()
                        var minutamount = model!!.duration!!
                        val min = Integer.parseInt(minutamount)
                        val startt = sessionStartTime!!.split(Regex(":"))
                        val hournamount = startt[0]
                        val minutes = startt[1]
                        var Terminus = (Integer.parseInt(hournamount) * 60 + Integer.parseInt(minutes)) + min
                        var endtiem1 = ConvertMinutesTimeToHHMMString(Math.min(Terminus, 24 * 60 - 1))
                        if (sessionStartTime.compareTo(startTiime) <= 0) {
                            if (startTiime.compareTo(endtiem1) <= 0) {
                                if (isJoned!!) {
                                    tvStatusText.text = "Μπες στο Live"
                                    Glide
                                        .with(context)
                                        .load(R.drawable.lock_live)
                                        .optionalCircleCrop()
                                        .into(iv_status)
                                    tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                    lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                                    printDifferenceDateForHours(getStartDateTime(model.startDateTime.toString()).toString())
                                } else {
                                    tvStatusText.text = "Έλα στην Ομάδα"
                                    Glide.with(context).load(R.drawable.lock_live)
                                        .optionalCircleCrop()
                                        .into(iv_status)
                                    tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                    lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                                }
                            } else {
                                tvStatusText.text = "Τέλος. Δείτε Ξανά"
                                tvStatusText.setTextColor(Color.parseColor("#AAAAAA"))
                                Glide.with(context).load(R.drawable.lock_live)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                            }
                        } else {
                            if (isJoned!!) {
                                tvStatusText.text = "Σε περιμένουμε"
                                Glide.with(context).load(R.drawable.lock_live)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#96CA97"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                                printDifferenceDateForHours(getStartDateTime(model.startDateTime.toString()).toString())
                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(context).load(R.drawable.lock_live)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }
                        }
                    } else {
                        val date = endDateTime
                        val currentdate = Date()
                        if (currentdate.after(date)) {
                            tvStatusText.text = "Τέλος. Δείτε Ξανά"
                            tvStatusText.setTextColor(Color.parseColor("#AAAAAA"))
                            Glide.with(context).load(R.drawable.lock_live)
                                .optionalCircleCrop()
                                .into(iv_status)
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                        } else {
                            if (isSessionJoined!!) {
                                tvStatusText.text = "Σε περιμένουμε"
                                printDifferenceDateForHours(getStartDateTime(model.startDateTime.toString()).toString())
                                Glide.with(context).load(R.drawable.lock_live)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#96CA97"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(context).load(R.drawable.lock_live)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }
                        }
                    }
                }

            } else {

                // Free session, or any paidFree value other than 'Paid': the same rules and icons
                // as the subscribed branch, with no purchase check.
                if (sessionDate.equals(currentDate) ) {
                    var d = Calendar.getInstance()!!.time
                    var startTiime = SimpleDateFormat("HH:mm").format(d)
                    val sessionStartTime = sessionStartTime.toString()
                    var minutamount = model!!.duration!!
                    val min = Integer.parseInt(minutamount)
                    val startt = sessionStartTime!!.split(Regex(":"))
                    val hournamount = startt[0]
                    val minutes = startt[1]
                    var Terminus = (Integer.parseInt(hournamount) * 60 + Integer.parseInt(minutes)) + min
                    var endtiem1 = ConvertMinutesTimeToHHMMString(Math.min(Terminus, 24 * 60 - 1))
                    if (sessionStartTime.compareTo(startTiime) <= 0) {
                        if (startTiime.compareTo(endtiem1) <= 0) {
                            if (isJoned!!) {
                                tvStatusText.text = "Μπες στο Live"
                                Glide
                                    .with(context)
                                    .load(R.drawable.ic_joined)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)
                                printDifferenceDateForHours(getStartDateTime(model.startDateTime.toString()).toString())

                            } else {
                                tvStatusText.text = "Έλα στην Ομάδα"
                                Glide.with(context).load(R.drawable.ic_join)
                                    .optionalCircleCrop()
                                    .into(iv_status)
                                tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                                lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                            }
                        } else {
                            tvStatusText.text = "Τέλος. Δείτε Ξανά"
                            tvStatusText.setTextColor(Color.parseColor("#AAAAAA"))
                            Glide.with(context).load(R.drawable.watc_replay)
                                .optionalCircleCrop()
                                .into(iv_status)
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)
                        }
                    } else {
                        if (isJoned!!) {
                            tvStatusText.text = "Σε περιμένουμε"
                            Glide.with(context).load(R.drawable.ic_joined)
                                .optionalCircleCrop()
                                .into(iv_status)
                            tvStatusText.setTextColor(Color.parseColor("#96CA97"))
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)

                            printDifferenceDateForHours(getStartDateTime(model.startDateTime.toString()).toString())

                        } else {
                            tvStatusText.text = "Έλα στην Ομάδα"
                            Glide.with(context).load(R.drawable.ic_join)
                                .optionalCircleCrop()
                                .into(iv_status)
                            tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                        }
                    }

                } else {
                    val date = endDateTime
                    val currentdate = Date()
                    if (currentdate.after(date)) {
                        tvStatusText.text = "Τέλος. Δείτε Ξανά"
                        tvStatusText.setTextColor(Color.parseColor("#AAAAAA"))
                        Glide.with(context).load(R.drawable.watc_replay)
                            .optionalCircleCrop()
                            .into(iv_status)
                        lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_gray)

                    } else {
                        if (isSessionJoined!!) {
                            tvStatusText.text = "Σε περιμένουμε"
                            printDifferenceDateForHours(getStartDateTime(model.startDateTime.toString()).toString())
                            Glide.with(context).load(R.drawable.ic_joined)
                                .optionalCircleCrop()
                                .into(iv_status)
                            tvStatusText.setTextColor(Color.parseColor("#96CA97"))
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_green)

                        } else {
                            tvStatusText.text = "Έλα στην Ομάδα"
                            Glide.with(context).load(R.drawable.ic_join)
                                .optionalCircleCrop()
                                .into(iv_status)
                            tvStatusText.setTextColor(Color.parseColor("#E64E49"))
                            lay_status.setBackgroundResource(R.drawable.shape_border_full_round_text_view_red)
                        }
                    }
                }



            }


        }
    }

    /**
     * Formats a start timestamp for the joined overlay as 'dd MMM | hh:mm a' in the default zone,
     * with the month abbreviation replaced by a Greek one. Returns an empty string when parsing
     * fails. Month and am/pm text follow the default locale, so only English abbreviations are
     * translated.
     */
    fun formatedate(inputval: String):String{
        var finalOutPut=""
        try {

            val dateTime =
                DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").parseDateTime(inputval)
            var dateStringFormat = DateTimeFormat.forPattern("dd MMM | hh:mm a")
            var date = DateTimeFormat.forPattern("dd")
            var month = DateTimeFormat.forPattern("MMM")
            var time = DateTimeFormat.forPattern("hh:mm a")


            var dateFormated = date.print(dateTime).toString()
            var monthFormated = month.print(dateTime).toString()
            var timeFormated = time.print(dateTime).toString()
            var overAllmonthFormated = MonthEnglishtoGreece(monthFormated)
            // Pieces '05', 'Mar' and '06:30 PM' combine to '05 Μάρ | 06:30 PM'.
            var dateTime1 = dateFormated+" "+ overAllmonthFormated+" | "+timeFormated
            finalOutPut=dateTime1




            println(finalOutPut)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return finalOutPut
    }
    /**
     * Maps English three-letter month abbreviations, matched case-sensitively, to Greek ones.
     * Anything else, such as a month name from another locale, is returned unchanged.
     */
    fun MonthEnglishtoGreece(englishMont: String): String {

        var gereekValue=englishMont
        if (englishMont.equals("Jan")) {
            gereekValue = "Ιαν"
        } else if (englishMont.equals("Feb")) {
            gereekValue = "Φεβ"
        } else if (englishMont.equals("Mar")) {
            gereekValue = "Μάρ"
        } else if (englishMont.equals("Apr")) {
            gereekValue = "Απρ"
        } else if (englishMont.equals("May")) {
            gereekValue = "Μάη"
        } else if (englishMont.equals("Jun")) {
            gereekValue = "Ιουν"
        } else if (englishMont.equals("Jul")) {
            gereekValue = "Ιουλ"
        } else if (englishMont.equals("Aug")) {
            gereekValue = "Αυγ"
        } else if (englishMont.equals("Sep")) {
            gereekValue = "Σεπ"
        } else if (englishMont.equals("Oct")) {
            gereekValue = "Οκτ"
        } else if (englishMont.equals("Nov")) {
            gereekValue = "Νοε"
        } else if (englishMont.equals("Dec")) {
            gereekValue = "Δεκ"
        }
        return gereekValue
    }

    /**
     * Parses the timestamp and returns its local calendar day as dd/MM/yyyy, which setDetails
     * compares with today's date string. Returns an empty string if parsing fails.
     */
    fun getdate(inputval: String):String{
        var finalOutPut=""
        try {

            val dateTime =
                DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").parseDateTime(inputval)
            var dateStringFormat = DateTimeFormat.forPattern("dd/MM/yyyy")
            var date = dateStringFormat.print(dateTime)

            println(date.toString())
            finalOutPut=date.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return finalOutPut
    }
    /**
     * Same parse as getdate, printed as dd/MM/yyyy hh:mm a on a 12-hour clock. Returns an empty
     * string on failure.
     */
    fun getdatetime(inputval: String):String{
        var finalOutPut=""
        try {

            val dateTime =
                DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").parseDateTime(inputval)
            var dateStringFormat = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm a")
            var date = dateStringFormat.print(dateTime)

            println(date.toString())
            finalOutPut=date.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return finalOutPut
    }
    /**
     * Prints the start as dd/MM/yyyy hh:mm:ss a, the exact pattern printDifferenceDateForHours
     * parses back. The two patterns must stay identical, or the parse there throws. Returns an
     * empty string on failure.
     */
    fun getStartDateTime(inputval: String):String{
        var finalOutPut=""
        try {

            val dateTime =
                DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").parseDateTime(inputval)
            var dateStringFormat = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm:ss a")
            var date = dateStringFormat.print(dateTime)

            println(date.toString())
            finalOutPut=date.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return finalOutPut
    }
    /**
     * Returns the local start time as zero-padded 24-hour HH:mm, so setDetails can compare it with
     * the current time as plain strings. Returns an empty string on failure.
     */
    fun gettime(inputval: String):String{
        var finalOutPut=""
        try {

            val dateTime =
                DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ").parseDateTime(inputval)
            var dateStringFormat = DateTimeFormat.forPattern("HH:mm")
            var date = dateStringFormat.print(dateTime)

            println(date.toString())
            finalOutPut=date.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return finalOutPut
    }
    /**
     * Turns a minute count into HH:mm by formatting that many minutes after the epoch in UTC, so
     * no zone offset shifts it. 1155 becomes 69 300 000 ms, printed '19:15'. Counts of 1440 or
     * more wrap past midnight; setDetails caps its input at 1439 to stay at or below '23:59'.
     */
    fun ConvertMinutesTimeToHHMMString(minutesTime: Int):String
{

    val timezoneUTC = TimeZone.getTimeZone("UTC")

    val simpleTimeFormat = SimpleDateFormat("HH:mm")
    simpleTimeFormat.timeZone = timezoneUTC
    return simpleTimeFormat.format(Date(minutesTime * 60 * 1000L))
}
    /**
     * Shows the countdown row and starts a PrintDifferenceDateTimer with the milliseconds from now
     * until the session start. The argument must match dd/MM/yyyy hh:mm:ss a in the default
     * locale; an empty or mismatched string makes parse throw. Ten minutes after the start, the
     * difference is -600 000.
     */
    fun printDifferenceDateForHours(sessionStartdate: String) {
        lay_count_down.visibility=View.VISIBLE
        val d2 = Calendar.getInstance()!!.time
        val format = SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault())
        var d1: Date? = null

        d1 = format.parse(sessionStartdate)

        //in milliseconds
        val diff = d1.time - d2.time

        // The timer is stored so setDetails, the close button and onDestroy can cancel it. This
        // method does not cancel an earlier one itself.
        countDownTimer = PrintDifferenceDateTimer(diff, this).start()

    }

    /**
     * Shows a fragment in the in-page container after hiding the details panel. popBackStack and
     * commit are queued in that order, so the previously added course fragment is popped before
     * the new one is added under its class's simple name.
     */
    private fun addFragment(currentFragment: Fragment) {
        if (lay_details.visibility == View.VISIBLE) {
            lay_details.visibility = View.GONE
        }
        supportFragmentManager.popBackStack()
        fragment_container_search.visibility = View.VISIBLE
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(currentFragment.javaClass.simpleName)
        fragmentTransaction.add(R.id.fragment_container_search, currentFragment)
        fragmentTransaction.commit()
    }

    /**
     * Back closes layers in order: the details panel, then the fragment container, then the
     * activity. It does not call super, so the fragment back stack is not popped here. The
     * container is only hidden, and its fragment stays until the next addFragment pops it.
     */
    override fun onBackPressed() {
        if (lay_details.visibility == View.VISIBLE) {
            lay_details.visibility = View.GONE
        } else if (fragment_container_search.visibility == View.VISIBLE) {
            fragment_container_search.visibility = View.GONE
        } else {
            finish()
        }
    }
    /**
     * Hides the soft keyboard using the focused view's window token. When nothing has focus, a new
     * unattached View stands in, so the call still receives a view.
     */
    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = this.getCurrentFocus()
        if (view == null) {
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }
    /**
     * Removes the first history entry equal to the given text, writes the list back and reloads
     * the drop-down. Stopping at the first match also keeps indices valid after removeAt. With no
     * stored list, nothing happens.
     */
    fun deleteSearch(email:String){
        var prefs = Prefs(this)
        var gson = Gson()
        var json = prefs.searchList.toString()
        var array: ArrayList<String> = ArrayList()
        if (json.isNullOrEmpty() && json.isNullOrBlank()){

        }else{
            array = gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
            if (array.size>0){
                for (i in 0..array.size - 1) {
                    var foundRecord = array.get(i)
                    if (foundRecord.toString().equals(email)) {
                        array.removeAt(i)
                        break
                    }
                }
            }
            prefs.searchList=gson.toJson(array)
            refresgdara()
        }
    }
    /**
     * Reloads history from Prefs into searchList and sets a new SearchListAdapter when the list
     * has entries.
     */
    fun refresgdara(){
        var prefs = Prefs(this)
        var gson = Gson()
        var json = prefs.searchList.toString()
        if (!json.isNullOrEmpty() && !json.isNullOrBlank()){
            searchList = gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
            if (searchList.size>0){
                var adapter = SearchListAdapter(searchList,this)
                rvLocations.adapter=adapter
            }
        }
    }

    /**
     * A tapped history entry fills the search field, places the cursor at its end, maps the text
     * through the same keyword table and searches. History order is left unchanged.
     */
    override fun onLocationItemClick(location: String) {
        layCat.visibility=View.GONE
        etSearch.setText(location)
        etSearch.setSelection(etSearch.length());
        var keyword=""

        if (location.equals("Όλα")) {
            keyword="all"
        }else if (location.equals("Δωρεάν") || location.equals("Δωρεαν") || location.equals("δωρεάν") || location.equals("δωρεαν") || location.equals("ΔΩΡΕΑΝ")) {
            keyword="free"
        }else if (location.equals("Συμμετοχή") || location.equals("Συμμετοχη") || location.equals("συμμετοχή") || location.equals("συμμετοχη") || location.equals("ΣΥΜΜΕΤΟΧΗ")) {
            keyword="joined"
        } else if (location.equals("Σήμερα") || location.equals("Σημερα") || location.equals("σήμερα") || location.equals("σημερα") || location.equals("ΣΗΜΕΡΑ")) {
            keyword="today"
        } else if (location.equals("Αύριο") || location.equals("Αυριο") || location.equals("αύριο") || location.equals("αυριο") || location.equals("ΑΥΡΙΟ")) {
            keyword="tomorrow"
        } else if (location.equals("Εβδομάδα") || location.equals("Εβδομαδα") || location.equals("εβδομάδα") || location.equals("εβδομαδα") || location.equals("ΕΒΔΟΜΑΔΑ")) {
            keyword="week"
        }else{
            keyword=location
        }
        getSearchData(keyword,"")
    }

    override fun onRefresh() {

    }
}
