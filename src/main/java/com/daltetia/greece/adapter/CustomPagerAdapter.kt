/*
 * Builds the pages of a featured-items pager. Each page shows an image loaded with Glide,
 * center-cropped, and a bold title. A tap on the image sends that page's FeaturedModel to the
 * listener. Each page view is added to the container in instantiateItem and is also the key object
 * returned to the pager. destroyItem removes that view, and isViewFromObject matches a page to its
 * view by equality. No pager state is saved or restored.
 */
package com.daltetia.greece.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.daltetia.greece.R
import com.daltetia.greece.model.FeaturedModel

class CustomPagerAdapter(
    private val context: Context,
    private val vAutoViewPagerItemClickListner: AutoViewPagerItemClickListner,
    private val imageModelArrayList: ArrayList<FeaturedModel>
) : PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Copied from the constructor listener every time a page is created, so it stays null until
     * the first page exists.
     */
    private var autoViewPagerItemClickListner: AutoViewPagerItemClickListner? = null

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return imageModelArrayList.size
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        autoViewPagerItemClickListner = vAutoViewPagerItemClickListner

        // The layout is inflated without attaching it, so the addView call below can place it.
        val imageLayout = inflater.inflate(R.layout.viewpager_item, view, false)!!

        // The bold font is loaded from assets once for each page that is created.
        val typefaceBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")

        val ivViewPagerItem = imageLayout.findViewById<View>(R.id.ivViewPagerItem) as ImageView
        val btnViewPagerItem = imageLayout.findViewById<View>(R.id.btnViewPagerItem) as Button
        val tvViewPagerItem = imageLayout.findViewById<View>(R.id.tvViewPagerItem) as TextView
        tvViewPagerItem.typeface = typefaceBold

        Glide.with(context).load(imageModelArrayList[position].backgroundImage).centerCrop().into(ivViewPagerItem)

        tvViewPagerItem.text = imageModelArrayList[position].title

        // The page is inserted at index 0 of the container instead of being added at the end.
        view.addView(imageLayout, 0)

        // The click sends the featured item for this page's position, but only once a listener has
        // been copied in.
        ivViewPagerItem.setOnClickListener {
            if (autoViewPagerItemClickListner != null) {
                autoViewPagerItemClickListner!!.onAutoViewPagerItemClickListner(imageModelArrayList[position])
            }
        }


        return imageLayout
    }

    /**
     * The key object is the page view itself, so a page matches only its own view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    /**
     * The adapter keeps no state of its own, so restoreState does nothing and saveState returns
     * null.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    override fun saveState(): Parcelable? {
        return null
    }


    interface AutoViewPagerItemClickListner {
        fun onAutoViewPagerItemClickListner(featuredModel: FeaturedModel)
    }
}
