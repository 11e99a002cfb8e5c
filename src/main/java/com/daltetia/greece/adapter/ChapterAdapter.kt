/*
 * Shows a list of chapters in a RecyclerView, one raw_course_detail row per ChapterModel. Each row
 * has an icon chosen from the chapter's file type, a title that turns gray once the chapter is
 * completed, and a minutes:seconds duration. Tapping a row first stores the chapter total and the
 * completed count in MyApplication.prefs. It then hands that chapter to the listener passed in the
 * constructor, which onCreateViewHolder copies into the lateinit field that the click handler
 * reads.
 */
package com.daltetia.greece.adapter

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.model.ChapterModel

import java.util.ArrayList

class ChapterAdapter(
    val chapterArrayList: ArrayList<ChapterModel>?,
    var onCourseDetailAdapterInteraction: OnCourseDetailAdapterInteractionListener,
    val context: Context
) :
    RecyclerView.Adapter<ChapterAdapter.ViewHolder>() {
    /**
     * Read only by row clicks and set in onCreateViewHolder, which runs before the holder it
     * creates can be bound, so it is initialized before any click handler exists.
     */
    lateinit var onCourseDetailAdapterInteractionListener: OnCourseDetailAdapterInteractionListener

    /**
     * Callback that receives the ChapterModel of the tapped row.
     */
    interface OnCourseDetailAdapterInteractionListener {
        fun onCourseDetailAdapterInteractionListener(chapterModel: ChapterModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        this.onCourseDetailAdapterInteractionListener = this.onCourseDetailAdapterInteraction
        val view = LayoutInflater.from(context)
            .inflate(R.layout.raw_course_detail, parent, false)
        return ViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        // The list must be non-null; a null list throws a NullPointerException as soon as
        // RecyclerView asks for the count.
        return chapterArrayList!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        // Typefaces are created from the app's assets on every bind; the bold one styles the title
        // and the light one styles the duration.
        val tfBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val tfRegular = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val tfLight = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        viewHolder.tvCourseName.typeface = tfBold
        viewHolder.tvCourseTime.typeface = tfLight
        MyApplication.prefs!!.subPurchase
        // File type is matched ignoring case, so "Audio" and "AUDIO" both show the headphone icon;
        // a type other than audio, text or video loads nothing, leaving whatever the image view
        // already showed.
        if (chapterArrayList!![possion].fileType.equals("audio", ignoreCase = true)) {
            Glide.with(context).load(R.drawable.ic_headphone)
                .into(viewHolder.ivCourseImages)
        } else if (chapterArrayList[possion].fileType.equals(
                "text",
                ignoreCase = true
            )
        ) {
            Glide.with(context).load(R.drawable.ic_text)
                .into(viewHolder.ivCourseImages)
        } else if (chapterArrayList[possion].fileType.equals(
                "video",
                ignoreCase = true
            )
        ) {
            Glide.with(context).load(R.drawable.ic_video)
                .into(viewHolder.ivCourseImages)
        }
        // Unlike fileType, completion is compared case-sensitively: only the exact string "true"
        // grays the title, while "True" or any other value keeps it black.
        if (chapterArrayList[possion].complited.equals("true", ignoreCase = false)) {
            viewHolder.tvCourseName.setTextColor(context.resources.getColor(R.color.gray))
        } else {
            viewHolder.tvCourseName.setTextColor(context.resources.getColor(R.color.color_black))
        }
        viewHolder.tvCourseName.text = chapterArrayList[possion].title
        var min = chapterArrayList[possion].minute.toString()
        var sec = chapterArrayList[possion].second.toString().padStart(2, '0')

        // A null minute becomes the string "null" through toString, so that case shows "0:00".
        // Seconds are zero-padded: minute 5 and second 3 show as "5:03" followed by str_time.
        if (!min.equals("null")){
            viewHolder.tvCourseTime.text = ("$min:$sec" + context.getString(R.string.str_time))
        }
        else{
            viewHolder.tvCourseTime.text = ("0:00" + context.getString(R.string.str_time))
        }

        // The click counts over the whole list, not just this row, and writes both totals to prefs
        // before calling the listener, so the receiver can read them there. Example: five chapters
        // with two marked "true" store chaptersize 5 and completedchaptersize 2.
        viewHolder.rlCourseRow.setOnClickListener {
            var completedChapter = 0
            MyApplication.prefs!!.chaptersize = chapterArrayList.size
            for (i in 0 until chapterArrayList.size) {
                if (chapterArrayList[i].complited.equals("true")) {
                    completedChapter++
                }
            }

            MyApplication.prefs!!.completedchaptersize = completedChapter

            Log.d("ChapSise", MyApplication.prefs!!.chaptersize.toString())
            Log.d("ChapSiseCompleted", MyApplication.prefs!!.completedchaptersize.toString())
            // possion is captured when the row is bound, so the click passes the chapter that was
            // at that position at bind time.
            onCourseDetailAdapterInteractionListener.onCourseDetailAdapterInteractionListener(
                chapterArrayList[possion]
            )
        }


    }

    /**
     * Looks up the row's views once per inflated layout, so binding only has to set their content.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val tvCourseName = view.findViewById<TextView>(R.id.tvCourseName)
        val tvCourseTime = view.findViewById<TextView>(R.id.tvCourseTime)
        val ivCourseImages = view.findViewById<ImageView>(R.id.ivCourseImages)
        val rlCourseRow = view.findViewById<RelativeLayout>(R.id.rlCourseRow)

    }
}
