/*
 * Maps a BlinkID Indonesian ID result into an XCardResult. Most text fields are trimmed and the
 * dd-MM-yyyy dates are reformatted to yyyy-MM-dd. Province and city come from the first two lines
 * of the additional address information.
 */
package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.valvano.reader.Model.XCardResult;

import image.BitmapUtils;

public class IndonesianIdMapper {
    public static void mapIndonesianId(XCardResult card, BlinkIdRecognizer.Result r) {
        // ---------- 文档基础 ----------
        card.mDocumentType = r.toString().trim();
        card.mDocumentNumber = r.getDocumentNumber().trim();
        card.setFrontName(r.getFullName().trim());

        // ---------- 公民身份证 ----------
        card.mAddress = r.getAddress().trim();
        // Sex is compared case-insensitively with LAKI-LAKI to choose the gender value.
        card.mGender = r.getSex().equalsIgnoreCase("LAKI-LAKI")
                ? "" : "";
        card.mStatus = r.getMaritalStatus().trim();
        card.mReligion = r.getReligion().trim();
        card.mEmploymentOccupation = r.getProfession().trim();
        card.mPlaceOfBirth = r.getPlaceOfBirth();
        card.mCitizenship = r.getNationality().trim();
        // 有效期
        card.mFrontExpiry =  BitmapUtils.formatDate(r.getDateOfExpiry().getOriginalDateString(), "dd-MM-yyyy", "yyyy-MM-dd");
        // 出生日期
        card.mDateOfBirth = BitmapUtils.convertPastDate(r.getDateOfBirth().getOriginalDateString(), "dd-MM-yyyy", "yyyy-MM-dd");

        // ---------- City & Province ----------
        String fullAddr = r.getAdditionalAddressInformation();
        // The first line becomes the province and the second the city. With only one line, neither
        // field is set and earlier values stay.
        String[] addrParts = fullAddr.split("\n");
        if (addrParts.length > 1) {
            card.mCity = addrParts[1].trim();
            card.mProvince = addrParts[0].trim();
        }
    }
}
