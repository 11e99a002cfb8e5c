/*
 * Binds favorited courses into RecyclerView rows showing title, subtitle, a completed badge, a
 * price label and a remote background image. onCreateViewHolder opens the database and copies the
 * constructor listener into the lateinit field, and onBindViewHolder then reads both. The favorite
 * and unfavorite icons swap with each other and call Utils with the row's course id. Unfavoriting
 * inside a FavoriteActivity also tells that activity to refresh. Tapping the image hands the
 * course model to the listener.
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
import com.daltetia.greece.activity.FavoriteActivity
import com.daltetia.greece.model.CourseModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.Utils

/**
 * Takes a nullable course list, the listener for image taps, and the Context used for inflation,
 * fonts, strings, Glide and the database. The list must be non-null once the RecyclerView asks for
 * its size or binds a row, because it is unwrapped with !!.
 */
class FavoriteCourseVerticalAdapter(
    val courseModelArrayList: ArrayList<CourseModel>?,
    var onCourseVerticalAdapterInteraction: OnCourseVerticalAdapterInteractionListener,
    val context: Context

) : RecyclerView.Adapter<FavoriteCourseVerticalAdapter.ViewHolder>() {
    lateinit var onCourseVerticalAdapterInteractionListener: OnCourseVerticalAdapterInteractionListener
    private lateinit var db: AppDatabase
    /**
     * This scratch state is held once for the whole adapter rather than per row, and each bind
     * writes it for the row being bound.
     */
    private var downloadFileModelImg: DownloadFileModel? = null
    private var filenameImg: String? = null
    private var imgPath: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Assigned here because RecyclerView creates a holder before binding any row, so the
        // lateinit db and listener are set before onBindViewHolder or a click reads them.
        db = AppDatabase.getDatabase(context)
        onCourseVerticalAdapterInteractionListener = onCourseVerticalAdapterInteraction
        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.raw_course_favorite_items, parent, false)

        return ViewHolder(view,context)
    }


    override fun getItemCount(): Int {
        return courseModelArrayList!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

        // Fonts are read from assets on every bind. Bold goes to the price and title, and Light
        // goes to the subtitle.
        val robotoBoldC = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val robotoMediumC = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val robotoRegularC = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
        viewHolder.tvCommonPrice.setTypeface(robotoBoldC)
        viewHolder.tvCourseTitle.setTypeface(robotoBoldC)
        viewHolder.tvCourseSubTitle.setTypeface(robotoRegularC)


        viewHolder.tvCourseTitle.text = (courseModelArrayList!!.get(possion).title)
        viewHolder.tvCourseSubTitle.text = courseModelArrayList.get(possion).subTitle

        // The comparison is case-sensitive, so only the exact string "true" shows the completed
        // badge and "True" hides it.
        if (courseModelArrayList.get(possion).complited.equals("true", ignoreCase = false)) {
            viewHolder.ivcompleted.visibility = View.VISIBLE
        } else {
            viewHolder.ivcompleted.visibility = View.GONE
        }
        viewHolder.tvCourseTitle.text = courseModelArrayList.get(possion).title

        // A subscription purchase recorded in prefs, or a paidFree value of "free" in any case,
        // shows the free label. Otherwise the purchased label is set only when courseSubscription
        // equals "subscribed", ignoring case.
        if (MyApplication.prefs!!.compSubPurchase || courseModelArrayList.get(possion).paidFree.equals("free",true)) {
            viewHolder.tvCommonPrice.text = context.getString(R.string.free)
        } else {
            if (courseModelArrayList.get(possion).courseSubscription.equals("subscribed",true)) {
                viewHolder.tvCommonPrice.text = context.getString(R.string.str_purchased)
            }
        }


        // Each bind resets the row to the favorited state before any click.
        viewHolder.ivFav.visibility = View.VISIBLE
        viewHolder.ivUnFav.visibility = View.GONE
        // Unfavoriting swaps the icons and sets the course-data-changed flag in prefs. It then
        // sends the removal for this course id and, when the host is FavoriteActivity, calls its
        // refreshData.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_course_data_change = true
            Utils.callUnFavourite("courses",courseModelArrayList.get(possion).courseId.toString())


            val mContext = context
            if (mContext is FavoriteActivity) {
                mContext.refreshData()
            }

        }
        // Re-favoriting mirrors the unfavorite path but does not call refreshData.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_course_data_change = true
            Utils.callFavourite("courses",courseModelArrayList.get(possion).courseId.toString())
        }


        imgPath = ""
        imgPath = courseModelArrayList[possion].backgroundImage
        if (imgPath != null) {
            // The filename is the text after the last slash. For example, "a/b/c.jpg" gives
            // lastIndexOf 3, so substring(4) is "c.jpg". A path with no slash gives index 0, which
            // keeps the whole string.
            val filenameIndex = imgPath!!.lastIndexOf("/") + 1
            filenameImg = imgPath!!.substring(filenameIndex)
        }
        if (filenameImg != null) {
            // Looks up the stored download record by that filename.
            downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)
        }
        // The image is loaded from its URL with a blue-gray placeholder and resized to a square of
        // the _200sdp dimension. Glide caches it on disk with DiskCacheStrategy.ALL and fades it
        // in.
        Glide.with(context)
            .load(courseModelArrayList[possion].backgroundImage)
            .placeholder(
                ColorDrawable(
                    ContextCompat.getColor(
                        context,
                        R.color.ic_blue_gray_500
                    )
                )
            )
            .apply(
                RequestOptions()
                    .override(
                        context.resources.getDimension(R.dimen._200sdp).toInt(),
                        context.resources.getDimension(R.dimen._200sdp).toInt()
                    )
            ).diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(viewHolder.ivCourseImages)


        // The click hands the whole CourseModel at this bound position to the listener.
        viewHolder.ivCourseImages.setOnClickListener {
            onCourseVerticalAdapterInteractionListener.onCourseVerticalAdapterInteractionListener(
                courseModelArrayList.get(possion)
            )
        }


    }

    /**
     * Looks up each row's child views once, at creation.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {

        val tvCourseSubTitle: TextView = view.findViewById(R.id.tvCourseSubTitle)
        val tvCourseTitle: TextView = view.findViewById(R.id.tvCourseTitle)
        val tvCommonPrice: TextView = view.findViewById(R.id.tvCommonPrice)
        val ivCourseImages: ImageView = view.findViewById(R.id.ivCourseImages)
        val ivcompleted: ImageView = view.findViewById(R.id.iv_completed)
        val ivFav: ImageView = view.findViewById(R.id.ivFav)
        val ivUnFav: ImageView = view.findViewById(R.id.ivUnFav)

    }

    /**
     * Implemented by the host to receive the course whose image was tapped.
     */
    interface OnCourseVerticalAdapterInteractionListener {
        fun onCourseVerticalAdapterInteractionListener(courseModel: CourseModel)
    }


}
