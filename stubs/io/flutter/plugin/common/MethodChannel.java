/*
 * Unlike Flutter's, it has no codec or invokeMethod and passes handlers unwrapped.
 */
package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's MethodChannel, which can't run here: a named channel on the
 * engine's messenger. setMethodCallHandler registers the handler that receives the calls sent on
 * this name; null removes it.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * The reply to one call.
     */
    public interface Result {
        void error(String code, String message, Object details);

        void success(Object result);

        void notImplemented();
    }
}
