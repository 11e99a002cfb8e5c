/*
 * Binds a list of sound entries from search results into rows that show a title, a duration and an
 * artwork image. Each row reflects whether the sound is paid and whether a subscription is active,
 * and tapping the artwork routes the sound either to the host's listener or to the subscription
 * screen. The favourite toggles flip the row at once, update the model in place, mark the shared
 * prefs as changed and call the favourite endpoints. Taps also cancel a running download for that
 * item first, read through the item's downloadId.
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
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.SoundModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

class SearchRelaxingSoundAdapter(
        val soundArrayList: ArrayList<SoundModel>?,
        var onRelaxingSoundAdapterInteraction: OnRelaxingSoundAdapterInteractionListener,
        val context: Context
) : RecyclerView.Adapter<SearchRelaxingSoundAdapter.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder, so onBindViewHolder relies on RecyclerView creating a holder
     * before it binds one.
     */
    private lateinit var db: AppDatabase
    private var downloadFileModel: DownloadFileModel? = null
    private var downloadFileModelOld: DownloadFileModel? = null
    private var downloadId: Int = 0
    private var audioPath: String? = null
    private var filename: String? = null
    /**
     * Copied from the constructor argument in onCreateViewHolder; the click handlers call through
     * this field.
     */
    lateinit var onRelaxingSoundAdapterInteractionListener: OnRelaxingSoundAdapterInteractionListener


    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): ViewHolder {
        val permissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        db = AppDatabase.getDatabase(context)
        onRelaxingSoundAdapterInteractionListener = onRelaxingSoundAdapterInteraction
        val rowLayout = R.layout.raw_sleep_search_item

        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(rowLayout, parent, false)
        return ViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        // The list must be non-null, because the !! throws when it is null.
        return soundArrayList!!.size
    }

    /* Check internet connection */
    private fun checkInternetConnection(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected

    }

    private var imgPath: String? = ""
    private var filenameImg: String? = ""
    private var downloadFileModelImg: DownloadFileModel? = null
    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

        val robotoBoldTypeface = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val robotoRegularTypeface = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val robotoLightTypeface = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        // Either flag counts as an active subscription in the paid checks and the artwork click
        // handler below.
        val subPurchase = MyApplication.prefs!!.subPurchase
        val compSubPurchase = MyApplication.prefs!!.compSubPurchase

        viewHolder.tvSleepTitle.typeface = robotoBoldTypeface
        viewHolder.tvSleepSubTitle.typeface = robotoLightTypeface

        viewHolder.tvSleepTitle.text = soundArrayList!![possion].title!!.trim()

        // toString on a missing minute gives the text "null", which the check below catches.
        val minute = soundArrayList[possion].minute.toString()
        // Seconds are padded to two digits, so minute 3 and second 7 display as "3:07" followed by
        // the time suffix string.
        val second = soundArrayList[possion].second.toString().padStart(2, '0')

        if (minute != "null")
            viewHolder.tvSleepSubTitle.text = minute + ":" + second + context.getString(R.string.str_time)
        else
            viewHolder.tvSleepSubTitle.text = "0:00" + context.getString(R.string.str_time)


        filename = ""

        audioPath = soundArrayList[possion].audioFile
        if (audioPath != null) {
            // Keeps only the text after the last slash, so "a/b/rain.mp3" gives "rain.mp3"; a path
            // with no slash is kept whole because lastIndexOf returns -1.
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
        }


        // Only a paid sound without a subscription shows the lock icon; in every other case the
        // download icon is set and then hidden.
        if (soundArrayList[possion].paidFree.equals("paid", ignoreCase = true)) {
            if (subPurchase || compSubPurchase) {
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
        imgPath = soundArrayList[possion].imageFile
        if (imgPath != null) {
            // The artwork's file name is derived the same way as the audio file name and is used
            // as the key for the download record lookup below.
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)
        }

        if (filenameImg != null) {
            // Runs a database query on the bind path for every row that is bound.
            downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)
        }



        // Artwork is resized to a square of the _200sdp dimension, cached on disk in both original
        // and resized form, and shown over a blue-grey placeholder until it loads.
        Glide.with(context)
                .load(soundArrayList.get(possion).imageFile)
                .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
                .apply(RequestOptions().override(context.resources.getDimension(R.dimen._200sdp).toInt(), context.resources.getDimension(R.dimen._200sdp).toInt()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.ivSleepImage)


        // Tapping the progress ring cancels this item's download only if PRDownloader reports it
        // as running, then resets and hides the ring and shows the download icon again.
        viewHolder.circleProgressNormal.setOnClickListener {
            val dId = soundArrayList[possion].downloadId
            if (dId != null && dId != 0) {
                // The status enum is compared by its name text, case-insensitively.
                if (PRDownloader.getStatus(dId).toString().equals("running", ignoreCase = true)) {
                    PRDownloader.cancel(dId)
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE

                }
            }
        }

        /*Add favourite*/
        if (soundArrayList[possion].fav) {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE

        } else {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE

        }
        // Unfavouriting swaps the icons before the network call, so the row changes even if that
        // call fails.
        viewHolder.ivFav.setOnClickListener { v ->
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            // Marks that sound data changed, for code that reads this flag elsewhere.
            MyApplication.prefs!!.is_sound_data_change = true
            soundArrayList[possion].fav = false
            Utils.callUnFavourite("sleep", soundArrayList[possion].sleepId.toString())
        }

        viewHolder.ivUnFav.setOnClickListener { v ->
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_sound_data_change = true
            soundArrayList[possion].fav = true
            Utils.callFavourite("sleep", soundArrayList[possion].sleepId.toString())
        }



        // Opening a sound first cancels any running download of it, so the ring is hidden and the
        // download icon returns before playback or the subscription screen is shown.
        viewHolder.ivSleepImage.setOnClickListener {
            if (soundArrayList[possion].downloadId != null) {
                val dId = soundArrayList[possion].downloadId
                dId?.let {
                    if (PRDownloader.getStatus(it).toString().equals("running", ignoreCase = true)) {
                        viewHolder.ivSleepDownload.visibility = View.VISIBLE
                        viewHolder.circleProgressNormal.visibility = View.GONE
                        PRDownloader.cancel(it)
                    }
                }
            }
            // Paid sounds open the subscription screen unless a subscription is active
            if (soundArrayList[possion].paidFree.equals("free", ignoreCase = true)) {
                // Free sounds always go to the listener regardless of subscription state.
                onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(soundArrayList[possion], false)

            } else if (subPurchase || compSubPurchase) {
                onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(soundArrayList[possion], false)

            } else {

                val intent = Intent(context, SubScriptionActivity::class.java)
                context.startActivity(intent)
            }

        }




    }


    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a holder is only reused for the same position
        // it was created for.
        return position
    }


    /**
     * Looks up the row's child views once, so binds do not search the layout again; the context
     * argument is not read.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val tvSleepSubTitle: TextView = view.findViewById(R.id.tvSleepSubTitle)
        val tvSleepTitle: TextView = view.findViewById(R.id.tvSleepTitle)
        val ivSleepDownload: ImageView = view.findViewById(R.id.ivSleepDownload)
        val ivSleepImage: ImageView = view.findViewById(R.id.ivSleepImage)
        val circleProgressNormal: CircleProgressView = view.findViewById(R.id.circleProgressNormal)

        val ivFav: ImageView = view.findViewById(R.id.ivFav)
        val ivUnFav: ImageView = view.findViewById(R.id.ivUnFav)

    }

    /**
     * Implemented by the host to react to an opened sound; both calls in this adapter pass false
     * for wantToDelete.
     */
    interface OnRelaxingSoundAdapterInteractionListener {
        fun onRelaxingSoundAdapterInteractionListener(soundModel: SoundModel, wantToDelete: Boolean)
    }
}
