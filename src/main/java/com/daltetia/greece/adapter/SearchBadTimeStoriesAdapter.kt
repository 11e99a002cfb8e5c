/*
 * Binds a list of StoryModel items into RecyclerView rows that show a title, a duration, a cover
 * image and lock and favourite icons, and passes taps back to a caller-supplied listener.
 * onCreateViewHolder opens the database and copies the constructor listener into the field that
 * the click handlers use, so it must run before any bind. Each bind reads the subscription flags
 * from MyApplication.prefs, derives file names from the audio and image URLs, and looks each name
 * up in the download table. The click handlers it sets cancel a running PRDownloader job, toggle
 * the favourite state, or open the subscription screen for paid items. Every position gets its own
 * view type.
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
import com.daltetia.greece.model.StoryModel
import com.daltetia.greece.utils.AppDatabase
import com.daltetia.greece.utils.CircleProgressView
import com.daltetia.greece.utils.Utils

/**
 * The context is used for inflating rows, loading font assets, opening the database, reading
 * resources and starting activities.
 */
class SearchBadTimeStoriesAdapter(val storyModelArraylist: ArrayList<StoryModel>?, var onBadTimeStoriesAdapterInteraction: OnBadTimeStoriesAdapterInteractionListener, val context: Context) : RecyclerView.Adapter<SearchBadTimeStoriesAdapter.ViewHolder>() {
    private var imgPath: String? = null
    private var audioPath: String? = null
    private var downloadId: Int = 0
    private var filename: String? = null
    private var filenameImg: String? = null
    private var downloadFileModel: DownloadFileModel? = null
    private var downloadFileModelOld: DownloadFileModel? = null
    private var downloadFileModelImg: DownloadFileModel? = null
    /**
     * Assigned each time a holder is created; onBindViewHolder depends on that having happened
     * first.
     */
    private lateinit var db: AppDatabase

