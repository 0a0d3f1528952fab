/*
 * Flat holder for every text field a card scan can produce, front and back, each a String
 * defaulting to empty. convert builds one from a JSONObject through Gson, and toString writes one
 * back the same way, so the JSON keys are the Java field names such as "mDocumentNumber".
 * initWithTempValue starts a fresh result with "-" in its fields. filledWithTempValues puts "-"
 * only into fields that are still empty, so scanned values are kept. setFrontName keeps mFrontName
 * and its single-line copy mFrontNameOneLine in step.
 */
package com.valvano.reader.Model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Scanning Result for MyKad Card.
 * Note: Some Data might be empty.
 */
public class XCardResult implements Serializable {

    /**
     * Front Side: Document Type
     */
    public String mDocumentType = "";
    /**
     * Front Side: Document Number
     */
    public String mDocumentNumber = "";
    /**
     * Front Side: Card Number
     */
    public String mCardNumber = "";
    /**
     * Front Side: Army Number
     */
    public String mArmyNumber = "";
    /**
     * Back Side: Document Number
     */
    public String mBackDocumentNumber = "";

    /**
     * Neither initWithTempValue nor filledWithTempValues touches this back-side number, so it
     * stays empty unless it is filled from JSON or set directly.
     */
    public String mBackDocumentNumberOld = "";
    /**
     * Front Side: Cardholder Name
     */
    public String mFrontName = "";
    /**
     * Copy of mFrontName with newlines replaced by spaces. setFrontName keeps the two in step, but
     * assigning mFrontName directly leaves this copy unchanged.
     */
    public String mFrontNameOneLine = "";
    /**
     * Back Side: Cardholder Name
     */
    public String mBackName = "";
    /**
     * Back Side: Blood Type
     */
    public String mBloodType = "";
    /**
     * Back Side: Address
     */
    public String mAddress = "";
    /**
     * Back Side: Address - Village
     */
    public String mVillage = "";
    /**
     * Back Side: Address - RT/RW
     */
    public String mRTRW = "";
    /**
     * Back Side: Address - District
     */
    public String mDistrict = "";
    /**
     * Back Side: Address - City
     */
    public String mCity = "";
    /**
     * Back Side: Address - Province
     */
    public String mProvince = "";
    /**
     * Back Side: Address - State
     */
    public String mState = "";
    /**
     * Back Side: Address - Post Code
     */
    public String mPostCode = "";
    /**
     * Back Side: Religion
     */
    public String mReligion = "";
    /**
     * Back Side: Personal Marital Status
     */
    public String mStatus = "";
    /**
     * Back Side: Profession
     */
    public String mJob = "";
    /**
     * Back Side: Gender
     */
    public String mGender = "";
    /**
     * Back Side: Citizenship
     */
    public String mCitizenship = "";
    /**
     * Back Side: Nationality
     */
    public String mNationality = "";
    /**
     * Back Side: Issuing Country
     */
    public String mIssuingCountry = "";
    /**
     * Back Side: Race
     */
    public String mRace = "";
    /**
     * Back Side: Driving Class
     */
    public String mDrivingLicenseClass = "";
    /**
     * Back Side: Place of Birth, in String.
     */
    public String mPlaceOfBirth = "";
    /**
     * Back Side: Date of Birth, in Format YYYYMMDD. Use in CARD and DL
     */
    public String mDateOfBirth = "";
    /**
     * Back Side: Country of Birth, in String
     */
    public String mCountryOfBirth = "";
    /**
     * Front Side: Date Issued. Format YYYY-MM-DD
     */
    public String mFrontDateIssued = "";
    /**
     * Back Side: Date Issued. Format YYYY-MM-DD
     */
    public String mBackDateIssued = "";
    /**
     * Back Side: Date Updated. Format YYYY-MM-DD
     */
    public String mDateUpdated = "";
    /**
     * Front Side: Expiration Date. Common format for all Malaysian Cards is YYYYMMDD, but only the
     * FRMC and FRPRCC has a date format YYYY-MM-DD.
     */
    public String mFrontExpiry = "";
    /**
     * Back Side: Expiration Date. Common format for all Malaysian Cards is YYYYMMDD, but only the
     * FRMC and FRPRCC has a date format YYYY-MM-DD.
     */
    public String mBackExpiry = "";
    /**
     * Back Side: Gold Chip Number
     */
    public String mChipNumber = "";
    /**
     * Front Side: Serial Number
     */
    public String mSerialNumber = "";
    /**
     * Back Side: Employer Information
     */
    public String mEmployerInfo = "";
    /**
     * Back Side: ESectorCodePFDAV1 Value
     */
    public String mSector = "";
    /**
     * Back Side: Occupation Information
     */
    public String mEmploymentOccupation = "";
    /**
     * Back Side: Date Of Application Information
     */
    public String mDateOfApplication = "";
    /**
     * Back Side: Foreign Identification Number
     */
    public String mForeignIdentificationNo = "";
    /**
     * Back Side: Faculty Information
     */
    public String mFacultyInfo = "";
    /**
     * Back Side: Faculty City Zipcode State Value
     */
    public String mFacultyCityZipcodeState = "";
    /**
     * Back Side: Faculty Address
     */
    public String mFacultyAddress = "";

