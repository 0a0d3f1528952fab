/*
 * Robolectric tests that scan made-up documents with the SDK's card templates and recognizers,
 * then check the fields each template, mapper or parser writes into a card result. openScanner
 * builds one recognizer view per test on a freshly set-up activity. scan hands that view a single
 * recognizer and a document, and the listener records each finished scan in outcomes. Tests check
 * both the outcomes list and the recognizer result states, and several present more than one frame
 * in a row, so the order of scan calls inside a test matters. Dates are expected as yyyy-MM-dd,
 * whatever pattern the document carries.
 */
package app.lorvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdCombinedRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeDlFrontRecognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdBackRecognizer;
import com.microblink.entities.recognizers.blinkid.singapore.SingaporeIdFrontRecognizer;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeVPConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeWPConfig;
import com.valvano.reader.Model.XCardResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import testsupport.Documents;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardMappersTest {

    /**
     * Created anew before every test by openScanner; each scan call swaps the recognizer it runs
     * but keeps this view.
     */
    private RecognizerRunnerView scanner;
    /**
     * Gets one entry for each scan the view reports as done; JUnit makes a fresh test instance for
     * every test, so outcomes.get(0) is the first report of the current test.
     */
    private final List<RecognitionSuccessType> outcomes = new ArrayList<>();

    @Before
    public void openScanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The camera permission is granted before the view is made, so the view starts as it would
        // on a device that holds the permission.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner = new RecognizerRunnerView(activity, null);
        scanner.setScanResultListener(new ScanResultListener() {
            @Override
            public void onScanningDone(RecognitionSuccessType successType) {
                outcomes.add(successType);
            }

            @Override
            public void onUnrecoverableError(Throwable throwable) {
                // An unrecoverable error fails the test at once, instead of leaving outcomes empty
                // and failing later at an index or size assertion.
                throw new AssertionError(throwable);
            }
        });
        // create, start and resume follow the activity lifecycle order; scan presents frames only
        // after all three.
        scanner.create();
        scanner.start();
        scanner.resume();
    }

    /** Runs the recognizer over the presented document, as the scanning screens do. */
    private void scan(Recognizer<?> recognizer, ScannedDocument document) {
        // Each call puts a bundle holding just this recognizer on the view, so a test may switch
        // recognizers between scans.
        scanner.setRecognizerBundle(new RecognizerBundle(recognizer));
        // With false the view resumes without resetting the recognizer, so results and
        // stable-frame counts can build up over successive scan calls, which the stable-frame test
        // depends on.
        scanner.resumeScanning(false);
        // present must accept the document; a refused frame fails here rather than at a later
        // assertion.
        assertTrue(scanner.present(document));
    }

    private static Bitmap card() {
        // A 200 by 126 bitmap in one flat colour gives the crops and images something to hold, and
        // its width is checked later on the full-frame image.
        Bitmap bitmap = Bitmap.createBitmap(200, 126, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 220, 240));
        return bitmap;
    }

    @Test
    public void myKadTemplateReadsTheFrontRegionsIntoTheCard() {
        MyKadConfig config = new MyKadConfig();
        MyKadTemplate template = new MyKadTemplate(config);
        template.configureRecognition(false, false, false);
        // Each text call places a string in a region given as fractions of the card; the template
        // must find it there for the field to be filled.
        scan(template.getDetectorRecognizer(), new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.FRONT)
                .text(0.03f, 0.23f, 0.3f, 0.06f, "900105-10-5678")
                .text(0.02f, 0.66f, 0.5f, 0.08f, "SITI AMINAH BINTI ABU")
                .text(0.03f, 0.75f, 0.5f, 0.04f, "NO 5 JALAN MAWAR")
                .text(0.03f, 0.80f, 0.5f, 0.04f, "47301 PETALING JAYA")
                .text(0.66f, 0.87f, 0.3f, 0.05f, "WARGANEGARA ISLAM PEREMPUAN")
                .image(card()));
        // One front frame is already enough for a successful scan report here.
        assertEquals(RecognitionSuccessType.SUCCESSFUL, outcomes.get(0));

        XCardResult result = new XCardResult();
        template.fillCardData(result, false);
        assertEquals("MyKad Document", result.mDocumentType);
        assertEquals("900105-10-5678", result.mDocumentNumber);
        assertEquals("SITI AMINAH BINTI ABU", result.mFrontName);
        // The two address regions come back joined by a newline, top line first.
        assertEquals("NO 5 JALAN MAWAR\n47301 PETALING JAYA", result.mAddress);
        assertEquals("WARGANEGARA", result.mCitizenship);
        // The last region's three words are split into citizenship, religion and gender, and the
        // gender becomes F, the same value parseGender gives for PEREMPUAN.
        assertEquals("ISLAM", result.mReligion);
        assertEquals("F", result.mGender);
        // The birth date comes from the number's first six digits, 900105, written in yyyy-MM-dd
        // as 1990-01-05.
        assertEquals("1990-01-05", result.mDateOfBirth);
        // The two digits between the hyphens, 10, give Selangor in placeOfBirthFromCode's table.
        assertEquals("Selangor", result.mPlaceOfBirth);
        assertNotNull(template.getPortraitProcessor().getResult().getRawImage());
        // The full frame keeps the card's 200-pixel width, so it was not scaled.
        assertEquals(200, template.getFullFrameProcessor().getResult().getRawImage().convertToBitmap().getWidth());

        // A number read without its hyphens gives no birth date or place.
        scan(template.getDetectorRecognizer(), new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.FRONT)
                .text(0.03f, 0.23f, 0.3f, 0.06f, "900105105678").image(card()));
        XCardResult unhyphenated = new XCardResult();
        // A fresh result, so no field filled by the first scan can pass these assertions.
        template.fillCardData(unhyphenated, false);
        assertEquals("900105105678", unhyphenated.mDocumentNumber);
        // Without the hyphens the place of birth is left empty, not the "-" that
        // placeOfBirthFromCode returns for a code it cannot read.
        assertEquals("", unhyphenated.mPlaceOfBirth);
    }

    @Test
    public void aTemplateWaitsForItsStableFramesAndForItsClassifier() {
        MyKadConfig config = new MyKadConfig();
        // Two stable frames are needed before the template reports a valid result.
        config.setStableFrame(2);
        MyKadTemplate template = new MyKadTemplate(config);
        template.configureRecognition(true, false, false);
        ScannedDocument blank = new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.FRONT);
        ScannedDocument numbered = new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.FRONT)
                .text(0.03f, 0.23f, 0.3f, 0.06f, "900105-10-5678");

        scan(template.getDetectorRecognizer(), blank);
        scan(template.getDetectorRecognizer(), blank);
        // Blank frames carry no number, so even two of them leave the result Empty.
        assertEquals(Recognizer.Result.State.Empty, template.getDetectorRecognizer().getResult().getResultState());
        scan(template.getDetectorRecognizer(), numbered);
        // One numbered frame is short of the two stable frames and gives Uncertain.
        assertEquals(Recognizer.Result.State.Uncertain, template.getDetectorRecognizer().getResult().getResultState());
        scan(template.getDetectorRecognizer(), numbered);
        // A second numbered frame in a row reaches the count, and the state turns Valid.
        assertEquals(Recognizer.Result.State.Valid, template.getDetectorRecognizer().getResult().getResultState());
        // Of the four frames, only the valid one is reported as a finished scan.
        assertEquals(1, outcomes.size());
    }

    @Test
    public void singaporePassTemplatesFillTheirFields() {
        SingaporeVPConfig visitPassConfig = new SingaporeVPConfig();
        // One stable frame, so a single scan call is enough for this pass.
        visitPassConfig.setStableFrame(1);
        SingaporeVisitPassRecognizer visitPass = new SingaporeVisitPassRecognizer(visitPassConfig);
        // buildPipeline here and addScanGroups below are each called once, before their template's
        // detector scans.
        visitPass.buildPipeline(false);
        scan(visitPass.getDetectorRecognizer(), new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.FRONT)
                .text(0.05f, 0.1f, 0.3f, 0.05f, "G1234567N")
                .text(0.35f, 0.4f, 0.4f, 0.05f, "JOHN SMITH")
                .text(0.34f, 0.61f, 0.15f, 0.03f, "05-01-1990")
                .text(0.53f, 0.61f, 0.06f, 0.03f, "M")
                .text(0.34f, 0.71f, 0.15f, 0.03f, "BRITISH"));
        XCardResult visitor = new XCardResult();
        visitPass.fillResult(visitor, false);
        assertEquals("Singapore Visit Pass Document", visitor.mDocumentType);
        assertEquals("G1234567N", visitor.mDocumentNumber);
        assertEquals("JOHN SMITH", visitor.mFrontName);
        // The day-first 05-01-1990 is rewritten as 1990-01-05.
        assertEquals("1990-01-05", visitor.mDateOfBirth);
        assertEquals("M", visitor.mGender);
        assertEquals("BRITISH", visitor.mNationality);

        SingaporeWPConfig workPermitConfig = new SingaporeWPConfig();
        workPermitConfig.setStableFrame(1);
        SingaporeWorkPermitRecognizer workPermit = new SingaporeWorkPermitRecognizer(workPermitConfig);
        workPermit.addScanGroups(false);
        // The work-permit front comes from a shared test document instead of regions written
        // inline.
        scan(workPermit.getDetectorRecognizer(), Documents.workPermitFront());
        XCardResult worker = new XCardResult();
        workPermit.populateResult(worker, false);
        assertEquals("WP 0123456", worker.mDocumentNumber);
        assertEquals("ALI BIN AHMAD", worker.mFrontName);
        // Issue, expiry and application dates all come out as yyyy-MM-dd.
        assertEquals("2024-02-01", worker.mFrontDateIssued);
        assertEquals("2026-01-31", worker.mFrontExpiry);
        assertEquals("ACME BUILDERS PTE LTD", worker.mEmployerInfo);
        assertEquals("CONSTRUCTION", worker.mSector);
        assertEquals("WELDER", worker.mEmploymentOccupation);
        assertEquals("2023-12-15", worker.mDateOfApplication);
    }

    @Test
    public void blinkIdMappersFillTheCardFromTheGenericResults() {
        BlinkIdRecognizer recognizer = new BlinkIdRecognizer();
        // The generic recognizer is given named fields instead of regions, and this one recognizer
        // instance serves all four documents in the test.
        scan(recognizer, new ScannedDocument(Country.INDONESIA, Type.ID, ScannedDocument.Side.FRONT)
                .field("documentNumber", "3171234567890001").field("fullName", "BUDI SANTOSO")
                .field("address", "JL MERDEKA 1").field("sex", "LAKI-LAKI").field("maritalStatus", "KAWIN")
                .field("religion", "ISLAM").field("profession", "PEGAWAI").field("placeOfBirth", "JAKARTA")
                .field("nationality", "WNI").field("dateOfExpiry", "01-01-2030").field("dateOfBirth", "17-08-1985")
                .field("additionalAddressInformation", "DKI JAKARTA\nJAKARTA PUSAT"));
        XCardResult indonesian = new XCardResult();
        IndonesianIdMapper.mapIndonesianId(indonesian, recognizer.getResult());
        assertEquals("BUDI SANTOSO", indonesian.mFrontName);
        assertEquals("1985-08-17", indonesian.mDateOfBirth);
        assertEquals("2030-01-01", indonesian.mFrontExpiry);
        // The two lines of additionalAddressInformation are split: the first becomes the province
        // and the second the city.
        assertEquals("DKI JAKARTA", indonesian.mProvince);
        assertEquals("JAKARTA PUSAT", indonesian.mCity);
        assertEquals("PEGAWAI", indonesian.mEmploymentOccupation);

        scan(recognizer, new ScannedDocument(Country.MALAYSIA, Type.DL, ScannedDocument.Side.FRONT)
                .field("documentNumber", "900105105678").field("fullName", "SITI AMINAH").field("address", "SHAH ALAM")
                .field("nationality", "MALAYSIA").field("vehicleClass", "D").field("dateOfIssue", "02/03/2015")
                .field("dateOfExpiry", "01/03/2027"));
        XCardResult licence = new XCardResult();
        DrivingLicenseMapper.fillFromDrivingLicense(licence, recognizer.getResult());
        assertEquals("D", licence.mDrivingLicenseClass);
        assertEquals("2015-03-02", licence.mFrontDateIssued);
        assertEquals("2027-03-01", licence.mFrontExpiry);
        // The licence carries no birth date, so both the date and the place are expected from the
        // 12-digit document number (900105 and 10), even though that number has no hyphens, unlike
        // the template case above.
        assertEquals("1990-01-05", licence.mDateOfBirth);
        assertEquals("Selangor", licence.mPlaceOfBirth);

        scan(recognizer, new ScannedDocument(Country.MALAYSIA, Type.PASSPORT, ScannedDocument.Side.FRONT)
                .field("mrz.documentType", "P<").field("mrz.documentNumber", "A1234567<").field("mrz.primaryId", "AMINAH")
                .field("mrz.secondaryId", "SITI").field("mrz.gender", "F").field("mrz.nationality", "MYS")
                .field("mrz.issuer", "MYS").field("mrz.dateOfExpiry", "05.01.2030").field("mrz.dateOfBirth", "05.01.1990"));
        XCardResult passport = new XCardResult();
        BlinkIdMrzParser.fillMrzFields(passport, recognizer.getResult());
        assertEquals("MRTD_TYPE_PASSPORT", passport.mDocumentType);
        // The trailing < filler of the machine-readable zone is dropped.
        assertEquals("A1234567", passport.mDocumentNumber);
        // The three-letter code MYS becomes the country name.
        assertEquals("Malaysia", passport.mNationality);
        // Dot-separated MRZ dates also end up as yyyy-MM-dd.
        assertEquals("1990-01-05", passport.mDateOfBirth);
        assertEquals("2030-01-05", passport.mFrontExpiry);

        XCardResult myKad = new XCardResult();
        scan(recognizer, new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.FRONT)
                .field("documentNumber", "900105-10-5678").field("fullName", "SITI AMINAH").field("address", "SHAH ALAM")
                .field("religion", "ISLAM").field("sex", "PEREMPUAN"));
        MyKadTemplate.fillFromBlinkId(myKad, recognizer.getResult());
        // This path names the type MyKad and keeps the sex field as read, PEREMPUAN, unlike the
        // template's MyKad Document and F.
        assertEquals("MyKad", myKad.mDocumentType);
        assertEquals("PEREMPUAN", myKad.mGender);
    }

    @Test
    public void combinedResultsNeedBothSidesAndFillFrontAndBack() {
        BlinkIdCombinedRecognizer recognizer = new BlinkIdCombinedRecognizer();
        scan(recognizer, new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.BACK).field("documentNumber", "X"));
        // A back side presented first leaves the combined result Empty.
        assertEquals(Recognizer.Result.State.Empty, recognizer.getResult().getResultState());

        scan(recognizer, new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.FRONT)
                .field("documentNumber", "900105-10-5678").field("fullName", "SITI AMINAH").field("religion", "ISLAM")
                .field("sex", "PEREMPUAN").field("address", "NO 5 JALAN MAWAR\n47301 PETALING JAYA\nSELANGOR"));
        // After the front side the result is StageValid and waits for the back, and no scan has
        // been reported done yet.
        assertEquals(Recognizer.Result.State.StageValid, recognizer.getResult().getResultState());
        assertTrue(outcomes.isEmpty());
        scan(recognizer, new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.BACK)
                .field("optionalNumber", "900105105678").field("additionalNumber", "A1234567"));
        // The matching back side completes the combined scan and produces the first report.
        assertEquals(RecognitionSuccessType.SUCCESSFUL, outcomes.get(0));

        XCardResult card = new XCardResult();
        // Front and back fields are filled from the two separate visual results inside the one
        // combined result.
        MyKadTemplate.fillFromViz(card, recognizer.getResult().getFrontVizResult());
        MyKadTemplate.fillBackSide(card, recognizer.getResult().getBackVizResult());
        assertEquals("SITI AMINAH", card.mFrontName);
        // Here the same PEREMPUAN value does become F.
        assertEquals("F", card.mGender);
        assertEquals("1990-01-05", card.mDateOfBirth);
        assertEquals("900105105678", card.mBackDocumentNumber);
        // optionalNumber and additionalNumber land in the back number field and the older number
        // field.
        assertEquals("A1234567", card.mBackDocumentNumberOld);

        XCardResult jordan = new XCardResult();
        // A second combined recognizer, so the Malaysian result above cannot affect this one.
        BlinkIdCombinedRecognizer jordanian = new BlinkIdCombinedRecognizer();
        scan(jordanian, new ScannedDocument(Country.JORDAN, Type.ID, ScannedDocument.Side.FRONT)
                .field("personalIdNumber", "9901234567").field("fullName", "OMAR").field("sex", "M").field("dateOfBirth", "02/03/1999"));
        scan(jordanian, new ScannedDocument(Country.JORDAN, Type.ID, ScannedDocument.Side.BACK)
                .field("mrz.nationality", "JOR").field("mrz.documentNumber", "AB123<").field("mrz.dateOfExpiry", "300101"));
        MrzMapper.fillJordanId(jordan, jordanian.getResult());
        // Together the two calls fill the front values and the MRZ values asserted below.
        MrzMapper.fillFromMrz(jordan, jordanian.getResult());
        assertEquals("9901234567", jordan.mDocumentNumber);
        assertEquals("1999-03-02", jordan.mDateOfBirth);
        assertEquals("Jordan", jordan.mNationality);
        // AB123< loses its filler, and the six-digit MRZ expiry 300101 becomes 2030-01-01.
        assertEquals("AB123", jordan.mBackDocumentNumber);
        assertEquals("2030-01-01", jordan.mBackExpiry);
    }

    @Test
    public void singaporeRecognizersReadTheirSideAndHonourTheirSettings() {
        SingaporeIdFrontRecognizer front = new SingaporeIdFrontRecognizer();
        // Race extraction is turned off, so the race on the card is expected to come back empty.
        front.setExtractRace(false);
        // A face image is requested but the full document image is not, which the last two
        // assertions of this block check.
        front.setReturnFaceImage(true);
        ScannedDocument frontSide = new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.FRONT)
                .field("identityCardNumber", "S1234567D").field("name", "TAN AH KOW").field("race", "CHINESE")
                .field("sex", "M").field("countryOfBirth", "SINGAPORE").field("dateOfBirth", "05-01-1990")
                .face(card()).image(card());
        scan(front, frontSide);
        XCardResult card = new XCardResult();
        SingaporeIdParser.fillSideFields(card, front.getResult(), false);
        assertEquals("S1234567D", card.mDocumentNumber);
        assertEquals("TAN AH KOW", card.mFrontName);
        assertEquals("", card.mRace);
        assertEquals("1990-01-05", card.mDateOfBirth);
        // The document type is the recognizer's name written out in words.
        assertEquals("Singapore Id Front Recognizer", card.mDocumentType);
        assertNotNull(front.getResult().getFaceImage());
        assertEquals(null, front.getResult().getFullDocumentImage());

        SingaporeIdBackRecognizer back = new SingaporeIdBackRecognizer();
        scan(back, frontSide);
        // The back recognizer, shown a front side, leaves its result Empty.
        assertEquals(Recognizer.Result.State.Empty, back.getResult().getResultState());
        scan(back, new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.BACK)
                .field("cardNumber", "S1234567D").field("address", "1 ORCHARD RD").field("bloodGroup", "O+")
                .field("dateOfIssue", "01-02-2015").field("addressChangeDate", "03-04-2016"));
        // The back result is cloned before filling, and the same card object collects the fields
        // of both sides.
        SingaporeIdParser.fillSideFields(card, back.getResult().clone(), true);
        assertEquals("1 ORCHARD RD", card.mAddress);
        // addressChangeDate fills mDateUpdated and dateOfIssue fills the issue date; both come in
        // day-first.
        assertEquals("2016-04-03", card.mDateUpdated);
        assertEquals("2015-02-01", card.mFrontDateIssued);

        SingaporeDlFrontRecognizer licence = new SingaporeDlFrontRecognizer();
        licence.setExtractName(false);
        // The copy keeps the original's name-extraction setting, as the empty name below shows.
        SingaporeDlFrontRecognizer copy = licence.clone();
        scan(copy, new ScannedDocument(Country.SINGAPORE, Type.DL, ScannedDocument.Side.FRONT)
                .field("licenceNumber", "S7654321A").field("name", "LIM").field("birthDate", "01-01-1980")
                .field("issueDate", "02-02-2010").field("validTill", "03-03-2030"));
        XCardResult driver = new XCardResult();
        SingaporeDlFrontParser.fillFields(driver, copy.getResult());
        assertEquals("S7654321A", driver.mDocumentNumber);
        assertEquals("", driver.mFrontName);
        assertEquals("2030-03-03", driver.mFrontExpiry);
        // present is called here without the resumeScanning step that scan performs, and it now
        // returns false.
        assertFalse(scanner.present(frontSide));
    }
}
