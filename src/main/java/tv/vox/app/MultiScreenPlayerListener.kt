/*
 * Mirrors one screen's player events into that screen's entry of fragment.screenStates, refreshing
 * the overlay after every change. On a playback error it replays the same URL after RETRY_DELAY
 * until retryCount reaches MAX_RETRIES. After that it starts a new thread running
 * MultiScreenInitRunnable if later sources exist, and otherwise marks the screen failed.
 * searchNextSource tests each later source in order on the calling thread, shows progress through
 * channelName on the UI thread, then switches to the first working source or flags an error. The
 * same ScreenState object is shared by these callbacks, the delayed retry and the worker thread.
 */
package tv.vox.app

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/**
 * index picks both the entry in fragment.screenStates and the screen passed to updateScreenOverlay
 * and playUrlOnScreen, so it must be a valid position in screenStates.
 */
class MultiScreenPlayerListener(private val fragment: MultiScreenPlayerFragment, private val index: Int) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // Buffering clears hasError, so a screen that recovers through a retry stops showing
            // its error state.
            Player.STATE_BUFFERING -> {
                NativeLogger.d(fragment.TAG, "Screen $index player state: BUFFERING")
                fragment.screenStates[index].apply {
                    isLoading = true
                    hasError = false
                }
                fragment.updateScreenOverlay(index)
            }
            Player.STATE_READY -> {
                NativeLogger.i(fragment.TAG, "Screen $index player state: READY")
                fragment.screenStates[index].apply {
                    isLoading = false
                    hasError = false
                }
                fragment.updateScreenOverlay(index)
            }
            // ENDED and IDLE only stop loading and leave hasError as it is, so an error set in
            // onPlayerError stays visible.
            Player.STATE_ENDED -> {
                NativeLogger.d(fragment.TAG, "Screen $index player state: ENDED")
                fragment.screenStates[index].isLoading = false
                fragment.updateScreenOverlay(index)
            }
            Player.STATE_IDLE -> {
                NativeLogger.d(fragment.TAG, "Screen $index player state: IDLE")
                fragment.screenStates[index].isLoading = false
                fragment.updateScreenOverlay(index)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        NativeLogger.e(fragment.TAG, "Screen $index player error: ${error.message}, error code: ${error.errorCode}", error)
        error.cause?.let {
            NativeLogger.e(fragment.TAG, "Screen $index error cause: ${it.message}", it)
        }

        // Cleared first; the retry and next-source branches below set it back to true.
        fragment.screenStates[index].isLoading = false

        // 尝试重新播放
        val screenState = fragment.screenStates[index]
        // An out-of-range channelIndex, such as -1, gives an empty list, so once retries run out
        // the screen goes straight to the error branch.
        val channelSources = if (screenState.channelIndex >= 0 && screenState.channelIndex < fragment.channelSources.size) {
            fragment.channelSources[screenState.channelIndex]!!
        } else {
            arrayListOf()
        }

        // 未达到最大重试次数时，重试当前源
        if (screenState.retryCount < fragment.MAX_RETRIES) {
            NativeLogger.w(fragment.TAG, "Screen $index retrying playback (attempt ${screenState.retryCount + 1}/${fragment.MAX_RETRIES})")
            screenState.retryCount++

            // 设置加载状态为true，避免在重试过程中显示错误
            screenState.isLoading = true
            fragment.updateScreenOverlay(index)

            // 在延迟后重试
            fragment.handler.postDelayed({
                fragment.playUrlOnScreen(index, screenState.channelUrl)
            }, fragment.RETRY_DELAY)
        } else if (screenState.currentSourceIndex + 1 < channelSources.size) {
            // 达到最大重试次数，尝试下一个源
            NativeLogger.w(fragment.TAG, "Screen $index retry limit reached, checking next source")

            // 设置加载状态为true，避免在搜索过程中显示错误
            screenState.isLoading = true
            fragment.updateScreenOverlay(index)

            // 启动新线程尝试下一个源
            Thread(MultiScreenInitRunnable(screenState, channelSources, fragment, index)).start()
        } else {
            // 所有源都失败
            NativeLogger.e(fragment.TAG, "Screen $index all retries failed, no more sources")
            screenState.hasError = true
            fragment.updateScreenOverlay(index)
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        fragment.screenStates[index].apply {
            videoWidth = videoSize.width
            videoHeight = videoSize.height
        }
        NativeLogger.d(fragment.TAG, "Screen $index video size: ${videoSize.width}x${videoSize.height}")
        fragment.updateScreenOverlay(index)
    }

    companion object {
        @JvmStatic fun searchNextSource(screenState: MultiScreenPlayerFragment.ScreenState, channelSources: ArrayList<String>, fragment: MultiScreenPlayerFragment, index: Int) {
            // The name is saved because the loop overwrites channelName with progress text; it is
            // restored on the UI thread once the search ends.
            val originalName = screenState.channelName
            var foundSourceIndex = -1

            // 寻找下一个可用源
            for (i in screenState.currentSourceIndex + 1 until channelSources.size) {
                // 更新状态
                fragment.activity?.runOnUiThread {
                    screenState.channelName = fragment.getString(
                        R.string.channel_with_source_checking,
                        originalName,
                        i + 1,
                        channelSources.size
                    )
                    fragment.updateScreenOverlay(index)
                    Log.d(fragment.TAG, "Checking source ${i+1}/${channelSources.size} for screen $index")
                }

                val url = channelSources[i]
                if (fragment.testSource(url)) {
                    NativeLogger.i(fragment.TAG, "Screen $index found available source ${i+1}/${channelSources.size}")
                    foundSourceIndex = i
                    break
                } else {
                    NativeLogger.d(fragment.TAG, "Screen $index source ${i+1}/${channelSources.size} unavailable")
                }
            }

            // 在UI线程上更新最终状态
            fragment.activity?.runOnUiThread {
                screenState.channelName = originalName

                // foundSourceIndex stays -1 when every later source fails testSource or none
                // exist. On success, retryCount is reset so the new source gets its own full set
                // of retries.
                if (foundSourceIndex >= 0) {
                    NativeLogger.i(fragment.TAG, "Screen $index switching to source ${foundSourceIndex+1}/${channelSources.size}")
                    screenState.currentSourceIndex = foundSourceIndex
                    screenState.retryCount = 0
                    screenState.channelUrl = channelSources[foundSourceIndex]
                    screenState.isLoading = true
                    fragment.updateScreenOverlay(index)
                    fragment.playUrlOnScreen(index, screenState.channelUrl)
                } else {
                    NativeLogger.e(fragment.TAG, "Screen $index all sources unavailable")
                    screenState.hasError = true
                    screenState.isLoading = false
                    fragment.updateScreenOverlay(index)
                }
            }
        }
    }
}
