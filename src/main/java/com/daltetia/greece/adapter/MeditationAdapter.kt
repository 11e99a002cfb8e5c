/*
 * Binds a list of meditation entries to RecyclerView rows, giving each row a two-color gradient, a
 * played or unplayed look, a favourite toggle and an icon that reflects lock, download and played
 * state. Binding reads the app database's download and played-meditation DAOs, and taps either
 * pass the entry to the listener, open SubScriptionActivity, or start a PRDownloader download into
 * the app's data directory. A finished download stores a DownloadFileModel, so later binds and
 * icon taps find the file by name and show it as downloaded. audioPath, filename and
 * downloadFileModelOld are fields shared by binding and the click handlers, so each handler
 * recomputes them before use. Once called, loadTimer keeps pausing and resuming active downloads
 * every 20 seconds.
 */
package com.daltetia.greece.adapter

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

import com.downloader.PRDownloader
import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.activity.SubScriptionActivity
import com.daltetia.greece.fragments.MeditateFragment
import com.daltetia.greece.model.DownloadFileModel
import com.daltetia.greece.model.MeditationModel
import com.daltetia.greece.model.MeditationPlayedModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

/**
 * Rows are read by index from meditationModelArrayList, and the click handlers change those same
 * model objects (fav, downloadId). The list therefore also holds each row's state across rebinds.
 */
