/*
 * What a scan of one document type should read and check. The scan type tells the processors which
 * recognizer and mapper to use (0 passport, 1 MyKad, 4 Malaysian driving licence, 6 Singapore ID,
 * 7 Singapore work permit, 8 Singapore visit pass, 9 Singapore driving licence, 10 Indonesian e-KTP;
 * -1 none). The flags choose the server checks (hologram, landmark, swaps, material, labels, font
 * size, old MyKad) and the fields the recognizers extract; each subclass gives its type's defaults.
 * Every field is read everywhere through the accessors below, and the app changes them through the
 * setters.
 */
package com.valvano.reader.Model.ScanConfig;

public class CardConfig {

    /**
     * Every subclass constructor overwrites this, and there is no setter, so the type is fixed
     * once the object is built; a plain CardConfig keeps -1.
     */
    protected int scanType = -1;
    /**
     * There is no setter, so this stays false unless a subclass or a class in this package assigns
     * it.
     */
    protected boolean highRes = false;
    /**
     * True by default; SingaporeVPConfig and SingaporeWPConfig set it false in their constructors,
     * and setScanDefaultConfig can change it afterwards for any type.
     */
    protected boolean scanDefaultConfig = true;
    /**
     * True for two-sided documents; PassportConfig and SingaporeDLConfig clear it, and the app can
     * still flip it through setScanFrontBack.
     */
    protected boolean scanFrontBack = true;
    /**
     * Starts at 3; setStableFrame stores whatever int it is given.
     */
    protected int stableFrame = 3;

    /**
     * Every server check starts off, so a new config asks for none until the app turns one on
     * through its setter.
     */
    protected boolean checkHologram = false;
    protected boolean checkLandmark = false;
    /**
     * checkFaceComparable has a getter but no setter, as do checkHoloFRSwap, checkHoloOCRSwap,
     * checkHoloOCRFRSwap, labelCheckHoloDetection, multiFrameChecks, checkGenderReligion and
     * warnOldIC, so outside this package they stay false.
     */
    protected boolean checkFaceComparable = false;
    protected boolean checkFontSize = false;
    protected boolean checkHoloSwap = false;
    protected boolean checkHoloFRSwap = false;
    protected boolean checkHoloOCRSwap = false;
    protected boolean checkHoloOCRFRSwap = false;
    protected boolean checkHoloMaterial = false;
    protected boolean checkOCRMaterial = false;
    protected boolean labelCheckHoloDetection = false;
    protected boolean labelCheckOCRDetection = false;
    protected boolean multiFrameChecks = false;
    protected boolean checkGenderReligion = false;
    /**
     * Only rejectOldIC of this pair is writable by the app; warnOldIC keeps false.
     */
    protected boolean rejectOldIC = false;
    protected boolean warnOldIC = false;

    /**
     * Every field flag starts true, so a new config extracts all fields; only gender, religion,
     * citizen and old IC number have setters, and the rest stay true unless a subclass or a class
     * in this package clears them.
     */
    protected boolean scanName = true;
    protected boolean scanFrontName = true;
    protected boolean scanBackName = true;
    protected boolean scanAddress = true;
    protected boolean scanAddressChangeDate = true;
    protected boolean scanGender = true;
    protected boolean scanReligion = true;
    protected boolean scanCitizen = true;
    protected boolean scanNationality = true;
    protected boolean scanRace = true;
    protected boolean scanBloodType = true;
    protected boolean scanOldICNumber = true;
    protected boolean scanChipNumber = true;
    protected boolean scanDateOfBirth = true;
    protected boolean scanCountryOfBirth = true;
    protected boolean scanDateIssued = true;
    protected boolean scanDateOfIssue = true;
    protected boolean scanDateExpiry = true;
    protected boolean scanFrontDateIssued = true;
    protected boolean scanFrontDateExpiry = true;
    protected boolean scanBackDateIssued = true;
    protected boolean scanBackDateExpiry = true;
    protected boolean scanDateApplication = true;
    protected boolean scanEmployer = true;
    protected boolean scanEmploymentOccupation = true;
    protected boolean scanSector = true;

    public int getScanType() {
        return scanType;
    }

    public boolean isHighRes() {
        return highRes;
    }

    public boolean isScanDefaultConfig() {
        return scanDefaultConfig;
    }

    /**
     * On a SingaporeVPConfig or SingaporeWPConfig, passing true here overrides the false their
     * constructors set.
     */
    public void setScanDefaultConfig(boolean scanDefaultConfig) {
        this.scanDefaultConfig = scanDefaultConfig;
    }

    public boolean isScanFrontBack() {
        return scanFrontBack;
    }

    /**
     * Passing true on a PassportConfig or SingaporeDLConfig overrides the front-only default their
     * constructors chose.
     */
    public void setScanFrontBack(boolean scanFrontBack) {
        this.scanFrontBack = scanFrontBack;
    }

    public int getStableFrame() {
        return stableFrame;
    }

    /**
     * A value of 0 or a negative number is stored as given.
     */
    public void setStableFrame(int stableFrame) {
        this.stableFrame = stableFrame;
    }

    public boolean isCheckHologram() {
        return checkHologram;
    }

    /**
     * The hologram check is off by default for every type, MyKadConfig included; the app must call
     * this to get it.
     */
    public void setCheckHologram(boolean checkHologram) {
        this.checkHologram = checkHologram;
    }

