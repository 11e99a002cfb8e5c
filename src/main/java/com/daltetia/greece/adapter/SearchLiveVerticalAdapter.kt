/*
 * Binds a list of live sessions into search result cards in a RecyclerView, showing the title,
 * instructor, joined count, duration, start time, banner and instructor images, favourite state
 * and a status badge. Each bind picks the card's style from four inputs: the session's paid or
 * free flag, the two subscription flags in MyApplication.prefs, whether the user has joined, and
 * how the session's start and duration compare with the device clock. Helper methods parse the
 * start timestamp with Joda-Time. On a parse failure they return an empty string instead of
 * throwing. Banner taps and join taps leave through two listener interfaces, and favourite taps
 * update the model and call Utils. onCreateViewHolder must run before any bind, because it fills
 * the lateinit listener fields that the click handlers use.
 */
package com.daltetia.greece.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.LiveModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.Utils

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The list must be non-null by the time RecyclerView asks for a count, since getItemCount and
 * every bind dereference it with !!. The adapter never replaces the list; the only item field it
 * changes is fav.
 */
class SearchLiveVerticalAdapter(
    val liveModelArrayList: ArrayList<LiveModel>?,
    var onLiveVerticalAdapterInteraction: OnLiveVerticalAdapterInteractionListener,
    var onLivejoinInteraction: OnLiveVerticalAdapterJoinListener,
    val context: Context
) : RecyclerView.Adapter<SearchLiveVerticalAdapter.ViewHolder>() {

    /**
     * Set from the constructor listener in onCreateViewHolder. Reading it before any holder exists
     * throws UninitializedPropertyAccessException.
     */
    lateinit var onLiveVerticalAdapterInteractionListener: SearchLiveVerticalAdapter.OnLiveVerticalAdapterInteractionListener
    /**
     * Filled the same way and at the same time as the field above.
     */
    lateinit var onLivejoinInteractionListener: SearchLiveVerticalAdapter.OnLiveVerticalAdapterJoinListener
    private var db: AppDatabase? = null
    private var filenameImg: String? = null
    private var imgPath: String? = null
    private var downloadFileModelImg: DownloadFileModel? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        db = AppDatabase.getDatabase(context)
        // Copying the constructor listeners here is what initialises the lateinit fields.
        // RecyclerView always creates a holder before binding one, so the click handlers set in
        // onBindViewHolder find them ready.
        onLiveVerticalAdapterInteractionListener = onLiveVerticalAdapterInteraction
        onLivejoinInteractionListener = onLivejoinInteraction
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the row's layout params resolve.
        val view = LayoutInflater.from(context).inflate(R.layout.raw_live_search_items, parent, false)
        return ViewHolder(view, context)
    }
    override fun getItemCount(): Int {
        // Throws if the list is null.
        return liveModelArrayList!!.size
    }

    /**
     * The id is the adapter position itself, so an item's id changes whenever items shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position and onCreateViewHolder runs once per distinct position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Every bind resets text, styling and click handlers from the item at possion. The handlers
     * capture possion and read the list again when tapped.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        val robotoBlod: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val robotoMedium: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val robotoThin: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
        // Either flag counts as an active subscription everywhere below, and prefs must already be
        // initialised or the !! throws.
        val subPurchase = MyApplication.prefs!!.subPurchase
        val compSubPurchase = MyApplication.prefs!!.compSubPurchase
        viewHolder.tvLiveTitle.setTypeface(robotoBlod)
        viewHolder.tvLiveName.setTypeface(robotoThin)
        viewHolder.tvJoinText.setTypeface(robotoBlod)
        viewHolder.tvLiveDuration.setTypeface(robotoThin)
        viewHolder.tvDateTime.setTypeface(robotoBlod)
        viewHolder.tvJoinedCount.setTypeface(robotoBlod)

        viewHolder.tvLiveTitle.text = liveModelArrayList!![possion].title
        viewHolder.tvLiveName.text = liveModelArrayList[possion].instructorName

        // The count is compared as text, so it is hidden only when its string form is exactly 0.
        // INVISIBLE instead of GONE keeps the row's layout from shifting.
        if (liveModelArrayList[possion].totalJoined.toString().equals("0")) {
            viewHolder.tvJoinedCount.visibility = View.INVISIBLE
        } else {
            viewHolder.tvJoinedCount.visibility = View.VISIBLE
            viewHolder.tvJoinedCount.text =
                liveModelArrayList[possion].totalJoined.toString() + " συμμετέχοντες"
        }

        // tvliveDuration and tvLiveDuration are looked up from the same view id, so the typeface
        // set earlier and this text land on one TextView.
        viewHolder.tvliveDuration.text =
            "Διάρκεια: " + liveModelArrayList[possion].duration + " Λεπτά"
        // A Paid session with neither subscription flag always shows the lock icon, joined or not.
        // Otherwise the joined flag picks the joined or the join icon. Joined rows also switch
        // background and padding, and joined must be non-null for every item or the !! throws.
        if (liveModelArrayList[possion].paidFree.equals("Paid")) {
            if (subPurchase || compSubPurchase) {
                if (liveModelArrayList[possion].joined!!) {
                    Glide.with(context).load(R.drawable.ic_joined).optionalCircleCrop()
                        .into(viewHolder.ivJoin)
                    viewHolder.tvJoinText.text = "Σε περιμένουμε!"
                    viewHolder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_joined)
                    // The _7sdp dimension is converted to whole pixels by truncation and used as
                    // padding on all four sides.
                    val pxs_5 = context.resources.getDimension(R.dimen._7sdp).toInt()
                    viewHolder.lay_status_pading.setPadding(pxs_5, pxs_5, pxs_5, pxs_5)

                } else {
                    Glide.with(context).load(R.drawable.ic_join).optionalCircleCrop()
                        .into(viewHolder.ivJoin)
                    viewHolder.tvJoinText.text = "Έλα στην Ομάδα"
                }
            } else {
                if (liveModelArrayList[possion].joined!!) {
                    Glide.with(context).load(R.drawable.lock_live).optionalCircleCrop()
                        .into(viewHolder.ivJoin)
                    viewHolder.tvJoinText.text = "Σε περιμένουμε!"
                    viewHolder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_joined)
                    val pxs_5 = context.resources.getDimension(R.dimen._7sdp).toInt()
                    viewHolder.lay_status_pading.setPadding(pxs_5, pxs_5, pxs_5, pxs_5)
                } else {
                    Glide.with(context).load(R.drawable.lock_live).optionalCircleCrop()
                        .into(viewHolder.ivJoin)
                    viewHolder.tvJoinText.text = "Έλα στην Ομάδα"
                }
            }
        } else {
            if (liveModelArrayList[possion].joined!!) {
                Glide.with(context).load(R.drawable.ic_joined).optionalCircleCrop()
                    .into(viewHolder.ivJoin)
                viewHolder.tvJoinText.text = "Σε περιμένουμε!"
                viewHolder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_joined)
                val pxs_5 = context.resources.getDimension(R.dimen._7sdp).toInt()
                viewHolder.lay_status_pading.setPadding(pxs_5, pxs_5, pxs_5, pxs_5)

            } else {
                Glide.with(context).load(R.drawable.ic_join).optionalCircleCrop()
                    .into(viewHolder.ivJoin)
                viewHolder.tvJoinText.text = "Έλα στην Ομάδα"
            }
        }
        try {
            // formatedate returns an empty string instead of throwing on a bad timestamp, so the
            // label is then blank.
            val mGivenDate = formatedate(liveModelArrayList[possion].startDateTime.toString())
            viewHolder.tvDateTime.text = mGivenDate
            println("Given Time  : $mGivenDate")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // SET LIVE STATUS

        val session_date_Time = getdatetime(liveModelArrayList[possion].startDateTime.toString())
        val session_start_Time = gettime(liveModelArrayList[possion].startDateTime.toString())
        // getdate and the SimpleDateFormat below both format dd/MM/yyyy in the default time zone,
        // so equal strings mean the same local calendar day.
        val session_date = getdate(liveModelArrayList[possion].startDateTime.toString())
        val curruntDateTime_string =
            SimpleDateFormat("dd/MM/yyyy").format(Date())
        println(" Curunt DATE is  $curruntDateTime_string")
        println(" Session DATE is  $session_date_Time")
        // For an unparsable startDateTime, getdate returns "". Parsing "" here yields null
        // rather than throwing.
        val session_Date_Time =
            SimpleDateFormat("dd/MM/yyyy").parse(session_date, ParsePosition(0))
        // Three cases follow. If the session day is today, the clock is checked against the start
        // and end. If the day is past, the row takes the ended style. If the day is in the future
        // or unparsable, the status views are not touched.
        if (session_date == curruntDateTime_string) {
            val calander = Calendar.getInstance()
            val currntdate = calander.time
            val dateFormat = SimpleDateFormat("HH:mm")
            val strDate = dateFormat.format(currntdate)
            val sessionTime = session_start_Time
            // duration must be non-null and convertible by toInt, or binding throws here. It is
            // treated as minutes and added to the start below.
            val sessionDuration = liveModelArrayList[possion].duration!!.toInt()
            // Today's branch is entered only when getdate parsed the timestamp, and gettime parses
            // the same string with the same pattern. So sessionTime is a real HH:mm and both split
            // indexes exist.
            val sessionHour: String = sessionTime.split(":".toRegex()).toTypedArray()[0]
            val sessionMin: String = sessionTime.split(":".toRegex()).toTypedArray()[1]
            // Both strings are zero-padded 24-hour "HH:mm", so string order matches time order. The
            // end is compared in minutes since midnight, so an end past midnight stays later than
            // the current time.
            if (session_start_Time <= strDate) {
                // Example: start 18:30, duration 45, now 19:10 gives 1150 <= 1110 + 45 = 1155, so
                // the row shows live. At 19:20, 1160 > 1155, so it takes the ended style. The end
                // minute itself still counts as live.
                if (calander.get(Calendar.HOUR_OF_DAY) * 60 + calander.get(Calendar.MINUTE) <= sessionHour.toInt() * 60 + sessionMin.toInt() + sessionDuration) {
                    viewHolder.tv_live_now.text = "Ζωντανά Τώρα!"
                    viewHolder.tv_live_now.visibility = View.VISIBLE
                    viewHolder.tv_live_now.setBackgroundResource(R.drawable.drawable_transperent_card_live_now_bg)
                    viewHolder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_live)
                    val pxs_5 = context.resources.getDimension(R.dimen._7sdp).toInt()
                    viewHolder.lay_status_pading.setPadding(pxs_5, pxs_5, pxs_5, pxs_5)
                } else {
                    // Ended earlier today, so the row gets the same ended styling as a past day in
                    // the branch below.
                    viewHolder.ivJoin.visibility = View.VISIBLE
                    viewHolder.tv_live_now.visibility = View.GONE
                    viewHolder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_watch_reply)
                    viewHolder.tv_live_now.setBackgroundResource(R.drawable.drawable_transperent_card_watch_replay_bg)
                    viewHolder.tv_live_now.text = "Τέλος. Δείτε Ξανά"
                    viewHolder.tv_live_now.visibility = View.VISIBLE
                    val pxs_5 = context.resources.getDimension(R.dimen._7sdp).toInt()
                    viewHolder.lay_status_pading.setPadding(pxs_5, pxs_5, pxs_5, pxs_5)

                    if (liveModelArrayList[possion].joined!!) {
                        viewHolder.laJyoin.visibility = View.GONE
                    } else {
                        viewHolder.laJyoin.visibility = View.GONE
                    }
                    if (liveModelArrayList[possion].paidFree.equals("Paid")) {
                        if (subPurchase || compSubPurchase) {
                            viewHolder.laJyoin.visibility = View.GONE
                        } else {
                            viewHolder.laJyoin.visibility = View.VISIBLE
                        }
                    } else {
                        viewHolder.laJyoin.visibility = View.GONE
                    }
                }
            } else {
                // The session is today but has not started yet, so only the status label is
                // hidden.
                viewHolder.tv_live_now.visibility = View.GONE
            }
        } else {
            // session_Date_Time is midnight at the start of the session day. Today was handled
            // above, so only earlier days pass this check, and a null from an unparsable date
            // skips it.
            if (session_Date_Time != null && Date().after(session_Date_Time)) {
                // previous
                viewHolder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_watch_reply)
                viewHolder.tv_live_now.setBackgroundResource(R.drawable.drawable_transperent_card_watch_replay_bg)
                viewHolder.tv_live_now.text = "Τέλος. Δείτε Ξανά"
                viewHolder.tv_live_now.visibility = View.VISIBLE
                viewHolder.ivJoin.visibility = View.VISIBLE
                viewHolder.laJyoin.visibility = View.GONE
                val pxs_5 = context.resources.getDimension(R.dimen._7sdp).toInt()
                viewHolder.lay_status_pading.setPadding(pxs_5, pxs_5, pxs_5, pxs_5)
                if (liveModelArrayList[possion].joined!!) {
                    viewHolder.laJyoin.visibility = View.GONE
                } else {
                    viewHolder.laJyoin.visibility = View.GONE
                }
                if (liveModelArrayList[possion].paidFree.equals("Paid")) {
                    if (subPurchase || compSubPurchase) {
                        viewHolder.laJyoin.visibility = View.GONE
                    } else {
                        viewHolder.laJyoin.visibility = View.VISIBLE
                    }
                } else {
                    viewHolder.laJyoin.visibility = View.GONE
                }
            }
        }

        viewHolder.laJyoin.visibility = View.GONE

        viewHolder.laJyoin.visibility = View.GONE

        // The disk cache keeps both original and transformed copies (ALL). A flat colour shows
        // until the banner loads, then it cross-fades in.
        Glide.with(context).load(liveModelArrayList[possion].bannerImage)
            .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500))).fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(viewHolder.ivLiveImages)
        Glide.with(context).load(liveModelArrayList[possion].instructorImage).optionalCircleCrop().into(viewHolder.ivProfileImages)
        // Only the banner image forwards the whole item to the interaction listener.
        viewHolder.ivLiveImages.setOnClickListener {
            onLiveVerticalAdapterInteractionListener.onLiveVerticalAdapterInteractionListener(liveModelArrayList[possion])
        }

        // fav decides which of the two favourite icons shows, so exactly one is visible after
        // bind.
        if (liveModelArrayList[possion].fav) {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
        } else {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
        }

        // ivFav is visible when the session is a favourite, so tapping it removes the favourite.
        // The icons swap and the model's fav flag is updated before the call, so a rebind shows
        // the same state.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            val model: LiveModel = liveModelArrayList[possion]
            model.fav = false
            val type = "sessions"
            val id = model.sessionId.toString()
            Utils.callUnFavourite(type, id)
        }
        // Mirrors ivFav's handler with the same local-first update, setting the flag true and
        // calling callFavourite instead.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            val model: LiveModel = liveModelArrayList[possion]
            model.fav = true
            val type = "sessions"
            val id = model.sessionId.toString()
            Utils.callFavourite(type, id)
        }

        // Free sessions join directly; paid ones need a subscription
        viewHolder.laJyoin.setOnClickListener {
            // Here only the exact value Free counts as free, while the badge logic above treats
            // anything other than Paid as free. So any other value is handled as paid on tap.
            if (liveModelArrayList[possion].paidFree.equals("Free")) {
                onLivejoinInteractionListener.onLiveJoinInteractionListener(liveModelArrayList[possion])
            } else {
                if (subPurchase || compSubPurchase) {
                    onLivejoinInteractionListener.onLiveJoinInteractionListener(liveModelArrayList[possion])
                } else {
                    // With neither subscription flag, the tap opens SubScriptionActivity from the
                    // adapter's context instead of notifying the join listener.
                    val intent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Looks up every row view once, at creation. A cast throws if the layout lacks an id or holds
     * a different view type there.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val tvLiveTitle = view.findViewById(R.id.tvLiveTitle) as TextView
        val tvLiveName = view.findViewById(R.id.tvLiveName) as TextView
        val tvLiveDuration = view.findViewById(R.id.tvliveDuration) as TextView
        val tvJoinedCount = view.findViewById(R.id.tvJoinedCount) as TextView
        val tvDateTime = view.findViewById(R.id.tvDateTime) as TextView
        val tvliveDuration = view.findViewById(R.id.tvliveDuration) as TextView
        val ivLiveImages = view.findViewById(R.id.ivLiveImages) as ImageView
        val ivProfileImages = view.findViewById(R.id.ivLiveProfileImage) as ImageView
        val laJyoin = view.findViewById(R.id.lay_join) as LinearLayout
        val ivJoin = view.findViewById(R.id.iv_join) as ImageView
        val tvJoinText = view.findViewById(R.id.tv_jointext) as TextView
        val lay_main = view.findViewById(R.id.lay_status_bg) as RelativeLayout
        val lay_status_pading = view.findViewById(R.id.rv_status_pading) as RelativeLayout
        val tv_live_now = view.findViewById(R.id.tvLiveNow) as TextView
        val ivFav = view.findViewById(R.id.ivFav) as ImageView
        val ivUnFav = view.findViewById(R.id.ivUnFav) as ImageView
    }

    /**
     * Treats the input as minutes since midnight and formats it in UTC so no zone offset is added,
     * so 135 becomes 02:15. Values of a day or more wrap, so 1500 gives 01:00.
     */
    fun ConvertMinutesTimeToHHMMString(minutesTime: Int): String {
        val tz = TimeZone.getTimeZone("UTC")
        val df = SimpleDateFormat("HH:mm") // Give a timezone reference for formatting
        df.timeZone = tz
        return df.format(Date(minutesTime * 60 * 1000L))
    }

    /**
     * Parses the timestamp with its offset and prints the day, the mapped month abbreviation and
     * the 12-hour time with its marker, all in the default zone. For example, a start at 18:30 on
     * the 5th of March gives 05, the mapped Mar, then | 06:30 PM. Month and marker text come from
     * the default locale, and any parse failure is logged and yields an empty string.
     */
    fun formatedate(date: String): String {
        return try {
            val PARSEFORMATDATE = "yyyy-MM-dd'T'HH:mm:ssZ"
            val formatter = DateTimeFormat.forPattern(PARSEFORMATDATE)
            val dt: DateTime = formatter.parseDateTime(date)
            val format_date = DateTimeFormat.forPattern("dd")
            val format_month = DateTimeFormat.forPattern("MMM")
            val format_time = DateTimeFormat.forPattern("hh:mm a")
            val date_string = format_date.print(dt).toString()
            val month_string = format_month.print(dt).toString()
            val time_string = format_time.print(dt).toString()
            date_string + " " + MonthEnglishtoGreece(month_string) + " | " + time_string
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Does an exact, case-sensitive match against twelve English abbreviations. Anything else,
     * including an empty string, is returned unchanged.
     */
    fun MonthEnglishtoGreece(month: String): String {
        var month_String = month
        if (month_String.equals("Jan")) {
            month_String = "Ιαν"
        } else if (month_String.equals("Feb")) {
            month_String = "Φεβ"
        } else if (month_String.equals("Mar")) {
            month_String = "Μάρ"
        } else if (month_String.equals("Apr")) {
            month_String = "Απρ"
        } else if (month_String.equals("May")) {
            month_String = "Μάη"
        } else if (month_String.equals("Jun")) {
            month_String = "Ιουν"
        } else if (month_String.equals("Jul")) {
            month_String = "Ιουλ"
        } else if (month_String.equals("Aug")) {
            month_String = "Αυγ"
        } else if (month_String.equals("Sep")) {
            month_String = "Σεπ"
        } else if (month_String.equals("Oct")) {
            month_String = "Οκτ"
        } else if (month_String.equals("Nov")) {
            month_String = "Νοε"
        } else if (month_String.equals("Dec")) {
            month_String = "Δεκ"
        }
        return month_String
    }

    /**
     * Uses the same parse as formatedate and returns dd/MM/yyyy, the form that onBindViewHolder
     * compares with today's date and parses back to midnight. A failure returns an empty string,
     * which matches no current date.
     */
    fun getdate(date: String): String {
        return try {
            val PARSEFORMATDATE = "yyyy-MM-dd'T'HH:mm:ssZ"
            val formatter = DateTimeFormat.forPattern(PARSEFORMATDATE)
            val dt: DateTime = formatter.parseDateTime(date)
            val format_date = DateTimeFormat.forPattern("dd/MM/yyyy")
            println(format_date.print(dt))
            format_date.print(dt).toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * Uses the same parse and prints the date plus 12-hour time with its marker. Returns an empty
     * string on failure.
     */
    fun getdatetime(date: String): String {
        return try {
            val PARSEFORMATDATE = "yyyy-MM-dd'T'HH:mm:ssZ"
            val formatter = DateTimeFormat.forPattern(PARSEFORMATDATE)
            val dt: DateTime = formatter.parseDateTime(date)
            val format_date = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm a")
            println(format_date.print(dt))
            format_date.print(dt).toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * Returns a zero-padded 24-hour HH:mm, the form that the bind code compares as text and splits
     * into hour and minute.
     */
    fun gettime(date: String): String {
        return try {
            val PARSEFORMATDATE = "yyyy-MM-dd'T'HH:mm:ssZ"
            val formatter = DateTimeFormat.forPattern(PARSEFORMATDATE)
            val dt: DateTime = formatter.parseDateTime(date)
            val format_date = DateTimeFormat.forPattern("HH:mm")
            println(format_date.print(dt))
            format_date.print(dt).toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * Receives the item whose banner image was tapped.
     */
    interface OnLiveVerticalAdapterInteractionListener {
        fun onLiveVerticalAdapterInteractionListener(liceModel: LiveModel)
    }

    /**
     * Receives the item whose join area was tapped, when the session is Free or either
     * subscription flag is set.
     */
    interface OnLiveVerticalAdapterJoinListener {
        fun onLiveJoinInteractionListener(liceModel: LiveModel)
    }
}
