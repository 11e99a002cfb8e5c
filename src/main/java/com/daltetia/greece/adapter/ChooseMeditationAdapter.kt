/*
 * Shows a list of meditation entries as rows with a title, a duration, a cover image, a favourite
 * toggle and a download or lock icon, and sends each tap to the host listener, to the subscription
 * screen or into an audio download. onBindViewHolder reads the subscription flags from
 * MyApplication.prefs and looks the audio file up in the AppDatabase download table to pick the
 * icon. The download tap sets the adapter-wide audioPath and filename, then calls downloadAudio,
 * which reads those fields. downloadAudio starts a PRDownloader job, stores its id on the item and
 * in prefs, and drives the row's progress ring. When the job completes it inserts a
 * DownloadFileModel row, so later binds show the done icon.
 */
package com.daltetia.greece.adapter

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
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.fragments.ChooseMeditationFragment
import com.daltetia.greece.model.ChooseMeditationModel
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

/**
 * The context is used for resources, assets, the database, system services and starting
 * activities. The fragment is asked whether download permission is available before each download
 * starts.
 */
class ChooseMeditationAdapter(
    val chooseMeditationArrayList: ArrayList<ChooseMeditationModel>?,
    var onRelaxingSoundAdapterInteraction: OnRelaxingSoundAdapterInteractionListener,
    val context: Context,
    val fragment: ChooseMeditationFragment
) :
    RecyclerView.Adapter<ChooseMeditationAdapter.ViewHolder>() {

    /**
     * Holds the last file name cut from an audio URL. downloadAudio uses it as the target file
     * name, so it must be set from the row being downloaded just before that call.
     */
    var filename: String? = null
    /**
     * Built only in onDownloadComplete, and only when the item has an audio path. It is then
     * inserted into the download table.
     */
    lateinit var downloadFileModel: DownloadFileModel
    /**
     * Copied from the constructor argument in onCreateViewHolder. Every click handler calls
     * through this field.
     */
    lateinit var onRelaxingSoundAdapterInteractionListener: OnRelaxingSoundAdapterInteractionListener
    /**
     * Assigned in onCreateViewHolder. Each bind, each download tap and the completion callback
     * query it through downloadDao.
     */
    private lateinit var db: AppDatabase
    private var downloadFileModelImg: DownloadFileModel? = null
    /**
     * Holds the latest download-table lookup by audio file name. A non-null value means the file
     * is already recorded as downloaded.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    private var imgPath: String? = ""
    private var filenameImg: String? = ""
    /**
     * Holds the audio URL. downloadAudio passes it to PRDownloader as the download source.
     */
    private var audioPath: String? = null
    /**
     * Holds the id returned by the latest PRDownloader start. downloadAudio copies it to the item
     * and to prefs.
     */
    private var downloadId: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // db and the listener field are set here rather than at construction. Binding works only
        // because RecyclerView creates a holder before it binds one.
        db = AppDatabase.getDatabase(context)
        onRelaxingSoundAdapterInteractionListener = onRelaxingSoundAdapterInteraction
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.raw_choose_meditation_item, parent, false),
            context
        )
    }

    /**
     * A null list makes this throw rather than count as empty.
     */
    override fun getItemCount() = chooseMeditationArrayList!!.size

    /**
     * Each position becomes its own view type. A holder made for one type is only reused for the
     * position with that same number.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Returns false when there is no active network at all. Otherwise it reports whether the
     * active network is connected.
     */
    private fun checkInternetConnection(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // test for connection
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

        // All three typefaces are loaded from assets on every bind. The named font files must
        // exist in assets, or createFromAsset fails.
        val fontBold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val fontRegular = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val fontLight = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        // These flags are read once per bind, and the click listeners below capture them. A
        // purchase made later therefore affects a row only after that row is bound again.
        val isPurchased = MyApplication.prefs!!.subPurchase
        val isCompSubPurchase = MyApplication.prefs!!.compSubPurchase

        viewHolder.tvSleepTitle.typeface = fontBold
        viewHolder.tvSleepSubTitle.typeface = fontLight

        viewHolder.tvSleepTitle.text = chooseMeditationArrayList!![possion].title.toString()
        val minute = chooseMeditationArrayList[possion].minute.toString()
        val second = chooseMeditationArrayList[possion].second.toString().padStart(2, '0')
        // A null minute turns into the text "null", which is shown as "0:00". Otherwise, e.g.
        // minute 5 and second 30 give "5:30"; seconds are zero-padded.
        if (minute != "null") {
            viewHolder.tvSleepSubTitle.text =
                minute + ":" + second + (context.getString(R.string.str_time))
        } else {
            viewHolder.tvSleepSubTitle.text =
                "0:00" + (context.getString(R.string.str_time))
        }
        filename = ""
        audioPath = chooseMeditationArrayList[possion].audioFile
        if (audioPath != null) {
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
        }
        // filename was set to "" above, so it is never null here. The lookup therefore always
        // runs, using "" for an item without audio.
        if (filename != null) {
            downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
        }

        // The done icon comes first for a recorded download. Otherwise a "paid" item (compared
        // ignoring case) shows the download icon only with either subscription flag, and a lock
        // without one. Every other value shows the download icon.
        if (downloadFileModelOld != null) {
            viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)
        } else if (chooseMeditationArrayList[possion].paidFree.equals("paid", true)) {
            if (isPurchased || isCompSubPurchase) {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
            } else {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_lock_light)
            }
        } else {
            viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
        }


        // filenameImg is reassigned only when imgPath is non-null. For an item without an image it
        // keeps the previous row's name.
        imgPath = ""
        imgPath = chooseMeditationArrayList[possion].getimageFile()
        if (imgPath != null) {
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)
        }
        if (filenameImg != null) {
            downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)
        }
        // Glide loads the image URL into the cover view with a blue-gray placeholder. It resizes
        // the image to a square whose side is _200sdp in pixels, caches it on disk and cross-fades
        // it in.
        Glide.with(context)
            .load(chooseMeditationArrayList[possion].getimageFile())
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

        // check if fav or unfav
        if (chooseMeditationArrayList[possion].fav) {
            // Exactly one of the two heart icons is visible, and the two listeners below swap
            // them.
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
        }
        else {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
        }
        // Tapping the filled heart swaps the icons at once and sets fav to false on the item. It
        // also raises the prefs data-change flag and sends the meditateId as text to
        // Utils.callUnFavourite. The listener captures possion, so it acts on the item that was
        // bound at that position.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_choose_meditation_data_change = true
            chooseMeditationArrayList[possion].fav = false
            Utils.callUnFavourite("choose_meditation",chooseMeditationArrayList[possion].meditateId.toString())
        }

        // Tapping the empty heart does the same in reverse: it marks the item as a favourite and
        // calls Utils.callFavourite.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_choose_meditation_data_change = true
            chooseMeditationArrayList[possion].fav = true
            Utils.callFavourite("choose_meditation",chooseMeditationArrayList[possion].meditateId.toString())
        }


        // Tapping the progress ring cancels this item's download only if one was started (id not
        // 0) and its status text equals "running", ignoring case. Only then are the ring reset and
        // hidden and the download icon shown again.
        viewHolder.circleProgressNormal.setOnClickListener {
            var id = chooseMeditationArrayList[possion].downloadId

            if (id != 0) {
                val status = PRDownloader.getStatus(id!!)
                if (status.toString().equals("running", true)) {
                    PRDownloader.cancel(id)
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                }
            }
        }

        // Tapping the cover first cancels this item's running download, if any. Free items, and
        // paid items with either subscription, then go to the listener with wantToDelete false.
        // Otherwise the subscription screen opens.
        viewHolder.ivSleepImage.setOnClickListener {
            val id = chooseMeditationArrayList[possion].downloadId
            if (id != null && PRDownloader.getStatus(id).toString().equals("running", true)) {
                viewHolder.ivSleepDownload.visibility = View.VISIBLE
                viewHolder.circleProgressNormal.visibility = View.GONE
                PRDownloader.cancel(id)
            }
            if (chooseMeditationArrayList[possion].paidFree.equals("free", true)) {
                onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(
                    chooseMeditationArrayList[possion],
                    false
                )
            } else {
                if (isPurchased || isCompSubPurchase) {
                    onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(
                        chooseMeditationArrayList[possion],
                        false
                    )
                } else {
                    val intent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }

        // Tapping the download icon without a network only shows a toast. With a network it
        // repeats the file lookup, because the file may have been downloaded since the last bind.
        // A recorded file goes to the listener with wantToDelete true.
        viewHolder.ivSleepDownload.setOnClickListener {
            if (checkInternetConnection()) {

                audioPath = chooseMeditationArrayList[possion].audioFile
                if (audioPath != null) {
                    filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                } else {
                    filename = ""
                }
                // An item without audio gets filename "" and skips the lookup. It then falls
                // through to the free or paid branches.
                val b = filename == ""
                if (!b) {
                    downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
                } else {
                    downloadFileModelOld = null
                }
                if (downloadFileModelOld != null) {
                    onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(
                        chooseMeditationArrayList[possion],
                        true
                    )

                } else if (chooseMeditationArrayList[possion].paidFree.equals("free", true)) {
                    // audioPath and filename are set from this row right before downloadAudio,
                    // which reads these fields instead of taking them as arguments. If
                    // checkDownloadPermmission returns false, this tap starts no download.
                    audioPath = chooseMeditationArrayList[possion].audioFile
                    if (audioPath != null) {
                        filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                    }
                    if (fragment.checkDownloadPermmission())
                        downloadAudio(possion, viewHolder)

                } else {
                    // A paid item downloads only with either subscription flag. Without one, the
                    // subscription screen opens instead.
                    if (isPurchased || isCompSubPurchase) {
                        audioPath = chooseMeditationArrayList[possion].audioFile
                        if (audioPath != null) {
                            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                        }
                        if (fragment.checkDownloadPermmission())
                            downloadAudio(possion, viewHolder)
                    }else {
                        val intent = Intent(context, SubScriptionActivity::class.java)
                        context.startActivity(intent)
                    }
                }
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.str_check_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

    }

    /**
     * Saves the file under filename in the app's data directory. The ring replaces the download
     * icon until the job errors, completes or is cancelled through the ring or the cover.
     */
    private fun downloadAudio(possion: Int, viewHolder: ViewHolder) {
        val dirPath = context.applicationInfo.dataDir
        viewHolder.circleProgressNormal.visibility = View.VISIBLE
        viewHolder.ivSleepDownload.visibility = View.GONE
        downloadId = PRDownloader.download(audioPath, dirPath, filename)
            .build()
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
                    // The cancel, error and completion callbacks all reset prefs downloadId to 0.
                    // Only starting a download sets it to an id.
                    MyApplication.prefs!!.downloadId = 0
                }
            })


            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {
                    // This guard skips updates when the total size is unknown or zero, which
                    // avoids dividing by zero. For example, 2,500,000 of 10,000,000 bytes gives
                    // 25.
                    if (progress.totalBytes <= 0) return
                    var progressPercent: Long = progress.currentBytes * 100 / progress.totalBytes
                    viewHolder.circleProgressNormal.setProgress(progressPercent.toInt())
                }
            })
            .start(object : OnDownloadListener {
                // On error the ring is reset and hidden and the download icon is restored. No
                // database row is written, so the item still counts as not downloaded.
                override fun onError(error: com.downloader.Error?) {
                    Log.e("@@@", error.toString() + "@@@")
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    MyApplication.prefs!!.downloadId = 0
                }

                // audioPath and filename are taken from this item again here, because another row
                // may have changed the shared fields while the job ran.
                override fun onDownloadComplete() {
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)
                    audioPath = chooseMeditationArrayList!![possion].audioFile
                    if (audioPath != null) {
                        filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                        downloadFileModel = DownloadFileModel()
                        downloadFileModel.fileId = chooseMeditationArrayList[possion].meditateId
                        downloadFileModel.fileName = filename!!
                        downloadFileModel.fileType = "audio"
                        downloadFileModel.imageFile =
                            chooseMeditationArrayList[possion].getimageFile().toString()
                        downloadFileModel.title = chooseMeditationArrayList[possion].title
                        downloadFileModel.subTitle = chooseMeditationArrayList[possion].subTitle
                        downloadFileModel.modelName = "soundModel"
                        // The data directory with a trailing "/" matches the dirPath used for the
                        // download. Appending fileName therefore gives the local file's path.
                        downloadFileModel.audioFilePath =
                            context.applicationInfo.dataDir + "/"
                    }
                    // Once this row exists, the next bind finds it by file name and shows the done
                    // icon. A later download tap also sends the item to the listener with
                    // wantToDelete true.
                    db.downloadDao().insertDownloadFile(downloadFileModel)
                    MyApplication.prefs!!.downloadId = 0
                }
            })
        // This runs right after start returns, before any callback. Storing the id on the item
        // lets the ring and cover taps find the job and cancel it.
        chooseMeditationArrayList!![possion].downloadId = downloadId
        MyApplication.prefs!!.downloadId = downloadId
    }

    /**
     * Looks up the row's views once per holder. The context parameter is not stored.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {

        val tvSleepSubTitle: TextView = view.findViewById(R.id.tvSleepSubTitle)
        val circleProgressNormal: CircleProgressView = view.findViewById(R.id.circleProgressNormal)
        val tvSleepTitle: TextView = view.findViewById(R.id.tvSleepTitle)
        val ivSleepDownload: ImageView = view.findViewById(R.id.ivSleepDownload)
        val ivSleepImage: ImageView = view.findViewById(R.id.ivSleepImage)
        val ivFav: ImageView = view.findViewById(R.id.ivFav)
        val ivUnFav: ImageView = view.findViewById(R.id.ivUnFav)

    }

    /**
     * wantToDelete is true only from a download tap on a file already recorded in the download
     * table. Cover taps pass false.
     */
    interface OnRelaxingSoundAdapterInteractionListener {
        fun onRelaxingSoundAdapterInteractionListener(
            soundModel: ChooseMeditationModel,
            wantToDelete: Boolean
        )
    }

}
