/*
 * Shows one day's journal entry for the signed-in customer and lets the user pick a past date,
 * toggle the day's win status, and delete either that entry or all entries. On view creation it
 * reads the customer id and token from MyApplication.prefs. It then either renders today's entry
 * from the JSON cached in prefs.jouneraltoday through setdata, or fetches it with getTodayDada.
 * Picking a date runs updateDateInView, which takes the same cache-or-fetch path for today and
 * always fetches for any other day. saveUserJournal and deleteUserJournal send changes through the
 * ApiUtils service: a successful save refetches the day through getSelectedDateDada, and a
 * successful delete clears cached prefs and calls the host JounralActivity. The fields jouneralID,
 * selecteddate, iswinStatus and deleteType carry state between click handlers and network
 * callbacks, and one main-looper handler runs the delayed hides.
 */
package com.daltetia.greece.fragments

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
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
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.JournalTodayData
import com.daltetia.greece.model.JournalTodayDataInfo
import com.daltetia.greece.model.SaveJouneral
import com.daltetia.greece.model.deleteJouneral
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Must be hosted by JounralActivity, because a successful delete casts requireActivity() to that
 * type and throws ClassCastException under any other host.
 */
class HistoryFragment : Fragment() {

    /**
     * Filled from prefs in onViewCreated; the network methods read prefs.customerId again on their
     * own.
     */
    private var customerId: String = ""
    /**
     * Sent as the first argument of getTodayData in both fetch methods, so those fetches must not
     * start before onViewCreated has filled it.
     */
    var authToken: String = ""
    /**
     * yyyy-MM-dd string of the day on screen; win toggles save under it, and deleteUserJournal
     * compares it with today to decide whether today's cache is cleared.
     */
    var selecteddate = ""
    /**
     * Server id of the displayed entry as text. Blank means no entry is shown: the single-delete
     * button then opens the no-data dialog, and the delete-all button does nothing.
     */
    var jouneralID = ""
    private val BASE_URL = "http://admin.app-backend.example/api/"
    /**
     * Holds the last picked date and starts at the current moment; it seeds the DatePickerDialog,
     * so reopening the picker starts on the previous pick.
     */
    var cal = Calendar.getInstance()

    /**
     * Assigned in onViewCreated and handed to each DatePickerDialog opened from the date text.
     */
    var dateSetListener: DatePickerDialog.OnDateSetListener? = null
    /**
     * The three typefaces are loaded from assets in onViewCreated; as lateinit properties, reading
     * one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var typefaceBold: Typeface
    private lateinit var typefaceRegular: Typeface
    private lateinit var typefaceLight: Typeface
    /**
     * Bound to the main looper so the delayed hides touch views on the UI thread; onDetach removes
     * every pending callback.
     */
    var handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment manager attaches the returned view; all
        // wiring is done in onViewCreated, where requireView() already returns this view.
        val view = inflater.inflate(R.layout.fragment_history, container, false)// Inflate the layout for this fragment
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val config: Configuration = resources.configuration
        // Runs before any view is filled, so the clamped font scale applies to this screen's text.
        adjustFontScale(config)

        // Both !! throw NullPointerException if prefs or the stored values are null, so this
        // screen relies on the customer id and token having been saved earlier.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken!!
        typefaceBold = Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")
        typefaceRegular = Typeface.createFromAsset(requireContext().assets, "OpenSans-Regular.ttf")
        typefaceLight = Typeface.createFromAsset(requireContext().assets, "OpenSans-Light.ttf")

