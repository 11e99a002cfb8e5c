/*
 * Lets the user pick one sensation and one body location from two wrapping chip grids, and keeps
 * both picks in Prefs as `sense` and `sensewhere`. Both option lists travel as JSON strings,
 * either from the launching intent or from built-in Greek defaults. `setdata` turns them into
 * adapters, and each list gets one extra last entry that opens the add-entry panel. The two nested
 * adapters write Prefs directly and call back into the activity to rebuild the location grid,
 * scroll, restyle the save button or clear everything. A typed entry is posted by `Adddata`; on
 * success `getDropdowndata` fetches both lists again and rebuilds the grids.
 */
package com.daltetia.greece.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.CommanResponseModel
import com.daltetia.greece.model.JournalDropdown
import com.daltetia.greece.model.Journal_Sense_Sense
import com.daltetia.greece.model.Journal_Sense_Where

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.activity_select_sense.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The screen owns the two JSON lists; the adapters own the selection state. The activity and the
 * adapters share the selection only through Prefs.
 */
class SelectSenseActivity : AppCompatActivity() {

    /**
     * Stays null when the activity is started without extras. In that case neither grid is filled.
     */
    private var intentData: Bundle? = null
    /**
     * JSON array of `Journal_Sense_Sense`. It is kept as a field so `resetAll` and
     * `getDropdowndata` can rebuild the sense grid without going back to the intent.
     */
    var senseList: String = ""
    /**
     * JSON array of `Journal_Sense_Where`, read again by `setdata`, `refreshWhere` and `resetAll`.
     */
    var senseWherenList: String = ""
    /**
     * Base URL for the Retrofit builders in `Adddata` and `getDropdowndata`.
     */
    private val BASE_URL = "http://backend.example/api/"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before `setContentView` so the layout is inflated with the clamped font scale.
        adjustFontScale(getResources().getConfiguration())
        setContentView(R.layout.activity_select_sense)

        // Each RecyclerView needs its own LayoutManager, because RecyclerView rejects a
        // LayoutManager that is already attached elsewhere. Both managers lay chips in rows that
        // wrap, centered horizontally.
        val layoutManager = FlexboxLayoutManager(this)
        val layoutWhere = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER
        layoutWhere.flexDirection = FlexDirection.ROW
        layoutWhere.justifyContent = JustifyContent.CENTER
        val prefs = Prefs(this)
        // With nested scrolling off, the grids grow to full height and `scroll_sense` does all the
        // scrolling. The scroll animations rely on this.
        recyclerView_sense.isNestedScrollingEnabled = false
        recyclerView_sense_where.isNestedScrollingEnabled = false
        recyclerView_sense.setLayoutManager(layoutManager)
        recyclerView_sense_where.setLayoutManager(layoutWhere)


