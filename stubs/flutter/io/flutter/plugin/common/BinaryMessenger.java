/*
 * Stand-in for the Flutter embedding's binary messenger (a host program, not served here): it
 * joins the Android side's method channels to the stand-in Dart side (DartExecutor), by channel
 * name.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Registers the Android side's handler of a channel's calls. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call from the Android side to Dart. */
    void invokeOnDart(String channel, String method, Object arguments);
}
