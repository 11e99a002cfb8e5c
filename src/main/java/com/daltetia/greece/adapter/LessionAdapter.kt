/*
 * Binds lesson models into cards with a Glide-loaded cover, the lesson number and a duration
 * label, and uses the subscription flags in MyApplication.prefs to decide whether a lesson is
 * locked. A lesson whose paid/free value equals "free", ignoring case, is open. Any other lesson
 * is open only when subPurchase or compSubPurchase is true. Locked lessons show the download-icon
 * view, and tapping their image opens SubScriptionActivity; open lessons pass their model to the
 * listener.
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
import com.daltetia.greece.model.LessonHomeModel

class LessionAdapter(
    val lessionArrayList: ArrayList<LessonHomeModel>?,
    var onLessonAdapterInteraction: OnLessonAdapterInteractionListener, val context: Context
) :
    RecyclerView.Adapter<LessionAdapter.ViewHolder>() {

    /**
     * Assigned from the constructor argument in onCreateViewHolder; the click handlers use this
     * field rather than the constructor value.
     */
    lateinit var onLessonAdapterInteractionListener: OnLessonAdapterInteractionListener

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        onLessonAdapterInteractionListener = onLessonAdapterInteraction
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.raw_common_items, viewGroup, false),
            context
        )
    }

    override fun getItemCount(): Int {
        // The !! throws when the adapter was given a null list.
        return lessionArrayList!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

        val typo_bold = Typeface.createFromAsset(
            context.assets, "OpenSans-Bold.ttf"
        )
        val typo_regular = Typeface.createFromAsset(
            context.assets, "OpenSans-Regular.ttf"
        )

        val typoRegularLight = Typeface.createFromAsset(
            context.assets, "OpenSans-Light.ttf"
        )

        viewHolder.tvCommonItemName!!.typeface = typo_regular
        viewHolder.tvCommonItemTime!!.typeface = typoRegularLight

        // Both flags are read once per bind, and the click handler below captures these values. A
        // purchase made after a row is bound changes that row's behaviour only once it is bound
        // again.
        val sub_purchase: Boolean = MyApplication.prefs!!.subPurchase
        val comp_sub_purchase: Boolean = MyApplication.prefs!!.compSubPurchase

        val myOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
        // A blue-gray color fills the image until the file loads. DiskCacheStrategy.ALL keeps both
        // the source and the decoded result on disk, and the cross-fade blends the loaded image in
        // over the placeholder.
        Glide.with(context)
            .load(lessionArrayList!![possion].getImageFile())
            .placeholder(
                ColorDrawable(
                    ContextCompat.getColor(
                        context, R.color.ic_blue_gray_500
                    )
                )
            )
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(viewHolder.ivCommonItem!!)
        viewHolder.tvCommonItemName!!.text = lessionArrayList[possion].getLessonNo()
        // Calling toString on a null minute yields the text "null", which is what the check below
        // looks for; in that case the label falls back to "0:00".
        val min = lessionArrayList[possion].getMinute().toString()
        val sec = lessionArrayList[possion].getSecond().toString()
        if (min != "null")
            // For example, minute 12 and second 30 give "12:30" followed by the str_time string.
            viewHolder.tvCommonItemTime.text =
                min + ":" + sec + context.getString(R.string.str_time)
        else
            viewHolder.tvCommonItemTime.text =
                "0:00" + context.getString(R.string.str_time)

        // download button based on subscription
        if (lessionArrayList[possion].getPaidFree().equals("free", true)) {
            viewHolder.ivCommonItemDownload!!.visibility = View.GONE
        } else {
            // A paid lesson shows the download-icon view only when neither subscription flag is
            // set.
            if (!sub_purchase && !comp_sub_purchase) {
                viewHolder.ivCommonItemDownload!!.visibility = View.VISIBLE
            } else {
                viewHolder.ivCommonItemDownload!!.visibility = View.GONE
            }
        }

        // The tap decision follows the same free, subscribed or locked rule that set the icon
        // visibility, using the flags captured at bind time.
        viewHolder.ivCommonItem!!.setOnClickListener {
            if (lessionArrayList[possion].getPaidFree().equals("free", ignoreCase = true))
                onLessonAdapterInteractionListener.onLessonAdapterInteractionListener(lessionArrayList[possion])
            else {
                if (!sub_purchase && !comp_sub_purchase) {
                    val purchase = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(purchase)
                } else {
                    onLessonAdapterInteractionListener.onLessonAdapterInteractionListener(lessionArrayList[possion])
                }
            }
        }


    }

    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val tvCommonItemName: TextView
        val tvCommonItemTime: TextView
        val ivCommonItem: ImageView
        val ivCommonItemDownload: ImageView

        init {
            tvCommonItemName = view.findViewById(R.id.tvCommonItemName)
            tvCommonItemTime = view.findViewById(R.id.tvCommonItemTime)
            ivCommonItem = view.findViewById(R.id.ivCommonItem)
            ivCommonItemDownload = view.findViewById(R.id.ivCommonItemDownload)
        }
    }

    /**
     * The listener receives the whole model, and only for lessons that are free or covered by a
     * subscription.
     */
    interface OnLessonAdapterInteractionListener {
        fun onLessonAdapterInteractionListener(
            lessonHomeModel: LessonHomeModel
        )
    }
}
