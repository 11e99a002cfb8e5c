/*
 * Declares the events BetterVideoPlayer reports to its one listener: preparing, prepared,
 * buffering percent, start, pause, completion, errors and the control bar being shown or hidden.
 */
package com.daltetia.greece.bvpkotlin

/**
 * Events of a BetterVideoPlayer, delivered on the main thread.
 */
interface VideoCallback {
    fun onStarted(player: BetterVideoPlayer)

    fun onPaused(player: BetterVideoPlayer)

    fun onPreparing(player: BetterVideoPlayer)

    fun onPrepared(player: BetterVideoPlayer)

    fun onBuffering(percent: Int)

    fun onError(player: BetterVideoPlayer, e: Exception)

    fun onCompletion(player: BetterVideoPlayer)

    fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean)
}
