/*
 * Plays up to four channels side by side, each screen with its own ExoPlayer, overlay and
 * ScreenState. newInstance packs the names and url lists into arguments, and onViewCreated unpacks
 * them into channelSources. onViewCreated then builds a player for each screen that has a channel
 * and posts a runnable per screen with its name and the current time. checkScreenSource probes a
 * screen's urls on a worker thread and posts the outcome back to the main-thread handler.
 * onSourcesDetected and onSourceDetectionFailed take that outcome, and playSourceOnScreen swaps in
 * the answering urls and plays. updateClock and refreshScreenStates post their next run a second
 * later on the same handler, and onDestroyView clears that handler before releasing the players.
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
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/** Up to four channels at once in a 2x2 grid, one ExoPlayer a screen; only the active screen has sound. */
class MultiScreenPlayerFragment : Fragment() {
    val TAG = "MultiScreenPlayer"
    val MAX_RETRIES = 3
    val RETRY_DELAY = 2000L
    val handler = Handler(Looper.getMainLooper())
    /**
     * One state per screen, indexed 0 to 3 like players and screens. The overlays are drawn from
     * these states.
     */
    val screenStates = List(4) { ScreenState() }
    /**
     * One url list per channel, in the order of the names; an entry is null when its urls key is
     * missing. playSourceOnScreen replaces an entry with the urls that answered.
     */
    val channelSources = ArrayList<ArrayList<String>?>()
    private val players = arrayOfNulls<ExoPlayer>(4)
    private val screens = arrayOfNulls<View>(4)
    /**
     * Ranges 0 to 3. Only this screen's player has volume 1.
     */
    private var activeScreen = 0
    /**
     * The pending status hide, kept so a newer switch can cancel it and restart the 2 s.
     */
    private var statusHide: Runnable? = null

    class ScreenState {
        /**
         * Stays -1 until onViewCreated gives the screen a channel; screens past the channel count
         * keep -1.
         */
        var channelIndex = -1
        var channelName = ""
        var channelUrl = ""
        var currentSourceIndex = 0
        var retryCount = 0
        var isLoading = false
        var hasError = false
        /**
         * A width of 0 hides the resolution text.
         */
        var videoWidth = 0
        var videoHeight = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_multi_screen_player, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // The !! throws when the arguments were not built by newInstance.
        val names = args.getStringArrayList("names")!!
        channelSources.clear()
        // Rebuilt from scratch, so a recreated view does not append to the old list. urls0, urls1
        // and so on follow the order of the names.
        names.indices.forEach { channelSources.add(args.getStringArrayList("urls$it")) }
        for (i in 0 until 4) {
            val playerView = view.requireViewById<PlayerView>(PLAYER_VIEWS[i])
            // The overlay is attached under the PlayerView's parent. Given a root, inflate
            // attaches to it and returns that root, so screens[i] is the group that the overlay
            // lookups search.
            screens[i] = layoutInflater.inflate(R.layout.multi_screen_overlay, playerView.parent as ViewGroup)
            // Screens past the channel count get an overlay but no player and no state.
            if (i < names.size) {
                screenStates[i].apply { channelIndex = i; channelName = names[i]; isLoading = true }
                initializePlayer(i, playerView)
                // The runnable carries the screen number, its name and the current time in
                // milliseconds.
                handler.post(NativePlayerLongRunnable(this, i, names[i], System.currentTimeMillis()))
            }
            updateScreenOverlay(i)
        }
        view.setOnKeyListener(FragmentKeyListener(this, 5))
        // The root takes focus so the key listener set on it gets the remote's keys.
        view.requestFocus()
        // Runs after every overlay exists, so screen 0 starts active with its border and status
        // showing.
        setActiveScreen(0)
        handler.post(MultiScreenTaskRunnable(this, 1))
        handler.post(MultiScreenTaskRunnable(this, 3))
        handler.postDelayed(MultiScreenTaskRunnable(this, 0), 5000)
    }

    private fun initializePlayer(index: Int, playerView: PlayerView) {
        players[index] = ExoPlayer.Builder(requireContext()).build().also {
            // The listener is given the screen index so that events can be told apart per screen.
            it.addListener(MultiScreenPlayerListener(this, index))
            playerView.useController = false
            playerView.player = it
        }
    }

