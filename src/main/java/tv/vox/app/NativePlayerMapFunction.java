/*
 * Kotlin one-argument function whose behavior depends on the selector. Selector 0 treats target as
 * a NativePlayerFragment and forwards a Map value to its EPG-loaded callback, returning that
 * result. Any other value turns each element into text.
 */
package tv.vox.app;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class NativePlayerMapFunction implements Function1<Object, Object> {
    public final Object target;
    public final int selector;

    public NativePlayerMapFunction(int selector, Object target) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.selector) {
            case 0:
                NativePlayerFragment target = (NativePlayerFragment) this.target;
                return NativePlayerFragment.onEpgDataLoaded((Map) value, target);
            default:
                // Element-to-string for a collection's toString, guarding against self-reference
                if (value == this.target) {
                    return "(this Collection)";
                }
                return String.valueOf(value);
        }
    }
}
