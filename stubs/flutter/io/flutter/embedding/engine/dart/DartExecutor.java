/*
 * Stand-in for the Flutter engine's Dart side (a host program, not served here). There is no Dart
 * program: send hands the Android side the calls it is given, as Dart would make them, and what
 * comes back (answers, and calls the Android side makes to Dart) is printed and kept in order.
 * Like the real standard message codec, it refuses a value the channel cannot carry.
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
        carry(arguments);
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
                carry(result);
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

    /** Throws, as the standard message codec does, for a value that Dart cannot be sent. */
    private static void carry(Object value) {
        if (value instanceof List) {
            for (Object item : (List<?>) value) carry(item);
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                carry(entry.getKey());
                carry(entry.getValue());
            }
        } else if (!(value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String || value instanceof byte[]
                || value instanceof int[] || value instanceof long[] || value instanceof double[])) {
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    private void heard(String line) {
        received.add(line);
        System.out.println("[dart] " + line);
    }
}
