/*
 * Copies fields from a combined front-and-back BlinkID result into an XCardResult, with one static
 * method per card side, each overwriting only the fields it sets. The back method fills two
 * document numbers. The front method fills identity fields and splits the multi-line address into
 * address, city, post code and state. It also derives date and place of birth from the
 * dash-separated parts of the document number it has just stored.
 */
package app.lorvilor;

import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer;
import com.valvano.reader.Model.XCardResult;
import image.BitmapUtils;

public class BlinkIdCombinedParser extends BaseCardMapper {

    /**
     * The optional additional number goes to mBackDocumentNumber and the additional number to
     * mBackDocumentNumberOld; both are trimmed, so a null from the result would throw
     * NullPointerException.
     */
    public static void fillBackFields(XCardResult cardResult, BlinkIdCombinedRecognizer.Result blinkIdCombinedResult){
        cardResult.mBackDocumentNumber = blinkIdCombinedResult.getDocumentOptionalAdditionalNumber().trim();
        cardResult.mBackDocumentNumberOld = blinkIdCombinedResult.getDocumentAdditionalNumber().trim();
    }
    public static void fillFrontFields(XCardResult cardResult, BlinkIdCombinedRecognizer.Result blinkIdCombinedResult){
        cardResult.mDocumentType = "";
        cardResult.mDocumentNumber = blinkIdCombinedResult.getDocumentNumber().trim();
        cardResult.mArmyNumber = blinkIdCombinedResult.getPersonalIdNumber().trim();
        cardResult.setFrontName( blinkIdCombinedResult.getFullName().trim());
        // The address is parsed only when it is non-empty; otherwise mAddress, mCity, mPostCode
        // and mState keep whatever values they already had.
        if(!blinkIdCombinedResult.getAddress().isEmpty()) {
            String[] addressArr = blinkIdCombinedResult.getAddress().trim().split("\n");
            StringBuilder stringBuilder = new StringBuilder();
            // Every line except the last two forms the street address, each followed by a newline
            // that the final trim strips from the end. With four lines A, B, C, D the address
            // becomes "A\nB". With two or fewer lines the loop never runs and mAddress ends up
            // empty.
            for (int i = 0; i < addressArr.length - 2; i++) {
                stringBuilder.append(addressArr[i]);
                stringBuilder.append("\n");
            }
            cardResult.mAddress = stringBuilder.toString().replaceAll("", "").
                    replaceAll("", "").trim();
            // The last line is taken as the state and the one before it as post code plus city, so
            // at least three lines are needed; with exactly two, both lines are dropped.
            if (addressArr.length > 2) {
                cardResult.mState = toStateName(addressArr[addressArr.length - 1]);
                String[] arr = splitPostCodeAndCity(addressArr[addressArr.length - 2]);
                // splitPostCodeAndCity may return null, which leaves city and post code untouched.
                // Otherwise index 0 is the post code and index 1 the city, and a null element
                // becomes an empty string.
                if (arr != null) {
                    cardResult.mCity = arr[1] == null ? "" : arr[1];
                    cardResult.mPostCode = arr[0] == null? "":arr[0];
                }
            }
        }
        cardResult.mReligion = blinkIdCombinedResult.getReligion();
        cardResult.mGender = BitmapUtils.parseGender(blinkIdCombinedResult.getSex());

        // mDocumentNumber was set above from a trimmed string, so it is non-null here. A value
        // "P1-P2-P3" splits into three parts: P1, with spaces removed, goes to convertPastDate as
        // the birth date, and P2 goes to placeOfBirthFromCode. Without a dash only one part exists
        // and both fields stay unchanged.
        String[] dobpobArr = cardResult.mDocumentNumber.split("-");
        if (dobpobArr.length > 1) {
            cardResult.mDateOfBirth = BitmapUtils.convertPastDate(dobpobArr[0].replaceAll(" ", ""),
                    "", "");
            cardResult.mPlaceOfBirth = BitmapUtils.placeOfBirthFromCode(dobpobArr[1]);
        }
    }

}
