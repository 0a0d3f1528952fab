/*
 * Keeps a static signature callback and builds a SignatureView in onCreate from the current
 * strokeWidth.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.valvano.reader.Callback.ValvanoSignatureCallback;
import signature.SignatureView;

public abstract class XSignatureActivity extends Activity {

    /**
     * The signature callback delegate
     */
    public static ValvanoSignatureCallback signatureCallback;

    private SignatureView signatureView;
    /**
     * Defaults to 12; a subclass must change it before calling super.onCreate for the view to use
     * the new width.
     */
    protected float strokeWidth = 12;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        signatureView = new SignatureView(this, strokeWidth);
    }
}
