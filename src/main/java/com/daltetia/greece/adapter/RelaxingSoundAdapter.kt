/*
 * Shows a list of sounds as rows and lets the user play, download or favourite each one. Each bind
 * sets the title, a minutes:seconds subtitle and artwork, then picks a done, download or lock icon
 * from the local download table and the paid/free flag. Taps on the image or an already-downloaded
 * item go to the host through OnRelaxingSoundAdapterInteractionListener. A new download goes
 * through downloadAudio, which saves the file with PRDownloader and then records it in the table.
 * The adapter fields audioPath, filename and downloadFileModelOld are shared by every row and
 * overwritten on each bind and click.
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
import com.daltetia.greece.fragments.RelaxingSoundFragment
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.SoundModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

/**
 * soundArrayList must be non-null whenever the list is laid out or clicked, since every access
 * uses `!!`; the fragment is only used to ask for download permission.
 */
class RelaxingSoundAdapter(val soundArrayList: ArrayList<SoundModel>?, var onRelaxingSoundAdapterInteraction: OnRelaxingSoundAdapterInteractionListener, val context: Context, val fragment: RelaxingSoundFragment) : RecyclerView.Adapter<RelaxingSoundAdapter.ViewHolder>() {
    lateinit var onRelaxingSoundAdapterInteractionListener: OnRelaxingSoundAdapterInteractionListener
    /**
     * Scratch values shared by all rows; a click handler must set audioPath and filename right
     * before calling downloadAudio, which reads them.
     */
    var audioPath: String? = null
    lateinit var downloadFileModel: DownloadFileModel
    var filename: String? = null
    private lateinit var db: AppDatabase
    private var imgPath: String? = ""
    private var filenameImg: String? = ""
    private var downloadFileModelImg: DownloadFileModel? = null
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Id returned by the most recent PRDownloader start, copied onto the item and into prefs.
     */
    private var downloadId: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val permissionsStorage = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // db and the listener field are set here because RecyclerView always creates a holder
        // before binding it, and onBindViewHolder reads both.
        db = AppDatabase.getDatabase(context)
        onRelaxingSoundAdapterInteractionListener = onRelaxingSoundAdapterInteraction
        val view = LayoutInflater.from(context).inflate(R.layout.raw_sound_item, parent, false)
        return ViewHolder(view, context)
    }

    // One view type per position, so holders are never shared between items.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * A null list makes `!!` throw here.
     */
    override fun getItemCount() = soundArrayList!!.size

    /**
     * Returns true only when there is an active network and it reports itself connected; the
     * download button shows a toast otherwise.
     */
    private fun checkInternetConnection():Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo?
        networkInfo = connMgr.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected

    }
    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        val fontNormal = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val fontSubTitle = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val fontSubTitleExtraLight = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
        // Either subscription flag unlocks paid items everywhere in this adapter; only a value of
        // exactly true counts.
        val isSubPurchase = MyApplication.prefs!!.subPurchase
        val isSubCompoundPurchase = MyApplication.prefs!!.compSubPurchase
        viewHolder.tvSleepTitle!!.typeface = fontNormal
        viewHolder.tvSleepSubTitle!!.typeface = fontSubTitleExtraLight
        viewHolder.tvSleepTitle!!.text = soundArrayList!![possion].title!!.trim()
        // A missing minute turns into the string "null", which is why the check below compares
        // against that text.
        val minute = soundArrayList[possion].minute.toString()
        // Seconds are padded to two digits, so minute 3 and second 5 give "3:05" followed by
        // str_time.
        val second = soundArrayList[possion].second.toString().padStart(2, '0')
        if (minute != "null") {
            viewHolder.tvSleepSubTitle!!.text = minute + ":" + second + context.getString(R.string.str_time)
        } else {
            viewHolder.tvSleepSubTitle!!.text = "0:00" + context.getString(R.string.str_time)
        }
        filename = ""
        audioPath = soundArrayList[possion].audioFile

        if (audioPath != null) {
            // The file name is the text after the last '/', so ".../sounds/rain.mp3" gives
            // "rain.mp3"; a path without '/' is kept whole.
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)

        }

        if (filename != null) {
            downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)

        }

        // Icon choice: a stored download record gives the done icon; otherwise a paid item without
        // a subscription gives the lock, and everything else gives the download icon.
        if (downloadFileModelOld != null) {
            viewHolder.ivSleepDownload!!.setImageResource(R.drawable.ic_download_done_white)
        } else {
            if (soundArrayList[possion].paidFree.equals("paid", true)) {
                if (isSubPurchase == true || isSubCompoundPurchase == true) {
                    viewHolder.ivSleepDownload!!.setImageResource(R.drawable.ic_download_light)
                } else {
                    viewHolder.ivSleepDownload!!.setImageResource(R.drawable.ic_lock_light)
                }
            } else {
                viewHolder.ivSleepDownload!!.setImageResource(R.drawable.ic_download_light)
            }
        }


        imgPath = ""
        // The image file name is looked up in the same download table, and the result is kept in
        // downloadFileModelImg.
        imgPath = soundArrayList[possion].imageFile
        if (imgPath != null) {
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)

        }
        if (filenameImg != null) {
            downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)
        }
        // Glide loads the remote image into a square of _200sdp per side with a blue-gray
        // placeholder, caches both the source and the resized result on disk, and cross-fades it
        // in.
        Glide.with(context).load(soundArrayList[possion].imageFile).placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500))).apply(RequestOptions().override(context.resources.getDimension(R.dimen._200sdp).toInt(), context.resources.getDimension(R.dimen._200sdp).toInt())).diskCacheStrategy(DiskCacheStrategy.ALL).transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.ivSleepImage!!)

        // Tapping the progress ring cancels this item's download only while PRDownloader reports
        // it as running; an id of 0 means no download was started.
        viewHolder.circleProgressNormal!!.setOnClickListener {

            val id = soundArrayList[possion].downloadId

            if (id != null && id != 0) {
                // The status enum's name is compared case-insensitively with "running".
                if (PRDownloader.getStatus(id!!).toString().equals("running",true)) {

                    PRDownloader.cancel(id)
                    viewHolder.circleProgressNormal!!.progress = 0
                    viewHolder.circleProgressNormal!!.visibility = View.GONE
                    viewHolder.ivSleepDownload!!.visibility = View.VISIBLE

                }
            }

        }
        // A running download for this item is cancelled before playback is handed off.
        viewHolder.ivSleepImage!!.setOnClickListener {
            val id = soundArrayList[possion].downloadId

            if (id != null) {
                if (PRDownloader.getStatus(id).toString().equals("running",true)) {
                    viewHolder.ivSleepDownload!!.visibility = View.VISIBLE
                    viewHolder.circleProgressNormal!!.visibility = View.GONE
                    PRDownloader.cancel(id)
                }
            }


            // Free items and paid items with a subscription go to the host with wantToDelete
            // false; paid items without one open SubScriptionActivity instead.
            if (soundArrayList[possion].paidFree.equals("free", true)) {
                onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(soundArrayList[possion], false)
            } else {

                if (isSubPurchase == true || isSubCompoundPurchase == true) {
                    onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(soundArrayList[possion], false)

                } else {
                    val subscript = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(subscript)
                }
            }

        }
        // Flow: offline gives a toast; a stored record hands the item to the host with
        // wantToDelete true; otherwise the paid/subscription check and the fragment's permission
        // check must both pass before downloadAudio runs.
        viewHolder.ivSleepDownload!!.setOnClickListener {

            if(checkInternetConnection()) {
                audioPath = soundArrayList[possion].audioFile
                if (audioPath != null) {
                    filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)

                } else {
                    filename = ""
                }
                // With no audio path the file name is empty, so the table lookup is skipped and
                // the item counts as not downloaded.
                if (filename != "") {
                    downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
                } else {
                    downloadFileModelOld = null
                }

                if (downloadFileModelOld != null) {

                    onRelaxingSoundAdapterInteractionListener.onRelaxingSoundAdapterInteractionListener(soundArrayList[possion], true)

                } else {
                    if (soundArrayList[possion].paidFree.equals("free", true)) {
                        audioPath = soundArrayList[possion].audioFile
                        if (audioPath != null) {
                            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                        }
                        // The download starts only when checkDownloadPermmission returns true.
                        val canDownload = fragment.checkDownloadPermmission()
                        if (canDownload) {
                            downloadAudio(possion, viewHolder)
                        }

                    } else {
                        if (isSubPurchase == true || isSubCompoundPurchase == true) {
                            audioPath = soundArrayList[possion].audioFile
                            if (audioPath != null) {
                                filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)

                            }
                            val canDownload = fragment.checkDownloadPermmission()
                            if (canDownload) {
                                downloadAudio(possion, viewHolder)
                            }

                        } else {
                            val subscript = Intent(context, SubScriptionActivity::class.java)
                            context.startActivity(subscript)
                        }
                    }


                }
            }
            else
            {
                Toast.makeText(context,context.getString(R.string.str_check_internet_connection), Toast.LENGTH_SHORT).show()
            }
        }

        // Exactly one of the two heart icons is visible, and it follows the item's fav flag.
        if (soundArrayList[possion].fav) {
            viewHolder.ivUnFav!!.visibility = View.GONE
            viewHolder.ivFav!!.visibility = View.VISIBLE
        } else {
            viewHolder.ivUnFav!!.visibility = View.VISIBLE
            viewHolder.ivFav!!.visibility = View.GONE

        }
        // Unfavouriting updates the icons and the model at once, sets the is_sound_data_change
        // pref, and sends the item's sleepId under the "sleep" type through Utils.
        viewHolder.ivFav!!.setOnClickListener {
            viewHolder.ivUnFav!!.visibility = View.VISIBLE
            viewHolder.ivFav!!.visibility = View.GONE
            MyApplication.prefs!!.is_sound_data_change = true
            soundArrayList[possion].fav = false
            Utils.callUnFavourite("sleep", soundArrayList[possion].sleepId.toString())
        }
        // This is the mirror of the handler above, used for favouriting.
        viewHolder.ivUnFav!!.setOnClickListener {
            viewHolder.ivUnFav!!.visibility = View.GONE
            viewHolder.ivFav!!.visibility = View.VISIBLE
            MyApplication.prefs!!.is_sound_data_change = true
            soundArrayList[possion].fav = true
            Utils.callFavourite("sleep", soundArrayList[possion].sleepId.toString())
        }
    }

    /**
     * wantToDelete is true only when the download button is pressed for a file that already has a
     * record in the download table.
     */
    interface OnRelaxingSoundAdapterInteractionListener {
        fun onRelaxingSoundAdapterInteractionListener(soundModel: SoundModel, wantToDelete: Boolean)
    }

    /**
     * Each view is looked up once per holder; a view id that is missing from the layout leaves a
     * null that the binder's `!!` will throw on.
     */
    class ViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view) {
        val tvSleepTitle: TextView? = view.findViewById(R.id.tvSleepTitle)
        val tvSleepSubTitle: TextView? = view.findViewById(R.id.tvSleepSubTitle)
        val ivSleepDownload: ImageView? = view.findViewById(R.id.ivSleepDownload)
        val ivSleepImage: ImageView? = view.findViewById(R.id.ivSleepImage)
        val circleProgressNormal: CircleProgressView? = view.findViewById(R.id.circleProgressNormal)
        val ivFav: ImageView? = view.findViewById(R.id.ivFav)
        val ivUnFav: ImageView? = view.findViewById(R.id.ivUnFav)
    }

    /**
     * The file is saved into the app's private data directory under filename. The progress ring
     * replaces the download button until the download finishes or fails.
     */
    private fun downloadAudio(possion: Int, viewHolder: RelaxingSoundAdapter.ViewHolder) {
        val downloadsPath = context.applicationInfo.dataDir


        viewHolder.circleProgressNormal!!.visibility = View.VISIBLE
        viewHolder.ivSleepDownload!!.visibility = View.GONE
        // start returns the download's id, which is kept so that taps can check the download's
        // status or cancel it.
        downloadId = PRDownloader.download(audioPath, downloadsPath, filename)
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
               // Cancelling clears only the id in prefs; the item's downloadId keeps its value.
               MyApplication.prefs!!.downloadId =0
                    }
                })
                .setOnProgressListener(object : OnProgressListener {
                    override fun onProgress(progress: Progress) {
                        // Without a known total size the percentage can't be computed, and
                        // dividing would fail on zero.
                        if (progress.totalBytes <= 0) return
                        // Integer percent; for example, 2,500,000 of 10,000,000 bytes gives 25.
                        val progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                        viewHolder.circleProgressNormal!!.progress = progressPercent.toInt()
                    }
                })
                .start(object : OnDownloadListener {
                    // On failure the ring is reset and hidden, the button comes back, and both the
                    // item's id and the id in prefs go back to 0.
                    override fun onError(error: com.downloader.Error?) {
                        Log.e("@@@", "" + error + "@@@")
                        viewHolder.circleProgressNormal!!.progress = 0
                        viewHolder.circleProgressNormal!!.visibility = View.GONE
                        viewHolder.ivSleepDownload!!.visibility = View.VISIBLE
                        soundArrayList!![possion].downloadId = 0
                        MyApplication.prefs!!.downloadId = 0
                    }

                    override fun onDownloadComplete() {

                        viewHolder.circleProgressNormal!!.visibility = View.GONE
                        viewHolder.ivSleepDownload!!.visibility = View.VISIBLE
                        viewHolder.ivSleepDownload!!.setImageResource(R.drawable.ic_download_done_white)
                        // The name is derived again from the item, because other rows' binds and
                        // clicks may have overwritten the shared fields during the download.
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
                            downloadFileModel.modelName="soundModel"
                            // The stored directory is the same data directory passed to
                            // PRDownloader, with a trailing slash.
                            downloadFileModel.audioFilePath=context.applicationInfo.dataDir+"/"

                        }

                        // Once this record exists, later binds show the done icon and the download
                        // button hands the item to the host instead of downloading it.
                        db.downloadDao().insertDownloadFile(downloadFileModel)
                       MyApplication.prefs!!.downloadId =0
                    }

                })
        // These run right after start and before any callback, so the ring and image taps can find
        // the running download by this id.
        soundArrayList!![possion].downloadId = downloadId
        MyApplication.prefs!!.downloadId =downloadId
    }


}
