// Stand-in for PRDownloader's com.downloader.Error (library not served here).
package com.downloader;

/** Why a download failed; the app only logs it through toString(). */
public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{" + message + "}";
    }
}
