/*
 * Drives the screen for today's journal entry: three summary rows (thoughts, feelings, sense)
 * whose values are picked in separate selector activities, plus gratitude, win-of-the-day and
 * free-text fields. Before each selector is launched, the current selection in Prefs is reset to
 * the last restored values. onResume then copies whatever selections Prefs holds into the summary
 * TextViews. saveUserJournal parses those TextViews back into separate fields, posts them with the
 * text fields as JSON, and on success clears the selections, stamps today's date in Prefs and
 * closes the host activity. An entry already saved today is rebuilt from JSON cached in Prefs by
 * setdata, and getTodayDada fetches that JSON from the server when the cache is empty.
 */
package com.daltetia.greece.fragments

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.activity.JounralActivity
import com.daltetia.greece.activity.SelectFillingsActivity
import com.daltetia.greece.activity.SelectSenseActivity
import com.daltetia.greece.activity.SelectThoughtsActivity
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.JournalDropdown
import com.daltetia.greece.model.JournalTodayData
import com.daltetia.greece.model.JournalTodayDataInfo
import com.daltetia.greece.model.SaveJouneral
import java.text.SimpleDateFormat
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Every date string here comes from a default-locale SimpleDateFormat; the "yyyy-MM-dd" strings
 * are compared with the stored previousdateJouneral, so both sides must use that same pattern.
 */
@SuppressLint("SimpleDateFormat")
class WriteFragment : Fragment() {
    /**
     * Shadows the Fragment's own context with the host Activity. It is null until onViewCreated
     * assigns it, and adjustFontScale and onStop both depend on it.
     */
    var context: Activity? = null
    /**
     * Set to true only after the server confirms a save.
     */
    var istodaysaved = false
    /**
     * Sent as winStatus on save. It becomes true only when the unchecked box is tapped while
     * et_winday has text. Tapping the checked box or closing the sense panel sets it back to
     * false.
     */
    var iswinStatus = false

    /**
     * A separate Prefs instance created in onViewCreated. Other code in the class reads and writes
     * MyApplication.prefs directly, so both objects are used for the same keys.
     */
    var prf: Prefs? = null
    /**
     * All three typefaces are lateinit and loaded from assets in onViewCreated; reading any of
     * them earlier throws.
     */
    private lateinit var typefaceRegular: Typeface
    private lateinit var typefaceLight: Typeface
    private lateinit var typefaceBold: Typeface

