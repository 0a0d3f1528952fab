/*
 * Catalogue of error strings, each formed as a numeric code, a hyphen and a readable message,
 * grouped by comments into SDK-side, server-side and hologram or card-check families. The code is
 * the text before the first hyphen. It runs from three digits, such as 109, to four, such as 4101,
 * so it cannot be cut out at a fixed width. Entries containing %s are meant for String.format with
 * one argument: SDK_RESPONSE_IMAGE_CREATION formatted with "Selfie" gives "306-Unable to upload
 * Selfie Image to server for processing."
 */
package com.valvano.reader.Model.Enum;

/**
 * Holds only static String constants, and no code appears twice among them. A code belongs to the
 * group it is declared in, not to a strict numeric range: the block headed 400-500 also holds 525,
 * and the 410-420 checks sit beside 406 to 409 and 4101 to 4109. A %s entry passed to
 * String.format with no argument throws MissingFormatArgumentException, and shown as plain text it
 * keeps the literal %s. SDK_RESPONSE_MYKAD_INVALID formatted with "text" becomes "419-text".
 */
public class ErrorCode {

    /*
     * SDK SIDE
     *
     * Errors in SDK decision
     *
     */

    //300-499 MBSDK side error

    /**
     * Handle SDK Access Token Error during Initialisation.
     */
    public static final String SDK_RESPONSE_TOKEN_ERROR = "300-Unable to Require Access Token. Please try again later.";
    /**
     * Handle SDK License Error during Initialisation.
     */
    public static final String SDK_RESPONSE_LICENSE_ERROR = "301-Unable to initialise SDK License based on the inputted License.";
    /**
     * Handle SDK Does Not Have Auto Focus Lens.
     */
    public static final String SDK_RESPONSE_NO_AUTO_FOCUS = "302-Camera Hardware has not Auto Focus Supported.";
    /**
     * Handle SDK Missing Camera.
     */
    public static final String SDK_RESPONSE_NO_CAMERA_SUPPORT = "303-No Access to Camera is detected.";
    /**
     * Handle SDK Unknown Errors.
     */
    public static final String SDK_RESPONSE_UNKNOWN_ERROR = "304-Unknown Error in initialising SDK.";

    /**
     * Handle SDK Unable to Submit Initial Data to Server.
     */
    public static final String SDK_RESPONSE_PRE_DEPLOY_ERROR = "305-Unable to submit initial data for text similarity.";
    /**
     * Handle SDK Unable to Upload Image to Server.
     */
    public static final String SDK_RESPONSE_IMAGE_CREATION = "306-Unable to upload %s Image to server for processing.";
    /**
     * Handle SDK Unable to Check Image File.
     */
    public static final String SDK_RESPONSE_IMAGE_MISSING = "307-%s Image was not captured correctly. Please try again.";
    /**
     * Handle SDK Unable to Read Landmark Data.
     */
    public static final String SDK_RESPONSE_LANDMARK_ERROR = "308-Unable to process Landmark Details from ID Card.";
    /**
     * Handle SDK Unable to Read IC Number Data from Users.
     */
    public static final String SDK_RESPONSE_IC_NUMBER_MISSING = "309-Unable to capture IC Number. Please scan again.";
    /**
     * Handle SDK Unable to Read Scanner Data from SDK.
     */
    public static final String SDK_RESPONSE_SCANNER_RESULTS_ERROR = "310-Unable to process Scanning Results from SDKs.";
    /**
     * Handle SDK Unable to Save Scanner Result.
     */
    public static final String SDK_RESPONSE_SAVE_DATA_ERROR = "311-Unable to commit Scanner Result to Server.";
    /**
     * Handle SDK Unable to Require Face Match Reference Image.
     */
    public static final String SDK_RESPONSE_FACE_REFERENCE_MISSING = "312-Missing Reference Image to be compared against Selfie.";
    /**
     * Handle SDK Unable to Process Face Match Data.
     */
    public static final String SDK_RESPONSE_FACE_MATCH_ERROR = "313-Unable to process Selfie Image for Face Match.";
    /**
     * Handle SDK Unable to Process Face Liveness Data.
     */
    public static final String SDK_RESPONSE_FACE_LIVENESS_ERROR = "314-Unable to process Face Liveness.";
    /**
     * Handle SDK Unable to Save Face Match Data.
     */
    public static final String SDK_RESPONSE_SAVE_FACE_ERROR = "315-Unable to commit Face Match Result to Server.";
    /**
     * Handle SDK Unable to Process Barcode Data.
     */
    public static final String SDK_RESPONSE_BARCODE_ERROR = "316-Unable to process Barcode Image.";
    /**
     * Handle SDK Unable to Process Signature Image.
     */
    public static final String SDK_RESPONSE_SIGNATURE_ERROR = "317-Unable to process Signature Image.";
    /**
     * Handle SDK Unable to Verify Card ID.
     */
    public static final String SDK_RESPONSE_VERIFY_ID_ERROR = "318-Unable to Verify ID in the Server. Please try again later.";
    /**
     * Handle SDK Unable to Request KBA Data.
     */
    public static final String SDK_RESPONSE_KBA_REQUEST_ERROR = "319-Unable to Request KBA from the Server. Please try again later.";
    /**
     * Handle SDK Unable to Verify KBA Verification.
     */
    public static final String SDK_RESPONSE_KBA_VERIFY_ERROR = "320-Unable to Verify KBA in the Server. Please try again later.";
    /**
     * Handle SDK Unable to Capture Image.
     */
    public static final String SDK_RESPONSE_CAMERA_NOT_READY = "321-Camera not Ready for Image Capture. Please try again.";
    /**
     * Handle SDK Unable to Save Text Similarity Data.
     */
    public static final String SDK_RESPONSE_POST_DEPLOY_ERROR = "322-Unable to submit post data for text similarity.";

