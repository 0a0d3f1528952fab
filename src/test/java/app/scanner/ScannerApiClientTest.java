/*
 * Exercises ScannerApiClient end to end against a ServerSession that each test starts fresh and
 * stops afterwards, under Robolectric. Each call is given an anonymous ApiCallback that overrides
 * only the method the test expects and stores what it receives in an AtomicReference, and the test
 * reads it back through ServerSession.await before asserting. Most tests sign in and create an
 * applicant first, then pass its onboarding id to later calls as an argument or through static
 * AppConfig fields. Detailed and plain pictures make the same calls produce passing and failing
 * verdicts, and the last tests cover error codes, retry counting and listeners fed replies
 * directly.
 */
package app.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ValvanoImage;
import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiCallback;
import image.BitmapUtils;
import testsupport.ServerSession;

/**
 * Native graphics mode makes Bitmap drawing and encoding work on real pixels, so detailed and
 * plain pictures encode to different payloads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerApiClientTest {

    /**
     * Used as the API key on every uploaded ValvanoImage.
     */
    private static final String KEY = ServerSession.KEY;

    /**
     * Not final, because anExpiredTokenIsReportedAtOnce stops this session and replaces it with
     * one built with a different argument.
     */
    private ServerSession session;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        session = new ServerSession();
    }

    @After
    public void stopServer() {
        session.stop();
    }

    /**
     * Every callback result in this class is read through this wrapper, which delegates to
     * ServerSession.await.
     */
    private static <T> T await(AtomicReference<T> box) throws InterruptedException {
        return ServerSession.await(box);
    }

    /**
     * Each call builds a new client, so tests that read a client's retryLimit afterwards keep one
     * instance in a local variable instead.
     */
    private ScannerApiClient client() {
        return ScannerApiClient.create(context);
    }

    private void signIn() throws Exception {
        session.signIn(context);
    }

    /**
     * Front and back document numbers are equal here, so front/back comparison passes unless a
     * test changes one of them, as the swapped card does.
     */
    private static XCardResult card() {
        XCardResult card = new XCardResult();
        card.mDocumentNumber = "900105-10-5678";
        card.mBackDocumentNumber = "900105-10-5678";
        card.setFrontName("SITI AMINAH");
        card.mGender = "PEREMPUAN";
        card.mReligion = "ISLAM";
        card.mDateOfBirth = "1990-01-05";
        card.mPlaceOfBirth = "Selangor";
        return card;
    }

    /** A card-sized picture: a light card with dark text bars, or plain grey. */
    private static Bitmap picture(boolean detailed) {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(detailed ? Color.rgb(230, 230, 230) : Color.GRAY);
        // The y loop's condition includes detailed, so a plain picture skips all drawing and stays
        // grey. A detailed one gets bars at y = 20, 60, 100 and 140, each 12 rows high and 280
        // pixels wide (x from 20 to 299).
        for (int y = 20; detailed && y < 180; y += 40) {
            for (int x = 20; x < 300; x++) {
                for (int h = 0; h < 12; h++) {
                    bitmap.setPixel(x, y + h, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    /**
     * Asserts that the server echoes the order id it was sent, then returns the onboarding id that
     * later calls depend on.
     */
    private String newApplicant() throws Exception {
        AtomicReference<String> onboarding = new AtomicReference<>();
        client().newApplicant(card(), "ORDER-1", new ApiCallback() {
            @Override
            public void onApplicantCreated(String sentId, String onBoardingId) {
                assertEquals("ORDER-1", sentId);
                onboarding.set(onBoardingId);
            }
        });
        return await(onboarding);
    }

    /**
     * Encodes the picture at quality 90, wraps it with the key, type and onboarding id, and
     * returns the reference id that the face calls take as input.
     */
    private String upload(Bitmap bitmap, int type, String onboardingId) throws Exception {
        ValvanoImage image = new ValvanoImage();
        image.APIKey = KEY;
        image.fileType = type;
        image.onBoardingID = onboardingId;
        image.fileString = BitmapUtils.encodeBitmap(bitmap, 90);
        AtomicReference<String> reference = new AtomicReference<>();
        client().createImage(image, new ApiCallback() {
            @Override
            public void onUploaded(String referenceId, String url) {
                reference.set(referenceId);
            }
        });
        return await(reference);
    }

    @Test
    public void cardDataIsSavedComparedAndRectifiedWithEncryptionOnAndOff() throws Exception {
        // The whole flow runs once with encryption on and once with it off. It signs in again
        // after each switch, and each pass gets a new applicant.
        for (boolean encrypted : new boolean[]{true, false}) {
            EncryptionConfig.encryptionEnabled = encrypted;
            signIn();
            String onboardingId = newApplicant();

            AtomicReference<Object[]> saved = new AtomicReference<>();
            client().saveCardData(card(), new JSONObject(), new MyKadConfig(), onboardingId, false, new ApiCallback() {
                @Override
                public void onSuccess(String referenceId, int status, JSONObject similarity) {
                    saved.set(new Object[]{referenceId, status, similarity});
                }
            });
            // Index 1 of the stored array is the status; the unchanged card is expected to come
            // back as 200 with matching names.
            assertEquals(200, await(saved)[1]);
            assertTrue(((JSONObject) saved.get()[2]).getBoolean("name_similarity_status"));

            XCardResult swapped = card();
            // Only the back number differs from the front, so confirmScanner is expected to answer
            // 110 with frontback_number_similarity_status false.
            swapped.mBackDocumentNumber = "880202-14-1111";
            AtomicReference<Object[]> confirmed = new AtomicReference<>();
            client().confirmScanner(swapped, "", new MyKadConfig(), onboardingId, false, new ApiCallback() {
                @Override
                public void onSuccess(String referenceId, int status, JSONObject similarity) {
                    confirmed.set(new Object[]{referenceId, status, similarity});
                }
            });
            assertEquals(110, await(confirmed)[1]);
            assertFalse(((JSONObject) confirmed.get()[2]).getBoolean("frontback_number_similarity_status"));

            AtomicReference<JSONObject> indicators = new AtomicReference<>();
            client().saveCardDataWithImages(new JSONObject(), card(), new MyKadConfig(), onboardingId, false, new ApiCallback() {
                @Override
                public void onCardDataSaved(String referenceId, JSONObject checks, JSONObject similarity) {
                    indicators.set(checks);
                }
            });
            assertEquals("PASS", await(indicators).getString("OCRIDNumberFormat"));

            AtomicReference<double[]> scores = new AtomicReference<>();
            // The name differs from the card's by one letter and the number has its dashes
            // removed. The expected scores are 90.0 for the name and 100 for the number, with the
            // name check passing.
            client().ocrRectification(new JSONObject().put("fullName", "SITI AMINA").put("documentNumber", "900105105678"), onboardingId, new ApiCallback() {
                @Override
                public void onSuccess(int status, double name, boolean namePass, double number, boolean numberPass, double frontBack, boolean frontBackPass) {
                    // Packs status, name score, number score and namePass (1 or 0) into one array;
                    // the front/back values are not kept.
                    scores.set(new double[]{status, name, number, namePass ? 1 : 0});
                }
            });
            assertEquals(200, await(scores)[0], 0);
            assertEquals(90.0, scores.get()[1], 0);
            assertEquals(100, scores.get()[2], 0);
            assertEquals(1, scores.get()[3], 0);
        }
    }

    @Test
    public void facesAreMatchedFromTheUploadedImagesAndSaved() throws Exception {
        signIn();
        String onboardingId = newApplicant();
        // The onboarding id is also placed in AppConfig.faceMatchId before any image is uploaded.
        AppConfig.faceMatchId = onboardingId;
        // Type 3 is used for the card image and type 4 for both selfies. The matching selfie is
        // the same detailed picture as the card; the other is plain grey.
        String card = upload(picture(true), 3, onboardingId);
        String sameSelfie = upload(picture(true), 4, onboardingId);
        String otherSelfie = upload(picture(false), 4, onboardingId);

        AtomicReference<Object[]> same = new AtomicReference<>();
        client().faceMatch(card, sameSelfie, false, 0, new ApiCallback() {
            @Override
            public void onSuccess(boolean identical, double confidence, String reference) {
                same.set(new Object[]{identical, confidence});
            }
        });
        assertEquals(true, await(same)[0]);
        // Identical pictures are expected to match with confidence exactly 100.0.
        assertEquals(100.0, same.get()[1]);

        AtomicReference<Object[]> other = new AtomicReference<>();
        client().faceCheck(card, otherSelfie, 0, new ApiCallback() {
            @Override
            public void onFaceCompared(boolean identical, double confidence, String reference) {
                other.set(new Object[]{identical, confidence});
            }
        });
        assertEquals(false, await(other)[0]);

        AtomicReference<String> done = new AtomicReference<>();
        client().saveFace(card, sameSelfie, true, 100, new ApiCallback() {
            @Override
            public void onSuccess() {
                done.set("face");
            }
        });
        assertEquals("face", await(done));
        // done is reused for the ghost save, so it is cleared first and the next await cannot be
        // satisfied by the face value.
        done.set(null);
        client().saveGhost(true, 88.5, new ApiCallback() {
            @Override
            public void onSuccess() {
                done.set("ghost");
            }
        });
        assertEquals("ghost", await(done));

        AtomicReference<Object[]> liveness = new AtomicReference<>();
        client().uploadVideo(BitmapUtils.encodeBitmap(picture(true), 90), new ApiCallback() {
            @Override
            public void onSuccess(boolean live, double percentage, String bestFrame) {
                liveness.set(new Object[]{live, percentage, bestFrame});
            }
        });
        // A detailed frame is sent, yet the best frame returned is expected to equal the encoding
        // of the plain picture.
        assertEquals(BitmapUtils.encodeBitmap(picture(false), 90), await(liveness)[2]);
    }

    @Test
    public void hologramLandmarkAndVersionChecksReadTheUploadedFrame() throws Exception {
        signIn();
        // Later calls in this test get no onboarding id argument, so it is placed in the static
        // AppConfig.onBoardingId.
        AppConfig.onBoardingId = newApplicant();
        MyKadConfig config = new MyKadConfig();

        AtomicReference<HologramScore> hologram = new AtomicReference<>();
        client().uploadHologram(picture(true), card(), config, true, new ApiCallback() {
            @Override
            public void onHologramChecked(String referenceId, HologramScore score, boolean skipped) {
                assertFalse(referenceId.isEmpty());
                hologram.set(score);
            }
        });
        // The detailed frame is expected to give a normal distance score of 1.0.
        assertEquals(1.0, await(hologram).distanceScoreNormal, 0);

        AtomicReference<JSONObject> detail = new AtomicReference<>();
        client().uploadHologramDetail(picture(false), card(), config, true, new ApiCallback() {
            @Override
            public void onHologramResult(JSONObject checks, HologramScore score) {
                // The plain frame is expected to fail the overall label check, with material FAIL
                // and swap PASS.
                assertFalse(score.labelOverallPass);
                detail.set(checks);
            }
        });
        assertEquals("FAIL", await(detail).getString("HologramMaterial"));
        assertEquals("PASS", detail.get().getString("HologramSwap"));

        AtomicReference<Integer> version = new AtomicReference<>();
        client().checkHologramVersion(picture(true), true, new ApiCallback() {
            @Override
            public void onMyKadVersion(int documentVersion) {
                version.set(documentVersion);
            }
        });
        assertEquals(2, (int) await(version));

        AtomicReference<JSONObject> landmark = new AtomicReference<>();
        // One detailed and one plain crop are sent; the expected result is 1 landmark found out of
        // 2.
        HashMap<String, Object> crops = new HashMap<>();
        crops.put("f1", BitmapUtils.encodeBitmap(picture(true), 75));
        crops.put("f2", BitmapUtils.encodeBitmap(picture(false), 75));
        client().uploadLandmark(crops, new ApiCallback() {
            @Override
            public void onLandmarkResult(JSONObject result) {
                landmark.set(result);
            }
        });
        assertEquals(1, await(landmark).getInt("landmark_found"));
        assertEquals(2, landmark.get().getInt("landmark_total"));

        landmark.set(null);
        // Called after the landmark upload, it is expected to report a landmark score of 50.0 for
        // this gender with an empty second argument.
        client().performLandmark("PEREMPUAN", "", new ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                landmark.set(result);
            }
        });
        assertEquals(50.0, await(landmark).getDouble("landmark_score"), 0);
    }

    @Test
    public void scannerUploadsGiveTheScanResultToTheCaller() throws Exception {
        signIn();
        AppConfig.onBoardingId = newApplicant();
        MyKadConfig config = new MyKadConfig();

        AtomicReference<JSONObject> ocr = new AtomicReference<>();
        AtomicReference<Integer> version = new AtomicReference<>();
        client().uploadBitmaps(picture(true), picture(true), config, false, new ApiCallback() {
            @Override
            public void onScanVerified(String image, int documentVersion, JSONObject result, HashMap<Integer, Boolean> uncropped, HologramScore score) {
                version.set(documentVersion);
                ocr.set(result);
            }
        });
        // The OCR result must carry the card's full name and a non-empty ref_id, and the document
        // version must be 2.
        assertEquals("SITI AMINAH", await(ocr).getString("fullName"));
        assertFalse(ocr.get().getString("ref_id").isEmpty());
        assertEquals(2, (int) version.get());

        AtomicReference<HashMap<Integer, Boolean>> frames = new AtomicReference<>();
        ArrayList<Bitmap> detailed = new ArrayList<>(Arrays.asList(picture(true), picture(true), picture(true), picture(true)));
        // Four detailed frames with index argument 1; the uncropped map is expected to hold true
        // for keys 1 and 4.
        client().uploadBitmapLists(detailed, detailed, 1, config, false, new ApiCallback() {
            @Override
            public void onMultiFrameResult(String image, int documentVersion, JSONObject result, HashMap<Integer, Boolean> uncropped, HologramScore score) {
                frames.set(uncropped);
            }
        });
        assertTrue(await(frames).get(1) && frames.get().get(4));

        AtomicReference<JSONObject> checks = new AtomicReference<>();
        client().uploadCountedBitmaps(picture(true), picture(true), 1, config, false, new ApiCallback() {
            @Override
            public void onSingleFrameResult(String referenceId, JSONObject result) {
                assertFalse(referenceId.isEmpty());
                checks.set(result);
            }
        });
        // Detailed frames are expected to be recognised as MyKad with a passing label check, while
        // the plain frames below fail it.
        assertEquals("MyKad", await(checks).getString("OCRDocumentCheck"));
        assertEquals("PASS", checks.get().getString("OCRLabelCheck"));
        checks.set(null);
        client().uploadCountedBitmaps(picture(false), picture(false), 1, config, false, new ApiCallback() {
            @Override
            public void onSingleFrameResult(String referenceId, JSONObject result) {
                checks.set(result);
            }
        });
        assertEquals("FAIL", await(checks).getString("OCRLabelCheck"));

        AtomicReference<String> error = new AtomicReference<>();
        // Set on the shared config only after the earlier uploads have finished, so only the
        // indexed upload of plain frames is checked for material. That upload is expected to end
        // in an error starting with 418-.
        config.setCheckOCRMaterial(true);
        ArrayList<Bitmap> plain = new ArrayList<>(Arrays.asList(picture(false), picture(false), picture(false), picture(false)));
        client().uploadIndexedBitmaps(new ArrayList<>(Arrays.asList(1, 2, 3, 4)), plain, plain, config, false, new ApiCallback() {
            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        assertTrue(await(error).startsWith("418-"));
    }

    @Test
    public void aScansOwnCheckStatusesComeBackAsItSentThem() throws Exception {
        signIn();
        AppConfig.onBoardingId = newApplicant();
        AtomicReference<JSONObject> saved = new AtomicReference<>();
        // The scan's own hologram statuses go in under hologram names and must come back under the
        // OCR names. The card is empty and the last flag is true.
        JSONObject found = new JSONObject().put("HologramMaterial", "FAIL").put("HologramLabelCheck", "PASS");
        client().saveCardDataWithImages(found, new XCardResult(), new MyKadConfig(), AppConfig.onBoardingId, true, new ApiCallback() {
            @Override
            public void onSaveDataDetail(String referenceId, JSONObject indicators, JSONObject similarity) {
                saved.set(indicators);
            }
        });
        assertEquals("FAIL", await(saved).getString("OCRMaterial"));
        assertEquals("PASS", saved.get().getString("OCRLabelCheck"));
    }

    @Test
    public void billingAnswersUnpaid() throws Exception {
        signIn();
        // Reads the token that signIn stored under valvano_local_token and passes it to both
        // billing calls, each of which must fail with a 501- message.
        String token = AppConfig.getInstance(context).getString("valvano_local_token");
        AtomicReference<String> error = new AtomicReference<>();
        client().initBilling(EncryptionConfig.baseUrl, token, new ApiCallback() {
            @Override
            public void onFailure(String message) {
                error.set(message);
            }
        });
        assertTrue(await(error).startsWith("501-"));
        error.set(null);
        client().completeTransaction("R1", "R2", EncryptionConfig.baseUrl, token, new ApiCallback() {
            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        assertTrue(await(error).startsWith("501-"));
    }

    @Test
    public void aFailingReplySpendsTheRetryLimitThenReportsItsCode() throws Exception {
        signIn();
        // Replaces the stored token with one the server did not issue, so every request fails.
        AppConfig.getInstance(context).put("valvano_local_token", "not-issued");
        // Set before the client is created. After the 501- error, that client's own retryLimit is
        // expected to be 0.
        AppConfig.retryLimit = 2;
        ScannerApiClient client = client();
        AtomicReference<String> error = new AtomicReference<>();
        client.uploadVideo("AAAA", new ApiCallback() {
            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        assertTrue(await(error).startsWith("501-"));
        assertEquals(0, client.retryLimit);
    }

    @Test
    public void plainRepliesWithoutTheirDataObjectEndInTheirErrorOrNoScore() throws Exception {
        signIn();
        // Encryption is off and retries are zero, so these listeners handle the replies built here
        // as they are, with no network call.
        EncryptionConfig.encryptionEnabled = false;
        AppConfig.retryLimit = 0;
        AtomicReference<String> error = new AtomicReference<>();
        new CreateImageSuccessListener(client(), new ApiCallback() {
            @Override
            public void onError(String message) {
                error.set(message);
            }
        }, new JSONObject(), "").onResponse(new JSONObject().put("success", true).put("data", false));
        assertTrue(error.get(), error.get().startsWith("502-"));

        AtomicReference<JSONObject> detail = new AtomicReference<>();
        new HologramDetailListener(client(), new ApiCallback() {
            @Override
            public void onHologramResult(JSONObject checks, HologramScore score) {
                assertEquals(null, score);
                detail.set(checks);
            }
        }, new JSONObject(), new MyKadConfig()).onResponse(new JSONObject().put("success", true)
                .put("data", new JSONObject().put("material_check_status", "PASS").put("label_result", 1)));
        assertEquals("PASS", detail.get().getString("HologramMaterial"));
    }

    @Test
    public void anExpiredTokenIsReportedAtOnce() throws Exception {
        session.stop();
        // The session is restarted with argument 0 before signing in. The landmark call below must
        // fail with 504- at once and leave the client's retryLimit at 2, meaning no retry is
        // spent.
        session = new ServerSession(0);
        signIn();
        AppConfig.retryLimit = 2;
        ScannerApiClient client = client();
        AtomicReference<String> error = new AtomicReference<>();
        client.uploadLandmark(new HashMap<>(), new ApiCallback() {
            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        assertTrue(await(error).startsWith("504-"));
        assertEquals(2, client.retryLimit);
    }
}
