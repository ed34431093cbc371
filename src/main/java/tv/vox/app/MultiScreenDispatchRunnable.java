/*
 * Carries the outcome of a source detection for one screen of a multi-screen fragment and hands it
 * to a static fragment callback when run, so the outcome can be posted for later execution. The
 * constructor overload used fixes the selector, and the selector tells run how to cast the shared
 * payload field.
 */
package tv.vox.app;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Delivers one source-detection outcome for a screen. Success carries the channel list and failure
 * carries text, while both keep screen number, channel name and count.
 */
public final class MultiScreenDispatchRunnable implements Runnable {
    public final int count;
    public final MultiScreenPlayerFragment fragment;
    public final String channelName;
    /**
     * Holds an ArrayList for selector 0 or a String for selector 1. It is typed Serializable
     * because both of those types fit.
     */
    public final Serializable payload;
    public final int screenNumber;
    public final int selector;

    public MultiScreenDispatchRunnable(MultiScreenPlayerFragment multiScreenPlayerFragment, int screenNumber, String channelName, int count, ArrayList channels) {
        this.selector = 0;
        this.fragment = multiScreenPlayerFragment;
        this.screenNumber = screenNumber;
        this.channelName = channelName;
        this.count = count;
        this.payload = channels;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                ArrayList channels = (ArrayList) this.payload;
                MultiScreenPlayerFragment.onSourcesDetected(this.fragment, this.screenNumber, this.channelName, this.count, channels);
                return;
            // Only the second constructor sets selector 1, so this String cast always matches the
            // payload that constructor stored.
            default:
                String text = (String) this.payload;
                // The failure callback takes the text before the count, while the success callback
                // takes the count before the list.
                MultiScreenPlayerFragment.onSourceDetectionFailed(this.fragment, this.screenNumber, this.channelName, text, this.count);
                return;
        }
    }

    public MultiScreenDispatchRunnable(MultiScreenPlayerFragment multiScreenPlayerFragment, int screenNumber, String channelName, String text, int count) {
        this.selector = 1;
        this.fragment = multiScreenPlayerFragment;
        this.screenNumber = screenNumber;
        this.channelName = channelName;
        this.payload = text;
        this.count = count;
    }
}
