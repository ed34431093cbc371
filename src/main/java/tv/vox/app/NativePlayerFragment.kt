package tv.vox.app

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.net.URL

/** A source is up when an HTTP request for it answers below 400 within the timeouts; call it off the main thread. */
fun Fragment.testSource(url: String): Boolean = try {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.connectTimeout = 3000
    connection.readTimeout = 3000
    try { connection.responseCode < 400 } finally { connection.disconnect() }
} catch (e: Exception) {
    false
}

/** SKELETON: the full-screen player (issue 3). */
class NativePlayerFragment : Fragment() {
    val TAG = "NativePlayerFragment"
    val MAX_RETRIES = 3
    val RETRY_DELAY = 2000L
    val handler = Handler(Looper.getMainLooper())
    var player: ExoPlayer? = null
    var retryCount = 0
    var retryRunnable: Runnable? = null
    var currentUrl = ""
    var currentSources: List<String> = emptyList()
    var currentSourceIndex = 0
    @Volatile var isAutoDetecting = false
    var isAutoSwitching = false
    var videoWidth = 0
    var videoHeight = 0
    var categories: List<Category> = emptyList()
    var selectedCategoryIndex = 0
    var showingChannelList = false
    var longPressHandled = false
    var leftKeyDownTime = 0L

    class Category(val name: String, val count: Int)
    class ChannelItem(val index: Int, val name: String, val isPlaying: Boolean)
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.requireViewById(R.id.category_name)
        val countText: TextView = itemView.requireViewById(R.id.category_count)
    }
    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.requireViewById(R.id.channel_name)
        val playingIcon: ImageView = itemView.requireViewById(R.id.playing_icon)
    }

    fun updateStatus(status: String): Unit = TODO()
    fun showLoading(): Unit = TODO()
    fun hideLoading(): Unit = TODO()
    fun startFpsCalculation(): Unit = TODO()
    fun stopFpsCalculation(): Unit = TODO()
    fun showError(message: String): Unit = TODO()
    fun formatPlaybackError(error: PlaybackException): String = TODO()
    fun updateVideoInfoDisplay(): Unit = TODO()
    fun updateSourceIndicator(): Unit = TODO()
    fun showSourceIndicator(): Unit = TODO()
    fun playUrl(url: String): Unit = TODO()
    fun handleBackKey(): Unit = TODO()
    fun selectCategory(index: Int): Unit = TODO()
    fun switchChannel(index: Int): Unit = TODO()
    fun hideCategoryPanel(): Unit = TODO()

    companion object {
        fun newInstance(url: String, name: String): NativePlayerFragment = TODO()
        @JvmStatic fun hideControls(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun updateClock(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun hideSourceIndicator(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun hideCategoryPanel(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun focusChannelList(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun focusCategoryList(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun updateProgress(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun hideStatusText(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun hideEpgInfo(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun retryPlayback(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun resetBackPress(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun updateFps(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun updateSpeed(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun hideErrorView(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun hideLoadingIndicator(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun updateVideoInfo(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun showChannelSelector(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun hideChannelSelector(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun refreshEpg(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun scrollToPlayingChannel(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun checkPlaybackStall(fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun switchToSource(fragment: NativePlayerFragment, index: Int): Unit = TODO()
        @JvmStatic fun selectCategoryAt(fragment: NativePlayerFragment, index: Int): Unit = TODO()
        @JvmStatic fun focusChannelAt(fragment: NativePlayerFragment, index: Int): Unit = TODO()
        @JvmStatic fun showChannelsForCategory(fragment: NativePlayerFragment, index: Int, channels: List<ChannelItem>): Unit = TODO()
        @JvmStatic fun locateChannelInList(fragment: NativePlayerFragment, position: Int, channels: List<ChannelItem>): Unit = TODO()
        @JvmStatic fun showCategoryItems(categories: List<Category>, fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun showChannelItems(channels: List<Map<String, Any?>>, fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun switchSourceDelayed(time: Long, fragment: NativePlayerFragment, index: Int, sources: List<String>): Unit = TODO()
        @JvmStatic fun detectSourcesDelayed(time: Long, fragment: NativePlayerFragment, index: Int, sources: List<String>): Unit = TODO()
        @JvmStatic fun applyEpgInfo(epg: Map<String, Any?>, fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun applyChannelInfo(channel: Map<String, Any?>, fragment: NativePlayerFragment): Unit = TODO()
        @JvmStatic fun onEpgDataLoaded(epg: Map<String, Any?>?, fragment: NativePlayerFragment): Any? = TODO()
        @JvmStatic fun showError(fragment: NativePlayerFragment, message: String): Unit = TODO()
        @JvmStatic fun playUrl(fragment: NativePlayerFragment, url: String): Unit = TODO()
        @JvmStatic fun showToastMessage(fragment: NativePlayerFragment, text: String, duration: Long): Unit = TODO()
        @JvmStatic fun showSourceIndicator(fragment: NativePlayerFragment, text: String, delay: Long): Unit = TODO()
        @JvmStatic fun onFavoriteResult(fragment: NativePlayerFragment, activity: MainActivity, added: Boolean?): Any? = TODO()
        @JvmStatic fun onDecoderResult(activity: MainActivity, fragment: NativePlayerFragment, hardware: Boolean): Any? = TODO()
        @JvmStatic fun onChannelDataResult(activity: MainActivity, fragment: NativePlayerFragment, data: Map<String, Any?>): Any? = TODO()
        @JvmStatic fun onPlayerViewKey(fragment: NativePlayerFragment, view: View, keyCode: Int, event: KeyEvent): Boolean = TODO()
        @JvmStatic fun onCategoryPanelKey(fragment: NativePlayerFragment, view: View, keyCode: Int, event: KeyEvent): Boolean = TODO()
    }
}
