/*
 * Gives a list to the fragment for display: selector 0 shows it as category items, and any other
 * value shows it as channel items.
 */
package tv.vox.app;

import java.util.List;

public final class NativePlayerListRunnable implements Runnable {
    public final List list;
    public final NativePlayerFragment fragment;
    public final int selector;

    public NativePlayerListRunnable(NativePlayerFragment nativePlayerFragment, int selector, List list) {
        this.selector = selector;
        this.list = list;
        this.fragment = nativePlayerFragment;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                // Both handlers take the list before the fragment, the reverse of the
                // constructor's argument order.
                NativePlayerFragment.showCategoryItems(this.list, this.fragment);
                return;
            default:
                NativePlayerFragment.showChannelItems(this.list, this.fragment);
                return;
        }
    }
}
