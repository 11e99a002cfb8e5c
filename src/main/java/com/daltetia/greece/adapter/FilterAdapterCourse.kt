/*
 * Shows a list of filter labels as selectable rows in a RecyclerView, with at most one row
 * highlighted. row_index picks the highlighted row and starts at the constructor's pos. A tap
 * checks connectivity first. When online, it moves row_index, rebinds every row so the old and new
 * highlights both update, and passes the label and its index to the listener. When offline, it
 * shows a short toast and leaves the selection unchanged.
 */
package com.daltetia.greece.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.daltetia.greece.R

class FilterAdapterCourse(
    private val filterArrayList: ArrayList<String>?,
    var onFilterAdapterInteraction: OnFilterAdapterInteractionListener,
    val context: Context,
    val pos: Int
) :
    RecyclerView.Adapter<FilterAdapterCourse.ViewHolder>() {

    /**
     * Receives the tapped label and its adapter position, only after the connectivity check has
     * passed.
     */
    interface OnFilterAdapterInteractionListener {
        fun onFilterAdapterInteractionListener(
            toString: String,
            position: Int
        )
    }

    /**
     * Copied from the constructor argument in onCreateViewHolder, which runs before any row exists
     * to be tapped.
     */
    lateinit var onFilterAdapterInteractionListener: OnFilterAdapterInteractionListener
    /**
     * A pos outside 0 until the list size leaves every row unselected until the first successful
     * tap.
     */
    var row_index: Int = pos

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        onFilterAdapterInteractionListener = onFilterAdapterInteraction
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.raw_filter,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        // A null list throws NullPointerException here. An empty list shows no rows.
        return filterArrayList!!.size
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

        val mFontQuicksandBookStyle = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        viewHolder.tvFilterItemName.typeface = mFontQuicksandBookStyle

        viewHolder.setIsRecyclable(false)
        viewHolder.tvFilterItemName.text = filterArrayList!![possion]

        // Example: with pos 2 and an online tap on row 0, row_index becomes 0 and all rows rebind.
        // Row 0 turns selected and row 2 unselected, then the listener gets row 0's label and 0.
        viewHolder.itemView.setOnClickListener {
            if (isInternet) {
                row_index = possion
                notifyDataSetChanged()
                onFilterAdapterInteractionListener.onFilterAdapterInteractionListener(
                    filterArrayList[possion], possion
                )
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.str_check_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        if (row_index == possion) {
            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_sleep_selected)
        } else {
            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_tag_unselected)
        }
    }

    /**
     * Read fresh on every tap. It is false when there is no active network or that network is not
     * connected.
     */
    private val isInternet: Boolean
        get() {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a holder built for one position is not reused
        // for another.
        return position
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFilterItemName: TextView = view.findViewById(R.id.tv_filter_name)
        val lvLaySelected: LinearLayout = view.findViewById(R.id.lay_selected)
    }

}
