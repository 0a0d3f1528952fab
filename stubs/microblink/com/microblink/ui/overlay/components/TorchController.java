/*
 * Stand-in for the OCR library's torch button controller: the button switches the camera light
 * of the scanning view on and off and shows which it is. The stand-in camera has no light, so
 * only the state and the button's image change.
 */
package com.microblink.ui.overlay.components;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.microblink.scanning.card.flow.ScanController;
import com.microblink.view.recognition.RecognizerRunnerView;

public class TorchController implements ScanController {

    private boolean torchOn;

    /** A null button (the overlay shows none) leaves the torch off. */
    public void setup(final ImageView button, RecognizerRunnerView view, final Drawable off, final Drawable on) {
        if (button == null) {
            return;
        }
        button.setImageDrawable(off);
        button.setOnClickListener(clicked -> {
            torchOn = !torchOn;
            button.setImageDrawable(torchOn ? on : off);
        });
    }
}
