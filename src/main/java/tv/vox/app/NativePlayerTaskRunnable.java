/*
 * Performs one parameterless task, picked by an integer selector, so a single class stands in for
 * many distinct posted or scheduled actions. Selectors 0 to 20 call NativePlayerFragment methods
 * for hiding overlays, moving focus, refreshing the clock, progress, FPS, speed and video info,
 * retrying playback and checking for stalls. Selector 21 and the default call
 * InitializePlayerListener.
 */
package tv.vox.app;

public final class NativePlayerTaskRunnable implements Runnable {
    public final NativePlayerFragment fragment;
    /**
     * Compared only against literal numbers, so any value above 21, and any negative value, falls
     * into the default and replays the current URL.
     */
    public final int selector;

    public NativePlayerTaskRunnable(NativePlayerFragment nativePlayerFragment, int selector) {
        this.selector = selector;
        this.fragment = nativePlayerFragment;
    }

    @Override
    public final void run() {
        // Cases are positional: renumbering one changes the behavior of every caller that passes
        // that number.
        switch (this.selector) {
            case 0:
                NativePlayerFragment.hideControls(this.fragment);
                return;
            case 1:
                NativePlayerFragment.updateClock(this.fragment);
                return;
            case 2:
                NativePlayerFragment.hideSourceIndicator(this.fragment);
                return;
            case 3:
                NativePlayerFragment.hideCategoryPanel(this.fragment);
                return;
            case 4:
                NativePlayerFragment.focusChannelList(this.fragment);
                return;
            case 5:
                NativePlayerFragment.focusCategoryList(this.fragment);
                return;
            case 6:
                NativePlayerFragment.updateProgress(this.fragment);
                return;
            case 7:
                NativePlayerFragment.hideStatusText(this.fragment);
                return;
            case 8:
                NativePlayerFragment.hideEpgInfo(this.fragment);
                return;
            case 9:
                NativePlayerFragment.retryPlayback(this.fragment);
                return;
            case 10:
                NativePlayerFragment.resetBackPress(this.fragment);
                return;
            case 11:
                NativePlayerFragment.updateFps(this.fragment);
                return;
            case 12:
                NativePlayerFragment.updateSpeed(this.fragment);
                return;
            case 13:
                NativePlayerFragment.hideErrorView(this.fragment);
                return;
            case 14:
                NativePlayerFragment.hideLoadingIndicator(this.fragment);
                return;
            case 15:
                NativePlayerFragment.updateVideoInfo(this.fragment);
                return;
            case 16:
                NativePlayerFragment.showChannelSelector(this.fragment);
                return;
            case 17:
                NativePlayerFragment.hideChannelSelector(this.fragment);
                return;
            case 18:
                NativePlayerFragment.refreshEpg(this.fragment);
                return;
            case 19:
                NativePlayerFragment.scrollToPlayingChannel(this.fragment);
                return;
            case 20:
                NativePlayerFragment.checkPlaybackStall(this.fragment);
                return;
            case 21:
                // This case and the default call InitializePlayerListener statics instead of the
                // fragment, still passing the fragment as their only argument.
                InitializePlayerListener.onPlaybackStable(this.fragment);
                return;
            default:
                InitializePlayerListener.replayCurrentUrl(this.fragment);
                return;
        }
    }
}
