/*
 * What the face-match screen hears from a tracked face, and the state it shows: 0 reset, 1 blink
 * matched, 2 smile matched, 3 blink failed, 4 smile failed or closed.
 */
package ui;

public interface FaceMatchListener {

    void onBlinkDetected();

    void onSmileDetected();

    void onStateChanged(int status);
}
