/*
 * Robolectric tests of the single-channel player fragment, driven the way the app drives it: the
 * open helper builds a Dart fake that answers getChannels with a given channel list plus any extra
 * answers, starts MainActivity, sends openPlayer and pumps 300 ms. The tests then press keys
 * through the activity and check the fragment's fields, the visible views and the latest toast.
 * Together they cover status overlays, category building, retry and source fallback, D-pad channel
 * and source switching, the category panel with a held LEFT, EPG text and its refresh, the
 * favourite toggle on MENU and the double BACK that exits.
 */
package tv.vox.app

import android.os.SystemClock
import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import tv.vox.app.TestSupport.Dart
import tv.vox.app.TestSupport.down
import tv.vox.app.TestSupport.missing
import tv.vox.app.TestSupport.pump
import tv.vox.app.TestSupport.pumpUntil
import tv.vox.app.TestSupport.up

@RunWith(RobolectricTestRunner::class)
class NativePlayerFragmentTest {
    /**
     * Both are reassigned by every open call, so text, shown, press and focused always act on the
     * most recently opened activity.
     */
    private lateinit var activity: MainActivity
    private lateinit var dart: Dart

    /**
     * Builds one channel map; its urls are kept in order as the channel's sources.
     */
    private fun ch(name: String, group: String, vararg urls: String) = mapOf("name" to name, "group" to group, "urls" to urls.toList())

    /** [pause]: under Robolectric the WAV would play through at once. */
    private fun open(url: String, channels: List<Any> = emptyList(), vararg answers: Pair<String, (Any?) -> Any?>, pause: Boolean = false): NativePlayerFragment {
        // getChannels is listed first, so an entry in answers with the same key replaces it,
        // because a later key wins in mapOf.
        dart = Dart(mapOf("getChannels" to { _: Any? -> mapOf("channels" to channels) }, *answers))
        activity = TestSupport.start(dart)
        TestSupport.send(activity, MainActivity.PLAYER_CHANNEL, "openPlayer", mapOf("url" to url, "name" to "A"))
        val f = activity.supportFragmentManager.findFragmentById(android.R.id.content) as NativePlayerFragment
        // The pause is posted to the fragment's handler so that it runs on the looper after the
        // player has been set up.
        if (pause) f.handler.post { f.player!!.pause() }
        pump(300)
        return f
    }

