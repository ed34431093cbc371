/*
 * Robolectric tests of the two-screen player, opened by sending a list of named channels and their
 * url lists on the multi-screen channel. Each test pumps the main looper until both screens
 * settle, then checks player state, per-screen overlays and key handling. One test expects a
 * failing screen to show "Source error" and BACK to remove the fragment and stop its players. The
 * other expects a retry, then a move to the next source, and expects D-pad keys to move the active
 * screen and its sound between the two screens.
 */
package tv.vox.app

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vox.app.TestSupport.down
import tv.vox.app.TestSupport.missing
import tv.vox.app.TestSupport.up

@RunWith(RobolectricTestRunner::class)
class MultiScreenPlayerFragmentTest {
    /**
     * Each pair becomes a map of "name" and "urls". The activity must then hold exactly one
     * fragment, or single() throws.
     */
    private fun open(vararg channels: Pair<String, List<String>>): Pair<MainActivity, MultiScreenPlayerFragment> {
        val activity = TestSupport.start(TestSupport.Dart(emptyMap()))
        val sent = channels.map { mapOf("name" to it.first, "urls" to it.second) }
        assertEquals(true, TestSupport.send(activity, MainActivity.MULTI_SCREEN_CHANNEL, "openMultiScreen", mapOf("channels" to sent)))
        return activity to activity.supportFragmentManager.fragments.single() as MultiScreenPlayerFragment
    }

    /**
     * Only indexes 0 and 1 exist; any other index throws IndexOutOfBoundsException.
     */
    private fun MultiScreenPlayerFragment.playerView(i: Int) =
        requireView().requireViewById<PlayerView>(listOf(R.id.player_view_0, R.id.player_view_1)[i])

    private fun MultiScreenPlayerFragment.player(i: Int) = playerView(i).player!!

    /** READY, or ENDED after it: Robolectric's audio track may run a source to its end. */
    private fun MultiScreenPlayerFragment.played(i: Int) = player(i).playbackState >= Player.STATE_READY

    /**
     * The parent is the screen's container, which holds the overlays the tests look up by id:
     * error_text, loading_indicator and active_border.
     */
    private fun MultiScreenPlayerFragment.screen(i: Int) = playerView(i).parent as View

    /**
     * Down then up, so the activity sees a whole key press.
     */
    private fun key(activity: MainActivity, code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test
    fun openMultiScreenPlaysWhatAnswersAndShowsSourceErrorElseThenBackCloses() {
        val (activity, fragment) = open("One" to listOf(up("one"), missing("one")), "Two" to listOf(down("two"), missing("two")))
        // Screen 0 is expected to play its first url while screen 1 reaches the error state;
        // afterwards the list kept for screen 0 holds only that first url.
        assertTrue(TestSupport.pumpUntil(30000) { fragment.played(0) && fragment.screenStates[1].hasError })
        assertEquals(up("one"), fragment.screenStates[0].channelUrl)
        assertEquals(listOf(up("one")), fragment.channelSources[0])
        val error = fragment.screen(1).requireViewById<TextView>(R.id.error_text)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Source error", error.text)
        assertEquals(View.GONE, fragment.screen(1).requireViewById<View>(R.id.loading_indicator).visibility)
        assertEquals(Player.STATE_IDLE, fragment.player(1).playbackState)
        // The player is taken before BACK, because the fragment and its views are gone afterwards;
        // it is still expected to end in STATE_IDLE.
        val player = fragment.player(0)
        key(activity, KeyEvent.KEYCODE_BACK)
        TestSupport.pump(100)
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        assertEquals(Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun retriesThenNextSourceAndDpadMovesActiveScreenWithSound() {
        // The first url answers the probe but is no playlist, so it fails to play.
        val bad = up("bad").replace(".wav", ".m3u8")
        val (activity, fragment) = open("One" to listOf(bad, up("good")), "Two" to listOf(up("two")))
        val state = fragment.screenStates[0]
        // The failing first source is retried once before the fragment gives up on it, so the url
        // has not changed yet at this point.
        assertTrue(TestSupport.pumpUntil(15000) { state.retryCount == 1 })
        assertEquals(bad, state.channelUrl)
        assertTrue(TestSupport.pumpUntil(30000) { fragment.played(0) })
        assertEquals(1, state.currentSourceIndex)
        assertEquals(up("good"), state.channelUrl)
        assertEquals("One", state.channelName)

        val status = fragment.requireView().requireViewById<TextView>(R.id.status_text)
        assertEquals(View.GONE, fragment.requireView().requireViewById<View>(R.id.help_text).visibility)
        // Screen 0 starts active, so only its player has volume 1. Each move swaps the two
        // volumes, e.g. after RIGHT they are 0 and 1.
        assertEquals(listOf(1f, 0f), listOf(fragment.player(0).volume, fragment.player(1).volume))
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("Screen 2 active", status.text)
        assertEquals(View.VISIBLE, status.visibility)
        assertEquals(listOf(0f, 1f), listOf(fragment.player(0).volume, fragment.player(1).volume))
        assertEquals(View.VISIBLE, fragment.screen(1).requireViewById<View>(R.id.active_border).visibility)
        assertEquals(View.INVISIBLE, fragment.screen(0).requireViewById<View>(R.id.active_border).visibility)
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN) // no channel below: stays
        assertEquals("Screen 2 active", status.text)
        // The status text is expected to hide within 2100 ms of the last change, with no key
        // pressed in between.
        TestSupport.pump(2100)
        assertEquals(View.GONE, status.visibility)
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(listOf(1f, 0f), listOf(fragment.player(0).volume, fragment.player(1).volume))
    }
}
