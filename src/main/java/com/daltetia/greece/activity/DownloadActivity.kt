/*
 * Shows the downloads saved in the local database as a two-line list. onCreate caps the font
 * scale, inflates the layout and loads every stored DownloadFileModel once into an in-memory list.
 * It then attaches an inline adapter that renders each entry's title and subtitle with bundled
 * Open Sans typefaces.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.utils.AppDatabase
import kotlinx.android.synthetic.main.activity_download.*

class DownloadActivity : AppCompatActivity() {

    private lateinit var db: AppDatabase
    private var customerId: String = ""

    private lateinit var downloadFileModelArrayList: ArrayList<DownloadFileModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config: Configuration = resources.configuration
        // This runs before setContentView, so the layout is inflated with the capped scale.
        adjustFontScale(config)

        setContentView(R.layout.activity_download)

        // Both !! operators throw if Prefs has not been created or no customer ID is stored.
        customerId = MyApplication.prefs!!.customerId!!

        db = AppDatabase.getDatabase(this)
        downloadFileModelArrayList = ArrayList()

        val boldTypeface = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
        val regulartypeface = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf")
        val lighttypeface = Typeface.createFromAsset(assets, "OpenSans-Light.ttf")
        //----HEADER
        tvHeader.typeface = boldTypeface
        tvHeader.setTextColor(ContextCompat.getColor(this, R.color.color_white))
        tvHeader.text = getString(R.string.str_downloads)

        rvDownload!!.layoutManager = LinearLayoutManager(this)
        // The list is loaded only once, so later changes to the database are not shown until the
        // activity is recreated; an empty table yields zero rows.
        downloadFileModelArrayList.addAll(db.downloadDao().getAll())
        rvDownload!!.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

            // The typefaces are created once in onCreate and captured here, so binding a row does
            // not reload font assets.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.findViewById<TextView>(android.R.id.text1).typeface = regulartypeface
                holder.itemView.findViewById<TextView>(android.R.id.text1).text = downloadFileModelArrayList[position].title
                holder.itemView.findViewById<TextView>(android.R.id.text2).typeface = lighttypeface
                holder.itemView.findViewById<TextView>(android.R.id.text2).text = downloadFileModelArrayList[position].subTitle
            }

            override fun getItemCount() = downloadFileModelArrayList.size
        }
    }

    // Caps the system font scale at 1.0. A user setting of 1.3 becomes 1.0, and scaledDensity is
    // reset to 1.0 × density (for example 2.75 on a 2.75-density screen), so sp text renders at
    // default size. Scales of 1.0 or below, such as 0.85, are left untouched.
    private fun adjustFontScale(configuration: Configuration) {
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1.0f

            val metrics: DisplayMetrics = resources.displayMetrics
            val wm: WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }
}
