/*
 * Passes a text and a time value to the fragment: selector 0 shows the text as a toast message,
 * and any other value shows it in the source indicator.
 */
package tv.vox.app;

public final class NativePlayerStringRunnable implements Runnable {
    public final NativePlayerFragment fragment;
    public final int selector;
    /**
     * Handed unchanged to both handlers, which define its unit.
     */
    public final long time;
    public final String text;

    public NativePlayerStringRunnable(NativePlayerFragment nativePlayerFragment, String text, long time, int selector) {
        this.selector = selector;
        this.fragment = nativePlayerFragment;
        this.text = text;
        this.time = time;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                NativePlayerFragment.showToastMessage(this.fragment, this.text, this.time);
                return;
            default:
                NativePlayerFragment.showSourceIndicator(this.fragment, this.text, this.time);
                return;
        }
    }
}
