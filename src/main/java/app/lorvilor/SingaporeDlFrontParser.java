/*
 * Copies a Singapore driving licence front-side result into an XCardResult: the licence number and
 * trimmed name, plus three dates rebuilt from their original strings into yyyy-MM-dd. The birth
 * date goes through convertPastDate, while the issue and expiry dates go through formatDate.
 */
package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.singapore.SingaporeDlFrontRecognizer;
import com.valvano.reader.Model.XCardResult;
import image.BitmapUtils;

public class SingaporeDlFrontParser extends BaseCardMapper {
    public static void fillFields(XCardResult cardResult, SingaporeDlFrontRecognizer.Result singaporeIdFrontResult){
        cardResult.mDocumentType = singaporeIdFrontResult.toString();
        cardResult.mDocumentNumber = singaporeIdFrontResult.getLicenceNumber().trim();
        cardResult.setFrontName(  singaporeIdFrontResult.getName().trim());
        cardResult.mDateOfBirth = BitmapUtils.convertPastDate(singaporeIdFrontResult.getBirthDate().getOriginalDateString(),
                "", "yyyy-MM-dd");
        cardResult.mFrontDateIssued = BitmapUtils.formatDate(singaporeIdFrontResult.getIssueDate().getOriginalDateString(),
                "", "yyyy-MM-dd");
        cardResult.mFrontExpiry = BitmapUtils.formatDate(singaporeIdFrontResult.getValidTill().getOriginalDateString(),
                "", "yyyy-MM-dd");
    }
}