    /** Makes [index] the active screen: its border and its sound, and a status line that names it. */
    private fun setActiveScreen(index: Int) {
        activeScreen = index
        // Sound follows the active screen: volume 1 for it, 0 for the others, and missing players
        // are skipped.
        players.forEachIndexed { i, player -> player?.volume = if (i == index) 1f else 0f }
        (0 until 4).forEach { updateScreenOverlay(it) }
        requireView().requireViewById<TextView>(R.id.status_text).apply {
            text = getString(R.string.screen_activated, index + 1)
            visibility = View.VISIBLE
        }
        // Cancels the previous hide so the text stays 2 s after the latest switch: switches at 0 s
        // and 1.5 s hide it at 3.5 s.
        statusHide?.let { handler.removeCallbacks(it) }
        statusHide = MultiScreenTaskRunnable(this, 2).also { handler.postDelayed(it, 2000) }
    }

    fun updateScreenOverlay(index: Int) {
        // There is no overlay before onViewCreated or after onDestroyView, so the update is
        // skipped.
        val screen = screens[index] ?: return
        val state = screenStates[index]
        screen.requireViewById<TextView>(R.id.screen_number).text = "${index + 1}"
        screen.requireViewById<TextView>(R.id.channel_name).text = state.channelName
        screen.requireViewById<View>(R.id.loading_indicator).visibility = if (state.isLoading) View.VISIBLE else View.GONE
        screen.requireViewById<View>(R.id.error_text).visibility = if (state.hasError) View.VISIBLE else View.GONE
        screen.requireViewById<TextView>(R.id.resolution_text).apply {
            text = "${state.videoWidth}x${state.videoHeight}"
            visibility = if (state.videoWidth > 0) View.VISIBLE else View.GONE
        }
        // The border shows only on the active screen. The others keep its space as INVISIBLE.
        screen.requireViewById<View>(R.id.active_border).visibility = if (index == activeScreen) View.VISIBLE else View.INVISIBLE
    }

