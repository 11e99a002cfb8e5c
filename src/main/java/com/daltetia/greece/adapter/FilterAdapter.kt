/*
 * Shows filter labels as tappable chips with one highlighted row. row_index holds the highlighted
 * position and starts at pos. A tap stores the new position and redraws every row so the old
 * highlight clears, then reports the label and its position to the listener.
 */
package com.daltetia.greece.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daltetia.greece.R

class FilterAdapter(
    private val filterArrayList: ArrayList<String>?,
    var onFilterAdapterInteraction: OnFilterAdapterInteractionListener,
    val context: Context,
    val pos: Int
) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {
    lateinit var onFilterAdapterInteractionListener: OnFilterAdapterInteractionListener
    /**
     * For example, pos = 2 highlights the third label on first display. A position outside the
     * list highlights no row.
     */
    var row_index: Int = pos

    override fun onCreateViewHolder(parent: ViewGroup, typee: Int): ViewHolder {
        onFilterAdapterInteractionListener = onFilterAdapterInteraction
        val view = LayoutInflater.from(context).inflate(R.layout.raw_filter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterArrayList!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

        val robotoRegular = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        viewHolder.tvFilterItemName.setTypeface(robotoRegular)

        // Holders are marked non-recyclable, so each bind works on a holder that is never reused
        // for another row.
        viewHolder.setIsRecyclable(false)
        viewHolder.tvFilterItemName.text = filterArrayList!![possion]

        // notifyDataSetChanged rebinds all rows against the new row_index before the listener is
        // told which label was picked.
        viewHolder.itemView.setOnClickListener {
            row_index = possion
            notifyDataSetChanged()
            onFilterAdapterInteractionListener.onFilterAdapterInteractionListener(
                filterArrayList[possion], possion
            )
        }

        if (row_index == possion) {
            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_selected)
        } else {
            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_unselected)
        }


    }

    /**
     * Each position serves as its own id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView never hands one
     * row's holder to another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFilterItemName: TextView = view.findViewById(R.id.tv_filter_name)
        val lvLaySelected: LinearLayout = view.findViewById(R.id.lay_selected)

    }

    interface OnFilterAdapterInteractionListener {
        fun onFilterAdapterInteractionListener(toString: String, position: Int)
    }
}
