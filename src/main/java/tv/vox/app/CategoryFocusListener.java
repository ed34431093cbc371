package tv.vox.app;

import android.view.View;

/**
 * Holds no view or fragment. Selector 0 and all other values route to two applySelectedState
 * variants given the view and its new focus state.
 */
public final class CategoryFocusListener implements View.OnFocusChangeListener {
    public final int selector;

    public CategoryFocusListener(int selector) {
        this.selector = selector;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.selector) {
            case 0:
                NativePlayerFragment$selectCategory$2.applySelectedState(view, hasFocus);
                return;
            default:
                NativePlayerFragment$selectCategoryAndLocateChannel$2.applySelectedState(view, hasFocus);
                return;
        }
    }
}
