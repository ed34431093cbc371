/*
 * Runs one of four parameterless multi-screen fragment actions chosen by the selector: 0 hides the
 * help text, 1 updates the clock, 2 hides the status text, and any other value refreshes the
 * screen states.
 */
package tv.vox.app;

public final class MultiScreenTaskRunnable implements Runnable {
    public final int selector;
    public final MultiScreenPlayerFragment fragment;

    public MultiScreenTaskRunnable(MultiScreenPlayerFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                MultiScreenPlayerFragment.hideHelpText(this.fragment);
                return;
            case 1:
                MultiScreenPlayerFragment.updateClock(this.fragment);
                return;
            case 2:
                MultiScreenPlayerFragment.hideStatusText(this.fragment);
                return;
            // Any selector above 2, or a negative one, refreshes here.
            default:
                MultiScreenPlayerFragment.refreshScreenStates(this.fragment);
                return;
        }
    }
}
