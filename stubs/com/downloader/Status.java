// Stand-in for PRDownloader's com.downloader.Status (library not served here).
package com.downloader;

/** State of a download; the app compares toString() with "running", ignoring case. */
public enum Status {
    RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN
}