class MeditationAdapter(
    val meditationModelArrayList: ArrayList<MeditationModel>?,
    listener: OnMeditationAdapterInteractionListener,
    val context: Context,
    val fragment: MeditateFragment
) :
    RecyclerView.Adapter<MeditationAdapter.ViewHolder>() {
    /**
     * Every bind and every download-icon click rewrites audioPath and filename. downloadAudio
     * reads both from these fields rather than from its arguments, so they must be set for the
     * same row just before it is called.
     */
    private var audioPath: String? = null
    private lateinit var colorCodes: List<String>
    /**
     * Assigned only when a download completes, just before it is inserted into the download table.
     */
    lateinit var downloadFileModel: DownloadFileModel
    /**
     * Holds the last played-record lookup and is overwritten on each bind and after each completed
     * download.
     */
    var meditationPlayedModel: MeditationPlayedModel? = null
    /**
     * Non-null means the download table already has a record for the current filename, and that
     * decides between the download icon and the done icon.
     */
    private var downloadFileModelOld: DownloadFileModel? = null
    /**
     * Id returned by PRDownloader for the most recently started download, also copied onto the
     * row's model and into prefs.
     */
    private var downloadId = 0
    private var filename: String? = null
    /**
     * Assigned in onCreateViewHolder, which RecyclerView always calls before the first bind, so
     * binding and the click handlers can use it.
     */
    lateinit var onMeditationAdapterInteractionListener: OnMeditationAdapterInteractionListener
    lateinit var db: AppDatabase

    var onMeditationAdapterInteraction = listener
    /**
     * Besides inflating the row, this sets db and the listener field that binding relies on. p1 is
     * the view type, which getItemViewType makes equal to the adapter position.
     */
    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val PERMISSIONS_STORAGE =
            listOf("android.permission.WRITE_EXTERNAL_STORAGE")
        db = AppDatabase.getDatabase(context)
        onMeditationAdapterInteractionListener =
            onMeditationAdapterInteraction
        return ViewHolder(
            (LayoutInflater.from(context))
                .inflate(
                    R.layout.raw_meditation,
                    p0,
                    false
                ), context
        )
    }

    override fun getItemCount(): Int {
        return meditationModelArrayList!!.size
    }

    /**
     * Returning the position gives every row its own view type. RecyclerView pools holders per
     * view type, so a holder is only ever reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Bind order: text, gradient, stored-download lookup, played lookup, icon choice, then the
     * click listeners. Each listener captures p0 and p1, so later taps act on this position and
     * holder.
     */
    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        // The three typefaces are loaded from assets again on every bind. Only the regular and
        // light faces are applied below.
        val myTypeface = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val myTypeface1 =
            Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val myTypeface2 = Typeface.createFromAsset(context.assets,
            "OpenSans-Light.ttf")
        // Both flags are local vals captured by the click lambdas. A tap therefore uses the
        // subscription state as it was at bind time, not at tap time.
        val subscription = MyApplication.prefs!!.subPurchase
        val compSubPurchase = MyApplication.prefs!!.compSubPurchase
        p0.tvMaditationDay.typeface =
            myTypeface1
        p0.tvMaditationDay.text =
            meditationModelArrayList!![p1].title
        p0.tvMaditationDaySubTitle.typeface =
            myTypeface2
        p0.tvMaditationDaySubTitle.text =
            meditationModelArrayList[p1].subTitle

        val color = meditationModelArrayList[p1].color
        // color must hold at least two comma-separated color strings. For example,
        // "#4A90E2,#50E3C2" gives a left-to-right gradient from the first color to the second. A
        // value without a comma leaves colorCodes as it was set by the last row that had one; before
        // any row had one, the row keeps its layout background.
        if (color != null && color.contains(",")) {
            colorCodes =
                color.split(",")
        }
        if (::colorCodes.isInitialized) {
            val colors =
                intArrayOf(Color.parseColor(colorCodes[0]), Color.parseColor(colorCodes[1]))
            val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
            gd.cornerRadius = 100f
            p0.rlMeditation.background = gd
        }
        filename = ""

        // The filename is the text after the last '/', so "media/audio/calm.mp3" gives "calm.mp3".
        // A path with no '/' gives lastIndexOf -1, which plus 1 is 0, so the whole string is kept.
        audioPath = meditationModelArrayList[p1].audioFile
        if (audioPath != null) {
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
        }
        if (filename != null) {
            // A non-null result means this audio was downloaded earlier, and the icon below
            // switches to the done variant.
            downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
        }

        // meditateId is force-unwrapped, so a row whose model has no id throws here during
        // binding.
        meditationPlayedModel =
            db.meditationPlayedDao().loadAllByIds(meditationModelArrayList[p1].meditateId!!)

        // Not yet played: full white text and the regular icons
        if (meditationPlayedModel == null || meditationPlayedModel?.meditationId == 0) {
            p0.tvMaditationDay.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            p0.tvMaditationDaySubTitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_white
                )
            )

            DrawableCompat.setTint(
                p0.ivMeditationDownload.drawable,
                ContextCompat.getColor(context, R.color.color_white)
            )
            // "Paid" is compared case-insensitively. A paid row without either subscription shows
            // the lock icon whether or not a file is stored. Free or subscribed rows show done or
            // download depending on downloadFileModelOld.
            if (meditationModelArrayList[p1].type.equals("Paid", true)) {

                if (subscription || compSubPurchase) {

                    if (downloadFileModelOld != null) {
                        p0.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white)

                    } else {
                        p0.ivMeditationDownload.setImageResource(R.drawable.ic_download_light)
                    }

                } else {
                    p0.ivMeditationDownload.setImageResource(R.drawable.ic_lock_light)
                }
            } else {
                if (downloadFileModelOld != null) {
                    p0.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white)
                } else {
                    p0.ivMeditationDownload.setImageResource(R.drawable.ic_download_light)
                }
            }
        } else {
            // Played rows use the transparent white text and the "_played" icon variants. The
            // three-way icon choice matches the unplayed branch, and no tint is applied here.
            p0.tvMaditationDay.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_white_trasnperent
                )
            )
            p0.tvMaditationDaySubTitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_white_trasnperent
                )
            )

            if (meditationModelArrayList[p1].type.equals("Paid", true)) {

                if (subscription || compSubPurchase) {
                    if (downloadFileModelOld != null) {
                        p0.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white_played)
                    } else {
                        p0.ivMeditationDownload.setImageResource(R.drawable.ic_download_light_played)
                    }

                } else {
                    p0.ivMeditationDownload.setImageResource(R.drawable.ic_lock_light_played)
                }
            } else {
                if (downloadFileModelOld != null) {
                    p0.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white_played)
                } else {
                    p0.ivMeditationDownload.setImageResource(R.drawable.ic_download_light_played)
                }
            }
        }
        // Tapping the progress ring cancels the row's download, but only while PRDownloader
        // reports it as running. The ring then resets to 0 and is swapped back for the icon.
        p0.circleProgressNormal.setOnClickListener {

            if (meditationModelArrayList[p1].downloadId != 0) {
                val status =
                    PRDownloader.getStatus(
                        meditationModelArrayList[p1].downloadId!!
                    )
                // The status is matched by its string form, case-insensitively, so any other state
                // (paused, queued, completed) leaves the download alone.
                if (status.toString().equals("running", true)) {
                    PRDownloader.cancel(
                        meditationModelArrayList[p1].downloadId!!
                    )
                    p0.circleProgressNormal.progress = 0
                    p0.circleProgressNormal.visibility = View.GONE
                    p0.ivMeditationDownload.visibility = View.VISIBLE
                }
            }


        }
        // A row tap first cancels a running download for this row, then opens the entry. Free rows
        // and subscribers go to the listener with false, and everyone else goes to
        // SubScriptionActivity.
        p0.itemView.setOnClickListener {


            if (meditationModelArrayList[p1].downloadId != null) {
                val status =
                    meditationModelArrayList[p1].downloadId?.let { it1 ->
                        PRDownloader.getStatus(
                            it1
                        )
                    }

                if (status.toString().equals("running", true)) {
                    p0.circleProgressNormal.progress = 0
                    p0.ivMeditationDownload.visibility = View.VISIBLE
                    p0.circleProgressNormal.visibility = View.GONE
                    meditationModelArrayList[p1].downloadId?.let { it1 ->
                        PRDownloader.cancel(
                            it1
                        )
                    }
                }
            }
            // Any type other than "free" (case-insensitive) goes through the subscription check.
            if (meditationModelArrayList[p1].type.equals("free", true)) {
                val audio = false
                onMeditationAdapterInteractionListener.onMeditationAdapterInteractionListener(
                    meditationModelArrayList[p1],
                    audio
                )
            } else {
                if (subscription || compSubPurchase) {
                    val audio = false
                    onMeditationAdapterInteractionListener.onMeditationAdapterInteractionListener(
                        meditationModelArrayList[p1],
                        audio
                    )
                } else {
                    val intent = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
        // The icon pair starts out matching the model's fav flag, and each tap swaps the visible
        // icon before the call goes out.
        if (meditationModelArrayList[p1].fav) {
            p0.ivUnFav.visibility = View.GONE
            p0.ivFav.visibility = View.VISIBLE
        } else {
            p0.ivUnFav.visibility = View.VISIBLE
            p0.ivFav.visibility = View.GONE
        }
        // Unfavouriting flips the model flag to false so a rebind keeps the new state. It also
        // marks is_daily_meditation_data_change in prefs and calls Utils.callUnFavourite with the
        // "meditation" kind and the id as text.
        p0.ivFav.setOnClickListener{
            p0.ivUnFav.visibility = View.VISIBLE
            p0.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_daily_meditation_data_change=true
            meditationModelArrayList[p1].fav = false
            Utils.callUnFavourite("meditation",meditationModelArrayList[p1].meditateId.toString())
        }
        // This mirrors the handler above: it sets fav to true and calls Utils.callFavourite with
        // the same arguments.
        p0.ivUnFav.setOnClickListener{
            p0.ivUnFav.visibility = View.GONE
            p0.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_daily_meditation_data_change=true
            meditationModelArrayList[p1].fav = true
            Utils.callFavourite("meditation",meditationModelArrayList[p1].meditateId.toString())
        }
        // The download icon first checks for a stored copy, which goes to the listener with true.
        // Otherwise it needs a connection, and then either starts a download or, for paid rows
        // without a subscription, opens SubScriptionActivity.
        p0.ivMeditationDownload.setOnClickListener {

            audioPath = meditationModelArrayList[p1].audioFile
            filename = if (audioPath != null) {
                audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
            } else {
                ""
            }

            // Here an empty filename skips the database lookup and counts as not downloaded.
            downloadFileModelOld = if (filename != "") {
                db.downloadDao().loadDownloadFile(filename!!)
            } else {
                null
            }

            if (downloadFileModelOld != null) {

                val audio = true
                onMeditationAdapterInteractionListener.onMeditationAdapterInteractionListener(
                    meditationModelArrayList[p1],
                    audio
                )
            } else {
                // Without an active connection nothing is downloaded, and only a short toast is
                // shown.
                if (checkInternetConnection()) {
                    if (meditationModelArrayList[p1].type.equals("free", true)) {


                        audioPath = meditationModelArrayList[p1].audioFile
                        if (audioPath != null) {
                            filename =
                                audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                        }
                        // The download starts only when the fragment's permission check returns
                        // true. audioPath and filename were just set for this row, which
                        // downloadAudio depends on.
                        if (fragment.checkDownloadPermmission()) {
                            downloadAudio(p0,p1)
                        }

                    } else {

                        if (subscription || compSubPurchase) {


                            audioPath = meditationModelArrayList[p1].audioFile
                            if (audioPath != null) {
                                filename =
                                    audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
                            }
                            if (fragment.checkDownloadPermmission()) {
                                downloadAudio(p0,p1)
                            }
                        } else {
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
    }


    /**
     * Reports true only when ConnectivityManager has an active network and that network reports
     * isConnected. A null active network gives false.
     */
    private fun checkInternetConnection(): Boolean {
        val conn = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return conn.activeNetworkInfo != null && conn.activeNetworkInfo!!
            .isConnected
    }

    /**
     * Saves audioPath into the app's private data directory under filename, both taken from the
     * fields. The callbacks update the viewHolder passed in here, not whatever holder later shows
     * the row.
     */
    private fun downloadAudio(viewHolder:ViewHolder,possion: Int) {

            val dirPath = context.applicationInfo.dataDir
            // download started event

            viewHolder.circleProgressNormal.progress = 0
            // The ring replaces the icon at 0% until the download completes, errors, or is
            // cancelled from a tap.
            viewHolder.circleProgressNormal.visibility = View.VISIBLE
            viewHolder.ivMeditationDownload.visibility = View.GONE

            downloadId = PRDownloader.download(audioPath, dirPath, filename)
                .build()
                .setOnStartOrResumeListener {

                }.setOnPauseListener {
                    // download paused event
                }
                .setOnCancelListener {
                    // download canceled event
                    MyApplication.prefs!!.downloadId = 0
                }
                .setOnProgressListener {
                    // download progress event
                    val progress: Long = it.currentBytes * 100 / it.totalBytes

                    // The percentage is computed in Long from the byte counts, so 2,500,000 of
                    // 10,000,000 bytes gives 25. It is then narrowed to Int for the ring.
                    viewHolder.circleProgressNormal.progress = progress.toInt()
                }
                .start(object : com.downloader.OnDownloadListener {
                    // download complete event
                    override fun onDownloadComplete() {
                        try {
                            // Clearing the prefs id and hiding the ring happen first, so the row
                            // looks idle even if the database work below fails.
                            MyApplication.prefs!!.downloadId = 0
                            viewHolder.circleProgressNormal.visibility = View.GONE
                            viewHolder.ivMeditationDownload.visibility = View.VISIBLE
                            val audioFile = meditationModelArrayList!![possion].audioFile
                            if (audioFile != null) {
                                val fileName = audioFile.substring(audioFile.lastIndexOf('/') + 1)

                                // This record is what loadDownloadFile(filename) finds on later
                                // binds and icon taps. fileName is derived the same way, so the
                                // lookup matches, and the path field is the data directory with a
                                // trailing slash.
                                downloadFileModel = DownloadFileModel()
                                downloadFileModel.setFileId(meditationModelArrayList[possion].meditateId)
                                downloadFileModel.setFileName(fileName)
                                downloadFileModel.setFileType("audio")
                                downloadFileModel.setTitle(meditationModelArrayList[possion].title)
                                downloadFileModel.setSubTitle(meditationModelArrayList[possion].subTitle)
                                downloadFileModel.setModelName("meditationModel")
                                downloadFileModel.setAudioFilePath(context.applicationInfo.dataDir + "/")
                                db.downloadDao().insertDownloadFile(downloadFileModel)
                            }
                            // Resetting downloadId to 0 stops loadTimer from pausing or resuming
                            // this row and keeps the ring tap from acting on a finished download.
                            meditationModelArrayList[possion].downloadId = 0
                            meditationPlayedModel =
                                db.meditationPlayedDao()
                                    .loadAllByIds(meditationModelArrayList[possion].meditateId!!)
                            // The icon uses the played variant when a played record exists with a
                            // non-zero or null meditationId. No record, or id 0, gives the plain
                            // done icon.
                            if (meditationPlayedModel != null) {
                                if (meditationPlayedModel?.meditationId != null) {
                                    if (meditationPlayedModel?.meditationId != 0) {
                                        viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white_played)
                                    } else {
                                        viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white)
                                    }
                                } else {
                                    viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white_played)
                                }
                            } else {
                                viewHolder.ivMeditationDownload.setImageResource(R.drawable.ic_download_done_white)
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }

                    override fun onError(error: com.downloader.Error?) {
                        // On error the ring is hidden and the stored id is cleared so the row can retry.
                        Log.e("@@@", "$error@@@")
                        MyApplication.prefs!!.downloadId = 0
                        meditationModelArrayList!![possion].downloadId = 0
                        viewHolder.circleProgressNormal.visibility = View.GONE
                        viewHolder.ivMeditationDownload.visibility = View.VISIBLE

                        // download error event
                    }

                })
        // This runs right after start(), so the row model and prefs hold the id while the download
        // is in progress. loadTimer and the cancel handlers use the model's copy.
        meditationModelArrayList!![possion].downloadId = downloadId

        MyApplication.prefs!!.downloadId = downloadId
    }

    /**
     * Handler() with no Looper argument binds to the calling thread's Looper, so this must be
     * called from a thread that has one. Each run pauses all downloads, then resumes them, and
     * reschedules itself 20000 ms (20 s) later, so it never stops once started.
     */
    fun loadTimer() {
        Handler().postDelayed({
            if (meditationModelArrayList != null) {
                if (meditationModelArrayList.size - 1 >= 0) {
                    for (i in 0..meditationModelArrayList.size - 1) {
                        // Only positive ids are touched, and rows at 0 (idle, finished, cancelled
                        // or failed) are skipped. downloadId is force-unwrapped, so a null id
                        // throws inside the posted runnable.
                        if (meditationModelArrayList[i]!!.downloadId!! > 0) {
                            PRDownloader.pause(meditationModelArrayList[i]!!.downloadId!!)
                        }
                        if (i == meditationModelArrayList.size - 1) {
                            break
                        }
                    }
                }
                // The resume pass covers the same rows as the pause pass, so each active download
                // is paused and resumed back to back within the same tick.
                if (meditationModelArrayList.size - 1 >= 0) {
                    for (i in 0..meditationModelArrayList.size - 1) {
                        if (meditationModelArrayList[i]!!.downloadId!! > 0) {
                            PRDownloader.resume(meditationModelArrayList[i]!!.downloadId!!)
                        }
                        if (i == meditationModelArrayList.size - 1) {
                            break
                        }
                    }
                }
            }
            loadTimer()
        }, 20000)
    }

    /**
     * The single callback receives the row's model and a flag. The adapter passes false for row
     * taps and true for download-icon taps on an already stored file.
     */
    interface OnMeditationAdapterInteractionListener {
        fun onMeditationAdapterInteractionListener(meditationModel: MeditationModel, wantToDelete: Boolean)
    }

    /**
     * Looks up the raw_meditation child views once per holder, and binding then reuses these
     * references for every update.
     */
    class ViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
        val tvMaditationDay = itemView.findViewById<TextView>(R.id.tvMaditationDay)
        val llRawMeditation = itemView.findViewById<LinearLayout>(R.id.llRawMeditation)
        val tvMaditationDaySubTitle =
            itemView.findViewById<TextView>(R.id.tvMaditationDaySubTitle)
        val rlMeditation = itemView.findViewById<RelativeLayout>(R.id.rlMeditation)
        val ivMeditationDownload = itemView.findViewById<ImageView>(R.id.ivMeditationDownload)
        val circleProgressNormal =
            itemView.findViewById<CircleProgressView>(R.id.circleProgressNormal)
        val ivFav = itemView.findViewById<ImageView>(R.id.ivFav)
        val ivUnFav = itemView.findViewById<ImageView>(R.id.ivUnFav)
    }
}
