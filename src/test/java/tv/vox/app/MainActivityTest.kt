package tv.vox.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun unknownMethodIsNotImplemented() {
        val activity = TestSupport.start(TestSupport.Dart(emptyMap()))
        assertEquals("notImplemented", TestSupport.send(activity, MainActivity.PLAYER_CHANNEL, "pause", null))
        assertEquals("notImplemented", TestSupport.send(activity, MainActivity.MULTI_SCREEN_CHANNEL, "openPlayer", null))
    }
}
