// Stand-in for PRDownloader's com.downloader.Progress (library not served here).
package com.downloader;

/** Bytes written so far and the expected total (-1 when the server sends no length). */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