    public boolean isCheckLandmark() {
        return checkLandmark;
    }

    /**
     * Off by default like the hologram check, so landmark information is only asked for after this
     * is set true.
     */
    public void setCheckLandmark(boolean checkLandmark) {
        this.checkLandmark = checkLandmark;
    }

    public boolean isCheckFaceComparable() {
        return checkFaceComparable;
    }

    public boolean isCheckFontSize() {
        return checkFontSize;
    }

    /**
     * One of the checks that the app can both read and set; it starts false.
     */
    public void setCheckFontSize(boolean checkFontSize) {
        this.checkFontSize = checkFontSize;
    }

    public boolean isCheckHoloSwap() {
        return checkHoloSwap;
    }

    public void setCheckHoloSwap(boolean checkHoloSwap) {
        this.checkHoloSwap = checkHoloSwap;
    }

    public boolean isCheckHoloFRSwap() {
        return checkHoloFRSwap;
    }

    public boolean isCheckHoloOCRSwap() {
        return checkHoloOCRSwap;
    }

    public boolean isCheckHoloOCRFRSwap() {
        return checkHoloOCRFRSwap;
    }

    public boolean isCheckHoloMaterial() {
        return checkHoloMaterial;
    }

    public void setCheckHoloMaterial(boolean checkHoloMaterial) {
        this.checkHoloMaterial = checkHoloMaterial;
    }

    public boolean isCheckOCRMaterial() {
        return checkOCRMaterial;
    }

    /**
     * The material checks come as a pair, holo and OCR, and each has its own setter.
     */
    public void setCheckOCRMaterial(boolean checkOCRMaterial) {
        this.checkOCRMaterial = checkOCRMaterial;
    }

    public boolean isLabelCheckHoloDetection() {
        return labelCheckHoloDetection;
    }

    public boolean isLabelCheckOCRDetection() {
        return labelCheckOCRDetection;
    }

    /**
     * Only the OCR label check has a setter; the holo label check beside it stays false.
     */
    public void setLabelCheckOCRDetection(boolean labelCheckOCRDetection) {
        this.labelCheckOCRDetection = labelCheckOCRDetection;
    }

    public boolean isMultiFrameChecks() {
        return multiFrameChecks;
    }

    public boolean isCheckGenderReligion() {
        return checkGenderReligion;
    }

    public boolean isRejectOldIC() {
        return rejectOldIC;
    }

    /**
     * Turning this on does not touch warnOldIC, which keeps its own false default.
     */
    public void setRejectOldIC(boolean rejectOldIC) {
        this.rejectOldIC = rejectOldIC;
    }

    public boolean isWarnOldIC() {
        return warnOldIC;
    }

    public boolean isScanName() {
        return scanName;
    }

    public boolean isScanFrontName() {
        return scanFrontName;
    }

    public boolean isScanBackName() {
        return scanBackName;
    }

    public boolean isScanAddress() {
        return scanAddress;
    }

    public boolean isScanAddressChangeDate() {
        return scanAddressChangeDate;
    }

    public boolean isScanGender() {
        return scanGender;
    }

    /**
     * Setting this false leaves scanReligion as it was; each field flag is set on its own.
     */
    public void setScanGender(boolean scanGender) {
        this.scanGender = scanGender;
    }

    public boolean isScanReligion() {
        return scanReligion;
    }

    public void setScanReligion(boolean scanReligion) {
        this.scanReligion = scanReligion;
    }

    public boolean isScanCitizen() {
        return scanCitizen;
    }

    public void setScanCitizen(boolean scanCitizen) {
        this.scanCitizen = scanCitizen;
    }

    public boolean isScanNationality() {
        return scanNationality;
    }

    public boolean isScanRace() {
        return scanRace;
    }

    public boolean isScanBloodType() {
        return scanBloodType;
    }

    public boolean isScanOldICNumber() {
        return scanOldICNumber;
    }

    /**
     * The old IC number flag starts true for every type; clearing it is the only way to stop that
     * field being read.
     */
    public void setScanOldICNumber(boolean scanOldICNumber) {
        this.scanOldICNumber = scanOldICNumber;
    }

    public boolean isScanChipNumber() {
        return scanChipNumber;
    }

    public boolean isScanDateOfBirth() {
        return scanDateOfBirth;
    }

    public boolean isScanCountryOfBirth() {
        return scanCountryOfBirth;
    }

    public boolean isScanDateIssued() {
        return scanDateIssued;
    }

    public boolean isScanDateOfIssue() {
        return scanDateOfIssue;
    }

    public boolean isScanDateExpiry() {
        return scanDateExpiry;
    }

    public boolean isScanFrontDateIssued() {
        return scanFrontDateIssued;
    }

    public boolean isScanFrontDateExpiry() {
        return scanFrontDateExpiry;
    }

    public boolean isScanBackDateIssued() {
        return scanBackDateIssued;
    }

    public boolean isScanBackDateExpiry() {
        return scanBackDateExpiry;
    }

    public boolean isScanDateApplication() {
        return scanDateApplication;
    }

    public boolean isScanEmployer() {
        return scanEmployer;
    }

    public boolean isScanEmploymentOccupation() {
        return scanEmploymentOccupation;
    }

    /**
     * Like the other field flags without a setter, this stays true for every type.
     */
    public boolean isScanSector() {
        return scanSector;
    }
}
