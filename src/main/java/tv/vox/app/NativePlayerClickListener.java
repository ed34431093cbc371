/*
 * Routes a click to one of three static handlers, passing the stored fragment, a tag object and
 * the clicked view. Selectors 0 and 1 treat the tag as a ChannelItem and send it to the
 * select-category adapter or the select-and-locate adapter. Any other value treats the tag as a
 * CategoryViewHolder for the category panel adapter.
 */
package tv.vox.app;

import android.view.View;

public final class NativePlayerClickListener implements View.OnClickListener {
    public final NativePlayerFragment fragment;
    /**
     * Kept untyped so one class can carry either item type. A tag that does not match the
     * selector's expected type makes the cast in onClick throw ClassCastException.
     */
    public final Object tag;
    public final int selector;

    public NativePlayerClickListener(NativePlayerFragment nativePlayerFragment, Object tag, int selector) {
        this.selector = selector;
        this.fragment = nativePlayerFragment;
        this.tag = tag;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                NativePlayerFragment.ChannelItem channelItem = (NativePlayerFragment.ChannelItem) this.tag;
                SelectCategoryAdapter.selectChannelAndHide(this.fragment, channelItem, view);
                return;
            case 1:
                NativePlayerFragment.ChannelItem locatedItem = (NativePlayerFragment.ChannelItem) this.tag;
                SelectCategoryAndLocateChannelAdapter.selectChannelAndHide(this.fragment, locatedItem, view);
                return;
            default:
                NativePlayerFragment.CategoryViewHolder categoryViewHolder = (NativePlayerFragment.CategoryViewHolder) this.tag;
                CategoryPanelAdapter.selectCategoryAt(this.fragment, categoryViewHolder, view);
                return;
        }
    }
}