        // The picker reports a zero-based month, which matches Calendar.MONTH, so the three values
        // are copied straight into cal before the view refreshes.
        dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateInView()
            }
        // The header format uses the default locale and an abbreviated month, while
        // updateDateInView later writes a full month name in Locale.US, so the header text format
        // changes after the first pick.
        val currentDate = SimpleDateFormat("dd MMM yyyy")
        val date = currentDate.format(Date())
        requireView().findViewById<TextView>(R.id.tvCuruntdate).setText(date.toString())


        // get today day reord
        val cdate = SimpleDateFormat("yyyy-MM-dd")
        val currentdate = cdate.format(Date())
        selecteddate = currentdate.toString()
        // showNorte clears this flag, so the note appears on only one visit; it is hidden after
        // 8000 ms unless a tap hides it sooner.
        if (MyApplication.prefs!!.is_thought_history_popup) {
            showNorte()

            handler.postDelayed({
                hideNote()
            }, 8000)
        }


        // A blank cache means today's entry has not been stored locally yet, so it is fetched;
        // otherwise the cached JSON is rendered without a network call.
        if (MyApplication.prefs!!.jouneraltoday.isNullOrBlank()) {
            getTodayDada(cdate.format(Date()))
        } else {
            setdata()
        }

        // Marks the day as won only when the win text is non-blank. iswinStatus is set before
        // saveUserJournal because the save reads that field for the request body.
        requireView().findViewById<ImageView>(R.id.iv_unchecked).setOnClickListener() {

            val gratitudethree = requireView().findViewById<EditText>(R.id.et_winday).text
            if (!gratitudethree.isNullOrBlank()) {
                requireView().findViewById<ImageView>(R.id.iv_checked).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.lay_smille).visibility =
                    View.VISIBLE
                iswinStatus = true
                saveUserJournal(selecteddate)

                // The smile overlay fades in and is scheduled to fade out after 2000 ms through
                // the shared handler.
                val animation =
                    AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
                requireView().findViewById<RelativeLayout>(R.id.lay_smille)
                    .startAnimation(animation)


                try {
                    handler.postDelayed({
                        // If the view was destroyed during the 2 s wait, requireView() would
                        // throw, so the callback returns early.
                        if (this@HistoryFragment.view == null) return@postDelayed
                        requireView().findViewById<RelativeLayout>(R.id.lay_smille).visibility =
                            View.GONE
                        val animation =
                            AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
                        requireView().findViewById<RelativeLayout>(R.id.lay_smille)
                            .startAnimation(animation)
                    }, 2000)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()

                }
            }

        }

        // Reverse of the unchecked handler: clears the win flag and saves, with the same non-blank
        // text condition and no overlay.
        requireView().findViewById<ImageView>(R.id.iv_checked).setOnClickListener() {

            val gratitudethree = requireView().findViewById<EditText>(R.id.et_winday).text
            if (!gratitudethree.isNullOrBlank()) {
                requireView().findViewById<ImageView>(R.id.iv_checked).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility =
                    View.VISIBLE
                iswinStatus = false
                saveUserJournal(selecteddate)
            }

        }

        // Single-entry delete: with no entry shown it only opens the no-data dialog; otherwise it
        // opens the confirm popup with deleteType false.
        requireView().findViewById<TextView>(R.id.tv_delete_jouneral).setOnClickListener() {

            if (jouneralID.isNullOrBlank()) {
                showDialog()
            } else {

                val animation =
                    AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
                requireView().findViewById<RelativeLayout>(R.id.lay_delete_popup)
                    .startAnimation(animation)

                deleteType = false
                requireView().findViewById<RelativeLayout>(R.id.lay_delete_popup).visibility =
                    View.VISIBLE
            }


        }

        // Delete-all opens the same confirm popup with deleteType true, but only while an entry is
        // displayed.
        requireView().findViewById<TextView>(R.id.tv_delete_jouneralall).setOnClickListener() {

            if (!(jouneralID.isNullOrBlank())) {
                val animation =
                    AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
                requireView().findViewById<RelativeLayout>(R.id.lay_delete_popup)
                    .startAnimation(animation)

                deleteType = true
                requireView().findViewById<RelativeLayout>(R.id.lay_delete_popup).visibility =
                    View.VISIBLE
            }

        }

        // Cancel only hides the popup; deleteType keeps its value until the next delete button
        // sets it again.
        requireView().findViewById<TextView>(R.id.tv_delet_cancel).setOnClickListener() {
            requireView().findViewById<RelativeLayout>(R.id.lay_delete_popup).visibility = View.GONE
            val animation =
                AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
            requireView().findViewById<RelativeLayout>(R.id.lay_delete_popup)
                .startAnimation(animation)

        }

        // Delete-all sends "0" as the id with type true; single delete sends jouneralID with type
        // false. The popup closes at once, before the server replies.
        requireView().findViewById<TextView>(R.id.tv_delete_ok).setOnClickListener() {
            deleteUserJournal(if (deleteType) "0" else jouneralID, deleteType)
            requireView().findViewById<RelativeLayout>(R.id.lay_delete_popup).visibility = View.GONE
            val animation =
                AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
            requireView().findViewById<RelativeLayout>(R.id.lay_delete_popup)
                .startAnimation(animation)
        }

        // Opens the picker at cal's date; setMaxDate with the current time keeps future days from
        // being picked.
        requireView().findViewById<TextView>(R.id.tvCuruntdate).setOnClickListener() {
            hideNote()
            val datePickerDialog = DatePickerDialog(
                requireContext(),
                dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )
            datePickerDialog.datePicker.setMaxDate(System.currentTimeMillis())
            datePickerDialog.show();
        }

        // hide note on tap
        requireView().findViewById<LinearLayout>(R.id.lay_thought).setOnClickListener {
            hideNote()
        }
        requireView().findViewById<LinearLayout>(R.id.lay_sense).setOnClickListener {
            hideNote()
        }
        requireView().findViewById<LinearLayout>(R.id.lay_fellings)
            .setOnClickListener {
                hideNote()
            }

        // While the field has focus, the parent is asked not to intercept touches, so the field
        // can scroll its own text inside a scrolling parent. Returning false leaves normal
        // handling to the EditText; an ACTION_SCROLL event releases the parent and is consumed.
        requireView().findViewById<EditText>(R.id.et_gratitude_one)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    if (requireView().findViewById<EditText>(R.id.et_gratitude_one).hasFocus()) {
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_SCROLL -> {
                                view.parent.requestDisallowInterceptTouchEvent(false)
                                return true
                            }
                        }
                    }
                    return false
                }
            })

        // Same focus-based scroll handling as the first gratitude field.
        requireView().findViewById<EditText>(R.id.et_gratitude_two)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    if (requireView().findViewById<EditText>(R.id.et_gratitude_two).hasFocus()) {
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_SCROLL -> {
                                view.parent.requestDisallowInterceptTouchEvent(false)
                                return true
                            }
                        }
                    }
                    return false
                }
            })

        // Same focus-based scroll handling as the first gratitude field.
        requireView().findViewById<EditText>(R.id.et_gratitude_three)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    if (requireView().findViewById<EditText>(R.id.et_gratitude_three).hasFocus()) {
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_SCROLL -> {
                                view.parent.requestDisallowInterceptTouchEvent(false)
                                return true
                            }
                        }
                    }
                    return false
                }
            })

        // Same focus-based scroll handling for the win text, whose non-blank content also gates
        // the win toggles.
        requireView().findViewById<EditText>(R.id.et_winday)
            .setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    if (requireView().findViewById<EditText>(R.id.et_winday).hasFocus()) {
                        view.parent.requestDisallowInterceptTouchEvent(true)
                        when (event.action and MotionEvent.ACTION_MASK) {
                            MotionEvent.ACTION_SCROLL -> {
                                view.parent.requestDisallowInterceptTouchEvent(false)
                                return true
                            }
                        }
                    }
                    return false
                }
            })



    }


    /**
     * Shows the picked date, stores it in selecteddate, and then loads that day's entry. Both
     * formatters use yyyy-MM-dd, so picking today gives equal strings: the cache is reused or
     * today is fetched. Any other day is always fetched by cal.time. Exceptions are printed rather
     * than thrown, so a failure here leaves the old content on screen.
     */
    private fun updateDateInView() {
        try {

            val myFormat = "dd MMMM yyyy"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            requireView().findViewById<TextView>(R.id.tvCuruntdate).setText(sdf.format(cal.time))

            val cdate = SimpleDateFormat("yyyy-MM-dd")
            val currentdate = SimpleDateFormat("yyyy-MM-dd")
            val cdate2 = currentdate.format(cal.time)
            selecteddate = cdate2.toString()

            val todayTime = currentdate.format(Date())
            val selectd = cdate.format(cal.time)

            // The check compares yyyy-MM-dd text only, so any time of day on the current date
            // counts as today.
            if (selectd == todayTime) {
                if (MyApplication.prefs!!.jouneraltoday.isNullOrBlank()) {

                    getTodayDada(cdate.format(Date()))
                } else {
                    setdata()
                }
            } else {
                getTodayDada(cdate.format(cal.time))

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Clamps the system font scale to 1.0 when the user has set it larger and leaves smaller
     * scales alone. scaledDensity becomes 1.0 × density, so with density 2.0 and fontScale 1.3, sp
     * text renders at 2.0 px per sp instead of 2.6. updateConfiguration then applies the change to
     * the context's resources.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm:WindowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.getDefaultDisplay().getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            requireContext().resources.updateConfiguration(configuration, metrics)
        }
    }
  /**
   * Fetches one day's entry, with date as yyyy-MM-dd. On a success status it stores the id; for
   * today it caches the entry as Gson JSON in prefs and renders through setdata, and for another
   * day it fills the views directly. Any other status clears the id and every field, resets the
   * win icons and opens the no-data dialog. A non-200 reply shows a toast, and a failure only
   * hides the spinner.
   */
  private fun getTodayDada(date: String) {

      requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.VISIBLE
      val customerId = MyApplication.prefs!!.customerId!!

      val retrofit = Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build()
              .create(MindFulNessAPI::class.java)
      val mAPIService = ApiUtils.getAPIService()
      mAPIService.getTodayData(authToken, customerId, date).enqueue(object : Callback<JournalTodayData> {
          override fun onResponse(call: Call<JournalTodayData>, response: Response<JournalTodayData>) {
              // The reply can arrive after the view is destroyed, and every later requireView()
              // call would then throw.
              if (view == null) return
              requireView().findViewById<ProgressBar>(R.id.progress_h)?.visibility = View.GONE
              if (response.code() == 200) {
                  // The !! body accesses sit inside the try, so a missing body or journal is
                  // printed instead of crashing the callback.
                  try {
                      if (isAdded) {
                          if (response.body()!!.status.equals("success")) {

                              val journal_today = response.body()!!.userjournal!!
                              // get todat day record id
                              jouneralID = (journal_today.journalId).toString()
                              val cdate = SimpleDateFormat("yyyy-MM-dd")
                              val currentdate = cdate.format(Date())
                              // Today is recomputed when the reply arrives, so only a reply for
                              // the current date updates the prefs cache.
                              if (date == currentdate.toString()) {
                                  val gson = Gson().toJson(journal_today)
                                  MyApplication.prefs!!.jouneraltoday = gson
                                  setdata()
                              } else {
                                  requireView().findViewById<TextView>(R.id.tv_select_thouths).setText("${journal_today.how} - ${journal_today.time} - ${journal_today.situaton}")
                                  requireView().findViewById<TextView>(R.id.tv_select_feelings).setText(journal_today.feeling)
                                  requireView().findViewById<TextView>(R.id.tv_select_sense).setText("${journal_today.sense} - ${journal_today.senseWhere}")
                                  requireView().findViewById<EditText>(R.id.et_gratitude_one).setText((journal_today.gratitudeOne).toString())
                                  requireView().findViewById<EditText>(R.id.et_gratitude_two).setText((journal_today.gratitudeTwo).toString())
                                  requireView().findViewById<EditText>(R.id.et_gratitude_three).setText((journal_today.gratitudeThree).toString())
                                  requireView().findViewById<EditText>(R.id.et_winday).setText((journal_today.winTheday).toString())
                                  requireView().findViewById<EditText>(R.id.et_freetext).setText((journal_today.freeWriting).toString())
                                  // winStatus is compared as text, so only a value that prints as
                                  // "true" shows the checked icon.
                                  if (journal_today.winStatus.toString() == "true") {
                                      requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.VISIBLE
                                      requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.GONE
                                  } else {
                                      requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.GONE
                                      requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.VISIBLE
                                  }
                              }
                          } else {
                              // Clearing jouneralID makes later delete taps treat the day as
                              // having no entry.
                              jouneralID = ""
                              requireView().findViewById<TextView>(R.id.tv_select_thouths).setText("Συμπλήρωσε")
                              requireView().findViewById<TextView>(R.id.tv_select_feelings).setText("Συμπλήρωσε")
                              requireView().findViewById<TextView>(R.id.tv_select_sense).setText("Συμπλήρωσε")
                              requireView().findViewById<EditText>(R.id.et_gratitude_one).setText("")
                              requireView().findViewById<EditText>(R.id.et_gratitude_two).setText("")
                              requireView().findViewById<EditText>(R.id.et_gratitude_three).setText("")
                              requireView().findViewById<EditText>(R.id.et_winday).setText("")
                              requireView().findViewById<EditText>(R.id.et_freetext).setText("")
                              requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.GONE
                              requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.VISIBLE
                              showDialog()
                          }
                      }
                  } catch (e: Exception) {
                      e.printStackTrace()
                  }
              } else {
                  Toast.makeText(requireContext(), getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
              }
          }

          override fun onFailure(call: Call<JournalTodayData>, t: Throwable) {
              // The view may already be gone, so the spinner is hidden only if it can still be
              // found.
              if (view?.findViewById<ProgressBar>(R.id.progress_h) != null) {
                  requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.GONE
              }
          }
      })
  }
    override fun onDetach() {
        super.onDetach()
        // Passing null removes every pending callback, including the 8 s note hide and the 2 s
        // smile hide.
        handler.removeCallbacksAndMessages(null)
    }
    /**
     * Deletes one entry (type false) or all entries (type true, jid "0"). On success, today's
     * three cached prefs are cleared when the shown day is today, and always for delete-all. The
     * thought, feeling and sense prefs, their previous variants and jouneral_7_day are cleared in
     * every case, and then the host's setWhiret runs.
     */
    private fun deleteUserJournal(jid: String, type: Boolean) {
        try {
            requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.VISIBLE
            val customerId = MyApplication.prefs!!.customerId!!
            val retrofit = Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build()
                    .create(MindFulNessAPI::class.java)
            val mAPIService = ApiUtils.getAPIService()

            mAPIService.deleteJouneral(jid, customerId, type).enqueue(object : Callback<deleteJouneral> {
                override fun onResponse(call: Call<deleteJouneral>, response: Response<deleteJouneral>) {
                    if (response.code() == 200) {
                        requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.GONE
                        if (response.body()!!.status == "success") {
                            Log.e("DELETE:  ", "data deleted")
                            // Example: deleting the entry shown for today empties jouneraltoday,
                            // so the next open fetches from the server instead of showing the
                            // deleted entry.
                            if (selecteddate == SimpleDateFormat("yyyy-MM-dd").format(Date())) {
                                MyApplication.prefs!!.jouneraltoday = ""
                                MyApplication.prefs!!.previousdateJouneral = ""
                                MyApplication.prefs!!.jonuraltodatdatasaved = ""
                            }

                            if (type) {
                                MyApplication.prefs!!.jouneraltoday = ""
                                MyApplication.prefs!!.previousdateJouneral = ""
                                MyApplication.prefs!!.jonuraltodatdatasaved = ""

                            }
                            // A fresh Prefs built from the context holds the per-section values,
                            // separate from MyApplication.prefs.
                            val prefn = Prefs(requireContext())
                            prefn.thoughthow = ""
                            prefn.thoughttime = ""
                            prefn.thoughtsituation = ""
                            prefn.feelings = ""
                            prefn.sense = ""
                            prefn.sensewhere = ""
                            prefn.previousthoughthow = ""
                            prefn.previousthoughttime = ""
                            prefn.previousthoughtsituation = ""
                            prefn.previousfeelings = ""
                            prefn.previoussense = ""
                            prefn.previoussensewhere = ""

                            MyApplication.prefs!!.jouneral_7_day = ""

                            (requireActivity() as JounralActivity).setWhiret()
                        }
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.GONE
                        Log.e("DELETE:  ", "not deleted")
                    }
                }

                override fun onFailure(call: Call<deleteJouneral>, t: Throwable) {
                    requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.GONE
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Win flag sent by the next save; the checkbox handlers set it before saving, and a non-200
     * save reply inverts it back.
     */
    var iswinStatus: Boolean = false
    /**
     * Chosen by the delete button that opened the confirm popup and read by the OK handler.
     */
    var deleteType: Boolean = false

    /**
     * Builds the body with userId, journalDate and winStatus using org.json, then reparses it into
     * a Gson JsonObject for the service call. A 200 reply with a success status refetches the day,
     * so the fields and cache follow the server. Any non-200 reply inverts iswinStatus and the
     * icons: a tap that set true and got a 500 ends at false with the unchecked icon shown.
     * onFailure only hides the spinner.
     */
    private fun saveUserJournal(currentDate: String) {
        val prefn = Prefs(requireContext())
        var jsonObjectParameter: JsonObject = JsonObject()
        try {
            requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.VISIBLE
            val ja = JSONObject()
            ja.put("userId", prefn.customerId)
            ja.put("journalDate", currentDate)
            ja.put("winStatus", iswinStatus)
            // The service call takes a Gson JsonObject, so the org.json text is parsed again into
            // that type.
            val recivedValue = JsonParser().parse(ja.toString()) as JsonObject
            jsonObjectParameter = recivedValue

            Log.e("MY gson.JSON:  ", "AS PARAMETER  $jsonObjectParameter")
            val retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(MindFulNessAPI::class.java)
            val mAPIService = ApiUtils.getAPIService()
            mAPIService.saveUserJournal(jsonObjectParameter).enqueue(object : Callback<SaveJouneral> {
                override fun onResponse(call: Call<SaveJouneral>, response: Response<SaveJouneral>) {
                    if (view == null) return
                    if (response.code() == 200) {
                        requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.GONE
                        Log.e("SAVE:  ", "data saved")
                        if (response.body()!!.status == "success") {
                            getSelectedDateDada(currentDate)
                        }
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.GONE
                        // Inverting restores the flag and icons to their state before the tap,
                        // since each tap flips the state once.
                        iswinStatus = !iswinStatus
                        requireView().findViewById<ImageView>(R.id.iv_checked).visibility = if (iswinStatus) View.VISIBLE else View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = if (iswinStatus) View.GONE else View.VISIBLE
                    }
                }

                override fun onFailure(call: Call<SaveJouneral>, t: Throwable) {
                    view?.findViewById<ProgressBar>(R.id.progress_h)?.visibility = View.GONE
                }
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun showNorte() {
        // The flag is cleared before the view check, so the note is treated as shown even if the
        // fade does not run.
        MyApplication.prefs!!.is_thought_history_popup = false
        // The visibility check keeps a second call from replaying the fade-in on a note that is
        // already showing.
        if ( requireView().findViewById<ImageView>(R.id.iv_note).visibility != View.VISIBLE) {
            requireView().findViewById<ImageView>(R.id.iv_note).visibility = View.VISIBLE
            val animation =
                AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in)
            requireView().findViewById<ImageView>(R.id.iv_note).startAnimation(animation)
        }

    }

    /**
     * Fades the note out only while it is visible, so repeated taps and the timed hide do not
     * replay the animation. The try catches the IllegalStateException that requireView() throws
     * once the view is gone.
     */
    fun hideNote() {
        try {
            if ( requireView().findViewById<ImageView>(R.id.iv_note).visibility == View.VISIBLE) {
                requireView().findViewById<ImageView>(R.id.iv_note).visibility = View.GONE
                val animation =
                    AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out)
                requireView().findViewById<ImageView>(R.id.iv_note).startAnimation(animation)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showDialog() {
        // The listener captures this var, which is assigned before show(), so the !! in the click
        // handler already sees the dialog.
        var alertDialog: AlertDialog? = null
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Δεν υπάρχουν δεδομένα")
        val ocl =
            DialogInterface.OnClickListener { dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    alertDialog!!.cancel()
                }
            }
        builder.setPositiveButton(getString(R.string.str_okk), ocl)
        alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Refetches a day after a successful save and handles the reply the same way getTodayDada
     * does. The difference is that jouneralID is set here only for past days; for today, setdata
     * reads the id from the freshly cached JSON. The spinner is hidden as soon as the view check
     * passes.
     */
    private fun getSelectedDateDada(date: String) {

        requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.VISIBLE
        val customerId = MyApplication.prefs!!.customerId!!

        val retrofit = Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build()
                .create(MindFulNessAPI::class.java)
        val mAPIService = ApiUtils.getAPIService()
        mAPIService.getTodayData(authToken, customerId, date).enqueue(object : Callback<JournalTodayData> {
            override fun onResponse(call: Call<JournalTodayData>, response: Response<JournalTodayData>) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progress_h).visibility = View.GONE
                if (response.code() == 200) {
                    try {
                        if (isAdded) {
                            if (response.body()!!.status.equals("success")) {

                                val journal_today = response.body()!!.userjournal!!
                                val cdate = SimpleDateFormat("yyyy-MM-dd")
                                val currentdate = cdate.format(Date())
                                // A save made on today's date replaces the cached JSON, so later
                                // visits render the updated win status without a fetch.
                                if (date == currentdate.toString()) {
                                    val gson = Gson().toJson(journal_today)
                                    MyApplication.prefs!!.jouneraltoday = gson
                                    setdata()
                                } else {
                                    val journal_today = response.body()!!.userjournal!!
                                    jouneralID = (journal_today.journalId).toString()
                                    requireView().findViewById<TextView>(R.id.tv_select_thouths).setText("${journal_today.how} - ${journal_today.time} - ${journal_today.situaton}")
                                    requireView().findViewById<TextView>(R.id.tv_select_feelings).setText(journal_today.feeling)
                                    requireView().findViewById<TextView>(R.id.tv_select_sense).setText("${journal_today.sense} - ${journal_today.senseWhere}")
                                    requireView().findViewById<EditText>(R.id.et_gratitude_one).setText((journal_today.gratitudeOne).toString())
                                    requireView().findViewById<EditText>(R.id.et_gratitude_two).setText((journal_today.gratitudeTwo).toString())
                                    requireView().findViewById<EditText>(R.id.et_gratitude_three).setText((journal_today.gratitudeThree).toString())
                                    requireView().findViewById<EditText>(R.id.et_winday).setText((journal_today.winTheday).toString())
                                    requireView().findViewById<EditText>(R.id.et_freetext).setText((journal_today.freeWriting).toString())
                                    if (journal_today.winStatus.toString() == "true") {
                                        requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.VISIBLE
                                        requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.GONE
                                    } else {
                                        requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.GONE
                                        requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.VISIBLE
                                    }
                                }
                            } else {
                                jouneralID = ""
                                requireView().findViewById<TextView>(R.id.tv_select_thouths).setText("Συμπλήρωσε")
                                requireView().findViewById<TextView>(R.id.tv_select_feelings).setText("Συμπλήρωσε")
                                requireView().findViewById<TextView>(R.id.tv_select_sense).setText("Συμπλήρωσε")
                                requireView().findViewById<EditText>(R.id.et_gratitude_one).setText("")
                                requireView().findViewById<EditText>(R.id.et_gratitude_two).setText("")
                                requireView().findViewById<EditText>(R.id.et_gratitude_three).setText("")
                                requireView().findViewById<EditText>(R.id.et_winday).setText("")
                                requireView().findViewById<EditText>(R.id.et_freetext).setText("")
                                requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.GONE
                                requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.VISIBLE
                                showDialog()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Toast.makeText(requireContext(), getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<JournalTodayData>, t: Throwable) {
                view?.findViewById<ProgressBar>(R.id.progress_h)?.visibility = View.GONE
            }
        })
    }

    fun setdata(){
        // The !! throws if jouneraltoday is null. Callers use this only after a non-blank check or
        // right after storing fresh JSON.
        val data = Gson().fromJson(MyApplication.prefs!!.jouneraltoday!!, JournalTodayDataInfo::class.java) as JournalTodayDataInfo
        // The id comes from the cached JSON, so single delete targets the cached entry when today
        // is shown.
        jouneralID = data.journalId.toString()
        // Thought, feeling and sense are combined into one line each, joined with " - " in the
        // same order as the fetch methods use.
        requireView().findViewById<TextView>(R.id.tv_select_thouths).setText("${data.how} - ${data.time} - ${data.situaton}")
        requireView().findViewById<TextView>(R.id.tv_select_feelings).setText(data.feeling)
        requireView().findViewById<TextView>(R.id.tv_select_sense).setText("${data.sense} - ${data.senseWhere}")
        requireView().findViewById<EditText>(R.id.et_gratitude_one).setText((data.gratitudeOne).toString())
        requireView().findViewById<EditText>(R.id.et_gratitude_two).setText((data.gratitudeTwo).toString())
        requireView().findViewById<EditText>(R.id.et_gratitude_three).setText((data.gratitudeThree).toString())
        requireView().findViewById<EditText>(R.id.et_winday).setText((data.winTheday).toString())
        requireView().findViewById<EditText>(R.id.et_freetext).setText((data.freeWriting).toString())
        // Same text comparison as in the fetch methods, so the cached and fetched views show the
        // same icon for the same entry.
        if (data.winStatus.toString() == "true") {
            requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_checked).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_unchecked).visibility = View.VISIBLE
        }}
}
