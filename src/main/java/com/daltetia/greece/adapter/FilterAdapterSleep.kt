/*
 * Renders filter labels as tappable rows in a RecyclerView and marks one as selected by both
 * background and text colour. The selected index lives in row_index, seeded from the constructor's
 * pos. A tap only changes anything when a network is connected. In that case it stores the new
 * index, calls notifyDataSetChanged so every row recomputes its look, then reports the label and
 * index to the listener. Without a connection a toast appears and the selection stays as it was.
 */
package com.daltetia.greece.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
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

class FilterAdapterSleep(
    private val filterArrayList: ArrayList<String>?,
    var onFilterAdapterInteraction: OnFilterAdapterInteractionListener,
    val context: Context,
    val pos: Int
) :
    RecyclerView.Adapter<FilterAdapterSleep.ViewHolder>() {

    /**
     * Called with the tapped row's text and position, only on taps made while online.
     */
    interface OnFilterAdapterInteractionListener {
        fun onFilterAdapterInteractionListener(
            toString: String,
            position: Int
        )
    }

    /**
     * Assigned in onCreateViewHolder from onFilterAdapterInteraction, so it is set before any
     * click handler can run.
     */
    lateinit var onFilterAdapterInteractionListener: OnFilterAdapterInteractionListener
    /**
     * If pos matches no row, such as a negative value, nothing is highlighted at first.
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
        // Throws NullPointerException when the list is null. An empty list yields zero rows.
        return filterArrayList!!.size
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

        val mFontQuicksandBookStyle = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        viewHolder.tvFilterItemName.typeface = mFontQuicksandBookStyle

        viewHolder.setIsRecyclable(false)
        viewHolder.tvFilterItemName.text = filterArrayList!![possion]

        // Example: with pos 1, an online tap on row 3 sets row_index to 3 and rebinds all rows.
        // Row 3 becomes selected and row 1 reverts, then the listener receives row 3's text and 3.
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

        // Both background and text colour are set in each branch, so a row that stops being
        // selected fully returns to white background styling with black text.
        if (row_index == possion) {
            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_sleep_selected)
            viewHolder.tvFilterItemName.setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_sleep_unselected)
            viewHolder.tvFilterItemName.setTextColor(Color.parseColor("#000000"))
        }
    }

    /**
     * Checked at tap time. It returns false when activeNetworkInfo is null or reports not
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

    /**
     * Returning the position makes every row its own view type, so holders are never shared
     * between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFilterItemName: TextView = view.findViewById(R.id.tv_filter_name)
        val lvLaySelected: LinearLayout = view.findViewById(R.id.lay_selected)
    }

}
