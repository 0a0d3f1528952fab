/*
 * Plain holder for license settings: a license key, feature on/off flags, retry limits, a frame
 * count, a billing domain and an optional ServiceOrders array. The defaults leave every feature
 * off, allow 3 scan and 3 face-match attempts and 4 frames, and keep ServiceOrders null, so
 * anything reading it must handle a null array.
 */
package com.valvano.reader.Model;

import java.util.Arrays;

/**
 * License Setting Data Model
 */
public class XendityLicense {

    /**
     * License Key String.
     */
    public String MBLicenseKey = "";
    /**
     * Scanner Status.
     */
    public boolean ScannerStatus = false;
    /**
     * Multiframe Face Detection Status.
     */
    public boolean FaceDetectionStatus = false;
    /**
     * Server Verification Status.
     */
    public boolean IDVerificationStatus = false;
    /**
     * Server KBA Status.
     */
    public boolean KBAStatus = false;
    /**
     * KBA Instruction Details.
     */
    public String[] ServiceOrders = null;
    /**
     * License Limit of Maximum Scan Retry.
     */
    public int MaxScanAttempt = 3;
    /**
     * License Limit of Maximum FaceMatch Retry.
     */
    public int MaxFaceMatchAttempt = 3;
    /**
     * Multiframe Num of Frame Randomiser
     */
    public int MaxMultiFrames = 4;
    /**
     * Billing Domain Name.
     */
    public String BillingDomain = "";
    /**
     * Hologram Status.
     */
    public boolean HologramStatus = false;
    /**
     * Landmark Status.
     */
    public boolean LandmarkStatus = false;

    /**
     * Print out License Data.
     *
     * @return a String to be printed out
     */
    @Override
    public String toString() {
        // Arrays.toString prints a null ServiceOrders as "null" and a two-item array as "[A, B]".
        // MaxMultiFrames appears under the label NumOfFrameNeeded, so search logs for that label,
        // not the field name.
        return "XendityLicense{" +
                "MBLicenseKey='" + MBLicenseKey + '\'' +
                ", ScannerStatus=" + ScannerStatus +
                ", FaceDetectionStatus=" + FaceDetectionStatus +
                ", IDVerificationStatus=" + IDVerificationStatus +
                ", KBAStatus=" + KBAStatus +
                ", ServiceOrders=" + Arrays.toString(ServiceOrders) +
                ", MaxScanAttempt=" + MaxScanAttempt +
                ", MaxFaceMatchAttempt=" + MaxFaceMatchAttempt +
                ", NumOfFrameNeeded=" + MaxMultiFrames +
                ", BillingDomain='" + BillingDomain + '\'' +
                ", HologramStatus=" + HologramStatus +
                ", LandmarkStatus=" + LandmarkStatus +
                '}';
    }
}
