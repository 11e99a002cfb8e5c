/*
 * Binds favorite meditation entries to list rows, painting each row's gradient, text colors and a
 * lock, download or downloaded icon from the purchase flags in MyApplication.prefs and from the
 * database's download and played records. Tapping a row cancels any running PRDownloader download
 * for that item. It then either hands the item to the listener or opens SubScriptionActivity for
 * items that are not free when neither a purchase nor a trial is active. The download icon either
 * reports an already stored file to the listener with wantToDelete true, or runs connectivity and
 * FavoriteActivity permission checks before downloadAudio. downloadAudio shows a circular progress
 * view, records the download id on the model and in prefs, and saves a DownloadFileModel on
 * completion. The adapter-level audioPath and filename are shared by binding, the click handlers
 * and downloadAudio, so downloadAudio always works on the values the calling handler set just
 * before it.
 */
package com.daltetia.greece.adapter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.FavoriteActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.MeditationModel
import com.daltetia.greece.model.MeditationPlayedModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

import java.util.ArrayList

/**
 * The list is declared nullable, but getItemCount and onBindViewHolder dereference it with !!, so
 * it must be non-null by the time RecyclerView queries the adapter.
 */
class FavoriteMeditationAdapter(val meditationModelArrayList: ArrayList<MeditationModel>?, var onMeditationAdapterInteraction: OnMeditationAdapterInteractionListener, val context: Context) : RecyclerView.Adapter<FavoriteMeditationAdapter.ViewHolder>() {
    /**
     * Holds the comma-separated parts of the last bound color string; only the first two entries
     * are read.
     */
    private lateinit var colorCodes: List<String>
    /**
     * Id returned by the most recent PRDownloader.download call; copied into the model and into
     * prefs right after the download starts.
     */
    private var downloadId: Int = 0
    /**
     * Assigned in onCreateViewHolder, which RecyclerView runs before any bind, so binding and
     * click handlers can rely on it.
     */
    lateinit var db: AppDatabase
    lateinit var downloadFileModel: DownloadFileModel
    /**
     * Overwritten on every bind and on each download completion; a non-null value with a nonzero
     * meditationId means the meditation has been played, which selects the translucent text and
     * the _played icons.
     */
    var meditationPlayedModel: MeditationPlayedModel? = null
    /**
     * Non-null when the database already holds a download record for the current filename; this
     * picks the done icon and makes the download icon ask for deletion instead of downloading.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Copied from the constructor parameter in onCreateViewHolder; all click handlers call through
     * this copy.
     */
    lateinit var onMeditationAdapterInteractionListener: OnMeditationAdapterInteractionListener

    /**
     * File name derived from the last path segment of audioPath; rewritten on each bind and
     * download tap, then read by downloadAudio.
     */
    private var filename: String? = null

    /**
     * Remote audio location of the item most recently bound or tapped; downloadAudio downloads
     * from whatever value it holds when called.
     */
    private var audioPath: String? = null

    /**
     * wantToDelete is true only from the download icon when a stored file already exists, and
     * false from a row tap.
     */
    interface OnMeditationAdapterInteractionListener {
        fun onMeditationAdapterInteractionListener(meditationModel: MeditationModel?, wantToDelete: Boolean)
    }

    /**
     * Besides inflating the row, each call refreshes db and the listener field that binding and
     * the handlers use.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val permissionsForNotification = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        db = AppDatabase.getDatabase(context)
        onMeditationAdapterInteractionListener = onMeditationAdapterInteraction
        val view: View = LayoutInflater.from(context).inflate(R.layout.raw_favorite_meditation, parent, false)
        return FavoriteMeditationAdapter.ViewHolder(view, context)
    }

    /**
     * Throws if the list was never supplied, since the size is read through !!.
     */
    override fun getItemCount(): Int {
        return meditationModelArrayList!!.size
    }