    /**
     * Filled from the constructor argument in onCreateViewHolder and called by the image tap
     * handler.
     */
    lateinit var onBadTimeStoriesAdapterInteractionListener: OnBadTimeStoriesAdapterInteractionListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val permissionsList = listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        db = AppDatabase.getDatabase(context)
        onBadTimeStoriesAdapterInteractionListener = onBadTimeStoriesAdapterInteraction
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_sleep_search_item, parent, false),context)
    }

    override fun getItemCount(): Int {
        return storyModelArraylist!!.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, possion: Int) {
        // The three font files are loaded from assets again on every bind.
        val boldfont = Typeface.createFromAsset(context.assets, "OpenSans-Bold.ttf")
        val regularfont = Typeface.createFromAsset(context.assets, "OpenSans-Regular.ttf")
        val lightfont = Typeface.createFromAsset(context.assets, "OpenSans-Light.ttf")
        // The click lambdas below capture these values, so a handler uses the subscription state
        // from the time its row was bound.
        val subpurc = MyApplication.prefs!!.subPurchase
        val compsubpurc = MyApplication.prefs!!.compSubPurchase
        viewHolder.tvSleepTitle.typeface = boldfont
        viewHolder.tvSleepSubTitle.typeface = lightfont
        viewHolder.tvSleepTitle.text = storyModelArraylist!![possion].title!!.trim()
        // A null minute becomes the string "null", which the check below maps to "0:00"; otherwise
        // minute 5 and second 7 give "5:07" followed by the str_time text.
        val min = storyModelArraylist[possion].minute.toString()
        val second = storyModelArraylist[possion].second.toString().padStart(2, '0')
        if (!min.equals("null")) {
            viewHolder.tvSleepSubTitle.text = "$min:$second" + context.getString(R.string.str_time)
        } else {
            viewHolder.tvSleepSubTitle.text = "0:00" + context.getString(R.string.str_time)
        }
        // The name is the text after the last slash: "a/b/rain.mp3" gives "rain.mp3", and a path
        // with no slash is kept whole because lastIndexOf returns -1.
        filename = ""
        audioPath = storyModelArraylist[possion].audioFile
        if (audioPath != null) {
            filename = audioPath!!.substring(audioPath!!.lastIndexOf('/') + 1)
        }
        if (filename != null) {
            downloadFileModelOld = db.downloadDao().loadDownloadFile(filename!!)
        }
        // A paid item shows the lock icon only when neither subscription flag is set; free items
        // and subscribed users get no download icon. The comparison ignores case.
        if (storyModelArraylist[possion].paidFree.equals("paid", ignoreCase = true)) {
            if (subpurc || compsubpurc) {
                viewHolder.ivSleepDownload.visibility = View.GONE
            } else {
                viewHolder.ivSleepDownload.visibility = View.VISIBLE
                viewHolder.ivSleepDownload.setImageResource(R.drawable.ic_lock_light)
            }
        } else {
            viewHolder.ivSleepDownload.visibility = View.GONE
        }
        imgPath = ""
        // The image file name is derived the same way as the audio name and looked up in the same
        // table.
        imgPath = storyModelArraylist!![possion].imageFile
        if (imgPath != null) {
            filenameImg = imgPath!!.substring(imgPath!!.lastIndexOf('/') + 1)
        }
        if (filenameImg != null) {
            downloadFileModelImg = db.downloadDao().loadDownloadFile(filenameImg!!)
        }
        // The cover is drawn with a blue-grey placeholder and resized to a _200sdp square.
        // DiskCacheStrategy.ALL caches both the original and the resized image, and the image
        // fades in when it loads.
        Glide.with(context).load(storyModelArraylist[possion].imageFile).placeholder(ColorDrawable(ContextCompat.getColor(context, R.color.ic_blue_gray_500))).apply(RequestOptions().override(context.resources.getDimension(R.dimen._200sdp).toInt(), context.resources.getDimension(R.dimen._200sdp).toInt())).diskCacheStrategy(DiskCacheStrategy.ALL).transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.ivSleepImage)
        // Tapping the progress ring cancels a running download
        viewHolder.circleProgressNormal.setOnClickListener {
            // The cancel runs only for a nonzero id whose status text equals "running". After
            // cancelling, the ring is reset to 0 and hidden, and the download icon is shown again.
            val downloadId = storyModelArraylist[possion].downloadId
            if (downloadId != null && downloadId != 0) {
                if (PRDownloader.getStatus(downloadId).toString().equals("running", ignoreCase = true)) {
                    PRDownloader.cancel(downloadId)
                    viewHolder.circleProgressNormal.progress = 0
                    viewHolder.circleProgressNormal.visibility = View.GONE
                    viewHolder.ivSleepDownload.visibility = View.VISIBLE
                }
            }
        }
        // Exactly one of the two heart icons is visible, matching the model's fav flag.
        if (storyModelArraylist[possion].fav) {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
        } else {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
        }
        // The model is updated in place, so a later rebind of this row shows the new state. The
        // shared is_story_data_change flag is set, and the removal is sent with the "sleep" type
        // and the item's sleepId.
        viewHolder.ivFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.VISIBLE
            viewHolder.ivFav.visibility = View.GONE
            MyApplication.prefs!!.is_story_data_change = true
            storyModelArraylist[possion].fav = false
            Utils.callUnFavourite("sleep", storyModelArraylist[possion].sleepId.toString())
        }
        // This mirrors the handler above: it marks the item as a favourite and calls
        // Utils.callFavourite.
        viewHolder.ivUnFav.setOnClickListener {
            viewHolder.ivUnFav.visibility = View.GONE
            viewHolder.ivFav.visibility = View.VISIBLE
            MyApplication.prefs!!.is_story_data_change = true
            storyModelArraylist[possion].fav = true
            Utils.callFavourite("sleep", storyModelArraylist[possion].sleepId.toString())
        }



        // Any running download for this item is cancelled first. Then a free item goes to the
        // listener, and a paid item goes there only when a subscription flag is set; otherwise
        // SubScriptionActivity is started.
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
                if (!subpurc && !compsubpurc) {
                    val subActivity = Intent(context, SubScriptionActivity::class.java)
                    context.startActivity(subActivity)
                } else {
                    onBadTimeStoriesAdapterInteractionListener.onBadTimeStoriesAdapterInteractionListener(storyModelArraylist[possion], false)
                }
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
     */
    private fun checkInternetConnection(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Using the position as the type gives each row its own type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up each child view once per inflated row so that binding does not search the layout
     * again.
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
     * The adapter passes the tapped story here and always sends false for wantToDelete.
     */
    interface OnBadTimeStoriesAdapterInteractionListener {
        fun onBadTimeStoriesAdapterInteractionListener(storyModel: StoryModel?, wantToDelete: Boolean)
    }
}
