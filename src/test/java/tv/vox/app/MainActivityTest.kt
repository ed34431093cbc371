/*
 * Robolectric tests checking that MainActivity routes each channel's open call to the matching
 * full-screen fragment, and that it answers "notImplemented" to any method a channel does not
 * handle, including one that only the other channel knows.
 */
package tv.vox.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun opensEachPlayerOnItsChannel() {
        val activity = TestSupport.start(TestSupport.Dart(emptyMap()))
        // A lambda rather than a value, so every check reads whichever fragment holds
        // android.R.id.content after the latest send.
        val shown = { activity.supportFragmentManager.findFragmentById(android.R.id.content) }
        // A successful open is expected to answer true and to replace the fragment shown, so the
        // second open below must swap the single player for the multi-screen one.
        assertEquals(true, TestSupport.send(activity, MainActivity.PLAYER_CHANNEL, "openPlayer", mapOf("url" to TestSupport.up("a"), "name" to "A")))
        assertTrue(shown() is NativePlayerFragment)
        assertEquals(true, TestSupport.send(activity, MainActivity.MULTI_SCREEN_CHANNEL, "openMultiScreen", mapOf("channels" to listOf(mapOf("name" to "A", "urls" to listOf(TestSupport.up("a")))))))
        assertTrue(shown() is MultiScreenPlayerFragment)
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        val activity = TestSupport.start(TestSupport.Dart(emptyMap()))
        assertEquals("notImplemented", TestSupport.send(activity, MainActivity.PLAYER_CHANNEL, "pause", null))
        assertEquals("notImplemented", TestSupport.send(activity, MainActivity.MULTI_SCREEN_CHANNEL, "openPlayer", null))
    }
}
