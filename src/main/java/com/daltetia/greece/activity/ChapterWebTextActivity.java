/*
 * Shows the HTML body of a chapter, or of a course preview, in a WebView and, when the screen is
 * closed on an unfinished chapter, asks whether it is done and reports completion to the server.
 * onCreate reads the intent extras and picks chapter or course mode by whether the "chapterModel"
 * key is present, fills the header and titles, and loads the matching HTML. Both the close icon
 * and the back key go through one click listener. That listener finishes at once for a course or
 * an already completed chapter, and otherwise opens the dialog from LogOutAlert. The dialog's
 * "yes" path calls callUpdatedata, which combines the chapter's ids with counters from the shared
 * preferences and sends them through Retrofit.
 */
package com.daltetia.greece.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.daltetia.greece.MyApplication;
import com.daltetia.greece.R;
import com.daltetia.greece.interfaces.ApiUtils;
import com.daltetia.greece.model.ChapterModel;
import com.daltetia.greece.model.CourseModel;
import com.daltetia.greece.model.UpdateChapter;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lives for a single chapter or course view and ends through finish on every close path.
 */
public class ChapterWebTextActivity extends AppCompatActivity {
    private WebView mWebView;
    private ImageView ivHeaderLeft;
    /**
     * Set only in course mode, when the extras carry no "chapterModel" key; it stays null in
     * chapter mode.
     */
    private CourseModel courseModel; 
    /**
     * Set only in chapter mode. The close listener treats a non-null value as meaning there is a
     * chapter whose completion may need reporting.
     */
    private ChapterModel chapterModel;
    private String content = "<html><body><p><strong>&Pi;&Omicron;&Lambda;&Iota;&Tau;&Iota;&Kappa;&Eta; &Pi;&Rho;&Omicron;&Sigma;&Tau;&Alpha;&Sigma;&Iota;&Alpha;&Sigma; &Delta;&Epsilon;&Delta;&Omicron;&Mu;&Epsilon;&Nu;&Omega;&Nu; &Pi;&Rho;&Omicron;&Sigma;&Omega;&Pi;&Iota;&Kappa;&Omicron;&Upsilon; &Chi;&Alpha;&Rho;&Alpha;&Kappa;&Tau;&Eta;&Rho;&Alpha; (GDPR)</strong></p>\n<p><em>&Pi;&Omicron;&Lambda;&Iota;&Tau;&Iota;&Kappa;&Eta; &Pi;&Rho;&Omicron;&Sigma;&Tau;&Alpha;&Sigma;&Iota;&Alpha;&Sigma; &Delta;&Epsilon;&Delta;&Omicron;&Mu;&Epsilon;&Nu;&Omega;&Nu; &Pi;&Rho;&Omicron;&Sigma;&Omega;&Pi;&Iota;&Kappa;&Omicron;&Upsilon; &Chi;&Alpha;&Rho;&Alpha;&Kappa;&Tau;&Eta;&Rho;&Alpha; (GDPR)</em></p>\n<p><span style=\"text-decoration: underline;\"><em>&Pi;&Omicron;&Lambda;&Iota;&Tau;&Iota;&Kappa;&Eta; &Pi;&Rho;&Omicron;&Sigma;&Tau;&Alpha;&Sigma;&Iota;&Alpha;&Sigma; &Delta;&Epsilon;&Delta;&Omicron;&Mu;&Epsilon;&Nu;&Omega;&Nu; &Pi;&Rho;&Omicron;&Sigma;&Omega;&Pi;&Iota;&Kappa;&Omicron;&Upsilon; &Chi;&Alpha;&Rho;&Alpha;&Kappa;&Tau;&Eta;&Rho;&Alpha; (GDPR)</em></span></p>\n<p>&nbsp;</p>\n<p class=\"p1\">\u038c&pi;&omega;&sigmaf; &lambda;&omicron;&iota;&pi;\u03cc&nu; &tau;&eta;&nu; &pi;&rho;\u03ce&tau;&eta; &phi;&omicron;&rho;\u03ac &pi;&omicron;&upsilon; &pi;\u03ac&tau;&epsilon; &sigma;&tau;&omicron; &gamma;&upsilon;&mu;&nu;&alpha;&sigma;&tau;\u03ae&rho;&iota;&omicron; &delta;&epsilon;&nu; &nu;&iota;\u03ce&theta;&epsilon;&tau;&epsilon; &omicron;\u03cd&tau;&epsilon; &beta;&lambda;\u03ad&pi;&epsilon;&tau;&epsilon; &kappa;\u03ac&pi;&omicron;&iota;&alpha; &alpha;&lambda;&lambda;&alpha;&gamma;\u03ae &sigma;&tau;&omicron; &sigma;\u03ce&mu;&alpha; &sigma;&alpha;&sigmaf; &alpha;&lambda;&lambda;\u03ac &alpha;&nu;&tau;&iota;&theta;\u03ad&tau;&omega;&sigmaf; \u03af&sigma;&omega;&sigmaf; &nu;&iota;\u03ce&theta;&epsilon;&tau;&epsilon; &pi;&iota;&alpha;&sigma;&mu;\u03ad&nu;&omicron;&iota;, &delta;&upsilon;&sigma;&kappa;&omicron;&lambda;&epsilon;&mu;\u03ad&nu;&omicron;&iota; &kappa;&alpha;&iota; &kappa;&omicron;&upsilon;&rho;&alpha;&sigma;&mu;\u03ad&nu;&omicron;&iota;, \u03ad&tau;&sigma;&iota; &alpha;&kappa;&rho;&iota;&beta;\u03ce&sigmaf; &epsilon;\u03af&nu;&alpha;&iota; &kappa;&alpha;&iota; &mu;&epsilon; &tau;&eta;&nu; &pi;&rho;&alpha;&kappa;&tau;&iota;&kappa;\u03ae &sigma;&tau;&omicron; &delta;&iota;&alpha;&lambda;&omicron;&gamma;&iota;&sigma;&mu;\u03cc. &Theta;\u03ad&lambda;&epsilon;&iota; &chi;&rho;\u03cc&nu;&omicron; &gamma;&iota;&alpha; &nu;&alpha; &delta;&epsilon;\u03af&tau;&epsilon; &alpha;&pi;&omicron;&tau;&epsilon;&lambda;\u03ad&sigma;&mu;&alpha;&tau;&alpha; &kappa;&alpha;&iota; &nu;&alpha; &nu;&iota;\u03ce&sigma;&epsilon;&tau;&epsilon; &tau;&alpha; &omicron;&phi;\u03ad&lambda;&eta;.</p>\n<p class=\"p1\"><strong>\u038c&pi;&omega;&sigmaf; &lambda;&omicron;&iota;&pi;\u03cc&nu; &tau;&eta;&nu; &pi;&rho;\u03ce&tau;&eta; &phi;&omicron;&rho;\u03ac &pi;&omicron;&upsilon; &pi;\u03ac&tau;&epsilon; &sigma;&tau;&omicron;</strong> &gamma;&upsilon;&mu;&nu;&alpha;&sigma;&tau;\u03ae&rho;&iota;&omicron; &delta;&epsilon;&nu; &nu;&iota;\u03ce&theta;&epsilon;&tau;&epsilon; &omicron;\u03cd&tau;&epsilon; &beta;&lambda;\u03ad&pi;&epsilon;&tau;&epsilon; &kappa;\u03ac&pi;&omicron;&iota;&alpha; &alpha;&lambda;&lambda;&alpha;&gamma;\u03ae &sigma;&tau;&omicron; &sigma;\u03ce&mu;&alpha; &sigma;&alpha;&sigmaf; &alpha;&lambda;&lambda;\u03ac &alpha;&nu;&tau;&iota;&theta;\u03ad&tau;&omega;&sigmaf; \u03af&sigma;&omega;&sigmaf; &nu;&iota;\u03ce&theta;&epsilon;&tau;&epsilon; &pi;&iota;&alpha;&sigma;&mu;\u03ad&nu;&omicron;&iota;, &delta;&upsilon;&sigma;&kappa;&omicron;&lambda;&epsilon;&mu;\u03ad&nu;&omicron;&iota; &kappa;&alpha;&iota; &kappa;&omicron;&upsilon;&rho;&alpha;&sigma;&mu;\u03ad&nu;&omicron;&iota;, \u03ad&tau;&sigma;&iota; &alpha;&kappa;&rho;&iota;&beta;\u03ce&sigmaf; &epsilon;\u03af&nu;&alpha;&iota; &kappa;&alpha;&iota; &mu;&epsilon; &tau;&eta;&nu; &pi;&rho;&alpha;&kappa;&tau;&iota;&kappa;\u03ae &sigma;&tau;&omicron; &delta;&iota;&alpha;&lambda;&omicron;&gamma;&iota;&sigma;&mu;\u03cc. &Theta;\u03ad&lambda;&epsilon;&iota; &chi;&rho;\u03cc&nu;&omicron; &gamma;&iota;&alpha; &nu;&alpha; &delta;&epsilon;\u03af&tau;&epsilon; &alpha;&pi;&omicron;&tau;&epsilon;&lambda;\u03ad&sigma;&mu;&alpha;&tau;&alpha; &kappa;&alpha;&iota; &nu;&alpha; &nu;&iota;\u03ce&sigma;&epsilon;&tau;&epsilon; &tau;&alpha; &omicron;&phi;\u03ad&lambda;&eta;.</p>\n<p class=\"p1\">\u038c&pi;&omega;&sigmaf; &lambda;&omicron;&iota;&pi;\u03cc&nu; &tau;&eta;&nu; &pi;&rho;\u03ce&tau;&eta; &phi;&omicron;&rho;\u03ac &pi;&omicron;&upsilon; &pi;\u03ac&tau;&epsilon; &sigma;&tau;&omicron; &gamma;&upsilon;&mu;&nu;&alpha;&sigma;&tau;\u03ae&rho;&iota;&omicron; &delta;&epsilon;&nu; &nu;&iota;\u03ce&theta;&epsilon;&tau;&epsilon; &omicron;\u03cd&tau;&epsilon; &beta;&lambda;\u03ad&pi;&epsilon;&tau;&epsilon; &kappa;\u03ac&pi;&omicron;&iota;&alpha; &alpha;&lambda;&lambda;&alpha;&gamma;\u03ae &sigma;&tau;&omicron; &sigma;\u03ce&mu;&alpha; &sigma;&alpha;&sigmaf; &alpha;&lambda;&lambda;\u03ac &alpha;&nu;&tau;&iota;&theta;\u03ad&tau;&omega;&sigmaf; \u03af&sigma;&omega;&sigmaf; &nu;&iota;\u03ce&theta;&epsilon;&tau;&epsilon; &pi;&iota;&alpha;&sigma;&mu;\u03ad&nu;&omicron;&iota;, &delta;&upsilon;&sigma;&kappa;&omicron;&lambda;&epsilon;&mu;\u03ad&nu;&omicron;&iota; &kappa;&alpha;&iota; &kappa;&omicron;&upsilon;&rho;&alpha;&sigma;&mu;\u03ad&nu;&omicron;&iota;, \u03ad&tau;&sigma;&iota; &alpha;&kappa;&rho;&iota;&beta;\u03ce&sigmaf; &epsilon;\u03af&nu;&alpha;&iota; &kappa;&alpha;&iota; &mu;&epsilon; &tau;&eta;&nu; &pi;&rho;&alpha;&kappa;&tau;&iota;&kappa;\u03ae &sigma;&tau;&omicron; &delta;&iota;&alpha;&lambda;&omicron;&gamma;&iota;&sigma;&mu;\u03cc. &Theta;\u03ad&lambda;&epsilon;&iota; &chi;&rho;\u03cc&nu;&omicron; &gamma;&iota;&alpha; &nu;&alpha; <strong><em>&delta;&epsilon;\u03af&tau;&epsilon; &alpha;&pi;&omicron;&tau;&epsilon;&lambda;\u03ad&sigma;&mu;&alpha;&tau;&alpha; &kappa;&alpha;&iota;</em></strong> &nu;&alpha; &nu;&iota;\u03ce&sigma;&epsilon;&tau;&epsilon; &tau;&alpha; &omicron;&phi;\u03ad&lambda;&eta;.</p></body></html>",
            courseTitle,
            queryUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the layout is inflated with the font scale already
        // capped at 1.0.
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_chapter_web_text);
        // The extras are read without a null check, so the starting intent must supply either
        // "chapterModel" (with an optional "courseTitle") or "courseModel".
        Bundle args = getIntent().getExtras();
        mWebView = findViewById(com.daltetia.greece.meditation.R.id.webView);
        TextView tvHeader = (TextView) findViewById(com.daltetia.greece.meditation.R.id.tvHeader);
        TextView tvChapterTitle = (TextView) findViewById(com.daltetia.greece.meditation.R.id.tvChapterTitle);
        TextView tvChapterSubTitle = (TextView) findViewById(com.daltetia.greece.meditation.R.id.tvChapterSubTitle);
        this.ivHeaderLeft = (ImageView) findViewById(com.daltetia.greece.meditation.R.id.ivHeaderLeft);
        ImageView ivHeaderRight = (ImageView) findViewById(com.daltetia.greece.meditation.R.id.ivHeaderRight);
        TextView tvChapterDetail = (TextView) findViewById(com.daltetia.greece.meditation.R.id.tvChapterDetail);
        // The key's presence, not its value, decides the mode. The same test is repeated below to
        // choose which titles and HTML to show.
        if (args.containsKey("chapterModel")) {
            this.chapterModel = (ChapterModel) args.getSerializable("chapterModel");
            this.courseTitle = args.getString("courseTitle");
        } else {
            this.courseModel = (CourseModel) args.getSerializable("courseModel");
        }

        tvHeader.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        ivHeaderRight.setVisibility(View.GONE);
        // The left header icon serves as the close button. The right one is hidden, so closing is
        // the only header action.
        this.ivHeaderLeft.setImageResource(R.drawable.ic_close_light);
        this.ivHeaderLeft.requestLayout();
        tvChapterDetail.setMovementMethod(LinkMovementMethod.getInstance());
        // Shared by the icon and onBackPressed. A chapter counts as finished only when
        // getComplited returns exactly the string "true"; any other value opens the completion
        // dialog.
        this.ivHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChapterWebTextActivity.this.chapterModel != null) {
                    if (ChapterWebTextActivity.this.chapterModel.getComplited().equals("true")) {
                        ChapterWebTextActivity.this.finish();
                    } else {
                        ChapterWebTextActivity.this.LogOutAlert();
                    }
                } else {
                    ChapterWebTextActivity.this.finish();
                }
            }
        });
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setDomStorageEnabled(true);
        this.mWebView.getSettings().setDatabaseEnabled(true);
        // A color int of 0 is fully transparent, so the activity background shows through the
        // WebView.
        this.mWebView.setBackgroundColor(0);
        this.mWebView.getSettings().setAllowFileAccess(true);
        this.mWebView.setWebChromeClient(new WebChromeClient());
        // keep the screen on while reading
        getWindow().addFlags(128);
        // Course mode: the preview text fills the WebView and the method returns early, which
        // skips the chapter title logic below. If courseModel is null, nothing is shown beyond the
        // header settings applied above.
        if (!args.containsKey("chapterModel")) {
            if (this.courseModel != null) {
                tvHeader.setText(this.courseModel.getTitle());
                tvChapterTitle.setText(this.courseModel.getTitle());
                tvChapterSubTitle.setText(this.courseModel.getSubTitle());
                // The fragment is wrapped in html and body tags and loaded with a null base URL
                // and UTF-8 encoding.
                this.mWebView.loadDataWithBaseURL(null, "<html><body>" + this.courseModel.getPreviewText() + "</body></html>", "text/html", "UTF-8", null);
                return;
            }
            return;
        } else if (TextUtils.isEmpty(this.courseTitle)) {
            tvHeader.setText(getString(R.string.str_courses));
        } else {
            tvHeader.setText(this.courseTitle);
        }

        // Title and subtitle are shown only for a non-empty title. Otherwise their visibility and
        // text stay as the layout defines them.
        if (!this.chapterModel.getTitle().equals("")) {
            tvChapterTitle.setVisibility(View.VISIBLE);
            tvChapterSubTitle.setVisibility(View.VISIBLE);
            tvChapterTitle.setText(this.chapterModel.getTitle());
            tvChapterSubTitle.setText(this.chapterModel.getSubTitle());
        }
        this.mWebView.loadDataWithBaseURL(null, "<html><body>" + this.chapterModel.getTextChapter() + "</body></html>", "text/html", "UTF-8", null);
    }

    /**
     * Sends the back key through the close icon's listener, so leaving by either route gets the
     * same completion check.
     */
    public void onBackPressed() {
        this.ivHeaderLeft.performClick();
    }

    /**
     * Caps only scales above 1.0; smaller or equal scales are left as they are. For example, a
     * font scale of 1.3 with density 2.0 becomes 1.0, and scaledDensity becomes 1.0 × 2.0 = 2.0,
     * so scaled text is sized like density-independent units.
     */
    public void adjustFontScale(Configuration configuration) {
        if (configuration.fontScale > 1.0f) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Shown only for a chapter not yet marked complete. Both buttons end the activity, and only
     * "yes" reports to the server.
     */
    public void LogOutAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Έχεις ολοκληρώσει αυτό το κεφάλαιο;");
        alertDialogBuilder.setPositiveButton("Ναι", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The request is queued asynchronously, and finish runs straight after without
                // waiting for the response.
                ChapterWebTextActivity.this.callUpdatedata();
                ChapterWebTextActivity.this.finish();
            }
        });
        alertDialogBuilder.setNegativeButton(" Όχι", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancels the dialog and then closes the screen without sending anything.
                dialog.cancel();
                ChapterWebTextActivity.this.finish();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Builds the completion request from the chapter's ids and the preference counters, then
     * queues it. Each callback outcome on a response or failure calls finish.
     */
    private void callUpdatedata() {
        JsonObject gsonObject = new JsonObject();
        Integer courseid = this.chapterModel.getCourseId();
        Integer chapterid = this.chapterModel.getChapterId();
        // Total chapter count and completed count come from the preferences and are unboxed below,
        // so both must be non-null.
        Integer completedchapterListsize = MyApplication.Companion.getPrefs().getChaptersize();
        Integer completedchaptersize = MyApplication.Companion.getPrefs().getCompletedchaptersize();
        boolean courseCompleted = false;
        // Counts this chapter as done before comparing. For example, 4 completed of 5 gives 4 + 1
        // >= 5, so the course is flagged complete. With 2 of 5, 3 < 5 leaves it false.
        if (completedchaptersize.intValue() + 1 >= completedchapterListsize.intValue()) {
            courseCompleted = true;
            // The course-complete flag is saved locally before the request is sent, whatever the
            // server later answers.
            MyApplication.Companion.getPrefs().setIscorcecomplete(true);
        }
        try {
            JSONObject jsonParam = new JSONObject();
            // Each id goes in under two key spellings, so the body carries both forms alongside
            // the user id and the two completion flags.
            jsonParam.put("courseid", courseid);
            jsonParam.put("cahaptrid", chapterid);
            jsonParam.put("courseId", courseid);
            jsonParam.put("chapterId", chapterid);
            jsonParam.put("userId", MyApplication.Companion.getPrefs().getCustomerId());
            jsonParam.put("courseCompleted", courseCompleted);
            jsonParam.put("chapterCompleted", true);
            // Converts the org.json object into a Gson JsonObject by re-parsing its string form,
            // because the Retrofit call takes a Gson type. If a put throws, the empty object
            // created above is sent instead.
            gsonObject = (JsonObject) new JsonParser().parse(jsonParam.toString());
            Log.e("MY gson.JSON:  ", "AS PARAMETER  " + gsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes through the API service returned by ApiUtils and runs asynchronously.
        ApiUtils.getAPIService().updatechapter(gsonObject).enqueue(new Callback<UpdateChapter>() {
            public void onResponse(Call<UpdateChapter> call, Response<UpdateChapter> response) {
                try {
                    // A null body or null status throws here and is caught, so in that case finish
                    // is not called from this callback.
                    String status = response.body().getStatus();
                    // Only the statuses "failed" and "success" lead to finish. Any other status
                    // leaves the activity as it is.
                    if (status.equals("failed")) {
                        ChapterWebTextActivity.this.finish();
                    } else if (status.equals("success")) {
                        ChapterWebTextActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network or conversion failure also closes the screen, and the completion is not
            // retried.
            public void onFailure(Call<UpdateChapter> call, Throwable t) {
                ChapterWebTextActivity.this.finish();
            }
        });
    }
}
