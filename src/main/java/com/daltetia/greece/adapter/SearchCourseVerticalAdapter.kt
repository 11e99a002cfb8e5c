/*
 * Binds a nullable list of CourseModel items to search-result rows, each showing a title,
 * subtitle, completion badge, price label, background image and a favourite toggle.
 * onCreateViewHolder opens the database and copies the constructor listener into the lateinit
 * field that the click handlers read, so a view must be created before any bind. Each bind loads
 * three typefaces from assets, looks up a download record keyed by the image's file name, loads
 * the image with Glide, and wires up the clicks. Tapping the image hands the course to the
 * listener; the two heart icons flip the model's fav flag, mark course data as changed in prefs,
 * and call Utils with "courses" and the course id.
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

/**
 * The list is nullable, but getItemCount and onBindViewHolder dereference it with !!, so a null
 * list throws as soon as RecyclerView asks for the count.
 */
class SearchCourseVerticalAdapter(val courseModelArrayList: ArrayList<CourseModel>?, var onCourseVerticalAdapterInteraction: OnCourseVerticalAdapterInteractionListener, val context:Context):
    RecyclerView.Adapter<SearchCourseVerticalAdapter.ViewHolder>() {

    /**
     * Filled from the constructor listener in onCreateViewHolder; every click handler reads this
     * field.
     */
    lateinit var onCourseVerticalAdapterInteractionListener: OnCourseVerticalAdapterInteractionListener
    private lateinit var db: AppDatabase

    /**
     * These three fields are shared by all rows and are overwritten on every bind.
     */
    private var imgPath: String? = null
    private var filenameImg: String? = null
    private var downloadFileModelImg: DownloadFileModel? = null



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchCourseVerticalAdapter.ViewHolder {
        db = AppDatabase.getDatabase(context)
        onCourseVerticalAdapterInteractionListener = onCourseVerticalAdapterInteraction
        val view = LayoutInflater.from(context).inflate(R.layout.raw_course_search_items, parent, false)
        return ViewHolder(view,context)
    }

    override fun getItemCount(): Int {
        // Throws NullPointerException when the list is null.
        return courseModelArrayList!!.size
    }

    override fun onBindViewHolder(viewHolder: SearchCourseVerticalAdapter.ViewHolder, possion: Int) {
        // The three typefaces are created from assets again on each bind.
        val typefaceBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val typefaceReg = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val typefaceLight = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
        viewHolder.tvCommonPrice.typeface = typefaceBold
        viewHolder.tvCourseTitle.typeface = typefaceBold
        viewHolder.tvCourseSubTitle.typeface = typefaceLight
       viewHolder.tvCourseTitle.text = courseModelArrayList!![possion].title
        viewHolder.tvCourseSubTitle.text = courseModelArrayList[possion].subTitle

        // complited is compared as the string "true", so any other value, including null, hides
        // the badge.
        val whatIs = courseModelArrayList[possion].complited
        if (whatIs =="true") {
            viewHolder.ivcompleted.visibility = View.VISIBLE
        }else{
            viewHolder.ivcompleted.visibility = View.GONE

        }

        viewHolder.tvCourseTitle.text = courseModelArrayList[possion].title
        // The app-wide compSubPurchase pref, or a paidFree value of "free" in any case, shows the
        // Free label; otherwise "subscribed" in courseSubscription shows Purchased.
        if (MyApplication.prefs!!.compSubPurchase || "free".equals(courseModelArrayList[possion].paidFree, ignoreCase = true)) {
            viewHolder.tvCommonPrice.text = context.getString(R.string.free)
        }else{
            if ("subscribed".equals(courseModelArrayList[possion].courseSubscription, ignoreCase = true)) {
                viewHolder.tvCommonPrice.text = context.getString(R.string.str_purchased)
            }
        }

        imgPath = ""
        imgPath = courseModelArrayList[possion].backgroundImage
        if (imgPath != null) {
            // Keeps the text after the last '/', e.g. ".../img/course1.jpg" gives "course1.jpg";
            // with no slash, lastIndexOf returns -1 and the whole string is kept.
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)
        }


        if (filenameImg != null) {
            downloadFileModelImg = (db.downloadDao().loadDownloadFile(filenameImg!!))  //find the data in databse
        }

        // Shows a blue-gray placeholder, resizes to a _200sdp square, and caches both the source
        // and the transformed image on disk.
        Glide.with(context)
            .load(courseModelArrayList[possion].backgroundImage)
            .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
            .apply(RequestOptions()
                .override(context.resources.getDimension(R.dimen._200sdp).toInt(), context.resources.getDimension(R.dimen._200sdp).toInt()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(viewHolder.ivCourseImages)

        viewHolder.ivCourseImages.setOnClickListener {
            onCourseVerticalAdapterInteractionListener.onCourseVerticalAdapterInteractionListener(courseModelArrayList[possion])
        }

        // Exactly one of the two heart icons is visible, matching the model's fav flag.
        if (courseModelArrayList[possion].fav){
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
        }else{
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
        }
        // The model is updated as well as the icons, so a later rebind of this row shows the same
        // state.
        viewHolder.ivFav.setOnClickListener {
            courseModelArrayList[possion].fav = false
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_course_data_change = true
            Utils.callUnFavourite("courses", courseModelArrayList[possion].courseId.toString())
        }
        viewHolder.ivUnFav.setOnClickListener {
            courseModelArrayList[possion].fav = true
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_course_data_change = true
            Utils.callFavourite("courses", courseModelArrayList[possion].courseId.toString())
        }
    }

   /**
    * Looks up the row's seven views once per inflated layout.
    */
   class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val tvCourseSubTitle: TextView = view.findViewById(R.id.tvCourseSubTitle)
        val tvCourseTitle: TextView = view.findViewById(R.id.tvCourseTitle)
        val tvCommonPrice: TextView = view.findViewById(R.id.tvCommonPrice)
        val ivCourseImages: ImageView = view.findViewById(R.id.ivCourseImages)
        val ivcompleted : ImageView = view.findViewById(R.id.iv_completed)
        val ivFav : ImageView = view.findViewById(R.id.ivFav)
        val ivUnFav : ImageView = view.findViewById(R.id.ivUnFav)
    }

    interface OnCourseVerticalAdapterInteractionListener {
        fun onCourseVerticalAdapterInteractionListener(courseModel: CourseModel)
    }
}
