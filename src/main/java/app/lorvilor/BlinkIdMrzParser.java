package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.valvano.reader.Model.XCardResult;
import image.BitmapUtils;

public class BlinkIdMrzParser extends BaseCardMapper {
    public static void fillMrzFields(XCardResult cardResult, BlinkIdRecognizer.Result mrzResult){
        cardResult.mDocumentType = mrzResult.x().d().toString();
        cardResult.mDocumentNumber = mrzResult.x().c().replace("<", "");
        cardResult.setFrontName(mrzResult.x().g().equalsIgnoreCase("") ?
                mrzResult.x().j() + " " + mrzResult.x().i():
                mrzResult.x().i() + " " + mrzResult.x().j());
        cardResult.setFrontName( cardResult.mFrontName.replace("<", "").trim());
        cardResult.mGender = mrzResult.x().e();
        cardResult.mNationality = BaseCardMapper.toNationality(mrzResult.x().g());
        cardResult.mFrontExpiry = BitmapUtils.formatDate(mrzResult.x().b().e(),
                "", "yyyy-MM-dd");
        cardResult.mCardNumber = mrzResult.x().h().replace("<", "");
        cardResult.mIssuingCountry = mrzResult.x().f();
        com.microblink.results.date.Date dateOfBirth = mrzResult.x().a().c();
        if (dateOfBirth != null) {
            cardResult.mDateOfBirth = BitmapUtils.formatDate(dateOfBirth.toString(),
                    "dd.MM.yyyy.", "yyyy-MM-dd");
        }
    }
}
