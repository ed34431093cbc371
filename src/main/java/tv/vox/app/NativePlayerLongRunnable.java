package tv.vox.app;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Delayed source work keyed by a source, channel or screen index. The fragment and payload types
 * both depend on selector, so a wrong constructor for a selector makes the casts throw.
 */
public final class NativePlayerLongRunnable implements Runnable {
    public final Fragment fragment;
    public final int index;
    public final Object payload;
    public final int selector;
    public final long time;

    /**
     * Only selectors 0 and 1 suit this constructor. Passing 2 would cast a NativePlayerFragment to
     * MultiScreenPlayerFragment and fail.
     */
    public NativePlayerLongRunnable(long time, NativePlayerFragment nativePlayerFragment, int index, int selector, List list) {
        this.selector = selector;
        this.time = time;
        this.fragment = nativePlayerFragment;
        this.index = index;
        this.payload = list;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                NativePlayerFragment nativePlayerFragment = (NativePlayerFragment) this.fragment;
                List list = (List) this.payload;
                NativePlayerFragment.switchSourceDelayed(this.time, nativePlayerFragment, this.index, list);
                return;
            case 1:
                NativePlayerFragment playerFragment = (NativePlayerFragment) this.fragment;
                List sources = (List) this.payload;
                NativePlayerFragment.detectSourcesDelayed(this.time, playerFragment, this.index, sources);
                return;
            default:
                MultiScreenPlayerFragment multiScreenPlayerFragment = (MultiScreenPlayerFragment) this.fragment;
                String channelName = (String) this.payload;
                MultiScreenPlayerFragment.checkScreenSource(multiScreenPlayerFragment, this.index, channelName, this.time);
                return;
        }
    }

    /**
     * Always selector 2: a multi-screen source check with the channel name as payload.
     */
    public NativePlayerLongRunnable(MultiScreenPlayerFragment multiScreenPlayerFragment, int screenNumber, String channelName, long time) {
        this.selector = 2;
        this.fragment = multiScreenPlayerFragment;
        this.index = screenNumber;
        this.payload = channelName;
        this.time = time;
    }
}
