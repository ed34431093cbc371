/*
 * Plays one channel at a time full screen and drives its overlays from the remote. onViewCreated
 * reads the url and name, then asks the Dart side for the decoder choice and the channel list.
 * onDecoderResult builds the player and plays the url, and onChannelDataResult groups the channels
 * into categories on a worker thread. Keys on the player switch channel or source, open the
 * category panel, toggle a favourite or exit. A wrapping FrameLayout hands LEFT to the panel
 * handler first. Much of the work sits in static companion methods that take the fragment as an
 * argument. Most view changes are posted to one main-thread handler, and switchTime lets results
 * from worker-thread probes be dropped once the channel has changed.
 */
package tv.vox.app

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicLong

/** A source is up when an HTTP request for it answers below 400 within the timeouts; call it off the main thread. */
fun Fragment.testSource(url: String): Boolean = try {
    // Reading responseCode sends the request and waits for the status: 200 or 304 count as up,
    // while 404 or 500 do not. A non-HTTP scheme fails in URL or in the cast, and that failure, a
    // timeout or any other error ends in the catch, so it counts as down.
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.connectTimeout = 3000
    connection.readTimeout = 3000
    // disconnect runs even when reading the code throws.
    try { connection.responseCode < 400 } finally { connection.disconnect() }
} catch (e: Exception) {
    false
}

/** The full-screen player: one channel at a time, its sources, the category panel, EPG and favourites. */
class NativePlayerFragment : Fragment() {
    val TAG = "NativePlayerFragment"
    val MAX_RETRIES = 3
    val RETRY_DELAY = 2000L
    /**
     * The main-thread handler shared by every timer and by results posted back from worker
     * threads.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Null until onDecoderResult builds it, and again after onDestroyView.
     */
    var player: ExoPlayer? = null
    var retryCount = 0
    /**
     * switchChannel removes it from the handler, so a pending retry does not outlive a channel
     * switch.
     */
    @Volatile var retryRunnable: Runnable? = null
    /**
     * The url playing or about to play. showChannelItems finds the playing channel by it.
     */
    var currentUrl = ""
    var currentSources: List<String> = emptyList()
    /**
     * Points into currentSources. It can be -1 when currentUrl is not in the list found for its
     * channel.
     */
    var currentSourceIndex = 0
    @Volatile var isAutoDetecting = false
    var isAutoSwitching = false
    var videoWidth = 0
    var videoHeight = 0
    /**
     * Index 0 is all channels, and the groups follow; showCategoryItems sets the list.
     */
    var categories: List<Category> = emptyList()
    var selectedCategoryIndex = 0
    /**
     * True while the channel column shows. handleBackKey checks it to choose which level to close.
     */
    var showingChannelList = false
    /**
     * The long-press state for LEFT in the panel, which onCategoryPanelKey sets and clears.
     */
    var longPressHandled = false
    var leftKeyDownTime = 0L

    var channels: List<Map<String, Any?>> = emptyList()
    /**
     * Stays -1 until the channel list arrives and contains currentUrl.
     */
    var currentChannelIndex = -1
    var channelName = ""
    /** Marks the latest channel switch; a source probe started for an older one is dropped. */
    @Volatile var switchTime = 0L
    /**
     * The playing channel's row in the column, set by locateChannelInList for
     * scrollToPlayingChannel.
     */
    private var playingPosition = 0
    /**
     * A second BACK while this is true removes the fragment.
     */
    private var backPressedOnce = false
    /**
     * TIME_UNSET never equals a real position, so the first stall check after playUrl only records
     * the position.
     */
    private var lastPosition = C.TIME_UNSET
    /**
     * The rendered frame count at the last fps tick.
     */
    private var lastFrames = 0
    /**
     * The bytes loaded since the last speed tick. The count is atomic because the transfer
     * listener adds to it from whichever thread loads data, while updateSpeed takes and resets it
     * on the main thread.
     */
    private val bytesLoaded = AtomicLong()

    /**
     * Kept as single instances so repost can remove the pending copy of the same object before
     * posting it again.
     */
    private val hideControlsTask = NativePlayerTaskRunnable(this, 0)
    private val hideSourceTask = NativePlayerTaskRunnable(this, 2)
    private val hideStatusTask = NativePlayerTaskRunnable(this, 7)
    private val hideEpgTask = NativePlayerTaskRunnable(this, 8)
    private val fpsTask = NativePlayerTaskRunnable(this, 11)
    private val speedTask = NativePlayerTaskRunnable(this, 12)
    private val epgTask = NativePlayerTaskRunnable(this, 18)

