package com.daltetia.greece.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.daltetia.greece.MyApplication
import com.daltetia.greece.R

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The screen of a subscribed user: the plan and its dates as the Prefs hold them. Promo and domain
 * subscriptions (compSubPurchase) keep the server's start and end dates; a store purchase keeps its
 * purchase time in milliseconds.
 */
class SubScribedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_scribed)
        val prefs = MyApplication.prefs!!
        findViewById<TextView>(R.id.tvSubscribedType).text = prefs.subscriptionType
        if (prefs.compSubPurchase) {
            findViewById<TextView>(R.id.tvSubscribedStart).text = prefs.teamPurchaseDate
            if (!prefs.teamEndDate.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvSubscribedEnd).text = prefs.teamEndDate
                findViewById<View>(R.id.llSubscribedEnd).visibility = View.VISIBLE
            }
        } else if (prefs.purchaseDate != 0L) {
            findViewById<TextView>(R.id.tvSubscribedStart).text = SimpleDateFormat("dd/MM/yyyy").format(Date(prefs.purchaseDate))
        }
        findViewById<ImageView>(R.id.ivSubscribedClose).setOnClickListener { finish() }
    }
}
