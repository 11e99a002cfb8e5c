/*
 * Lists sound titles in a selection dialog and marks each one as open or locked. When either
 * subscription flag is set, every row is open; otherwise only rows whose paidFree equals "free",
 * ignoring case, are open. Open rows show black text, hide the lock, and report their position and
 * title through CardStackClick when tapped. Locked rows show gray text and the lock, and a tap
 * opens SubScriptionActivity.
 */
package com.daltetia.greece.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.SoundModel

class SAdapter(
    val soundArrayList: ArrayList<SoundModel>?,
    val context: Context,
    val cardStackClick: CardStackClick
) :
    RecyclerView.Adapter<SAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_view_dilog_slection,
                viewGroup,
                false
            ), context
        )
    }

    override fun getItemCount(): Int {
        // The !! throws when the adapter was given a null list.
        return soundArrayList!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        // With a view type per position, this keeps each row's holder tied to that row instead of
        // being reused for another one.
        viewHolder.setIsRecyclable(false)

        viewHolder.tvsoundItemName!!.text = soundArrayList!![possion].title
        // For example, with no subscription a row whose paidFree is "FREE" shows in black with no
        // lock, while a "paid" row shows in gray with the lock.
        if (MyApplication.prefs!!.compSubPurchase || MyApplication.prefs!!.subPurchase) {
            viewHolder.lock.visibility = View.GONE
            viewHolder.tvsoundItemName.setTextColor(Color.parseColor("#000000"))
        } else {
            if (soundArrayList[possion].paidFree.equals("free", true)) {
                viewHolder.lock.visibility = View.GONE
                viewHolder.tvsoundItemName.setTextColor(Color.parseColor("#000000"))
            } else {
                viewHolder.lock.visibility = View.VISIBLE
                viewHolder.tvsoundItemName.setTextColor(Color.parseColor("#AAAAAA"))
            }
        }

        viewHolder.itemView.setOnClickListener {
            // The flags are read again at tap time instead of being captured at bind time. A
            // purchase made after binding unlocks taps at once, even though the gray text and lock
            // stay until the row is rebound.
            if (MyApplication.prefs!!.compSubPurchase || MyApplication.prefs!!.subPurchase) {
                // The position passed is the one captured when this row was bound.
                cardStackClick.onUserInfoClick(possion, soundArrayList[possion].title)
            } else {
                if (soundArrayList[possion].paidFree.equals("free", true)) {
                    cardStackClick.onUserInfoClick(possion, soundArrayList[possion].title)
                } else {
                    val intent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }

    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val tvsoundItemName: TextView = view.findViewById(R.id.sound_text)
        val lock: ImageView = view.findViewById(R.id.iv_lock)

    }

    /**
     * Receives the tapped row's index in soundArrayList and its title, for open rows only.
     */
    interface CardStackClick {
        fun onUserInfoClick(possion: Int, title: String)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * With n sounds this yields view types 0 to n-1, one per row.
     */
    override fun getItemViewType(position: Int): Int {
        /*
           to avoid duplicating the View
           later on in onBindViewHolder
        */
        return position
    }
}
