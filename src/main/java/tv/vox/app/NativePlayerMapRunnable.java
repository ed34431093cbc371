/*
 * Applies a map of data to a NativePlayerFragment. The overload taking the map first sets selector
 * 0 and applies EPG info, while the overload taking the fragment first sets selector 1 and applies
 * channel info.
 */
package tv.vox.app;

import java.util.Map;

public final class NativePlayerMapRunnable implements Runnable {
    public final NativePlayerFragment fragment;
    public final Map map;
    public final int selector;

    public NativePlayerMapRunnable(Map map, NativePlayerFragment nativePlayerFragment) {
        this.selector = 0;
        this.map = map;
        this.fragment = nativePlayerFragment;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                NativePlayerFragment.applyEpgInfo(this.map, this.fragment);
                return;
            default:
                NativePlayerFragment.applyChannelInfo(this.map, this.fragment);
                return;
        }
    }

    /**
     * Only argument order separates this overload from the one above, so swapping the arguments at
     * a call site switches which apply method runs.
     */
    public NativePlayerMapRunnable(NativePlayerFragment nativePlayerFragment, Map map) {
        this.selector = 1;
        this.fragment = nativePlayerFragment;
        this.map = map;
    }
}
