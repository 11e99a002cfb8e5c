/*
 * Shows a vertical list of favourited live sessions, one row per LiveModel, with title,
 * instructor, participant count, duration, banner, start time and a status badge for sessions that
 * are live now or already over. onBindViewHolder does most of the work. It reads the two
 * subscription flags from MyApplication.prefs and picks join icons and backgrounds from paidFree
 * and joined. It then runs startDateTime through the Joda helpers at the bottom to choose between
 * live, ended and upcoming. Taps go out through the two listener interfaces, through the Utils
 * favourite calls, or by starting SubScriptionActivity. The lateinit listener fields are filled in
 * onCreateViewHolder, which RecyclerView runs before it binds that holder.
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
import com.daltetia.greece.activity.FavoriteActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.LiveModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * RecyclerView adapter over liveModelArrayList. The two listener parameters receive banner taps
 * and join taps. context is used for inflation, fonts, resources, Glide and starting activities,
 * and it is checked against FavoriteActivity when a favourite is removed.
 */
class FavoriteLiveVerticalAdapter(
    val liveModelArrayList: ArrayList<LiveModel>?,
    var onLiveVerticalAdapterInteraction: OnLiveVerticalAdapterInteractionListener,
    var onLivejoinInteraction: OnLiveVerticalAdapterJoinListener,
    val context: Context
) : RecyclerView.Adapter<FavoriteLiveVerticalAdapter.ViewHolder>() {
    /**
     * Copies of the constructor listeners, set in onCreateViewHolder. The click lambdas read these
     * fields, and a holder only comes from onCreateViewHolder, so the fields are set before any
     * row can be tapped.
     */
    lateinit var onLiveVerticalAdapterInteractionListener: OnLiveVerticalAdapterInteractionListener
    lateinit var onLivejoinInteractionListener: OnLiveVerticalAdapterJoinListener
    private var db: AppDatabase? = null
    private var imgPath: String? = null
    private var filenameImg: String? = null
    private var downloadFileModelImg: DownloadFileModel? = null


    /**
     * Called with the row's model when the banner image of that row is tapped.
     */
    interface OnLiveVerticalAdapterInteractionListener {
        fun onLiveVerticalAdapterInteractionListener(liceModel: LiveModel)
    }

    /**
     * Called with the row's model when the join row is tapped and the session is free or either
     * subscription flag is set.
     */
    interface OnLiveVerticalAdapterJoinListener {
        fun onLiveJoinInteractionListener(liceModel: LiveModel)
    }

    /**
     * Looks up the child views of raw_live_favourite_items once per holder. tvLiveDuration and
     * tvliveDuration use the same id, so both names point at one TextView.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {

        val tvLiveTitle: TextView = view.findViewById(R.id.tvLiveTitle)
        val tvLiveName: TextView = view.findViewById(R.id.tvLiveName)
        val tvLiveDuration: TextView = view.findViewById(R.id.tvliveDuration)
        val tvJoinedCount: TextView = view.findViewById(R.id.tvJoinedCount)
        val tvDateTime: TextView = view.findViewById(R.id.tvDateTime)
        val tvliveDuration: TextView = view.findViewById(R.id.tvliveDuration)
        val ivLiveImages: ImageView = view.findViewById(R.id.ivLiveImages)
        val ivProfileImages: ImageView = view.findViewById(R.id.ivLiveProfileImage)
        val laJyoin: LinearLayout = view.findViewById(R.id.lay_join)
        val ivJoin: ImageView = view.findViewById(R.id.iv_join)
        val tvJoinText: TextView = view.findViewById(R.id.tv_jointext)
        val lay_main: RelativeLayout = view.findViewById(R.id.lay_status_bg)
        val lay_status_pading: RelativeLayout = view.findViewById(R.id.rv_status_pading)
        val tv_live_now: TextView = view.findViewById(R.id.tvLiveNow)
        val ivFav: ImageView = view.findViewById(R.id.ivFav)
        val ivUnFav: ImageView = view.findViewById(R.id.ivUnFav)

    }

    /**
     * Runs once for each new holder. Besides inflating the row, it fetches the database handle and
     * copies the listeners into the lateinit fields. attachToRoot is false because RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        db = AppDatabase.getDatabase(context)
        onLiveVerticalAdapterInteractionListener = onLiveVerticalAdapterInteraction
        onLivejoinInteractionListener = onLivejoinInteraction
        val v = LayoutInflater.from(context).inflate(R.layout.raw_live_favourite_items, parent, false)
        return ViewHolder(v, context)
    }

    /**
     * Using the position as the view type gives every row its own type, so a holder is only reused
     * for the same position. Backgrounds and padding that onBindViewHolder sets in only some
     * branches therefore do not carry over into another row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        // The list is force-unwrapped, so it must be non-null by the time RecyclerView asks for
        // the count.
        return liveModelArrayList!!.size
    }

    /**
     * Binds one row in stages: static text first, then the join icon chosen by price and
     * subscription, then the time-based status badge, and finally the images and click handlers.
     * The click lambdas capture possion, so they act on the model that sat at that index when the
     * row was bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, possion: Int) {
        val fontBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val fontLight = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        // Either subscription flag on its own counts as access to paid sessions in every check
        // below.
        val purchaseExists = MyApplication.prefs!!.subPurchase
        val purchaseExistsCompScc = MyApplication.prefs!!.compSubPurchase

        holder.tvLiveTitle.typeface = fontBold
        holder.tvLiveName.typeface = fontLight
        holder.tvJoinText.typeface = fontBold
        holder.tvLiveDuration.typeface = fontLight
        holder.tvDateTime.typeface = fontBold
        holder.tvJoinedCount.typeface = fontBold

        holder.tvLiveTitle.text =
            liveModelArrayList!![possion].title
        holder.tvLiveName.text =
            liveModelArrayList[possion].instructorName
        // A zero count hides the label with INVISIBLE rather than GONE, so the label keeps its
        // space in the layout.
        if(liveModelArrayList[possion].totalJoined.toString().equals("0")) {
            holder.tvJoinedCount.visibility= View.INVISIBLE}else
            { holder.tvJoinedCount.visibility= View.VISIBLE
                holder.tvJoinedCount.text=   liveModelArrayList[possion].totalJoined.toString()+" συμμετέχοντες"}
        holder.tvliveDuration.text=   "Διάρκεια: " + liveModelArrayList[possion].duration    .toString() + " Λεπτά"
        // Only the exact string "Paid" takes the paid branch; any other value gets the free
        // styling. A paid session with a subscription looks the same as a free one. Without a
        // subscription it always shows lock_live, though a joined session still gets the joined
        // background and padding.
        if (liveModelArrayList[possion].paidFree == "Paid") {
            if (purchaseExists || purchaseExistsCompScc) {
                // joined is force-unwrapped here and in the other branches, so each model must
                // carry a non-null joined flag.
                val joins = liveModelArrayList[possion].joined!!
                if (joins) {
                    Glide.with(context).load(R.drawable.ic_joined)
                        .optionalCircleCrop()
                        .into(holder.ivJoin)
                    holder.tvJoinText.text = "Σε περιμένουμε!"
                    holder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_joined)
                    val padding = context.getResources().getDimension(R.dimen._7sdp).toInt()
                    holder.lay_status_pading.setPadding(padding, padding, padding, padding)
                } else {
                    Glide.with(context).load(R.drawable.ic_join)
                        .optionalCircleCrop()
                        .into(holder.ivJoin)
                    holder.tvJoinText.text = "Έλα στην Ομάδα"
                }
            } else {
                val joins = liveModelArrayList[possion].joined!!
                if (joins) {
                    Glide.with(context).load(R.drawable.lock_live)
                        .optionalCircleCrop()
                        .into(holder.ivJoin)
                    holder.tvJoinText.text = "Σε περιμένουμε!"
                    holder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_joined)
                    val padding = context.getResources().getDimension(R.dimen._7sdp).toInt()
                    holder.lay_status_pading.setPadding(padding, padding, padding, padding)
                } else {
                    Glide.with(context).load(R.drawable.lock_live)
                        .optionalCircleCrop()
                        .into(holder.ivJoin)
                    holder.tvJoinText.text = "Έλα στην Ομάδα"
                }

            }

        } else {
            val joins = liveModelArrayList[possion].joined!!
            if (joins) {
                Glide.with(context).load(R.drawable.ic_joined)
                    .optionalCircleCrop()
                    .into(holder.ivJoin)
                holder.tvJoinText.text = "Σε περιμένουμε!"
                holder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_joined)
                val padding = context.getResources().getDimension(R.dimen._7sdp).toInt()
                holder.lay_status_pading.setPadding(padding, padding, padding, padding)
            } else {
                Glide.with(context).load(R.drawable.ic_join)
                    .optionalCircleCrop()
                    .into(holder.ivJoin)
                holder.tvJoinText.text = "Έλα στην Ομάδα"
            }
        }

        try {
            // formatedate catches its own parse errors and returns an empty string, so a bad
            // startDateTime leaves the date label blank without reaching this catch.
            val formattedDate = formatedate(liveModelArrayList[possion].startDateTime.toString())
            holder.tvDateTime.text = formattedDate
            println("Given Time  : $formattedDate")
        } catch (e: Exception) {
            e.printStackTrace()
        }



        // Today Live and Upcoming
        val sessionDateTime = getdatetime(liveModelArrayList[possion].startDateTime.toString())
        val startTime = gettime(liveModelArrayList[possion].startDateTime.toString())
        // getdate and the device date on the next line use the same dd/MM/yyyy pattern, so string
        // equality below means the session falls on today's calendar day.
        var etStartDate = getdate(liveModelArrayList[possion].startDateTime.toString())
        var date = SimpleDateFormat("dd/MM/yyyy").format(Date())
        println(" Curunt DATE is  " + date)
        println(" Session DATE is  " + sessionDateTime)
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        // Parsing the day-only string gives midnight at the start of the session's day. An empty
        // string from a failed parse leaves SessionDate null, which skips the ended branch further
        // down.
        val SessionDate = if (etStartDate.isEmpty()) null else sdf.parse(etStartDate)


        // Sessions dated today are compared by clock time; sessions on any other day are handled
        // in the else branch by date alone.
        if (etStartDate == date) {
            var hour: Int = 0
            var minute: Int = 0
            val c = Calendar.getInstance()
            val dateFormat = SimpleDateFormat("HH:mm")
            val currentTime = dateFormat.format(c.time)
            val getStartTime = startTime.toString()
            val getDuration = liveModelArrayList[possion].duration!!.toInt()
            // gettime returns zero-padded 24-hour HH:mm, and both this split and the string
            // comparison below rely on that form.
            hour = getStartTime.split(":").get(0).toInt()
            minute = getStartTime.split(":").get(1).toInt()
            // Start and end are turned into minutes since midnight. A start of 18:30 with a
            // duration of 45 gives 1110, so the end is 1155.
            val timeToMinutes = hour * 60 + minute
            val timeInMinutes = timeToMinutes + getDuration
            // Zero-padded HH:mm strings sort in the same order as the times they show, so "09:30"
            // compares below "10:05". This line therefore checks that the start time has been
            // reached.
            if (getStartTime.compareTo(currentTime) <= 0) {
                // Compares the current minute of the day with the end. At 19:00 the value is 1140,
                // which is not above 1155, so the row is badged live. At 19:20 the value is 1160,
                // so the row falls to the ended branch.
                if (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) <= timeInMinutes) {
                    holder.tv_live_now.text = "Ζωντανά Τώρα!"
                    holder.tv_live_now.visibility = View.VISIBLE
                    holder.tv_live_now.setBackgroundResource(R.drawable.drawable_transperent_card_live_now_bg)
                    holder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_live)
                    val padding = context.getResources().getDimension(R.dimen._7sdp).toInt()
                    holder.lay_status_pading.setPadding(padding, padding, padding, padding)
                } else {
                    holder.ivJoin.visibility = View.VISIBLE
                    holder.tv_live_now.visibility = View.GONE
                    holder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_watch_reply)
                    holder.tv_live_now.setBackgroundResource(R.drawable.drawable_transperent_card_watch_replay_bg)
                    holder.tv_live_now.text = "Τέλος. Δείτε Ξανά"
                    holder.tv_live_now.visibility = View.VISIBLE
                    val padding = context.getResources().getDimension(R.dimen._7sdp).toInt()
                    holder.lay_status_pading.setPadding(padding, padding, padding, padding)

                    val joins = liveModelArrayList[possion].joined!!
                    if (joins) {
                        holder.laJyoin.visibility = View.GONE
                    } else {
                        holder.laJyoin.visibility = View.GONE
                    }
                    // The join row is made visible only for paid sessions when neither
                    // subscription flag is set.
                    if (liveModelArrayList[possion].paidFree == "Paid") {
                        if (!purchaseExists && !purchaseExistsCompScc) {
                            holder.laJyoin.visibility= View.VISIBLE
                        } else {
                            holder.laJyoin.visibility= View.GONE
                        }
                    }else{
                        holder.laJyoin.visibility= View.GONE
                    }


                }
            } else {
                // The session is dated today but has not started yet, so the badge is hidden and
                // the row keeps the styling from the join section.
                holder.tv_live_now.visibility = View.GONE
            }
        } else {

            val currentDate = Date()
            // Reached for days other than today. after() is true only once the session day's
            // midnight has passed, so past days get the replay styling. Future days leave the
            // badge as the layout defines it.
            if (SessionDate != null && currentDate.after(SessionDate)) {
                holder.lay_main.setBackgroundResource(R.drawable.round_corner_gradiant_watch_reply)
                holder.tv_live_now.setBackgroundResource(R.drawable.drawable_transperent_card_watch_replay_bg)
                holder.tv_live_now.text = "Τέλος. Δείτε Ξανά"
                holder.tv_live_now.visibility = View.VISIBLE
                holder.ivJoin.visibility = View.VISIBLE
                holder.laJyoin.visibility = View.GONE
                val padding = context.getResources().getDimension(R.dimen._7sdp).toInt()
                holder.lay_status_pading.setPadding(padding, padding, padding, padding)

                // Watch Replay Paid Flag
                val joins = liveModelArrayList[possion].joined!!
                if (joins) {
                    holder.laJyoin.visibility = View.GONE
                } else {
                    holder.laJyoin.visibility = View.GONE
                }
                if (liveModelArrayList[possion].paidFree == "Paid") {
                    if (!purchaseExists && !purchaseExistsCompScc) {
                        holder.laJyoin.visibility= View.VISIBLE
                    } else {
                        holder.laJyoin.visibility= View.GONE
                    }
                }else{
                    holder.laJyoin.visibility= View.GONE
                }

            }
        }

        holder.laJyoin.visibility= View.GONE

        holder.laJyoin.visibility= View.GONE

        // The banner shows a gray placeholder until loaded, caches both source and transformed
        // images on disk, and cross-fades in.
        Glide.with(context).load(liveModelArrayList[possion].bannerImage)
            .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.ivLiveImages)
        Glide.with(context).load(liveModelArrayList[possion].instructorImage).optionalCircleCrop().into(holder.ivProfileImages)


        holder.ivLiveImages.setOnClickListener { v ->
            onLiveVerticalAdapterInteractionListener.onLiveVerticalAdapterInteractionListener(liveModelArrayList[possion])
        }
        // The filled icon removes the favourite. The icons swap at once, the session id is sent
        // with the "sessions" type, and when the host is FavoriteActivity it is asked to reload
        // its data.
        holder.ivFav.setOnClickListener { v ->
            holder.ivUnFav.visibility = View.VISIBLE
            holder.ivFav.visibility = View.GONE
            Utils.callUnFavourite("sessions", liveModelArrayList[possion].sessionId.toString())
            if(context is FavoriteActivity){
                (context as FavoriteActivity).refreshData()
            }
        }

        // The reverse swap, which adds the favourite without asking the host to refresh.
        holder.ivUnFav.setOnClickListener { v ->
            holder.ivUnFav.visibility = View.GONE
            holder.ivFav.visibility = View.VISIBLE
            Utils.callFavourite("sessions", liveModelArrayList[possion].sessionId.toString())

        }
        // Here only the exact string "Free" skips the subscription check. Any other value, "Paid"
        // included, needs one of the subscription flags; without one, the subscription screen
        // opens instead of the listener being called.
        holder.laJyoin.setOnClickListener { v ->
            if(liveModelArrayList[possion].paidFree =="Free"){
                onLivejoinInteractionListener.onLiveJoinInteractionListener(liveModelArrayList[possion])

            }else {
                if (purchaseExists || purchaseExistsCompScc) {
                    onLivejoinInteractionListener.onLiveJoinInteractionListener(liveModelArrayList[possion])

                } else {
                    val intent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }




    }

    // Formats minutes since midnight as HH:mm
    fun ConvertMinutesTimeToHHMMString(minutesTime: Int): String {
        val df = SimpleDateFormat("HH:mm")
        df.timeZone = TimeZone.getTimeZone("UTC")
        // Treats the minutes as an offset from the epoch and formats it in UTC so the local zone
        // adds no shift. For example, 135 becomes 8,100,000 ms and "02:15". Values of a day or
        // more wrap, so 1500 gives "01:00".
        return df.format(Date(minutesTime * 60 * 1000L))
    }

    /**
     * Builds the list label from a timestamp with a numeric offset: day, Greek month abbreviation,
     * "|", then 12-hour time with an AM/PM marker. It returns an empty string if parsing fails.
     */
    fun formatedate(date: String):String{
        var formattedDate = ""
        try {
            val formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            val etW3: DateTime = formatter.parseDateTime(date)
            val fmt = DateTimeFormat.forPattern("dd")
            // MMM prints in the default locale, and MonthEnglishtoGreece only replaces English
            // abbreviations, so under another locale the month name passes through unchanged.
            val fmt2 = DateTimeFormat.forPattern("MMM")
            val fmt3 = DateTimeFormat.forPattern("hh:mm a")
            val val32 = fmt.print(etW3).toString()
            var val322 = fmt2.print(etW3).toString()
            val val3222 = fmt3.print(etW3).toString()
            val val32222 = MonthEnglishtoGreece(val322)
            formattedDate = "$val32 $val32222 | $val3222"

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate
    }
    /**
     * Maps three-letter English month abbreviations to Greek ones; any other input, including an
     * empty string, is returned as given.
     */
    fun MonthEnglishtoGreece(monthname:String):String {

        var monthGreece =monthname
        if (monthname == "Jan") {
            monthGreece = "Ιαν"
        }  else if (monthname == "Feb") {
            monthGreece = "Φεβ"
        }  else if (monthname == "Mar") {
            monthGreece = "Μάρ"
        }  else if (monthname == "Apr") {
            monthGreece = "Απρ"
        }  else if (monthname == "May") {
            monthGreece = "Μάη"
        }  else if (monthname == "Jun") {
            monthGreece = "Ιουν"
        }  else if (monthname == "Jul") {
            monthGreece = "Ιουλ"
        }  else if (monthname == "Aug") {
            monthGreece = "Αυγ"
        }  else if (monthname == "Sep") {
            monthGreece = "Σεπ"
        }  else if (monthname == "Oct") {
            monthGreece = "Οκτ"
        }  else if (monthname == "Nov") {
            monthGreece = "Νοε"
        }  else if (monthname == "Dec") {
            monthGreece = "Δεκ"
        }
        return monthGreece
    }
    /**
     * Returns the timestamp's day as dd/MM/yyyy for the same-day check, or "" when parsing fails.
     * Joda's parser converts the parsed instant to the default zone unless offset parsing is
     * requested, so this is the device's local day.
     */
    fun getdate(date: String): String {
        var date2 = ""
        try {
            val formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            val etW3: DateTime = formatter.parseDateTime(date)
            val fmt = DateTimeFormat.forPattern("dd/MM/yyyy")
            println(fmt.print(etW3))
            date2 = fmt.print(etW3).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return date2
    }

    /**
     * Uses the same parse as getdate and formats the result as date plus 12-hour time with an
     * AM/PM marker, or "" on failure.
     */
    fun getdatetime(date: String): String {
        var date2 = ""
        try {
            val formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            val etW3: DateTime = formatter.parseDateTime(date)
            val fmt = DateTimeFormat.forPattern("dd/MM/yyyy hh:mm a")
            println(fmt.print(etW3))
            date2 = fmt.print(etW3).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return date2
    }

    /**
     * Returns the start as 24-hour HH:mm in the device zone, or "" on failure.
     */
    fun gettime(date: String): String {
        var time = ""
        try {
            val formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            val etW3: DateTime = formatter.parseDateTime(date)
            val fmt = DateTimeFormat.forPattern("HH:mm")
            println(fmt.print(etW3))
            time = fmt.print(etW3).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return time
    }
}
