/*
 * Fills a RecyclerView with sleep items from the given list, each in a raw_common_items row
 * showing image, title and duration. onCreateViewHolder copies the constructor listener into a
 * lateinit field before any row is bound, and onBindViewHolder reads the subscription flags from
 * MyApplication.prefs for each row it binds. Those flags decide whether the download icon shows
 * and what a tap on the image does: free items, or any item when either flag is set, go to the
 * listener, and otherwise SubScriptionActivity opens.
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
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.SleepModel

/**
 * Adapter class to show Sleep List
 * */
class SleepAdapter(
    val sleepArrayList: ArrayList<SleepModel>?,
    var onSleepAdapterInteraction: OnSleepAdapterInteractionListener,
    val context: Context
) : RecyclerView.Adapter<SleepAdapter.ViewHolder>() {

    /**
     * Set in onCreateViewHolder, which runs before any bind, so click handlers never read it
     * uninitialised.
     */
    lateinit var onSleepAdapterInteractionListener: OnSleepAdapterInteractionListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        onSleepAdapterInteractionListener = onSleepAdapterInteraction
        val v = LayoutInflater.from(context).inflate(R.layout.raw_common_items, parent, false)
        return ViewHolder(v, context)
    }

    override fun getItemCount(): Int {
        // Throws if the list passed in is null.
        return sleepArrayList!!.size
    }

    /**
     * The flags read here are captured by the click listener, so a subscription change takes
     * effect on a row only when it is rebound.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val tfRegular = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val tfThin = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        viewHolder.tvCommonItemName.setTypeface(tfRegular)
        viewHolder.tvCommonItemTime.setTypeface(tfThin)


        //if user is subscribed
        val subPurchase = MyApplication.prefs!!.subPurchase
        val compSubPurchase = MyApplication.prefs!!.compSubPurchase

        //Creating Options for glide
        val requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)

        //Loading image into image view by Glide
        Glide.with(context).load(sleepArrayList!![possion].imageFile)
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
            .into(viewHolder.ivCommonItem)


        /**
         * If item is Paid and user is not subscribed then show
         * download button and vice versa
         * */
        if (sleepArrayList[possion].paidFree.equals("Paid", true)) {
            // The download icon shows only when paidFree equals "Paid", ignoring case, and neither
            // subscription flag is set.
            if (!subPurchase && !compSubPurchase) {
                viewHolder.ivCommonItemDownload.visibility = View.VISIBLE
            } else {
                viewHolder.ivCommonItemDownload.visibility = View.GONE
            }
        } else {
            // Any paidFree other than "Paid", including "free", hides the icon.
            viewHolder.ivCommonItemDownload.visibility = View.GONE
        }

        //Showing Sleep name
        viewHolder.tvCommonItemName.text = sleepArrayList[possion].title

        //Getting minutes and second
        val minute = sleepArrayList[possion].minute.toString()
        // Each value is turned into text as is, so minute 12 and second 30 give "12:30" followed
        // by the str_time text.
        val second = sleepArrayList[possion].second.toString()

        //Setting minutes and seconds into the view
        if (minute != "null") {
            // A null minute becomes the text "null" through toString, which sends the row to the
            // "0:00" branch.
            viewHolder.tvCommonItemTime.text =
                "$minute:$second${context.getString(R.string.str_time)}"
        } else {
            viewHolder.tvCommonItemTime.text =
                "${"0:00"}${context.getString(R.string.str_time)}"
        }

        //Handling click event on image view
        viewHolder.ivCommonItem.setOnClickListener {
            //If Sleep is free then listener will call
            if (sleepArrayList[possion].paidFree.equals("free", true)) {
                // Only "free", ignoring case, skips the subscription check here, so a paidFree
                // that is neither "free" nor "Paid" has no icon above but is still gated like a
                // paid item.
                onSleepAdapterInteractionListener.onSleepAdapterInteractionListener(
                    sleepArrayList[possion]
                )
            } else {
                //If Sleep is Paid and user is not subscribed to the app
                if (!subPurchase && !compSubPurchase) {
                    // A locked item opens the subscription screen instead of notifying the
                    // listener.
                    val subScriptionActivityIntent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(subScriptionActivityIntent)
                } else {
                    //If Sleep is paid and user is subscribed then
                    //listener will call
                    onSleepAdapterInteractionListener.onSleepAdapterInteractionListener(
                        sleepArrayList[possion]
                    )
                }
            }
        }
    }

    /**
     * Looks up the four row views once per inflated row, so rebinding reuses them.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        //initializing all the views required
        val tvCommonItemName: TextView = view.findViewById(R.id.tvCommonItemName)
        val tvCommonItemTime: TextView = view.findViewById(R.id.tvCommonItemTime)
        val ivCommonItem: ImageView = view.findViewById(R.id.ivCommonItem)
        val ivCommonItemDownload: ImageView = view.findViewById(R.id.ivCommonItemDownload)
    }

    //interface to notify of item click
    interface OnSleepAdapterInteractionListener {
        /**
         * Receives the tapped item, only when it is free or a subscription flag is set.
         */
        fun onSleepAdapterInteractionListener(sleepModel: SleepModel)
    }
}
