package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer;
import com.microblink.entities.recognizers.blinkid.mrtd.MrzResult;
import com.valvano.reader.Model.XCardResult;

import image.BitmapUtils;

public class MrzMapper extends BaseCardMapper {
    public static void fillFromMrz(XCardResult card, BlinkIdCombinedRecognizer.Result r) {
        MrzResult mrz = r.z();
        card.mNationality = BaseCardMapper.toNationality(mrz.g().trim());
        card.mBackExpiry = BitmapUtils.formatDate(mrz.b().d(), "","yyyy-MM-dd");

        // MRZ 证件号码
        card.mBackDocumentNumber = mrz.c().replace("<", "").trim();

        // DOB
        com.microblink.results.date.Date date = mrz.a().c();
        if (date != null) {
            // 转换为 yyyy-MM-dd
            card.mDateOfBirth = BitmapUtils.formatDate( date.toString(), "dd.MM.yyyy.", "yyyy-MM-dd");

        }
    }

    public static void fillJordanId(XCardResult card, BlinkIdCombinedRecognizer.Result r) {
        card.mDocumentType = "JordanID";
        card.mDocumentNumber = r.A().trim();
        card.setFrontName(r.y().trim());

        // 性别
        card.mGender = r.D().trim();

        // DOB
        card.mDateOfBirth = BitmapUtils.formatDate(r.p().d(), "dd/MM/yyyy", "yyyy-MM-dd");
    }
}
