package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.valvano.reader.Model.XCardResult;

import image.BitmapUtils;

public class DrivingLicenseMapper extends BaseCardMapper {
    public static void fillFromDrivingLicense(XCardResult card, BlinkIdRecognizer.Result r) {
        card.mDocumentType = r.toString().trim();
        card.mDocumentNumber = r.r().trim();
        card.setFrontName(r.v().trim());
        card.mAddress = r.l().trim();
        card.mNationality = r.y().trim();

        card.mDrivingLicenseClass = r.s().c().trim();
        card.mFrontDateIssued = BitmapUtils.convertPastDate(r.q().e(), "dd/MM/yyyy", "yyyy-MM-dd");
        card.mFrontExpiry =  BitmapUtils.formatDate(r.p().e(), "dd/MM/yyyy", "yyyy-MM-dd");



        card.mGender = Integer.parseInt(card.mDocumentNumber.substring(card.mDocumentNumber.length() - 1)) % 2 == 0 ? "" : "";
        card.mDateOfBirth =  BitmapUtils.convertPastDate(card.mDocumentNumber.substring(0, 6), "", "yyyy-MM-dd");
        card.mPlaceOfBirth = BitmapUtils.placeOfBirthFromCode(card.mDocumentNumber.substring(6, 8));
    }
}