    /**
     * Copied from the application prefs in onViewCreated; the `!!` there throws if no customer id
     * is stored.
     */
    private var customerId = ""
    /**
     * Both handlers post to the main thread. handlerN delays showing the info note, and handler
     * schedules its fade-out.
     */
    var handler = Handler(Looper.getMainLooper())
    var handlerN = Handler(Looper.getMainLooper())


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_write, container, false)
    }

    /**
     * Replaced by the response body each time getDropdowndata_2 succeeds.
     */
    var dropdowndata = JournalDropdown()
    /**
     * These six strings hold Gson-serialised option lists that are passed as extras to the
     * selector activities. They stay empty until the first dropdown response arrives, so a
     * selector opened before then receives "".
     */
    var thoughtHowData = ""
    var thoughtTimeData = ""
    var thoughtSituationData = ""
    var feelingdData = ""
    var senseData = ""
    var senseWhereData = ""
    /**
     * Sent with getTodayData; the `!!` in that call throws if the stored token is null.
     */
    private var authToken: String? = ""
    private val BASE_URL = "http://api.example/api/"

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before adjustFontScale, which dereferences context with `!!`.
        context = activity
        adjustFontScale(resources.configuration)

        customerId = MyApplication.prefs!!.customerId!!

        authToken = MyApplication.prefs!!.authToken
        val myprf = Prefs(requireContext())
        prf = myprf
        // Holds a marker ("done") that save and getTodayDada write once today's entry exists on
        // the server.
        val jsontoday = prf!!.jonuraltodatdatasaved

        // The info note appears only while is_thought_start_popup is true, and showDowenlodeNote
        // clears that flag. With the 3-day flag set, the note appears after 3 s and fades 8 s
        // later, 11 s after view creation; otherwise it appears at once and fades after 8 s.
        if (MyApplication.prefs!!.is_thought_start_popup) {
            if (MyApplication.prefs!!.is_thought_3day_popup) {
                handlerN.postDelayed({
                    showDowenlodeNote()
                    handler.postDelayed({
                        hideDowenlodeNote()
                    }, 8000)
                }, 3000)
            } else {
                showDowenlodeNote()
                handler.postDelayed({
                    hideDowenlodeNote()
                }, 8000)
            }
        }

        // Restores the cached entry only when the marker is present; setdata also checks that the
        // cached JSON itself is non-blank.
        if (!jsontoday.isNullOrBlank()) {
            setdata()
        }

        // While this EditText has focus, the parent is told not to intercept touches, so a drag
        // scrolls the field's own text instead of the outer ScrollView. ACTION_SCROLL hands
        // scrolling back to the parent. Returning false leaves normal touch handling to the
        // EditText.
        requireView().findViewById<EditText>(R.id.et_gratitude_one).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                requireView().findViewById<EditText>(R.id.et_gratitude_one).apply {
                    if (hasFocus()) {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_SCROLL -> {
                                v.parent.requestDisallowInterceptTouchEvent(false)
                                return true
                            }
                        }
                    }
                    return false
                }
            }
        })

        // Same focus-dependent scroll handling as the first gratitude field.
        requireView().findViewById<EditText>(R.id.et_gratitude_two).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                requireView().findViewById<EditText>(R.id.et_gratitude_two).apply {
                    if (hasFocus()) {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_SCROLL -> {
                                v.parent.requestDisallowInterceptTouchEvent(false)
                                return true
                            }
                        }
                    }
                    return false
                }
            }
        })
        // Same focus-dependent scroll handling as the first gratitude field.
        requireView().findViewById<EditText>(R.id.et_gratitude_three).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                requireView().findViewById<EditText>(R.id.et_gratitude_three).apply {
                    if (hasFocus()) {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_SCROLL -> {
                                v.parent.requestDisallowInterceptTouchEvent(false)
                                return true
                            }
                        }
                    }
                    return false
                }
            }
        })
        // Same focus-dependent scroll handling for the win-of-the-day field.
        requireView().findViewById<EditText>(R.id.et_winday).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                requireView().findViewById<EditText>(R.id.et_winday).apply {
                    if (hasFocus()) {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_SCROLL -> {
                                v.parent.requestDisallowInterceptTouchEvent(false)
                                return true
                            }
                        }
                    }
                    return false
                }
            }
        })

        typefaceBold = Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")
        typefaceRegular = Typeface.createFromAsset(requireContext().assets, "OpenSans-Regular.ttf")
        typefaceLight = Typeface.createFromAsset(requireContext().assets, "OpenSans-Light.ttf")

        // Header date shown as two-digit day, abbreviated month name and four-digit year, in the
        // default locale.
        val timeStamp = SimpleDateFormat("dd MMM yyyy").format(java.util.Date())
        requireView().findViewById<TextView>(R.id.tvCuruntdate).text = timeStamp

        // Sends the current option lists as extras. It first resets the thought selections in
        // Prefs to the values setdata last restored, so unless the launched activity stores new
        // ones, onResume shows the restored values again.
        requireView().findViewById<LinearLayout>(R.id.lay_tght_slct).setOnClickListener {
            val json = prf?.jonuraltodatdatasaved
            val mydata = Intent(requireContext(), SelectThoughtsActivity::class.java)
            mydata.putExtra("how", thoughtHowData)
            mydata.putExtra("time", thoughtTimeData)
            mydata.putExtra("situation", thoughtSituationData)
            prf?.thoughthow = prf!!.previousthoughthow
            prf?.thoughttime = prf!!.previousthoughttime
            prf?.thoughtsituation = prf!!.previousthoughtsituation
            startActivity(mydata)
        }

        // Same reset-then-launch flow for feelings: the previous feelings value replaces any
        // pending one before the selector opens.
        requireView().findViewById<LinearLayout>(R.id.lay_felling_slct).setOnClickListener {
            val json = prf?.jonuraltodatdatasaved
            val mydata = Intent(requireContext(), SelectFillingsActivity::class.java)
            mydata.putExtra("feellings", feelingdData)
            prf?.feelings = prf!!.previousfeelings
            startActivity(mydata)
        }
        // Same reset-then-launch flow for sense: both the sense and its "where" part are reset
        // before the selector opens.
        requireView().findViewById<LinearLayout>(R.id.lay_slct_sns).setOnClickListener {
            val json = prf?.jonuraltodatdatasaved
            val mydata = Intent(requireContext(), SelectSenseActivity::class.java)
            mydata.putExtra("sense", senseData)
            mydata.putExtra("sensewehere", senseWhereData)
            prf?.sensewhere = prf!!.previoussensewhere
            prf?.sense = prf!!.previoussense
            startActivity(mydata)
        }

        // Closing the sense panel also drops the win status.
        requireView().findViewById<ImageView>(R.id.iv_close_sense).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.lay_select_sense).visibility = View.GONE
            iswinStatus = false
        }

        // Hides the keyboard first, then marks the win only if et_winday holds non-blank text. A
        // blank field leaves the icons and iswinStatus unchanged, with no message.
        requireView().findViewById<ImageView>(R.id.iv_unchecked).setOnClickListener {
            try {
                val imm = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val senseType = requireView().findViewById<EditText>(R.id.et_winday).text.toString()
            if (senseType.isNotBlank()) {
                requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.lay_smille).visibility = View.VISIBLE
                iswinStatus = true

                // The smile overlay fades in and is hidden 2 s later. The try/catch covers
                // requireView throwing if the view is destroyed within those 2 s.
                requireView().findViewById<RelativeLayout>(R.id.lay_smille).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in))
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        requireView().findViewById<RelativeLayout>(R.id.lay_smille)?.visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.lay_smille)?.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 2000)
            }
        }

        // Unchecking swaps the icons back and clears the win status.
        requireView().findViewById<ImageView>(R.id.iv_checked).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.GONE
            iswinStatus = false
        }

        requireView().findViewById<TextView>(R.id.tv_save_jouneral).setOnClickListener {
            saveUserJournal()
        }

    }

    /**
     * Option lists are fetched again on every resume. If previousdateJouneral equals today, the
     * entry was saved today: cached JSON means the pending selections are applied, and no cache
     * means today's entry is fetched. On any other date, the pending selections are applied
     * directly.
     */
    override fun onResume() {
        super.onResume()
        getDropdowndata_2()
        val timeStamp = SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())

        // prf is created in onViewCreated, which runs before the first onResume, so this
        // comparison sees the stored date.
        if (timeStamp == prf?.previousdateJouneral) {
            val jousnaltoday = MyApplication.prefs!!.jouneraltoday
            if (!jousnaltoday.isNullOrBlank()) {
                val how = prf?.thoughthow
                val time = prf?.thoughttime
                val situation = prf?.thoughtsituation
                if (!how.isNullOrBlank()) {

                    // Updates and scrolls only when the text actually changes, so resuming with
                    // the same selection does not scroll again. The text takes the form "how -
                    // time - situation"; for example, values A, B, C give "A - B - C". The 1 s
                    // animation scrolls to the bottom of the feelings block, the next section to
                    // fill.
                    if (requireView().findViewById<TextView>(R.id.tv_select_thouths).text != "$how - $time - $situation") {
                        requireView().findViewById<TextView>(R.id.tv_select_thouths).text = "$how - $time - $situation"
                        ObjectAnimator.ofInt(requireView().findViewById<ScrollView>(R.id.scroll_add_data), "scrollY", requireView().findViewById<LinearLayout>(R.id.scrl_fillings).bottom).setDuration(1000).start()
                    }
                }
                // A changed feeling scrolls down to the sense block.
                if (!prf?.feelings.isNullOrBlank()) {
                    if (requireView().findViewById<TextView>(R.id.tv_select_feelings).text != prf?.feelings) {
                        requireView().findViewById<TextView>(R.id.tv_select_feelings).text = prf?.feelings
                        ObjectAnimator.ofInt(requireView().findViewById<ScrollView>(R.id.scroll_add_data), "scrollY", requireView().findViewById<LinearLayout>(R.id.scrltosense).bottom).setDuration(1000).start()
                    }
                }
                // A changed sense is shown as "sense - where" and scrolls down to the first text
                // field.
                if (!prf?.sense.isNullOrBlank()) {
                    if (requireView().findViewById<TextView>(R.id.tv_select_sense).text != prf?.sense + " - " + prf?.sensewhere) {
                        requireView().findViewById<TextView>(R.id.tv_select_sense).text = prf?.sense + " - " + prf?.sensewhere
                        ObjectAnimator.ofInt(requireView().findViewById<ScrollView>(R.id.scroll_add_data), "scrollY", requireView().findViewById<LinearLayout>(R.id.scrltofirstet).bottom).setDuration(1000).start()
                    }
                }

            } else {
                // No cached entry for today, so it is loaded from the server and shown through
                // setdata.
                getTodayDada()
            }

        } else {
            // Not saved today: the pending selections are shown the same way as in the branch
            // above.
            val how = prf?.thoughthow
            val time = prf?.thoughttime
            val situation = prf?.thoughtsituation

            if (!how.isNullOrBlank()) {
                if (requireView().findViewById<TextView>(R.id.tv_select_thouths).text != "$how - $time - $situation") {
                    requireView().findViewById<TextView>(R.id.tv_select_thouths).text = "$how - $time - $situation"
                    ObjectAnimator.ofInt(requireView().findViewById<ScrollView>(R.id.scroll_add_data), "scrollY", requireView().findViewById<LinearLayout>(R.id.scrl_fillings).bottom).setDuration(1000).start()
                }
            }
            if (!prf?.feelings.isNullOrBlank()) {
                if (requireView().findViewById<TextView>(R.id.tv_select_feelings).text != prf?.feelings) {

                    requireView().findViewById<TextView>(R.id.tv_select_feelings).text = prf?.feelings
                    ObjectAnimator.ofInt(requireView().findViewById<ScrollView>(R.id.scroll_add_data), "scrollY", requireView().findViewById<LinearLayout>(R.id.scrltosense).bottom).setDuration(1000).start()
                }
            }
            if (!prf?.sense.isNullOrBlank()) {
                if (requireView().findViewById<TextView>(R.id.tv_select_sense).text != prf?.sense + " - " + prf?.sensewhere) {
                    requireView().findViewById<TextView>(R.id.tv_select_sense).text = prf?.sense + " - " + prf?.sensewhere
                    ObjectAnimator.ofInt(requireView().findViewById<ScrollView>(R.id.scroll_add_data), "scrollY", requireView().findViewById<LinearLayout>(R.id.scrltofirstet).bottom).setDuration(1000).start()
                }
            }
        }

    }


    /**
     * Caps the font scale at 1.0. For example, a system scale of 1.3 becomes 1.0, and
     * scaledDensity becomes 1.0 × density. Scales of 1.0 or less are left alone. The configuration
     * passed in is changed in place and then applied to the host activity's resources.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0F
            val metrics = resources.displayMetrics
            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            context!!.resources.updateConfiguration(configuration, metrics)
        }
    }


    /**
     * Reads the selections back from the summary TextViews, not from Prefs, so what is posted
     * matches what is on screen. The date posted is today's date in "yyyy-MM-dd" form.
     */
    private fun saveUserJournal() {
        var how = ""
        var time = ""
        var situation = ""
        var feelingd = ""
        var sense = ""
        var sensewhere = ""
        val timeStamp = SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
        try {
            val flds = requireView().findViewById<TextView>(R.id.tv_select_thouths).text.toString()
            // Skips empty text, "--" and the placeholder text. Splitting "Calm - Morning - Work"
            // on "-" gives "Calm ", " Morning " and " Work", which are trimmed when put in the
            // JSON. A value that itself contains a hyphen gives four or more parts; no branch
            // matches, so how stays blank and the dialog is shown.
            if (flds != "" && flds != "--" && flds != "Συμπλήρωσε") {
                val firld = flds.split("-")
                if (firld.size == 1) {
                    how = firld[0]
                    time = ""
                    situation = ""
                } else if (firld.size == 2) {
                    how = firld[0]
                    time = firld[1]
                    situation = ""
                } else if (firld.size == 3) {
                    how = firld[0]
                    time = firld[1]
                    situation = firld[2]
                }
            }

            // Feelings are posted whole, without splitting, unless the text is empty or the
            // placeholder.
            val feelng = requireView().findViewById<TextView>(R.id.tv_select_feelings).text
            if (feelng != "" && feelng != "Συμπλήρωσε") {
                feelingd = requireView().findViewById<TextView>(R.id.tv_select_feelings).text.toString()
            }

            val sens = requireView().findViewById<TextView>(R.id.tv_select_sense).text.toString()
            // Sense splits into at most two parts. Three or more parts leave sense blank, which
            // also leads to the dialog.
            if (sens != "" && sens != "-" && sens != "Συμπλήρωσε") {
                val senses = sens.split("-")
                if (senses.size == 1) {
                    sense = senses[0]
                    sensewhere = ""
                } else if (senses.size == 2) {
                    sense = senses[0]
                    sensewhere = senses[1]
                }
            }
            // All three selections are required, and the first one missing shows the dialog. The
            // gratitude, win and free-text fields may be empty.
            if (how.isNullOrBlank()) {
                showDialog()
            } else if (feelingd.isNullOrBlank()) {
                showDialog()
            } else if (sense.isNullOrBlank()) {
                showDialog()
            } else {
                val jsonObject = JSONObject()
                // The user id comes from the fragment's Prefs instance, not from the cached
                // customerId field.
                jsonObject.put("userId", prf?.customerId)
                jsonObject.put("journalDate", timeStamp)
                jsonObject.put("how", how.trim())
                jsonObject.put("time", time.trim())
                jsonObject.put("situaton", situation.trim())
                jsonObject.put("feeling", feelingd.trim())
                jsonObject.put("sense", sense.trim())
                jsonObject.put("senseWhere", sensewhere.trim())
                jsonObject.put("gratitudeOne", requireView().findViewById<EditText>(R.id.et_gratitude_one).text.toString())
                jsonObject.put("gratitudeTwo", requireView().findViewById<EditText>(R.id.et_gratitude_two).text.toString())
                jsonObject.put("gratitudeThree", requireView().findViewById<EditText>(R.id.et_gratitude_three).text.toString())
                jsonObject.put("winTheday", requireView().findViewById<EditText>(R.id.et_winday).text.toString())
                jsonObject.put("freeWriting", requireView().findViewById<EditText>(R.id.et_freetext).text.toString())
                jsonObject.put("winStatus", iswinStatus)
                // Round-trips through a JSON string to turn the org.json object into the Gson
                // JsonObject that the API call accepts.
                val mJson = JsonParser().parse(jsonObject.toString()) as JsonObject
                Log.e("MY gson.JSON:  ", "AS PARAMETER  $mJson")
                ApiUtils.getAPIService().saveUserJournal(mJson).enqueue(object : Callback<SaveJouneral?> {
                    override fun onResponse(call: Call<SaveJouneral?>, response: Response<SaveJouneral?>) {
                        // Only HTTP 200 with body status "success" counts as saved. Other codes,
                        // other statuses and network failures all show the error toast.
                        if (response.code() == 200) {
                            try {
                                Log.e("SAVE:  ", "data saved")
                                if (response.body()!!.status == "success") {
                                    // requireContext throws if the fragment is detached when the
                                    // response arrives; the catch below swallows that and nothing
                                    // is recorded.
                                    val myprf = Prefs(requireContext())
                                    val timeStamp = SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
                                    istodaysaved = true
                                    myprf.jonuraltodatdatasaved = "done"
                                    // Stores today's date so the next onResume takes the
                                    // saved-today branch. The selections are cleared so they are
                                    // not shown again once a new date begins.
                                    myprf.previousdateJouneral = timeStamp
                                    myprf.thoughthow = ""
                                    myprf.thoughttime = ""
                                    myprf.thoughtsituation = ""
                                    myprf.feelings = ""
                                    myprf.sense = ""
                                    myprf.sensewhere = ""
                                    myprf.todaysjounarlsaved = "saved"
                                    (activity as JounralActivity?)!!.close()
                                } else {
                                    // Shows the error toast when the body status is anything other
                                    // than "success".
                                    showSaveError()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            showSaveError()
                        }
                    }

                    override fun onFailure(call: Call<SaveJouneral?>, t: Throwable) {
                        showSaveError()
                    }
                })

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * The toast is skipped when the fragment no longer has an activity.
     */
    private fun showSaveError() {
        activity?.let { Toast.makeText(it, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show() }
    }

    /**
     * Shows a fixed prompt with one OK button. The listener uses dialog, which is assigned before
     * show(), so it is set by the time the button can be tapped.
     */
    fun showDialog() {
        var dialog: AlertDialog? = null
        val alertDialogBuilder = AlertDialog.Builder(requireContext())
        alertDialogBuilder
            .setMessage("Συμπλήρωσε και τα 3 πεδία: Σκέψεις, Συναισθήματα, Αισθήσεις.")
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE ->
                    dialog!!.cancel()
            }
        }
        alertDialogBuilder.setPositiveButton(getString(R.string.str_okk), dialogClickListener)
        dialog = alertDialogBuilder.create()
        dialog.show()
    }

    /**
     * Requests the option lists for the stored customer id and turns each one back into JSON for
     * the selector extras. Results are applied only while the fragment is attached.
     */
    private fun getDropdowndata_2() {
        val strURL = MyApplication.prefs!!.customerId!!
        val retro = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val api = retro.create(MindFulNessAPI::class.java)
        ApiUtils.getAPIService().getJournalDropdowns(strURL).enqueue(object : Callback<JournalDropdown> {
            override fun onResponse(call: Call<JournalDropdown>, response: Response<JournalDropdown>) {
                if (response.code() == 200) {
                    try {
                        if (isAdded) {
                            // A null body or section throws inside the try. Fields assigned before
                            // the failing line keep their new values, and the later ones keep
                            // their old values.
                            dropdowndata = response.body()!!
                            thoughtHowData = Gson().toJson(dropdowndata.thoughts!!.how)
                            thoughtTimeData = Gson().toJson(dropdowndata.thoughts!!.time)
                            thoughtSituationData = Gson().toJson(dropdowndata.thoughts!!.situation)
                            feelingdData = Gson().toJson(dropdowndata.feelings)
                            senseData = Gson().toJson(dropdowndata.sense!!.sense)
                            senseWhereData = Gson().toJson(dropdowndata.sense!!.where)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Failures are ignored, so the last loaded option lists stay in use.
            override fun onFailure(call: Call<JournalDropdown>, t: Throwable) {}
        })
    }


    /**
     * Shows the spinner and requests today's entry, sending the auth token, customer id and
     * today's "yyyy-MM-dd" date. On success it caches the entry and fills the screen.
     */
    private fun getTodayDada() {
        requireView().findViewById<ProgressBar>(R.id.progress_w).visibility = View.VISIBLE

        val timeStamp = SimpleDateFormat("yyyy-MM-dd").format(java.util.Date())
        val strURL = MyApplication.prefs!!.customerId!!
        val retro = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val api = retro.create(MindFulNessAPI::class.java)
        ApiUtils.getAPIService().getTodayData(authToken!!, strURL, timeStamp).enqueue(object : Callback<JournalTodayData> {
            override fun onResponse(call: Call<JournalTodayData>, response: Response<JournalTodayData>) {
                if (response.code() == 200) {
                    try {
                        // requireView throws if the view is gone by the time the response arrives;
                        // the catch absorbs it.
                        requireView().findViewById<ProgressBar>(R.id.progress_w)?.visibility = View.GONE
                        if (isAdded) {
                            if (response.body()!!.status == "success") {
                                MyApplication.prefs!!.jonuraltodatdatasaved = "done"
                                // The entry is cached as JSON so that setdata, and any later
                                // onViewCreated, can rebuild the form without another request.
                                val mdata = Gson().toJson(response.body()!!.userjournal!!)
                                MyApplication.prefs!!.jouneraltoday = mdata
                                setdata()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Uses view?. rather than requireView, so a failure after the view is destroyed does
            // not throw.
            override fun onFailure(call: Call<JournalTodayData>, t: Throwable) {
                view?.findViewById<ProgressBar>(R.id.progress_w)?.visibility = View.GONE
            }
        })

    }


    override fun onDetach() {
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Before stopping, tells the host whether anything has been entered. If the host is not a
     * JounralActivity, the cast throws and is caught, so onStop still completes.
     */
    override fun onStop() {
        try {
            val changeval = getFillddata()
            (context as JounralActivity).changeValue(changeval)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }

    /**
     * Returns true as soon as any text field is non-empty or any summary row differs from the
     * placeholder text, and false otherwise; it never returns null. requireView throws if it is
     * called when no view exists.
     */
    fun getFillddata(): Boolean? {
        if (requireView().findViewById<EditText>(R.id.et_gratitude_one).text.length > 0) {
            return true;
        } else if (requireView().findViewById<EditText>(R.id.et_gratitude_two).text.length > 0) {
            return true;
        } else if (requireView().findViewById<EditText>(R.id.et_gratitude_three).text.length > 0) {
            return true;
        } else if (requireView().findViewById<EditText>(R.id.et_freetext).text.length > 0) {
            return true;

        } else if (requireView().findViewById<EditText>(R.id.et_winday).text.length > 0) {
            return true;
        } else if (requireView().findViewById<TextView>(R.id.tv_select_thouths).text != "Συμπλήρωσε") {
            return true;
        } else if (requireView().findViewById<TextView>(R.id.tv_select_sense).text != "Συμπλήρωσε") {
            return true;
        } else if (requireView().findViewById<TextView>(R.id.tv_select_feelings).text != "Συμπλήρωσε") {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the form from the entry cached in jouneraltoday. It also copies the selections into
     * the previous* prefs that the selector launches reset to. The `!!` throws if nothing is
     * cached, and a blank cache leaves the form untouched. A null field in the model appears as
     * the text "null" through the string templates.
     */
    fun setdata() {
        val todatdata = JournalTodayDataInfo()
        val json = MyApplication.prefs!!.jouneraltoday!!
        val gson = Gson()
        if (json.isNotBlank()) {
            val warographyDataModel =
                gson.fromJson(json, JournalTodayDataInfo::class.java) as JournalTodayDataInfo

            requireView().findViewById<TextView>(R.id.tv_select_thouths).text = "${warographyDataModel.how} - ${warographyDataModel.time} - ${warographyDataModel.situaton}"
            requireView().findViewById<TextView>(R.id.tv_select_feelings).text = warographyDataModel.feeling
            requireView().findViewById<TextView>(R.id.tv_select_sense).text = "${warographyDataModel.sense} - ${warographyDataModel.senseWhere}"

            MyApplication.prefs!!.previousthoughthow = "${warographyDataModel.how}"
            MyApplication.prefs!!.previousthoughttime = "${warographyDataModel.time}"
            MyApplication.prefs!!.previousthoughtsituation = "${warographyDataModel.situaton}"
            MyApplication.prefs!!.previousfeelings = "${warographyDataModel.feeling}"
            MyApplication.prefs!!.previoussense = "${warographyDataModel.sense}"
            MyApplication.prefs!!.previoussensewhere = "${warographyDataModel.senseWhere}"


            requireView().findViewById<EditText>(R.id.et_gratitude_one).setText("${warographyDataModel.gratitudeOne}")
            requireView().findViewById<EditText>(R.id.et_gratitude_two).setText("${warographyDataModel.gratitudeTwo}")
            requireView().findViewById<EditText>(R.id.et_gratitude_three).setText("${warographyDataModel.gratitudeThree}")
            requireView().findViewById<EditText>(R.id.et_winday).setText("${warographyDataModel.winTheday}")
            requireView().findViewById<EditText>(R.id.et_freetext).setText("${warographyDataModel.freeWriting}")
            // Comparing the template string treats a winStatus of Boolean true and the string
            // "true" the same way. Only the icons change here.
            if ("${warographyDataModel.winStatus}" == "true") {
                requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.GONE
            }
        }
    }

    /**
     * Clears the start-popup flag before any view work, so the note is shown at most once even if
     * the view lookup fails. If the note is already visible, it is not animated again.
     */
    fun showDowenlodeNote() {
        MyApplication.prefs!!.is_thought_start_popup = false
        try {
            if (requireView().findViewById<ImageView>(R.id.iv_start_though_info).visibility == View.VISIBLE) {
                // no need of showing popup
            } else {
                requireView().findViewById<ImageView>(R.id.iv_start_though_info).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_start_though_info).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Plays the fade-out only when the note is visible. The try/catch covers requireView throwing
     * when this delayed call runs after the view has been destroyed.
     */
    fun hideDowenlodeNote() {
        try {
            if (requireView().findViewById<ImageView>(R.id.iv_start_though_info).visibility == View.VISIBLE) {
                requireView().findViewById<ImageView>(R.id.iv_start_though_info).startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out))
            } else {
                // no need of hiding popup
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