    /*
     * 400-500 SDK
     */

    /**
     * Handle SDK Hardcoded InputClass Error
     */
    public static final String SDK_RESPONSE_CLASS_ERROR = "400-Inputted Class is not Instance of %s.";
    /**
     * Handle SDK License Expired Date Issue.
     */
    public static final String SDK_RESPONSE_LICENSE_EXPIRY = "402-API Key License Expired. Please contact Examplesoft Admin.";
    /**
     * Handle SDK Attempt Retry Limitation.
     */
    public static final String SDK_RESPONSE_RETRY_REACHED = "404-Maximum Number of Retry for this feature has been reached.";
    /**
     * Handle SDK Product Service Subscription Denied.
     */
    public static final String SDK_RESPONSE_NO_ACCESS = "401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge";

    /**
     * Handle SDK Detecting Possible Root Devices.
     */
    public static final String SDK_RESPONSE_POSSIBLE_ROOT = "525-Possible Root Device.";

    /**
     * Handle Scanner Error: Produce Null OCR Results
     */
    public static final String SERVER_RESPONSE_NULL_OCR = "601-Scanner produces null OCR Results";
    /**
     * Handle Scanner Error: Multi frames Scanner Fail
     */
    public static final String SERVER_RESPONSE_MULTIFRAME_FAIL = "602-Multi frames Scanner Fail";
    /**
     * Handle Scanner Error: Single frame Scanner Fail
     */
    public static final String SERVER_RESPONSE_SINGLEFRAME_FAIL = "603-Single frame Scanner Fail";

    /***
     * CCRIS Server Response Error.
     */
    public static final String SERVER_CCRIS_TIMEOUT            = "109-CCRIS Server Timeout.";

    /**
     * Access Token Expiration Code.
     */
    public static final String SERVER_ACCESS_TOKEN_EXPIRED = "504-Server Access Token has expired. Kindly refresh the Access Token.";
    /**
     * Handle Server Message Fail.
     */
    public static final String SERVER_RESPONSE_FAIL_MESSAGE = "501-Fail Response by Server. Refer to Debug Logs.";
    /**
     * Handle Server Response is not JSON.
     */
    public static final String SERVER_RESPONSE_FAIL_JSON = "502-Decrypted Response from Server is not JSON format.";
    /**
     * Handle Server Response Internal Error.
     */
    public static final String SERVER_RESPONSE_NETWORK_FAIL = "500-Server Response is Fatal. Internal Server Error.";
    /**
     * Handle Server Request is not JSON.
     */
    public static final String SERVER_REQUEST_FAIL_JSON = "503-Unable to create JSON Request. Unable to encrypt request body.";

    /**
     * Invalid Record from server processing
     */
    public static final String SERVER_RESPONSE_INVALID_RECORD = "101-Invalid Record.";
    /**
     * Handle Hologram Session Mismatch
     */
    public static final String SERVER_RESPONSE_HOLOGRAM_MISMATCHED = "406-Hologram Server have detected possible different MyKad submitted for this Session.";
    /**
     * Handle Hologram Session Expired
     */
    public static final String SERVER_RESPONSE_HOLOGRAM_EXPIRED = "408-Hologram Server Session Expired.";
    /**
     * Handle Hologram Session Unknown Error
     */
    public static final String SERVER_RESPONSE_HOLOGRAM_UNKNOWN_ERROR = "409-Hologram Server Produce Unknown Error. ";

