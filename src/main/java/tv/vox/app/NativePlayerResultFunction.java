/*
 * Receives an asynchronous result value and forwards it, with the stored activity and fragment, to
 * one of three NativePlayerFragment handlers, returning whatever that handler returns. The
 * selector sets the expected value type: Boolean for selectors 0 and 1, and Map for every other
 * value.
 */
package tv.vox.app;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class NativePlayerResultFunction implements Function1<Object, Object> {
    public final MainActivity activity;
    public final NativePlayerFragment fragment;
    public final int selector;

    public NativePlayerResultFunction(MainActivity activity, NativePlayerFragment nativePlayerFragment, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.fragment = nativePlayerFragment;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.selector) {
            case 0:
                Boolean added = (Boolean) value;
                return NativePlayerFragment.onFavoriteResult(this.fragment, this.activity, added);
            case 1:
                // Unboxing here throws NullPointerException on a null value, while case 0 passes
                // the Boolean on still boxed.
                boolean hardware = ((Boolean) value).booleanValue();
                return NativePlayerFragment.onDecoderResult(this.activity, this.fragment, hardware);
            default:
                Map map = (Map) value;
                return NativePlayerFragment.onChannelDataResult(this.activity, this.fragment, map);
        }
    }

    /**
     * This two-argument form always builds the favorite-result callback, with selector 0.
     */
    public NativePlayerResultFunction(NativePlayerFragment nativePlayerFragment, MainActivity mainActivity) {
        this.selector = 0;
        this.fragment = nativePlayerFragment;
        this.activity = mainActivity;
    }
}
