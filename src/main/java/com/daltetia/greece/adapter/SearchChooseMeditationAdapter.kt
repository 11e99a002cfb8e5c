/*
 * Binds a list of meditation entries into search-result rows, showing each one's title, duration,
 * image, favourite state and a download/lock icon. The icon depends on whether the entry is paid
 * or free and on the two subscription flags in MyApplication.prefs. onCreateViewHolder opens the
 * database and copies the constructor listener into its lateinit field, and RecyclerView always
 * creates a holder before binding it. Tapping the image first cancels any running PRDownloader job
 * for the entry. It then either hands the entry to the listener or opens SubScriptionActivity. The
 * per-bind fields (audioPath, filename, imgPath, filenameImg and the loaded DownloadFileModel
 * values) are shared by all rows and overwritten on every bind.
 */
package com.daltetia.greece.adapter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.downloader.PRDownloader
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.ChooseMeditationModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

/**
 * soundArrayList is typed nullable but is dereferenced with !! in getItemCount and
 * onBindViewHolder, so it must be non-null before the adapter is attached.
 */
class SearchChooseMeditationAdapter(
    val soundArrayList: ArrayList<ChooseMeditationModel>?,
    var onRelaxingSoundAdapterInteraction: OnRelaxingSoundAdapterInteractionListener,
    val context: Context
) : RecyclerView.Adapter<SearchChooseMeditationAdapter.ViewHolder>() {
    private var downloadId = 0
    /**
     * Filled from the constructor argument on each onCreateViewHolder call; the image click
     * handler reads it.
     */
    lateinit var onRelaxingSoundAdapterInteractionListener: OnRelaxingSoundAdapterInteractionListener
    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Assigned in onCreateViewHolder and used by onBindViewHolder for the download-table lookups.
     */
    private lateinit var db: AppDatabase
    private var filename: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        db = AppDatabase.getDatabase(context)
        onRelaxingSoundAdapterInteractionListener = onRelaxingSoundAdapterInteraction
        val rootView: View = LayoutInflater.from(context)
            .inflate(R.layout.raw_choose_meditation_search_item, parent, false)
        return ViewHolder(rootView, context)
    }


    override fun getItemCount(): Int {
        return soundArrayList!!.size
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * activeNetworkInfo gives false.
     */
    private fun checkInternetConnection(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }


    private var audioPath: String? = null
    /**
     * The typefaces are loaded from assets again on every bind.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

        val ppMediumTypeface = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        Typeface.createFromAsset(
            context.assets,
            "OpenSans-Regular.ttf"
        )
        val poppinsLightTypeface = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
        val isPurchase = MyApplication.prefs!!.subPurchase
        val isPurchaseInComp = MyApplication.prefs!!.compSubPurchase

        viewHolder.tvSleepTitle.typeface = ppMediumTypeface
        viewHolder.tvSleepSubTitle.typeface = poppinsLightTypeface
        viewHolder.tvSleepTitle.text = soundArrayList!![possion].title.toString()
        // A null minute becomes the string "null" through toString, which is why the check below
        // compares against that text.
        val sec = soundArrayList!![possion].minute.toString()
        // The seconds are padded to two digits, so minute 5 and second 7 display as "5:07"
        // followed by str_time.
        val sec1 = soundArrayList[possion].second.toString().padStart(2, '0')
        if (sec != "null") {
            viewHolder.tvSleepSubTitle.text = sec + ":" + sec1 + context.getString(R.string.str_time)
        } else {
            viewHolder.tvSleepSubTitle.text = "0:00" + context.getString(R.string.str_time)
        }
        // Reset to "" so that a null audioPath still leaves a non-null filename for the lookup
        // below.
        filename = ""
        audioPath = soundArrayList[possion].audioFile
        if (audioPath != null) {
            // Keeps the text after the last '/'. For example "x/y/a.mp3" gives "a.mp3"; with no
            // slash, lastIndexOf returns -1 and the whole string is kept.
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)

        }
        if (filename != null) {
            downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
        }

        // The match is case-insensitive. Free entries and paid entries with either subscription
        // hide the icon; paid entries without a subscription show the lock.
        if (soundArrayList[possion].paidFree.equals("paid", true)) {
            if (isPurchase || isPurchaseInComp) {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
                viewHolder.ivSleepDownload.visibility = View.GONE
            } else {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_lock_light)
            }
        } else {
            viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
            viewHolder.ivSleepDownload.visibility = View.GONE
        }

        imgPath = ""
        imgPath = soundArrayList[possion].getimageFile()
        if (imgPath != null) {
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)
        }

        // If imgPath is null, filenameImg keeps the value from the previous bind and that name is
        // looked up again.
        if (filenameImg != null) {
            downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)
        }

        // Loads the model's image path directly. A solid colour shows while loading, and the image
        // is resized to a 200sdp square, cached on disk in both original and transformed form, and
        // cross-faded in.
        Glide.with(context)
            .load(soundArrayList[possion].getimageFile())
            .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
            .apply(
                RequestOptions().override(
                    context.resources.getDimension(R.dimen._200sdp).toInt(),
                    context.resources.getDimension(R.dimen._200sdp).toInt()
                )
            )
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(viewHolder.ivSleepImage)
        // Cancels only when the entry has a non-zero download id whose status text equals
        // "running" in any case. It then clears the progress ring and shows the download icon
        // again.
        viewHolder.circleProgressNormal.setOnClickListener {
            val downloadId = soundArrayList[possion].downloadId
            if (downloadId != null && downloadId != 0) {
                if (PRDownloader.getStatus(downloadId).toString().equals("running", true)) {
                    PRDownloader.cancel(downloadId)
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                }
            }
        }

        if (soundArrayList[possion].fav) {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
        } else {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
        }

        // Un-favouriting updates the icons and the model flag at once and sets the
        // is_choose_meditation_data_change pref before calling Utils.callUnFavourite with the
        // entry's meditateId.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_choose_meditation_data_change = true
            soundArrayList[possion].fav = false
            Utils.callUnFavourite(
                "choose_meditation",
                soundArrayList[possion].meditateId.toString()
            )
        }

        // The mirror image of the handler above: it shows the filled icon, sets fav to true and
        // calls Utils.callFavourite.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_choose_meditation_data_change = true
            soundArrayList[possion].fav = true
            Utils.callFavourite(
                "choose_meditation",
                soundArrayList[possion].meditateId.toString()
            )
        }

        viewHolder.ivSleepImage.setOnClickListener {
            val downloadId = soundArrayList[possion].downloadId
            // Unlike the progress-ring handler, this checks only for null, so an id of 0 is also
            // queried and cancelled if running.
            if (downloadId != null) {
                if (PRDownloader.getStatus(downloadId).toString().equals("running", true)) {
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    PRDownloader.cancel(downloadId)
                }
            }
            // Free entries and paid entries with either subscription both reach the listener with
            // wantToDelete set to false; the remaining paid entries open the subscription screen.
            if (soundArrayList[possion].paidFree.equals("free", true)) {
                onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(
                    soundArrayList[possion],
                    false
                )
            } else if (isPurchase || isPurchaseInComp) {
                onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(
                    soundArrayList[possion],
                    false
                )
            } else {
                val subScriptionActivity = Intent(
                    context,
                    SubScriptionActivity::class.java
                )
                context.startActivity(subScriptionActivity)
            }
        }
    }

    /**
     * Receives the tapped entry together with a flag; every call in this adapter passes false.
     */
    interface OnRelaxingSoundAdapterInteractionListener {
        fun onRelaxingSoundAdapterInteractionListener(
            soundModel: ChooseMeditationModel,
            wantToDelete: Boolean
        )
    }

    /**
     * Holders for the per-bind lookup results and image paths; each bind overwrites them, so they
     * reflect only the most recently bound row.
     */
    private var downloadFileModel: DownloadFileModel? = null
    private var downloadFileModelOld: DownloadFileModel? = null
    private var downloadFileModelImg: DownloadFileModel? = null
    private var filenameImg: String? = ""
    private var imgPath: String? = ""

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    class ViewHolder(view: View, context: Context) :
        RecyclerView.ViewHolder(view) {

        val tvSleepTitle: TextView = view.findViewById(R.id.tvSleepTitle)
        val tvSleepSubTitle: TextView = view.findViewById(R.id.tvSleepSubTitle)
        val ivSleepDownload: ImageView = view.findViewById(R.id.ivSleepDownload)
        val ivSleepImage: ImageView = view.findViewById(R.id.ivSleepImage)
        val circleProgressNormal: CircleProgressView = view.findViewById(R.id.circleProgressNormal)
        val ivFav: ImageView = view.findViewById(R.id.ivFav)
        val ivUnFav: ImageView = view.findViewById(R.id.ivUnFav)

    }

}
