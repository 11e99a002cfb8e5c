/*
 * Shows a list of filter labels as single-choice chips and highlights the row whose index equals
 * row_index. A tap first checks for a connected network. If there is one, the selection moves to
 * the tapped row, every row is rebound through notifyDataSetChanged, and the label and its
 * position go to the listener; if not, a toast is shown. The constructor's listener is copied into
 * a lateinit field in onCreateViewHolder, which runs before any row is bound.
 */
package com.daltetia.greece.adapter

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

class FilterChooseMeditationAdapter(
    private val filterArrayList: ArrayList<String>?,
    var onFilterAdapterInteraction: OnFilterAdapterInteractionListener, val context: Context,val pos:Int
) :
    RecyclerView.Adapter<FilterChooseMeditationAdapter.ViewHolder>() {

    lateinit  var onFilterAdapterInteractionListener: OnFilterAdapterInteractionListener
    /**
     * The highlighted index starts at pos, so pos 2 highlights the third label on first display. A
     * value outside 0 until size leaves every row unhighlighted until a tap.
     */
    var row_index:Int = pos
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        onFilterAdapterInteractionListener = onFilterAdapterInteraction
        val view1 = LayoutInflater.from(context).inflate(R.layout.raw_filter, viewGroup, false)
        return ViewHolder(view1)
    }

    override fun getItemCount(): Int {
        // The !! throws if the adapter was built with a null list.
        return filterArrayList!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        val typoRegular = Typeface.createFromAsset(
            context.assets, "OpenSans-Regular.ttf"
        )
        viewHolder.tvFilterItemName!!.typeface = typoRegular
        // Together with one view type per position, this keeps each row bound to its own holder.
        // The highlight is still recomputed on every bind below.
        viewHolder.setIsRecyclable(false)
        viewHolder.tvFilterItemName!!.text = filterArrayList!![possion]

        viewHolder.itemView.setOnClickListener {
            if (isInternet()) {
                // The index is updated before the full refresh, so that rebinding clears the old
                // row's background and sets the new one in the same pass.
                row_index = possion
                notifyDataSetChanged()
                onFilterAdapterInteractionListener.onFilterAdapterInteractionListener(
                    filterArrayList[possion],
                    possion
                )
            } else {
                Toast.makeText(context, context.getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            }
        }
        // Each bind picks the background only by comparing its position with row_index, so exactly
        // one row (or none) looks selected.
        if(row_index==possion){
            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_filter_sleep_selected)


        }
        else{
            viewHolder.lvLaySelected.setBackgroundResource(R.drawable.round_corner_tag_unselected)

        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFilterItemName: TextView
        val lvLaySelected: LinearLayout
        init {
            tvFilterItemName = view.findViewById(R.id.tv_filter_name)
            lvLaySelected = view.findViewById(R.id.lay_selected)

        }
    }

    interface OnFilterAdapterInteractionListener {
        fun onFilterAdapterInteractionListener(toString: String, position: Int)
    }

    private fun isInternet(): Boolean{
        // This returns true only when an active network exists and reports itself connected; with
        // no active network it returns false.
        val conMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = conMgr.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * With 5 filters this yields view types 0 to 4, one per row.
     */
    override fun getItemViewType(position: Int): Int {
        /*
           to avoid duplicating the View
           later on in onBindViewHolder
        */
        return position
    }

}
