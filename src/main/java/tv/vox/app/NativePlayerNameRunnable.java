/*
 * Carries one string to a NativePlayerFragment: selector 0 shows it as an error message, and any
 * other value plays it as a URL.
 */
package tv.vox.app;

public final class NativePlayerNameRunnable implements Runnable {
    public final NativePlayerFragment fragment;
    public final String name;
    public final int selector;

    public NativePlayerNameRunnable(NativePlayerFragment nativePlayerFragment, String name, int selector) {
        this.selector = selector;
        this.fragment = nativePlayerFragment;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                NativePlayerFragment.showError(this.fragment, this.name);
                return;
            // Every nonzero selector plays, so only 0 reaches the error path.
            default:
                NativePlayerFragment.playUrl(this.fragment, this.name);
                return;
        }
    }
}
