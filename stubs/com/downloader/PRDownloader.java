// Stand-in for PRDownloader (com.downloader.PRDownloader), which no registry here serves.
// Downloads over HTTP with OkHttp on background threads and calls the listeners on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public final class PRDownloader {
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private static final AtomicInteger lastId = new AtomicInteger();
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private static OkHttpClient client;

    private PRDownloader() {
    }

    /**
     * The context argument is ignored here, unlike the library, which uses it to set up its resume
     * database.
     */
    public static synchronized void initialize(Context context, PRDownloaderConfig config) {
        PRDownloader.config = config;
        client = null;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Status of a started download; UNKNOWN for an id that was never returned by start(). */
    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? Status.UNKNOWN : request.status;
    }

    public static void pause(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) request.pause();
    }

    public static void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) request.resume();
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) request.cancel();
    }

    /**
     * Each call gives a new counted id, whereas the library derives the id from url, dirPath and
     * fileName, so a repeated download keeps its id.
     */
    static int register(DownloadRequest request) {
        int id = lastId.incrementAndGet();
        requests.put(id, request);
        return id;
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    static void execute(Runnable task) {
        executor.execute(task);
    }

    static void postToMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
