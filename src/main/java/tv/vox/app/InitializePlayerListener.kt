/*
 * Reacts to Media3 player events for the fragment by updating status text, showing or hiding the
 * loading view, starting and stopping FPS tracking, and recording the video size. Playback errors
 * go through a recovery ladder. First come delayed replays of the same URL, up to
 * fragment.MAX_RETRIES. After that, when the channel has more than one source, a background scan
 * of later sources runs and its result is applied back on the UI thread. These steps share the
 * fragment's retryCount, isAutoDetecting, isAutoSwitching and currentSourceIndex, and retryCount
 * returns to zero after a source switch or when onPlaybackStable finds the player still playing.
 */
package tv.vox.app

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

class InitializePlayerListener(private val fragment: NativePlayerFragment) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            NativeLogger.i(fragment.TAG, ">>> Playback started successfully")
            fragment.updateStatus("LIVE")
            fragment.handler.postDelayed(NativePlayerTaskRunnable(fragment, 21), 3000)
        } else {
            // isPlaying also turns false during buffering or after the end. Checking STATE_READY
            // limits "Paused" to a real pause and leaves the other states to
            // onPlaybackStateChanged.
            if (fragment.player?.playbackState == Player.STATE_READY) {
                fragment.updateStatus("Paused")
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                NativeLogger.d(fragment.TAG, "Player state: BUFFERING")
                fragment.showLoading()
                fragment.updateStatus("Buffering")
            }
            Player.STATE_READY -> {
                NativeLogger.i(fragment.TAG, "Player state: READY")
                fragment.hideLoading()
                fragment.updateStatus("LIVE")
                fragment.startFpsCalculation()
            }
            Player.STATE_ENDED -> {
                NativeLogger.d(fragment.TAG, "Player state: ENDED")
                fragment.updateStatus("Ended")
                fragment.stopFpsCalculation()
            }
            Player.STATE_IDLE -> {
                NativeLogger.d(fragment.TAG, "Player state: IDLE")
                fragment.updateStatus("Idle")
                fragment.stopFpsCalculation()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        NativeLogger.e(fragment.TAG, ">>> Player error: ${error.message}, error code: ${error.errorCode}, URL: ${fragment.currentUrl}", error)

        error.cause?.let { cause ->
            NativeLogger.e(fragment.TAG, "Error cause: ${cause.message}", cause)
        }

        // Example: with MAX_RETRIES at 3, the first three errors each queue a retry (1/3, 2/3,
        // 3/3). The fourth error, seeing retryCount at 3, falls through to source detection or the
        // error screen.
        if (fragment.retryCount < fragment.MAX_RETRIES) {
            fragment.retryCount++
            NativeLogger.w(fragment.TAG, "Playback error, attempting retry (${fragment.retryCount}/${fragment.MAX_RETRIES})")
            fragment.updateStatus("Retrying")
            fragment.showLoading()

            // Any retry still pending is cancelled first, so errors in quick succession leave one
            // queued retry rather than several.
            fragment.retryRunnable?.let { fragment.handler.removeCallbacks(it) }
            fragment.retryRunnable = NativePlayerTaskRunnable(fragment, 22)
            fragment.handler.postDelayed(fragment.retryRunnable!!, fragment.RETRY_DELAY)
        } else {
            val sources = fragment.currentSources
            if (sources.size > 1) {
                NativeLogger.i(fragment.TAG, "Retries exhausted, starting auto detection of other sources (${sources.size} sources total)")
                fragment.isAutoDetecting = true
                fragment.updateStatus(fragment.getString(R.string.auto_switching_source))
                fragment.showLoading()
                // Detection runs on a new thread so the per-source tests stay off the UI thread.
                // isAutoDetecting is set before the thread starts because the scan loop exits as
                // soon as the flag is false.
                Thread { detectFallbackSource(fragment, sources, error) }.start()
            } else {
                fragment.showError(fragment.formatPlaybackError(error))
                fragment.updateStatus("Offline")
            }
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        fragment.videoWidth = videoSize.width
        fragment.videoHeight = videoSize.height
        NativeLogger.d(fragment.TAG, "Video size: ${fragment.videoWidth}x${fragment.videoHeight}")
        fragment.updateVideoInfoDisplay()
    }

    companion object {
        /**
         * The reset happens only if the player is still playing when this runs, so a stream that
         * stalled again keeps its accumulated retries.
         */
        @JvmStatic fun onPlaybackStable(fragment: NativePlayerFragment) {
            val currentPlayer = fragment.player
            if (currentPlayer != null && currentPlayer.isPlaying) {
                NativeLogger.d(fragment.TAG, "Playback stable, resetting retry count")
                fragment.retryCount = 0
                fragment.isAutoSwitching = false
            }
        }

        internal fun detectFallbackSource(fragment: NativePlayerFragment, sources: List<String>, error: PlaybackException) {
            var found = false
            // Only sources after the current one are tested, and earlier ones are never revisited.
            // For example, with four sources and currentSourceIndex 1, indexes 2 and 3 are tried.
            // If both fail, the loop ends with index 4, equal to sources.size. If the current
            // source is already the last, the loop does not run at all.
            var index = fragment.currentSourceIndex + 1

            while (index < sources.size && fragment.isAutoDetecting) {
                // Copied, since the lambda runs later and index may have moved on by then.
                val detectingIndex = index
                // Each UI update is posted to the main thread. If the fragment has no activity the
                // post is skipped and the scan carries on.
                fragment.activity?.runOnUiThread { showDetectionProgress(fragment, detectingIndex, sources) }

                NativeLogger.d(fragment.TAG, "Detecting source ${index + 1}/${sources.size}")

                if (fragment.testSource(sources[index])) {
                    found = true
                    NativeLogger.i(fragment.TAG, "✓ Source ${index + 1} available")
                    break
                }
                NativeLogger.d(fragment.TAG, "✗ Source ${index + 1} unavailable")
                index++
            }

            val sourceFound = found
            val detectedIndex = index
            // The result is posted even when the loop stopped because isAutoDetecting was cleared,
            // and in that case found is false.
            fragment.activity?.runOnUiThread {
                applyDetectionResult(fragment, sourceFound, detectedIndex, sources, error)
            }
        }

        @JvmStatic fun replayCurrentUrl(fragment: NativePlayerFragment) {
            // An empty currentUrl means there is nothing to replay, so the call does nothing.
            if (fragment.currentUrl.isNotEmpty()) {
                fragment.playUrl(fragment.currentUrl)
            }
        }

        internal fun showDetectionProgress(fragment: NativePlayerFragment, index: Int, sources: List<String>) {
            // index is zero-based, so checking index 2 of four sources displays 3 and 4.
            fragment.updateStatus(fragment.getString(R.string.detecting_source_progress, index + 1, sources.size))
        }

        // Switches to the detected source, or force-tries the next one when none answered
        internal fun applyDetectionResult(
            fragment: NativePlayerFragment,
            found: Boolean,
            index: Int,
            sources: List<String>,
            error: PlaybackException
        ) {
            // Clearing the flag here ends detection mode, whichever branch follows.
            fragment.isAutoDetecting = false
            if (found) {
                NativeLogger.i(fragment.TAG, ">>> Auto switching to source ${index + 1}")
                fragment.isAutoSwitching = true
                fragment.currentSourceIndex = index
                // retryCount restarts at zero so the new source gets the full number of retries
                // before another scan happens.
                fragment.retryCount = 0
                val url = sources[fragment.currentSourceIndex]
                fragment.currentUrl = url
                fragment.updateSourceIndicator()
                fragment.showSourceIndicator()
                fragment.playUrl(url)
                return
            }
            // Example: with four sources and currentSourceIndex 1, index 2 is played even though
            // its test failed. When the current source is already the last, nextIndex equals
            // sources.size and the error below is shown instead.
            val nextIndex = fragment.currentSourceIndex + 1
            if (nextIndex < sources.size) {
                NativeLogger.w(fragment.TAG, "All sources detection failed, force trying source ${nextIndex + 1}")
                fragment.isAutoSwitching = true
                fragment.currentSourceIndex = nextIndex
                fragment.retryCount = 0
                val url = sources[fragment.currentSourceIndex]
                fragment.currentUrl = url
                fragment.updateSourceIndicator()
                fragment.showSourceIndicator()
                fragment.playUrl(url)
                return
            }
            Log.d(fragment.TAG, "All ${sources.size} sources unavailable, all failed")
            fragment.showError(fragment.formatPlaybackError(error))
            fragment.updateStatus("Offline")
        }
    }
}