    fun playUrlOnScreen(index: Int, url: String) {
        // There is no player for a screen without a channel, or after the view is destroyed.
        val player = players[index] ?: return
        NativeLogger.i(TAG, "Screen $index playing $url")
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    override fun onDestroyView() {
        // Clears every pending clock, refresh and status task first, so none of them runs against
        // released players or cleared screens.
        handler.removeCallbacksAndMessages(null)
        players.forEachIndexed { i, player -> player?.release(); players[i] = null }
        // With the screens cleared, updateScreenOverlay does nothing from here on.
        screens.fill(null)
        super.onDestroyView()
    }

    companion object {
        private val PLAYER_VIEWS = intArrayOf(R.id.player_view_0, R.id.player_view_1, R.id.player_view_2, R.id.player_view_3)

        /** [channels] as the Dart side sends them, `[{name, urls: [..]}]`; the first four get a screen each. */
        fun newInstance(channels: List<Map<String, Any?>>) = MultiScreenPlayerFragment().apply {
            arguments = Bundle().apply {
                // Channels after the fourth are dropped here.
                val shown = channels.take(4)
                // A missing name becomes an empty string. Each channel's urls are stored as
                // strings, and are empty when urls is not a list.
                putStringArrayList("names", shown.mapTo(ArrayList()) { it["name"]?.toString() ?: "" })
                shown.forEachIndexed { i, channel ->
                    putStringArrayList("urls$i", (channel["urls"] as? List<*>).orEmpty().mapTo(ArrayList()) { it.toString() })
                }
            }
        }

        @JvmStatic fun hideHelpText(fragment: MultiScreenPlayerFragment): Unit = with(fragment) {
            // view is null once the view is destroyed, and the call then does nothing.
            view?.requireViewById<View>(R.id.help_text)?.visibility = View.GONE
        }

        @JvmStatic fun updateClock(fragment: MultiScreenPlayerFragment): Unit = with(fragment) {
            // Without a view it returns before posting its next run.
            val view = view ?: return
            view.requireViewById<TextView>(R.id.clock_text).text = DateFormat.format("HH:mm", System.currentTimeMillis())
            handler.postDelayed(MultiScreenTaskRunnable(this, 1), 1000)
        }

        @JvmStatic fun hideStatusText(fragment: MultiScreenPlayerFragment): Unit = with(fragment) {
            view?.requireViewById<View>(R.id.status_text)?.visibility = View.GONE
        }

        /** Each second: every screen's overlay from its state. */
        @JvmStatic fun refreshScreenStates(fragment: MultiScreenPlayerFragment): Unit = with(fragment) {
            // Without a view it returns before posting its next run.
            if (view == null) return
            (0 until 4).forEach { updateScreenOverlay(it) }
            handler.postDelayed(MultiScreenTaskRunnable(this, 3), 1000)
        }

        /** LEFT/RIGHT move the active screen across the row, UP/DOWN across the column; BACK closes all four. */
        @JvmStatic fun onScreenKey(fragment: MultiScreenPlayerFragment, view: View, keyCode: Int, event: KeyEvent): Boolean = with(fragment) {
            // LEFT and RIGHT give 1, which flips the column within a row. UP and DOWN give 2,
            // which flips the row.
            val move = when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> 1
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> 2
                KeyEvent.KEYCODE_BACK -> 0
                else -> return false
            }
            // Only DOWN acts, but the UP of a handled key is still consumed.
            if (event.action != KeyEvent.ACTION_DOWN) return true
            if (move == 0) {
                NativeLogger.i(TAG, "Closing multi-screen")
                // Removing the fragment destroys its view, so onDestroyView stops the timers and
                // releases the players.
                parentFragmentManager.beginTransaction().remove(this).commit()
            } else if (activeScreen xor move in channelSources.indices) {
                setActiveScreen(activeScreen xor move)
            }
            return true
        }

        /** Probes the screen's urls off the main thread; [time] is when the check was asked. */
        @JvmStatic fun checkScreenSource(fragment: MultiScreenPlayerFragment, screenNumber: Int, channelName: String, time: Long): Unit = with(fragment) {
            // The screen's channel picks its url list, and a null entry gives no urls.
            val urls = channelSources[screenStates[screenNumber].channelIndex].orEmpty()
            NativeLogger.d(TAG, "Screen $screenNumber checking ${urls.size} sources of $channelName, ${System.currentTimeMillis() - time} ms after asking")
            Thread {
                // Every url is tried in turn, and those that answer are kept in order. Each try
                // can take up to its 3 s connect timeout and its 3 s read timeout.
                val up = urls.filterTo(ArrayList()) { testSource(it) }
                // The outcome goes back to the main thread through the handler. When none
                // answered, it carries a failure text and the count; otherwise it carries the
                // count and the answering list.
                handler.post(
                    if (up.isEmpty()) MultiScreenDispatchRunnable(this, screenNumber, channelName, "none of ${urls.size} sources answered", urls.size)
                    else MultiScreenDispatchRunnable(this, screenNumber, channelName, urls.size, up)
                )
            }.start()
        }

        /** [sources] are those of the [count] urls of channel [channelName] that answered; the first plays. */
        @JvmStatic fun onSourcesDetected(fragment: MultiScreenPlayerFragment, screenNumber: Int, channelName: String, count: Int, sources: ArrayList<String>): Unit = with(fragment) {
            NativeLogger.i(TAG, "Screen $screenNumber: ${sources.size}/$count sources of $channelName answered")
            // Posted rather than run inline, so the play starts on a later turn of the main
            // looper.
            handler.post(MultiScreenInitRunnable(sources, this, screenNumber, sources[0]))
        }

        @JvmStatic fun onSourceDetectionFailed(fragment: MultiScreenPlayerFragment, screenNumber: Int, channelName: String, text: String, count: Int): Unit = with(fragment) {
            NativeLogger.e(TAG, "Screen $screenNumber: $channelName has no source ($text, $count urls)")
            // The error overlay replaces the spinner on the next overlay update.
            screenStates[screenNumber].apply { isLoading = false; hasError = true }
            updateScreenOverlay(screenNumber)
        }

        /** The answering [sources] become the channel's sources, so the next-source search walks them from [url] on. */
        @JvmStatic fun playSourceOnScreen(sources: ArrayList<String>, fragment: MultiScreenPlayerFragment, index: Int, url: String): Unit = with(fragment) {
            val state = screenStates[index]
            // For every screen that onViewCreated started, channelIndex equals the screen index.
            channelSources[state.channelIndex] = sources
            // The index of url in the new list, or -1 when the list does not hold it.
            state.currentSourceIndex = sources.indexOf(url)
            state.channelUrl = url
            // A new source starts with no retries, the spinner showing and no error.
            state.retryCount = 0
            state.isLoading = true
            state.hasError = false
            updateScreenOverlay(index)
            playUrlOnScreen(index, url)
        }
    }
}
