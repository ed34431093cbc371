/*
 * Forwards each key event to one of six static handlers, chosen by the selector fixed at
 * construction, and returns that handler's result as the "consumed" flag. Selectors 0 to 4 cast
 * the stored fragment to NativePlayerFragment, and any other value casts it to
 * MultiScreenPlayerFragment. Each caller must therefore pair a selector with the matching fragment
 * type, or the cast throws ClassCastException.
 */
package tv.vox.app;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class FragmentKeyListener implements View.OnKeyListener {
    public final Fragment fragment;
    public final int selector;

    public FragmentKeyListener(Fragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.selector) {
            case 0:
                return NativePlayerFragment.onPlayerViewKey((NativePlayerFragment) this.fragment, view, keyCode, keyEvent);
            case 1:
                return NativePlayerFragment.onCategoryPanelKey((NativePlayerFragment) this.fragment, view, keyCode, keyEvent);
            case 2:
                return SelectCategoryAdapter.processChannelKey((NativePlayerFragment) this.fragment, view, keyCode, keyEvent);
            case 3:
                return SelectCategoryAndLocateChannelAdapter.processChannelKey((NativePlayerFragment) this.fragment, view, keyCode, keyEvent);
            case 4:
                return CategoryPanelAdapter.processCategoryKey((NativePlayerFragment) this.fragment, view, keyCode, keyEvent);
            // Every selector above 4, and any negative one, lands here.
            default:
                return MultiScreenPlayerFragment.onScreenKey((MultiScreenPlayerFragment) this.fragment, view, keyCode, keyEvent);
        }
    }
}