    /**
     * Convert JSON Object Result into XCardResult Object.
     *
     * @param results JSON Object
     * @return XCardResult object, or an empty one if the conversion fails
     */
    public static XCardResult convert(JSONObject results) {
        XCardResult cardResult;
        try {
            Gson gson = new Gson();
            // Gson maps keys by Java field name and ignores keys with no matching field. Missing
            // keys keep their "" initialisers, because the implicit no-argument constructor runs
            // first. For example, {"mCity":"ABC"} yields mCity "ABC" with every other field empty.
            // A key whose JSON value is null sets that field to null.
            cardResult = gson.fromJson(results.toString(), XCardResult.class);
        } catch (Exception e) {
            // The stack trace goes to standard error and nothing is rethrown, so a failed
            // conversion is reported only there.
            e.printStackTrace();
            // Any failure, including a null argument failing on toString, falls back to a new
            // result whose fields are all empty.
            cardResult = new XCardResult();
        }

        return cardResult;
    }

    /**
     * Initialise Empty XCardResult with "-" string.
     *
     * @return XCardResult object
     */
    public static XCardResult initWithTempValue() {
        // Each field assigned below gets "-" on a new object, so the result shows a dash, not a
        // blank, wherever nothing is assigned later.
        XCardResult cardResult = new XCardResult();
        cardResult.mDocumentType = "-";
        cardResult.mDocumentNumber = "-";
        cardResult.mCardNumber = "-";
        cardResult.mArmyNumber = "-";
        cardResult.mBackDocumentNumber = "-";
        cardResult.mFrontName = "-";
        cardResult.mFrontNameOneLine = "-";
        cardResult.mBackName = "-";
        cardResult.mBloodType = "-";
        cardResult.mAddress = "-";
        cardResult.mVillage = "-";
        cardResult.mRTRW = "-";
        cardResult.mDistrict = "-";
        cardResult.mCity = "-";
        cardResult.mProvince = "-";
        cardResult.mState = "-";
        cardResult.mPostCode = "-";
        cardResult.mReligion = "-";
        cardResult.mStatus = "-";
        cardResult.mJob = "-";
        cardResult.mGender = "-";
        cardResult.mCitizenship = "-";
        cardResult.mNationality = "-";
        cardResult.mIssuingCountry = "-";
        cardResult.mRace = "-";
        cardResult.mDrivingLicenseClass = "-";
        cardResult.mPlaceOfBirth = "-";
        cardResult.mDateOfBirth = "-";
        cardResult.mCountryOfBirth = "-";
        cardResult.mFrontDateIssued = "-";
        cardResult.mBackDateIssued = "-";
        cardResult.mDateUpdated = "-";
        cardResult.mFrontExpiry = "-";
        cardResult.mBackExpiry = "-";
        cardResult.mChipNumber = "-";
        cardResult.mSerialNumber = "-";
        cardResult.mEmployerInfo = "-";
        cardResult.mSector = "-";
        cardResult.mEmploymentOccupation = "-";
        cardResult.mDateOfApplication = "-";
        cardResult.mForeignIdentificationNo = "-";
        cardResult.mFacultyInfo = "-";
        cardResult.mFacultyCityZipcodeState = "-";
        cardResult.mFacultyAddress = "-";
        return cardResult;
    }

