package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.singapore.SingaporeDlFrontRecognizer;
import com.valvano.reader.Model.XCardResult;
import image.BitmapUtils;

public class SingaporeDlFrontParser extends BaseCardMapper {
    public static void fillFields(XCardResult cardResult, SingaporeDlFrontRecognizer.Result singaporeIdFrontResult){
        cardResult.mDocumentType = singaporeIdFrontResult.toString();
        cardResult.mDocumentNumber = singaporeIdFrontResult.o().trim();
        cardResult.setFrontName(  singaporeIdFrontResult.p().trim());
        cardResult.mDateOfBirth = BitmapUtils.convertPastDate(singaporeIdFrontResult.k().e(),
                "", "yyyy-MM-dd");
        cardResult.mFrontDateIssued = BitmapUtils.formatDate(singaporeIdFrontResult.n().e(),
                "", "yyyy-MM-dd");
        cardResult.mFrontExpiry = BitmapUtils.formatDate(singaporeIdFrontResult.q().e(),
                "", "yyyy-MM-dd");
    }
}
