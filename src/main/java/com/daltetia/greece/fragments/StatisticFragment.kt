/*
 * Shows journal statistics for a chosen period as six pie charts, each with up to three colored
 * legend rows, plus three headlines naming top items. The seven-day report is fetched by
 * getrecords only while its cache flag is blank. It is then stored as six JSON lists in
 * MyApplication.prefs and redrawn from there by setdata. Fourteen-day, thirty-day and custom-range
 * reports come from getrecords or getrecordsCustom and go straight to setThoughtHraph,
 * setFeelimhsGraph and setSenseGraph. Each period change calls cleadata first, since drawing fills
 * only as many legend rows as a list reaches.
 */
package com.daltetia.greece.fragments

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.builders.DatePickerBuilder
import com.applandeo.materialcalendarview.listeners.OnSelectDateListener
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.JournalRecordData
import com.daltetia.greece.model.JournalRecordsDataModel
import com.minfulness.greece.calender.customviews.DateRangeCalendarView

import java.text.SimpleDateFormat
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fragment that owns the statistics screen. All of its state lives in the inflated layout and in
 * MyApplication.prefs, apart from the fields below. Every helper finds its views again through
 * requireView() instead of caching references, so each helper may only run between onViewCreated
 * and the destruction of the view.
 */
class StatisticFragment : Fragment() {

    /**
     * Filled from prefs in onViewCreated with a non-null assertion, so a missing stored customer
     * id makes onViewCreated throw. The two report methods read the id from prefs again into a
     * local value of the same name rather than using this field.
     */
    private var customerId: String =""
    /**
     * These three typefaces are lateinit and are assigned in onViewCreated from the app's assets.
     * Reading any of them before that point throws UninitializedPropertyAccessException.
     */
    private lateinit var typefaceBold: Typeface
    private lateinit var typefaceRegular: Typeface
    private lateinit var typefaceLight: Typeface
    /**
     * Read from prefs in onViewCreated and passed as the first argument of both report calls, so
     * getrecords and getrecordsCustom depend on onViewCreated having run first.
     */
    var authToken:String = ""

    private val BASE_URL = "http://api.example/api/"

