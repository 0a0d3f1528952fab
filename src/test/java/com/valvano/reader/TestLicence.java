package com.valvano.reader;

import com.valvano.reader.Model.XendityLicense;

/** Test code only: the licence state that the licence server, which always refuses, never grants. */
public final class TestLicence {

    private TestLicence() {
    }

    /** The scanner and face features granted, as a paid licence would. */
    public static void grantScanAndFace() {
        ValvanoSDK.license = new XendityLicense();
        ValvanoSDK.license.ScannerStatus = true;
        ValvanoSDK.license.FaceDetectionStatus = true;
    }

    public static void revoke() {
        ValvanoSDK.license = new XendityLicense();
    }
}
