/*
 * Shows the user's favourite meditations as list rows with title, duration, cover image, a
 * favourite toggle and a download control. The download icon depends on whether the audio file
 * already has a record in the local download table, whether the item is paid, and whether either
 * subscription flag is set. onBindViewHolder sets the click handlers: the image opens the item
 * through the listener, the download icon either asks the listener to delete an existing download
 * or starts downloadAudio, and the progress ring cancels a running download. downloadAudio runs a
 * PRDownloader job into the app's data directory, updates the progress ring and stores a
 * DownloadFileModel when it finishes. The fields filename, audioPath and downloadId are shared by
 * all rows, so the download handler recomputes them from its row's model just before it calls
 * downloadAudio.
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
import com.daltetia.greece.model.ChooseMeditationModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

/**
 * Rows come from chooseMeditationArrayList, which is declared nullable but must be non-null by the
 * time the RecyclerView asks for its size or binds a row.
 */
class FavoriteChooseMeditationAdapter(val chooseMeditationArrayList: ArrayList<ChooseMeditationModel>?, var onRelaxingSoundAdapterInteraction: FavoriteChooseMeditationAdapter.OnRelaxingSoundAdapterInteractionListener, val context: Context) : RecyclerView.Adapter<FavoriteChooseMeditationAdapter.ViewHolder>() {
    /**
     * Copied from the constructor argument in onCreateViewHolder; every click handler calls
     * through this field rather than the constructor property.
     */
    lateinit var onRelaxingSoundAdapterInteractionListener: FavoriteChooseMeditationAdapter.OnRelaxingSoundAdapterInteractionListener
    /**
     * Set from the last row bound or clicked; downloadAudio passes it as the target file name, so
     * it must hold the clicked row's value when the download starts.
     */
    var filename: String? = null
    /**
     * Source URL handed to PRDownloader; like filename, it holds whichever row wrote it last.
     */
    var audioPath: String? = null
    /**
     * Result of the most recent download-table lookup; non-null means the audio is already
     * recorded as downloaded.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Built only in onDownloadComplete and then inserted into the download table.
     */
    lateinit var downloadFileModel: DownloadFileModel
    private var imgPath: String? = ""
    private var filenameImg: String? = ""
    private var downloadFileModelImg: DownloadFileModel? = null
    /**
     * Assigned in onCreateViewHolder, which the RecyclerView always calls before any bind.
     */
    lateinit var db: AppDatabase
    /**
     * Id returned by the most recent PRDownloader start, copied into the row model and
     * preferences.
     */
    private var downloadId = 0

    /**
     * wantToDelete is true only when the download icon is tapped for a file that already has a
     * download record; image taps pass false.
     */
    interface OnRelaxingSoundAdapterInteractionListener {
        fun onRelaxingSoundAdapterInteractionListener(soundModel: ChooseMeditationModel, wantToDelete: Boolean)
    }

    /**
     * Because getItemViewType returns the position, this runs once per distinct row, each time
     * reassigning db and the listener field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val permissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        db = AppDatabase.getDatabase(context)
        onRelaxingSoundAdapterInteractionListener = onRelaxingSoundAdapterInteraction
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_choose_meditation_favorite_item, parent, false), context)
    }

    override fun getItemCount(): Int {
        return chooseMeditationArrayList!!.size
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the result is false.
     */
    private fun checkInternetConnection(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        val typefaceBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val typefaceRegular = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val typefaceLight = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
        // Both flags are read once per bind and captured by the click lambdas, so a purchase made
        // later only affects this row after it is bound again.
        val subScriptionPurchase = MyApplication.prefs!!.subPurchase
        val complementarySubPurchage = MyApplication.prefs!!.compSubPurchase

        viewHolder.tvSleepTitle.typeface = typefaceBold
        viewHolder.tvSleepSubTitle.typeface = typefaceLight
        viewHolder.tvSleepTitle.text = chooseMeditationArrayList!![possion].title.toString()
        // If minute is null, toString gives the text "null", which selects the "0:00" branch
        // below.
        val min = chooseMeditationArrayList!![possion].minute.toString()
        // Seconds are padded to two digits, so minute 5 and second 7 display as "5:07" followed by
        // the str_time suffix.
        val sec = chooseMeditationArrayList[possion].second.toString().padStart(2, '0')
        if (min != "null") {

            viewHolder.tvSleepSubTitle.text = min + ":" + sec + context.getString(R.string.str_time)
        } else {
            viewHolder.tvSleepSubTitle.text = "0:00" + context.getString(R.string.str_time)
        }

        // With no audio URL, filename stays the empty string and the lookup below runs with it.
        filename = ""
        audioPath = chooseMeditationArrayList[possion].audioFile
        if (audioPath != null) {
            // Takes the text after the last '/', so a URL ending in "/audio/rain.mp3" gives
            // "rain.mp3"; with no '/' the index is -1 + 1 = 0 and the whole string is kept.
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)

        }
        if (filename != null) {
            downloadFileModelOld = db!!.downloadDao().loadDownloadFile(filename!!)
        }

