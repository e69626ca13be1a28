// Stand-in for the Flutter engine's BinaryMessenger, which no registry serves. It keeps the handler
// that each channel sets, and gives the Dart side's part what the app's Dart code does: call a method
// with arguments on a named channel and receive the reply, and listen to or cancel an event channel.
// Values pass as the Java objects that Flutter's standard codec gives (Integer, Long, String, Map).
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Dart's invokeMethod. As in Flutter, a channel with no handler answers notImplemented and a thrown exception answers "error". */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            // Runs the handler on the caller's thread and replies before invokeMethod returns,
            // whereas in Flutter the reply reaches Dart later as a message.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.toString(), null);
        }
    }

    /** Dart's listen on a receiveBroadcastStream. */
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        streamHandlers.get(channel).onListen(arguments, events);
    }

    /** Dart's cancel of that subscription. */
    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
