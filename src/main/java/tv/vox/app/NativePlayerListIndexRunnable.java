/*
 * Hands an index and a list to the fragment. Selector 0 shows the channels for the category at
 * that index, and any other value passes both values to locateChannelInList.
 */
package tv.vox.app;

import java.util.List;

public final class NativePlayerListIndexRunnable implements Runnable {
    public final NativePlayerFragment fragment;
    public final int index;
    /**
     * The same list reaches either handler unchanged, so its contents must suit whichever selector
     * is used.
     */
    public final List list;
    public final int selector;

    public NativePlayerListIndexRunnable(NativePlayerFragment nativePlayerFragment, int index, List list, int selector) {
        this.selector = selector;
        this.fragment = nativePlayerFragment;
        this.index = index;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                NativePlayerFragment.showChannelsForCategory(this.fragment, this.index, this.list);
                return;
            default:
                NativePlayerFragment.locateChannelInList(this.fragment, this.index, this.list);
                return;
        }
    }
}
