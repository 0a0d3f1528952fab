/*
 * What the image capture processor tells its screen: dismiss, once the capture has been handed
 * on, which the screen knows as its finish.
 */
package ui;

public interface CaptureProgressView {

    default void dismiss() {
        onFinish();
    }

    default void onFinish() {
    }
}