    /**
     * Inflates the statistics layout with attachToRoot false, because the fragment manager
     * attaches the returned view itself; all wiring happens later in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_statistics, container, false)
    }

    /**
     * Caps the system font scale at 1.0 for this context's resources. Scales at or below 1 are
     * left alone. For a larger scale such as 1.3, fontScale becomes 1.0 and scaledDensity becomes
     * equal to density, so sp-sized text renders like dp-sized text. Both context!! calls throw if
     * the fragment is not attached.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1.0f
            // The metrics object comes from this fragment's resources and is refilled from the
            // default display before scaledDensity is overwritten.
            val metrics = resources.displayMetrics
            val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            // Worked number: with density 2.75 and the capped fontScale 1.0, scaledDensity becomes
            // 1.0 × 2.75 = 2.75, the same factor used for dp.
            metrics.scaledDensity = configuration.fontScale * metrics.density
            // The mutated Configuration is the same object returned by resources.configuration,
            // and updateConfiguration pushes it back together with the new metrics.
            context!!.resources.updateConfiguration(configuration, metrics)
        }
    }


    /**
     * Runs once the layout exists. The order is: font cap, stored identity, typefaces, then the
     * first load, then click listeners. The first load happens before the listeners are set, and
     * it may be an asynchronous fetch whose callback arrives later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val configuration = resources.configuration
        // This runs before any chart or label is filled, so all text drawn afterwards uses the
        // capped scale.
        adjustFontScale(configuration)

        // Both values are read with non-null assertions. If prefs or either stored value is
        // missing, onViewCreated throws before any chart is set up.
        customerId = MyApplication.prefs!!.customerId!!
        authToken = MyApplication.prefs!!.authToken!!

        typefaceBold = Typeface.createFromAsset(requireContext().assets, "OpenSans-Bold.ttf")
        typefaceRegular = Typeface.createFromAsset(requireContext().assets, "OpenSans-Regular.ttf")
        typefaceLight = Typeface.createFromAsset(requireContext().assets, "OpenSans-Light.ttf")


        // jouneral_7_day acts as the cache flag. It is set to "true" only in getrecords, right
        // after all six seven-day lists have been stored. A null or blank flag means the report
        // must be fetched; any other value lets setdata redraw from the stored JSON with no
        // network call.
        val strdate = MyApplication.prefs!!.jouneral_7_day
        if (strdate==null||strdate.isNullOrBlank()){
            if (isAdded)
            // The "seven" key sends this call down the caching branch of getrecords, which stores
            // the lists and then calls setdata instead of drawing from the response directly.
            getrecords("seven")
        }else{
            setdata()
        }


        //date picker
        requireView()!!.findViewById<LinearLayout>(R.id.lay_custom_date).setOnClickListener {
            requireView()!!.findViewById<LinearLayout>(R.id.lay_custom_date).visibility=View.GONE
        }
        // Opens the period menu lay_date_selection. Every period choice below hides the menu
        // again, and so does a tap on laym.
        requireView()!!.findViewById<TextView>(R.id.tv_select_days).setOnClickListener {
            requireView()!!.findViewById<RelativeLayout>(R.id.lay_date_selection).visibility=View.VISIBLE
        }
        // Seven-day choice. It reuses the cached lists when the flag is set and fetches otherwise,
        // so this is the only period that can skip the network.
        requireView()!!.findViewById<TextView>(R.id.tv_seven_days).setOnClickListener {

            // The label change and reload are posted to the main looper 150 ms after the tap
            // rather than run inside the click. The runnable calls requireView(), so the view must
            // still exist when it runs.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {

                // The headline label is set to the fixed text for this period before the data
                // loads, so it changes even if the later request fails.
                requireView()!!.findViewById<TextView>(R.id.tv_select_days).setText("Τελευταίες 7 Ημέρες")
                requireView()!!.findViewById<RelativeLayout>(R.id.lay_date_selection).visibility=View.GONE
                // The flag is read again at tap time rather than reusing the value from
                // onViewCreated. A seven-day fetch that finished after the screen opened is
                // therefore served from the cache.
                val strdate = MyApplication.prefs!!.jouneral_7_day
                if (strdate==null||strdate.isNullOrBlank()){
                    // cleadata runs before either path. Both paths draw only as many legend rows
                    // as each list has items, so rows left over from a longer earlier list would
                    // otherwise stay visible.
                    cleadata()
                    getrecords("seven")
                }else{
                    cleadata()
                    setdata()
                }

            }, 150)

        }
        // Acts as a tap-outside handler: if the period menu is open, a tap on laym closes it.
        // Otherwise the tap does nothing.
        requireView()!!.findViewById<LinearLayout>(R.id.laym).setOnClickListener {
            if (requireView()!!.findViewById<RelativeLayout>(R.id.lay_date_selection).visibility==View.VISIBLE){
                requireView()!!.findViewById<RelativeLayout>(R.id.lay_date_selection).visibility=View.GONE
            }

        }
        // Fourteen-day choice. Its result is never cached, so every tap sends a "fourteen" request
        // after clearing the legend rows.
        requireView()!!.findViewById<TextView>(R.id.tv_14_days).setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {

                requireView()!!.findViewById<TextView>(R.id.tv_select_days).setText("Τελευταίες 14 Ημέρες")
                requireView()!!.findViewById<RelativeLayout>(R.id.lay_date_selection).visibility=View.GONE
                cleadata()
                getrecords("fourteen")
            }, 150)


        }
        // Thirty-day choice. It sends the "month" key, which getrecords treats like any
        // non-"seven" key: it draws straight from the response and shows the no-data dialog when
        // the how list is empty or missing.
        requireView()!!.findViewById<TextView>(R.id.tv_30_days).setOnClickListener {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {

                requireView()!!.findViewById<TextView>(R.id.tv_select_days).setText("Τελευταίες 30 Ημέρες")
                requireView()!!.findViewById<RelativeLayout>(R.id.lay_date_selection).visibility=View.GONE
                cleadata()
                getrecords("month")
            }, 150)


        }
        // Custom range. Unlike the preset choices, this handler updates the label and hides the
        // menu at once, with no 150 ms delay, then opens a range date picker.
        requireView()!!.findViewById<TextView>(R.id.tv_custom_days).setOnClickListener {
            requireView()!!.findViewById<TextView>(R.id.tv_select_days).setText("Διάλεξε Περίοδο")
            requireView()!!.findViewById<RelativeLayout>(R.id.lay_date_selection).visibility=View.GONE


            val listener = object : OnSelectDateListener {
                // The picker hands over the selected days as a list. Its first and last elements
                // are taken as the range bounds, so the method relies on the list being in date
                // order. A one-day pick sends the same string as both bounds.
                override fun onSelect(calendar: List<Calendar>) {
                    // An empty selection does nothing: the old charts stay and cleadata is not
                    // called.
                    if (calendar.isNotEmpty()) {
                        // The pattern gives four-digit year, two-digit month and two-digit day
                        // joined by hyphens. SimpleDateFormat uses the device's default locale and
                        // time zone.
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        cleadata()
                        getrecordsCustom(sdf.format(calendar[0].time), sdf.format(calendar[calendar.size-1].time))
                    }
                }
            }

            // RANGE_PICKER lets the user drag over several days. The listener above receives the
            // whole selected span when the dialog is confirmed. The builder setters only style the
            // dialog's header, pages, buttons and labels.
            DatePickerBuilder(requireContext(), listener)
                .pickerType(CalendarView.RANGE_PICKER)
                .setHeaderColor(R.color.color_white)
                .setHeaderLabelColor(R.color.color_black)
                .setPreviousButtonSrc(R.drawable.ic_baseline_arrow_back)
                .setForwardButtonSrc(R.drawable.ic_baseline_arrow_forward)
                .setPagesColor(R.color.color_white)
                .setTodayColor(Color.parseColor("#E64E49"))
                .setTodayLabelColor(R.color.color_white)
                .setDaysLabelsColor(R.color.color_black)
                .setAnotherMonthsDaysLabelsColor(R.color.gray)
                .setDialogButtonsColor(R.color.color_black)
                .setTodayLabelColor(R.color.color_white)
                .build()
                .show()


        }

        // Submit button for the calendar built into the layout. It reads that CalendarView's
        // selected dates and loads the same custom-range report as the picker dialog.
        requireView()!!.findViewById<TextView>(R.id.tv_submitdate_static).setOnClickListener {
            try {


                // The list can be empty or hold null entries. dates[0] then throws
                // IndexOutOfBoundsException or NullPointerException, and the catch below only
                // prints the trace, so nothing is cleared or loaded.
                val dates: List<Calendar?> = requireView()!!.findViewById<CalendarView>(R.id.calendarView).selectedDates
                Log.d("Dates" ,dates.toString())

                // The first and last selected days are logged as epoch milliseconds before
                // formatting. The last one is found through dates.size-1.
                Log.d("FirstDay" ,dates[0]!!.timeInMillis.toString())
                Log.d("LasttDat" ,dates[dates.size-1]!!.timeInMillis.toString())

                val sdf = SimpleDateFormat("yyyy-MM-dd")
                // The earliest and latest selected days become the from and to strings, in the
                // same yyyy-MM-dd form as the picker path.
                val strToDate = sdf.format(dates[0]!!.time)
                val strToDate2 = sdf.format(dates[dates.size-1]!!.time)

                // The legend rows are cleared before the request is sent, so they stay blank while
                // the response is awaited and also if it fails.
                cleadata()
                getrecordsCustom(strToDate,strToDate2)



            }
            catch (e: Exception){
                // Every exception in this handler, including those from requireView() and
                // getrecordsCustom, ends here with only a printed stack trace.
                e.printStackTrace()
            }

        }
    }



    /**
     * Resets all eighteen legend rows, three for each of the six lists: every color swatch goes to
     * the transprnt color and every label to empty text. Pie chart data is not touched, and
     * neither are tv_thought_top or tv_top_sense, because the drawing methods rewrite those each
     * time.
     */
    fun cleadata()
    {
        // Thought-how, thought-time and thought-situation rows, first slot. Each row is a swatch
        // view plus a TextView, filled by setThoughtHraph.
        requireView()!!.findViewById<View>(R.id.view_one_how).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_one_time).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_one_situation).setBackgroundColor(resources.getColor(R.color.transprnt))

        requireView()!!.findViewById<TextView>(R.id.tv_how_one).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_time_one).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_situation_one).setText("")

        // Second slot of the three thought rows. These are filled only when a list has two or more
        // items.
        requireView()!!.findViewById<View>(R.id.view_two_how).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_two_time).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_two_situation).setBackgroundColor(resources.getColor(R.color.transprnt))

        requireView()!!.findViewById<TextView>(R.id.tv_how_two).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_time_two).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_situation_two).setText("")


        // Third slot of the three thought rows. These are filled when a list has three or more
        // items; items past the third are never shown.
        requireView()!!.findViewById<View>(R.id.view_three_how).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_three_time).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_three_situation).setBackgroundColor(resources.getColor(R.color.transprnt))

        requireView()!!.findViewById<TextView>(R.id.tv_how_three).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_time_three).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_situation_three).setText("")


        // Feeling rows. setFeelimhsGraph paints them with the color_onef, color_twof and
        // color_threef set, and these lines reset them.
        requireView()!!.findViewById<View>(R.id.view_feeling_one).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_feeling_two).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_feeling_three).setBackgroundColor(resources.getColor(R.color.transprnt))


        requireView()!!.findViewById<TextView>(R.id.tv_feeling_one).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_feeling_two).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_feeling_three).setText("")


        // Sense rows, which use the color_ones family in setSenseGraph.
        requireView()!!.findViewById<View>(R.id.view_sense_one).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_sense_two).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_sense_three).setBackgroundColor(resources.getColor(R.color.transprnt))


        requireView()!!.findViewById<TextView>(R.id.tv_sense_one).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_sense_two).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_sense_three).setText("")


        // Where rows. These are the second list drawn by setSenseGraph, and they use the same
        // colors as the sense rows.
        requireView()!!.findViewById<View>(R.id.view_sensewhere_one).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_sensewhere_two).setBackgroundColor(resources.getColor(R.color.transprnt))
        requireView()!!.findViewById<View>(R.id.view_sensewhere_three).setBackgroundColor(resources.getColor(R.color.transprnt))

        requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_one).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_two).setText("")
        requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_three).setText("")


    }



 /**
  * Loads a preset-period report. strDate is the period key ("seven", "fourteen" or "month") and
  * goes as the third argument of getReportJournal. The progress bar is shown at once and hidden by
  * every outcome of the callback. Only the "seven" key stores results in prefs; the other keys
  * draw straight from the response.
  */
 private fun getrecords(strDate: String) {

     // requireView() here throws if the view is already gone. That can happen when a 150 ms
     // delayed runnable fires after the view is destroyed.
     requireView()!!.findViewById<ProgressBar>(R.id.progress_s).visibility=View.VISIBLE
        val customerId = MyApplication.prefs!!.customerId
        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val jsonPlaceHolderApi = retrofit.create(MindFulNessAPI::class.java)
        // The request is built by ApiUtils.getAPIService() with the auth token, the stored
        // customer id, which must be non-null, and the period key. enqueue runs it in the
        // background.
        val call = ApiUtils.getAPIService().getReportJournal(authToken,customerId!!,strDate)

        // Retrofit on Android delivers these callbacks on the main thread, so the view updates
        // inside them need no extra posting.
        call.enqueue(object : Callback<com.daltetia.greece.model.JournalRecordData> {
            override fun onResponse(
                call: Call<com.daltetia.greece.model.JournalRecordData>,
                response: Response<JournalRecordData>
            ) {
                // Only status code 200 counts as success. Any other code, including other 2xx
                // codes, goes to the toast branch.
                if (response.code() == 200) {
                    try {
                        // If the fragment was detached while the request was in flight, the whole
                        // response is ignored and nothing is drawn.
                        if (isAdded()) {
                            if (requireView()!!.findViewById<ProgressBar>(R.id.progress_s) != null) {
                            requireView()!!.findViewById<ProgressBar>(R.id.progress_s).visibility=View.GONE
                        }
                        // A null body makes the non-null assertion throw. The catch at the end of
                        // this block then swallows it after the progress bar has already been
                        // hidden. The status comparison is case-sensitive, so only the exact text
                        // success passes.
                        if (response.body()!!.status.equals("success")) {
                            // Clears any range still highlighted on the DateRangeCalendarView and
                            // hides the custom-date panel once a report has arrived.
                            requireView()!!.findViewById<DateRangeCalendarView>(R.id.calendar).resetAllSelectedViews()
                            requireView()!!.findViewById<LinearLayout>(R.id.lay_custom_date).visibility=View.GONE
                            val arrayRecords = response.body()
                            // No data is judged from how alone. An empty or missing how list shows
                            // the dialog, but storing and drawing still happen below. For the
                            // seven-day key, setdata() shows it instead.
                            if (arrayRecords!!.how != null) {
                                if (arrayRecords!!.how!!.isNotEmpty()) {

                                }else if (!strDate.equals("seven")){
                                    showDialog()
                                }

                            }else if (!strDate.equals("seven")){
                                showDialog()
                            }

                            // Seven-day path. Each of the six lists is written to its own prefs
                            // key as JSON, and a null list is stored as an empty array "[]".
                            // setdata asserts that every key is non-null and decodes each one, so
                            // all six must be written together.
                            if (strDate.equals("seven")){
                                val gson = Gson()
                                val json: String = gson.toJson(arrayRecords!!.how ?: ArrayList<JournalRecordsDataModel>())
                                MyApplication.prefs!!.jouneral_how = json

                                val json2: String = gson.toJson(arrayRecords!!.time ?: ArrayList<JournalRecordsDataModel>())
                                MyApplication.prefs!!.jouneral_time = json2

                                val json3: String = gson.toJson(arrayRecords!!.situation ?: ArrayList<JournalRecordsDataModel>())
                                MyApplication.prefs!!.jouneral_situation = json3

                                val json4: String = gson.toJson(arrayRecords!!.feeling ?: ArrayList<JournalRecordsDataModel>())
                                MyApplication.prefs!!.jouneral_feelings = json4

                                val json5: String = gson.toJson(arrayRecords!!.sense ?: ArrayList<JournalRecordsDataModel>())
                                MyApplication.prefs!!.jouneral_sense = json5

                                val json6: String = gson.toJson(arrayRecords!!.where ?: ArrayList<JournalRecordsDataModel>())
                                MyApplication.prefs!!.jouneral_sensewhere = json6

                                // The flag is written only after all six lists, so a set flag
                                // means the six keys above have been written.
                                MyApplication.prefs!!.jouneral_7_day = "true"

                                // Draws by decoding the JSON just stored rather than using
                                // arrayRecords. The cached path and the fresh path therefore go
                                // through the same code, and setdata shows the no-data dialog when
                                // how is empty.
                                setdata()

                            }else{
                                // Non-seven path. The lists go to the three drawing methods
                                // exactly as received. Each method asserts its list is non-null,
                                // so a missing list throws, and the catch below stops drawing at
                                // that point.
                                setThoughtHraph(arrayRecords!!.how,arrayRecords!!.time,arrayRecords!!.situation)
                                setFeelimhsGraph(arrayRecords!!.feeling)
                                setSenseGraph(arrayRecords!!.sense,arrayRecords!!.where)
                            }

                        } else {
                            // A 200 response whose status is not success shows the same no-data
                            // dialog as an empty result.
                            showDialog()
                        }
                    }
                    } catch (ex: Exception) {
                        // Catches everything thrown above, such as a null body, a null list, a
                        // null value or name inside a list, or a missing view, and only prints it.
                        ex.printStackTrace()
                    }

                } else {
                    // Non-200 response: the progress bar is hidden and a short toast is shown. If
                    // the view or context is already gone, the empty catch drops the exception
                    // silently.
                    try {
                        if (requireView()!!.findViewById<ProgressBar>(R.id.progress_s) != null) {
                            requireView()!!.findViewById<ProgressBar>(R.id.progress_s).visibility=View.GONE
                        }
                        Toast.makeText(requireContext(), "try again!",
                            Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                    }
                }
            }

            // Network or conversion failure. It uses the nullable view property instead of
            // requireView(), so it does nothing rather than throw once the view is destroyed. No
            // message is shown to the user.
            override fun onFailure(
                call: Call<com.daltetia.greece.model.JournalRecordData>,
                t: Throwable
            ) {

                view?.findViewById<ProgressBar>(R.id.progress_s)?.visibility=View.GONE
            }
        })
    }

    /**
     * Loads a report for an explicit date range. fromdate and toDate are yyyy-MM-dd strings from
     * either date picker. It handles the response like getrecords with a non-seven key, but it
     * never caches the result and never checks for an empty how list.
     */
    fun getrecordsCustom(fromdate: String, toDate:String) {



        // The progress bar is shown before the request. Every branch of the callback hides it
        // again, except when the fragment is no longer added.
        requireView()!!.findViewById<ProgressBar>(R.id.progress_s).visibility=View.VISIBLE
        val customerId = MyApplication.prefs!!.customerId


        // getReportJournalCustom takes the token, the stored customer id, which is asserted
        // non-null, and the two bound strings in from, to order.
        val call = ApiUtils.getAPIService().getReportJournalCustom(authToken,customerId!!,fromdate,toDate)

        call.enqueue(object : Callback<com.daltetia.greece.model.JournalRecordData> {
            override fun onResponse(
                call: Call<com.daltetia.greece.model.JournalRecordData>,
                response: Response<JournalRecordData>
            ) {
                if (response.code() == 200) {
                    try {
                        if (isAdded()) {
                            // Unlike getrecords, this line has no null check on the progress bar.
                            // A layout without progress_s throws here, and the catch below takes
                            // it.
                            requireView()!!.findViewById<ProgressBar>(R.id.progress_s).visibility=View.GONE

                            if (response.body()!!.status.equals("success")) {
                                // The same reset as the preset path: clear the highlighted range
                                // and hide the custom panel before drawing.
                                requireView()!!.findViewById<DateRangeCalendarView>(R.id.calendar).resetAllSelectedViews()
                                requireView()!!.findViewById<LinearLayout>(R.id.lay_custom_date).visibility=View.GONE
                                val arrayRecords = response.body()


                                // The drawing order matters only for headlines. setThoughtHraph
                                // builds tv_thought_top from three lists, and setSenseGraph builds
                                // tv_top_sense from two.
                                setThoughtHraph(arrayRecords!!.how,arrayRecords!!.time,arrayRecords!!.situation)
                                setFeelimhsGraph(arrayRecords!!.feeling)
                                setSenseGraph(arrayRecords!!.sense,arrayRecords!!.where)

                            } else {
                                // A status other than success shows the no-data dialog. A success
                                // with empty lists shows no dialog here; the charts just become
                                // invisible.
                                showDialog()
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                } else {
                    try {
                        // requireView() throws if the view is gone. The empty catch then also
                        // skips the toast.
                        requireView()!!.findViewById<ProgressBar>(R.id.progress_s).visibility=View.GONE

                        Toast.makeText(requireContext(), "try again!",
                            Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                    }
                }
            }

            // Same silent failure handling as in getrecords: only the progress bar is hidden,
            // through the nullable view.
            override fun onFailure(
                call: Call<com.daltetia.greece.model.JournalRecordData>,
                t: Throwable
            ) {

                view?.findViewById<ProgressBar>(R.id.progress_s)?.visibility=View.GONE

            }
        })
    }

    /**
     * Shows a one-button alert with a fixed title. The listener captures the local alertDialog
     * variable, which is assigned before show(), so it is non-null by the time the button can be
     * pressed.
     */
    fun showDialog() {
        var alertDialog: AlertDialog? = null
        val builder1: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        builder1.setTitle("Δεν υπάρχουν δεδομένα")


        val listener =
            DialogInterface.OnClickListener { dialog, which -> if (which == DialogInterface.BUTTON_POSITIVE) {
                // Pressing the positive button cancels the dialog. Other button codes never reach
                // here, because only a positive button is set.
                alertDialog!!.cancel()

            } }

        builder1.setPositiveButton(getString(R.string.str_okk), listener)

        // create() is assigned to alertDialog before show(). The click listener reads this
        // variable when pressed, so that order must be kept.
        alertDialog = builder1.create()
        alertDialog!!.show()


    }



    /**
     * Redraws the seven-day charts from the JSON stored by getrecords. Each of the six prefs keys
     * is read with a non-null assertion, so setdata requires every key to have been written, which
     * the shown code does together with the cache flag.
     */
    private fun setdata() {
        val gson = Gson()
        val json =  MyApplication.prefs!!.jouneral_how!!
        val json2 =  MyApplication.prefs!!.jouneral_time!!
        val json3 =  MyApplication.prefs!!.jouneral_situation!!
        val json4 =  MyApplication.prefs!!.jouneral_feelings!!
        val json5 =  MyApplication.prefs!!.jouneral_sense!!
        val json6 =  MyApplication.prefs!!.jouneral_sensewhere!!

        // Each TypeToken describes ArrayList<JournalRecordsDataModel>. Gson needs it because the
        // generic element type is erased at runtime, and the result is cast back to that list
        // type.
        val typehow = object : TypeToken<ArrayList<JournalRecordsDataModel>>() {}.type
        val how = gson.fromJson<Any>(json, typehow) as ArrayList<JournalRecordsDataModel>

        // An empty how list shows the no-data dialog, but drawing still goes on. The empty lists
        // then make their charts invisible instead of leaving older data on show.
        if (how.size==0){
            showDialog()
        }

        val typetime = object : TypeToken<ArrayList<JournalRecordsDataModel>>() {}.type
        val time = gson.fromJson<Any>(json2, typetime) as ArrayList<JournalRecordsDataModel>
        val typesituation = object : TypeToken<ArrayList<JournalRecordsDataModel>>() {}.type
        val situation = gson.fromJson<Any>(json3, typesituation) as ArrayList<JournalRecordsDataModel>
        val typefeelings = object : TypeToken<ArrayList<JournalRecordsDataModel>>() {}.type
        val feeling = gson.fromJson<Any>(json4, typefeelings) as ArrayList<JournalRecordsDataModel>
        val typesense = object : TypeToken<ArrayList<JournalRecordsDataModel>>() {}.type
        val sense = gson.fromJson<Any>(json5, typesense) as ArrayList<JournalRecordsDataModel>
        val typewhere = object : TypeToken<ArrayList<JournalRecordsDataModel>>() {}.type
        val senseWhere = gson.fromJson<Any>(json6, typewhere) as ArrayList<JournalRecordsDataModel>

        // Feeds the decoded lists into the same three drawing methods the network paths use.
        setThoughtHraph(how,time, situation)
        setFeelimhsGraph(feeling)
        setSenseGraph(sense,senseWhere)

}

    /**
     * Draws the three thought charts, how, time and situation, and builds tv_thought_top from the
     * top item of each. Each list is sorted by value, highest first, and its top three items
     * become slices and legend rows. Example: top names A, B and C give "A - B - C"; an empty how
     * list with time top B and situation top C gives " - B - C".
     */
    private fun setThoughtHraph(how:List<JournalRecordsDataModel?>?,time:List<JournalRecordsDataModel?>?, situation:List<JournalRecordsDataModel?>?)
    {
        var toptext = ""
        // Each list is asserted non-null and sorted in descending order of value. Items whose
        // value is null sort after the rest. A null value in one of the first three items still
        // throws at the value!! assertion below.
        val howList:List<JournalRecordsDataModel?> = how!!.sortedByDescending { it?.value }

        // An empty list makes the chart INVISIBLE. It keeps its layout space, and any earlier data
        // stays in the chart but is hidden.
        if (howList.size>0){
            requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).visibility=View.VISIBLE
            // The headline starts from the first how name. If the list is empty, toptext stays
            // empty and the later parts are added with a leading separator.
            toptext = howList.get(0)!!.name.toString()
        }else{
            requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).visibility=View.INVISIBLE
        }


        // The four branches differ only in how many of the sorted items become slices: one, two,
        // or three. Lists longer than three take the last branch and show only the top three.
        if (howList.size>0){
            if (howList.size==1){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                // Sorting guarantees that item 0 has the largest value. value!! throws if it is
                // null, and toFloat converts the value for the chart entry.
                val one: Float = howList.get(0)!!.value!!.toFloat()

                // Each slice value is the item value × 10. Because the chart draws percentages,
                // the scale does not change the shares: a single item of 4 becomes 40, which is
                // 100% of the pie.
                yvalues.add(PieEntry(one*10F, ""))
                // Colors are added in the same order as entries, so the first slice and the first
                // swatch both get color_one.
                entry.add(resources.getColor(R.color.color_one))


                 requireView()!!.findViewById<View>(R.id.view_one_how).setBackgroundColor(resources.getColor(R.color.color_one))

                requireView()!!.findViewById<TextView>(R.id.tv_how_one).setText(howList.get(0)!!.name)


                // The empty label and the disabled legend below mean the only legend is the row of
                // swatch views and TextViews filled here.
                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                // Zero slice space draws slices with no gaps, and zero selection shift keeps a
                // tapped slice from moving outward.
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                // A value text size of 0 hides the numbers on the slices, so only colors and the
                // separate legend rows carry the meaning.
                pieData.setValueTextSize(0f)


                // Setting data replaces the chart's previous content. animateY then redraws it
                // with a 1000 ms ease-in-out sweep, so no separate invalidate is needed.
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).setDrawEntryLabels(false)
                // Percent mode makes each slice show its share of the sum of the entries shown.
                // Those labels are hidden anyway by the zero text size.
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }else if (howList.size==2){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                // Two items: the first two sorted values. Example: values 3 and 1 become entries
                // 30 and 10, which the chart draws as 75% and 25%.
                val one: Float = howList.get(0)!!.value!!.toFloat()
                val two: Float = howList.get(1)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_two))


                requireView()!!.findViewById<TextView>(R.id.tv_how_one).setText(howList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_how_two).setText(howList.get(1)!!.name)

                requireView()!!.findViewById<View>(R.id.view_one_how).setBackgroundColor(resources.getColor(R.color.color_one))
                requireView()!!.findViewById<View>(R.id.view_two_how).setBackgroundColor(resources.getColor(R.color.color_two))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else if (howList.size==3){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                // Three items: all three slices get the colors color_one, color_two and
                // color_three, in order from largest to smallest.
                val one: Float = howList.get(0)!!.value!!.toFloat()
                val two: Float = howList.get(1)!!.value!!.toFloat()
                val three: Float = howList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_two))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_three))


                requireView()!!.findViewById<TextView>(R.id.tv_how_one).setText(howList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_how_two).setText(howList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_how_three).setText(howList.get(2)!!.name)


                requireView()!!.findViewById<View>(R.id.view_one_how).setBackgroundColor(resources.getColor(R.color.color_one))
                requireView()!!.findViewById<View>(R.id.view_two_how).setBackgroundColor(resources.getColor(R.color.color_two))
                requireView()!!.findViewById<View>(R.id.view_three_how).setBackgroundColor(resources.getColor(R.color.color_three))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else{
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = howList.get(0)!!.value!!.toFloat()
                val two: Float = howList.get(1)!!.value!!.toFloat()
                val three: Float = howList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_two))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_three))


                requireView()!!.findViewById<TextView>(R.id.tv_how_one).setText(howList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_how_two).setText(howList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_how_three).setText(howList.get(2)!!.name)


                requireView()!!.findViewById<View>(R.id.view_one_how).setBackgroundColor(resources.getColor(R.color.color_one))
                requireView()!!.findViewById<View>(R.id.view_two_how).setBackgroundColor(resources.getColor(R.color.color_two))
                requireView()!!.findViewById<View>(R.id.view_three_how).setBackgroundColor(resources.getColor(R.color.color_three))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtHow).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }

        }


        // The time list follows the same rules as how, with its own chart and rows. Its top name
        // is appended to the headline after " - ".
        val timeList:List<JournalRecordsDataModel?> = time!!.sortedByDescending { it?.value }

        if (timeList.size>0){
            requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).visibility=View.VISIBLE
            // Worked example: toptext "A" and top time name B give "A - B". When the how list was
            // empty, the result is " - B".
            toptext = "$toptext - ${timeList.get(0)!!.name}"
        }else{
            requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).visibility=View.INVISIBLE
        }

        if (timeList.size>0){
            // One time item fills one slice, which covers the whole pie, plus the first time
            // legend row.
            if (timeList.size==1){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = timeList.get(0)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                requireView()!!.findViewById<TextView>(R.id.tv_time_one).setText(timeList.get(0)!!.name)
                requireView()!!.findViewById<View>(R.id.view_one_time).setBackgroundColor(resources.getColor(R.color.color_one))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }else if (timeList.size==2){
                // Two time items give two slices in the colors color_one and color_two. Their
                // names go to rows one and two, matching the slice colors.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = timeList.get(0)!!.value!!.toFloat()
                val two: Float = timeList.get(1)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_two))


                requireView()!!.findViewById<TextView>(R.id.tv_time_one).setText(timeList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_time_two).setText(timeList.get(1)!!.name)

                requireView()!!.findViewById<View>(R.id.view_one_time).setBackgroundColor(resources.getColor(R.color.color_one))
                requireView()!!.findViewById<View>(R.id.view_two_time).setBackgroundColor(resources.getColor(R.color.color_two))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else if (timeList.size==3){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = timeList.get(0)!!.value!!.toFloat()
                val two: Float = timeList.get(1)!!.value!!.toFloat()
                val three: Float = timeList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_two))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_three))


                requireView()!!.findViewById<TextView>(R.id.tv_time_one).setText(timeList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_time_two).setText(timeList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_time_three).setText(timeList.get(2)!!.name)


                requireView()!!.findViewById<View>(R.id.view_one_time).setBackgroundColor(resources.getColor(R.color.color_one))
                requireView()!!.findViewById<View>(R.id.view_two_time).setBackgroundColor(resources.getColor(R.color.color_two))
                requireView()!!.findViewById<View>(R.id.view_three_time).setBackgroundColor(resources.getColor(R.color.color_three))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else{
                // More than three time items: only the top three by value are drawn. The rest are
                // not shown anywhere.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = timeList.get(0)!!.value!!.toFloat()
                val two: Float = timeList.get(1)!!.value!!.toFloat()
                val three: Float = timeList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_two))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_three))


                requireView()!!.findViewById<TextView>(R.id.tv_time_one).setText(timeList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_time_two).setText(timeList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_time_three).setText(timeList.get(2)!!.name)


                requireView()!!.findViewById<View>(R.id.view_one_time).setBackgroundColor(resources.getColor(R.color.color_one))
                requireView()!!.findViewById<View>(R.id.view_two_time).setBackgroundColor(resources.getColor(R.color.color_two))
                requireView()!!.findViewById<View>(R.id.view_three_time).setBackgroundColor(resources.getColor(R.color.color_three))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtTime).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }

        }


        // The situation list is the last part of the thought headline. The headline is written
        // only after this list has been sorted.
        val situationList:List<JournalRecordsDataModel?> = situation!!.sortedByDescending { it?.value }

        if (situationList.size>0){
            requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).visibility=View.VISIBLE
            toptext = "$toptext - ${situationList.get(0)!!.name}"
        }else{
            requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).visibility=View.INVISIBLE
        }

        // tv_thought_top is written here, after all three parts have been added. It is never
        // cleared by cleadata, so each call rewrites it, even when all lists are empty and the
        // text is empty.
        requireView()!!.findViewById<TextView>(R.id.tv_thought_top).setText(toptext)

        if (situationList.size>0){
            if (situationList.size==1){
                // One situation item. In this branch the chart data is built before the legend row
                // is filled; the order has no effect on the result.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = situationList.get(0)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))


                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)

                requireView()!!.findViewById<TextView>(R.id.tv_situation_one).setText(situationList.get(0)!!.name)

                requireView()!!.findViewById<View>(R.id.view_one_situation).setBackgroundColor(resources.getColor(R.color.color_one))


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }else if (situationList.size==2){
                // Two situation items, colored color_one and color_two, with names in the first
                // two situation rows.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = situationList.get(0)!!.value!!.toFloat()
                val two: Float = situationList.get(1)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_two))


                requireView()!!.findViewById<TextView>(R.id.tv_situation_one).setText(situationList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_situation_two).setText(situationList.get(1)!!.name)

                requireView()!!.findViewById<View>(R.id.view_one_situation).setBackgroundColor(resources.getColor(R.color.color_one))
                requireView()!!.findViewById<View>(R.id.view_two_situation).setBackgroundColor(resources.getColor(R.color.color_two))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else if (situationList.size==3){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = situationList.get(0)!!.value!!.toFloat()
                val two: Float = situationList.get(1)!!.value!!.toFloat()
                val three: Float = situationList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_two))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_three))


                requireView()!!.findViewById<TextView>(R.id.tv_situation_one).setText(situationList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_situation_two).setText(situationList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_situation_three).setText(situationList.get(2)!!.name)

                requireView()!!.findViewById<View>(R.id.view_one_situation).setBackgroundColor(resources.getColor(R.color.color_one))
                requireView()!!.findViewById<View>(R.id.view_two_situation).setBackgroundColor(resources.getColor(R.color.color_two))
                requireView()!!.findViewById<View>(R.id.view_three_situation).setBackgroundColor(resources.getColor(R.color.color_three))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else{
                // More than three situation items: the shares are taken over the top three only.
                // Example: values 6, 2, 2, 1 give entries 60, 20, 20, which draw as 60%, 20% and
                // 20%.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = situationList.get(0)!!.value!!.toFloat()
                val two: Float = situationList.get(1)!!.value!!.toFloat()
                val three: Float = situationList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_one))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_two))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_three))


                requireView()!!.findViewById<TextView>(R.id.tv_situation_one).setText(situationList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_situation_two).setText(situationList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_situation_three).setText(situationList.get(2)!!.name)

                requireView()!!.findViewById<View>(R.id.view_one_situation).setBackgroundColor(resources.getColor(R.color.color_one))
                requireView()!!.findViewById<View>(R.id.view_two_situation).setBackgroundColor(resources.getColor(R.color.color_two))
                requireView()!!.findViewById<View>(R.id.view_three_situation).setBackgroundColor(resources.getColor(R.color.color_three))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartThoughtSituation).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }

        }

    }



    /**
     * Draws the sense and where charts and builds tv_top_sense from their top names. It works like
     * setThoughtHraph but uses the color_ones, color_twos and color_threes colors and the sense
     * and sensewhere rows. Example: top names S and W give "S - W".
     */
    private fun setSenseGraph(sense:List<JournalRecordsDataModel?>?, where: List<JournalRecordsDataModel?>?){



        var sensetopText = ""


        // sense is asserted non-null. A null list throws before any sense view changes, and the
        // caller's catch, where there is one, takes it.
        val sensetList:List<JournalRecordsDataModel?> = sense!!.sortedByDescending { it?.value }


        // When the sense list is empty, its chart becomes INVISIBLE and the headline starts empty.
        if (sensetList.size>0){
            requireView()!!.findViewById<PieChart>(R.id.pieChartSense).visibility=View.VISIBLE
            sensetopText = sensetList.get(0)!!.name.toString()
        }else{
            requireView()!!.findViewById<PieChart>(R.id.pieChartSense).visibility=View.INVISIBLE
        }


        if (sensetList.size>0){
            // One sense item becomes a full-circle slice in color_ones, with its name in the first
            // sense row.
            if (sensetList.size==1){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = sensetList.get(0)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_ones))

                requireView()!!.findViewById<TextView>(R.id.tv_sense_one).setText(sensetList.get(0)!!.name)

                requireView()!!.findViewById<View>(R.id.view_sense_one).setBackgroundColor(resources.getColor(R.color.color_ones))


                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }else if (sensetList.size==2){
                // Two sense items. They are drawn as color_ones and color_twos, and their
                // percentage shares come from the values × 10, which gives the same ratio as the
                // raw values.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = sensetList.get(0)!!.value!!.toFloat()
                val two: Float = sensetList.get(1)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_ones))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_twos))


                requireView()!!.findViewById<TextView>(R.id.tv_sense_one).setText(sensetList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sense_two).setText(sensetList.get(1)!!.name)

                requireView()!!.findViewById<View>(R.id.view_sense_one).setBackgroundColor(resources.getColor(R.color.color_ones))
                requireView()!!.findViewById<View>(R.id.view_sense_two).setBackgroundColor(resources.getColor(R.color.color_twos))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else if (sensetList.size==3){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = sensetList.get(0)!!.value!!.toFloat()
                val two: Float = sensetList.get(1)!!.value!!.toFloat()
                val three: Float = sensetList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_ones))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_twos))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_threes))


                requireView()!!.findViewById<TextView>(R.id.tv_sense_one).setText(sensetList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sense_two).setText(sensetList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sense_three).setText(sensetList.get(2)!!.name)

                requireView()!!.findViewById<View>(R.id.view_sense_one).setBackgroundColor(resources.getColor(R.color.color_ones))
                requireView()!!.findViewById<View>(R.id.view_sense_two).setBackgroundColor(resources.getColor(R.color.color_twos))
                requireView()!!.findViewById<View>(R.id.view_sense_three).setBackgroundColor(resources.getColor(R.color.color_threes))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else{
                // More than three sense items are cut to the top three by value before shares are
                // computed.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = sensetList.get(0)!!.value!!.toFloat()
                val two: Float = sensetList.get(1)!!.value!!.toFloat()
                val three: Float = sensetList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_ones))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_twos))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_threes))


                requireView()!!.findViewById<TextView>(R.id.tv_sense_one).setText(sensetList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sense_two).setText(sensetList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sense_three).setText(sensetList.get(2)!!.name)

                requireView()!!.findViewById<View>(R.id.view_sense_one).setBackgroundColor(resources.getColor(R.color.color_ones))
                requireView()!!.findViewById<View>(R.id.view_sense_two).setBackgroundColor(resources.getColor(R.color.color_twos))
                requireView()!!.findViewById<View>(R.id.view_sense_three).setBackgroundColor(resources.getColor(R.color.color_threes))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSense).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }

        }

        // The where list is sorted the same way, highest value first. Its top name is added to the
        // sense headline after " - ".
        val senseWhereList:List<JournalRecordsDataModel?> = where!!.sortedByDescending { it?.value }

        if (senseWhereList.size>0){
            requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).visibility=View.VISIBLE

                // Worked example: sensetopText "S" and where top W give "S - W". An empty sense
                // list gives " - W".
                sensetopText = "$sensetopText - ${senseWhereList.get(0)!!.name}"

        }else{
            requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).visibility=View.INVISIBLE
        }

        // tv_top_sense is always written, and gets empty text when both lists are empty, because
        // cleadata does not clear it.
        requireView()!!.findViewById<TextView>(R.id.tv_top_sense).setText(sensetopText)

        if (senseWhereList.size>0){
            // One where item: a single full slice in color_ones, the same color as the first sense
            // slice.
            if (senseWhereList.size==1){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = senseWhereList.get(0)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_ones))


                requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_one).setText(senseWhereList.get(0)!!.name)

                requireView()!!.findViewById<View>(R.id.view_sensewhere_one).setBackgroundColor(resources.getColor(R.color.color_ones))
                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }else if (senseWhereList.size==2){
                // Two where items fill the first two where rows with color_ones and color_twos.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = senseWhereList.get(0)!!.value!!.toFloat()
                val two: Float = senseWhereList.get(1)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_ones))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_twos))


                requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_one).setText(senseWhereList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_two).setText(senseWhereList.get(1)!!.name)

                requireView()!!.findViewById<View>(R.id.view_sensewhere_one).setBackgroundColor(resources.getColor(R.color.color_ones))
                requireView()!!.findViewById<View>(R.id.view_sensewhere_two).setBackgroundColor(resources.getColor(R.color.color_twos))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else if (senseWhereList.size==3){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = senseWhereList.get(0)!!.value!!.toFloat()
                val two: Float = senseWhereList.get(1)!!.value!!.toFloat()
                val three: Float = senseWhereList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_ones))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_twos))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_threes))


                requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_one).setText(senseWhereList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_two).setText(senseWhereList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_three).setText(senseWhereList.get(2)!!.name)

                requireView()!!.findViewById<View>(R.id.view_sensewhere_one).setBackgroundColor(resources.getColor(R.color.color_ones))
                requireView()!!.findViewById<View>(R.id.view_sensewhere_two).setBackgroundColor(resources.getColor(R.color.color_twos))
                requireView()!!.findViewById<View>(R.id.view_sensewhere_three).setBackgroundColor(resources.getColor(R.color.color_threes))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else{
                // More than three where items: only the top three are drawn, and the percentages
                // are computed over those three.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = senseWhereList.get(0)!!.value!!.toFloat()
                val two: Float = senseWhereList.get(1)!!.value!!.toFloat()
                val three: Float = senseWhereList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_ones))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_twos))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_threes))


                requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_one).setText(senseWhereList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_two).setText(senseWhereList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_sensewhere_three).setText(senseWhereList.get(2)!!.name)

                requireView()!!.findViewById<View>(R.id.view_sensewhere_one).setBackgroundColor(resources.getColor(R.color.color_ones))
                requireView()!!.findViewById<View>(R.id.view_sensewhere_two).setBackgroundColor(resources.getColor(R.color.color_twos))
                requireView()!!.findViewById<View>(R.id.view_sensewhere_three).setBackgroundColor(resources.getColor(R.color.color_threes))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartSenseWhere).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }

        }


    }




    /**
     * Draws the feeling chart from one list, using the color_onef, color_twof and color_threef
     * colors and the tv_feeling rows. Unlike the other two drawing methods, it sets its headline
     * tv_feelings_top straight from the top feeling name, with no joined parts.
     */
    private fun setFeelimhsGraph(feeling: List<JournalRecordsDataModel?>?) {


        // The feeling list is asserted non-null and sorted by value, highest first, so item 0
        // supplies both the headline and the largest slice.
        val feelingList:List<JournalRecordsDataModel?> = feeling!!.sortedByDescending { it?.value }

        if (feelingList.size>0){
            requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).visibility=View.VISIBLE
            // tv_feelings_top gets the top name when the list has items. cleadata() does not reset
            // it, so the empty branch below clears it.
            requireView()!!.findViewById<TextView>(R.id.tv_feelings_top).setText(feelingList.get(0)!!.name)

        }else{
            requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).visibility=View.INVISIBLE
            requireView()!!.findViewById<TextView>(R.id.tv_feelings_top).setText("")
        }


        if (feelingList.size>0){
            // One feeling item: a single slice covering the whole pie, plus the first feeling row
            // in color_onef.
            if (feelingList.size==1){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = feelingList.get(0)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_onef))

                requireView()!!.findViewById<TextView>(R.id.tv_feeling_one).setText(feelingList.get(0)!!.name)

                requireView()!!.findViewById<View>(R.id.view_feeling_one).setBackgroundColor(resources.getColor(R.color.color_onef))


                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }else if (feelingList.size==2){
                // Two feeling items. Example: values 2 and 2 become entries 20 and 20, drawn as
                // 50% each, in color_onef and color_twof.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = feelingList.get(0)!!.value!!.toFloat()
                val two: Float = feelingList.get(1)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_onef))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_twof))


                requireView()!!.findViewById<TextView>(R.id.tv_feeling_one).setText(feelingList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_feeling_two).setText(feelingList.get(1)!!.name)

                requireView()!!.findViewById<View>(R.id.view_feeling_one).setBackgroundColor(resources.getColor(R.color.color_onef))
                requireView()!!.findViewById<View>(R.id.view_feeling_two).setBackgroundColor(resources.getColor(R.color.color_twof))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else if (feelingList.size==3){
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = feelingList.get(0)!!.value!!.toFloat()
                val two: Float = feelingList.get(1)!!.value!!.toFloat()
                val three: Float = feelingList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_onef))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_twof))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_threef))


                requireView()!!.findViewById<TextView>(R.id.tv_feeling_one).setText(feelingList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_feeling_two).setText(feelingList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_feeling_three).setText(feelingList.get(2)!!.name)

                requireView()!!.findViewById<View>(R.id.view_feeling_one).setBackgroundColor(resources.getColor(R.color.color_onef))
                requireView()!!.findViewById<View>(R.id.view_feeling_two).setBackgroundColor(resources.getColor(R.color.color_twof))
                requireView()!!.findViewById<View>(R.id.view_feeling_three).setBackgroundColor(resources.getColor(R.color.color_threef))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)

                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }
            else{
                // More than three feeling items: only the top three are used. Example: values 4,
                // 4, 2, 1 give entries 40, 40, 20, drawn as 40%, 40% and 20%.
                val yvalues: ArrayList<PieEntry> = ArrayList()
                val entry: ArrayList<Int> = ArrayList()

                val one: Float = feelingList.get(0)!!.value!!.toFloat()
                val two: Float = feelingList.get(1)!!.value!!.toFloat()
                val three: Float = feelingList.get(2)!!.value!!.toFloat()

                yvalues.add(PieEntry(one*10F, ""))
                entry.add(resources.getColor(R.color.color_onef))

                yvalues.add(PieEntry(two*10F, ""))
                entry.add(resources.getColor(R.color.color_twof))

                yvalues.add(PieEntry(three*10F, ""))
                entry.add(resources.getColor(R.color.color_threef))


                requireView()!!.findViewById<TextView>(R.id.tv_feeling_one).setText(feelingList.get(0)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_feeling_two).setText(feelingList.get(1)!!.name)
                requireView()!!.findViewById<TextView>(R.id.tv_feeling_three).setText(feelingList.get(2)!!.name)

                requireView()!!.findViewById<View>(R.id.view_feeling_one).setBackgroundColor(resources.getColor(R.color.color_onef))
                requireView()!!.findViewById<View>(R.id.view_feeling_two).setBackgroundColor(resources.getColor(R.color.color_twof))
                requireView()!!.findViewById<View>(R.id.view_feeling_three).setBackgroundColor(resources.getColor(R.color.color_threef))

                val pieDataSet: PieDataSet = PieDataSet(yvalues, "")
                pieDataSet.setColors(entry)
                pieDataSet.setSliceSpace(0f)
                pieDataSet.setSelectionShift(0f)

                val pieData: PieData = PieData(pieDataSet)
                pieData.setValueTextSize(0f)


                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).data = pieData
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).legend.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).setDrawEntryLabels(false)
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).setUsePercentValues(true)
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).isDrawHoleEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).description!!.isEnabled = false
                requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).animateY(1000, Easing.EasingOption.EaseInOutQuad)

            }

        }else{
            // The empty case sets INVISIBLE again. The chart was already hidden above, so its
            // visibility is the same either way.
            requireView()!!.findViewById<PieChart>(R.id.pieChartfeelings).visibility=View.INVISIBLE
        }

    }


}
