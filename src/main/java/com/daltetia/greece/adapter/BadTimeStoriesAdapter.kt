/*
 * Binds a list of stories to list rows, each showing a title, a duration, artwork, a favourite
 * toggle and a download icon whose state comes from the download records in AppDatabase. Taps on a
 * row go to the listener, to SubScriptionActivity, or to a PRDownloader download. A finished
 * download is stored through downloadDao, which the next bind reads to show the done icon. The
 * fields audioPath and filename are shared by every row: bind, the download tap and downloadAudio
 * all overwrite them, and downloadAudio reads them, so they must be set for the tapped row just
 * before it runs.
 */
package com.daltetia.greece.adapter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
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
import com.downloader.Error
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
import com.daltetia.greece.fragments.BadTimeStoriesFragment
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.StoryModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

/**
 * The list may be declared null, but getItemCount and the bind code dereference it with !!, so it
 * must be non-null before the RecyclerView asks for rows. Paid rows are unlocked when either
 * subPurchase or compSubPurchase in prefs is true.
 */
class BadTimeStoriesAdapter(val storyModelArraylist: ArrayList<StoryModel>?,
                            var onBadTimeStoriesAdapterInteraction: OnBadTimeStoriesAdapterInteractionListener,
                            val context: Context, val fragment: BadTimeStoriesFragment) :
        RecyclerView.Adapter<BadTimeStoriesAdapter.ViewHolder>() {

    /**
     * Copied from the constructor argument in onCreateViewHolder, so it is only initialised once
     * at least one holder has been created; every click handler calls through it.
     */
    lateinit var onBadTimeStoriesAdapterInteractionListener: OnBadTimeStoriesAdapterInteractionListener
    /**
     * Holds the audio URL of whichever row was bound or tapped last; downloadAudio downloads from
     * it.
     */
    var audioPath: String? = null
    lateinit var downloadFileModel: DownloadFileModel
    /**
     * Last segment of audioPath after the final '/', used both as the database key and as the
     * saved file's name.
     */
    var filename: String? = null
    private var imgPath: String? = null
    private var filenameImg: String? = null
    /**
     * Result of the most recent DAO lookup; non-null means that file is already recorded as
     * downloaded.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Assigned in onCreateViewHolder, which always runs before any bind that reads it.
     */
    lateinit var db: AppDatabase
    /**
     * Id returned by PRDownloader for the latest download; it is copied onto the story and into
     * prefs so that later taps can query or cancel it.
     */
    private var downloadId: Int = 0
    private var downloadFileModelImg: DownloadFileModel? = null

    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position and never carries listeners or state across rows.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val permissions = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        db = AppDatabase.getDatabase(context)
        onBadTimeStoriesAdapterInteractionListener = onBadTimeStoriesAdapterInteraction
        val rootView: View = LayoutInflater.from(context).inflate(R.layout.raw_sleep_item, parent, false)
        return ViewHolder(rootView, context)
    }

    override fun getItemCount(): Int {
        return storyModelArraylist!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        // All three fonts are loaded from assets on every bind; light is created but only bold and
        // light are applied.
        val bold = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val regular = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val light = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        val subPurchase = MyApplication.prefs!!.subPurchase
        val compSubPurchase = MyApplication.prefs!!.compSubPurchase
        viewHolder.tvSleepTitle.typeface = bold
        viewHolder.tvSleepSubTitle.typeface = light
        viewHolder.tvSleepTitle.text = storyModelArraylist!![possion].title!!.trim()
        // A null minute becomes the string "null", which the check below catches. Seconds are
        // padded to two digits, so minute 5 and second 7 show as "5:07".
        val minute = storyModelArraylist[possion].minute.toString()
        val second = storyModelArraylist[possion].second.toString().padStart(2, '0')
        if (minute != "null") {
            viewHolder.tvSleepSubTitle.text = minute + ":" + second + context.getString(R.string.str_time)
        } else
            viewHolder.tvSleepSubTitle.text = "0:00" + context.getString(R.string.str_time)

        // For example, "a/b/story.mp3" gives "story.mp3"; a path without '/' gives lastIndexOf -1,
        // so the whole string is kept.
        filename = ""
        audioPath = storyModelArraylist[possion].audioFile
        if (audioPath != null) {
            val startIndex = audioPath!!.lastIndexOf('/')
            filename = audioPath!!.substring(startIndex + 1)
        }

        if (filename != null) {
            downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
        }
        // A recorded download shows the done icon; otherwise a paid story shows a lock unless a
        // subscription flag is set, and any other story shows the plain download icon.
        if (downloadFileModelOld != null) {
            viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)
        } else {
            if (storyModelArraylist[possion].paidFree.equals("paid", ignoreCase = true)) {
                if (subPurchase || compSubPurchase) viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
                else viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_lock_light)
            } else viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
        }
        imgPath = ""
        imgPath = storyModelArraylist!![possion].imageFile
        if (imgPath != null) {
            val startIndex = imgPath!!.lastIndexOf('/')
            filenameImg = imgPath!!.substring(startIndex + 1)
        }
        if (filenameImg != null) {
            downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)
        }
        // The image is loaded from its URL at a fixed 200sdp square with a grey placeholder,
        // cached on disk by Glide and cross-faded in.
        Glide.with(context)
                .load(storyModelArraylist[possion].imageFile)
                .placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500)))
                .apply(RequestOptions().override(context.resources.getDimension(R.dimen._200sdp).toInt(), context.resources.getDimension(R.dimen._200sdp).toInt()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.ivSleepImage)

        // Exactly one of the two heart views is visible, chosen by the model's fav flag.
        if (storyModelArraylist[possion].fav) {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
        } else {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
        }

        // The filled heart reverts the UI at once, flags in prefs that story data changed, updates
        // the model and passes the id to Utils.callUnFavourite under the "sleep" type.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_story_data_change = true
            storyModelArraylist[possion].fav = false
            Utils.callUnFavourite("sleep", storyModelArraylist[possion].sleepId.toString())
        }

        // Mirror of the handler above: shows the filled heart, sets fav true and calls
        // Utils.callFavourite.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_story_data_change = true
            storyModelArraylist[possion].fav = true
            Utils.callFavourite("sleep", storyModelArraylist[possion].sleepId.toString())
        }

        // A downloadId of 0 means no download was started for this row; the status enum is
        // compared by its name, case-insensitively, against "running".
        viewHolder.circleProgressNormal.setOnClickListener {
            val downloadId = storyModelArraylist[possion].downloadId
            if (downloadId != 0) {
                // Cancelling resets the circle to 0 and swaps it back to the download icon.
                if ((PRDownloader.getStatus(downloadId!!).toString()).equals("running", ignoreCase = true)) {
                    PRDownloader.cancel(downloadId)
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                }
            }
        }

        // Tapping the artwork first cancels this row's running download, then opens the story with
        // wantToDelete false if it is free or a subscription is active, otherwise it starts the
        // subscription screen.
        viewHolder.ivSleepImage.setOnClickListener {
            val downloadId = storyModelArraylist[possion].downloadId
            if (downloadId != null && PRDownloader.getStatus(downloadId).toString().equals("running", ignoreCase = true)) {
                viewHolder.ivSleepDownload.visibility = View.VISIBLE
                viewHolder.circleProgressNormal.visibility = View.GONE
                PRDownloader.cancel(downloadId)
            }

            if (storyModelArraylist[possion].paidFree.equals("free", ignoreCase = true)) {
                onBadTimeStoriesAdapterInteractionListener.onBadTimeStoriesAdapterInteractionListener(storyModelArraylist[possion], false)
            } else {
                if (subPurchase || compSubPurchase)
                    onBadTimeStoriesAdapterInteractionListener.onBadTimeStoriesAdapterInteractionListener(storyModelArraylist[possion], false)
                else {
                    val intent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }

        // Requires a connected network. audioPath and filename are recomputed from the tapped row
        // because binds of other rows may have overwritten them since this row was bound.
        viewHolder.ivSleepDownload.setOnClickListener {
            if (checkInternetConnection()) {
                filename = ""
                audioPath = storyModelArraylist[possion].audioFile
                if (audioPath != null) {
                    val startIndex = audioPath!!.lastIndexOf('/')
                    filename = audioPath!!.substring(startIndex + 1)
                }
                if (filename == "")
                    downloadFileModelOld = null
                else downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
                // An existing record means the file is already on the device, so the listener
                // receives true instead of a new download starting.
                if (downloadFileModelOld != null) onBadTimeStoriesAdapterInteractionListener.onBadTimeStoriesAdapterInteractionListener(storyModelArraylist[possion], true)
                else {
                    if (storyModelArraylist[possion].paidFree.equals("free", ignoreCase = true)) {
                        // If the fragment's permission check returns false, nothing is started
                        // here.
                        if (fragment.checkDownloadPermmission())
                            downloadAudio(possion, viewHolder)
                    } else {
                        if (subPurchase || compSubPurchase) {
                            if (fragment.checkDownloadPermmission())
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
     * Returns true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    private fun checkInternetConnection(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        val isConnected: Boolean = activeNetwork?.isConnected == true
        return isConnected
    }


    /**
     * Saves the file named by filename, fetched from audioPath, into the app's data directory,
     * showing the progress circle in place of the download icon. prefs.downloadId holds the active
     * id and is reset to 0 on cancel, completion and error.
     */
    private fun downloadAudio(possion: Int, holder: ViewHolder) {
        val dirPath = context.getApplicationInfo().dataDir
        holder.circleProgressNormal.visibility = View.VISIBLE
        holder.ivSleepDownload.visibility = View.GONE
        downloadId = PRDownloader.download(audioPath, dirPath, filename).build().setOnStartOrResumeListener(object : OnStartOrResumeListener {
            override fun onStartOrResume() {}
        }).setOnPauseListener(object : OnPauseListener {
            override fun onPause() {}
        }).setOnCancelListener(object : OnCancelListener {
            override fun onCancel() {
                MyApplication.prefs!!.downloadId = 0
            }
        }).setOnProgressListener(object : OnProgressListener {
            override fun onProgress(progress: Progress) {
                // Skips updates while the total size is unknown (zero or negative), which also
                // avoids dividing by zero.
                if (progress.totalBytes <= 0) return
                // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25 percent; multiplying
                // before dividing keeps integer precision.
                val progressPercent: Long = progress.currentBytes * 100 / progress.totalBytes
                holder.circleProgressNormal.progress = progressPercent.toInt()
            }
        }).start(object : OnDownloadListener {
            // Restores the download icon as done, then builds a record keyed by file name with the
            // data directory plus "/" as its path, so the two join into the saved file's full
            // path.
            override fun onDownloadComplete() {
                holder.circleProgressNormal.visibility = View.GONE
                holder.ivSleepDownload.visibility = View.VISIBLE
                holder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)
                audioPath = storyModelArraylist!![possion].audioFile
                if (audioPath != null) {
                    val startIndex = audioPath!!.lastIndexOf('/')
                    filename = audioPath!!.substring(startIndex + 1)
                    downloadFileModel = DownloadFileModel()
                    downloadFileModel.fileId = storyModelArraylist[possion].sleepId
                    downloadFileModel.fileName = filename!!
                    downloadFileModel.fileType = "audio"
                    downloadFileModel.title = storyModelArraylist[possion].title
                    downloadFileModel.subTitle = storyModelArraylist[possion].subTitle
                    downloadFileModel.imageFile = storyModelArraylist[possion].imageFile.toString()
                    downloadFileModel.modelName = "storyModel"
                    downloadFileModel.audioFilePath = context.getApplicationInfo().dataDir + "/"
                }
                // Inserting the record is what makes later binds and download taps treat this
                // story as downloaded.
                db.downloadDao().insertDownloadFile(downloadFileModel)
                MyApplication.prefs!!.downloadId = 0
            }

            // On error, the circle is reset and hidden and the plain download icon returns, so the
            // user can tap again.
            override fun onError(error: Error?) {
                Log.e("@@@", error.toString() + "@@@")
                holder.circleProgressNormal.progress = 0
                holder.circleProgressNormal.visibility = View.GONE
                holder.ivSleepDownload.visibility = View.VISIBLE
                MyApplication.prefs!!.downloadId = 0
            }
        })
        // Runs as soon as start returns, before the download finishes, so the row's cancel
        // handlers can find the id.
        storyModelArraylist!![possion].downloadId = downloadId
        MyApplication.prefs!!.downloadId = downloadId
    }

    /**
     * Looks up each row view once when the holder is created, so binds reuse the references.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val ivFav: ImageView = view.findViewById(R.id.ivFav)
        val ivUnFav: ImageView = view.findViewById(R.id.ivUnFav)
        val tvSleepTitle: TextView = view.findViewById(R.id.tvSleepTitle)
        val tvSleepSubTitle: TextView = view.findViewById(R.id.tvSleepSubTitle)
        val ivSleepImage: ImageView = view.findViewById(R.id.ivSleepImage)
        val ivSleepDownload: ImageView = view.findViewById(R.id.ivSleepDownload)
        val circleProgressNormal: CircleProgressView = view.findViewById(R.id.circleProgressNormal)
    }

    /**
     * wantToDelete is true only from the download icon when the file is already recorded, and
     * false when a story is opened from its artwork.
     */
    interface OnBadTimeStoriesAdapterInteractionListener {
        fun onBadTimeStoriesAdapterInteractionListener(storyModel: StoryModel, wantToDelete: Boolean)
    }

}
