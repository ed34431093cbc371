/*
 * Passes each incoming method-channel call and its result to one of two static MainActivity
 * handlers, along with the stored activity. Selector 0 goes to the primary handler and every other
 * value goes to the secondary one. This handler never completes the result itself.
 */
package tv.vox.app;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivityCallHandler implements MethodChannel.MethodCallHandler {
    public final int selector;
    public final MainActivity activity;

    public MainActivityCallHandler(MainActivity mainActivity, int selector) {
        this.selector = selector;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (this.selector) {
            case 0:
                MainActivity.onPrimaryChannelCall(this.activity, methodCall, result);
                return;
            default:
                MainActivity.onSecondaryChannelCall(this.activity, methodCall, result);
                return;
        }
    }
}
