/*
 * Binds work to one screen index of a multi-screen fragment: either playing a given URL on that
 * screen or searching for the screen's next source. The constructor chosen fixes the selector and
 * whether the payload holds a URL String or a ScreenState, and run casts the payload to match.
 * Both paths also receive the shared list.
 */
package tv.vox.app;

import java.util.ArrayList;

public final class MultiScreenInitRunnable implements Runnable {
    public final ArrayList items;
    public final MultiScreenPlayerFragment fragment;
    public final int index;
    /**
     * Holds a String for selector 0 or a MultiScreenPlayerFragment.ScreenState for selector 1.
     */
    public final Object payload;
    public final int selector;

    public MultiScreenInitRunnable(ArrayList list, MultiScreenPlayerFragment multiScreenPlayerFragment, int screenIndex, String url) {
        this.selector = 0;
        this.items = list;
        this.fragment = multiScreenPlayerFragment;
        this.index = screenIndex;
        this.payload = url;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                String url = (String) this.payload;
                MultiScreenPlayerFragment.playSourceOnScreen(this.items, this.fragment, this.index, url);
                return;
            default:
                MultiScreenPlayerFragment.ScreenState screenState = (MultiScreenPlayerFragment.ScreenState) this.payload;
                // The next-source search lives in MultiScreenPlayerListener, not the fragment, and
                // takes the screen state as its first argument.
                MultiScreenPlayerListener.searchNextSource(screenState, this.items, this.fragment, this.index);
                return;
        }
    }

    public MultiScreenInitRunnable(MultiScreenPlayerFragment.ScreenState screenState, ArrayList list, MultiScreenPlayerFragment multiScreenPlayerFragment, int screenIndex) {
        this.selector = 1;
        this.payload = screenState;
        this.items = list;
        this.fragment = multiScreenPlayerFragment;
        this.index = screenIndex;
    }
}
