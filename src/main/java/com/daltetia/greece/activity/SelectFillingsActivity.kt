/*
 * Shows a grid of feelings as tappable chips and stores the one the user picks in Prefs.feelings.
 * onCreate takes a JSON list of feelings from the "feellings" intent extra, or builds a default
 * list of 24 when that extra is empty, and hands it to setdata. setdata parses the list, appends
 * an add-new entry and builds MyAdapterHow. The adapter writes the choice to Prefs and calls back
 * into ScrollToOky, refreshdata and AddNewData. Adding a feeling posts it with Adddata, then
 * getDropdowndata reloads the list from the server and runs setdata again.
 */
package com.daltetia.greece.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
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
import android.widget.LinearLayout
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
import com.google.gson.reflect.TypeToken
import com.daltetia.greece.MyApplication
import com.daltetia.greece.Prefs
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.CommanResponseModel
import com.daltetia.greece.model.JournalDropdown
import com.daltetia.greece.model.JournalFeellingsModel
import kotlinx.android.synthetic.main.activity_select_feelingss.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SelectFillingsActivity : AppCompatActivity() {

    //region Variable Declaration
    private var intentData: Bundle? = null
    /**
     * Holds the JSON array of JournalFeellingsModel that setdata parses. getDropdowndata
     * overwrites it with the server's list.
     */
    var feellingsList: String = ""

    private val BASE_URL = "http://api-host.example/api/"


    //endregion

    //region OnCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        // The font scale is clamped before setContentView so the layout inflates with the capped
        // text size.
        super.onCreate(savedInstanceState)

        val configuration = resources.configuration
        adjustFontScale(configuration)
        setContentView(R.layout.activity_select_feelingss)

        val activity =this
        val context = this
        // Flexbox rows with centered content let chips of different widths wrap onto as many lines
        // as needed.
        val layoutManager = FlexboxLayoutManager(context)

        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER
        recyclerView_feelings.layoutManager = layoutManager
        val pref = Prefs(context)
        recyclerView_feelings.setNestedScrollingEnabled(false)


        //region getIntent
        try {
            // If there are no extras, intentData!! throws and is caught, so intentData stays null
            // and the block below shows no list.
            intentData = intent.getExtras()
            feellingsList = intentData!!.get("feellings").toString()


        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (intentData != null) {
            // An empty extra falls back to the built-in list. The array order matters, because the
            // adapter colors positions 0–8 and 9–23 differently.
            if (feellingsList == ""){

                var journalDropdownslist: ArrayList<JournalFeellingsModel> = ArrayList()
                var journalDropdowns: JournalFeellingsModel
                var feelings =  arrayOf("Αγάπη","Αισιοδοξία", "Ενθουσιασμός","Ευλογία","Ευτυχία" ,"Ηρεμία","Συμπόνοια","Τύχη","Χαρά",
                        "Άγχος", "Αγωνία", "Ανεπάρκεια", "Ανυπομονησία", "Απαισιοδοξία", "Απογοήτευση", "Βαρεμάρα", "Ενοχή ",
                        "Ζήλια","Θυμός","Λύπη","Μοναξιά","Πανικό","Στρες", "Φόβος")

                val gson = Gson()
                for (record in feelings.indices) {

                    journalDropdowns = JournalFeellingsModel()
                    journalDropdowns.feeling = feelings[record]
                    // Ids are array indices, so the default list runs from 0 to 23.
                    journalDropdowns.feelingId = record

                    journalDropdownslist.add(journalDropdowns)
                }
                feellingsList = gson.toJson(journalDropdownslist)

                setdata(feellingsList)

            }else{

                setdata(feellingsList)

            }
        }

        //endregion


        scroll_fellings.post {
            // post defers this until after layout, so getBottom() returns a measured value. The 1
            // ms duration makes the scroll to the close icon's bottom effectively instant.
            val z = ObjectAnimator.ofInt(scroll_fellings, "scrollY",iv_close_thoughts.getBottom()).setDuration(1);
            z.start()
        }

        tv_cancel.setOnClickListener {

            // Undoes AddNewData: hides the keyboard, hides the panel and clears the typed text so
            // the next open starts empty.
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the keyboard that AddNewData showed.
            imm.hideSoftInputFromWindow(et_add_new.windowToken, 0)

            lay_add_new.visibility = View.GONE
            et_add_new.setText("")
        }

        // Consumes clicks on the add-new panel so they don't reach the views behind it
        lay_add_new.setOnClickListener {

        }

        tv_add.setOnClickListener {

            // Whitespace-only input counts as blank and is rejected with a toast instead of being
            // sent.
            if(et_add_new.text == null || et_add_new.text!!.isBlank()){
                Toast.makeText(activity,"Please enter text!",Toast.LENGTH_SHORT).show()
            }else{
                Adddata(et_add_new.text.toString())
            }
        }

        tv_save_fellings.setOnClickListener {


            // Saving needs a selected feeling. Without one, the dialog appears and the screen
            // stays open.
            if(pref.feelings == null || pref.feelings!!.isBlank()){

                showDialog()
            }else{

                // Copies the current choice into previousfeelings before closing. feelings itself
                // is left as it is.
                pref.previousfeelings = pref.feelings


                finish()
            }

        }

        et_add_new.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {

                // count is the number of characters the latest change inserted. Any insertion
                // turns the add button to the accent color, and a pure deletion (count 0) turns it
                // gray.
                if(count > 0){

                    tv_add.setTextColor(resources.getColor(R.color.color_one))

                } else {

                    tv_add.setTextColor(resources.getColor(R.color.gray))

                }

            }
        })

        iv_close_thoughts.setOnClickListener {

            // Closing this way clears the stored selection, unlike the save button, which keeps
            // it.
            val prefs = Prefs(this)
            prefs.feelings = ""

            finish()

        }

    }
    //endregion

    //region init
    fun showDialog(){
        // Declared before the listener so the lambda can capture it. The listener only runs after
        // create() has assigned it.
        var alertDialog : AlertDialog? = null
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Παρακαλούμε συμπλήρωσε όλα τα απαραίτητα πεδία")
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE ->{
                alertDialog!!.cancel()
                }
            }
        }
        builder.setPositiveButton(getString(R.string.str_okk), dialogClickListener)
        alertDialog = builder.create()
        alertDialog.show()
    }
    //endregion

    //region init
    private fun adjustFontScale(configuration: Configuration) {
        // Only scales above 1.0 are clamped. For example, 1.3 becomes 1.0 and scaledDensity
        // becomes equal to density, while 0.85 is left unchanged.
        if (configuration.fontScale > 1.0) {
            configuration.fontScale = 1.0.toFloat()
            val metrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            // Applies the change to the base context's resources, which the views inflated
            // afterwards will read.
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }
    //endregion

    //region SetData
    private fun setdata(feellingsList:String) {

            val gson = Gson()
            val listType = object : TypeToken<ArrayList<JournalFeellingsModel>>() {}.type
            // Expects a JSON array of JournalFeellingsModel, such as the one onCreate or
            // getDropdowndata produces.
            val journalDropdownslist: ArrayList<JournalFeellingsModel> = gson.fromJson(feellingsList, listType)


            val journalDropdowns = JournalFeellingsModel()

            journalDropdowns.feeling = "πρόσθεσε+"
            // With the 24 default feelings (ids 0–23), the add entry gets id 25.
            journalDropdowns.feelingId = (journalDropdownslist.size+1)

            // The add entry is always the last item. The adapter recognizes it by position size -
            // 1, not by its text.
            journalDropdownslist.add(journalDropdowns)


        var hasmap = ArrayList<String>()
            // The list is never empty here, because the add entry was just appended.
            if (journalDropdownslist.isNotEmpty()) {
                for (j in 0..journalDropdownslist.size - 1) {
                    hasmap.add(journalDropdownslist.get(j).feeling.toString())

                }

                // -1 tells the adapter that nothing is selected.
                var position:Int = -1

                val feelings = MyApplication.prefs!!.feelings
                if (feelings != null && feelings.isNotBlank()) {


                    for (i in 0..journalDropdownslist.size - 1) {

                        // The stored feeling is matched by its text. The loop does not break, so
                        // if two entries share a name, the later index wins.
                        if (feelings == journalDropdownslist.get(i).feeling.toString()) {

                            position = i
                        }

                    }
                }

                // A new adapter is created on every call, so after a reload the highlight is
                // recomputed from the stored preference.
                val adapter = MyAdapterHow(hasmap, this, position)
                recyclerView_feelings.adapter = adapter
            }





    }
    //endregion

    fun ScrollToOky(){

        // Scrolls over 2 s to the save button's bottom and gives it a border, prompting the user
        // to save once a feeling is picked.
        val y = ObjectAnimator.ofInt(scroll_fellings, "scrollY",tv_save_fellings.getBottom()).setDuration(2000)
        y.start()
        tv_save_fellings.background = resources.getDrawable(R.drawable.white_circal_border)
    }

    fun refreshdata(){

        // Restores the plain save-button background after the selection is cleared.
        tv_save_fellings.background = resources.getDrawable(R.drawable.white_circal)
    }

    fun AddNewData(type: String) {


        // Clears the text, focuses the field and asks for the keyboard before showing the panel
        // that tv_cancel or a successful Adddata hides.
        et_add_new.setText("")
        et_add_new.requestFocus()

        val imm = this@SelectFillingsActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(et_add_new, InputMethodManager.SHOW_IMPLICIT)

        lay_add_new.visibility = View.VISIBLE

    }

    private fun Adddata(data: String) {

        // The spinner is hidden again on every path of the callback below.
        progress.visibility = View.VISIBLE

        val customerId = MyApplication.prefs!!.customerId
        val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val api = retrofit.create(MindFulNessAPI::class.java)

        var mAPIService: MindFulNessAPI? = null
        mAPIService = ApiUtils.getAPIService()

        // Sends the customer id, the typed text and the literal "new". customerId!! throws if no
        // customer id is stored.
        val call = mAPIService!!.addFeelings(customerId!!, data, "new")
        call.enqueue(object : Callback<CommanResponseModel> {
            override fun onResponse(call: Call<CommanResponseModel>, response: Response<CommanResponseModel>) {


                // Only HTTP 200 closes the panel and hides the keyboard. Other codes and failures
                // just hide the spinner and leave the typed text in place.
                if (response.code() == 200) {

                    progress.visibility = View.GONE

                    val model = response.body()!!
                    val successvalue = model.status

                    lay_add_new.visibility = View.GONE
                    hideSoftKeyBoard(this@SelectFillingsActivity, et_add_new)

                    if(successvalue == "success"){

                        // A successful add reloads the full list from the server, so the new
                        // feeling shows up only through getDropdowndata.
                        getDropdowndata()
                    }
                } else {

                    progress.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<CommanResponseModel>, t: Throwable) {
                progress.visibility = View.GONE
            }
        })
    }

    private fun getDropdowndata() {

        val customerId = MyApplication.prefs!!.customerId
        val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val api = retrofit.create(MindFulNessAPI::class.java)

        var mAPIService: MindFulNessAPI? = null
        mAPIService = ApiUtils.getAPIService()
        // Fetches the customer's dropdown data, from which only the feelings are used.
        val call = mAPIService!!.getJournalDropdowns(customerId!!)
        call.enqueue(object : Callback<JournalDropdown> {
            override fun onResponse(call: Call<JournalDropdown>, response: Response<JournalDropdown>) {


                if (response.code() == 200) {

                    try {

                        val model = response.body()!!
                        // If the status is not "success", setdata still runs, but with the
                        // existing feellingsList.
                        if (model.status == "success") {

                            val journalDropdowns = response.body()!!

                            feellingsList = ""
                            val gson = Gson()
                            // Serializes the server's feelings back to JSON so setdata can parse
                            // it the same way as the intent extra.
                            feellingsList = gson.toJson(journalDropdowns.feelings)
                        }
                        setdata(feellingsList)

                    } catch (e: Exception) {
                        // Parsing or rebuilding errors are printed and the current grid is kept.
                        e.printStackTrace()
                    }
                }
            }

            // A network failure leaves the current list unchanged.
            override fun onFailure(call: Call<JournalDropdown>, t: Throwable) {
            }
        })
    }

    fun hideSoftKeyBoard(context: Context, view: View) {
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS hides the keyboard only if it was not forced open.
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }





    /**
     * filterArrayList holds the chip labels, and its last entry is the add-new chip. pos is the
     * initially selected index, with -1 meaning none.
     */
    class MyAdapterHow(val filterArrayList: ArrayList<String>?, val context: Context, val pos:Int) : RecyclerView.Adapter<MyAdapterHow.ViewHolder>() {
        override fun getItemCount(): Int {
            return filterArrayList!!.size

        }

        /**
         * Tracks the highlighted position across rebinds. Clicks update it, then
         * notifyDataSetChanged redraws every chip.
         */
        var row_index: Int = pos

        override fun getItemViewType(position: Int): Int {
            // Each position gets its own view type, so holders are never shared between positions.
            return position
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

            val openSansBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
            val openSansRegular = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
            val openSansLight = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")


            //region Declaration and Cast
            viewHolder.setIsRecyclable(false)
            viewHolder.tvFilterItemName.setText("${filterArrayList!![possion]}")
            //endregion

            //region inite
            viewHolder.itemView?.setOnClickListener {

                // The last chip opens the add-new panel instead of toggling a selection.
                if (possion == filterArrayList.size - 1) {

                    if (context is SelectFillingsActivity) {

                        context.AddNewData("Feelings")
                    }

                }else{

                    val prefs = Prefs(context)
                    val feelings = prefs.feelings
                    // Only one feeling can be stored. A tap selects only when nothing is stored,
                    // and if another feeling is already selected the tap does nothing.
                    if (feelings == null || feelings.isBlank()){

                        val startAnimation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in)
                        viewHolder.itemView?.startAnimation(startAnimation)

                        val handler = Handler()
                        // The 300 ms delay lets the zoom-in play before the zoom-out and the state
                        // change.
                        handler.postDelayed({
                            val startAnimation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_out)
                            viewHolder.itemView?.startAnimation(startAnimation)
                            row_index = possion
                            // Stores the label text, which setdata later matches to restore the
                            // highlight.
                            prefs.feelings = "${filterArrayList[possion]}"
                            if (context is SelectFillingsActivity) {

                                context.ScrollToOky()
                            }
                            notifyDataSetChanged()
                        }, 300)


                    } else{

                        // Tapping the already-selected chip deselects it and sets row_index back
                        // to -1.
                        if (feelings == "${filterArrayList[possion]}") {

                            val startAnimation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in)
                            viewHolder.itemView?.startAnimation(startAnimation)

                            val handler = Handler()
                            handler.postDelayed({
                                val startAnimation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_out)
                                viewHolder.itemView?.startAnimation(startAnimation)
                                prefs.feelings = ""
                                row_index = -1
                                (context as SelectFillingsActivity).refreshdata()

                                notifyDataSetChanged()
                            }, 300)
                        }

                    }

                }

            }
            //endregion

            //region Selected Item

            if (row_index == possion) {

                // Color groups follow the default list's order: positions 0–8 use the first style,
                // 9–23 the second, and anything later a third.
                if (possion <= 8){
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_feelings_selected_first)
                }else if(possion <= 23){
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_feelings_selected_second)
                }else{
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_feelings_selected)
                }
            }else if (row_index == -1){

                if (possion <= 8){
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_feelings_selected_first)
                }else if(possion <= 23){
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_feelings_selected_second)
                }else{
                    viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_border_add_new_feelings)
                    viewHolder.tvFilterItemName.setTextColor(context.resources.getColor(R.color.color_add_fellings))
                }

            } else {

                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
            }

            // Runs last, so the add-new chip keeps its own look whatever row_index is.
            if (possion == filterArrayList.size - 1) {
                viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_border_add_new_feelings)
                viewHolder.tvFilterItemName.setTextColor(context.getResources().getColor(R.color.color_add_fellings))
            }

            //endregion

        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            // Inflates raw_tag, which must contain tv_filter_name and lay_selected for ViewHolder.
            val itemView: View = LayoutInflater.from(context).inflate(R.layout.raw_tag, parent, false)

            return ViewHolder(itemView, context)
        }


        /**
         * Looks up the label and the background container once, when each holder is created.
         */
        class ViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {

            val tvFilterItemName: TextView
            val lvLaySelected: LinearLayout

            init {
                //region inite all view of itemView
                this.tvFilterItemName = itemView.findViewById<View>(R.id.tv_filter_name) as TextView
                this.lvLaySelected = itemView.findViewById<View>(R.id.lay_selected) as LinearLayout
                //endregion
            }
        }
    }

}
