/*
 * Fills an XCardResult from either side of a Singapore identity card in one static method, where
 * the caller's isBackSide flag chooses both the branch and the cast. The back supplies card
 * number, address, address-change date, blood group and issue date. The front supplies identity
 * number, name, sex, race, country of birth and birth date, with every string trimmed.
 */
package app.lorvilor;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdBackRecognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdFrontRecognizer;
import com.valvano.reader.Model.XCardResult;
import image.BitmapUtils;

public class SingaporeIdParser extends BaseCardMapper {
    /**
     * The result must match isBackSide. A front result passed with true, or a back result passed
     * with false, makes the cast throw ClassCastException before any field is written.
     */
    public static void fillSideFields(XCardResult cardResult,
                                      Recognizer.Result result, boolean isBackSide){
        if(isBackSide){
            SingaporeIdBackRecognizer.Result singaporeIdBackResult = (SingaporeIdBackRecognizer.Result) result;
            cardResult.mBackDocumentNumber = singaporeIdBackResult.getCardNumber().trim();
            cardResult.mAddress = singaporeIdBackResult.getAddress().trim();
            // Back-side dates are reformatted from the recognizer's original strings to yyyy-MM-dd
            // with formatDate; only the front-side birth date uses convertPastDate.
            cardResult.mDateUpdated = BitmapUtils.formatDate(singaporeIdBackResult.getAddressChangeDate().getOriginalDateString(),
                    "", "yyyy-MM-dd");
            cardResult.mBloodType = singaporeIdBackResult.getBloodGroup().trim();
            cardResult.mFrontDateIssued = BitmapUtils.formatDate(singaporeIdBackResult.getDateOfIssue().getOriginalDateString(),
                    "", "yyyy-MM-dd");
        }else{

            SingaporeIdFrontRecognizer.Result singaporeIdFrontResult = (SingaporeIdFrontRecognizer.Result)result;
            cardResult.mDocumentType = singaporeIdFrontResult.toString().trim();
            cardResult.mDocumentNumber = singaporeIdFrontResult.getIdentityCardNumber().trim();
            cardResult.setFrontName(  singaporeIdFrontResult.getName().trim());
            cardResult.mGender = singaporeIdFrontResult.getSex().trim();
            cardResult.mRace = singaporeIdFrontResult.getRace().trim();
            cardResult.mCountryOfBirth = singaporeIdFrontResult.getCountryOfBirth().trim();

            cardResult.mDateOfBirth = BitmapUtils.convertPastDate(singaporeIdFrontResult.getDateOfBirth().getOriginalDateString(),
                    "", "yyyy-MM-dd");
        }
    }
}
