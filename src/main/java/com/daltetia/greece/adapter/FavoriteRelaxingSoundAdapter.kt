/*
 * Shows a list of favourite sleep sounds as rows with title, duration, cover image, favourite
 * toggle and a download control that shows lock, download, progress ring or done. Binding a row
 * reads two subscription flags from prefs and the local download table to pick the download icon.
 * Tapping the icon either hands an already downloaded item to the listener, starts a PRDownloader
 * transfer into the app's data directory, or opens the subscription screen for locked paid items.
 * The adapter-wide fields audioPath and filename are shared by all rows and must be set by the
 * click handler right before downloadAudio reads them. A finished download is recorded in the
 * download table so later binds show the done icon.
 */
package com.daltetia.greece.adapter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.FavoriteActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.SoundModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

/**
 * The list may be null in the constructor, but getItemCount and every bind dereference it, so
 * callers must pass a list.
 */
class FavoriteRelaxingSoundAdapter(val soundArrayList: ArrayList<SoundModel>?,
                                   var onRelaxingSoundAdapterInteraction: OnRelaxingSoundAdapterInteractionListener,
                                   val context: Context) :
        RecyclerView.Adapter<FavoriteRelaxingSoundAdapter.ViewHolder>() {
    /**
     * Download-table row found for the last looked-up audio file name; non-null means that file is
     * already saved locally.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Download-table row for the last looked-up image file name, overwritten on every bind.
     */
    private var downloadFileModelImg: DownloadFileModel? = null
    /**
     * Built only in onDownloadComplete and inserted into the download table right after.
     */
    lateinit var downloadFileModel: DownloadFileModel
    private var imgPath: String? = ""
    private var filenameImg: String? = ""
    /**
     * Last audio file name derived from a URL; shared across rows and read by downloadAudio as the
     * target file name.
     */
    var filename: String? = null
    /**
     * Last audio URL taken from an item; shared across rows and read by downloadAudio as the
     * source URL.
     */
    var audioPath: String? = null
    /**
     * Set in onCreateViewHolder, which always runs before a row is bound or clicked.
     */
    lateinit var db: AppDatabase
    lateinit var onRelaxingSoundAdapterInteractionListener: OnRelaxingSoundAdapterInteractionListener


    /**
     * Id returned by PRDownloader for the most recent transfer started from this adapter.
     */
    private var downloadId = 0


    /**
     * Reassigns db and the listener field on every call, so both lateinit fields are ready before
     * onBindViewHolder uses them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val needPermissions = listOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Get instance for Database
        db = AppDatabase.getDatabase(context)

        // Initialize Listener For Call Back
        this.onRelaxingSoundAdapterInteractionListener = onRelaxingSoundAdapterInteraction
        // Item Row
        val view = LayoutInflater.from(context).inflate(R.layout.raw_sleep_favorite_item, parent, false)
        return ViewHolder(view, context)
    }


    /**
     * Throws if the adapter was built with a null list.
     */
    override fun getItemCount() = soundArrayList!!.size
    /**
     * True only when an active network exists and reports itself connected; used to gate
     * downloads.
     */
    private fun checkInternetConnection(): Boolean {
        val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        // Typefaces are created from assets on every bind.
        val font_tvSleepTitle = Typeface.createFromAsset(context.assets,
                "OpenSans-Bold.ttf")
        val font_tvSleepSubTitle = Typeface.createFromAsset(context.assets,
                "OpenSans-Regular.ttf")
        val font_ivSleepDownload = Typeface.createFromAsset(context.assets,
                "OpenSans-Light.ttf")

        // Either flag being true unlocks paid items in this row.
        val subPurchase = MyApplication.prefs!!.subPurchase
        val compSubPurchase = MyApplication.prefs!!.compSubPurchase

        // Title
        viewHolder.tvSleepTitle.typeface = font_tvSleepTitle
        viewHolder.tvSleepSubTitle.typeface = font_ivSleepDownload
        viewHolder.tvSleepTitle.text = soundArrayList!![possion].title!!.trim()


        // Kotlin turns a null minute into the text "null", which the check below catches; for
        // minute 5 and second 7 the subtitle becomes "5:07" plus the time suffix, and a null
        // minute gives "0:00".
        val minute = soundArrayList[possion].minute.toString()
        val second = soundArrayList[possion].second.toString().padStart(2, '0')
        if (minute != "null") {
            viewHolder.tvSleepSubTitle.text = minute + ":" + second + context.getString(R.string.str_time)
        } else {
            viewHolder.tvSleepSubTitle.text = "0" + ":" + "00" + context.getString(R.string.str_time)
        }

        // Takes the text after the last slash as the file name, so "sounds/rain.mp3" gives
        // "rain.mp3"; with no slash, lastIndexOf returns -1 and the whole string is kept.
        filename = ""
        audioPath = soundArrayList[possion].audioFile
        if (audioPath != null) {
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
        }
        // First pass sets the lock or download icon and makes the download icon visible for
        // unlocked items.
        if (soundArrayList[possion].paidFree.equals("paid", ignoreCase = true)) {
            if (!subPurchase && !compSubPurchase) {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_lock_light)
            } else {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
                viewHolder.ivSleepDownload.visibility = View.VISIBLE
            }
        } else {
            viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
            viewHolder.ivSleepDownload.visibility = View.VISIBLE
        }
        // This lookup decides the final icon: a saved file always shows the done icon, overriding
        // the choice above, and otherwise the lock/download choice is repeated.
        if (filename != null) downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
        if (downloadFileModelOld != null) {
            viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)
        } else {
            if (soundArrayList[possion].paidFree.equals("paid", ignoreCase = true)) {
                if (!subPurchase && !compSubPurchase) {
                    viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_lock_light)
                } else {
                    viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
                }
            } else {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
            }
        }

        // Derives the cover image file name the same way as the audio name and looks it up in the
        // download table.
        imgPath = ""
        imgPath = soundArrayList[possion].imageFile
        if (imgPath != null) {
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)
        }

        if (filenameImg != null) downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)

        // Loads the cover from the item's image URL at a fixed square size, with a grey
        // placeholder, full disk caching and a cross-fade.
        Glide.with(context).load(soundArrayList[possion].imageFile)
                .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
                .apply(RequestOptions().override(context.resources.getDimension(R.dimen._200sdp).toInt(),
                        context.resources.getDimension(R.dimen._200sdp).toInt()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.ivSleepImage)
        // Tapping the progress ring cancels this item's transfer only while PRDownloader reports
        // it as running; an id of 0 or null means no transfer was started.
        viewHolder.circleProgressNormal.setOnClickListener {
            val id = soundArrayList[possion].downloadId
            if (id != null && id != 0) {
                if (PRDownloader.getStatus(id!!).toString().equals("running", ignoreCase = true)) {
                    PRDownloader.cancel(id)
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                }
            }
        }
        // The filled heart removes the favourite on the server, marks sound data as changed in
        // prefs, and asks FavoriteActivity to reload so the row leaves the list.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_sound_data_change = true
            Utils.callUnFavourite("sleep", soundArrayList[possion].sleepId.toString())
            if (context is FavoriteActivity) {
                (context as FavoriteActivity).refreshData()
            }

        }
        // Re-adding a favourite only swaps the icons and calls the server; the list is not
        // reloaded.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_sound_data_change = true
            Utils.callFavourite("sleep", soundArrayList[possion].sleepId.toString())
        }
        // The download control needs a connection; with one, it recomputes the file name from this
        // row's item, since the shared fields may hold another row's values.
        viewHolder.ivSleepDownload.setOnClickListener {
            if (checkInternetConnection()) {
                audioPath = soundArrayList[possion].audioFile
                filename = if (audioPath != null) {
                    audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                } else {
                    ""
                }
                // An empty file name skips the database lookup and is treated as not downloaded.
                downloadFileModelOld = if (filename == "") {
                    null
                } else {
                    db.downloadDao().loadDownloadFile(filename!!)
                }
                // An already saved file is passed to the listener with wantToDelete true instead
                // of downloading again.
                if (downloadFileModelOld != null) {
                    onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(soundArrayList[possion], true)
                } else {
                    // Free items download once FavoriteActivity confirms storage permission;
                    // audioPath and filename are set first because downloadAudio reads them.
                    if (soundArrayList[possion].paidFree.equals("free", ignoreCase = true)) {
                        audioPath = soundArrayList[possion].audioFile
                        if (audioPath != null) {
                            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                        }
                        if (context is FavoriteActivity) {
                            if ((context as FavoriteActivity).checkDownloadPermmission()) {
                                downloadAudio(possion, viewHolder)
                            }
                        }
                    } else {
                        // Paid items download only with either subscription flag; otherwise the
                        // subscription screen opens.
                        if (subPurchase || compSubPurchase) {
                            audioPath = soundArrayList[possion].audioFile
                            if (audioPath != null) {
                                filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                            }
                            if (context is FavoriteActivity) {
                                if ((context as FavoriteActivity).checkDownloadPermmission()) {
                                    downloadAudio(possion, viewHolder)
                                }
                            }
                        } else {
                            val intent = Intent(context, SubScriptionActivity::class.java)
                            context.startActivity(intent)
                        }
                    }
                }
            } else {
                Toast.makeText(context, context.getString(R.string.str_check_internet_connection),
                        Toast.LENGTH_SHORT).show()
            }

        }
        // Tapping the cover first cancels a running transfer for this item, then plays it through
        // the listener with wantToDelete false if it is free or a subscription is active.
        viewHolder.ivSleepImage.setOnClickListener {
            val id = soundArrayList[possion].downloadId
            if (id != null) {
                if (PRDownloader.getStatus(id).toString().equals("running", ignoreCase = true)) {
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    PRDownloader.cancel(id)
                }
            }
            if (soundArrayList[possion].paidFree.equals("free", ignoreCase = true)) {
                onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(soundArrayList[possion], false)
            } else {
                if (subPurchase || compSubPurchase) {
                    onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(soundArrayList[possion], false)
                } else {
                    val intent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(intent)
                }
            }

        }

    }

    /**
     * Saves audioPath into the app's data directory as filename. The returned id is kept on the
     * item and in prefs, and prefs goes back to 0 on cancel, error or completion. On error the ring
     * is reset and the download icon shown again.
     */
    private fun downloadAudio(possion: Int, viewHolder: ViewHolder) {
        // Target folder is the app's private data directory, the same path stored as audioFilePath
        // when the download completes.
        val dirPath = context.applicationInfo
                .dataDir
        // Ring replaces the download icon until the transfer ends or fails.
        viewHolder.circleProgressNormal.visibility = View.VISIBLE
        viewHolder.ivSleepDownload.visibility = View.GONE
        downloadId = PRDownloader.download(audioPath, dirPath, filename)
                .build()
                .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                    override fun onStartOrResume() {}
                })
                .setOnPauseListener(object : OnPauseListener {
                    override fun onPause() {}
                })
                .setOnCancelListener(object : OnCancelListener {
                    override fun onCancel() {
                        // Clearing the stored id marks that no download is in progress.
                        MyApplication.prefs!!.downloadId = 0
                    }
                })
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // Skips updates while total size is unknown, avoiding a division by zero;
                        // 512 of 2048 bytes gives 25.
                        if (progress.totalBytes > 0) {
                            val progressPercent: Long = progress.currentBytes * 100 / progress.totalBytes
                            viewHolder.circleProgressNormal.progress = progressPercent.toInt()
                        }
                    }
                })
                .start(object : OnDownloadListener {
                    override fun onError(error: com.downloader.Error) {
                        Log.e("@@@", "$error@@@")
                        viewHolder.circleProgressNormal.progress = 0
                        viewHolder.circleProgressNormal.visibility = View.GONE
                        viewHolder.ivSleepDownload.visibility = View.VISIBLE
                        MyApplication.prefs!!.downloadId = 0
                    }

                    // Restores the download icon as the done icon and records the file so later
                    // binds and clicks see it as saved.
                    override fun onDownloadComplete() {
                        viewHolder.circleProgressNormal.visibility = View.GONE
                        viewHolder.ivSleepDownload.visibility = View.VISIBLE

                        viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)

                        // Rebuilds the file name from the item, because the shared fields may have
                        // changed while the transfer ran.
                        audioPath = soundArrayList!![possion].audioFile
                        if (audioPath != null) {
                            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                            downloadFileModel = DownloadFileModel()
                            downloadFileModel.fileId = soundArrayList[possion].sleepId
                            downloadFileModel.fileName = filename!!
                            downloadFileModel.fileType = "audio"
                            downloadFileModel.imageFile = soundArrayList[possion].imageFile.toString()
                            downloadFileModel.title = soundArrayList[possion].title
                            downloadFileModel.subTitle = soundArrayList[possion].subTitle
                            downloadFileModel.modelName = "soundModel"
                            // Stores only the directory; the full local path is this directory
                            // followed by fileName.
                            downloadFileModel.audioFilePath = context.applicationInfo.dataDir + "/"

                        }
                        db.downloadDao().insertDownloadFile(downloadFileModel)
                        MyApplication.prefs!!.downloadId = 0
                    }


                })
        // Keeping the id on the item lets the ring and cover clicks find and cancel this transfer.
        soundArrayList!![possion].downloadId = downloadId
        MyApplication.prefs!!.downloadId = downloadId
    }

    // Click Event on Item Row
    interface OnRelaxingSoundAdapterInteractionListener {
        /**
         * wantToDelete is true when the download icon is tapped on an already saved item and false
         * when the cover is tapped to play.
         */
        fun onRelaxingSoundAdapterInteractionListener(soundModel: SoundModel, wantToDelete: Boolean)
    }

    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    // Set Data  All View
    class ViewHolder(itemView: View, context: android.content.Context) : RecyclerView.ViewHolder(itemView) {
        val tvSleepSubTitle: TextView = itemView.findViewById(R.id.tvSleepSubTitle)
        val tvSleepTitle: TextView = itemView.findViewById(R.id.tvSleepTitle)
        val ivSleepDownload: ImageView = itemView.findViewById(R.id.ivSleepDownload)
        val ivSleepImage: ImageView = itemView.findViewById(R.id.ivSleepImage)
        val circleProgressNormal: CircleProgressView = itemView.findViewById(R.id.circleProgressNormal)
        val ivFav: ImageView = itemView.findViewById(R.id.ivFav)
        val ivUnFav: ImageView = itemView.findViewById(R.id.ivUnFav)
    }
}
