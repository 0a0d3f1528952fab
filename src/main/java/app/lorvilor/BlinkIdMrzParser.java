/*
 * Maps the machine-readable-zone part of a BlinkIdRecognizer result onto an XCardResult in one
 * static method. It copies document type, number, name, gender, nationality, expiry, card number,
 * issuer and birth date. The '<' filler is removed from number, name and the first optional field,
 * and dates are reformatted through BitmapUtils.
 */
package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.valvano.reader.Model.XCardResult;
import image.BitmapUtils;

public class BlinkIdMrzParser extends BaseCardMapper {
    public static void fillMrzFields(XCardResult cardResult, BlinkIdRecognizer.Result mrzResult){
        cardResult.mDocumentType = mrzResult.getMrzResult().getDocumentType().toString();
        cardResult.mDocumentNumber = mrzResult.getMrzResult().getDocumentNumber().replace("<", "");
        // Name order depends on nationality: when the nationality string is empty the secondary ID
        // comes first, otherwise the primary ID does, joined by one space. With primary "SMITH"
        // and secondary "JOHN" this gives "JOHN SMITH" or "SMITH JOHN".
        cardResult.setFrontName(mrzResult.getMrzResult().getNationality().equalsIgnoreCase("") ?
                mrzResult.getMrzResult().getSecondaryId() + " " + mrzResult.getMrzResult().getPrimaryId():
                mrzResult.getMrzResult().getPrimaryId() + " " + mrzResult.getMrzResult().getSecondaryId());
        // A second pass removes '<' filler from the joined name and trims it, which also drops the
        // joining space when one of the IDs is empty.
        cardResult.setFrontName( cardResult.mFrontName.replace("<", "").trim());
        cardResult.mGender = mrzResult.getMrzResult().getGender();
        cardResult.mNationality = BaseCardMapper.toNationality(mrzResult.getMrzResult().getNationality());
        cardResult.mFrontExpiry = BitmapUtils.formatDate(mrzResult.getMrzResult().getDateOfExpiry().getOriginalDateString(),
                "", "yyyy-MM-dd");
        cardResult.mCardNumber = mrzResult.getMrzResult().getOpt1().replace("<", "");
        cardResult.mIssuingCountry = mrzResult.getMrzResult().getIssuer();
        // The birth date is written only when the parsed date object exists; otherwise
        // mDateOfBirth keeps its earlier value. Its toString form is converted with the patterns
        // dd.MM.yyyy. and yyyy-MM-dd.
        com.microblink.results.date.Date dateOfBirth = mrzResult.getMrzResult().getDateOfBirth().getDate();
        if (dateOfBirth != null) {
            cardResult.mDateOfBirth = BitmapUtils.formatDate(dateOfBirth.toString(),
                    "dd.MM.yyyy.", "yyyy-MM-dd");
        }
    }
}
