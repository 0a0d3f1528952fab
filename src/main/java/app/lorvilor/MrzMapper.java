/*
 * Fills card fields from a combined BlinkID result. fillFromMrz takes nationality, back expiry,
 * back document number and, when the MRZ holds a birth date, the birth date from the MRZ part.
 * fillJordanId sets the front identity fields for a Jordan ID.
 */
package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.valvano.reader.Model.XCardResult;

import image.BitmapUtils;

public class MrzMapper extends BaseCardMapper {
    public static void fillFromMrz(XCardResult card, BlinkIdCombinedRecognizer.Result r) {
        MrzResult mrz = r.getMrzResult();
        card.mNationality = BaseCardMapper.toNationality(mrz.getNationality().trim());
        card.mBackExpiry = BitmapUtils.formatDate(mrz.getDateOfExpiry().getOriginalDateString(), "","yyyy-MM-dd");

        // MRZ 证件号码
        card.mBackDocumentNumber = mrz.getDocumentNumber().replace("<", "").trim();

        // DOB
        com.microblink.results.date.Date date = mrz.getDateOfBirth().getDate();
        // The birth date is only overwritten when the MRZ date parsed, and its toString text is
        // read with the dd.MM.yyyy. pattern.
        if (date != null) {
            // 转换为 yyyy-MM-dd
            card.mDateOfBirth = BitmapUtils.formatDate( date.toString(), "dd.MM.yyyy.", "yyyy-MM-dd");

        }
    }

    public static void fillJordanId(XCardResult card, BlinkIdCombinedRecognizer.Result r) {
        card.mDocumentType = "JordanID";
        // The personal ID number is used here rather than the document number, and sex is stored
        // trimmed as returned.
        card.mDocumentNumber = r.getPersonalIdNumber().trim();
        card.setFrontName(r.getFullName().trim());

        // 性别
        card.mGender = r.getSex().trim();

        // DOB
        card.mDateOfBirth = BitmapUtils.formatDate(r.getDateOfBirth().getOriginalDateString(), "dd/MM/yyyy", "yyyy-MM-dd");
    }
}
