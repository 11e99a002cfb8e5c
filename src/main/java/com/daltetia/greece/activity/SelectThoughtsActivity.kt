/*
 * Runs an ordered three-step picker. The user taps one how tag, then one time tag, then one
 * situation tag, and each list is shown in a centered flexbox RecyclerView. The option lists are
 * kept as JSON strings and parsed into plain string lists whenever an adapter is rebuilt. Each tap
 * is written to Prefs straight away. The adapters ignore taps until the earlier step is set, and
 * they call back into the activity to clear later steps and rebuild those lists. The trailing
 * situation tag opens an overlay that posts new text to the backend and then refetches every list.
 */
package com.daltetia.greece.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.facebook.FacebookSdk
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.CommanResponseModel
import com.daltetia.greece.model.JournalDropdown
import com.daltetia.greece.model.Journal_Thoughts_How
import com.daltetia.greece.model.Journal_Thoughts_Situation
import com.daltetia.greece.model.Journal_Thoughts_Time

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SelectThoughtsActivity : AppCompatActivity() {
    /**
     * Extras from the launching intent. This stays null when the intent carried no bundle, and in
     * that case onCreate builds no lists at all.
     */
    private var intent_data: Bundle? = null
    /**
     * Distance in pixels between the bottom of the scroll content and the bottom of the visible
     * area. It is refreshed on every scroll change, and 0 means the page is scrolled to its end.
     */
    var scrollposition: Int = 0
    /**
     * JSON arrays of the three option lists. Every rebuild (resetAll, reset2, reserSituation)
     * parses these strings, and getDropdowndata replaces all three with the server's lists.
     */
    var howList: String = ""
    var timeList: String = ""
    var situationList: String = ""

    private val BASE_URL = "http://backend.example/api/"

    /**
     * Wires the three tag lists, loads or builds their JSON, installs adapters through setdata and
     * registers the button handlers. The layout managers must be attached before setdata runs,
     * because setdata calls scrollToPosition on them through !!.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = this.resources.configuration
        adjustFontScale(configuration)
        setContentView(R.layout.activity_select_thoughts)
        findViewById<ScrollView>(R.id.scroll_thought).setSmoothScrollingEnabled(true)
        // The save listener below captures this Prefs instance and reads the three choices at
        // click time, not at creation.
        val prefs = Prefs(this@SelectThoughtsActivity)

        // Each list gets its own FlexboxLayoutManager, because a RecyclerView layout manager can
        // be attached to only one RecyclerView at a time.
        val flexboxLayoutManager = FlexboxLayoutManager(this@SelectThoughtsActivity)
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW) // Align the items horizontally
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER)
        findViewById<RecyclerView>(R.id.recyclerView_thputs_how).layoutManager = flexboxLayoutManager

        val flexboxLayoutManager_time = FlexboxLayoutManager(this@SelectThoughtsActivity)
        flexboxLayoutManager_time.setFlexDirection(FlexDirection.ROW) // Align the items horizontally
        flexboxLayoutManager_time.setJustifyContent(JustifyContent.CENTER)
        findViewById<RecyclerView>(R.id.recyclerView_thputs_time).layoutManager = flexboxLayoutManager_time

        val flexboxLayoutManager_situation = FlexboxLayoutManager(this@SelectThoughtsActivity)
        flexboxLayoutManager_situation.setFlexDirection(FlexDirection.ROW) // Align the items horizontally
        flexboxLayoutManager_situation.setJustifyContent(JustifyContent.CENTER)
        findViewById<RecyclerView>(R.id.recyclerView_thputs_situation).layoutManager = flexboxLayoutManager_situation

        // With nested scrolling off, the outer ScrollView alone scrolls the page and the tag lists
        // move with it.
        findViewById<RecyclerView>(R.id.recyclerView_thputs_how).isNestedScrollingEnabled=false
        findViewById<RecyclerView>(R.id.recyclerView_thputs_time).isNestedScrollingEnabled=false
        findViewById<RecyclerView>(R.id.recyclerView_thputs_situation).isNestedScrollingEnabled=false
        try {
            // If there is no extras bundle, the !! below throws, the catch logs it and intent_data
            // stays null. A missing key yields the string "null" through toString(), not an empty
            // string, so it does not reach the defaults branch.
            intent_data = intent.extras
            howList = intent_data!!["how"].toString()
            timeList = intent_data!!["time"].toString()
            situationList = intent_data!!["situation"].toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (intent_data != null) {
            // Only the how extra is tested. When it is empty, all three lists are replaced by the
            // built-in defaults, which discards any time or situation extras.
            if (howList == "") {
                val datalist = ArrayList<Journal_Thoughts_How>()
                val items_how = arrayOf("Εικόνα", "Διάλογος", "Μονόλογος")
                run {
                    var i = 0
                    val items_how_length = items_how.size
                    while (i < items_how_length) {
                        val thoughts = Journal_Thoughts_How()
                        thoughts.how = items_how[i].toString()
                        // howId is the array index (0, 1, 2). The time and situation defaults set
                        // no id.
                        thoughts.howId = i
                        datalist.add(thoughts)
                        i++
                    }
                }
                val gson = Gson()
                // The defaults are serialized to JSON so both branches reach setdata with the same
                // input format, and later rebuilds can reparse the stored strings.
                val json = gson.toJson(datalist)
                howList=json

                val items_time = arrayOf("Παρελθόν", "Μέλλον", "Παρόν")
                val datalist_time = ArrayList<Journal_Thoughts_Time>()
                run {
                    var i = 0
                    val items_time_length = items_time.size
                    while (i < items_time_length) {
                        val thoughts_time = Journal_Thoughts_Time()
                        thoughts_time.time = items_time[i].toString()
                        datalist_time.add(thoughts_time)
                        i++
                    }
                }
                val gson_time = Gson()
                val json_time = gson_time.toJson(datalist_time)
                timeList=json_time

                // There are twenty-three default situations at indexes 0 to 22. setdata appends
                // the add entry at index 23, which falls in the last color band of
                // MyAdapterSituation, though the last-item rule at the end of its onBindViewHolder
                // overrides that look.
                val items_situation = arrayOf("Οικονομικά", "Εργασία", "Συνάδελφος", "Προϊστάμενος", "Εξετάσεις", "Σπουδές", "Οικογένεια", "Σχέση", "Φίλος/η", "Παιδί", "Γονείς", "Κακός Ύπνος", "Διατροφή", "Σώμα", "Υγεία", "Εξάρτηση", "Φυσ. Φαινόμενα", "Χώρα", "Κοινωνία", "Κόσμος", "Απώλεια", "Έρωτας","Διακοπές")
                val datalist_situation = ArrayList<Journal_Thoughts_Situation>()
                run{
                    var i = 0
                    val items_situation_length = items_situation.size
                    while (i < items_situation_length) {
                        val thoughts_situation = Journal_Thoughts_Situation()
                        thoughts_situation.situation = items_situation[i].toString()
                        datalist_situation.add(thoughts_situation)
                        i++
                    }
                }

                val gson_situation = Gson()
                val json_situation = gson_situation.toJson(datalist_situation)
                situationList=json_situation

                setdata(howList, timeList, situationList)
            }else {
                setdata(howList, timeList, situationList)
            }

        }

        // Closing discards the in-progress choices so the next visit starts with nothing selected.
        // The previous* values are left untouched.
        findViewById<ImageView>(R.id.iv_close_thoughts).setOnClickListener {
            val preferences = Prefs(this)
            preferences.thoughthow=""
            preferences.thoughttime=""
            preferences.thoughtsituation=""
            finish()
        }
        val viewTreeObserver = findViewById<ScrollView>(R.id.scroll_thought).viewTreeObserver
        // The listener is registered on the ScrollView's ViewTreeObserver and recomputes the
        // remaining distance after every scroll change.
        viewTreeObserver.addOnScrollChangedListener {
            val view = findViewById<ScrollView>(R.id.scroll_thought)
            val view2 = view.getChildAt(view.childCount - 1)
            // Worked example: the last child's bottom is 2400, the view height is 800 and scrollY
            // is 1300, which gives diff 2400 - 2100 = 300 px still to scroll.
            val diff = view2.bottom - (view.height + view.scrollY)
            scrollposition=diff
        }

        // The plain background marks the save button as not ready. ScrollToOky swaps in the
        // bordered drawable once a situation is chosen, and resetAll, reset2, Refresdata and
        // reserSituation swap the plain one back.
        findViewById<TextView>(R.id.tv_save_thought).background = resources.getDrawable(R.drawable.white_circal)

        findViewById<EditText>(R.id.et_add_new).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

            // i3 is the count of characters just inserted, so the color follows only the last
            // edit. Typing colors the add label, while a deletion (count 0) turns it gray even if
            // text remains.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                if (i3 > 0) {
                    findViewById<TextView>(R.id.tv_add).setTextColor(resources.getColor(R.color.color_one))
                } else {
                    findViewById<TextView>(R.id.tv_add).setTextColor(resources.getColor(R.color.gray))
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // Cancel closes the add overlay without any request: it hides the keyboard, sets the
        // overlay to GONE and empties the field.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            val inputMethodManager = this@SelectThoughtsActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_add_new).windowToken, 0)
            findViewById<LinearLayout>(R.id.lay_add_new).visibility = View.GONE
            findViewById<EditText>(R.id.et_add_new).setText("")
        }
        findViewById<TextView>(R.id.tv_add).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_add_new).text
            val typetext = findViewById<TextView>(R.id.tv_addnew_type).text
            // Blank or whitespace-only input only shows a toast. Otherwise the text and the
            // current label of tv_addnew_type are passed to Adddata.
            if (text.isNullOrBlank()) {
                Toast.makeText(this@SelectThoughtsActivity, "Please enter text!", Toast.LENGTH_SHORT).show()
            } else {
                Adddata(text.toString(), typetext.toString())
            }
        }

        findViewById<TextView>(R.id.tv_save_thought).setOnClickListener {
            // All three choices must be non-blank, and the first missing one shows the dialog. On
            // success they are copied into the previous* fields, the current values stay in place
            // and the screen finishes.
            if (prefs.thoughthow.isNullOrBlank()){
              showDialog()
            }else if (prefs.thoughttime.isNullOrBlank()){
                showDialog()
            }else if (prefs.thoughtsituation.isNullOrBlank()){
                showDialog()
            }else {
                prefs.previousthoughthow = prefs.thoughthow
                prefs.previousthoughttime = prefs.thoughttime
                prefs.previousthoughtsituation = prefs.thoughtsituation
                finish()
            }
        }
    }

    // Caps the system font scale at 1.0 for this screen
    private fun adjustFontScale(configuration: Configuration) {
        // Only scales above 1.0 are changed. For example, fontScale 1.3 with density 2.0 becomes
        // fontScale 1.0 and scaledDensity 2.0, so sp text renders the same size as dp.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0f
            val metrics = resources.displayMetrics
            val wm = this.getSystemService(WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            // This is applied to the base context's resources before setContentView in onCreate,
            // so views inflated afterwards use the capped scale.
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Parses the three JSON lists in the order how, time, situation, and installs a fresh adapter
     * for each with the saved choice preselected. Everything runs inside one try, so a null or
     * malformed string throws, is logged, and leaves every later list with the adapter it already
     * had.
     */
    private fun setdata(howlist: String?, timelist: String?, situationlist: String?) {
        try {
            val gson = Gson()
            // The TypeToken subclass carries the generic element type that Gson needs to build
            // Journal_Thoughts_How objects rather than generic maps.
            val datalist_how = gson.fromJson<ArrayList<Journal_Thoughts_How>>(howlist, SetdataHowTypeToken().type)

            // An empty how list installs no adapter, so whatever adapter was there stays.
            if (datalist_how.size > 0) {
                val items_how = ArrayList<String>()
                run {
                    var i = 0
                    val items_how_length = datalist_how.size
                    while (i < items_how_length) {
                        items_how.add(datalist_how[i].how.toString())
                        i++
                    }
                }
                // -1 means no saved choice, and the adapters then draw every tag highlighted. The
                // loop has no break, so with duplicate labels the last match wins: a saved value
                // matching indexes 1 and 4 selects 4.
                var cat_select = -1
                if (!MyApplication.prefs!!.thoughthow.isNullOrBlank()){
                    val howdata = MyApplication.prefs!!.thoughthow!!.toString()
                    var i = 0
                    val items_how_length = items_how.size
                    while (i < items_how_length) {
                        // The saved value is trimmed before the comparison, but list labels are
                        // compared as they are.
                        if (howdata.trim().toString() == datalist_how.get(i).how){
                            cat_select = i
                        }
                        i++
                    }
                }
                // A new adapter is built on every call, so row_index starts from this computed
                // index and not from any earlier tap.
                findViewById<RecyclerView>(R.id.recyclerView_thputs_how).adapter = MyAdapterHow(items_how, this@SelectThoughtsActivity, cat_select)
                (findViewById<View>(R.id.recyclerView_thputs_how) as RecyclerView).layoutManager!!.scrollToPosition(0)
            }

            val datalist_time = gson.fromJson<ArrayList<Journal_Thoughts_Time>>(timelist, SetdataTimeTypeToken().type)

            if (datalist_time.size > 0) {
                val items_time = ArrayList<String>()
                run {
                    var i = 0
                    val items_time_length = datalist_time.size
                    while (i < items_time_length) {
                        items_time.add(datalist_time[i].time.toString())
                        i++
                    }
                }

                // Same preselection rule as for how: the trimmed saved time, the last matching
                // index, or -1 if nothing matches.
                var cat_select_time = -1
                if (!MyApplication.prefs!!.thoughttime.isNullOrBlank()){
                    val timedata = MyApplication.prefs!!.thoughttime!!.toString()
                    var i = 0
                    val items_time_length = items_time.size
                    while (i < items_time_length) {
                        if (timedata.trim().toString() == datalist_time.get(i).time){
                            cat_select_time = i
                        }
                        i++
                    }
                }

                findViewById<RecyclerView>(R.id.recyclerView_thputs_time).adapter = MyAdapterTime(items_time, this@SelectThoughtsActivity, cat_select_time)

                (findViewById<View>(R.id.recyclerView_thputs_time) as RecyclerView).layoutManager!!.scrollToPosition(0)
            }

            val datalist_situation = gson.fromJson<ArrayList<Journal_Thoughts_Situation>>(situationlist, SetdataSituationTypeToken().type)

            // The add entry is appended after parsing, so it is always last and its id is size+1.
            // With 23 parsed situations it gets id 24 at index 23. MyAdapterSituation treats the
            // last position as this entry.
            val thoughts_situation = Journal_Thoughts_Situation()
            thoughts_situation.situation = "πρόσθεσε+"
            thoughts_situation.situationId=datalist_situation.size+1
            datalist_situation.add(thoughts_situation)

            // The appended entry makes the size at least 1, so this branch always runs once
            // parsing succeeds.
            if (datalist_situation.size > 0) {
                val items_situation = ArrayList<String>()
                run {
                    var i = 0
                    val items_situation_length = datalist_situation.size
                    while (i < items_situation_length) {
                        items_situation.add(datalist_situation[i].situation.toString())
                        i++
                    }
                }
                // The search covers the appended add entry as well, so a saved situation is
                // matched against the server or default labels plus that entry.
                var cat_select_situation = -1
                if (!MyApplication.prefs!!.thoughtsituation.isNullOrBlank()){
                    val situationdata = MyApplication.prefs!!.thoughtsituation!!.toString()
                    var i =0
                    val items_situation_length = items_situation.size
                    while (i < items_situation_length) {
                        if (situationdata.trim().toString() == datalist_situation[i].situation){
                            cat_select_situation = i
                        }
                        i++
                    }
                }


                findViewById<RecyclerView>(R.id.recyclerView_thputs_situation).adapter = MyAdapterSituation(items_situation, this@SelectThoughtsActivity, cat_select_situation)

                (findViewById<View>(R.id.recyclerView_thputs_situation) as RecyclerView).layoutManager!!.scrollToPosition(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // method to access in activity after updating selection
    private fun ScrollToTime() {
        // Animates the ScrollView's scrollY from its current value to the bottom coordinate of the
        // time section's layout, measured relative to its parent, over one second.
        val objectAnimator_Scroller = ObjectAnimator.ofInt(findViewById<ScrollView>(R.id.scroll_thought), "scrollY", findViewById<LinearLayout>(R.id.lay_scroll_time).getBottom())
        objectAnimator_Scroller.duration=1000
        objectAnimator_Scroller.start()
    }

    private fun ScrollToSituation() {
        // Same animation as ScrollToTime, with the situation section's bottom as the target.
        val objectAnimator_Scroller = ObjectAnimator.ofInt(findViewById<ScrollView>(R.id.scroll_thought), "scrollY", findViewById<LinearLayout>(R.id.lay_scroll_situation).getBottom())
        objectAnimator_Scroller.duration=1000
        objectAnimator_Scroller.start()
    }

    fun ScrollToOky() {
        // Called by MyAdapterSituation after a situation is chosen. It scrolls to the last section
        // over two seconds.
        val objectAnimator_Scroller = ObjectAnimator.ofInt(findViewById<ScrollView>(R.id.scroll_thought), "scrollY", findViewById<LinearLayout>(R.id.lay_last).getBottom())
        objectAnimator_Scroller.duration=2000
        objectAnimator_Scroller.start()
        // The bordered background is the only visual sign that all three steps are filled. The
        // reset methods restore the plain one.
        findViewById<TextView>(R.id.tv_save_thought).background = resources.getDrawable(R.drawable.white_circal_border)
    }

    /**
     * Rebuilds only the time and situation lists, for reset2 after those two prefs are cleared,
     * and the how adapter keeps its state. It then scrolls to the time section once the time
     * adapter is installed.
     */
    private fun setdata2(timelist: String?, situationlist: String?) {
        try {
            val gson = Gson()
            val datalist_time = gson.fromJson<ArrayList<Journal_Thoughts_Time>>(timelist, Setdata2TimeTypeToken().type)

            if (datalist_time.size > 0) {
                val items_time = ArrayList<String>()
                run {
                    var i = 0
                    val items_time_length = datalist_time.size
                    while (i < items_time_length) {
                        items_time.add(datalist_time[i].time.toString())
                        i++
                    }
                }

                var cat_select_time = -1
                if (!MyApplication.prefs!!.thoughttime.isNullOrBlank()){
                    val timedata = MyApplication.prefs!!.thoughttime!!.toString()
                    var i = 0
                    val items_time_length = items_time.size
                    while (i < items_time_length) {
                        // Unlike setdata, this compares the saved value without trimming.
                        // reserSituation does the same.
                        if (timedata == datalist_time.get(i).time){
                            cat_select_time = i
                        }
                        i++
                    }
                }

                findViewById<RecyclerView>(R.id.recyclerView_thputs_time).adapter = MyAdapterTime(items_time, this@SelectThoughtsActivity, cat_select_time)

                (findViewById<View>(R.id.recyclerView_thputs_time) as RecyclerView).layoutManager!!.scrollToPosition(0)

                // The scroll starts only when the time list was non-empty and its adapter was
                // installed.
                ScrollToTime()

            }
            // If the time JSON fails to parse, the catch also skips this situation rebuild.
            val datalist_situation = gson.fromJson<ArrayList<Journal_Thoughts_Situation>>(situationlist, Setdata2SituationTypeToken().type)
            val thoughts_situation = Journal_Thoughts_Situation()
            thoughts_situation.situation = "πρόσθεσε+"
            thoughts_situation.situationId=datalist_situation.size+1
            datalist_situation.add(thoughts_situation)

            if (datalist_situation.size > 0) {
                val items_situation = ArrayList<String>()
                run {
                    var i = 0
                    val items_situation_length = datalist_situation.size
                    while (i < items_situation_length) {
                        items_situation.add(datalist_situation[i].situation.toString())
                        i++
                    }
                }
                var cat_select_situation = -1
                if (!MyApplication.prefs!!.thoughtsituation.isNullOrBlank()){
                    val situationdata = MyApplication.prefs!!.thoughtsituation!!.toString()
                    var i = 0
                    val items_situation_length = items_situation.size
                    while (i < items_situation_length) {
                        if (situationdata == datalist_situation[i].situation){
                            cat_select_situation = i
                        }
                        i++
                    }
                }


                findViewById<RecyclerView>(R.id.recyclerView_thputs_situation).adapter = MyAdapterSituation(items_situation, this@SelectThoughtsActivity, cat_select_situation)

                (findViewById<View>(R.id.recyclerView_thputs_situation) as RecyclerView).layoutManager!!.scrollToPosition(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tag adapter for the time step. row_index holds the highlighted position, is seeded from the
     * saved choice or -1, and changes only inside the delayed click block. Taps are ignored while
     * no how choice is saved.
     */
    class MyAdapterTime(val filterArrayList: ArrayList<String>?, val context: Context, val pos: Int) : RecyclerView.Adapter<MyAdapterTime.ViewHolder>() {
        var row_index = 0
        init {
            row_index = pos
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // All three adapters inflate the same raw_tag layout, and only the background and text
            // color differ between them.
            val view = LayoutInflater.from(context).inflate(R.layout.raw_tag, parent, false)
            return ViewHolder(view, context)
        }

        override fun onBindViewHolder(viewHolder: MyAdapterTime.ViewHolder, possion: Int) {

            val type_bold: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
            val type_regular: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
            val type_light: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

            // Holders are never recycled, and getItemViewType returns the position, so each row
            // keeps its own view. A background or text color set on one row therefore never
            // carries over to another.
            viewHolder.setIsRecyclable(false)

            viewHolder.tvFilterItemName.text = filterArrayList!![possion].toString()

            viewHolder.itemView.setOnClickListener {
                val prefs = Prefs(context)
                val data = prefs.thoughttime
                if (!prefs.thoughthow.isNullOrBlank()){
                    // When no time is saved yet, any tag can be chosen. The zoom-in plays at once
                    // and the state change waits 300 ms. Then the choice is saved, the situation
                    // list is rebuilt and the tags are redrawn.
                    if (data.isNullOrBlank()){
                        val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in)
                        viewHolder.itemView.startAnimation(animation)
                        // Handler() binds to the calling thread's Looper, which is the main thread
                        // inside a click listener, so the delayed block runs on the UI thread.
                        Handler().postDelayed({
                            val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_out)
                            viewHolder.itemView.startAnimation(animation)

                            row_index = possion
                            // The time is saved before reserSituation runs, so the rebuilt
                            // situation tags, which check the saved time when they are bound, are
                            // drawn as active.
                            prefs.thoughttime = filterArrayList!![possion]
                            (context as? SelectThoughtsActivity)?.reserSituation()
                            notifyDataSetChanged()
                        }, 300)
                    }else{
                        // When a time is already saved, only a tap on that same tag acts: it calls
                        // reset2, which clears time and situation and replaces this adapter. Taps
                        // on other tags do nothing.
                        val datas = data.trim().toString()
                        if (datas== filterArrayList!![possion].toString()){
                            val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in)
                            viewHolder.itemView.startAnimation(animation)
                            Handler().postDelayed({
                                val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_out)
                                viewHolder.itemView.startAnimation(animation)
                                (context as? SelectThoughtsActivity)?.reset2()

                            }, 300)
                        }
                    }
                }
            }


            // Until a how choice exists, every tag looks unselected. After that, row_index ==
            // position or row_index -1 draws the selected style. For example, row_index 2
            // highlights only the third tag.
            if (MyApplication.prefs!!.thoughthow.isNullOrBlank()){
                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
            }else {
                if (row_index == possion) {
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_time_selected)

                } else {
                    if (row_index == -1){
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_time_selected)
                    }else{
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
                    }

                }
            }
        }

        override fun getItemCount(): Int {
            return filterArrayList!!.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }

        class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
            val tvFilterItemName: TextView
            val lvLaySelected: LinearLayout
            init {
                tvFilterItemName = view.findViewById(R.id.tv_filter_name)
                lvLaySelected = view.findViewById(R.id.lay_selected)
            }
        }
    }

    /**
     * Adapter for the first step, which has no precondition, so taps always act. Choosing a tag
     * saves it and calls reset2, which clears and rebuilds the time and situation steps. Tapping
     * the chosen tag again calls resetAll and starts over.
     */
    class MyAdapterHow(val filterArrayList: ArrayList<String>?, val context: Context, val pos: Int) : RecyclerView.Adapter<MyAdapterHow.ViewHolder>() {
        var row_index = 0
        init {
            row_index = pos
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.raw_tag, parent, false)
            return ViewHolder(view, context)
        }

        override fun onBindViewHolder(viewHolder: MyAdapterHow.ViewHolder, possion: Int) {

            val type_bold: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
            val type_regular: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
            val type_light: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

            viewHolder.setIsRecyclable(false)

            viewHolder.tvFilterItemName.text = filterArrayList!![possion]

            viewHolder.itemView.setOnClickListener {
                val preferencescity = Prefs(context)
                val data = preferencescity.thoughthow
                // Nothing is chosen yet, so the tapped tag becomes the how choice once the 300 ms
                // zoom delay passes.
                if (data.isNullOrBlank()){
                    val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in)
                    viewHolder.itemView.startAnimation(animation)
                    Handler().postDelayed({
                        val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_out)
                        viewHolder.itemView.startAnimation(animation)

                        row_index = possion
                        // The how choice is saved before reset2, so the rebuilt time tags, which
                        // test the how choice when they are bound, show as active.
                        preferencescity.thoughthow = filterArrayList!![possion]
                        (context as? SelectThoughtsActivity)?.reset2()
                        notifyDataSetChanged()
                    }, 300)
                }else{
                    // Only the chosen tag reacts. Reselecting it triggers resetAll, which also
                    // replaces this adapter with a new one at -1.
                    val datas = data.trim().toString()
                    if (datas== filterArrayList!![possion].toString()){
                        val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in)
                        viewHolder.itemView.startAnimation(animation)
                        Handler().postDelayed({
                            val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_out)
                            viewHolder.itemView.startAnimation(animation)
                            (context as? SelectThoughtsActivity)?.resetAll()

                        }, 300)
                    }
                }
            }

            // row_index starts from setdata's match. For example, a saved how at index 1
            // highlights only that tag, while -1 falls through to the branch below.
            if (row_index == possion) {
                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_how_selected)
            } else {
                // -1 means nothing is selected yet, so every item is shown highlighted
                if (row_index == -1){
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_how_selected)
                }else{
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
                }

            }
        }

        override fun getItemCount(): Int {
            return filterArrayList!!.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }

        class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
            val tvFilterItemName: TextView
            val lvLaySelected: LinearLayout
            init {
                tvFilterItemName = view.findViewById(R.id.tv_filter_name)
                lvLaySelected = view.findViewById(R.id.lay_selected)
            }
        }
    }

    /**
     * Adapter for the last step. Its final position is always the add entry appended by the
     * activity, and that entry opens the add overlay whatever the other choices are. Choosing a
     * tag saves the situation and scrolls to the end. Tapping the chosen tag clears it in place
     * without rebuilding the list.
     */
    class MyAdapterSituation(val filterArrayList: ArrayList<String>?, val context: Context, val pos: Int) : RecyclerView.Adapter<MyAdapterSituation.ViewHolder>() {
        var row_index = 0
        init {
            row_index = pos
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.raw_tag, parent, false)
            return ViewHolder(view, context)
        }

        override fun onBindViewHolder(viewHolder: MyAdapterSituation.ViewHolder, possion: Int) {

            viewHolder.setIsRecyclable(false)

            viewHolder.tvFilterItemName.text = filterArrayList!![possion].toString()


            viewHolder.itemView.setOnClickListener {
                // The last item is the "add new" entry
                if (possion==filterArrayList!!.size-1){
                    (context as? SelectThoughtsActivity)?.AddNewData("Situation")
                }else {
                    val preferencescity = Prefs(context)
                    val data = preferencescity.thoughtsituation
                    // Ordinary tags act only after a time is saved, while the add entry handled
                    // above can be reached at any step.
                    if (!preferencescity.thoughttime.isNullOrBlank()){
                        // When no situation is saved, the tapped tag becomes the choice after the
                        // 300 ms zoom. ScrollToOky then moves to the end and marks the save button
                        // as ready.
                        if (data.isNullOrBlank()){
                            val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in)
                            viewHolder.itemView.startAnimation(animation)
                            Handler().postDelayed({
                                val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_out)
                                viewHolder.itemView.startAnimation(animation)

                                row_index = possion
                                // This adapter keeps its own instance: row_index and the pref are
                                // updated directly and the list is only redrawn.
                                preferencescity.thoughtsituation = filterArrayList!![possion]
                                (context as? SelectThoughtsActivity)?.ScrollToOky()
                                notifyDataSetChanged()
                            }, 300)
                        }else{
                            val datas = data.trim().toString()
                            if (datas== filterArrayList!![possion].toString()){
                                val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in)
                                viewHolder.itemView.startAnimation(animation)
                                Handler().postDelayed({
                                    val animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_out)
                                    viewHolder.itemView.startAnimation(animation)
                                    // Deselecting clears only the situation, sets row_index to -1
                                    // so all tags show as active again, and lets Refresdata
                                    // restore the plain save button.
                                    preferencescity.thoughtsituation = ""
                                    row_index = -1
                                    (context as SelectThoughtsActivity).Refresdata()
                                    notifyDataSetChanged()
                                }, 300)
                            }
                        }
                    }

                }
            }

            // When a tag is selected, or when nothing is chosen, the band follows the position:
            // 0-6 first, 7-11 second, 12-16 third, 17-23 fourth, and 24 and up a default style.
            // For example, position 9 uses the second band.
            if (MyApplication.prefs!!.thoughttime.isNullOrBlank()){
                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
            }else {
                if (row_index == possion) {
                    if (possion <= 6) {
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_situation_selected_first)
                    } else if (possion <= 11) {
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_situation_selected_second)
                    } else if (possion <= 16) {
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_situation_selected_third)
                    } else if (possion <= 23) {
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_situation_selected_forth)
                    } else {
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_situation_selected)
                    }
                } else {
                    if (row_index == -1){
                        if (possion <= 6) {
                            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_situation_selected_first)
                        } else if (possion <= 11) {
                            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_situation_selected_second)
                        } else if (possion <= 16) {
                            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_situation_selected_third)
                        } else if (possion <= 23) {
                            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_situation_selected_forth)
                        } else {
                            // With nothing chosen, positions past 23 take the add-entry border and
                            // text color.
                            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_border_add_new_situation)
                            viewHolder.tvFilterItemName.setTextColor(context.resources.getColor(R.color.color_add_situation))
                        }
                    }else{
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
                    }
                }
            }


            // This runs after all the state branches, so the last position always ends with the
            // add-entry look, whatever row_index or the saved time say.
            if (possion==filterArrayList.size-1){
                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_border_add_new_situation)
                viewHolder.tvFilterItemName.setTextColor(Color.parseColor("#72CDEC"))
            }


        }

        override fun getItemCount(): Int {
            return filterArrayList!!.size
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }

        class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
            val tvFilterItemName: TextView
            val lvLaySelected: LinearLayout
            init {
                tvFilterItemName = view.findViewById(R.id.tv_filter_name)
                lvLaySelected = view.findViewById(R.id.lay_selected)
            }
        }
    }

    // method to access in activity after updating selection
    fun resetAll() {
        // Clears all three choices, then rebuilds every list from the stored JSON strings. With
        // the prefs empty, each new adapter starts at -1.
        val preferences = Prefs(this)
        preferences.thoughthow = ""
        preferences.thoughttime = ""
        preferences.thoughtsituation = ""
        setdata(howList,timeList,situationList)

        findViewById<TextView>(R.id.tv_save_thought).background = resources.getDrawable(R.drawable.white_circal)

    }

    // method to access in activity after updating selection
    fun Refresdata() {

        // Only restores the plain save button, because the situation adapter has already cleared
        // its pref and row_index itself.
        findViewById<TextView>(R.id.tv_save_thought).background = resources.getDrawable(R.drawable.white_circal)
    }

    // method to access in activity after updating selection
    fun reset2() {
        // Keeps the how choice and clears the two later steps before rebuilding them, so the new
        // time and situation adapters preselect nothing.
        val preferences = Prefs(this)
        preferences.thoughttime = ""
        preferences.thoughtsituation = ""
        setdata2(timeList,situationList)
        findViewById<TextView>(R.id.tv_save_thought).background = resources.getDrawable(R.drawable.white_circal)
    }

    /**
     * Rebuilds only the situation list after a time is chosen, keeping any saved situation
     * preselected. It then resets the save button and scrolls to the situation section. Parsing is
     * not inside a try here, so a null or malformed situationList throws out of this method into
     * the time adapter's delayed block.
     */
    fun reserSituation() {
        val gson = Gson()
        val type = ReserSituationTypeToken().type
        val datalist_situation = gson.fromJson<ArrayList<Journal_Thoughts_Situation>>(situationList, type)

        val thoughts_situation = Journal_Thoughts_Situation()
        thoughts_situation.situation = "πρόσθεσε+"
        thoughts_situation.situationId=datalist_situation.size+1
        datalist_situation.add(thoughts_situation)

        if (datalist_situation.size > 0) {
            val items_situation = ArrayList<String>()
            var i = 0
            while (i < datalist_situation.size) {
                items_situation.add(datalist_situation[i].situation.toString())
                i++
            }

            var cat_select_situation = -1
            if (!MyApplication.prefs!!.thoughtsituation.isNullOrBlank()){
                val situationdata = MyApplication.prefs!!.thoughtsituation!!.toString()
                var i = 0
                while (i < items_situation.size) {
                    if (situationdata == datalist_situation.get(i).situation){
                        cat_select_situation = i
                    }
                    i++
                }
            }


            // A new adapter replaces the old one, so the situation step restarts from the saved
            // situation or -1, and the time adapter's state is unaffected.
            findViewById<RecyclerView>(R.id.recyclerView_thputs_situation).adapter = MyAdapterSituation(items_situation, this@SelectThoughtsActivity, cat_select_situation)
            (findViewById<View>(R.id.recyclerView_thputs_situation) as RecyclerView).layoutManager!!.scrollToPosition(0)
            findViewById<TextView>(R.id.tv_save_thought).background = resources.getDrawable(R.drawable.white_circal)
            ScrollToSituation()
        }



        // Consumes clicks on the overlay so they don't reach the views below
        findViewById<LinearLayout>(R.id.lay_add_new).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

            }
        })
    }


    /**
     * Prepares and shows the add overlay: it clears leftover text, focuses the field and asks for
     * the keyboard. SHOW_IMPLICIT marks the request as not coming directly from the user.
     */
    fun AddNewData(type: String) {
        findViewById<EditText>(R.id.et_add_new).setText("")
        findViewById<EditText>(R.id.et_add_new).requestFocus()
        val inputMethodManager = this@SelectThoughtsActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(findViewById<EditText>(R.id.et_add_new), InputMethodManager.SHOW_IMPLICIT)

        findViewById<LinearLayout>(R.id.lay_add_new).visibility = View.VISIBLE
    }

    /**
     * Hides the keyboard for whichever view has focus, and does nothing when no view is focused.
     */
    fun hideKebord() {
        val view: View? = this.getCurrentFocus()
        if (view != null) {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.getWindowToken(), 0)
        }
    }

    /**
     * Posts the new text through the ApiUtils service with two empty fields and the marker "new",
     * then refetches the lists on success. The progress bar is hidden on every reply and on
     * failure. The overlay closes only on HTTP 200, and only a "success" status continues to the
     * refetch.
     */
    private fun Adddata(newstring: String, type: String) {
        findViewById<ProgressBar>(R.id.progress).setVisibility(View.VISIBLE)

        // customerId is required, because the !! in the call below throws when it is null.
        val customerId = MyApplication.prefs!!.customerId

        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val serviceapi = retrofit.create(MindFulNessAPI::class.java)

        val callServiceUsers = ApiUtils.getAPIService().addThought(customerId!!, "", "", newstring, "new")

        callServiceUsers.enqueue(object : Callback<CommanResponseModel> {
            override fun onFailure(call: Call<CommanResponseModel>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
            }

            override fun onResponse(call: Call<CommanResponseModel>, response: Response<CommanResponseModel>) {

                // Non-200 replies only hide the progress bar, and the overlay and its text stay as
                // they were.
                if (response.code() == 200) {
                    findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
                    val success = response.body()!!.status
                    findViewById<LinearLayout>(R.id.lay_add_new).visibility = View.GONE
                    // On success the keyboard is hidden and getDropdowndata replaces and redraws
                    // all three lists, which keep their saved choices.
                    if (success == "success") {
                        hideSoftKeyBoard(this@SelectThoughtsActivity, findViewById<EditText>(R.id.et_add_new))
                        getDropdowndata(newstring)
                    }
                } else {
                    findViewById<ProgressBar>(R.id.progress).setVisibility(View.GONE)
                }
            }
        })
    }
    /**
     * Fetches the customer's dropdown lists and, when the status is "success", replaces all three
     * JSON strings with the server's lists before redrawing. setdata runs after the status check
     * either way, so a non-success body redraws from the strings already held. A failed request
     * changes nothing.
     */
    private fun getDropdowndata(newstring: String) {
        val customerId = MyApplication.prefs!!.customerId

        val retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val serviceapi = retrofit.create(MindFulNessAPI::class.java)

        val callServiceUsers = ApiUtils.getAPIService().getJournalDropdowns(customerId!!)

        callServiceUsers.enqueue(object : Callback<JournalDropdown> {

            override fun onResponse(call: Call<JournalDropdown>, response: Response<JournalDropdown>) {

                if (response.code() == 200) {

                    try {

                        if (response.body()!!.status == "success") {

                          val dropdowns = response.body()
                            val gson = Gson()
                            // The server lists are serialized back to JSON so they go through the
                            // same setdata parsing as the defaults and intent extras, and later
                            // resets reuse them.
                            howList = gson.toJson(dropdowns!!.thoughts!!.how)
                            timeList = gson.toJson(dropdowns!!.thoughts!!.time)
                            situationList = gson.toJson(dropdowns!!.thoughts!!.situation)
                        }
                        setdata(howList, timeList, situationList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            }

            override fun onFailure(call: Call<JournalDropdown>, t: Throwable) {

            }
        })
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless it was forced open. Any exception, such as a
     * failed cast, is logged rather than thrown.
     */
    fun hideSoftKeyBoard(context: Context, view: View) {
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a one-button alert whenever save is tapped with a step missing. dialog is lateinit
     * because the button lambda refers to it before assignment, and that lambda only runs after
     * create() has set it.
     */
    fun showDialog() {
        lateinit var dialog: AlertDialog
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle("Παρακαλούμε συμπλήρωσε όλα τα απαραίτητα πεδία")
        dialogBuilder.setPositiveButton(getString(R.string.str_okk)) { p0, p1 -> if (p1 == DialogInterface.BUTTON_POSITIVE) dialog.cancel() }
        dialog = dialogBuilder.create()
        dialog.show()
    }
}
