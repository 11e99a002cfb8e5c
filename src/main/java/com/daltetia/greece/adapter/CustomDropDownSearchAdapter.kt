/*
 * Fills a dropdown with saved search strings and shows at most five of them. Each entry has a
 * delete icon. Rows reuse recycled views and keep an ItemRowHolder in the view's tag. A delete tap
 * casts the context to SearchActivity, so the adapter must be built with that activity as its
 * context.
 */
package com.daltetia.greece.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.daltetia.greece.R
import com.daltetia.greece.activity.SearchActivity

class CustomDropDownSearchAdapter(val context: Context, var listItemsTxt: Array<String>) : BaseAdapter() {

    val mInflater: LayoutInflater

    /**
     * The inflater is created once and used for every row.
     */
    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ItemRowHolder
        val view: View
        // A new row stores its holder in the tag. A recycled row reads the holder back from the
        // tag, which skips the view lookups.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.spinner_custom_view_search, parent, false)
            holder = ItemRowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ItemRowHolder
        }

        holder.label.text = listItemsTxt[position]
        // The handler deletes the label at this position through SearchActivity, then asks the
        // list to redraw. Any other context type makes the cast throw.
        holder.delete.setOnClickListener {
            (context as SearchActivity).deleteSearch(listItemsTxt[position])
            notifyDataSetChanged()
        }
        return view
    }

    // Show at most five entries.
    override fun getCount():Int = if (listItemsTxt.size>5) 5 else listItemsTxt.size


    /**
     * Every position gives a null item and id 0, so callers cannot fetch entries through these two
     * methods.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    private class ItemRowHolder internal constructor(row: View?) {
        /**
         * The label id comes from the meditation package's R class, not from this package's R.
         */
        val label: TextView = row!!.findViewById(com.daltetia.greece.meditation.R.id.tv_textview)
        val delete: ImageView = row!!.findViewById(R.id.iv_delete)
    }
}
