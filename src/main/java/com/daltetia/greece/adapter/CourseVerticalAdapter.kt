/*
 * Shows a list of courses as vertical rows, each with a title, a subtitle, a completed badge, a
 * price label, a background image, a tap target and a favourite toggle. onCreateViewHolder sets
 * the database handle and the listener field, and onBindViewHolder then reads both, so a holder
 * must be created before it is bound. That order is what RecyclerView does. Image taps send the
 * row's CourseModel to the listener. Favourite taps change the model in the list, set a
 * course-data-changed flag in MyApplication.prefs and call Utils to save the change.
 */
package com.daltetia.greece.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.Utils

class CourseVerticalAdapter (
    val courseModelArrayList: ArrayList<CourseModel>?,
    var onCourseVerticalAdapterInteraction: OnCourseVerticalAdapterInteractionListener,
    val context: Context) :
    RecyclerView.Adapter<CourseVerticalAdapter.ViewHolder>() {

    /**
     * Set from the constructor's listener in onCreateViewHolder. The image click handler in
     * onBindViewHolder reads it.
     */
    lateinit var onCourseVerticalAdapterInteractionListener: OnCourseVerticalAdapterInteractionListener
    /**
     * These three fields are scratch values shared by all rows. Every bind that has the values
     * writes over them.
     */
    private var imgPath: String? = null
    private var filenameImg: String? = null
    private var downloadFileModelImg: DownloadFileModel? = null
    /**
     * Assigned in onCreateViewHolder and used in onBindViewHolder to look up downloaded-file
     * records.
     */
    private lateinit var db:AppDatabase


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Both lateinit fields are set here, so they are ready before RecyclerView makes its first
        // bind call.
        db = AppDatabase.getDatabase(context)
        onCourseVerticalAdapterInteractionListener = onCourseVerticalAdapterInteraction
        val view = LayoutInflater.from(context).inflate(R.layout.raw_course_vertical_items, parent, false)
        return ViewHolder(view, context)
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        // The three fonts are loaded from assets on every bind. These file names must exist in the
        // assets folder.
        val typefaceBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val typeface = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val typefaceLight = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        viewHolder.tvCommonPrice.typeface = typefaceBold
        viewHolder.tvCourseTitle.typeface = typefaceBold
        viewHolder.tvCourseSubTitle.typeface = typefaceLight

        // The !! throws if the list is null. After it, the compiler treats the list as non-null
        // for the later index reads.
        viewHolder.tvCourseTitle.text = courseModelArrayList!![possion].title
        viewHolder.tvCourseSubTitle.text = courseModelArrayList[possion].subTitle


        // equals on a nullable String gives false for null, and the match is case-sensitive. So
        // null or "True" hides the badge.
        val compliteds: String? = courseModelArrayList[possion].complited
        if (compliteds.equals("true")) {
            viewHolder.ivcompleted.visibility = View.VISIBLE
        } else {
            viewHolder.ivcompleted.visibility = View.GONE
        }

        // A full subscription purchase, or a paidFree of "free" in any case, shows the free label.
        // Otherwise "subscribed" shows purchased. Any other value leaves the label as it is.
        if (MyApplication.prefs!!.compSubPurchase || courseModelArrayList[possion].paidFree.equals("free", true)) {
            viewHolder.tvCommonPrice.text = context.getString(R.string.free)
        } else {
            if (courseModelArrayList[possion].courseSubscription.equals("subscribed", true)){
                viewHolder.tvCommonPrice.text = context.getString(R.string.str_purchased)
            }
        }

        // Takes the part after the last slash, so "x/img/a.png" gives "a.png". With no slash,
        // lastIndexOf returns -1 and the whole string is used. A null image keeps the file name
        // from the previous bind.
        imgPath = ""
        imgPath = courseModelArrayList[possion].backgroundImage
        if (imgPath != null) {
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)
        }

        if (filenameImg != null) {
            // The record found for that file name is kept in downloadFileModelImg.
            downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)
        }
        // Loads the image over a blue-gray placeholder, resized to a 200sdp square. All disk
        // caching is on and the image fades in.
        Glide.with(context).load(courseModelArrayList[possion].backgroundImage)
            .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
            .apply(
                RequestOptions()
                    .override(
                        context.resources.getDimension(R.dimen._200sdp).toInt(),
                        context.resources.getDimension(R.dimen._200sdp).toInt()
                    )
            )
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(viewHolder.ivCourseImages)



        // The click sends the course at the position this row was bound with.
        viewHolder.ivCourseImages.setOnClickListener { onCourseVerticalAdapterInteractionListener.onCourseVerticalAdapterInteractionListener(courseModelArrayList[possion]) }

        // Exactly one of the two favourite icons is visible, matching the model's fav value.
        if (courseModelArrayList[possion].fav) {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
        } else {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
        }

        // Tapping the filled icon shows the empty icon and clears fav in the model. It then calls
        // unfavourite with type "courses" and the course id as text.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_course_data_change = true
            courseModelArrayList[possion].fav = false
            Utils.callUnFavourite("courses", courseModelArrayList[possion].courseId.toString())
        }

        // This is the mirror of the handler above. It shows the filled icon, sets fav and calls
        // favourite.
        viewHolder.ivUnFav.setOnClickListener {
            MyApplication.prefs!!.is_course_data_change = true
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            courseModelArrayList[possion].fav = true
            Utils.callFavourite("courses", courseModelArrayList[possion].courseId.toString())
        }
    }




    /**
     * Throws if the list is null.
     */
    override fun getItemCount(): Int {
        return courseModelArrayList!!.size
    }

    /**
     * Finds each row view once, when the holder is created, so binding does not search the layout
     * again.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val tvCourseSubTitle: TextView = view.findViewById(R.id.tvCourseSubTitle) as TextView
        val tvCourseTitle: TextView = view.findViewById(R.id.tvCourseTitle) as TextView
        val tvCommonPrice: TextView = view.findViewById(R.id.tvCommonPrice) as TextView
        val ivCourseImages: ImageView = view.findViewById(R.id.ivCourseImages) as ImageView
        val ivcompleted: ImageView = view.findViewById(R.id.iv_completed) as ImageView
        val ivFav = view.findViewById<ImageView>(R.id.ivFav)
        val ivUnFav = view.findViewById<ImageView>(R.id.ivUnFav)

    }

    /**
     * The host implements this to receive the course whose image was tapped.
     */
    interface OnCourseVerticalAdapterInteractionListener {
        fun onCourseVerticalAdapterInteractionListener(courseModel: CourseModel)
    }
}
