// Stand-in for PRDownloader's com.downloader.DownloadRequest (library not served here).
// The file is written to dirPath/fileName.part and renamed to dirPath/fileName when complete;
// pause keeps the part file and resume continues it with an HTTP Range request.
package com.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {
    private final String url;
    private final File dir;
    private final String fileName;
    private final Object fileLock = new Object();
    volatile Status status = Status.UNKNOWN;
    // Bumped by start, pause, resume and cancel: a worker or callback of an older run does nothing.
    private int run;
    private Call call;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dir = new File(dirPath);
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download in the background and returns its id (always above 0). */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids here come from a counter shared by all requests, so starting the same url, folder
        // and name twice gives two ids; PRDownloader derives the id from those three strings and
        // gives both starts the same id.
        int id = PRDownloader.register(this);
        launch();
        return id;
    }

    synchronized void pause() {
        if (status != Status.RUNNING) return;
        status = Status.PAUSED;
        stopCall();
        PRDownloader.postToMain(() -> {
            if (onPauseListener != null) onPauseListener.onPause();
        });
    }

    synchronized void resume() {
        if (status == Status.PAUSED) launch();
    }

    synchronized void cancel() {
        if (status != Status.RUNNING && status != Status.PAUSED) return;
        status = Status.CANCELLED;
        stopCall();
        PRDownloader.execute(() -> {
            synchronized (fileLock) {
                partFile().delete();
            }
        });
        PRDownloader.postToMain(() -> {
            if (onCancelListener != null) onCancelListener.onCancel();
        });
    }

    private synchronized void launch() {
        status = Status.RUNNING;
        int myRun = ++run;
        PRDownloader.execute(() -> download(myRun));
    }

    private void stopCall() {
        run++;
        if (call != null) call.cancel();
        call = null;
    }

    private synchronized boolean isCurrent(int myRun) {
        return run == myRun;
    }

    private File partFile() {
        return new File(dir, fileName + ".part");
    }

    private void download(int myRun) {
        synchronized (fileLock) {
            File part = partFile();
            try {
                long done = part.length();
                Call thisCall;
                synchronized (this) {
                    if (run != myRun) return;
                    Request.Builder builder = new Request.Builder().url(url);
                    if (done > 0) builder.header("Range", "bytes=" + done + "-");
                    thisCall = call = PRDownloader.client().newCall(builder.build());
                }
                PRDownloader.postToMain(() -> {
                    if (isCurrent(myRun) && onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
                });
                try (Response response = thisCall.execute()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                    boolean append = response.code() == 206 && done > 0;
                    if (!append) done = 0;
                    ResponseBody body = response.body();
                    long length = body.contentLength();
                    long total = length < 0 ? -1 : done + length;
                    dir.mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part, append)) {
                        byte[] buffer = new byte[8192];
                        long lastStep = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // One report per percent, or per 64 KiB when the length is unknown.
                            long step = total > 0 ? done * 100 / total : done >> 16;
                            if (step != lastStep) {
                                lastStep = step;
                                Progress progress = new Progress(done, total);
                                PRDownloader.postToMain(() -> {
                                    if (isCurrent(myRun) && onProgressListener != null) onProgressListener.onProgress(progress);
                                });
                            }
                        }
                    }
                }
                synchronized (this) {
                    if (run != myRun) return;
                    File target = new File(dir, fileName);
                    target.delete();
                    if (!part.renameTo(target)) throw new IOException("cannot write " + target);
                    status = Status.COMPLETED;
                    call = null;
                }
                PRDownloader.postToMain(() -> {
                    if (onDownloadListener != null) onDownloadListener.onDownloadComplete();
                });
            } catch (Exception e) {
                synchronized (this) {
                    if (run != myRun) return;
                    status = Status.FAILED;
                    call = null;
                }
                PRDownloader.postToMain(() -> {
                    if (onDownloadListener != null) onDownloadListener.onError(new Error(e.toString()));
                });
            }
        }
    }
}