    /**
     * Fonts are loaded from assets on every bind. Every listener set here captures possion and the
     * shared adapter fields rather than copying the item.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        val boldFont: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val regularFont: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val lightFont: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
        // Either flag unlocks paid items, both in the icon choice and in the tap handlers.
        val isPurchased = MyApplication.prefs!!.subPurchase
        val isfreeTrial= MyApplication.prefs!!.compSubPurchase
        viewHolder.tvMaditationDay.setTypeface(boldFont)
        viewHolder.tvMediTitle.setTypeface(boldFont)
        viewHolder.tvMaditationDay.setText(meditationModelArrayList!![possion].title)
        viewHolder.tvMediTitle.setText(meditationModelArrayList[possion].title)
        viewHolder.tvMaditationDaySubTitle.setTypeface(lightFont)
        viewHolder.tvMaditationDaySubTitle.setText(meditationModelArrayList[possion].subTitle)
        // A color string such as "#FF0000,#0000FF" becomes a left-to-right red-to-blue gradient
        // with 20f corners; a string without a comma leaves the background untouched.
        if (null != meditationModelArrayList[possion].color && meditationModelArrayList[possion].color!!.contains(",")) {
            colorCodes = meditationModelArrayList[possion].color!!.split(",")
            val colors = intArrayOf(Color.parseColor(colorCodes[0]), Color.parseColor(colorCodes[1]))

            val gd = GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, colors)
            gd.cornerRadius = 20f
            viewHolder.rlMeditation.background = gd
        }
        // Resetting to "" first keeps filename non-null, so the lookup below always runs, with ""
        // when the item has no audio. For example "a/b/calm.mp3" yields "calm.mp3", and a path
        // with no slash gives lastIndexOf -1, so the whole string is kept.
        filename = ""
        audioPath = meditationModelArrayList[possion].audioFile
        if (audioPath != null)
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
        if (filename != null) {
            downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
        }
        // meditateId must be non-null here because of !!; the result decides between the unplayed
        // and played styles.
        meditationPlayedModel = db.meditationPlayedDao().loadAllByIds(meditationModelArrayList[possion].meditateId!!)
        // Unplayed branch: white text and tint. The icon is a lock for a paid item without
        // purchase or trial, otherwise done or download depending on whether a stored file record
        // exists.
        if (meditationPlayedModel == null || meditationPlayedModel?.meditationId == 0) {
            viewHolder.tvMaditationDay.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            viewHolder.tvMaditationDaySubTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white))

            DrawableCompat.setTint(
                viewHolder.ivMeditationDownload.drawable,
                ContextCompat.getColor(context, R.color.color_white)
            )

            if (meditationModelArrayList[possion].type.equals("Paid", ignoreCase = true)) {
                if (!isPurchased && !isfreeTrial) {
                    viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_lock_light)
                } else {
                    if (downloadFileModelOld != null) {
                        viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white)
                    } else {
                        viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_light)
                    }
                }
            } else {
                if (downloadFileModelOld != null) {
                    viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white)

                } else {
                    viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_light)
                }
            }
        } else {
            // Played branch: same decision tree as above, but with translucent text and the
            // _played icon variants.
            viewHolder.tvMaditationDay.setTextColor(ContextCompat.getColor(context, R.color.color_white_trasnperent))
            viewHolder.tvMaditationDaySubTitle.setTextColor(ContextCompat.getColor(context, R.color.color_white_trasnperent))
            if (meditationModelArrayList[possion].type.equals("Paid", ignoreCase = true)) {
                if (!isPurchased && !isfreeTrial)
                {
                    viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_lock_light_played)
                } else {
                    if (downloadFileModelOld != null) {
                        viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white_played)
                    } else {
                        viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_light_played)
                    }
                }
            } else {
                if (downloadFileModelOld != null) {
                    viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white_played)
                } else {
                    viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_light_played)
                }
            }
        }
        // Tapping the progress ring cancels only when the item has a nonzero id and the status's
        // string form equals "running", ignoring case. It then restores the icon in place of the
        // ring.
        viewHolder.circleProgressNormal.setOnClickListener {
            if(meditationModelArrayList[possion].downloadId!=null && meditationModelArrayList[possion].downloadId!=0) {
                if (PRDownloader.getStatus(meditationModelArrayList[possion].downloadId!!).toString()
                        .equals("running", true)
                ) {
                    PRDownloader.cancel(meditationModelArrayList[possion].downloadId!!)
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivMeditationDownload.visibility = View.VISIBLE
                }
            }
        }
        // A row tap first stops any running download for this item. Unlike the progress-ring
        // handler, it does not skip id 0.
        viewHolder.itemView.setOnClickListener {
            if(meditationModelArrayList[possion].downloadId!=null) {
                if (PRDownloader.getStatus(meditationModelArrayList[possion].downloadId!!).toString()
                        .equals("running", true)
                ) {
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.ivMeditationDownload.visibility = View.VISIBLE
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    PRDownloader.cancel(meditationModelArrayList[possion].downloadId!!)
                }
            }
            // Only the type "free", ignoring case, opens without a purchase; any other type needs
            // a purchase or trial, else the subscription screen opens.
            if (meditationModelArrayList[possion].type.equals("free", ignoreCase = true)) {
                onMeditationAdapterInteractionListener.onMeditationAdapterInteractionListener(meditationModelArrayList[possion], false)
            } else {
                if (isPurchased || isfreeTrial) {
                    onMeditationAdapterInteractionListener.onMeditationAdapterInteractionListener(meditationModelArrayList[possion], false)
                } else {
                    val intent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
        // Unfavoriting swaps the two icons and sets the daily-meditation change flag before the
        // remote call. When hosted in FavoriteActivity, it also asks the activity to refresh its
        // data.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility= View.VISIBLE
            viewHolder.ivFav.visibility= View.GONE
            MyApplication.prefs!!.is_daily_meditation_data_change = true
            Utils.callUnFavourite("meditation",  meditationModelArrayList[possion].meditateId.toString())
            if (context is FavoriteActivity) {
                (context as FavoriteActivity).refreshData()
            }
        }
        // Re-favoriting mirrors the unfavorite path but does not ask the activity to refresh.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility= View.GONE
            viewHolder.ivFav.visibility= View.VISIBLE
            MyApplication.prefs!!.is_daily_meditation_data_change = true
            Utils.callFavourite("meditation",  meditationModelArrayList[possion].meditateId.toString())
        }
        // audioPath and filename are recomputed here because the shared fields may still hold
        // values from a later-bound row. An empty filename skips the database lookup and counts as
        // not downloaded.
        viewHolder.ivMeditationDownload.setOnClickListener {
            audioPath = meditationModelArrayList[possion].audioFile
            if (audioPath != null)
                filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
            else
                filename=""
            if (filename == "") {
                downloadFileModelOld = null
            } else downloadFileModelOld = filename?.let { db.downloadDao().loadDownloadFile(it) }
            if (downloadFileModelOld != null) {
                onMeditationAdapterInteractionListener.onMeditationAdapterInteractionListener(meditationModelArrayList[possion], true)
            } else if (checkInternetConnection()) {
                if (meditationModelArrayList[possion].type.equals("free", ignoreCase = true)) {
                    if (audioPath != null) filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                    if (context is FavoriteActivity) {
                        if ( (context as FavoriteActivity).checkDownloadPermmission()) {
                            downloadAudio(viewHolder, possion)
                        }
                    }
                } else {
                    if (isPurchased|| isfreeTrial) {
                        if (audioPath != null) filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                        if (context is FavoriteActivity) {
                            if ( (context as FavoriteActivity).checkDownloadPermmission()) {
                                downloadAudio(viewHolder, possion)
                            }
                        }
                    } else {
                        val intent = Intent(context, SubScriptionActivity::class.java)
                        context.startActivity(intent)
                    }
                }
            } else {
                Toast.makeText(context, context.getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            }
       }
    }

    /**
     * activeNetworkInfo is null when there is no default network, which yields false.
     */
    private fun checkInternetConnection(): Boolean {
        val connection = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connection.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Saves into the app's private data directory under the shared filename, downloading from the
     * shared audioPath, so callers must set both fields first. The ring replaces the icon until a
     * callback restores it.
     */
    private fun downloadAudio(viewHolder: ViewHolder, possion: Int) {
        val rootPath: String? = context.applicationInfo.dataDir
        viewHolder.circleProgressNormal.progress = 0
        viewHolder.circleProgressNormal.visibility = View.VISIBLE
        viewHolder.ivMeditationDownload.visibility = View.GONE
        downloadId = PRDownloader.download(audioPath, rootPath, filename)
                .build()
                .setOnStartOrResumeListener {  }
                .setOnPauseListener {  }
                .setOnCancelListener { MyApplication.prefs!!.downloadId=0 }
                .setOnProgressListener { progress ->
                    if (progress.totalBytes <= 0) return@setOnProgressListener
                    // The guard above skips unknown or zero sizes, avoiding division by zero. For
                    // example, 2,500,000 of 10,000,000 bytes gives 25.
                    val per = (progress.currentBytes * 100 / progress.totalBytes).toInt()
                    viewHolder.circleProgressNormal.progress = per
                }
                .start(object : OnDownloadListener {
                    // Clears the prefs id and restores the icon, then stores a record whose
                    // audioFilePath is the data directory plus "/". Combined with fileName, that
                    // is the rootPath/filename location downloadAudio wrote to, and later binds
                    // look the record up by that file name.
                    override fun onDownloadComplete() {
                        MyApplication.prefs!!.downloadId=0
                        viewHolder.circleProgressNormal.visibility=View.GONE
                        viewHolder.ivMeditationDownload.visibility=View.VISIBLE

                        val link = meditationModelArrayList!![possion].audioFile
                        if (null != link) {
                            val fileName = link.substring(link.lastIndexOf('/') + 1)
                            downloadFileModel = DownloadFileModel()
                            downloadFileModel.fileId = meditationModelArrayList[possion].meditateId
                            downloadFileModel.fileName = fileName
                            downloadFileModel.fileType = "audio"
                            downloadFileModel.title = meditationModelArrayList[possion].title
                            downloadFileModel.subTitle = meditationModelArrayList[possion].subTitle
                            downloadFileModel.modelName = "meditationModel"
                            downloadFileModel.audioFilePath = context.applicationInfo.dataDir + "/"
                            db.downloadDao().insertDownloadFile(downloadFileModel)
                        }
                        // Zeroing the model id keeps the cancel handlers and loadTimer from acting
                        // on a finished download.
                        meditationModelArrayList[possion].downloadId = 0;
                        // The played state is re-read so the done icon matches the row's current
                        // style.
                        meditationPlayedModel = db.meditationPlayedDao().loadAllByIds(meditationModelArrayList[possion].meditateId!!)
                        if(meditationPlayedModel!=null && meditationPlayedModel?.meditationId!=0)
                            viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white_played)
                        else
                            viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white)
                    }

                    // Resets both stored ids and the progress ring so the item can be downloaded
                    // again.
                    override fun onError(error: com.downloader.Error?) {
                        Log.e("@@@", "$error@@@")
                        MyApplication.prefs!!.downloadId = 0
                        meditationModelArrayList!![possion].downloadId = 0
                        viewHolder.circleProgressNormal.progress = 0
                        viewHolder.circleProgressNormal.visibility = View.GONE
                        viewHolder.ivMeditationDownload.visibility = View.VISIBLE
                    }

                })
        // start returns the id synchronously; storing it on the model marks the item active for
        // the cancel handlers and loadTimer, and prefs keeps the latest one.
        meditationModelArrayList!![possion].downloadId = downloadId
        MyApplication.prefs!!.downloadId = downloadId
    }

    // Every 20 seconds, pauses and then resumes all active downloads.
    fun loadTimer() {
        // Handler() with no argument binds to the calling thread's Looper, so this must be called
        // on a thread that has one, normally the main thread. Only ids above zero are paused and
        // resumed.
        Handler().postDelayed({
            if (meditationModelArrayList != null) {
                for (i in 0 until meditationModelArrayList.size) {
                    if (meditationModelArrayList[i].downloadId!! > 0) {
                        PRDownloader.pause(meditationModelArrayList[i].downloadId!!)
                    }
                }
                for (i in 0 until meditationModelArrayList.size) {
                    if (meditationModelArrayList[i].downloadId!! > 0) {
                        PRDownloader.resume(meditationModelArrayList[i].downloadId!!)
                    }
                }
            }
            // Re-posting from inside the callback is what makes the cycle repeat; nothing in this
            // class removes the posted callback.
            loadTimer()
        }, 20000)
    }

    /**
     * Returning the position makes every row its own view type. RecyclerView pools holders by
     * type, so a holder is only ever reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up each row view once at construction; the context parameter is not stored.
     */
    class ViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
        val llRawMeditation: LinearLayout = itemView.findViewById(R.id.llRawMeditation)
        val rlMeditation: RelativeLayout = itemView.findViewById(R.id.rlMeditation)
        val tvMaditationDay: TextView = itemView.findViewById(R.id.tvMaditationDay)
        val tvMediTitle: TextView = itemView.findViewById(R.id.tvMediTitle)
        val tvMaditationDaySubTitle: TextView = itemView.findViewById(R.id.tvMaditationDaySubTitle)
        val ivMeditationDownload: ImageView = itemView.findViewById(R.id.ivMeditationDownload)
        val circleProgressNormal: CircleProgressView = itemView.findViewById(R.id.circleProgressNormal)
        val ivFav: ImageView = itemView.findViewById(R.id.ivFav)
        val ivUnFav: ImageView = itemView.findViewById(R.id.ivUnFav)
    }

}
