/*
 * Shows course cards in a RecyclerView, one raw_common_items view per CourseHomeModel, each with
 * its title and a background image that Glide loads from the model. Tapping the image hands that
 * course to the listener given in the constructor. onCreateViewHolder copies that listener into
 * the lateinit field the click handler reads, so clicks depend on a holder having been created
 * first.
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
import com.daltetia.greece.R
import com.daltetia.greece.model.CourseHomeModel

import java.util.ArrayList

class CourseAdapter(
    val courseArrayList: ArrayList<CourseHomeModel>?,
    var onCourseAdapterInteraction: OnCourseAdapterInteractionListener

    , val context: Context) : RecyclerView.Adapter<CourseAdapter.ViewHolder>() {
    /**
     * Assigned in onCreateViewHolder from onCourseAdapterInteraction and read only in the image
     * click handler.
     */
    lateinit var onCourseAdapterInteractionListener: OnCourseAdapterInteractionListener

    interface OnCourseAdapterInteractionListener {
        fun onCourseAdapterInteractionListener(courseModel: CourseHomeModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        this.onCourseAdapterInteractionListener = this.onCourseAdapterInteraction
        val view =
            LayoutInflater.from(context).inflate(R.layout.raw_common_items, parent, false)
        return ViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        // Throws a NullPointerException if the adapter was given a null list.
        return courseArrayList!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        val tfBold: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val tfRegular: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val tfLight: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        viewHolder.tvCommonItemName.typeface = tfRegular
        viewHolder.tvCommonItemTime.typeface = tfLight

        val requestOptions: RequestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
        // Glide shows a solid blue-gray placeholder until the image arrives, then cross-fades to
        // it; DiskCacheStrategy.ALL caches both the fetched source and the transformed result on
        // disk, so scrolling back to a card can avoid another fetch.
        Glide.with(context)
            .load(courseArrayList!![possion].backgroundImage)
            .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(viewHolder.ivCommonItem)

        viewHolder.tvCommonItemName.text = courseArrayList[possion].title

        // Only the image is clickable; tapping the title does not reach the listener. The position
        // is captured at bind time, like the title and image above.
        viewHolder.ivCommonItem.setOnClickListener {
            onCourseAdapterInteractionListener.onCourseAdapterInteractionListener(
                courseArrayList[possion]
            )
        }

    }

    /**
     * Holds the card's views, found once when the layout is inflated.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val tvCommonItemName = view.findViewById<TextView>(R.id.tvCommonItemName)
        val tvCommonItemTime = view.findViewById<TextView>(R.id.tvCommonItemTime)
        val ivCommonItem = view.findViewById<ImageView>(R.id.ivCommonItem)
        val ivCommonItemDownload = view.findViewById<ImageView>(R.id.ivCommonItemDownload)

    }
}