    /**
     * Initialise Empty Data with "-" string.
     */
    public void filledWithTempValues() {
        // Each field is checked on its own: an empty value becomes "-" and a non-empty one is
        // kept. After a scan, mCity "" turns into "-" while mGender "M" stays "M". Every field
        // must be non-null here, because isEmpty is called on it directly. Calling this twice
        // changes nothing more, since "-" is not empty.
        if (mDocumentType.isEmpty()) {
            mDocumentType = "-";
        }
        if (mDocumentNumber.isEmpty()) {
            mDocumentNumber = "-";
        }
        if (mCardNumber.isEmpty()) {
            mCardNumber = "-";
        }
        if (mArmyNumber.isEmpty()) {
            mArmyNumber = "-";
        }
        if (mBackDocumentNumber.isEmpty()) {
            mBackDocumentNumber = "-";
        }
        if (mFrontName.isEmpty()) {
            mFrontName = "-";
        }
        if (mFrontNameOneLine.isEmpty()) {
            mFrontNameOneLine = "-";
        }
        if (mBackName.isEmpty()) {
            mBackName = "-";
        }
        if (mBloodType.isEmpty()) {
            mBloodType = "-";
        }
        if (mAddress.isEmpty()) {
            mAddress = "-";
        }
        if (mVillage.isEmpty()) {
            mVillage = "-";
        }
        if (mRTRW.isEmpty()) {
            mRTRW = "-";
        }
        if (mDistrict.isEmpty()) {
            mDistrict = "-";
        }
        if (mCity.isEmpty()) {
            mCity = "-";
        }
        if (mProvince.isEmpty()) {
            mProvince = "-";
        }
        if (mState.isEmpty()) {
            mState = "-";
        }
        if (mPostCode.isEmpty()) {
            mPostCode = "-";
        }
        if (mReligion.isEmpty()) {
            mReligion = "-";
        }
        if (mStatus.isEmpty()) {
            mStatus = "-";
        }
        if (mJob.isEmpty()) {
            mJob = "-";
        }
        if (mGender.isEmpty()) {
            mGender = "-";
        }
        if (mCitizenship.isEmpty()) {
            mCitizenship = "-";
        }
        if (mNationality.isEmpty()) {
            mNationality = "-";
        }
        if (mIssuingCountry.isEmpty()) {
            mIssuingCountry = "-";
        }
        if (mRace.isEmpty()) {
            mRace = "-";
        }
        if (mDrivingLicenseClass.isEmpty()) {
            mDrivingLicenseClass = "-";
        }
        if (mPlaceOfBirth.isEmpty()) {
            mPlaceOfBirth = "-";
        }
        if (mDateOfBirth.isEmpty()) {
            // After this, a date field may hold "-" instead of a YYYYMMDD or YYYY-MM-DD value, so
            // code that parses mDateOfBirth, the issue dates or the expiry dates must check for
            // the dash first.
            mDateOfBirth = "-";
        }
        if (mCountryOfBirth.isEmpty()) {
            mCountryOfBirth = "-";
        }
        if (mFrontDateIssued.isEmpty()) {
            mFrontDateIssued = "-";
        }
        if (mBackDateIssued.isEmpty()) {
            mBackDateIssued = "-";
        }
        if (mDateUpdated.isEmpty()) {
            mDateUpdated = "-";
        }
        if (mFrontExpiry.isEmpty()) {
            mFrontExpiry = "-";
        }
        if (mBackExpiry.isEmpty()) {
            mBackExpiry = "-";
        }
        if (mChipNumber.isEmpty()) {
            mChipNumber = "-";
        }
        if (mSerialNumber.isEmpty()) {
            mSerialNumber = "-";
        }
        if (mEmployerInfo.isEmpty()) {
            mEmployerInfo = "-";
        }
        if (mSector.isEmpty()) {
            mSector = "-";
        }
        if (mEmploymentOccupation.isEmpty()) {
            mEmploymentOccupation = "-";
        }
        if (mDateOfApplication.isEmpty()) {
            mDateOfApplication = "-";
        }
        if (mForeignIdentificationNo.isEmpty()) {
            mForeignIdentificationNo = "-";
        }
        if (mFacultyInfo.isEmpty()) {
            mFacultyInfo = "-";
        }
        if (mFacultyCityZipcodeState.isEmpty()) {
            mFacultyCityZipcodeState = "-";
        }
        if (mFacultyAddress.isEmpty()) {
            mFacultyAddress = "-";
        }
    }

    /**
     * Sets the name and recomputes mFrontNameOneLine in one step. This is the only method shown
     * that updates the one-line copy.
     */
    public void setFrontName(String mFrontName) {
        this.mFrontName = mFrontName;
        // The copy is derived from the value just stored, so "LINE ONE\nLINE TWO" gives "LINE ONE
        // LINE TWO". replaceAll treats "\n" as a regex, and that regex matches the newline
        // character.
        this.mFrontNameOneLine = this.mFrontName.replaceAll("\n", " ");
    }

    /**
     * Serialises all public fields under their Java names, producing JSON that convert can read
     * back into a result with the same values.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
