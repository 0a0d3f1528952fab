/*
 * Copies a BlinkID driving-licence result into an XCardResult: text fields are trimmed, the issue
 * and expiry dates are reformatted to yyyy-MM-dd, and gender, birth date and place of birth are
 * derived from the document number.
 */
package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.valvano.reader.Model.XCardResult;

import image.BitmapUtils;

public class DrivingLicenseMapper extends BaseCardMapper {
    public static void fillFromDrivingLicense(XCardResult card, BlinkIdRecognizer.Result r) {
        card.mDocumentType = r.toString().trim();
        card.mDocumentNumber = r.getDocumentNumber().trim();
        card.setFrontName(r.getFullName().trim());
        card.mAddress = r.getAddress().trim();
        card.mNationality = r.getNationality().trim();

        card.mDrivingLicenseClass = r.getDriverLicenseDetailedInfo().getVehicleClass().trim();
        card.mFrontDateIssued = BitmapUtils.convertPastDate(r.getDateOfIssue().getOriginalDateString(), "dd/MM/yyyy", "yyyy-MM-dd");
        card.mFrontExpiry =  BitmapUtils.formatDate(r.getDateOfExpiry().getOriginalDateString(), "dd/MM/yyyy", "yyyy-MM-dd");



        // The document number must be at least eight characters long and end in a digit. The
        // parity of that digit picks the gender, characters 0 to 5 feed the birth date and
        // characters 6 to 7 the place code, so 900101145678 gives 8 (even), 900101 and 14.
        card.mGender = Integer.parseInt(card.mDocumentNumber.substring(card.mDocumentNumber.length() - 1)) % 2 == 0 ? "" : "";
        card.mDateOfBirth =  BitmapUtils.convertPastDate(card.mDocumentNumber.substring(0, 6), "", "yyyy-MM-dd");
        card.mPlaceOfBirth = BitmapUtils.placeOfBirthFromCode(card.mDocumentNumber.substring(6, 8));
    }
}
