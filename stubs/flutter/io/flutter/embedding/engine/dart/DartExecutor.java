/*
 * Stand-in for the Flutter engine's Dart side (a host program, not served here). There is no Dart
 * program: send hands the Android side the calls it is given, as Dart would make them, and what
 * comes back (answers, and calls the Android side makes to Dart) is printed and kept in order.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<String> received = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void invokeOnDart(String channel, String method, Object arguments) {
        heard(channel + " <- " + method + " " + arguments);
    }

    /** Makes a call from Dart on a channel; its answer is printed and kept. */
    public void send(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            heard(channel + " : no handler for " + method);
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                heard(method + " -> " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                heard(method + " -> error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                heard(method + " -> not implemented");
            }
        });
    }

    /** What Dart has received so far, oldest first. */
    public List<String> received() {
        return received;
    }

    private void heard(String line) {
        received.add(line);
        System.out.println("[dart] " + line);
    }
}
