/*
 * Shows a list of favourite sleep stories as cards with a title, a duration, a cover image,
 * favourite toggles and a download button, and lets the user download, delete or open each story.
 * On each bind the download icon is chosen from the story's paid/free value, the two subscription
 * flags in MyApplication.prefs, and whether the local database holds a download record for the
 * audio file name. A tap on the download button either hands the story to the listener with
 * wantToDelete true, starts a PRDownloader job via downloadAudio, or opens SubScriptionActivity. A
 * tap on the image cancels a running download and then hands the story to the listener with false,
 * or opens the subscription screen. The fields audioPath, filename and downloadFileModelOld are
 * shared by every row and overwritten on each bind and click, so downloadAudio relies on the click
 * handler having just set them for its row. onCreateViewHolder sets db and the listener, so
 * binding needs it to have run first.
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
import com.daltetia.greece.activity.FavoriteActivity
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.StoryModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

/**
 * storyModelArraylist must be non-null once the list is shown, because getItemCount and
 * onBindViewHolder force-unwrap it.
 */
class FavoriteBadTimeStoriesAdapter(
    val storyModelArraylist: ArrayList<StoryModel>?,
    var onBadTimeStoriesAdapterInteraction: OnBadTimeStoriesAdapterInteractionListener,
    val context: Context
) :
    RecyclerView.Adapter<FavoriteBadTimeStoriesAdapter.ViewHolder>() {
    /**
     * Holds the download record found for the last audio file name looked up, whichever row did
     * the lookup; non-null means that audio was already downloaded.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Copied from the constructor parameter in onCreateViewHolder; reading it before the first
     * holder is created throws because it is lateinit.
     */
    lateinit var onBadTimeStoriesAdapterInteractionListener: FavoriteBadTimeStoriesAdapter.OnBadTimeStoriesAdapterInteractionListener
    /**
     * Built in onDownloadComplete from the finished story and then inserted into the download
     * table.
     */
    private lateinit var downloadFileModel: DownloadFileModel

    /**
     * Assigned in onCreateViewHolder, so every use in binding and click handlers comes after at
     * least one holder was created.
     */
    private lateinit var db: AppDatabase
    /**
     * audioPath is the story's audio URL and filename its last path segment; downloadAudio reads
     * both fields as the source URL and the saved file name.
     */
    private var audioPath: String? = null
    private var imgPath: String? = null
    private var filename: String? = null
    private var filenameImg: String? = null

    /**
     * Id returned by PRDownloader for the most recent download started from this adapter; it is
     * also copied onto the story and into prefs.
     */
    private var downloadId = 0

    /**
     * wantToDelete is true when the download button is tapped on a story that already has a
     * download record, and false when the cover image is tapped to open the story.
     */
    interface OnBadTimeStoriesAdapterInteractionListener {
        fun onBadTimeStoriesAdapterInteractionListener(
            storyModel: StoryModel,
            wantToDelete: Boolean
        )
    }

    private var downloadFileModelImg: DownloadFileModel? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        listOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Fetches the database each time a holder is created and keeps the latest reference.
        db = AppDatabase.getDatabase(context)
        onBadTimeStoriesAdapterInteractionListener = onBadTimeStoriesAdapterInteraction
        var view = LayoutInflater.from(context).inflate(R.layout.raw_sleep_favorite_item, parent, false)
        return ViewHolder(view,context)
    }

    override fun getItemCount(): Int {
        return storyModelArraylist!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {

        val SabTypeface3I: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val SabTypeface1I: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val SabTypeface2I: Typeface = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")

        val subPurchase = MyApplication.prefs!!.subPurchase
        val compSubPurchase = MyApplication.prefs!!.compSubPurchase

        viewHolder.tvSleepTitle.typeface = SabTypeface3I
        viewHolder.tvSleepSubTitle.typeface = SabTypeface2I

        viewHolder.tvSleepTitle.text = storyModelArraylist!![possion].title!!.trim()

        // toString turns a null minute into the text "null", which is why the check below compares
        // against that string; the seconds are padded to two digits.
        val audioMinute = storyModelArraylist[possion].minute.toString()
        val audioSecond = storyModelArraylist[possion].second.toString().padStart(2, '0')

        // Example: minute 3 and second 5 give "3:05" followed by the str_time text; a null minute
        // gives "0:00" followed by that text.
        if (audioMinute != "null") {
            viewHolder.tvSleepSubTitle.text = audioMinute + ":" + audioSecond + context.getString(R.string.str_time)
        } else {
            viewHolder.tvSleepSubTitle.text = "0:00" + context.getString(R.string.str_time)
        }

        // The file name is the text after the last '/', so "a/b/c.mp3" gives "c.mp3"; with no '/',
        // lastIndexOf returns -1 and the whole path is kept.
        filename = ""
        audioPath = storyModelArraylist[possion].audioFile
        if (audioPath != null) {
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
        }

        if (filename != null) {
            downloadFileModelOld= db.downloadDao().loadDownloadFile(filename!!)
        }

        // First pass: paid stories show a lock unless either subscription flag is set, and free
        // stories show the download icon; the button is made visible in every case.
        if (storyModelArraylist[possion].paidFree.equals("paid", true))
        {
            if (!subPurchase && !compSubPurchase) {
                viewHolder.ivSleepDownload.visibility = View.VISIBLE
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_lock_light)
            } else {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
                viewHolder.ivSleepDownload.visibility = View.VISIBLE
            }
        } else {
            viewHolder.ivSleepDownload.visibility = View.VISIBLE
            viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
        }

        // Second pass overrides the icon with the done mark when a record exists, otherwise it
        // repeats the lock or download choice; "paid" is matched ignoring case.
        if (downloadFileModelOld != null) {
            viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)
        }
        else {
            if (storyModelArraylist[possion].paidFree.equals("paid", true)) {

                if (!subPurchase && !compSubPurchase) {
                    viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_lock_light)
                } else {
                    viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
                }

            } else {
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_light)
            }
        }

        imgPath = ""
        imgPath = storyModelArraylist!![possion].imageFile
        if (imgPath != null) {
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)
        }

        if (filenameImg != null) {
            downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)
        }

        // Loads the cover resized to a square of the _200sdp dimension, with a blue-gray
        // placeholder, full disk caching and a cross-fade.
        Glide.with(context)
            .load(storyModelArraylist[possion].imageFile)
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

        // Cancels only when the story holds a nonzero download id and PRDownloader's status name
        // reads "running" ignoring case; it then clears the ring and shows the button again.
        viewHolder.circleProgressNormal.setOnClickListener(View.OnClickListener {
            val status = storyModelArraylist[possion].downloadId
            if (status != 0 && PRDownloader.getStatus(status!!).toString().equals("running", true)) {
                PRDownloader.cancel(status)
                viewHolder.circleProgressNormal.progress = 0
                viewHolder.circleProgressNormal.visibility = View.GONE
                viewHolder.ivSleepDownload.visibility = View.VISIBLE
            }
        })

        // Unfavouriting sets the story-data-changed flag and asks the host FavoriteActivity to
        // refresh, so the item can leave the favourites list.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE

            MyApplication.prefs!!.is_story_data_change = true
            Utils.callUnFavourite(
                "sleep",
                storyModelArraylist[possion].sleepId.toString()
            )
            if(context is FavoriteActivity){
                context.refreshData()
            }
        }
        // Re-favouriting flips the icons back and sets the same flag, but does not ask the host to
        // refresh.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE

            MyApplication.prefs!!.is_story_data_change = true
            Utils.callFavourite(
                "sleep",
                storyModelArraylist[possion].sleepId.toString()
            )
        }

        // The audio path and file name are read again for this row because the shared fields may
        // hold values from another row bound later; downloadAudio depends on them.
        viewHolder.ivSleepDownload.setOnClickListener {
            if (checkInternetConnection()) {

                audioPath = storyModelArraylist[possion].audioFile
                if (audioPath != null) {
                    filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                } else {
                    filename = ""
                }

                // An empty file name skips the database lookup and counts as not downloaded.
                if(filename==""){
                    downloadFileModelOld = null
                }
                else{
                    downloadFileModelOld= db.downloadDao().loadDownloadFile(filename!!)
                }

                if (downloadFileModelOld != null) {
                    onBadTimeStoriesAdapterInteractionListener.onBadTimeStoriesAdapterInteractionListener(storyModelArraylist[possion], true)
                } else {
                    // Free stories download only when the host is FavoriteActivity and its
                    // permission check returns true, otherwise the tap does nothing; paid stories
                    // follow the same path for subscribers and open SubScriptionActivity for
                    // everyone else.
                    if (storyModelArraylist[possion].paidFree.equals("free", true)) {

                        if (context is FavoriteActivity) {
                            if (context.checkDownloadPermmission()) {
                                downloadAudio(possion, viewHolder)
                            }
                        }

                    } else {
                        if (subPurchase || compSubPurchase) {
                            if (context is FavoriteActivity) {
                                if (context.checkDownloadPermmission()) {
                                    downloadAudio(possion, viewHolder)
                                }
                            }
                        } else {
                            context.startActivity(
                                Intent(context, SubScriptionActivity::class.java)
                            )
                        }
                    }
                }
            } else {
                Toast.makeText(context, context.getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            }
        }
        viewHolder.ivSleepImage.setOnClickListener {

            // This local downloadId hides the adapter field and comes from the story itself.
            var downloadId = storyModelArraylist.get(possion).downloadId

            if (downloadId != null) {
                if (PRDownloader.getStatus(downloadId).toString().equals("running", true)) {
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    PRDownloader.cancel(downloadId)
                }
            }

            // Opening follows the same access rule as downloading: free stories or any active
            // subscription reach the listener, others open the subscription screen.
            if (storyModelArraylist[possion].paidFree.equals("free", true)) {
                onBadTimeStoriesAdapterInteractionListener.onBadTimeStoriesAdapterInteractionListener(
                    storyModelArraylist[possion], false
                )
            } else {
                if (subPurchase || compSubPurchase) {
                    onBadTimeStoriesAdapterInteractionListener.onBadTimeStoriesAdapterInteractionListener(
                        storyModelArraylist[possion], false
                    )
                } else {
                    context.startActivity(
                        Intent(
                            context, SubScriptionActivity::class.java
                        )
                    )
                }
            }
        }
    }


    /**
     * Returns true only when there is an active network and it reports being connected.
     */
    private fun checkInternetConnection(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Saves the file into the app's data directory under filename, swaps the button for the
     * progress ring, and records the job id on the story and in prefs.
     */
    private fun downloadAudio(possion: Int, viewHolder: ViewHolder) {
        val dirPath = context.applicationInfo.dataDir
        viewHolder.circleProgressNormal.visibility = View.VISIBLE
        viewHolder.ivSleepDownload.visibility = View.GONE

        downloadId = PRDownloader.download(audioPath, dirPath, filename).build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {
                }
            })
            .setOnPauseListener(object : OnPauseListener {
                override fun onPause() {}
            })
            .setOnCancelListener(object : OnCancelListener {
                // Clears the saved id in prefs so no download is treated as pending.
                override fun onCancel() {
                    MyApplication.prefs!!.downloadId = 0
                }
            })
            .setOnProgressListener(object : OnProgressListener {
                override fun onProgress(progress: Progress) {
                    // A total size of zero or less is unknown and would divide by zero, so the
                    // update is skipped. Example: 2,500,000 of 10,000,000 bytes gives 25.
                    if (progress.totalBytes <= 0) return
                    var p =
                        (progress.currentBytes * 100) / progress.totalBytes
                    viewHolder.circleProgressNormal.progress = p.toInt()
                }
            })
            .start(object : OnDownloadListener {
                // On completion the button returns with the done icon and a record is stored, so
                // later binds and taps see the story as downloaded.
                override fun onDownloadComplete() {
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_download_done_white)

                    // The path and file name are read again from this row, since the shared fields
                    // may have changed while the download ran.
                    audioPath = storyModelArraylist!![possion].audioFile

                    if (audioPath != null) {
                        filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)

                        downloadFileModel = DownloadFileModel()
                        downloadFileModel.fileId = storyModelArraylist[possion].sleepId
                        downloadFileModel.fileName = filename!!
                        downloadFileModel.fileType = "audio"
                        downloadFileModel.title = storyModelArraylist[possion].title
                        downloadFileModel.subTitle = storyModelArraylist[possion].subTitle
                        downloadFileModel.imageFile = storyModelArraylist[possion].imageFile.toString()
                        downloadFileModel.modelName = "storyModel"
                        // The stored path is the data directory plus a slash, the same directory
                        // given to PRDownloader as the target.
                        downloadFileModel.audioFilePath = context.applicationInfo.dataDir + "/"
                    }

                    db.downloadDao().insertDownloadFile(downloadFileModel)
                    MyApplication.prefs!!.downloadId = 0
                }

                // On error the ring is reset, the saved id is cleared, and a check-internet
                // message is shown whatever the cause.
                override fun onError(error: Error) {
                    Log.e("@@@", error.toString() + "@@@")
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                    MyApplication.prefs!!.downloadId = 0
                    Toast.makeText(context, context.getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
                }
            })
        // The story keeps the id so the progress-ring and image taps can check and cancel this
        // job.
        storyModelArraylist!![possion].downloadId = downloadId
        MyApplication.prefs!!.downloadId = downloadId

    }

    /**
     * Every position gets its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up each card view once when the holder is created.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {

        val tvSleepTitle: TextView = view.findViewById(R.id.tvSleepTitle)
        val tvSleepSubTitle: TextView = view.findViewById(R.id.tvSleepSubTitle)
        val ivSleepDownload: ImageView = view.findViewById(R.id.ivSleepDownload)
        val ivSleepImage: ImageView = view.findViewById(R.id.ivSleepImage)
        val circleProgressNormal: CircleProgressView = view.findViewById(R.id.circleProgressNormal)
        val ivFav: ImageView = view.findViewById(R.id.ivFav)
        val ivUnFav: ImageView = view.findViewById(R.id.ivUnFav)
    }

}
