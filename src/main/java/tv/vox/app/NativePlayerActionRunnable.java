/*
 * Applies one index-based action to a NativePlayerFragment when run. Selector 0 switches to the
 * source at the index, 1 selects the category at it, and any other value focuses the channel at
 * it.
 */
package tv.vox.app;

public final class NativePlayerActionRunnable implements Runnable {
    public final int index;
    public final NativePlayerFragment fragment;
    public final int selector;

    public NativePlayerActionRunnable(NativePlayerFragment nativePlayerFragment, int index, int selector) {
        this.selector = selector;
        this.fragment = nativePlayerFragment;
        // One index field serves all three actions, so its meaning depends on the selector.
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                NativePlayerFragment.switchToSource(this.fragment, this.index);
                return;
            case 1:
                NativePlayerFragment.selectCategoryAt(this.fragment, this.index);
                return;
            default:
                NativePlayerFragment.focusChannelAt(this.fragment, this.index);
                return;
        }
    }
}
