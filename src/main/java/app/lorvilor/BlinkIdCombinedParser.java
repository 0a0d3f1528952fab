package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer;
import com.valvano.reader.Model.XCardResult;
import image.BitmapUtils;

public class BlinkIdCombinedParser extends BaseCardMapper {

    public static void fillBackFields(XCardResult cardResult, BlinkIdCombinedRecognizer.Result blinkIdCombinedResult){
        cardResult.mBackDocumentNumber = blinkIdCombinedResult.s().trim();
        cardResult.mBackDocumentNumberOld = blinkIdCombinedResult.q().trim();
    }
    public static void fillFrontFields(XCardResult cardResult, BlinkIdCombinedRecognizer.Result blinkIdCombinedResult){
        cardResult.mDocumentType = "";
        cardResult.mDocumentNumber = blinkIdCombinedResult.r().trim();
        cardResult.mArmyNumber = blinkIdCombinedResult.A().trim();
        cardResult.setFrontName( blinkIdCombinedResult.y().trim());
        if(!blinkIdCombinedResult.k().isEmpty()) {
            String[] addressArr = blinkIdCombinedResult.k().trim().split("\n");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < addressArr.length - 2; i++) {
                stringBuilder.append(addressArr[i]);
                stringBuilder.append("\n");
            }
            cardResult.mAddress = stringBuilder.toString().replaceAll("", "").
                    replaceAll("", "").trim();
            if (addressArr.length > 2) {
                cardResult.mState = toStateName(addressArr[addressArr.length - 1]);
                String[] arr = splitPostCodeAndCity(addressArr[addressArr.length - 2]);
                if (arr != null) {
                    cardResult.mCity = arr[1] == null ? "" : arr[1];
                    cardResult.mPostCode = arr[0] == null? "":arr[0];
                }
            }
        }
        cardResult.mReligion = blinkIdCombinedResult.C();
        cardResult.mGender = BitmapUtils.parseGender(blinkIdCombinedResult.D());

        String[] dobpobArr = cardResult.mDocumentNumber.split("-");
        if (dobpobArr.length > 1) {
            cardResult.mDateOfBirth = BitmapUtils.convertPastDate(dobpobArr[0].replaceAll(" ", ""),
                    "", "");
            cardResult.mPlaceOfBirth = BitmapUtils.placeOfBirthFromCode(dobpobArr[1]);
        }
    }

}
