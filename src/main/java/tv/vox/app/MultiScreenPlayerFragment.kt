package tv.vox.app

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment

/** SKELETON: four screens at once (issue 4). */
class MultiScreenPlayerFragment : Fragment() {
    val TAG = "MultiScreenPlayer"
    val MAX_RETRIES = 3
    val RETRY_DELAY = 2000L
    val handler = Handler(Looper.getMainLooper())
    val screenStates = List(4) { ScreenState() }
    val channelSources = ArrayList<ArrayList<String>?>()

    class ScreenState {
        var channelIndex = -1
        var channelName = ""
        var channelUrl = ""
        var currentSourceIndex = 0
        var retryCount = 0
        var isLoading = false
        var hasError = false
        var videoWidth = 0
        var videoHeight = 0
    }

    fun updateScreenOverlay(index: Int): Unit = TODO()
    fun playUrlOnScreen(index: Int, url: String): Unit = TODO()

    companion object {
        fun newInstance(channels: List<Map<String, Any?>>): MultiScreenPlayerFragment = TODO()
        @JvmStatic fun hideHelpText(fragment: MultiScreenPlayerFragment): Unit = TODO()
        @JvmStatic fun updateClock(fragment: MultiScreenPlayerFragment): Unit = TODO()
        @JvmStatic fun hideStatusText(fragment: MultiScreenPlayerFragment): Unit = TODO()
        @JvmStatic fun refreshScreenStates(fragment: MultiScreenPlayerFragment): Unit = TODO()
        @JvmStatic fun onScreenKey(fragment: MultiScreenPlayerFragment, view: View, keyCode: Int, event: KeyEvent): Boolean = TODO()
        @JvmStatic fun checkScreenSource(fragment: MultiScreenPlayerFragment, screenNumber: Int, channelName: String, time: Long): Unit = TODO()
        @JvmStatic fun onSourcesDetected(fragment: MultiScreenPlayerFragment, screenNumber: Int, key: String, count: Int, sources: ArrayList<String>): Unit = TODO()
        @JvmStatic fun onSourceDetectionFailed(fragment: MultiScreenPlayerFragment, screenNumber: Int, key: String, text: String, count: Int): Unit = TODO()
        @JvmStatic fun playSourceOnScreen(sources: ArrayList<String>, fragment: MultiScreenPlayerFragment, index: Int, url: String): Unit = TODO()
    }
}