    /*
     * 4100-4200 SDK Hologram
     */

    /**
     * Handle SDK Processing Hologram Error
     */
    public static final String SDK_RESPONSE_HOLOGRAM_ERROR  = "4101-Error Processing Hologram Image.";
    /**
     * Handle Scanner has detected; Old MyKad Possibility
     */
    public static final String SDK_RESPONSE_POSSIBLE_OLD    = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
    /**
     * Handle Scanner has detected; Processing Face Error
     */
    public static final String SDK_RESPONSE_FACE_NOT_COMPARABLE = "4103-ID Card's Photo image is not clear.";

    /**
     * Handle Scanner has Closed from App Issue Decision
     */
    public static final String SDK_RESPONSE_HOLOGRAM_CLOSE = "4104-App side decided to close the scanner for fail reason.";
    /**
     * Handle Scanner has detected: Processing Material Image Error
     */
    public static final String SDK_RESPONSE_MATERIAL_ERROR = "4105-Error Processing Material Image.";
    /**
     * Handle Scanner has detected: Comparing Faces Error not Comparable
     */
    public static final String SDK_RESPONSE_FACE_UNABLE_COMPARE = "4106-Unable to compare ID Card's Photo Image.";
    /**
     * Handle Scanner has detected; Possible MyPOCA
     */
    public static final String SDK_RESPONSE_POSSIBLE_MYPOCA = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
    /**
     * Handle Scanner has detected; Possible MyPR
     */
    public static final String SDK_RESPONSE_POSSIBLE_MYPR   = "4108-MyKad Version Checks show high probability of MyPR being detected.";
    /**
     * Handle Scanner has detected; Possible MyKas
     */
    public static final String SDK_RESPONSE_POSSIBLE_MYKAS  = "4109-MyKad Version Checks show high probability of MyKas being detected.";

    /**
     * Handle Scanner has detected; MyKad Invalid
     */
    public static final String SDK_RESPONSE_MYKAD_INVALID   = "419-%s";

    /**
     * Handle Scanner has detected; Unknown Version Conditions.
     */
    public static final String SDK_RESPONSE_MYKAD_VERSION_UNKNOWN   = "411-MyKad Type shown as unknown. Refer to Logs for further details.";
    /**
     * Handle Scanner has detected; Error in performing Version Evaluations.
     */
    public static final String SDK_RESPONSE_MYKAD_VERSION_ERROR   = "412-Error Processing MyKad Version Check.";

    /*
     * 410-420 ID MYKAD SDK Checks
     */

    /**
     * Handle Scanner has not detected MyKad Face OCR Results.
     */
    public static final String SDK_RESPONSE_ID_CARD_NOT_CAPTURED = "413-Scanner unable to OCR ID Card for processing.";
    /**
     * Handle Scanner has not detected MyKad Structure for Front.
     */
    public static final String SDK_RESPONSE_ID_CARD_STRUCTURE_NOT_CAPTURED = "414-Scanner unable to detect the correct structure in the ID Card.";
    /**
     * Handle Scanner has not detected MyKad Structure for Back.
     */
    public static final String SDK_RESPONSE_ID_CARD_BACK_NOT_CAPTURED = "415-Scanner unable to detect the correct structure in the back ID Card.";
    /**
     * Handle Scanner has detected MyKad Number difference between front and back.
     */
    public static final String SDK_RESPONSE_ID_CARD_NOT_MATCHED = "416-Scanner has detected front & back IC Number not matched.";

    /*
     * ID Server MYKAD Result Checks
     */

    /**
     * Handle Scanner has detected possibility of Tampered MyKad.
     */
    public static final String SERVER_RESPONSE_ID_CARD_TAMPERED = "418-Scanner report high probability of tampered MyKad being detected.";
    /**
     * Handle Scanner has detected different MyKad used in Hologram and OCR Scanning.
     */
    public static final String SERVER_RESPONSE_ID_CARD_HOLO_MISMATCHED = "417-Scanner has detected different MyKad used in Hologram & OCR Scanning.";
    /**
     * Handle Scanner has detected possibility of Labelled MyKad.
     */
    public static final String SERVER_RESPONSE_ID_CARD_LABELLED = "420-Scanner report high probability of labelled MyKad being detected.";

    /**
     * Handle SDK Unable to commit billing transaction.
     */
    public static final String SDK_RESPONSE_BILLING_ERROR = "407-Unable to record %s Transaction. Please try again later.";
}
