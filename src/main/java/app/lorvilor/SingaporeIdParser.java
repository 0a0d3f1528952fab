package app.lorvilor;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdBackRecognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdFrontRecognizer;
import com.valvano.reader.Model.XCardResult;
import image.BitmapUtils;

public class SingaporeIdParser extends BaseCardMapper {
    public static void fillSideFields(XCardResult cardResult,
                                      Recognizer.Result result, boolean isBackSide){
        if(isBackSide){
            SingaporeIdBackRecognizer.Result singaporeIdBackResult = (SingaporeIdBackRecognizer.Result) result;
            cardResult.mBackDocumentNumber = singaporeIdBackResult.n().trim();
            cardResult.mAddress = singaporeIdBackResult.k().trim();
            cardResult.mDateUpdated = BitmapUtils.formatDate(singaporeIdBackResult.l().e(),
                    "", "yyyy-MM-dd");
            cardResult.mBloodType = singaporeIdBackResult.m().trim();
            cardResult.mFrontDateIssued = BitmapUtils.formatDate(singaporeIdBackResult.o().e(),
                    "", "yyyy-MM-dd");
        }else{

            SingaporeIdFrontRecognizer.Result singaporeIdFrontResult = (SingaporeIdFrontRecognizer.Result)result;
            cardResult.mDocumentType = singaporeIdFrontResult.toString().trim();
            cardResult.mDocumentNumber = singaporeIdFrontResult.o().trim();
            cardResult.setFrontName(  singaporeIdFrontResult.p().trim());
            cardResult.mGender = singaporeIdFrontResult.r().trim();
            cardResult.mRace = singaporeIdFrontResult.q().trim();
            cardResult.mCountryOfBirth = singaporeIdFrontResult.k().trim();

            cardResult.mDateOfBirth = BitmapUtils.convertPastDate(singaporeIdFrontResult.l().e(),
                    "", "yyyy-MM-dd");
        }
    }
}
