/*
 * Shows at most the first five strings of a list as rows, and reports the tapped row's text
 * through the LocationItemClick callback.
 */
package com.daltetia.greece.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.R

class SearchListAdapter(private val locationList:ArrayList<String>,
                        private val locationItemClick: LocationItemClick) :
    RecyclerView.Adapter<SearchListAdapter.ViewHolder>() {

    /**
     * Copied from the constructor argument in onCreateViewHolder; the click handlers call through
     * this copy.
     */
    var locationItemClickInterface : LocationItemClick? = null
    var context : Context? = null

    class ViewHolder(view : View) : RecyclerView.ViewHolder(view){
        val tvLocationName :TextView= view.findViewById(R.id.tv_textview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.spinner_custom_view_search,parent,false)
        context = parent.context
        locationItemClickInterface = locationItemClick
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Caps the row count at five: 8 entries give 5 rows and 3 entries give 3, so entries after
        // the fifth are never bound.
        return if (locationList.size > 5){
            5
        }else
            locationList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val location = locationList[position]
        holder.tvLocationName.text = location

        // The string is captured at bind time and passed to the callback when the row is tapped.
        holder.itemView.setOnClickListener {
            locationItemClickInterface?.onLocationItemClick(location.toString())
        }
    }

    interface LocationItemClick{
        fun onLocationItemClick(location:String)
    }
}
