/*
 * Stand-in for androidx.core's Consumer (not served here): takes one value.
 */
package androidx.core.util;

public interface Consumer<T> {
    void accept(T value);
}
