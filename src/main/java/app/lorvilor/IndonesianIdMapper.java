package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.valvano.reader.Model.XCardResult;

import image.BitmapUtils;

public class IndonesianIdMapper {
    public static void mapIndonesianId(XCardResult card, BlinkIdRecognizer.Result r) {
        // ---------- 文档基础 ----------
        card.mDocumentType = r.toString().trim();
        card.mDocumentNumber = r.r().trim();
        card.setFrontName(r.v().trim());

        // ---------- 公民身份证 ----------
        card.mAddress = r.l().trim();
        card.mGender = r.D().equalsIgnoreCase("LAKI-LAKI")
                ? "" : "";
        card.mStatus = r.w().trim();
        card.mReligion = r.C().trim();
        card.mEmploymentOccupation = r.A().trim();
        card.mPlaceOfBirth = r.z();
        card.mCitizenship = r.y().trim();
        // 有效期
        card.mFrontExpiry =  BitmapUtils.formatDate(r.p().e(), "dd-MM-yyyy", "yyyy-MM-dd");
        // 出生日期
        card.mDateOfBirth = BitmapUtils.convertPastDate(r.o().e(), "dd-MM-yyyy", "yyyy-MM-dd");

        // ---------- City & Province ----------
        String fullAddr = r.k();
        String[] addrParts = fullAddr.split("\n");
        if (addrParts.length > 1) {
            card.mCity = addrParts[1].trim();
            card.mProvince = addrParts[0].trim();
        }
    }
}