        if (filename != null) {
            downloadFileModelOld = db!!.downloadDao().loadDownloadFile(filename!!)
        }

        // Icon choice: a download record shows the done icon; a paid item without either
        // subscription shows the lock; every other case shows the download icon.
        if (downloadFileModelOld != null) {
            viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)
        } else {
            // "paid" is matched case-insensitively, so "Paid" or "PAID" also count as paid.
            if (chooseMeditationArrayList[possion].paidFree.equals("paid", ignoreCase = true)) {

                if (subScriptionPurchase || complementarySubPurchage) {
                    viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
                } else {
                    viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_lock_light)
                }
            } else {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
            }
        }

        // The image file name is resolved and looked up the same way as the audio file name.
        imgPath = ""
        imgPath = chooseMeditationArrayList[possion].getimageFile()
        if (imgPath != null) {
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)
        }

        if (filenameImg != null) {
            downloadFileModelImg = db!!.downloadDao().loadDownloadFile(filenameImg!!)
        }


        // The image is loaded straight from the model's URL into a square of the _200sdp
        // dimension, with a grey placeholder and a cross-fade. DiskCacheStrategy.ALL keeps both
        // the original and the resized image on disk.
        Glide.with(context)
            .load(chooseMeditationArrayList[possion].getimageFile())
            .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
            .apply(RequestOptions().override(context.resources.getDimension(R.dimen._200sdp).toInt(), context.resources.getDimension(R.dimen._200sdp).toInt()))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(viewHolder.ivSleepImage)


        // Tapping the progress ring cancels this row's download only while PRDownloader reports it
        // as running, then resets the ring and shows the download icon again.
        viewHolder.circleProgressNormal.setOnClickListener {
            val downloadId = chooseMeditationArrayList[possion].downloadId
            if (downloadId != 0) {
                val state = PRDownloader.getStatus(downloadId!!)
                // The status is compared through its text, case-insensitively, so only the running
                // state matches.
                if (state.toString().equals("running", ignoreCase = true)) {
                    PRDownloader.cancel(downloadId)
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                }
            }
        }

        // A visible ivFav means the item is a favourite. Tapping it unfavourites the item, marks
        // the data as changed and asks the hosting FavoriteActivity to refresh its list.
        viewHolder.ivFav.setOnClickListener {

            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_choose_meditation_data_change = true
            Utils.callUnFavourite("choose_meditation", chooseMeditationArrayList[possion].meditateId.toString());
            if (context is FavoriteActivity) {
                context.refreshData()
            }
        }

        // Re-favouriting flips the icons back and marks the data as changed but does not refresh
        // the list.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_choose_meditation_data_change = true
            Utils.callFavourite("choose_meditation", chooseMeditationArrayList[possion].meditateId.toString());
        }

        // An image tap first stops a running download for this row, then opens the item.
        viewHolder.ivSleepImage.setOnClickListener {
            val downloadId = chooseMeditationArrayList[possion].downloadId
            if (downloadId !== null) {
                val state = PRDownloader.getStatus(downloadId)
                if (state.toString().equals("running", ignoreCase = true)) {
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    PRDownloader.cancel(downloadId)

                }
            }




            // Free items always go to the listener; paid items go there only with either
            // subscription, otherwise the subscription screen opens.
            if (chooseMeditationArrayList[possion].paidFree.equals("free", ignoreCase = true)) {
                onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(chooseMeditationArrayList[possion], false)
            } else {

                if (subScriptionPurchase || complementarySubPurchage) {
                    onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(chooseMeditationArrayList[possion], false)
                } else {
                    val intent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(intent)

                }
            }

        }
        // Without a connection, only a toast is shown and nothing else runs.
        viewHolder.ivSleepDownload.setOnClickListener {
            if (checkInternetConnection()) {
                audioPath = chooseMeditationArrayList[possion].audioFile
                filename = if (audioPath != null) {
                    audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                } else {
                    ""
                }
                // An empty file name skips the table lookup and counts as not downloaded.
                if (filename != "") {
                    downloadFileModelOld = db!!.downloadDao().loadDownloadFile(filename!!)
                } else {
                    downloadFileModelOld = null
                }

                // A file that is already downloaded is passed to the listener with wantToDelete
                // set to true, so the host decides what to do with it.
                if (downloadFileModelOld != null) {
                    onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(chooseMeditationArrayList[possion], true)
                } else {

                    // Before downloading, audioPath and filename are set again from this row
                    // because downloadAudio reads those shared fields.
                    if (chooseMeditationArrayList[possion].paidFree.equals("free", ignoreCase = true)) {
                        audioPath = chooseMeditationArrayList[possion].audioFile
                        if (audioPath != null) {
                            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                        }
                        // The download starts only when the host is FavoriteActivity and its
                        // permission check returns true; in all other cases the tap does nothing.
                        if (context is FavoriteActivity)
                            if ((context as FavoriteActivity).checkDownloadPermmission())
                                downloadAudio(possion, viewHolder)
                    } else {
                        if (subScriptionPurchase || complementarySubPurchage) {
                            audioPath = chooseMeditationArrayList[possion].audioFile
                            if (audioPath != null) {
                                filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                            }
                            if (context is FavoriteActivity)
                                if ((context as FavoriteActivity).checkDownloadPermmission())
                                    downloadAudio(possion, viewHolder)
                        } else {
                            val intent = Intent(context, SubScriptionActivity::class.java)
                            context.startActivity(intent)
                        }
                    }
                }
            } else {
                Toast.makeText(context, context.getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            }

        }
    }

    /**
     * Uses the shared audioPath and filename fields, not the row's model, so callers must set them
     * first. The progress ring replaces the download icon until the job completes, fails or is
     * cancelled.
     */
    private fun downloadAudio(possion: Int, viewHolder: ViewHolder) {

        // Files are saved under the app's private data directory, and the same path is recorded
        // later as audioFilePath.
        val dir = context.applicationInfo.dataDir
        viewHolder.circleProgressNormal.visibility = View.VISIBLE
        viewHolder.ivSleepDownload.visibility = View.GONE
        // build() followed by start() returns the id that is later used for status checks and
        // cancellation.
        downloadId = PRDownloader.download(audioPath, dir, filename).build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {

                }
            })
            .setOnPauseListener(object : OnPauseListener {
                override fun onPause() {

                }
            })
            .setOnCancelListener(object : OnCancelListener {
                override fun onCancel() {
                    // The stored download id is cleared to 0 on cancel, completion and error, so a
                    // non-zero value exists only while a job is in flight.
                    MyApplication.prefs!!.downloadId = 0
                }
            })
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {
                    // An unknown or zero total size is skipped, which avoids division by zero.
                    if (progress.totalBytes <= 0) return
                    // Integer percentage: 2,500,000 of 10,000,000 bytes gives 25.
                    val progress = progress.currentBytes * 100 / progress.totalBytes
                    viewHolder.circleProgressNormal.progress = progress.toInt()

                }

            })
            .start(object : OnDownloadListener {
                // On success the row shows the done icon, and a download record keyed by the file
                // name is written so later binds and taps treat the file as downloaded.
                override fun onDownloadComplete() {

                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)

                    // The file name is derived again from the row's URL instead of the shared
                    // field, because another row may have changed that field while the download
                    // ran.
                    audioPath = chooseMeditationArrayList!![possion].audioFile
                    if (audioPath != null) {
                        filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                        downloadFileModel = DownloadFileModel()
                        downloadFileModel.fileId = chooseMeditationArrayList[possion].meditateId
                        downloadFileModel.fileName = filename!!
                        downloadFileModel.fileType = "audio"
                        downloadFileModel.imageFile = chooseMeditationArrayList[possion].getimageFile().toString()
                        downloadFileModel.title = chooseMeditationArrayList[possion].title
                        downloadFileModel.subTitle = chooseMeditationArrayList[possion].subTitle
                        downloadFileModel.modelName = "soundModel"
                        // Only the directory, with a trailing slash, is stored; the full file path
                        // is this value followed by fileName.
                        downloadFileModel.audioFilePath = context.applicationInfo.dataDir + "/"
                    }
                    db!!.downloadDao().insertDownloadFile(downloadFileModel)
                    MyApplication.prefs!!.downloadId = 0
                }

                // On error the ring resets and hides, and the download icon returns so the user
                // can try again.
                override fun onError(error: com.downloader.Error) {
                    Log.e("@@@", error.toString() + "@@@")
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    MyApplication.prefs!!.downloadId = 0
                }
            })

        // Storing the id on the row model lets the image and progress-ring handlers check and
        // cancel this row's download.
        chooseMeditationArrayList!![possion].downloadId = downloadId
        MyApplication.prefs!!.downloadId = downloadId
    }

    // Every row gets its own view type so rows are never recycled into one another
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Holds the row's views; ivFav and ivUnFav are toggled so that only one of them is visible at
     * a time.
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
}
