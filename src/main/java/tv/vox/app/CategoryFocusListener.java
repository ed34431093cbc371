package tv.vox.app;

import android.view.View;

/**
 * Holds no view or fragment. Selector 0 and all other values route to two setViewSelected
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
                SelectCategoryAdapter.setViewSelected(view, hasFocus);
                return;
            default:
                SelectCategoryAndLocateChannelAdapter.setViewSelected(view, hasFocus);
                return;
        }
    }
}