    private fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = activity.requireViewById<View>(id).visibility == View.VISIBLE
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Each press pumps 300 ms after the key is released, so that work posted by the key has run
     * before any assertion.
     */
    private fun press(code: Int) {
        activity.dispatchKeyEvent(KeyEvent(ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(ACTION_UP, code))
        pump(300)
    }
    private fun focused() = activity.window.decorView.findFocus()
    private fun focusedText(id: Int = R.id.channel_name) = focused().requireViewById<TextView>(id).text.toString()

    @Test
    fun playsWithStatusAndInfo() {
        val f = open(up("a"), answers = arrayOf("getDecoder" to { _: Any? -> false }), pause = true)
        assertTrue(pumpUntil { f.player!!.playbackState == Player.STATE_READY })
        // One more second lets the overlays fill in. The speed must be a non-zero KB/s value,
        // while no frames are counted.
        pump(1000)
        assertEquals("LIVE", text(R.id.status_text))
        assertTrue(text(R.id.clock_text).matches(Regex("\\d\\d:\\d\\d")))
        assertTrue(text(R.id.speed_text).matches(Regex("[1-9]\\d* KB/s")))
        assertEquals("0 fps", text(R.id.fps_text))
        assertTrue(shown(R.id.progress_bar))
        assertEquals("A", text(R.id.channel_name))
        // A second open with an empty url starts a fresh activity, and no playback is tried; the
        // error container shows instead.
        open("")
        assertEquals("No video URL provided", text(R.id.error_text))
        assertTrue(shown(R.id.error_container))
    }

    @Test
    fun buildsCategoriesAndFindsPlayingChannel() {
        // Expected categories: "All" first, then groups in first-seen order. The blank group " "
        // counts as Uncategorized, and News counts A and D. The url up("c") is C's second source,
        // so the index is 2 and the text reads "Source 2/2".
        val f = open(up("c"), listOf(ch("A", "News", up("a")), ch("B", " ", up("b")), ch("C", "Sports", up("x"), up("c")), ch("D", "News", up("d"))))
        assertTrue(pumpUntil { f.currentChannelIndex >= 0 })
        assertEquals(listOf("All channels 4", "News 2", "Uncategorized 1", "Sports 1"), f.categories.map { "${it.name} ${it.count}" })
        assertEquals(2, f.currentChannelIndex)
        assertEquals("Source 2/2", text(R.id.source_text))
    }

    @Test
    fun retriesThenFallsBack() {
        var f = open(down("a"), listOf(ch("A", "", down("a"), missing("b"), up("c"))))
        var most = 0
        // most records the highest retryCount seen on the way from the first source to the third,
        // which plays.
        assertTrue(pumpUntil(30000) { most = maxOf(most, f.retryCount); f.currentUrl == up("c") && f.player!!.playbackState >= Player.STATE_READY })
        assertEquals(3, most)
        // None answers: the next is forced; from the last one the error shows.
        f = open(down("a"), listOf(ch("A", "", down("a"), down("b"))))
        assertTrue(pumpUntil(30000) { f.currentUrl == down("b") })
        assertTrue(pumpUntil(30000) { shown(R.id.error_container) })
        // substringBefore drops the detail in parentheses after the error code name.
        assertEquals("Playback failed: ERROR_CODE_IO_NETWORK_CONNECTION_FAILED", text(R.id.error_text).substringBefore(" ("))
    }

    @Test
    fun upDownSwitchChannelsAndProbeSources() {
        val f = open(up("a"), listOf(ch("A", "", up("a")), ch("B", "", down("b1"), up("b2")), ch("C", "", up("c"))))
        // Starting on A (index 0), DOWN is expected to wrap to C (index 2). UP then wraps back to
        // A, and a second UP moves to B. B's first source fails the probe, so the fragment lands
        // on b2 with index 1.
        press(KEYCODE_DPAD_DOWN)
        assertEquals(up("c"), f.currentUrl)
        press(KEYCODE_DPAD_UP)
        press(KEYCODE_DPAD_UP)
        assertTrue(pumpUntil { f.currentUrl == up("b2") && f.currentSourceIndex == 1 })
        // A probe answer for a channel left since is dropped.
        val stale = f.switchTime
        press(KEYCODE_DPAD_UP)
        NativePlayerLongRunnable(stale, f, 0, 0, listOf(up("b1"))).run()
        assertEquals(up("c"), f.currentUrl)
    }

    @Test
    fun leftRightSwitchSources() {
        val f = open(up("b1"), listOf(ch("A", "", up("a")), ch("B", "", up("b1"), up("b2"), up("b3"))))
        // Sources wrap: from b2, LEFT goes to b1 and then to b3. The indicator names the sources
        // on either side of "current/total".
        press(KEYCODE_DPAD_RIGHT)
        assertEquals(up("b2"), f.currentUrl)
        assertEquals("◀ Source 1   2/3   Source 3 ▶", text(R.id.source_indicator))
        press(KEYCODE_DPAD_LEFT)
        press(KEYCODE_DPAD_LEFT)
        assertEquals(up("b3"), f.currentUrl)
        pump(3000)
        assertFalse(shown(R.id.source_indicator))
        // UP moves from B to A, which has one url, so LEFT only shows the toast.
        press(KEYCODE_DPAD_UP)
        press(KEYCODE_DPAD_LEFT)
        assertEquals("This channel has only one source", toast())
    }

    @Test
    fun categoryPanelLevelsAndLongLeft() {
        val f = open(up("c"), listOf(ch("A", "News", up("a")), ch("B", "Sports", up("b")), ch("C", "News", up("c"))))
        // CENTER opens the panel on the playing channel's category: News sits at index 1, after
        // "All", and focus lands on C. Child 2 of the category list is Sports, whose one channel
        // is B.
        press(KEYCODE_DPAD_CENTER)
        assertTrue(shown(R.id.category_panel) && shown(R.id.channel_list))
        assertEquals(1, f.selectedCategoryIndex)
        assertEquals("C", focusedText())
        press(KEYCODE_DPAD_LEFT)
        assertFalse(shown(R.id.channel_list))
        assertEquals("News", focusedText(R.id.category_name))
        activity.requireViewById<RecyclerView>(R.id.category_list).getChildAt(2).requestFocus()
        press(KEYCODE_DPAD_CENTER)
        assertEquals("B", focusedText())
        // The first BACK steps back to the category level and the second closes the panel.
        // Reopening while C still plays shows News again, whose first child is A.
        press(KEYCODE_BACK)
        press(KEYCODE_BACK)
        assertFalse(shown(R.id.category_panel))
        press(KEYCODE_DPAD_CENTER)
        activity.requireViewById<RecyclerView>(R.id.channel_list).getChildAt(0).requestFocus()
        press(KEYCODE_DPAD_CENTER)
        assertEquals(up("a"), f.currentUrl)
        assertFalse(shown(R.id.category_panel))
        // Held LEFT: one level back, then the panel closes at once past a second.
        press(KEYCODE_DPAD_CENTER)
        val t = SystemClock.uptimeMillis()
        // Each repeat r is stamped r*100 ms after the down time. Up to r = 10 the panel stays open
        // at the category level; from r = 11, more than a second has passed, longPressHandled is
        // set and the panel closes.
        for (r in 0..12) {
            activity.dispatchKeyEvent(KeyEvent(t, t + r * 100, ACTION_DOWN, KEYCODE_DPAD_LEFT, r))
            pump(100)
            assertEquals(r > 10, f.longPressHandled)
            assertEquals(r <= 10, shown(R.id.category_panel))
            assertFalse(shown(R.id.channel_list))
        }
        // The release clears longPressHandled, keeps channel A, and returns focus to the
        // PlayerView.
        activity.dispatchKeyEvent(KeyEvent(t, t + 1300, ACTION_UP, KEYCODE_DPAD_LEFT, 0))
        assertFalse(f.longPressHandled)
        assertEquals(up("a"), f.currentUrl)
        assertTrue(focused() is androidx.media3.ui.PlayerView)
    }

    @Test
    fun showsEpgAndChannelInfo() {
        val now = System.currentTimeMillis()
        // An end 1830000 ms away is 30.5 minutes, expected to show as "Ends in 30 min".
        val epg = mapOf("current" to mapOf("title" to "News", "end" to now + 1830000), "next" to mapOf("title" to "Sport"))
        open(up("a"), answers = arrayOf("getEpg" to { _: Any? -> epg }))
        assertEquals("Now: News · Ends in 30 min / Next: Sport", text(R.id.epg_current_title) + " / " + text(R.id.epg_next_title))
        assertTrue(shown(R.id.epg_container) && shown(R.id.top_bar))
        pump(5000)
        assertFalse(shown(R.id.epg_container) || shown(R.id.top_bar) || shown(R.id.status_text))
        // By then about 60.3 s have passed since open, and getEpg is expected to have been called
        // exactly twice.
        pump(55000)
        assertEquals(2, dart.calls.count { it.method == "getEpg" })
    }

    @Test
    fun menuTogglesFavourite() {
        // The lambda reads answer on each call, so the three presses get true, false and null in
        // turn, which map to added, removed and failed toasts.
        var answer: Boolean? = true
        open(up("a"), answers = arrayOf("toggleFavorite" to { _: Any? -> answer }))
        press(KEYCODE_MENU)
        assertEquals("Added to favorites", toast())
        assertEquals(mapOf("name" to "A", "url" to up("a")), dart.calls.last().arguments)
        answer = false
        press(KEYCODE_MENU)
        assertEquals("Removed from favorites", toast())
        answer = null
        press(KEYCODE_MENU)
        assertEquals("Operation failed", toast())
    }

    @Test
    fun backTwiceCloses() {
        val f = open(up("a"))
        // A second BACK after 2000 ms is expected to show the prompt again rather than exit.
        // ShadowToast.reset clears the old toast so the check sees a new one. Only a third BACK,
        // within 300 ms, removes the fragment and clears its player.
        press(KEYCODE_BACK)
        assertEquals("Press BACK again to exit", toast())
        pump(2000)
        ShadowToast.reset()
        press(KEYCODE_BACK)
        assertEquals("Press BACK again to exit", toast())
        press(KEYCODE_BACK)
        assertNull(activity.supportFragmentManager.findFragmentById(android.R.id.content))
        assertNull(f.player)
    }
}
