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
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.LessonModel

/**
 * Adapter class to show Lesson List
 * */
class UltraPagerAdapter(
    private val context: Context,
    private val lessonModelArrayList: ArrayList<LessonModel>?,
    private val onLessonUltraPagerAdapterInteractionListener: OnLessonUltraPagerAdapterInteractionListener
) : PagerAdapter() {

    /**
     * Click handlers read this property when the click happens, so reassigning it redirects clicks
     * on pages that already exist.
     */
    var listner: OnLessonUltraPagerAdapterInteractionListener =
        onLessonUltraPagerAdapterInteractionListener

    override fun getCount(): Int {//number of items
        // A null list throws NullPointerException. An empty list gives a pager with no pages.
        return lessonModelArrayList!!.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        //Getting LayoutInflater to inflate view
        val inflater = LayoutInflater.from(container.context)
        // Inflating with a null parent ignores the root's layout_* attributes, so the page takes
        // the container's default layout params in addView.
        val linearLayout = inflater.inflate(R.layout.raw_common_items_pager, null)
        // Throws ClassCastException if the layout root is not a LinearLayout. destroyItem depends
        // on the same type.
        linearLayout as LinearLayout
        //Getting our custom fonts from Assets folder
        val tfBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val tfRegular = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val tfLight = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        //initializing views of the page
        val tvCommonItemName =
            linearLayout.findViewById<View>(com.daltetia.greece.meditation.R.id.tvCommonItemName) as TextView
        val ivCommonItem =
            linearLayout.findViewById<View>(com.daltetia.greece.meditation.R.id.ivCommonItem) as ImageView
        val ivCommonItemLock = linearLayout.findViewById<View>(R.id.ivCommonItemLock) as ImageView
        val tvCommonItemTime =
            linearLayout.findViewById<View>(com.daltetia.greece.meditation.R.id.tvCommonItemTime) as TextView

        //assigning Custom Font
        tvCommonItemName.typeface = tfBold
        tvCommonItemTime.typeface = tfLight

        //if user is subscribed
        val subPurchase = MyApplication.prefs!!.subPurchase
        // Captured by the click listener, so a change in subscription only applies to pages
        // created afterwards.
        val compSubPurchase = MyApplication.prefs!!.compSubPurchase

        //setting Lesson Name
        tvCommonItemName.text = lessonModelArrayList!![position].lessonNo

        //Getting minutes and second
        val minute = lessonModelArrayList[position].minute.toString()
        val second = lessonModelArrayList[position].second.toString()

        //Creating Options for glide
        val requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)

        //Loading image into image view by Glide
        Glide.with(context).load(lessonModelArrayList[position].imageFile)
            .placeholder(
                ColorDrawable(
                    ContextCompat.getColor(
                        context,
                        R.color.ic_blue_gray_500
                    )
                )
            )
            .transition(DrawableTransitionOptions.withCrossFade())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(ivCommonItem)


        //Setting minutes and seconds into the view
        if (minute != "null") {
            // Seconds are zero-padded to two digits, so minute 3 and second 5 show as "3:05" plus
            // the str_time suffix.
            tvCommonItemTime.text = "$minute:${second.padStart(2, '0')}${context.getString(R.string.str_time)}"
        } else {
            tvCommonItemTime.text =
                "${"0:00"}${context.getString(R.string.str_time)}"
        }


        /*
        * If Lesson is Paid and user is not subscribed then show
        * the lock
        *
        * Other wise vice versa
        * */

        if (lessonModelArrayList[position].paidFree.equals("free", true))
            // Only "free", ignoring case, always hides the lock. Any other value shows it unless
            // one of the subscription flags is set.
            ivCommonItemLock.visibility = View.GONE
        else if (!(subPurchase || compSubPurchase))
            ivCommonItemLock.visibility = View.VISIBLE
        else
            ivCommonItemLock.visibility = View.GONE


        //Handling click event on image view
        ivCommonItem.setOnClickListener {
            //If Lesson is free
            if (lessonModelArrayList[position].paidFree.equals("free", true)) {
                // Uses the same free, paid and subscribed rules as the lock icon above.
                listner.onLessonUltraPagerAdapterInteractionListener(
                    lessonModelArrayList[position]
                )
            } else {
                //If Lesson is Paid and user is not subscribed to the app
                if (!subPurchase && !compSubPurchase) {
                    val subScriptionActivityIntent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(subScriptionActivityIntent)
                } else {
                    //if is Paid and user is subscribe to the app
                    listner.onLessonUltraPagerAdapterInteractionListener(
                        lessonModelArrayList[position]
                    )
                }
            }
        }

        // Every page gets this same id.
        linearLayout.id = R.id.item_id
        // The page must be added to the container here, and it is returned as the key that
        // isViewFromObject matches.
        container.addView(linearLayout)
        return linearLayout
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        // Removes the same LinearLayout that instantiateItem returned as this page's key.
        container.removeView(`object` as LinearLayout)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Works because instantiateItem returns the page view itself as its key object.
        return view == `object`
    }


    //interface to notify of item click
    interface OnLessonUltraPagerAdapterInteractionListener {
        fun onLessonUltraPagerAdapterInteractionListener(lessonModel: LessonModel)
    }
}