    /**
     * Bound in onViewCreated, so reading any of these views before that throws.
     */
    private lateinit var playerView: PlayerView
    private lateinit var topBar: View
    private lateinit var channelNameText: TextView
    private lateinit var sourceText: TextView
    private lateinit var clockText: TextView
    private lateinit var resolutionText: TextView
    private lateinit var fpsText: TextView
    private lateinit var speedText: TextView
    private lateinit var statusText: TextView
    private lateinit var loadingIndicator: View
    private lateinit var errorContainer: View
    private lateinit var errorText: TextView
    private lateinit var sourceIndicator: TextView
    private lateinit var epgContainer: View
    private lateinit var epgCurrentTitle: TextView
    private lateinit var epgNextTitle: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var categoryPanel: View
    private lateinit var categoryList: RecyclerView
    private lateinit var channelList: RecyclerView

    /** A category: all channels, or one group in first-seen order; [channels] are indexes into the channel list. */
    class Category(val name: String, val channels: List<Int>) {
        val count get() = channels.size
    }
    /**
     * A row of the channel column; index points into channels.
     */
    class ChannelItem(val index: Int, val name: String, val isPlaying: Boolean)
    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.requireViewById(R.id.category_name)
        val countText: TextView = itemView.requireViewById(R.id.category_count)
    }
    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.requireViewById(R.id.channel_name)
        val playingIcon: ImageView = itemView.requireViewById(R.id.playing_icon)
    }

    /** Counts the bytes that the player's data sources load, for the download speed. */
    private val transferListener = object : TransferListener {
        override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
        override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
        override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytes: Int) {
            // Every transfer is counted, whether from the network or not.
            bytesLoaded.addAndGet(bytes.toLong())
        }
        override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val panelKeys = FragmentKeyListener(this, 1)
        // The focused row gets a key before any view around it, so the panel's LEFT long-press
        // check runs here, ahead of the rows, while the panel shows or a long press is held.
        return object : FrameLayout(inflater.context) {
            // && binds tighter than ||. The panel handler runs only while the panel shows or a
            // long press is held, and the normal dispatch runs whenever the handler is skipped or
            // returns false.
            override fun dispatchKeyEvent(event: KeyEvent) =
                (categoryPanel.visibility == View.VISIBLE || longPressHandled) &&
                    panelKeys.onKey(categoryPanel, event.keyCode, event) || super.dispatchKeyEvent(event)
        }.also { inflater.inflate(R.layout.activity_native_player, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        playerView = view.requireViewById(R.id.player_view)
        topBar = view.requireViewById(R.id.top_bar)
        channelNameText = view.requireViewById(R.id.channel_name)
        sourceText = view.requireViewById(R.id.source_text)
        clockText = view.requireViewById(R.id.clock_text)
        resolutionText = view.requireViewById(R.id.resolution_text)
        fpsText = view.requireViewById(R.id.fps_text)
        speedText = view.requireViewById(R.id.speed_text)
        statusText = view.requireViewById(R.id.status_text)
        loadingIndicator = view.requireViewById(R.id.loading_indicator)
        errorContainer = view.requireViewById(R.id.error_container)
        errorText = view.requireViewById(R.id.error_text)
        sourceIndicator = view.requireViewById(R.id.source_indicator)
        epgContainer = view.requireViewById(R.id.epg_container)
        epgCurrentTitle = view.requireViewById(R.id.epg_current_title)
        epgNextTitle = view.requireViewById(R.id.epg_next_title)
        progressBar = view.requireViewById(R.id.progress_bar)
        categoryPanel = view.requireViewById(R.id.category_panel)
        categoryList = view.requireViewById(R.id.category_list)
        channelList = view.requireViewById(R.id.channel_list)
        // Both lists stack their rows vertically. The channel list gets a new adapter each time a
        // column opens.
        categoryList.layoutManager = LinearLayoutManager(context)
        categoryList.adapter = CategoryPanelAdapter(this)
        channelList.layoutManager = LinearLayoutManager(context)

        playerView.useController = false
        // The player view takes keys through this listener, so it must hold focus.
        // hideCategoryPanel hands focus back to it.
        playerView.setOnKeyListener(FragmentKeyListener(this, 0))
        playerView.requestFocus()

        val arguments = requireArguments()
        currentUrl = arguments.getString("url") ?: ""
        channelName = arguments.getString("name") ?: ""
        // A single-source list until the channel list arrives, so the source indicator has
        // something to show.
        if (currentUrl.isNotEmpty()) currentSources = listOf(currentUrl)
        handler.post(NativePlayerMapRunnable(this, mapOf("name" to channelName)))
        handler.post(NativePlayerTaskRunnable(this, 1))
        handler.post(NativePlayerTaskRunnable(this, 6))
        // The first stall check runs 5 s after the view is created.
        handler.postDelayed(NativePlayerTaskRunnable(this, 20), STALL_CHECK_INTERVAL)

        val host = activity as MainActivity
        // No answer counts as hardware decoding.
        host.invokeDart("getDecoder", null) { NativePlayerResultFunction(host, this, 1).invoke(it ?: true) }
        host.invokeDart("getChannels", null, NativePlayerResultFunction(host, this, 2))
        refreshEpg(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels every posted task, timers included, so none of them touches the views after
        // this.
        handler.removeCallbacksAndMessages(null)
        isAutoDetecting = false
        // A pending probe carries the switchTime of its own switch, which no longer matches this
        // value, so its result is dropped.
        switchTime = 0L
        player?.release()
        player = null
    }

    fun updateStatus(status: String) {
        statusText.text = status
        statusText.visibility = View.VISIBLE
        // repost restarts the 3 s, so the text stays up for 3 s after the latest status.
        repost(hideStatusTask, 3000)
    }

    fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    fun hideLoading() {
        handler.post(NativePlayerTaskRunnable(this, 14))
    }

    fun startFpsCalculation() {
        // Starts from the current count, so the first tick shows only the frames of that one
        // second.
        lastFrames = decodedFrames()
        repost(fpsTask, 1000)
        repost(speedTask, 1000)
    }

    fun stopFpsCalculation() {
        handler.removeCallbacks(fpsTask)
        handler.removeCallbacks(speedTask)
    }

    fun showError(message: String) {
        handler.post(NativePlayerNameRunnable(this, message, 0))
    }

    /**
     * Gives "CODE_NAME (cause message)", or the code name alone when there is no cause message,
     * inside the playback-failed string.
     */
    fun formatPlaybackError(error: PlaybackException): String =
        getString(R.string.playback_failed_with_reason, error.cause?.message?.let { "${error.errorCodeName} ($it)" } ?: error.errorCodeName)

    fun updateVideoInfoDisplay() {
        handler.post(NativePlayerTaskRunnable(this, 15))
    }

    fun updateSourceIndicator() {
        // Positions are shown 1-based: index 1 of 3 sources gives 2 and 3, and an index of -1
        // shows as 0.
        sourceText.text = if (currentSources.isEmpty()) "" else getString(R.string.source_indicator, currentSourceIndex + 1, currentSources.size)
    }

    /** Shows "◀ Source 1   2/3   Source 3 ▶" for the current source, hidden after 3 s. */
    fun showSourceIndicator() {
        val size = currentSources.size
        if (size == 0) return
        // The neighbours wrap. At index 0 of 3, the previous is floorMod(-1, 3) + 1 = 3 and the
        // next is (0 + 1) % 3 + 1 = 2, so the text reads 3, 1/3, 2. With one source, both
        // neighbours are source 1.
        val text = getString(R.string.previous_source_label, Math.floorMod(currentSourceIndex - 1, size) + 1) +
            "   ${currentSourceIndex + 1}/$size   " + getString(R.string.next_source_label, (currentSourceIndex + 1) % size + 1)
        handler.post(NativePlayerStringRunnable(this, text, 3000, 1))
    }

    fun playUrl(url: String) {
        // Nothing plays before the player exists; onDecoderResult later plays currentUrl.
        val player = player ?: return
        NativeLogger.i(TAG, "Playing $url")
        currentUrl = url
        // Resets the stall check, so the new item's first check only records its position.
        lastPosition = C.TIME_UNSET
        handler.post(NativePlayerTaskRunnable(this, 13))
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    /** LEFT or BACK in the panel: the channel column closes back to the categories, then the panel closes. */
    fun handleBackKey() {
        if (showingChannelList) handler.post(NativePlayerTaskRunnable(this, 17)) else hideCategoryPanel()
    }

    fun selectCategory(index: Int) {
        if (index !in categories.indices) return
        handler.post(NativePlayerListIndexRunnable(this, index, channelItems(index), 0))
    }

    /** Plays channel [index] (wrapping): one source at once, several after probing them off the main thread. */
    fun switchChannel(index: Int) {
        // Without the channel list, a channel key does nothing.
        if (channels.isEmpty()) return
        // Wraps both ways: with 10 channels, 10 becomes 0 and -1 becomes 9.
        currentChannelIndex = Math.floorMod(index, channels.size)
        val channel = channels[currentChannelIndex]
        val sources = urlsOf(channel)
        channelName = channel["name"]?.toString() ?: ""
        // nanoTime marks this switch, and probes started for it carry the same value.
        switchTime = System.nanoTime()
        // A fallback scan or a replay pending for the previous channel ends here.
        isAutoDetecting = false
        // Cancels a replay still pending for the old channel.
        retryRunnable?.let { handler.removeCallbacks(it) }
        retryCount = 0
        currentSources = sources
        currentSourceIndex = 0
        NativeLogger.d(TAG, "Sources: $sources")
        handler.post(NativePlayerMapRunnable(this, channel))
        refreshEpg(this)
        // No url shows an error, and one url plays at once. Several urls are probed first, after
        // SWITCH_DELAY.
        when (sources.size) {
            0 -> showError(getString(R.string.no_video_url_provided))
            1 -> playUrl(sources[0])
            else -> {
                // Stops the old stream while probing, so it does not keep playing under the new
                // channel's name.
                player?.stop()
                updateStatus(getString(R.string.detecting_sources))
                showLoading()
                // Delayed by SWITCH_DELAY (300 ms) and tagged with switchTime, so after quick
                // presses only the last channel's probe goes on.
                handler.postDelayed(NativePlayerLongRunnable(switchTime, this, currentChannelIndex, 1, sources), SWITCH_DELAY)
            }
        }
    }

    fun hideCategoryPanel() = hideCategoryPanel(this)

    private fun repost(task: Runnable, delay: Long) {
        // Removing first keeps a single pending copy and restarts its delay from now.
        handler.removeCallbacks(task)
        handler.postDelayed(task, delay)
    }

    /**
     * ensureUpdated syncs the counters before they are read. The count is cumulative, and it is 0
     * while there is no player or no video decoder.
     */
    private fun decodedFrames() = player?.videoDecoderCounters?.run { ensureUpdated(); renderedOutputBufferCount } ?: 0

    /**
     * A channel without a urls list has no sources.
     */
    private fun urlsOf(channel: Map<String, Any?>) = (channel["urls"] as? List<*>)?.map { it.toString() } ?: emptyList()

    /**
     * Turns the category's channel indexes into rows and marks the playing channel's row.
     */
    private fun channelItems(category: Int) = categories[category].channels.map {
        ChannelItem(it, channels[it]["name"]?.toString() ?: "", it == currentChannelIndex)
    }

    private fun focusRow(list: RecyclerView, position: Int) {
        // scrollToPosition takes effect on the next layout, so the row may not exist yet; in that
        // case the list itself takes focus.
        list.scrollToPosition(position)
        list.layoutManager?.findViewByPosition(position)?.requestFocus() ?: list.requestFocus()
    }

    /** The channel column with [adapter], then the focus task [focusTask] (channel list or playing channel). */
    private fun showChannelColumn(adapter: RecyclerView.Adapter<*>, focusTask: Int) {
        channelList.adapter = adapter
        showingChannelList = true
        // The category rows are redrawn now that the column is open.
        categoryList.adapter?.notifyDataSetChanged()
        handler.post(NativePlayerTaskRunnable(this, 16))
        handler.post(NativePlayerTaskRunnable(this, focusTask))
    }

    private fun showToast(text: String) {
        handler.post(NativePlayerStringRunnable(this, text, 2000, 0))
    }

    companion object {
        /**
         * The wait before probing after a channel switch.
         */
        const val SWITCH_DELAY = 300L
        /**
         * The time between stall checks; a position unchanged over this time counts as stalled.
         */
        const val STALL_CHECK_INTERVAL = 5000L
        /**
         * How long LEFT must be held in the panel before the panel closes.
         */
        const val LONG_PRESS = 1000L

        fun newInstance(url: String, name: String) = NativePlayerFragment().apply {
            arguments = Bundle().apply { putString("url", url); putString("name", name) }
        }

        @JvmStatic fun hideControls(fragment: NativePlayerFragment) {
            fragment.topBar.visibility = View.GONE
        }

        @JvmStatic fun updateClock(fragment: NativePlayerFragment): Unit = with(fragment) {
            clockText.text = DateFormat.format("HH:mm", System.currentTimeMillis())
            // Posts the next tick one second later.
            handler.postDelayed(NativePlayerTaskRunnable(this, 1), 1000)
        }

        @JvmStatic fun hideSourceIndicator(fragment: NativePlayerFragment) {
            fragment.sourceIndicator.visibility = View.GONE
        }

        @JvmStatic fun hideCategoryPanel(fragment: NativePlayerFragment): Unit = with(fragment) {
            categoryPanel.visibility = View.GONE
            channelList.visibility = View.GONE
            showingChannelList = false
            // Closing resets the column flag and hands focus back to the player view, whose
            // listener takes the remote's keys again.
            playerView.requestFocus()
        }

        @JvmStatic fun focusChannelList(fragment: NativePlayerFragment): Unit = fragment.focusRow(fragment.channelList, 0)

        @JvmStatic fun focusCategoryList(fragment: NativePlayerFragment): Unit = fragment.focusRow(fragment.categoryList, fragment.selectedCategoryIndex)

        /** The progress bar shows for an item that has a duration and is not live. */
        @JvmStatic fun updateProgress(fragment: NativePlayerFragment): Unit = with(fragment) {
            val player = player
            // duration is TIME_UNSET, a negative value, while it is unknown.
            val duration = player?.duration ?: C.TIME_UNSET
            val show = player != null && !player.isCurrentMediaItemLive && duration > 0
            progressBar.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                // Both values are in seconds: a 5,400,000 ms item at 61,500 ms gives max 5400 and
                // progress 61.
                progressBar.max = (duration / 1000).toInt()
                progressBar.progress = (player!!.currentPosition / 1000).toInt()
            }
            handler.postDelayed(NativePlayerTaskRunnable(this, 6), 1000)
        }

        @JvmStatic fun hideStatusText(fragment: NativePlayerFragment) {
            fragment.statusText.visibility = View.GONE
        }

        @JvmStatic fun hideEpgInfo(fragment: NativePlayerFragment) {
            fragment.epgContainer.visibility = View.GONE
        }

        @JvmStatic fun retryPlayback(fragment: NativePlayerFragment) {
            NativeLogger.w(fragment.TAG, "Playback stalled, replaying ${fragment.currentUrl}")
            fragment.updateStatus("Retrying")
            InitializePlayerListener.replayCurrentUrl(fragment)
        }

        @JvmStatic fun resetBackPress(fragment: NativePlayerFragment) {
            fragment.backPressedOnce = false
        }

        @JvmStatic fun updateFps(fragment: NativePlayerFragment): Unit = with(fragment) {
            val frames = decodedFrames()
            // The frames rendered since the last tick: a count of 1250 and then 1275 a second
            // later shows 25 fps.
            fpsText.text = "${frames - lastFrames} fps"
            lastFrames = frames
            handler.postDelayed(fpsTask, 1000)
        }

        @JvmStatic fun updateSpeed(fragment: NativePlayerFragment): Unit = with(fragment) {
            // Takes and resets the count in one step, so bytes added meanwhile land in the next
            // tick.
            val bytes = bytesLoaded.getAndSet(0)
            // From 1 MiB up it shows megabytes with one decimal: 1,572,864 bytes gives 1.5 MB/s,
            // and 524,288 bytes gives 512 KB/s.
            speedText.text = if (bytes >= 1 shl 20) "%.1f MB/s".format(bytes / 1048576.0) else "${bytes / 1024} KB/s"
            handler.postDelayed(speedTask, 1000)
        }

        @JvmStatic fun hideErrorView(fragment: NativePlayerFragment) {
            fragment.errorContainer.visibility = View.GONE
        }

        @JvmStatic fun hideLoadingIndicator(fragment: NativePlayerFragment) {
            fragment.loadingIndicator.visibility = View.GONE
        }

        @JvmStatic fun updateVideoInfo(fragment: NativePlayerFragment): Unit = with(fragment) {
            // Empty until the first video size is known.
            resolutionText.text = if (videoWidth > 0) "${videoWidth}x$videoHeight" else ""
        }

        @JvmStatic fun showChannelSelector(fragment: NativePlayerFragment) {
            fragment.channelList.visibility = View.VISIBLE
        }

        @JvmStatic fun hideChannelSelector(fragment: NativePlayerFragment): Unit = with(fragment) {
            // Goes back from the channel column to the category column only; the panel stays open.
            showingChannelList = false
            channelList.visibility = View.GONE
            categoryList.adapter?.notifyDataSetChanged()
            handler.post(NativePlayerTaskRunnable(this, 5))
        }

        /** Asks Dart for the playing channel's EPG now, then again each minute. */
        @JvmStatic fun refreshEpg(fragment: NativePlayerFragment): Unit = with(fragment) {
            (activity as? MainActivity)?.invokeDart("getEpg", mapOf("name" to channelName), NativePlayerMapFunction(0, this))
            // Because repost keeps one pending refresh, each call, such as one from switchChannel,
            // restarts the minute.
            repost(epgTask, 60000)
        }

        @JvmStatic fun scrollToPlayingChannel(fragment: NativePlayerFragment): Unit = with(fragment) {
            // playingPosition comes from locateChannelInList.
            channelList.scrollToPosition(playingPosition)
            handler.post(NativePlayerActionRunnable(this, playingPosition, 2))
        }

        /** Replays the current source when the player wants to play but its position has not moved since the last check. */
        @JvmStatic fun checkPlaybackStall(fragment: NativePlayerFragment): Unit = with(fragment) {
            player?.let {
                val position = it.currentPosition
                val active = it.playbackState == Player.STATE_BUFFERING || it.playbackState == Player.STATE_READY
                // For example, a position of 12,000 ms at one check and again 5 s later, with
                // playWhenReady set and the state BUFFERING or READY, counts as stalled. A paused,
                // idle or ended player never does.
                if (it.playWhenReady && active && position == lastPosition) handler.post(NativePlayerTaskRunnable(this, 9))
                lastPosition = position
            }
            // Reschedules every 5 s, even when there is no player.
            handler.postDelayed(NativePlayerTaskRunnable(this, 20), STALL_CHECK_INTERVAL)
        }

        @JvmStatic fun switchToSource(fragment: NativePlayerFragment, index: Int): Unit = with(fragment) {
            // index must lie in currentSources.
            currentSourceIndex = index
            retryCount = 0
            // A manual choice ends any automatic source search.
            isAutoDetecting = false
            updateSourceIndicator()
            showSourceIndicator()
            playUrl(currentSources[index])
        }

        /** Opening the panel: the playing channel's category, with the channel located in its column. */
        @JvmStatic fun selectCategoryAt(fragment: NativePlayerFragment, index: Int): Unit = with(fragment) {
            selectedCategoryIndex = index
            categoryList.scrollToPosition(index)
            val items = channelItems(index)
            // The playing channel's row in the category, or row 0 when it is not there.
            handler.post(NativePlayerListIndexRunnable(this, items.indexOfFirst { it.isPlaying }.coerceAtLeast(0), items, 1))
        }

        @JvmStatic fun focusChannelAt(fragment: NativePlayerFragment, index: Int): Unit = fragment.focusRow(fragment.channelList, index)

        @JvmStatic fun showChannelsForCategory(fragment: NativePlayerFragment, index: Int, channels: MutableList<ChannelItem>): Unit = with(fragment) {
            selectedCategoryIndex = index
            showChannelColumn(SelectCategoryAdapter(this, channels), 4)
        }

        @JvmStatic fun locateChannelInList(fragment: NativePlayerFragment, position: Int, channels: MutableList<ChannelItem>): Unit = with(fragment) {
            playingPosition = position
            showChannelColumn(SelectCategoryAndLocateChannelAdapter(this, channels), 19)
        }

        @JvmStatic fun showCategoryItems(categories: List<Category>, fragment: NativePlayerFragment) {
            fragment.categories = categories
            fragment.categoryList.adapter?.notifyDataSetChanged()
        }

        /** Takes the channel list and finds the playing channel by its url. */
        @JvmStatic fun showChannelItems(channels: List<Map<String, Any?>>, fragment: NativePlayerFragment): Unit = with(fragment) {
            this.channels = channels
            // Stays -1 when no channel lists currentUrl, and currentSources then keeps the single
            // url from the arguments. A later UP goes to channel 0. DOWN asks for -2, which wraps
            // to 8 with 10 channels.
            currentChannelIndex = channels.indexOfFirst { currentUrl in urlsOf(it) }
            if (currentChannelIndex < 0) return
            currentSources = urlsOf(channels[currentChannelIndex])
            currentSourceIndex = currentSources.indexOf(currentUrl)
            updateSourceIndicator()
        }

        @JvmStatic fun switchSourceDelayed(time: Long, fragment: NativePlayerFragment, index: Int, sources: List<String>): Unit = with(fragment) {
            // A different switchTime means the channel changed after this probe began.
            if (time != switchTime) {
                NativeLogger.d(TAG, "Channel changed since the probe, source ${index + 1} dropped")
                return
            }
            currentSourceIndex = index
            updateSourceIndicator()
            playUrl(sources[index])
        }

        /** Probes the sources of channel [index] in order off the main thread; the first that answers plays (none: the first). */
        @JvmStatic fun detectSourcesDelayed(time: Long, fragment: NativePlayerFragment, index: Int, sources: List<String>): Unit = with(fragment) {
            // Dropped when another switch came during SWITCH_DELAY.
            if (time != switchTime) return
            NativeLogger.d(TAG, "Probing ${sources.size} sources of channel ${index + 1}")
            Thread {
                // Urls are probed in order, stopping at the first that answers. If A times out and
                // B answers, 1 is found and C is never tried. When none answers, -1 is coerced to
                // 0.
                val found = sources.indexOfFirst { testSource(it) }.coerceAtLeast(0)
                // The result carries the same time, so it can be checked against switchTime again
                // once it reaches the main thread.
                handler.post(NativePlayerLongRunnable(time, this, found, 0, sources))
            }.start()
        }

        @JvmStatic fun applyEpgInfo(epg: Map<String, Any?>, fragment: NativePlayerFragment): Unit = with(fragment) {
            val current = epg["current"] as? Map<*, *>
            val next = epg["next"] as? Map<*, *>
            // When neither a current nor a next show is known, the EPG box hides.
            if (current == null && next == null) return hideEpgInfo(this)
            val end = (current?.get("end") as? Number)?.toLong()
            // Minutes left are truncated: an end 1,530,000 ms away gives 25. A missing or
            // non-numeric end leaves the suffix out.
            val endsIn = end?.let { " · " + getString(R.string.epg_ends_in_minutes, (it - System.currentTimeMillis()) / 60000) } ?: ""
            epgCurrentTitle.text = current?.let { getString(R.string.now_playing, it["title"]) + endsIn } ?: ""
            epgNextTitle.text = next?.let { getString(R.string.up_next, it["title"]) } ?: ""
            epgContainer.visibility = View.VISIBLE
            // The box hides 5 s after the latest update.
            repost(hideEpgTask, 5000)
        }

        /** The switched-to channel's name and source count in the top bar, which hides after 5 s. */
        @JvmStatic fun applyChannelInfo(channel: Map<String, Any?>, fragment: NativePlayerFragment): Unit = with(fragment) {
            channelNameText.text = channel["name"]?.toString() ?: ""
            updateSourceIndicator()
            topBar.visibility = View.VISIBLE
            repost(hideControlsTask, 5000)
        }

        @JvmStatic fun onEpgDataLoaded(epg: Map<String, Any?>?, fragment: NativePlayerFragment): Any? {
            // No EPG for this channel hides the last one's.
            if (fragment.view != null) fragment.handler.post(NativePlayerMapRunnable(epg ?: emptyMap<String, Any?>(), fragment))
            // Returns Unit as the (Any?) -> Any? callback type expects. A fragment without a view
            // drops the data.
            return Unit
        }

        @JvmStatic fun showError(fragment: NativePlayerFragment, message: String): Unit = with(fragment) {
            NativeLogger.w(TAG, "Error shown: $message")
            errorText.text = message
            errorContainer.visibility = View.VISIBLE
            // The error replaces the spinner.
            hideLoadingIndicator(this)
        }

        @JvmStatic fun playUrl(fragment: NativePlayerFragment, url: String): Unit = fragment.playUrl(url)

        @JvmStatic fun showToastMessage(fragment: NativePlayerFragment, text: String, duration: Long) {
            val context = fragment.context ?: return
            // A duration over 2000 ms gives a long toast, and 2000 or less a short one. Without a
            // context the fragment is detached and nothing shows.
            Toast.makeText(context, text, if (duration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }

        @JvmStatic fun showSourceIndicator(fragment: NativePlayerFragment, text: String, delay: Long): Unit = with(fragment) {
            sourceIndicator.text = text
            sourceIndicator.visibility = View.VISIBLE
            repost(hideSourceTask, delay)
        }

        @JvmStatic fun onFavoriteResult(fragment: NativePlayerFragment, activity: MainActivity, added: Boolean?): Any? {
            // A null result, which is what invokeDart passes on an error or a missing handler,
            // shows the failure text.
            val text = when (added) {
                true -> R.string.added_to_favorites
                false -> R.string.removed_from_favorites
                null -> R.string.operation_failed
            }
            fragment.showToast(activity.getString(text))
            return Unit
        }

        /** Builds the player; software decoding keeps only software MediaCodec decoders. Then plays the url. */
        @JvmStatic fun onDecoderResult(activity: MainActivity, fragment: NativePlayerFragment, hardware: Boolean): Any? = with(fragment) {
            // The answer may arrive after the view is gone, and then no player is built.
            if (view == null) return Unit
            NativeLogger.i(TAG, "Decoder: ${if (hardware) "hardware" else "software"}")
            val renderers = DefaultRenderersFactory(activity)
            // Keeps only software-only codecs, so for a format that has none the list is empty.
            if (!hardware) renderers.setMediaCodecSelector { mime, secure, tunneling ->
                MediaCodecUtil.getDecoderInfos(mime, secure, tunneling).filter { it.softwareOnly }
            }
            // The transfer listener on the data source factory feeds bytesLoaded for updateSpeed.
            val dataSources = DefaultDataSource.Factory(activity).setTransferListener(transferListener)
            player = ExoPlayer.Builder(activity, renderers).setMediaSourceFactory(DefaultMediaSourceFactory(dataSources)).build().also {
                it.addListener(InitializePlayerListener(this))
                playerView.player = it
            }
            // An empty url shows the error instead of playing. Otherwise the url is played from a
            // posted task.
            if (currentUrl.isEmpty()) showError(getString(R.string.no_video_url_provided))
            else handler.post(NativePlayerNameRunnable(this, currentUrl, 1))
            return Unit
        }

        /** Builds the categories off the main thread: all channels, then groups in first-seen order (blank: uncategorized). */
        @JvmStatic fun onChannelDataResult(activity: MainActivity, fragment: NativePlayerFragment, data: Map<String, Any?>?): Any? {
            @Suppress("UNCHECKED_CAST")
            val channels = data?.get("channels") as? List<Map<String, Any?>> ?: return Unit
            Thread {
                // LinkedHashMap keeps the groups in first-seen order. Groups News, blank, Sports,
                // News give all channels [0,1,2,3], News [0,3], the uncategorized group [1] and
                // Sports [2].
                val groups = LinkedHashMap<String, MutableList<Int>>()
                channels.forEachIndexed { i, channel ->
                    val group = (channel["group"] as? String)?.takeIf { it.isNotBlank() } ?: activity.getString(R.string.uncategorized)
                    groups.getOrPut(group) { ArrayList() } += i
                }
                val categories = listOf(Category(activity.getString(R.string.all_channels), channels.indices.toList())) +
                    groups.map { Category(it.key, it.value) }
                // Both are posted to the main thread in this order.
                fragment.handler.post(NativePlayerListRunnable(fragment, 0, categories))
                fragment.handler.post(NativePlayerListRunnable(fragment, 1, channels))
            }.start()
            return Unit
        }

        /** Remote keys on the player: UP/DOWN channel, LEFT/RIGHT source, OK panel, MENU favourite, BACK twice exits. */
        @JvmStatic fun onPlayerViewKey(fragment: NativePlayerFragment, view: View, keyCode: Int, event: KeyEvent): Boolean = with(fragment) {
            val down = event.action == KeyEvent.ACTION_DOWN
            when (keyCode) {
                // UP goes to the next index and DOWN to the previous one; switchChannel wraps
                // both.
                KeyEvent.KEYCODE_DPAD_UP -> if (down) switchChannel(currentChannelIndex + 1)
                KeyEvent.KEYCODE_DPAD_DOWN -> if (down) switchChannel(currentChannelIndex - 1)
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> if (down) {
                    val size = currentSources.size
                    // With fewer than two sources there is nothing to switch to.
                    if (size < 2) showToast(getString(R.string.current_channel_single_source))
                    else {
                        val step = if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1
                        // Wraps: LEFT at index 0 of 3 sources goes to 2.
                        handler.post(NativePlayerActionRunnable(this, Math.floorMod(currentSourceIndex + step, size), 0))
                    }
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> if (down && categories.isNotEmpty()) {
                    categoryPanel.visibility = View.VISIBLE
                    // The playing channel's own group; all channels when it is not in the list.
                    val index = categories.indexOfLast { currentChannelIndex in it.channels }.coerceAtLeast(0)
                    handler.post(NativePlayerActionRunnable(this, index, 1))
                }
                KeyEvent.KEYCODE_MENU -> if (down) {
                    val host = activity as MainActivity
                    host.invokeDart("toggleFavorite", mapOf("name" to channelName, "url" to currentUrl), NativePlayerResultFunction(this, host))
                }
                KeyEvent.KEYCODE_BACK -> if (down) {
                    // A second BACK inside the 2 s window closes the player.
                    if (backPressedOnce) parentFragmentManager.beginTransaction().remove(this).commit()
                    else {
                        backPressedOnce = true
                        showToast(getString(R.string.press_back_again_to_exit))
                        handler.postDelayed(NativePlayerTaskRunnable(this, 10), 2000)
                    }
                }
                else -> return false
            }
            // Every listed key is consumed on both DOWN and UP; other keys go on to other
            // handlers.
            true
        }

        /**
         * Runs ahead of the panel's rows. A LEFT press steps back one level through the row; its repeats
         * are swallowed, and once held past a second the panel closes at once. The rows clear the
         * long press on release, or this does when the panel has already closed.
         */
        @JvmStatic fun onCategoryPanelKey(fragment: NativePlayerFragment, view: View, keyCode: Int, event: KeyEvent): Boolean = with(fragment) {
            // Other keys go to the rows.
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false
            when {
                // An UP after a long press has closed the panel reaches here only because
                // longPressHandled keeps the wrapper routing keys here. Clearing it here ends that
                // routing.
                event.action == KeyEvent.ACTION_UP -> {
                    if (categoryPanel.visibility == View.VISIBLE) return false
                    longPressHandled = false
                    leftKeyDownTime = 0L
                }
                event.repeatCount == 0 -> {
                    // Returning false lets the rows act on the first DOWN.
                    leftKeyDownTime = event.eventTime
                    return false
                }
                // With DOWNs every 100 ms, the repeat 1100 ms after the first is the first past
                // LONG_PRESS. The flag lets the close be posted only once.
                !longPressHandled && event.eventTime - leftKeyDownTime > LONG_PRESS -> {
                    longPressHandled = true
                    handler.post(NativePlayerTaskRunnable(this, 3))
                }
            }
            true
        }
    }
}