        // `get(...).toString()` turns a missing key into the text "null", not "". If `extras`
        // itself is null, the `!!` throws, the catch swallows it and `intentData` stays null.
        try {
            intentData = intent.extras
            senseList = intentData!!.get("sense").toString()
            senseWherenList = intentData!!.get("sensewehere").toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (intentData != null) {
            // Only the sense extra is tested. When it is exactly "", both lists are replaced by
            // the built-ins, even if a location list was passed in.
            if (senseList == "") {
                val arrayList: ArrayList<Journal_Sense_Sense?> = ArrayList()
                val Subjectdummy = arrayOf(
                    "Ανακάτεμα","Ανατριχίλα","Βάρος",
                    "Γαργάλημα","Δίψα","Ενόχληση",
                    "Ζαλάδα","Ζέστη","Κράμπα",
                    "Κρύο","Μούδιασμα","Πείνα","Πιάσιμο","Πίεση","Πόνος","Σφίξιμο","Ταχυπαλμία",
                    "Τράβηγμα","Υπνηλία",
                    "Φαγούρα",
                    "Χαλάρωση")

                // The range 0..20 runs 21 times, once per built-in sense label. Each id equals its
                // array index.
                for (i in 0..20) {
                    val subject = Journal_Sense_Sense()
                    subject.sense = Subjectdummy[i]
                    subject.senseId = i
                    arrayList.add(subject)
                }
                val gson = Gson()
                var questionInString = gson.toJson(arrayList)
                senseList = questionInString

                val arrayListWhere: ArrayList<Journal_Sense_Where?> = ArrayList()
                val Subjectdummywhere = arrayOf(
                    "Κεφάλι","Πρόσωπο", "Μύτη",
                    "Σαγόνι", "Στόμα", "Μάτια", "Αυτιά", "Αυχένας",
                    "Λαιμός","Ώμοι","Χέρια","Παλάμες","Πλάτη",
                    "Μέση",
                    "Στήθος",
                    "Στομάχι",
                    "Καρδιά",
                    "Μηροί",
                    "Ισχύο",
                    "Γόνατα",
                    "Γάμπες",
                    "Πατούσες",
                    "Όλο το σώμα")
                // The range 0..22 covers the 23 body-point labels, ids 0 to 22. Index 22 is the
                // last, whole-body entry, which the location adapter colours separately.
                for (i in 0..22) {
                    val subjectwhere = Journal_Sense_Where()
                    subjectwhere.wh = Subjectdummywhere[i]
                    subjectwhere.whId = (i)
                    arrayListWhere.add(subjectwhere)
                }

                questionInString = gson.toJson(arrayListWhere)
                senseWherenList = questionInString

                // Both branches end in `setdata`. The only difference is where the two JSON
                // strings came from.
                setdata(senseList, senseWherenList)
            } else {
                setdata(senseList, senseWherenList)
            }


        }
        tv_cancel.setOnClickListener {
            // hideSoftInputFromWindow hides the keyboard if it is showing and does nothing
            // otherwise.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Closes the add-entry panel and clears the typed text, so the next `AddNewData`
            // starts empty.
            imm.hideSoftInputFromWindow(et_add_new.windowToken, 0)
            lay_add_new.setVisibility(View.GONE)
            et_add_new.setText("")
        }

        // Starting look of the save button. `Refreshdata` and `resetAll` put it back;
        // `ScrollToOky` swaps it for the bordered drawable once a body point is chosen.
        tv_save_sense.setBackground(resources.getDrawable(R.drawable.white_circal))
        // Posted so that it runs after the first layout pass, when lay_top's bottom is known.
        scroll_sense.post {
            // A 1 ms animation is in effect a jump. It opens the screen scrolled down to the
            // bottom of `lay_top`.
            ObjectAnimator.ofInt(
                scroll_sense, "scrollY",
                lay_top.getBottom()
            )
                .setDuration((1).toLong()).start()
        }

        // An empty click listener still makes the panel clickable. Taps on the open panel are
        // therefore consumed and do not reach the chips behind it.
        lay_add_new.setOnClickListener {

        }


        // `tv_addnew_type` holds "Sense" or "Where", written by `AddNewData`. `Adddata` uses it to
        // decide which field of the request gets the text.
        tv_add.setOnClickListener {
            val addnrwdata = et_add_new.getText()
            val type = tv_addnew_type.getText()
            // `isNullOrBlank` also rejects input made only of spaces. Such input shows the toast
            // and sends nothing.
            if (addnrwdata.isNullOrBlank()) {
                Toast.makeText(this, "Please enter text!", Toast.LENGTH_SHORT).show()
            } else {
                Adddata(addnrwdata.toString(),type.toString())
            }
        }

        et_add_new.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // `count` is the number of characters inserted by this edit, not the field length.
            // Typing "a" gives count 1 and the accent colour; a backspace gives count 0 and gray,
            // whatever text remains.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (count > 0) {
                    tv_add.setTextColor(resources.getColor(R.color.color_one))

                } else {
                    tv_add.setTextColor(resources.getColor(R.color.gray))
                }

            }
        })

        // Prefs is read at tap time, because the adapters write `sense` and `sensewhere` as chips
        // are tapped.
        tv_save_sense.setOnClickListener {

            val sense = prefs.sense
            val senseWhere = prefs.sensewhere


            // A missing sense or a missing body point shows the same dialog and keeps the screen
            // open.
            if (sense.isNullOrBlank()) {
                showDialog()
            } else if (senseWhere.isNullOrBlank()) {
                showDialog()
            } else {

                // Copies the current picks into the `previous*` keys before closing. The current
                // keys are left as they are.
                prefs.previoussensewhere = prefs.sensewhere
                prefs.previoussense = prefs.sense
                finish()
            }
        }

        // Closing clears both current picks but leaves `previoussense` and `previoussensewhere`
        // untouched.
        iv_close_thoughts.setOnClickListener {
            val prefs = Prefs(this)
            prefs.sense = ""
            prefs.sensewhere = ""
            finish()

        }
    }

    /**
     * Scrolls over 2 s so `scroll_to_where` reaches the top. `refreshWhere` calls this after a
     * sense is picked, to bring the location grid into view.
     */
    private fun ScrollToWhere() {
        ObjectAnimator.ofInt(
            scroll_sense, "scrollY",
            scroll_to_where.getBottom()
        )
            .setDuration((2000).toLong()).start()
    }

    /**
     * Called by the location adapter 300 ms after a body point is picked. It scrolls to
     * `lay_lasts` and gives the save button its bordered background.
     */
    fun ScrollToOky() {
        ObjectAnimator.ofInt(
            scroll_sense, "scrollY",
            lay_lasts.getBottom()
        )
            .setDuration((2000).toLong()).start()
        tv_save_sense.setBackground(resources.getDrawable(R.drawable.white_circal_border))
    }

    /**
     * Called when the chosen body point is tapped again and cleared. It restores the unbordered
     * save-button background.
     */
    fun Refreshdata() {
        tv_save_sense.setBackground(resources.getDrawable(R.drawable.white_circal))
    }

    /**
     * Only a scale above 1 is changed. For example, a system scale of 1.3 becomes 1.0, so
     * `scaledDensity` equals `density` and sp text renders like dp. Scales of 1 or below are left
     * alone.
     */
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1F
            val metrics: DisplayMetrics = getResources().getDisplayMetrics()
            val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.getDefaultDisplay().getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.getResources().updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Parses both JSON lists and appends an add tile to each, with id size+1. It finds the stored
     * pick by matching its text, then installs fresh adapters. For example, 21 built-in senses
     * give a 22-item grid with the add tile at index 21 and id 22.
     */
    private fun setdata(sense: String, senseWhere: String) {
        val myArray: ArrayList<String> = ArrayList()
        val myArrayWhere: ArrayList<String> = ArrayList()
        val gson = Gson()
        val type: Type = object : TypeToken<ArrayList<Journal_Sense_Sense?>?>() {}.getType()
        var groupList: ArrayList<Journal_Sense_Sense> = gson.fromJson(sense, type)
        val subject = Journal_Sense_Sense()
        subject.sense = "πρόσθεσε+"
        subject.senseId = (groupList!!.size + 1)
        groupList.add(subject)
        // After the append, the list holds at least one item, so this block always runs.
        if (groupList!!.size > 0) {
            for (i in 0..groupList!!.size - 1) {
                myArray.add(groupList!![i].sense.toString())
            }
            // Ends up as the last index whose label equals the stored text, or -1 when nothing
            // matches.
            var selectedid = -1
            val sensestring: String? = MyApplication.prefs!!.sense
            if (!sensestring.isNullOrBlank()) {
                for (j in 0..myArray.size - 1) {
                    // The stored text is trimmed before comparison; the list labels are compared
                    // as they are.
                    if (sensestring.trim()
                            .toString() == groupList.get(j).sense) {
                        selectedid = j
                    }
                }
            }
            // A new adapter each call, so its `row_index` starts from the freshly computed
            // `selectedid` rather than from earlier taps.
            recyclerView_sense.setAdapter(MyAdapterSense(myArray, this, selectedid))
        }
        val typeWhere: Type = object : TypeToken<ArrayList<Journal_Sense_Where?>?>() {}.getType()
        var groupListWhere: ArrayList<Journal_Sense_Where>? = gson.fromJson(senseWhere, typeWhere)
        val subjectWhere = Journal_Sense_Where()
        subjectWhere.wh = ("πρόσθεσε+")
        subjectWhere.whId = (groupListWhere!!.size + 1)
        groupListWhere.add(subjectWhere)
        if (groupListWhere!!.size > 0) {
            for (i in 0..groupListWhere!!.size - 1) {
                myArrayWhere.add(groupListWhere[i].wh.toString())
            }
            var selectedid = -1
            // Same matching as for senses, this time against the stored body point.
            val sensestring: String? = MyApplication.prefs!!.sensewhere
            if (!sensestring.isNullOrBlank()) {
                for (j in 0..myArrayWhere.size - 1) {
                    if (sensestring.trim().toString() == groupListWhere[j].wh) {
                        selectedid = j
                    }
                }
            }

            recyclerView_sense_where.setAdapter(
                MyAdapterSenseWhwre(
                    myArrayWhere,
                    this,
                    selectedid
                )
            )
            // Returns the location grid to its first item after the new adapter is set.
            val layoutManager: RecyclerView.LayoutManager? = recyclerView_sense_where?.getLayoutManager()
            layoutManager!!.scrollToPosition(0)
        }

    }

    /**
     * A titled dialog whose only button just dismisses it. It is shown when the save tap finds a
     * pick missing.
     */
    fun showDialog() {

        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("Παρακαλούμε συμπλήρωσε όλα τα απαραίτητα πεδία")
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> dialog.cancel()
            }

        }

        builder.setPositiveButton(
            getString(R.string.str_okk),
            dialogClickListener
        )
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Sense chips. The last entry is the add tile. `row_index` is the chosen position, or -1 when
     * no sense is chosen.
     */
    class MyAdapterSense(
        filter: ArrayList<String>,
        context: Context,
        val pos: Int
    ) : RecyclerView.Adapter<MyAdapterSense.ViewHolder?>() {
        val filterArrayList: ArrayList<String>
        /**
         * Starts from the constructor's `pos`. The click handler then changes it.
         */
        var row_index: Int = pos
        val context: Context
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.raw_tag, parent, false)
            return ViewHolder(view, context)
        }

        override fun getItemCount(): Int {
            return filterArrayList!!.size
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
            val font_sgoe_ui_b =
                Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
            val font_sgoe_ui_r =
                Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
            val font_sgoe_ui_l = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
            // Keeps holders from being reused for another chip, so the backgrounds and text
            // colours set below stay with the chip they were set on. Each position also gets its
            // own view type.
            viewHolder.setIsRecyclable(false)
            viewHolder.tvFilterItemName.setText(filterArrayList!![possion])
            viewHolder.itemView.setOnClickListener {
                // The last position is the add tile. It opens the add panel in "Sense" mode
                // instead of selecting.
                if (possion == filterArrayList.size - 1) {

                    if (context is SelectSenseActivity) {
                        val myActivity: SelectSenseActivity = context
                        myActivity.AddNewData("Sense")
                    }

                } else {
                    val pref = Prefs(context)
                    val sensestring: String? = pref.sense
                    // No sense stored: zoom in, then after 300 ms zoom out, store the label,
                    // redraw this grid and rebuild the location grid through `refreshWhere`.
                    if (sensestring.isNullOrBlank()) {
                        val animation =
                            AnimationUtils.loadAnimation(context, R.anim.zoom_in)
                        viewHolder.itemView.startAnimation(animation)
                        Handler().postDelayed({
                            val animation =
                                AnimationUtils.loadAnimation(context, R.anim.zoom_out)
                            viewHolder.itemView.startAnimation(animation)
                            row_index = possion
                            pref.sense = filterArrayList!![possion]
                            notifyDataSetChanged()
                            if (context is SelectSenseActivity) {
                                val myActivity: SelectSenseActivity = context
                                myActivity.refreshWhere()
                            }

                        }, 300)
                    } else {
                        // A sense is already stored. Only tapping that same chip does anything:
                        // `resetAll` clears both picks. Taps on other chips are ignored until it
                        // is cleared.
                        if (sensestring.trim()
                                .toString() == filterArrayList!![possion]
                        ) {
                            val animation =
                                AnimationUtils.loadAnimation(context, R.anim.zoom_in)
                            viewHolder.itemView.startAnimation(animation)
                            Handler().postDelayed({
                                val animation =
                                    AnimationUtils.loadAnimation(context, R.anim.zoom_out)
                                viewHolder.itemView.startAnimation(animation)

                                if (context is SelectSenseActivity) {
                                    val myActivity: SelectSenseActivity = context
                                    myActivity.resetAll()
                                }

                            }, 300)


                        }


                    }


                }

            }
            // Example: with `row_index` 3, chip 3 gets the selected drawable and every other chip
            // the unselected one. With -1, chips 0 to 20 all show the selected drawable and later
            // positions get the add-tile style.
            if (row_index == possion) {
                if (possion > 20) {
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_selected)

                } else {
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_selected)
                }
            } else if (row_index == -1) {
                if (possion > 20) {
                    viewHolder.tvFilterItemName.setTextColor(context.resources.getColor(R.color.color_add_sense))
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_border_add_new_sens)
                } else {
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_selected)
                }

            } else {
                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
            }
            // Whatever the branch above chose, the add tile always keeps its bordered style and
            // colour.
            if (possion == filterArrayList.size - 1) {
                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_border_add_new_sens)
                viewHolder.tvFilterItemName.setTextColor(context.resources.getColor(R.color.color_add_sense))

            }

        }


        /**
         * Ids are just positions, so they change whenever a list is rebuilt.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A distinct view type per position goes with `setIsRecyclable(false)` in keeping each
         * holder tied to one chip.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        /**
         * Caches the label and the background container of one chip from `raw_tag`.
         */
        class ViewHolder(itemView: View, context: Context) :
            RecyclerView.ViewHolder(itemView) {
            val tvFilterItemName: TextView
            val lvLaySelected: LinearLayout

            init {


                tvFilterItemName = itemView.findViewById(R.id.tv_filter_name) as TextView
                lvLaySelected = itemView.findViewById(R.id.lay_selected) as LinearLayout
            }
        }

        /**
         * Runs after the property initializers. `filterArrayList` and `context` are therefore set
         * before any binding can happen.
         */
        init {
            filterArrayList = filter
            this.context = context
        }
    }

    /**
     * Body-point chips. Taps on them do nothing until a sense is stored, and the selection colour
     * depends on which band of the list the chip is in.
     */
    class MyAdapterSenseWhwre(
        filterArrayList: ArrayList<String>,
        context: Context,
        val pos: Int
    ) : RecyclerView.Adapter<MyAdapterSenseWhwre.ViewHolder?>() {
        val filterArrayList: ArrayList<String>
        val context: Context
        var row_index: Int = pos
        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.raw_tag, parent, false)
            return ViewHolder(view, context)
        }

        override fun getItemCount(): Int {
            return filterArrayList.size
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
            val font_sgoe_ui_b =
                Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
            val font_sgoe_ui_r =
                Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
            val font_sgoe_ui_l = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
            viewHolder.setIsRecyclable(false)
            viewHolder.tvFilterItemName.setText(filterArrayList!![possion])
            viewHolder.itemView.setOnClickListener {
                // The last position is the add tile. It opens the add panel in "Where" mode.
                if (possion == filterArrayList.size - 1) {

                    if (context is SelectSenseActivity) {
                        val myActivity: SelectSenseActivity = context
                        myActivity.AddNewData("Where")
                    }


                } else {
                    val pref = Prefs(context)
                    val prefs: String? = pref.sensewhere
                    val sense: String? = pref.sense
                    // Without a stored sense, non-tile taps on this grid are ignored entirely.
                    if (!sense.isNullOrBlank()) {
                        // No body point stored: after the 300 ms animation, store it, scroll to
                        // the save area and redraw.
                        if (prefs.isNullOrBlank()) {
                            val animation =
                                AnimationUtils.loadAnimation(context, R.anim.zoom_in)
                            viewHolder.itemView.startAnimation(animation)
                            Handler().postDelayed({
                                val animation =
                                    AnimationUtils.loadAnimation(context, R.anim.zoom_out)
                                viewHolder.itemView.startAnimation(animation)
                                row_index = possion
                                pref.sensewhere = filterArrayList!![possion]

                                if (context is SelectSenseActivity) {
                                    val myActivity: SelectSenseActivity = context
                                    myActivity.ScrollToOky()
                                }
                                notifyDataSetChanged()
                            }, 300)
                        } else {

                            // Tapping the stored body point clears it, resets `row_index` to -1
                            // and restores the save button. Taps on other chips do nothing.
                            if (prefs.trim().toString() == filterArrayList!![possion]) {
                                val animation =
                                    AnimationUtils.loadAnimation(context, R.anim.zoom_in)
                                viewHolder.itemView.startAnimation(animation)
                                Handler().postDelayed({
                                    val animation =
                                        AnimationUtils.loadAnimation(context, R.anim.zoom_out)
                                    viewHolder.itemView.startAnimation(animation)

                                    pref.sensewhere = ""
                                    row_index = -1
                                    if (context is SelectSenseActivity) {
                                        val myActivity: SelectSenseActivity = context
                                        myActivity.Refreshdata()
                                    }
                                    notifyDataSetChanged()
                                }, 300)


                            }


                        }
                    }

                }
            }
            // Reads the app-wide Prefs. Until a sense is chosen, every location chip is drawn
            // unselected.
            val sense: String? = MyApplication.prefs!!.sense
            if (sense.isNullOrBlank()) {
                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
            } else {

                if (row_index == possion) {
                    // Bands by position: 0–8, 9–16, 17–21, and 22 onward. With the 23 built-ins,
                    // index 22 alone takes the last drawable; the add tile also falls there but is
                    // restyled below.
                    if (possion <= 8) {//Head to neck
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_where_selected_first)

                    } else if (possion <= 16) {//Shoulders to heart
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_where_second)
                    } else if (possion <= 21) {//Thighs to feet
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_where_third)
                    } else {//whole body
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_where_selected)
                    }

                } else if (row_index == -1) {

                    if (possion <= 8) {//Head to neck
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_where_selected_first)

                    } else if (possion <= 16) {//Shoulders to heart
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_where_second)
                    } else if (possion <= 21) {//Thighs to feet
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_where_third)
                    } else {//whole body
                        viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_sense_where_selected)
                    }

                } else {
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
                }
            }
            // The add tile always keeps its own border and text colour, whatever the selection
            // state.
            if (possion == filterArrayList.size - 1) {
                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_border_add_new_where)
                viewHolder.tvFilterItemName.setTextColor(context.resources.getColor(R.color.color_add_where))

            }


        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            return position
        }

        class ViewHolder(itemView: View, context: Context) :
            RecyclerView.ViewHolder(itemView) {
            val tvFilterItemName: TextView
            val lvLaySelected: LinearLayout

            init {


                tvFilterItemName = itemView.findViewById(R.id.tv_filter_name) as TextView
                lvLaySelected = itemView.findViewById(R.id.lay_selected) as LinearLayout
            }
        }

        /**
         * `filterArrayList` names both the constructor parameter and the property, so `this.` is
         * needed here to assign the property.
         */
        init {
            this.filterArrayList = filterArrayList
            this.context = context
        }
    }

    /**
     * Clears both picks and rebuilds both grids from the stored JSON. Since nothing matches, both
     * adapters start with `row_index` -1. The save button then gets its starting background again.
     */
    fun resetAll() {
        val prefs = Prefs(this)
        prefs.sense = ""
        prefs.sensewhere = ""
        setdata(senseList, senseWherenList)
        tv_save_sense.setBackground(resources.getDrawable(R.drawable.white_circal))
    }

    /**
     * Rebuilds only the location grid after a sense is picked, so its chips switch from unselected
     * to band colours. It then scrolls the grid into view.
     */
    fun refreshWhere() {
        // myArray stays empty, so the lookup below never preselects a body point
        val myArray: ArrayList<String> = ArrayList()
        val myArrayWhere: ArrayList<String> = ArrayList()
        val gson = Gson()
        val typeWhere: Type = object : TypeToken<ArrayList<Journal_Sense_Where?>?>() {}.getType()
        var groupListWhere: ArrayList<Journal_Sense_Where> = gson.fromJson(
            senseWherenList,
            typeWhere
        )
        val subjectWhere = Journal_Sense_Where()
        subjectWhere.wh = ("πρόσθεσε+")
        subjectWhere.whId = (groupListWhere.size + 1)
        // The add tile gets id size+1, as in `setdata`. With 23 entries, it is id 24 at index 23.
        groupListWhere.add(subjectWhere)
        if (groupListWhere.size > 0) {
            for (i in 0..groupListWhere.size - 1) {
                myArrayWhere.add(groupListWhere[i].wh.toString())
            }
            var selectedid = -1
            val sensestring: String? = MyApplication.prefs!!.sensewhere
            if (!sensestring.isNullOrBlank()) {
                for (j in 0..myArray.size - 1) {
                    if (sensestring == groupListWhere.get(j).wh) {
                        selectedid = j
                    }
                }
            }
            // `selectedid` is -1 here, so the new adapter starts in the all-bands state.
            recyclerView_sense_where.setAdapter(
                MyAdapterSenseWhwre(
                    myArrayWhere,
                    this,
                    selectedid
                )
            )
            val layoutManager: RecyclerView.LayoutManager? = recyclerView_sense_where?.getLayoutManager()
            layoutManager!!.scrollToPosition(0)
            // Runs after the adapter is replaced, so the 2 s animation targets the rebuilt grid.
            ScrollToWhere()
        }

    }

    /**
     * Opens the add panel for "Sense" or "Where". It stores the type in `tv_addnew_type`, where
     * the add button reads it back. It also sets the prompt; any other type leaves the previous
     * prompt text.
     */
    fun AddNewData(type: String) {
        et_add_new.setText("")
        et_add_new.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et_add_new, InputMethodManager.SHOW_IMPLICIT)

        lay_add_new.setVisibility(View.VISIBLE)
        tv_addnew_type.setText(type)
        if (type.equals("Sense")) {
            tvftype.setText("Πρόσθεσε τη δική σου αίσθηση")
        } else {
            if (type.equals("Where")) {
                tvftype.setText("Πρόσθεσε το δικό σου σημείο σώματος")
            }
        }
    }

    /**
     * Exactly one of the two fields carries the text and the other is sent as "". Any type other
     * than "Sense" or "Where" sends both empty.
     */
    private fun Adddata(data: String, type: String) {
        var chekcodsense = ""
        var chekcodwhere = ""
        if (type.equals("Sense")) {
            chekcodsense = data
        } else {
            if (type.equals("Where")) {
                chekcodwhere = data
            }
        }
        progress.setVisibility(View.VISIBLE)
        // The `!!` throws before any request is sent when Prefs holds no customer id.
        val customerId = MyApplication.prefs!!.customerId!!
        val retrofitAPI = Retrofit.Builder().baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(MindFulNessAPI::class.java)
        val mAPIService: MindFulNessAPI = ApiUtils.getAPIService()!!
        mAPIService.addSense(customerId, chekcodsense, chekcodwhere, "new")
            .enqueue(object : Callback<CommanResponseModel?> {
                override fun onResponse(
                    call: Call<CommanResponseModel?>,
                    response: Response<CommanResponseModel?>
                ) {

                    // Only HTTP 200 closes the panel. Keyboard hiding and the list refetch happen
                    // only when the body's status is "success". Other codes and `onFailure` just
                    // hide the spinner and leave the panel open.
                    if (response.code() == 200) {
                        progress.setVisibility(View.GONE)
                        val status = response.body()!!.getStatus()
                        lay_add_new.setVisibility(View.GONE)
                        if (status.equals("success")) {
                            hideSoftKeyBoard(this@SelectSenseActivity, et_add_new)
                            getDropdowndata()
                        }
                    } else {
                        progress.setVisibility(View.GONE)
                    }
                }

                override fun onFailure(call: Call<CommanResponseModel?>, t: Throwable) {
                    progress.setVisibility(View.GONE)

                }
            })

    }
    /**
     * Fetches both dropdown lists for the customer, replaces the stored JSON and re-renders.
     * Selections are restored from Prefs by `setdata`.
     */
    private fun getDropdowndata() {

        val prefs = MyApplication.prefs
        val customerId = prefs!!.customerId!!
        val retrofitAPI = Retrofit.Builder().baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(MindFulNessAPI::class.java)
        val mAPIService: MindFulNessAPI = ApiUtils.getAPIService()!!
        mAPIService.getJournalDropdowns(customerId)
            .enqueue(object : Callback<JournalDropdown?> {
                override fun onResponse(
                    call: Call<JournalDropdown?>,
                    response: Response<JournalDropdown?>
                ) {
                    // Non-200 responses are ignored, and the grids stay as they were.
                    if (response.code() == 200) {
                        try {

                            val status = response.body()!!.status

                            if (status.equals("success")) {
                                val dropdwon = response.body() as JournalDropdown
                                // Both are overwritten only after both values are read. If the !!
                                // below throws, they keep their previous contents.
                                val gson = Gson()

                                val newSenseList = gson.toJson(dropdwon.sense!!.sense)
                                val newSenseWhereList = gson.toJson(dropdwon.sense!!.where)
                                senseList = newSenseList
                                senseWherenList = newSenseWhereList
                            }
                            // Also runs when the status is not "success", which then redraws the
                            // grids from the unchanged lists.
                            setdata(senseList, senseWherenList)
                        } catch (e: Exception) {
                            e.printStackTrace()

                        }

                    }
                }

                // A network failure changes nothing on screen.
                override fun onFailure(call: Call<JournalDropdown?>, t: Throwable) {
                }
            })
    }

    /**
     * `HIDE_NOT_ALWAYS` hides a keyboard opened implicitly, as `AddNewData` does with
     * `SHOW_IMPLICIT`, but not one shown with the forced flag.
     */
    fun hideSoftKeyBoard(context: Context, view: View) {
        try {

            val imm = context
                .getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }



}
