package app.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.Enum.OCRType;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.ValvanoImage;
import com.valvano.reader.Model.XendityLicense;
import com.valvano.reader.ValvanoSDK;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import util.ImageCache;
import dialog.LoadingDialog;
import util.ProcessingDialog;

import image.BitmapUtils;
import api.ApiCallback;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method here returns at once and delivers its result later through the
 * ApiCallback, either via a named method such as onScanDetail or via onError. A JSON build
 * failure is reported with the 503 message from inside the call itself, so a caller's onError can
 * run before the public method returns. Error strings always begin with a numeric code and a dash,
 * and many append "|" and debug text, so callers that split on "|" must cope with messages that
 * have no such part.
 */
public class ScannerApiClient {
    /**
     * Always the application context, because create() unwraps it. Nearly every builder reads the
     * stored API key, the package name, the MAC and the IMEI through it, and the listeners read
     * the same key for decryption and for file logging. Holding the application context rather
     * than the caller's context keeps the client from outliving a shorter-lived screen.
     */
    final Context context;
    /**
     * Shared serializer, called as gson.toJson(...) on maps and model objects. Callers either hand its
     * string to BitmapUtils.encrypt or parse it with new JSONObject. A string that does not parse
     * raises JSONException, and every builder reports that as the 503 error.
     */
    private final Gson gson = new Gson();
    /**
     * Assigned only in the constructor and never replaced afterwards. Every post helper and every
     * inline send in this class adds its request here, so all requests share whichever socket
     * factory the constructor chose.
     */
    private RequestQueue requestQueue;

    /**
     * Copied from AppConfig.retryLimit by create(). A later change to AppConfig is not seen by an
     * instance that already exists.
     */
    int retryLimit;
    /**
     * Copied from AppConfig.timeoutMs in create(), in the same way as retryLimit. The sends in
     * this class take their timeout from EncryptionConfig.requestTimeoutMs, not from this field.
     */
    long timeoutMs;

    /**
     * Private, so every instance is built through create(), which passes the application context
     * and then fills retryLimit and timeoutMs. The certificate block below runs only when
     * ValvanoSDK.CERT_DETAILS is not -1. With -1 the constructor goes straight to the default
     * queue at the end.
     */
    private ScannerApiClient(Context applicationContext) {
        context = applicationContext;

        // Pin the bundled certificate and accept only the configured server host
        if (ValvanoSDK.CERT_DETAILS != -1) {
            // Any failure in this block lands in the catch. That includes a missing raw resource,
            // an unparsable certificate, or an unsupported keystore type or algorithm, and
            // requestQueue then falls back to the default queue.
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // Opens the raw resource by its id from CERT_DETAILS. The finally below closes the
                // stream even when generateCertificate throws, so a bad certificate file does not
                // leave the resource stream open.
                InputStream caInput = new BufferedInputStream(applicationContext.getResources().openRawResource(ValvanoSDK.CERT_DETAILS));
                Certificate ca;
                try {
                    // Reads a single X.509 certificate from the stream. A resource in another
                    // format throws CertificateException, and the outer catch handles it by
                    // falling back to the default queue.
                    ca = cf.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // load(null, null) initializes an empty keystore of the default type. Without it,
                // setCertificateEntry throws KeyStoreException because the store has never been
                // loaded.
                keyStore.load(null, null);
                // With only this one entry, under the alias "ca", the trust managers built from
                // this store accept only server chains that lead to the bundled certificate. The
                // system certificate list is not consulted for connections that use them.
                keyStore.setCertificateEntry("ca", ca);
                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                // Initializing the factory with this keystore produces trust managers limited to
                // the single bundled certificate, which the SSLContext below is then built with.
                tmf.init(keyStore);

                // The verifier is set on this client's own connections only (in the HurlStack
                // below), so other HttpsURLConnection users in the app keep the default.
                final HostnameVerifier hostVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return (hostname.compareTo(EncryptionConfig.baseUrl.replaceAll("https://", "").replaceAll("http://", "")) == 0);
                    }
                };

                // The TLS context gets no key managers, so no client certificate is sent. It gets
                // the trust managers built above, and a null random source, which selects the
                // default one.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, tmf.getTrustManagers(), null);
                SSLSocketFactory sf = sc.getSocketFactory();

                // The factory is passed to HurlStack, with null as the first argument, and the
                // stack sets the verifier on each HTTPS connection it opens. The result goes to
                // Volley together with the application context to build this client's requestQueue.
                requestQueue = Volley.newRequestQueue(applicationContext, new HurlStack(null, sf) {
                    @Override
                    protected HttpURLConnection createConnection(URL url) throws IOException {
                        HttpURLConnection connection = super.createConnection(url);
                        if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(hostVerifier);
                        return connection;
                    }
                });
            } catch (Exception ex) {
                // The exception is printed and otherwise swallowed. Setting requestQueue to null
                // is what makes the check after this block build the default queue, so the
                // constructor still finishes with a queue.
                ex.printStackTrace();
                requestQueue = null;
            }
        }

        // Reached when CERT_DETAILS is -1 and when the certificate block failed. In both cases the
        // queue is built from the application context alone, without the bundled certificate's
        // factory.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext);
        }
    }

    /**
     * The only way to get an instance. Each call builds a new queue and, when CERT_DETAILS is set,
     * its pinned socket factory and hostname verifier again. Callers that create many clients
     * repeat that setup each time.
     */
    public static ScannerApiClient create(Context context) {
        // getApplicationContext() is taken here, so the constructor and every later use of context
        // never hold the caller's own context.
        ScannerApiClient instance = new ScannerApiClient(context.getApplicationContext());
        // Both values are copied once, after the constructor has finished, from AppConfig's fields
        // at this moment.
        instance.retryLimit = AppConfig.retryLimit;
        instance.timeoutMs = AppConfig.timeoutMs;

        return instance;
    }

    /**
     * Uploads one front image and, when AppConfig.sendUncropped is set, one uncropped image taken
     * from bitmapBack. The body has security 1 and counter 1. It then goes through sendOcrUploadV2
     * straight to id-scanner-detail, with retryCount becoming the body's "type". sendOcrUploadV2
     * keeps adding fields to dataObject, so the object belongs to this one request only.
     */
    public void uploadCountedBitmaps(Bitmap bitmapFront, Bitmap bitmapBack, final int retryCount, final CardConfig cardConfig, boolean rescan, final ApiCallback callback) {
        try {
            final JSONObject dataObject = new JSONObject();
            // security is 1 here and in uploadBitmaps, 2 in uploadIndexedBitmaps, and absent in
            // uploadBitmapLists, so the three upload routes can be told apart by this key.
            dataObject.put("security", 1);

            JSONObject cropObject = new JSONObject();
            // The crop image uses cropImageQuality and the three-argument encodeBitmap with false.
            // The uncropped image below uses fullImageQuality and the two-argument overload. Both
            // end up as string values under key "1".
            cropObject.put("1", BitmapUtils.encodeBitmap(bitmapFront, AppConfig.cropImageQuality, false));
            dataObject.put("crop", cropObject);

            // With sendUncropped off, the "uncrop" key is left out entirely rather than sent
            // empty, and bitmapBack is never read.
            if (AppConfig.sendUncropped) {
                JSONObject unCropObject = new JSONObject();
                unCropObject.put("1", BitmapUtils.encodeBitmap(bitmapBack, AppConfig.fullImageQuality));
                dataObject.put("uncrop", unCropObject);
            }

            // counter gives how many numbered entries crop and uncrop hold. It is 1 here, matching
            // the single "1" key above.
            dataObject.put("counter", 1);
            sendOcrUploadV2(dataObject, retryCount, cardConfig, rescan, callback); // OCR encrypt status will be handled in this method
        } catch (JSONException ex) {
            // Only JSONException is caught. Runtime exceptions, such as one from a null bitmap
            // inside encodeBitmap, propagate to the caller instead of reaching onError.
            ex.printStackTrace();
            // The 503 message is reported synchronously, before this method returns, and no
            // request is queued.
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Builds the same body as uploadCountedBitmaps but routes it through sendOcrUploadType1, which
     * fixes "type" at 1 and posts to id-scanner first. Whether that first call succeeds or fails,
     * the same body is then resent to id-scanner-detail, and only the detail reply reaches the
     * callback.
     */
    public void uploadBitmaps(Bitmap frontBitmap, Bitmap backBitmap, CardConfig cardConfig, boolean rescan, ApiCallback callback) {
        try {
            final JSONObject dataObject = new JSONObject();
            dataObject.put("security", 1);

            JSONObject cropObject = new JSONObject();
            cropObject.put("1", BitmapUtils.encodeBitmap(frontBitmap, AppConfig.cropImageQuality, false));
            dataObject.put("crop", cropObject);

            if (AppConfig.sendUncropped) {
                JSONObject unCropObject = new JSONObject();
                unCropObject.put("1", BitmapUtils.encodeBitmap(backBitmap, AppConfig.fullImageQuality));
                dataObject.put("uncrop", unCropObject);
            }

            dataObject.put("counter", 1);
            sendOcrUploadType1(dataObject, cardConfig, rescan, callback); // OCR encrypt status will be handled in this method
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Posts a hologram image together with five OCR values. Under apiVersion 2 the endpoint is
     * chosen from CardConfig flags, and the body carries device data and the extra value.
     * Otherwise a short v1 body goes to /v1/images/hologram under an "Image" key.
     * hologramDetailListener calls onHologramChecked only when the reply's top-level success flag
     * is true.
     */
    public void uploadHologram(Bitmap bitmap, XCardResult result, final CardConfig cardConfig, boolean rescan, ApiCallback callback) {
        try {
            final Map params = new HashMap();
            JSONObject dataObject = new JSONObject();
            final String apiCallUrl;
            if (EncryptionConfig.apiVersion == 2) {
                // Material and label checks take priority over swap checks, and perform-hologram
                // is used only when no flag is set. Example: material false, label false and
                // isCheckHoloFRSwap true give /v2/landmark/hologram-swap. Turning
                // isCheckHoloMaterial on as well switches the path to
                // /v2/landmark/perform-material.
                String path = (cardConfig.isCheckHoloMaterial() || cardConfig.isLabelCheckHoloDetection())
                        ? "/v2/landmark/perform-material"
                        : (cardConfig.isCheckHoloSwap() || cardConfig.isCheckHoloFRSwap() || cardConfig.isCheckHoloOCRFRSwap() || cardConfig.isCheckHoloOCRSwap())
                        ? "/v2/landmark/hologram-swap"
                        : "/v2/landmark/perform-hologram";
                apiCallUrl = EncryptionConfig.baseUrl + path;

                // ocr_value takes only document number, name, address, religion and gender from
                // result. result must be non-null for any of this branch to run.
                Map ocrValueObject = new HashMap();
                ocrValueObject.put("documentNumber", result.mDocumentNumber);
                ocrValueObject.put("fullName", result.mFrontName);
                ocrValueObject.put("address", result.mAddress);
                ocrValueObject.put("religion", result.mReligion);
                ocrValueObject.put("gender", result.mGender);

                // The stored API key is read again for each use in this method, through
                // AppConfig.getInstance(context).
                params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                params.put("onboarding_id", AppConfig.onBoardingId);
                params.put("package_name", BitmapUtils.getPackageName(context));
                params.put("device_mac", BitmapUtils.getMacAddress(context));
                // The same getImei value goes out under both device_imei and imei. Builders across
                // this class send the pair together.
                params.put("device_imei", BitmapUtils.getImei(context));
                params.put("imei", BitmapUtils.getImei(context));
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                // date and request_time each call new Date(), and the extra value below makes yet
                // another call. The values therefore come from slightly different instants, and a
                // request built just before midnight can carry two different days.
                params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
                params.put("platform", "Android");
                params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                // High-resolution encoding follows cardConfig.isHighRes(), and the quality setting
                // is always fullImageQuality.
                params.put("hologram_image", BitmapUtils.encodeBitmap(bitmap, AppConfig.fullImageQuality, cardConfig.isHighRes()));
                params.put("ocr_value", ocrValueObject);
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);
                params.put("rescan", rescan);
                // is_check_holo_swap combines the plain and OCR swap flags, while is_check_fr_swap
                // comes only from isCheckHoloFRSwap. isCheckHoloOCRFRSwap influences the path
                // chosen above but is not sent as its own flag.
                params.put("is_check_holo_swap", cardConfig.isCheckHoloSwap() || cardConfig.isCheckHoloOCRSwap());
                params.put("is_check_fr_swap", cardConfig.isCheckHoloFRSwap());
                // Request signature: hash of key, device, onboarding id, salt, date and package
                String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + AppConfig.onBoardingId + EncryptionConfig.hashSalt;
                temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
                temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
                // The extra value is placed among the params, so when encryption is on it travels
                // inside the encrypted "data" rather than in the clear.
                params.put("extra", BitmapUtils.hash(temp_));

                // With encryption on, the outgoing object holds only "data", which is the
                // BitmapUtils.encrypt output of the serialized params using the stored key, plus
                // api_key in plain form. With it off, the params themselves become the top-level
                // JSON object.
                if (EncryptionConfig.encryptionEnabled) {
                    final String contentJson = gson.toJson(params);
                    // Writes the full body, including device identifiers and the encoded image, to
                    // the log before encryption. This happens only when LOG_DETAILS is set.
                    if (ValvanoSDK.LOG_DETAILS)
                        BitmapUtils.writeLog("uploadHologram: " + contentJson, context);

                    dataObject.put("data", BitmapUtils.encrypt(contentJson, AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                    dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    // Replaces the empty dataObject with the params parsed back from their
                    // serialized string, so the plain body has the same keys as the encrypted one.
                    dataObject = new JSONObject(gson.toJson(params));
                }
            } else {
                // The v1 body sends the legacy id (lastOnBoardingId) instead of onboardingId and has no OCR
                // values, device fields or extra value.
                apiCallUrl = EncryptionConfig.baseUrl + "/v1/images/hologram";

                params.put("onboarding_id", AppConfig.lastOnBoardingId);
                params.put("hologram", BitmapUtils.encodeBitmap(bitmap, AppConfig.fullImageQuality, cardConfig.isHighRes()));
                params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));

                // The v1 fields are nested under "Image" rather than sent at the top level.
                dataObject.put("Image", new JSONObject(gson.toJson(params)));
            }

            // The body and URL are handed to postHologram, so its listeners can return the sent
            // body through onHologramChecked.
            postHologram(dataObject, cardConfig, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Always builds the v2-style body, whatever apiVersion is, and always posts it to
     * /v2/landmark/perform-material-detail. The success listener calls onHologramChecked without
     * reading the reply, so any response that reaches it counts as done.
     */
    public void uploadHologramDetail(Bitmap bitmap, XCardResult result, CardConfig cardConfig, boolean rescan, ApiCallback callback) {
        try {
            Map params = new HashMap();
            JSONObject dataObject = new JSONObject();

            // The same five OCR fields as uploadHologram, read directly from result, which must be
            // non-null.
            Map ocrValueObject = new HashMap();
            ocrValueObject.put("documentNumber", result.mDocumentNumber);
            ocrValueObject.put("fullName", result.mFrontName);
            ocrValueObject.put("address", result.mAddress);
            ocrValueObject.put("religion", result.mReligion);
            ocrValueObject.put("gender", result.mGender);

            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", AppConfig.onBoardingId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("imei", BitmapUtils.getImei(context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("hologram_image", BitmapUtils.encodeBitmap(bitmap, AppConfig.fullImageQuality, cardConfig.isHighRes()));
            params.put("ocr_value", ocrValueObject);
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            params.put("rescan", rescan);
            // Unlike uploadHologram, each check is sent as its own flag. is_check_ocr_swap comes
            // from isCheckHoloSwap alone, and material and label get separate keys, with no
            // combining of flags.
            params.put("is_check_ocr_swap", cardConfig.isCheckHoloSwap());
            params.put("is_check_fr_swap", cardConfig.isCheckHoloFRSwap());
            params.put("is_check_material_swap", cardConfig.isCheckHoloMaterial());
            params.put("is_check_label_swap", cardConfig.isLabelCheckHoloDetection());
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + AppConfig.onBoardingId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            // Encryption here follows encryptionEnabled only. The request shape does not depend on
            // apiVersion in this method.
            if (EncryptionConfig.encryptionEnabled) {
                final String contentJson = gson.toJson(params);
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("uploadHologram: " + contentJson, context);

                dataObject.put("data", BitmapUtils.encrypt(contentJson, AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            // postPerformMaterial takes no URL argument; its endpoint is fixed inside it.
            postPerformMaterial(dataObject, cardConfig, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Adds the request fields straight into the caller's HashMap, so the map passed in is
     * modified, and a reused map keeps these keys on its next use. Under v2 it posts to
     * perform-landmark with device fields, billing_version and the extra value. Under v1 it adds
     * type "5" and a version label and nests the map under "Image". landmarkSuccessListener then
     * requires positive gender and religion markers.
     */
    public void uploadLandmark(HashMap<String, Object> map, ApiCallback callback) {
        try {
            // Starts empty and is always assigned by one of the two branches below before use.
            String apiCallUrl = "";
            JSONObject dataObject = new JSONObject();
            if (EncryptionConfig.apiVersion == 2) {
                apiCallUrl = EncryptionConfig.baseUrl + "/v2/landmark/perform-landmark";
                // put replaces any same-named key the caller already placed in the map, so these
                // values win over the caller's.
                map.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                map.put("onboarding_id", AppConfig.onBoardingId);
                map.put("package_name", BitmapUtils.getPackageName(context));
                map.put("device_mac", BitmapUtils.getMacAddress(context));
                map.put("device_imei", BitmapUtils.getImei(context));
                map.put("imei", BitmapUtils.getImei(context));
                map.put("device_model", Build.MODEL);
                map.put("device_brand", Build.BRAND);
                map.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
                map.put("platform", "Android");
                map.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                // billing_version is sent as the string "1", as in the other v2 builders that
                // include it.
                map.put("billing_version", "1");
                map.put("os_ver", "Android " + Build.VERSION.RELEASE);
                String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + AppConfig.onBoardingId + EncryptionConfig.hashSalt;
                temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
                temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
                map.put("extra", BitmapUtils.hash(temp_));

                // The whole map, including the caller's own keys, is serialized and passed to
                // BitmapUtils.encrypt with the stored key.
                if(EncryptionConfig.encryptionEnabled){
                    dataObject.put("data", BitmapUtils.encrypt(gson.toJson(map), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                    dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    dataObject = new JSONObject(gson.toJson(map));
                }
            } else {
                apiCallUrl = EncryptionConfig.baseUrl + "/v1/images/landmatch";
                map.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                // The v1 body carries a fixed type "5" and version string in place of the v2
                // device fields and extra value.
                map.put("type", "5");
                map.put("version", "l-v0.0.4");

                dataObject.put("Image", new JSONObject(gson.toJson(map)));
            }

            // Logs the final outgoing object. Under v2 with encryption on, that is the encrypted
            // form rather than the plain fields.
            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("uploadLandmark: " + dataObject.toString(), context);

            // uploadLandmark and performLandmark both go through postLandmarkToUrl, so their
            // replies are handled by the same listener.
            postLandmarkToUrl(dataObject, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends a base64 video string with the face onboarding id and device fields. The body is
     * wrapped as {"ocr": ...} and encrypted only when apiVersion is 2 and encryptionEnabled is
     * true. postLiveness chooses its v1 or v2 path from apiVersion alone, so with v2 and
     * encryption off the plain body goes to the v2 path.
     */
    public void uploadVideo(String base64Video, ApiCallback callback) {
        try {
            final JSONObject dataObject = new JSONObject();
            dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            // Uses faceOnboardingId rather than onboardingId, and no extra value is added.
            dataObject.put("onboarding_id", AppConfig.faceMatchId);
            dataObject.put("device_imei", BitmapUtils.getImei(context));
            dataObject.put("device_mac", BitmapUtils.getMacAddress(context));
            dataObject.put("device_brand", Build.BRAND);
            dataObject.put("device_model", Build.MODEL);
            dataObject.put("platform", "Android");
            dataObject.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            // The video string is placed as given; this method does no encoding of it.
            dataObject.put("video", base64Video);

            JSONObject mainObject = new JSONObject();
            // The inner fields sit under "ocr", the same wrapper key the card upload senders use.
            mainObject.put("ocr", dataObject);

            JSONObject finalObject;
            // Both conditions are needed here, unlike the card upload senders, which encrypt
            // whenever apiVersion is 2.
            if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                final String encryptData = BitmapUtils.encrypt(mainObject.toString(), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                finalObject = new JSONObject();
                finalObject.put("data", encryptData);
                finalObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                // Reparsing mainObject's text makes a separate object with the same content, so
                // finalObject is a copy rather than the same instance.
                finalObject = new JSONObject(mainObject.toString());
            }

            // LivenessUploadListener reads the reply: the identical flag, percentage and best frame.
            postLiveness(finalObject, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Always targets /v2/landmark/version-check, even when apiVersion is 1. Only encryption
     * follows encryptionEnabled. The body is small: key, onboarding id, package, image and the
     * extra value. The result comes back as a single boolean through onVersionChecked.
     */
    public void checkHologramVersion(Bitmap bitmap, boolean highRes, ApiCallback callback) {
        try {
            // The path is fixed to the v2 form; no apiVersion check is made.
            String apiCallUrl = EncryptionConfig.baseUrl + "/v2/landmark/version-check";
            Map params = new HashMap();
            JSONObject dataObject = new JSONObject();
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", AppConfig.onBoardingId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            // Resolution comes from the highRes argument here, not from a CardConfig.
            params.put("hologram_image", BitmapUtils.encodeBitmap(bitmap, AppConfig.fullImageQuality, highRes));
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + AppConfig.onBoardingId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            // Encryption follows encryptionEnabled only, since the path above is already fixed.
            if(EncryptionConfig.encryptionEnabled){
                dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            // postVersionCheck receives both the body and the URL, so its listeners can log them.
            postVersionCheck(dataObject, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends the full OCR result to /v2/webservices/confirmation for confirmation, with no v1
     * variant. dmap holds the card fields and is nested as id_info, while params carries device
     * data, check flags and an extra value built from the onBoardingId argument rather than
     * AppConfig.onBoardingId. scannerConfirmationSuccessListener narrows the reply's status to a
     * small set of values.
     */
    public void confirmScanner(XCardResult model, String warningMessage, CardConfig cardConfig, String onBoardingId, boolean highRes, ApiCallback callback) {
        try {
            Map dmap;
            dmap = new HashMap();
            dmap.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            // An empty AppConfig.userId is sent as the string "0".
            dmap.put("user_id", AppConfig.userId.isEmpty() ? "0" : AppConfig.userId);
            // The extra inside id_info is always empty. The value from BitmapUtils.hash is the
            // separate params entry further down.
            dmap.put("extra", "");
            dmap.put("onboarding_id", onBoardingId);
            dmap.put("documentNumber", model.mDocumentNumber);
            dmap.put("army_id", model.mArmyNumber);
            dmap.put("cardNumber", model.mCardNumber);
            dmap.put("backDocumentNumber", model.mBackDocumentNumber);
            dmap.put("backDocumentNumberOld", model.mBackDocumentNumberOld);
            // replaceAll takes a regex, and "\\n" matches each newline. A two-line name such as
            // "A\nB" is therefore sent as "A B". mFrontName and mAddress must be non-null, because
            // a NullPointerException here is not caught by the JSONException handler.
            dmap.put("fullName", model.mFrontName.replaceAll("\\n", " "));
            dmap.put("bloodType", model.mBloodType);
            dmap.put("address", model.mAddress.replaceAll("\\n", " "));
            dmap.put("village", model.mVillage);
            dmap.put("rTRW", model.mRTRW);
            dmap.put("district", model.mDistrict);
            dmap.put("city", model.mCity);
            dmap.put("province", model.mProvince);
            dmap.put("state", model.mState);
            dmap.put("postcode", model.mPostCode);
            dmap.put("religion", model.mReligion);
            dmap.put("status", model.mStatus);
            dmap.put("job", model.mJob);
            dmap.put("gender", model.mGender);
            dmap.put("citizenship", model.mCitizenship);
            dmap.put("nationality", model.mNationality);
            dmap.put("issuing_country", model.mIssuingCountry);
            dmap.put("race", model.mRace);
            dmap.put("drivingLicenseClass", model.mDrivingLicenseClass);
            dmap.put("placeOfBirth", model.mPlaceOfBirth);
            dmap.put("dateOfBirth", model.mDateOfBirth);
            dmap.put("countryOfBirth", model.mCountryOfBirth);
            // The front-side issue date is preferred, and the back-side value is used only when
            // the front string is empty. For example, front "" and back X sends X, while a
            // non-empty front is sent even when the back also has a value.
            dmap.put("dateOfIssue", model.mFrontDateIssued.isEmpty() ? model.mBackDateIssued : model.mFrontDateIssued);
            dmap.put("dateUpdated", model.mDateUpdated);
            // Expiry follows the same rule as the issue date: front first, back only when the
            // front string is empty.
            dmap.put("expiredDate", model.mFrontExpiry.isEmpty() ? model.mBackExpiry : model.mFrontExpiry);
            dmap.put("employerInfo", model.mEmployerInfo);
            dmap.put("sector", model.mSector);
            dmap.put("employmentOccupation", model.mEmploymentOccupation);
            dmap.put("dateOfApplication", model.mDateOfApplication);
            dmap.put("foreignIdentificationNo", model.mForeignIdentificationNo);
            dmap.put("facultyInfo", model.mFacultyInfo);
            dmap.put("facultyCityZipcodeState", model.mFacultyCityZipcodeState);
            dmap.put("facultyAddress", model.mFacultyAddress);

            // warn is left out rather than sent empty when there is no warning. warningMessage
            // itself must be non-null.
            if (!warningMessage.isEmpty()) {
                dmap.put("warn", warningMessage);
            }

            // Fixed v2 path; this method has no apiVersion branch for the URL.
            String apiCallUrl = EncryptionConfig.baseUrl + "/v2/webservices/confirmation";
            Map params = new HashMap();

            // dmap is nested as a map value and serialized together with params by gson.a below.
            params.put("id_info", dmap);
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onBoardingId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("imei", BitmapUtils.getImei(context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("billing_version", "1");
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            // rescan is true only when AppConfig.rescan is set and refId is non-empty. With rescan
            // set but refId empty, false is sent.
            params.put("rescan", AppConfig.rescan && !AppConfig.refId.isEmpty());
            // hologram_save mirrors the highRes argument.
            params.put("hologram_save", highRes);
            // These four flags come from the OCR variants of the CardConfig checks, not from the
            // hologram variants that uploadHologram sends.
            params.put("is_check_holo_swap", cardConfig.isCheckHoloOCRSwap());
            params.put("is_check_fr_swap", cardConfig.isCheckHoloOCRFRSwap());
            params.put("is_check_material", cardConfig.isCheckOCRMaterial());
            params.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
            // A scan type of -1 leaves id_type out altogether. Any other value is converted
            // through OCRType.getDocumentTypeForAPI.
            if(cardConfig.getScanType() != -1) params.put("id_type", OCRType.getDocumentTypeForAPI(cardConfig.getScanType()));
            // ref_id is sent only when refId is non-empty, while onboarding_id always comes from
            // the argument.
            if (!AppConfig.refId.isEmpty()){ params.put("ref_id", AppConfig.refId); }
            // Same recipe as the other builders, but with the onBoardingId argument in the
            // onboarding-id slot, so it matches the onboarding_id this request sends.
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + onBoardingId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            JSONObject dataObject = new JSONObject();
            if(EncryptionConfig.encryptionEnabled){
                dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            // Logs the outgoing object, which is the encrypted form when encryption is on.
            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("scannerConfirmation: " + dataObject.toString(), context);

            // The URL is passed along even though it is fixed, because postScannerConfirmation
            // takes it as a parameter.
            postScannerConfirmation(dataObject, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Registers an applicant at /v2/bank/new-applicant with a reduced set of OCR fields. The
     * request is built and queued inline with an "access_token " header. newApplicantListener
     * later reports onApplicantCreated with both the id sent here and the id the server returns.
     */
    public void newApplicant(XCardResult model, final String onBoardingId, ApiCallback callback) {
        try {
            String apiCallUrl = EncryptionConfig.baseUrl + "/v2/bank/new-applicant";
            // This extra recipe leaves out MAC and IMEI: key, onBoardingId, salt, the day string,
            // then the package name. It therefore produces a different value from the other
            // builders even for the same onboarding id.
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + onBoardingId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getPackageName(context);

            Map idInfo = new HashMap();
            // The same value goes both inside id_info and at the top level of params.
            idInfo.put("extra", BitmapUtils.hash(temp_));
            idInfo.put("user_id", AppConfig.userId.isEmpty() ? "0" : AppConfig.userId);
            idInfo.put("documentNumber", model.mDocumentNumber);
            idInfo.put("fullName", model.mFrontName.replaceAll("\\n", " "));
            idInfo.put("address", model.mAddress.replaceAll("\\n", " "));
            idInfo.put("religion", model.mReligion);
            idInfo.put("gender", model.mGender);
            idInfo.put("citizenship", model.mCitizenship);
            idInfo.put("nationality", model.mNationality);
            idInfo.put("placeOfBirth", model.mPlaceOfBirth);
            idInfo.put("dateOfBirth", model.mDateOfBirth);

            Map params = new HashMap();
            params.put("id_info", idInfo);
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            // The onBoardingId argument is sent as ref_id, and no onboarding_id key is included in
            // this body.
            params.put("ref_id", onBoardingId);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("package_name", BitmapUtils.getPackageName(context));
            // Computed from the same temp_ string as the id_info copy above, so the two values
            // match.
            params.put("extra", BitmapUtils.hash(temp_));

            JSONObject dataObject = new JSONObject();
            if(EncryptionConfig.encryptionEnabled){
                dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("newApplicant: " + dataObject.toString(), context);

            // The method is POST, as in every request this class builds. The
            // anonymous override of getHeaders() builds its header map each time getHeaders() is called, so the
            // stored token is read at that moment rather than when this line runs.
            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallUrl, dataObject, newApplicantListener(onBoardingId, callback), errorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    // This endpoint uses the "access_token " prefix. Compare getApiAccess,
                    // saveFace, saveGhost and the hologram, landmark and version calls, which use
                    // "Bearer ".
                    params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            // The same three setup calls follow every request in this class. The first is
            // setShouldCache(false). The second is DefaultRetryPolicy built from EncryptionConfig.requestTimeoutMs,
            // requestMaxRetries and 1f. The third is setTag("RequestData"). Changing one of these sends
            // without the others makes them behave differently.
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            // Queued last, after all setup, so the request is added to requestQueue fully
            // configured.
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends an ValvanoImage. Under v2 it serializes the object, adds device fields and an extra
     * value built from the image's own onBoardingID, then encrypts when enabled. Under v1 it nests
     * the serialized object under "Image". postJsonToUrl reports onImageCreated with the sent body
     * and URL and does not read the reply.
     */
    public void createImage(ValvanoImage valvanoImage, ApiCallback callback) {
        try {
            String apiCallUrl;
            JSONObject dataObject = new JSONObject();
            if (EncryptionConfig.apiVersion == 2) {
                apiCallUrl = EncryptionConfig.baseUrl + "/v2/image/save";
                // Parsing the serialized image lets device fields be added at the same level as
                // the image's own keys. JSONObject.put replaces any same-named key already there.
                JSONObject imageObject = new JSONObject(gson.toJson(valvanoImage));
                imageObject.put("package_name", BitmapUtils.getPackageName(context));
                imageObject.put("device_mac", BitmapUtils.getMacAddress(context));
                imageObject.put("device_imei", BitmapUtils.getImei(context));
                imageObject.put("imei", BitmapUtils.getImei(context));
                imageObject.put("device_model", Build.MODEL);
                imageObject.put("device_brand", Build.BRAND);
                imageObject.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
                imageObject.put("os_ver", "Android " + Build.VERSION.RELEASE);
                // Uses valvanoImage.onBoardingID in the onboarding-id slot, so the extra value
                // follows the image object rather than AppConfig.
                String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + valvanoImage.onBoardingID + EncryptionConfig.hashSalt;
                temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
                temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
                imageObject.put("extra", BitmapUtils.hash(temp_));

                if(EncryptionConfig.encryptionEnabled) {
                    dataObject.put("data", BitmapUtils.encrypt(imageObject.toString(), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                    dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    dataObject = new JSONObject(imageObject.toString());
                }
            } else {
                apiCallUrl = EncryptionConfig.baseUrl + "/v1/images/create";

                // The v1 path sends only the serialized image under "Image", with no device fields
                // or extra value.
                dataObject.put("Image", new JSONObject(gson.toJson(valvanoImage)));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("createImage: " + dataObject.toString(), context);

            // The authorization prefix for this call is chosen in postJsonToUrl from apiVersion.
            postJsonToUrl(dataObject, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Saves the confirmed OCR result. Under v2 it sends id_info with device data and flags to
     * save-data, or to save-data2 when any check flag is on. Under v1 it sends id_info with image
     * references taken from imageStringData. saveDataSuccessListener interprets the reply in both
     * cases.
     */
    public void saveCardData(XCardResult model, JSONObject imageStringData, CardConfig cardConfig, String onBoardingId, boolean highRes, ApiCallback callback) {
        try {
            Map idInfo = new HashMap();
            idInfo.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            idInfo.put("user_id", AppConfig.userId.isEmpty() ? "0" : AppConfig.userId);
            idInfo.put("extra", "");
            idInfo.put("onboarding_id", onBoardingId);
            idInfo.put("documentNumber", model.mDocumentNumber);
            idInfo.put("army_id", model.mArmyNumber);
            idInfo.put("cardNumber", model.mCardNumber);
            idInfo.put("backDocumentNumber", model.mBackDocumentNumber);
            idInfo.put("backDocumentNumberOld", model.mBackDocumentNumberOld);
            idInfo.put("fullName", model.mFrontName.replaceAll("\\n", " "));
            idInfo.put("bloodType", model.mBloodType);
            idInfo.put("address", model.mAddress.replaceAll("\\n", " "));
            idInfo.put("village", model.mVillage);
            idInfo.put("rTRW", model.mRTRW);
            idInfo.put("district", model.mDistrict);
            idInfo.put("city", model.mCity);
            idInfo.put("province", model.mProvince);
            idInfo.put("state", model.mState);
            idInfo.put("postcode", model.mPostCode);
            idInfo.put("religion", model.mReligion);
            idInfo.put("status", model.mStatus);
            idInfo.put("job", model.mJob);
            idInfo.put("gender", model.mGender);
            idInfo.put("citizenship", model.mCitizenship);
            idInfo.put("nationality", model.mNationality);
            idInfo.put("issuing_country", model.mIssuingCountry);
            idInfo.put("race", model.mRace);
            idInfo.put("drivingLicenseClass", model.mDrivingLicenseClass);
            idInfo.put("placeOfBirth", model.mPlaceOfBirth);
            idInfo.put("dateOfBirth", model.mDateOfBirth);
            idInfo.put("countryOfBirth", model.mCountryOfBirth);
            // The issue date and the expiry on the next lines use the same front-first fallback as
            // confirmScanner.
            idInfo.put("dateOfIssue", model.mFrontDateIssued.isEmpty() ? model.mBackDateIssued : model.mFrontDateIssued);
            idInfo.put("dateUpdated", model.mDateUpdated);
            idInfo.put("expiredDate", model.mFrontExpiry.isEmpty() ? model.mBackExpiry : model.mFrontExpiry);
            idInfo.put("employerInfo", model.mEmployerInfo);
            idInfo.put("sector", model.mSector);
            idInfo.put("employmentOccupation", model.mEmploymentOccupation);
            idInfo.put("dateOfApplication", model.mDateOfApplication);
            idInfo.put("foreignIdentificationNo", model.mForeignIdentificationNo);
            idInfo.put("facultyInfo", model.mFacultyInfo);
            idInfo.put("facultyCityZipcodeState", model.mFacultyCityZipcodeState);
            idInfo.put("facultyAddress", model.mFacultyAddress);

            String apiCallUrl;
            Map params = new HashMap();
            JSONObject dataObject = new JSONObject();
            if (EncryptionConfig.apiVersion == 2) {
                String path;
                // Any one of the six flags selects save-data2. For example, isCheckOCRMaterial
                // alone is enough, and save-data is used only when all six are false.
                if (cardConfig.isCheckHoloSwap() || cardConfig.isCheckHoloFRSwap()
                        || cardConfig.isCheckHoloOCRSwap() || cardConfig.isCheckHoloOCRFRSwap()
                        || cardConfig.isCheckOCRMaterial() || cardConfig.isLabelCheckOCRDetection()){
                    path = "/v2/webservices/save-data2";
                } else {
                    path = "/v2/webservices/save-data";
                }
                apiCallUrl = EncryptionConfig.baseUrl + path;
                // Apart from the URL choice, the v2 body has the same fields as confirmScanner's.
                params.put("id_info", idInfo);
                params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                params.put("onboarding_id", onBoardingId);
                params.put("package_name", BitmapUtils.getPackageName(context));
                params.put("device_mac", BitmapUtils.getMacAddress(context));
                params.put("device_imei", BitmapUtils.getImei(context));
                params.put("imei", BitmapUtils.getImei(context));
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
                params.put("platform", "Android");
                params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                params.put("billing_version", "1");
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);
                // Same rule as in confirmScanner: rescan needs AppConfig.rescan and a non-empty
                // refId.
                params.put("rescan", AppConfig.rescan && !AppConfig.refId.isEmpty());
                params.put("hologram_save", highRes);
                params.put("is_check_holo_swap", cardConfig.isCheckHoloOCRSwap());
                params.put("is_check_fr_swap", cardConfig.isCheckHoloOCRFRSwap());
                params.put("is_check_material", cardConfig.isCheckOCRMaterial());
                params.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
                if(cardConfig.getScanType() != -1) params.put("id_type", OCRType.getDocumentTypeForAPI(cardConfig.getScanType()));
                if (!AppConfig.refId.isEmpty()) { params.put("ref_id", AppConfig.refId); }
                String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + onBoardingId + EncryptionConfig.hashSalt;
                temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
                temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
                params.put("extra", BitmapUtils.hash(temp_));

                if(EncryptionConfig.encryptionEnabled){
                    dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                    dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    dataObject = new JSONObject(gson.toJson(params));
                }
            } else {
                // The v1 body is flat and never encrypted. It sends onBoardingId as both
                // onboarding_id and ref_id and nests id_info as a parsed object.
                apiCallUrl = EncryptionConfig.baseUrl + "/v1/webservices/save-data";
                dataObject.put("id_info", new JSONObject(gson.toJson(idInfo)));
                dataObject.put("onboarding_id", onBoardingId);
                // In v1, ref_id repeats the onboarding id instead of using AppConfig.refId.
                dataObject.put("ref_id", onBoardingId);
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));

                // imageStringData may be null. Each reference is copied only when its key exists:
                // refFrontID becomes id_image, refFace becomes crop_image and refBackID becomes
                // id_back_image. The v2 branch does not read imageStringData at all.
                if (imageStringData != null) {
                    if (imageStringData.has("refFrontID")) {
                        dataObject.put("id_image", imageStringData.optString("refFrontID"));
                    }

                    if (imageStringData.has("refFace")) {
                        dataObject.put("crop_image", imageStringData.optString("refFace"));
                    }

                    if (imageStringData.has("refBackID")) {
                        dataObject.put("id_back_image", imageStringData.optString("refBackID"));
                    }
                }

                // device_type is the number 1 in v1 bodies, as in saveFace's v1 branch.
                dataObject.put("device_type", 1);

                // The same -1 rule as the v2 branch: without a scan type, no id_type is sent.
                if(cardConfig.getScanType() != -1) dataObject.put("id_type", OCRType.getDocumentTypeForAPI(cardConfig.getScanType()));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("saveData: " + dataObject.toString(), context);

            // The chosen URL is passed along, so v1 save-data, save-data and save-data2 all share
            // one listener.
            postSaveDataToUrl(dataObject, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Works like saveCardData's v2 branch but adds an indicator_result map and always posts to
     * save-data2-detail, with no v1 form. highRes decides which indicator names are read from
     * indicatorObject: hologram-stage names when true, OCR-stage names when false.
     * saveDataDetailListener writes server statuses back under the same OCR-stage names, so a
     * reply can feed a later call with highRes false.
     */
    public void saveCardDataWithImages(JSONObject indicatorObject, XCardResult model, CardConfig cardConfig, String onBoardingId, boolean highRes, ApiCallback callback) {
        try {
            Map idInfo = new HashMap();
            idInfo.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            idInfo.put("user_id", AppConfig.userId.isEmpty() ? "0" : AppConfig.userId);
            idInfo.put("extra", "");
            idInfo.put("onboarding_id", onBoardingId);
            idInfo.put("documentNumber", model.mDocumentNumber);
            idInfo.put("army_id", model.mArmyNumber);
            idInfo.put("cardNumber", model.mCardNumber);
            idInfo.put("backDocumentNumber", model.mBackDocumentNumber);
            idInfo.put("backDocumentNumberOld", model.mBackDocumentNumberOld);
            idInfo.put("fullName", model.mFrontName.replaceAll("\\n", " "));
            idInfo.put("bloodType", model.mBloodType);
            idInfo.put("address", model.mAddress.replaceAll("\\n", " "));
            idInfo.put("village", model.mVillage);
            idInfo.put("rTRW", model.mRTRW);
            idInfo.put("district", model.mDistrict);
            idInfo.put("city", model.mCity);
            idInfo.put("province", model.mProvince);
            idInfo.put("state", model.mState);
            idInfo.put("postcode", model.mPostCode);
            idInfo.put("religion", model.mReligion);
            idInfo.put("status", model.mStatus);
            idInfo.put("job", model.mJob);
            idInfo.put("gender", model.mGender);
            idInfo.put("citizenship", model.mCitizenship);
            idInfo.put("nationality", model.mNationality);
            idInfo.put("issuing_country", model.mIssuingCountry);
            idInfo.put("race", model.mRace);
            idInfo.put("drivingLicenseClass", model.mDrivingLicenseClass);
            idInfo.put("placeOfBirth", model.mPlaceOfBirth);
            idInfo.put("dateOfBirth", model.mDateOfBirth);
            idInfo.put("countryOfBirth", model.mCountryOfBirth);
            idInfo.put("dateOfIssue", model.mFrontDateIssued.isEmpty() ? model.mBackDateIssued : model.mFrontDateIssued);
            idInfo.put("dateUpdated", model.mDateUpdated);
            idInfo.put("expiredDate", model.mFrontExpiry.isEmpty() ? model.mBackExpiry : model.mFrontExpiry);
            idInfo.put("employerInfo", model.mEmployerInfo);
            idInfo.put("sector", model.mSector);
            idInfo.put("employmentOccupation", model.mEmploymentOccupation);
            idInfo.put("dateOfApplication", model.mDateOfApplication);
            idInfo.put("foreignIdentificationNo", model.mForeignIdentificationNo);
            idInfo.put("facultyInfo", model.mFacultyInfo);
            idInfo.put("facultyCityZipcodeState", model.mFacultyCityZipcodeState);
            idInfo.put("facultyAddress", model.mFacultyAddress);

            // Each value uses optString, so a missing indicator is sent as "" rather than left
            // out. indicatorObject must be non-null.
            Map indicatorResult = new HashMap();
            indicatorResult.put("hologram_pass", indicatorObject.optString("HologramPass"));
            // Example: highRes true reads HologramTimeout, HologramSwap and HologramMaterial,
            // while false reads OCRTimeout, HologramOCRSwap and OCRMaterial. The same pattern
            // applies to close_by_user, fr_swap_status and label_check_status.
            indicatorResult.put("timeout", indicatorObject.optString(highRes ? "HologramTimeout" : "OCRTimeout"));
            indicatorResult.put("close_by_user", indicatorObject.optString(highRes ? "HologramCloseByUser" : "OCRCloseByUser"));
            // hologram_pass and the two scanned_* entries use the same key whatever highRes is.
            indicatorResult.put("scanned_front_id", indicatorObject.optString("OCRIDCardFront"));
            indicatorResult.put("scanned_back_id", indicatorObject.optString("OCRIDCardBack"));
            indicatorResult.put("ocr_swap_status", indicatorObject.optString(highRes ? "HologramSwap" : "HologramOCRSwap"));
            indicatorResult.put("fr_swap_status", indicatorObject.optString(highRes ? "HologramFacialSwap" : "HologramOCRFacialSwap"));
            indicatorResult.put("material_check_status", indicatorObject.optString(highRes ? "HologramMaterial" : "OCRMaterial"));
            indicatorResult.put("label_check_status", indicatorObject.optString(highRes ? "HologramLabelCheck" : "OCRLabelCheck"));

            Map params = new HashMap();
            params.put("id_info", idInfo);
            // indicator_result goes beside id_info, as a second nested map.
            params.put("indicator_result", indicatorResult);
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onBoardingId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("imei", BitmapUtils.getImei(context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("billing_version", "1");
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            params.put("rescan", AppConfig.rescan && !AppConfig.refId.isEmpty());
            params.put("hologram_save", highRes);
            params.put("is_check_holo_swap", cardConfig.isCheckHoloOCRSwap());
            params.put("is_check_fr_swap", cardConfig.isCheckHoloOCRFRSwap());
            params.put("is_check_material", cardConfig.isCheckOCRMaterial());
            params.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
            if(cardConfig.getScanType() != -1) params.put("id_type", OCRType.getDocumentTypeForAPI(cardConfig.getScanType()));
            if (!AppConfig.refId.isEmpty()) { params.put("ref_id", AppConfig.refId); }
            // Same recipe as saveCardData's v2 branch, with the onBoardingId argument in the
            // onboarding-id slot.
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + onBoardingId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            JSONObject dataObject = new JSONObject();
            if(EncryptionConfig.encryptionEnabled) {
                dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("saveData: " + dataObject.toString(), context);

            // postSaveData2 has its URL built in, so none is passed here.
            postSaveData2(dataObject, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Requests the subscription view, which apiAccessListener turns into an XendityLicense for
     * onLicense. v2 sends device identifiers, including IMSI, and encrypts when enabled. v1 sends
     * only the key and the package name and is never encrypted. The token is sent with the "Bearer
     * " prefix.
     */
    public void getApiAccess(ApiCallback callback) {
        try {
            String apiCallUrl;
            Map params = new HashMap();
            JSONObject dataObject = new JSONObject();
            if (EncryptionConfig.apiVersion == 2) {
                apiCallUrl = EncryptionConfig.baseUrl + "/v2/subscription/view";
                params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                params.put("package_name", BitmapUtils.getPackageName(context));
                params.put("device_mac", BitmapUtils.getMacAddress(context));
                params.put("imei", BitmapUtils.getImei(context));
                params.put("device_imei", BitmapUtils.getImei(context));
                // imsi appears only here and in getAccessToken's v1 body.
                params.put("imsi", BitmapUtils.getImsi(context));
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);

                if(EncryptionConfig.encryptionEnabled) {
                    dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                    dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    dataObject = new JSONObject(gson.toJson(params));
                }
            } else {
                // The v1 body is always plain and goes through the parse at the end of the branch.
                apiCallUrl = EncryptionConfig.baseUrl + "/v1/subscription/view";

                params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                params.put("package_name", BitmapUtils.getPackageName(context));

                // Even when encryptionEnabled is true, the v1 body is sent unencrypted.
                dataObject = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("getAPIAccess: " + dataObject.toString(), context);

            // Built inline with errorListener, so a transport failure reports the 500 message
            // without details after "|".
            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallUrl, dataObject, apiAccessListener(callback), errorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    // "Bearer " prefix, with the token read when getHeaders() runs.
                    params.put("authorization", "Bearer " + AppConfig.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Fetches an access token using the apiKey and base URL passed in, not the stored key or
     * EncryptionConfig.baseUrl. The same apiKey is used to encrypt this request and, in
     * accessTokenListener, to decrypt the reply, so both steps use the one key given here. The
     * version branch still follows EncryptionConfig.apiVersion.
     */
    public void getAccessToken(String apiKey, String xendityURL, ApiCallback callback) {
        try {
            String apiCallUrl;
            Map params = new HashMap();
            JSONObject dataObject = new JSONObject();
            if (EncryptionConfig.apiVersion == 2) {
                // The URL is built from xendityURL. This is one of only three methods here, with
                // ocrTransaction and initBilling, that take their base URL as an argument.
                apiCallUrl = xendityURL + "/v2/auth/get-token";
                params.put("api_key", apiKey);
                params.put("package_name", BitmapUtils.getPackageName(context));
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("device_imei", BitmapUtils.getImei(context));
                params.put("device_mac", BitmapUtils.getMacAddress(context));
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);

                if(EncryptionConfig.encryptionEnabled) {
                    // BitmapUtils.encrypt is given the apiKey argument as the key, not the stored
                    // API key.
                    dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), apiKey, context));
                    dataObject.put("api_key", apiKey);
                } else {
                    dataObject = new JSONObject(gson.toJson(params));
                }
            } else {
                // v1 path on the same xendityURL, with a plain body.
                apiCallUrl = xendityURL + "/v1/auth/get-token";

                params.put("api_key", apiKey);
                params.put("package_name", BitmapUtils.getPackageName(context));
                params.put("device_id", BitmapUtils.getImei(context));
                params.put("device_mac", BitmapUtils.getMacAddress(context));
                params.put("device_name", Build.MODEL);
                // The v1 body carries a fixed sdk_version string and uses the key names device_id,
                // device_name and android_version in place of the v2 names device_imei,
                // device_model and os_ver.
                params.put("sdk_version", "1.6.4");
                params.put("android_version", "Android " + Build.VERSION.RELEASE);
                params.put("imsi", BitmapUtils.getImsi(context));
                params.put("platform", "Android");

                dataObject = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("getAccessToken: " + dataObject.toString(), context);

            // No header override is made, because this is the call whose reply supplies the token.
            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallUrl, dataObject, accessTokenListener(callback, apiKey), errorListener(callback));

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Commits a billing transaction for two references at the v1 billing path on the given
     * xendityURL, whatever apiVersion is, and never encrypts. The token is passed in and sent with
     * the "access_token " prefix. ocrCommitListener reports only the service_reference_id.
     */
    public void completeTransaction(final String ref1, final String ref2, String xendityURL, final String xendityToken, ApiCallback callback) {
        try {
            final Map params = new HashMap();
            // A fixed v1 path; unlike most methods here, there is no apiVersion branch.
            String ApiCallURL  = xendityURL + "/v1/billing/ocr-transaction";
            Map references = new HashMap();
            references.put("ref1", ref1);
            references.put("ref2", ref2);
            Map ocrTranValue = new HashMap();
            // The body shape is {"ocrtran": {"references": {ref1, ref2}, key, ids, device
            // fields...}}, and no extra value is sent.
            ocrTranValue.put("references", references);
            ocrTranValue.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            ocrTranValue.put("onboarding_id", AppConfig.onBoardingId);
            ocrTranValue.put("device_imei", BitmapUtils.getImei(context));
            ocrTranValue.put("device_mac", BitmapUtils.getMacAddress(context));
            ocrTranValue.put("device_brand", Build.BRAND);
            ocrTranValue.put("device_model", Build.MODEL);
            ocrTranValue.put("platform", "Android");
            ocrTranValue.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            ocrTranValue.put("billing_version", "1");
            // Everything sits under the single top-level key "ocrtran".
            params.put("ocrtran", ocrTranValue);

            // Plain body, parsed from the serialized map. JSONException is the only failure
            // caught.
            JSONObject dataObject = new JSONObject(gson.toJson(params));
            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ApiCallURL, dataObject, ocrCommitListener(callback), errorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    // The token comes from the xendityToken argument rather than the stored token.
                    params.put("authorization", "access_token " + xendityToken);
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Same shape and header as ocrTransaction but without references, posted to the v1 billing
     * initial path. ocrInitListener passes the server's message to onBillingInitialized.
     */
    public void initBilling(String xendityURL, final String xendityToken, ApiCallback callback) {
        try {
            final Map params = new HashMap();
            // Fixed v1 path on the caller's URL.
            String ApiCallURL  = xendityURL + "/v1/billing/initial";
            Map ocrTranValue = new HashMap();
            ocrTranValue.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            ocrTranValue.put("onboarding_id", AppConfig.onBoardingId);
            ocrTranValue.put("device_imei", BitmapUtils.getImei(context));
            ocrTranValue.put("device_mac", BitmapUtils.getMacAddress(context));
            ocrTranValue.put("device_brand", Build.BRAND);
            ocrTranValue.put("device_model", Build.MODEL);
            ocrTranValue.put("platform", "Android");
            ocrTranValue.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            ocrTranValue.put("billing_version", "1");
            // The same "ocrtran" wrapper as ocrTransaction, so the two billing calls differ only
            // in the references entry and the path.
            params.put("ocrtran", ocrTranValue);

            JSONObject dataObject = new JSONObject(gson.toJson(params));
            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ApiCallURL, dataObject, ocrInitListener(callback), errorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    params.put("authorization", "access_token " + xendityToken);
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Shortcut with no image references. In saveFace's v2 branch, both empty strings mean that
     * image_ref_1 and image_ref_2 are left out.
     */
    public void saveFaceDefault(boolean isIdentical, double confidence, ApiCallback callback) {
        // Empty strings rather than null, because saveFace calls isEmpty() on both.
        saveFace("", "", isIdentical, confidence, callback);
    }

    /**
     * Records a face match outcome. v2 sends face_result as a JSON string, uses refId for ref_id
     * or faceOnboardingId when refId is empty, and adds image references only when they are
     * non-empty. v1 sends face_result as a nested object with a new random 24-character ref_id.
     * saveFaceListener turns the reply into onSuccess or onError.
     */
    public void saveFace(String ref1, String ref2, boolean isIdentical, double confidence, ApiCallback callback) {
        try {
            JSONObject faceIdentityObject = new JSONObject();
            // The same two keys are used by saveGhost, so the face and ghost results have one
            // shape.
            faceIdentityObject.put("face_identical", isIdentical);
            faceIdentityObject.put("face_confidence", confidence);

            String apiCallUrl;
            Map params = new HashMap();
            JSONObject dataObject = new JSONObject();
            if (EncryptionConfig.apiVersion == 2) {
                apiCallUrl = EncryptionConfig.baseUrl + "/v2/webservices/save-face";
                params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                params.put("onboarding_id", AppConfig.faceMatchId);
                params.put("package_name", BitmapUtils.getPackageName(context));
                params.put("device_mac", BitmapUtils.getMacAddress(context));
                params.put("device_imei", BitmapUtils.getImei(context));
                params.put("imei", BitmapUtils.getImei(context));
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
                params.put("platform", "Android");
                params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                params.put("billing_version", "1");
                // toString() makes face_result a string value, so v2 sends text such as
                // {"face_identical":true,"face_confidence":0.93} rather than a nested object.
                params.put("face_result", faceIdentityObject.toString());
                // Example: refId "" and faceOnboardingId F send ref_id F, while refId R sends R
                // regardless of F.
                params.put("ref_id", AppConfig.refId.isEmpty() ? AppConfig.faceMatchId : AppConfig.refId);
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);
                // ref1 and ref2 must be non-null, because isEmpty() is called on them directly.
                if (!ref1.isEmpty()) { params.put("image_ref_1", ref1); }
                if (!ref2.isEmpty()) { params.put("image_ref_2", ref2); }
                // The extra value uses faceOnboardingId, matching this body's onboarding_id.
                String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + AppConfig.faceMatchId + EncryptionConfig.hashSalt;
                temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
                temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
                params.put("extra", BitmapUtils.hash(temp_));

                if(EncryptionConfig.encryptionEnabled) {
                    dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                    dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    dataObject = new JSONObject(gson.toJson(params));
                }
            } else {
                // The v1 body is never encrypted and carries no device identifiers beyond
                // device_type.
                apiCallUrl = EncryptionConfig.baseUrl + "/v1/webservices/save-face";
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                dataObject.put("onboarding_id", AppConfig.faceMatchId);
                // A new random ref_id is made on each call, so repeated v1 saves do not share a
                // reference.
                dataObject.put("ref_id", BitmapUtils.randomString(24));
                dataObject.put("device_type", 1);
                // In v1, face_result is the JSONObject itself, which puts the result in the body
                // as a nested object.
                dataObject.put("face_result", faceIdentityObject);
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("saveFace: " + dataObject.toString(), context);

            // "Bearer " prefix, unlike the "access_token " prefix most webservices calls use.
            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallUrl, dataObject, saveFaceListener(callback), errorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    params.put("authorization", "Bearer " + AppConfig.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends gender and religion strings to perform-landmark2, always on the v2 path, and reuses
     * postLandmarkToUrl. The reply is therefore handled by the same listener as uploadLandmark,
     * which needs positive gender_true and religion_true values.
     */
    public void performLandmark(String originGender, String originReligion, ApiCallback callback) {
        try {
            // Fixed v2 path with no apiVersion branch; only encryption follows a flag.
            String apiCallUrl = EncryptionConfig.baseUrl + "/v2/landmark/perform-landmark2";
            Map params = new HashMap();
            JSONObject dataObject = new JSONObject();

            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", AppConfig.onBoardingId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("imei", BitmapUtils.getImei(context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("billing_version", "1");
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            // The arguments are sent as given under "gender" and "religion".
            params.put("gender", originGender);
            params.put("religion", originReligion);
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + AppConfig.onBoardingId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            if(EncryptionConfig.encryptionEnabled){
                dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            // Shares the landmark listener and error listener with uploadLandmark.
            postLandmarkToUrl(dataObject, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Submits a corrected name and document number taken from resultObject. The body is always
     * encrypted, even with encryptionEnabled off, and rectificationListener always decrypts the
     * reply. A decrypted status of 101 becomes the fixed "101-Invalid Record." error.
     */
    public void ocrRectification(JSONObject resultObject, String onBoardingId, ApiCallback callback) {
        try {
            String apiCallUrl = EncryptionConfig.baseUrl + "/v2/webservices/ocr-rectification";
            // Built from the onBoardingId argument, which is also the onboarding_id this body
            // sends.
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + onBoardingId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);

            Map params = new HashMap();
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onBoardingId);
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            // ref_id is sent even when AppConfig.refId is empty, unlike confirmScanner and
            // saveCardData, which leave it out.
            params.put("ref_id", AppConfig.refId);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("package_name", BitmapUtils.getPackageName(context));
            // optString gives "" for a missing fullName or documentNumber, so those are sent empty
            // rather than left out.
            params.put("new_name", resultObject.optString("fullName"));
            params.put("new_id", resultObject.optString("documentNumber"));
            params.put("extra", BitmapUtils.hash(temp_));

            JSONObject dataObject = new JSONObject();
            // No encryptionEnabled check here: this body always goes out as BitmapUtils.encrypt
            // output.
            dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
            dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));

            // Inline request with the "access_token " prefix and the generic errorListener.
            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallUrl, dataObject, rectificationListener(callback), errorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * The same body as saveFace's v2 branch, without image references, posted to save-ghost
     * whatever apiVersion is. saveGhostListener reads the reply as v2 accordingly.
     */
    public void saveGhost(boolean isIdentical, double confidence, ApiCallback callback) {
        try {
            JSONObject ghostTestObject = new JSONObject();
            ghostTestObject.put("face_identical", isIdentical);
            ghostTestObject.put("face_confidence", confidence);

            String apiCallUrl;
            Map params = new HashMap();
            JSONObject dataObject = new JSONObject();
            // Fixed v2 path; there is no v1 form of this call.
            apiCallUrl = EncryptionConfig.baseUrl + "/v2/webservices/save-ghost";
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", AppConfig.faceMatchId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("imei", BitmapUtils.getImei(context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("billing_version", "1");
            // Sent as a string, as in saveFace's v2 branch.
            params.put("face_result", ghostTestObject.toString());
            params.put("ref_id", AppConfig.refId.isEmpty() ? AppConfig.faceMatchId : AppConfig.refId);
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + AppConfig.faceMatchId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            if(EncryptionConfig.encryptionEnabled){
                dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("saveGhost: " + dataObject.toString(), context);

            // "Bearer " prefix and the generic errorListener, the same as saveFace.
            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallUrl, dataObject, saveGhostListener(callback), errorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    params.put("authorization", "Bearer " + AppConfig.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends AppConfig.multiFrameCount frames, numbered 1 to frameCount in crop and uncrop, through
     * sendScannerUpload to scanner-test, with retryCount becoming "type". The front list must hold
     * at least frameCount bitmaps, and so must the back list when sendUncropped is on. Otherwise
     * get(i) throws IndexOutOfBoundsException, which the JSONException catch does not handle. No
     * security key is set on this route.
     */
    public void uploadBitmapLists(ArrayList<Bitmap> listFrontBitmap, ArrayList<Bitmap> listBackBitmap, final int retryCount, final CardConfig cardConfig, boolean rescan, final ApiCallback callback) {
        try {
            final JSONObject dataObject = new JSONObject();

            JSONObject cropObject = new JSONObject();
            // Example: frameCount 3 gives crop keys "1", "2" and "3" from list indexes 0, 1 and 2.
            // List entries past frameCount are ignored.
            for (int i = 0; i < AppConfig.multiFrameCount; i++) {
                cropObject.put("" + (i + 1), BitmapUtils.encodeBitmap(listFrontBitmap.get(i), AppConfig.cropImageQuality, false));
            }
            dataObject.put("crop", cropObject);

            // The uncropped frames use the same numbering as the crop frames, so crop "2" and
            // uncrop "2" come from the same index.
            if (AppConfig.sendUncropped) {
                JSONObject unCropObject = new JSONObject();
                for (int j = 0; j < AppConfig.multiFrameCount; j++) {
                    unCropObject.put("" + (j + 1), BitmapUtils.encodeBitmap(listBackBitmap.get(j), AppConfig.fullImageQuality));
                }
                dataObject.put("uncrop", unCropObject);
            }

            // counter equals frameCount, which matches the number of keys written above.
            dataObject.put("counter", AppConfig.multiFrameCount);
            // Routed to scanner-test, not to the id-scanner pair used by the other upload methods.
            sendScannerUpload(dataObject, retryCount, cardConfig, rescan, callback); // OCR encrypt status will be handled in this method
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Like uploadBitmapLists, but the keys come from indexList, and it uses security 2 and the
     * id-scanner then id-scanner-detail route through sendOcrUploadType1. indexList and both
     * bitmap lists must each have at least frameCount entries; the back list is needed only when
     * sendUncropped is set.
     */
    public void uploadIndexedBitmaps(ArrayList<Integer> indexList, ArrayList<Bitmap> listFrontBitmap, ArrayList<Bitmap> listBackBitmap, final CardConfig cardConfig, boolean rescan, final ApiCallback callback) {
        try {
            final JSONObject dataObject = new JSONObject();
            // security 2 separates this route's bodies from uploadBitmaps, which also goes through
            // sendOcrUploadType1.
            dataObject.put("security", 2);

            JSONObject cropObject = new JSONObject();
            for (int i = 0; i < AppConfig.multiFrameCount; i++) {
                // Example: indexList [4, 7] with frameCount 2 gives crop keys "4" and "7". A
                // repeated index overwrites the earlier image under that key, leaving fewer
                // entries than counter says.
                cropObject.put("" + indexList.get(i), BitmapUtils.encodeBitmap(listFrontBitmap.get(i), AppConfig.cropImageQuality, false));
            }
            dataObject.put("crop", cropObject);

            if (AppConfig.sendUncropped) {
                JSONObject unCropObject = new JSONObject();
                for (int j = 0; j < AppConfig.multiFrameCount; j++) {
                    // The uncropped keys use the same indexList positions, so each uncropped frame
                    // is paired with the crop frame of the same index.
                    unCropObject.put("" + indexList.get(j), BitmapUtils.encodeBitmap(listBackBitmap.get(j), AppConfig.fullImageQuality));
                }
                dataObject.put("uncrop", unCropObject);
            }

            dataObject.put("counter", AppConfig.multiFrameCount);
            // type is fixed at 1 by sendOcrUploadType1, whatever the earlier retries were.
            sendOcrUploadType1(dataObject, cardConfig, rescan, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Asks for a comparison of two image references at face-check. The path is always v2 and the
     * body is always encrypted, whatever encryptionEnabled says, and retryCount is sent as
     * counter. faceCheckListener decrypts the reply and reports onFaceMatch with an empty service
     * reference.
     */
    public void faceCheck(String ref1, String ref2, final int retryCount, final ApiCallback callback) {
        try {
            // Fixed v2 path; this method has no version branch.
            final String apiCallUrl = EncryptionConfig.baseUrl + "/v2/webservices/face-check";
            final Map params = new HashMap();
            JSONObject dataObject = new JSONObject();
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", AppConfig.onBoardingId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            // retryCount goes out as counter, not as type as in the card upload senders.
            params.put("counter", retryCount);
            params.put("image_ref_1", ref1);
            params.put("image_ref_2", ref2);
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + AppConfig.onBoardingId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            // No encryptionEnabled check: this body is always BitmapUtils.encrypt output.
            dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
            dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));

            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallUrl, dataObject, faceCheckListener(callback), errorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Face comparison in a v1 and a v2 form. Under v2, forceV2 picks face-match2 over face-match
     * and encryption follows encryptionEnabled. Under v1 the references are nested and the whole
     * body is wrapped as "WebserviceForm", unencrypted. faceMatchListener reads different keys for
     * each version.
     */
    public void faceMatch(String ref1, String ref2, boolean forceV2, final int retryCount, final ApiCallback callback) {
        try {
            String apiCallUrl;
            Map params = new HashMap();
            JSONObject dataObject = new JSONObject();
            if (EncryptionConfig.apiVersion == 2) {
                // forceV2 only chooses between the two v2 paths. When apiVersion is 1 it has no
                // effect.
                String path = forceV2 ? "/v2/webservices/face-match2" : "/v2/webservices/face-match";
                apiCallUrl = EncryptionConfig.baseUrl + path;
                // Logged at debug level on every v2 call, without the LOG_DETAILS check the file
                // logs use.
                Log.d("RequestData", "uploadFaceMatch: apiCallURL->" + apiCallUrl);
                params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                params.put("onboarding_id", AppConfig.faceMatchId);
                params.put("package_name", BitmapUtils.getPackageName(context));
                params.put("device_mac", BitmapUtils.getMacAddress(context));
                params.put("device_imei", BitmapUtils.getImei(context));
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
                params.put("platform", "Android");
                params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                params.put("counter", retryCount);
                params.put("image_ref_1", ref1);
                params.put("image_ref_2", ref2);
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);
                String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + AppConfig.faceMatchId + EncryptionConfig.hashSalt;
                temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
                temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
                params.put("extra", BitmapUtils.hash(temp_));

                if(EncryptionConfig.encryptionEnabled){
                    dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                    dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    dataObject = new JSONObject(gson.toJson(params));
                }
            } else {
                // The v1 path sends references as {"ref1", "ref2"} and has no extra value or
                // package name.
                apiCallUrl = EncryptionConfig.baseUrl + "/v1/webservices/face-match";
                Map references = new HashMap();
                references.put("ref1", ref1);
                references.put("ref2", ref2);

                params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
                params.put("onboarding_id", AppConfig.faceMatchId);
                params.put("device_imei", BitmapUtils.getImei(context));
                params.put("device_mac", BitmapUtils.getMacAddress(context));
                params.put("device_brand", Build.BRAND);
                params.put("device_model", Build.MODEL);
                params.put("platform", "Android");
                params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                params.put("counter", retryCount);
                params.put("references", references);

                // The v1 fields are nested under "WebserviceForm", the only use of that wrapper
                // key in this class.
                dataObject.put("WebserviceForm", new JSONObject(gson.toJson(params)));
            }

            final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallUrl, dataObject, faceMatchListener(callback), errorListener(callback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap();
                    params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
            jsonObjectRequest.setTag("RequestData");
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Asks for knowledge-based questions for refNo. The URL is always the v2 path, but encryption
     * needs both apiVersion 2 and encryptionEnabled, so with apiVersion 1 a plain body goes to the
     * v2 URL. requestKbaSuccessListener returns the question list and its ref_no through
     * onKbaQuestions.
     */
    public void requestKba(String onBoardingId, String refNo, ApiCallback callback) {
        try {
            final Map params = new HashMap();
            // Fixed v2 path, which the encryption check below does not affect.
            String apiCallUrl  = EncryptionConfig.baseUrl + "/v2/document/request-kba";
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onBoardingId);
            params.put("user_id", AppConfig.userId.isEmpty() ? "0" : AppConfig.userId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            params.put("imei", BitmapUtils.getImei(context));
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("ref_no", refNo);
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + onBoardingId + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            JSONObject dataObject = new JSONObject();
            // Both conditions are needed. Compare faceCheck and ocrRectification, which always
            // encrypt.
            if(EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("requestKBA: " + dataObject.toString(), context);

            // The KBA request has its own error listener, which resets state before reporting.
            postRequestKba(dataObject, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends the user's answers for refNumber. answers is a map keyed by array position 0 to n-1,
     * so an empty array sends an empty map. verifyKbaSuccessListener needs result.total_correct in
     * the reply to report anything other than an error.
     */
    public void verifyKba(String onBoardingID, String refNumber, AnswerKBA[] answerKBAS, ApiCallback callback) {
        try {
            final Map params = new HashMap();
            String apiCallUrl  = EncryptionConfig.baseUrl + "/v2/document/verify-kba";
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onBoardingID);
            params.put("user_id", AppConfig.userId.isEmpty() ? "0" : AppConfig.userId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            params.put("imei", BitmapUtils.getImei(context));
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("ref_no", refNumber);
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            Map answers = new HashMap();
            // Integer keys in array order: answerKBAS[0] is stored under 0, answerKBAS[1] under 1,
            // and so on. answerKBAS must be non-null.
            for (int i = 0; i < answerKBAS.length; i++) {
                answers.put(i, answerKBAS[i]);
            }
            // The AnswerKBA objects are stored as they are, and gson.a serializes them together
            // with params below.
            params.put("answers", answers);
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + onBoardingID + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            JSONObject dataObject = new JSONObject();
            // The same two-condition rule as requestKba.
            if(EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("verifyKBA: " + dataObject.toString(), context);

            postVerifyKba(dataObject, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Requests ID verification. When phoneNumber is non-empty it also sends phone_number with
     * option 1; otherwise neither key is sent. verifyIdSuccessListener reports the status and
     * profile without checking the success flag.
     */
    public void verifyIdentity(String onBoardingID, String phoneNumber, ApiCallback callback) {
        try {
            final Map params = new HashMap();
            String apiCallUrl  = EncryptionConfig.baseUrl + "/v2/document/id-verification";
            params.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onBoardingID);
            params.put("user_id", AppConfig.userId.isEmpty() ? "0" : AppConfig.userId);
            params.put("package_name", BitmapUtils.getPackageName(context));
            params.put("device_mac", BitmapUtils.getMacAddress(context));
            params.put("device_imei", BitmapUtils.getImei(context));
            params.put("imei", BitmapUtils.getImei(context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            // phoneNumber must be non-null. An empty string means both phone_number and option are
            // left out.
            if (!phoneNumber.isEmpty()) {
                params.put("phone_number", phoneNumber);
                params.put("option", 1);
            }
            String temp_ = AppConfig.getInstance(context).getString("valvano_local_api_key") + BitmapUtils.getMacAddress(context) + onBoardingID + EncryptionConfig.hashSalt;
            temp_ = temp_ + BitmapUtils.formatDate(new Date(), "yyyy-MM-dd");
            temp_ = temp_ + BitmapUtils.getImei(context) + BitmapUtils.getPackageName(context);
            params.put("extra", BitmapUtils.hash(temp_));

            JSONObject dataObject = new JSONObject();
            if(EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                dataObject.put("data", BitmapUtils.encrypt(gson.toJson(params), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));
                dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                dataObject = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("verifyID: " + dataObject.toString(), context);

            postVerifyId(dataObject, apiCallUrl, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Completes the multi-frame body from uploadBitmapLists. It adds "type" from retryCount, the
     * card type, the check flags and device fields, wraps the body as {"ocr": ...}, and posts it
     * to scanner-test. Encryption here depends only on apiVersion: v2 always encrypts even with
     * encryptionEnabled off, and v1 sends mainObject as it is. No extra value is added.
     */
    private void sendScannerUpload(final JSONObject dataObject, final int retryCount, final CardConfig cardConfig, boolean rescan, final ApiCallback callback) {
        try {
            // retryCount becomes "type", so a caller that counts retries passes the attempt number
            // here.
            dataObject.put("type", retryCount);
            // card_type comes from OCRType.getOCRTypeForAPI, whereas the confirm and save calls
            // send id_type from getDocumentTypeForAPI.
            dataObject.put("card_type", OCRType.getOCRTypeForAPI(cardConfig.getScanType()));
            dataObject.put("rescan", rescan);
            dataObject.put("is_check_material", cardConfig.isCheckOCRMaterial());
            dataObject.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
            dataObject.put("is_check_hologram", cardConfig.isCheckHologram());
            dataObject.put("onboarding_id", AppConfig.onBoardingId);
            dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            dataObject.put("package_name", BitmapUtils.getPackageName(context));
            dataObject.put("device_mac", BitmapUtils.getMacAddress(context));
            dataObject.put("device_brand", Build.BRAND);
            dataObject.put("device_model", Build.MODEL);
            dataObject.put("platform", "Android");
            dataObject.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

            JSONObject mainObject = new JSONObject();
            // The caller's dataObject is nested unchanged, with all the keys added above, under
            // "ocr".
            mainObject.put("ocr", dataObject);

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("ScannerUpload: " + mainObject.toString(), context);

            JSONObject finalObject;
            // Checks apiVersion only. encryptionEnabled is not consulted by any of the three card
            // upload senders.
            if (EncryptionConfig.apiVersion == 2) {
                final String encryptData = BitmapUtils.encrypt(mainObject.toString(), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                finalObject = new JSONObject();
                finalObject.put("data", encryptData);
                finalObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                // In v1 the wrapper itself is sent, so the body's top level has only the "ocr"
                // key.
                finalObject = mainObject;
            }

            postScannerTest(finalObject, cardConfig, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Completes the body in the same way as sendScannerUpload, except that "type" is always 1 and
     * the destination is postIdScanner. Both the success and the error listener of that request
     * forward the same final body to id-scanner-detail.
     */
    private void sendOcrUploadType1(final JSONObject dataObject, final CardConfig cardConfig, boolean rescan, final ApiCallback callback) {
        try {
            // Fixed at 1, so uploadBitmaps and uploadIndexedBitmaps have no retry count in their
            // bodies.
            dataObject.put("type", 1);
            dataObject.put("card_type", OCRType.getOCRTypeForAPI(cardConfig.getScanType()));
            dataObject.put("rescan", rescan);
            dataObject.put("is_check_material", cardConfig.isCheckOCRMaterial());
            dataObject.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
            dataObject.put("is_check_hologram", cardConfig.isCheckHologram());
            dataObject.put("onboarding_id", AppConfig.onBoardingId);
            dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            dataObject.put("package_name", BitmapUtils.getPackageName(context));
            dataObject.put("device_mac", BitmapUtils.getMacAddress(context));
            dataObject.put("device_brand", Build.BRAND);
            dataObject.put("device_model", Build.MODEL);
            dataObject.put("platform", "Android");
            dataObject.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

            JSONObject mainObject = new JSONObject();
            mainObject.put("ocr", dataObject);

            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("ScannerUpload: " + mainObject.toString(), context);

            JSONObject finalObject;
            if (EncryptionConfig.apiVersion == 2) {
                final String encryptData = BitmapUtils.encrypt(mainObject.toString(), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                finalObject = new JSONObject();
                finalObject.put("data", encryptData);
                finalObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                finalObject = mainObject;
            }

            // The id-scanner reply never reaches the callback; only the id-scanner-detail request
            // that follows does.
            postIdScanner(finalObject, cardConfig, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }


    /**
     * Completes the body in the same way, with "type" from retryCount, and posts straight to
     * id-scanner-detail through postIdScannerDetail, skipping the id-scanner step.
     */
    private void sendOcrUploadV2(final JSONObject dataObject, final int retryCount, final CardConfig cardConfig, boolean rescan, final ApiCallback callback) {
        try {
            dataObject.put("type", retryCount);
            dataObject.put("card_type", OCRType.getOCRTypeForAPI(cardConfig.getScanType()));
            dataObject.put("rescan", rescan);
            dataObject.put("is_check_material", cardConfig.isCheckOCRMaterial());
            dataObject.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
            dataObject.put("is_check_hologram", cardConfig.isCheckHologram());
            dataObject.put("onboarding_id", AppConfig.onBoardingId);
            dataObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            dataObject.put("package_name", BitmapUtils.getPackageName(context));
            dataObject.put("device_mac", BitmapUtils.getMacAddress(context));
            dataObject.put("device_brand", Build.BRAND);
            dataObject.put("device_model", Build.MODEL);
            dataObject.put("platform", "Android");
            dataObject.put("request_time", BitmapUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

            JSONObject mainObject = new JSONObject();
            mainObject.put("ocr", dataObject);

            // Logs the inner dataObject, while the other two senders log the wrapped mainObject.
            if (ValvanoSDK.LOG_DETAILS)
                BitmapUtils.writeLog("ScannerUpload: " + dataObject.toString(), context);

            JSONObject finalObject;
            if (EncryptionConfig.apiVersion == 2) {
                final String encryptData = BitmapUtils.encrypt(mainObject.toString(), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                finalObject = new JSONObject();
                finalObject.put("data", encryptData);
                finalObject.put("api_key", AppConfig.getInstance(context).getString("valvano_local_api_key"));
            } else {
                finalObject = mainObject;
            }

            // Goes directly to the detail request, so only one network call is made for this
            // route.
            postIdScannerDetail(finalObject, cardConfig, callback);
        } catch (JSONException ex) {
            ex.printStackTrace();
            callback.onError("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Posts to id-scanner with the "access_token " prefix. Both of its listeners pass the same
     * final body to postIdScannerDetail, so the callback hears only from the detail request, and a
     * failure here never reaches onError directly.
     */
    void postIdScanner(final JSONObject dataObject, final CardConfig cardConfig, final ApiCallback callback) {
        // The final, possibly encrypted, body is given to both listeners so they can resend it
        // unchanged.
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, EncryptionConfig.baseUrl + "/v2/webservices/id-scanner", dataObject, new ScannerUploadListener(this, callback, cardConfig, dataObject), new ScannerUploadErrorListener(this, dataObject, cardConfig, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the body to id-scanner-detail. It is called directly by sendOcrUploadV2 and, after
     * either id-scanner outcome, by postIdScanner's listeners. The result reaches onScanDetail or
     * onError through scannerDetailListener and scannerDetailErrorListener.
     */
    void postIdScannerDetail(final JSONObject dataObject, final CardConfig cardConfig, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, EncryptionConfig.baseUrl + "/v2/webservices/id-scanner-detail", dataObject, new ScannerDetailListener(this, callback, cardConfig, dataObject), new ScannerDetailErrorListener(this, dataObject, cardConfig, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts to scanner-test with the "access_token " prefix. Success gives onScanUploaded with the
     * reply's integer "data", and failure gives the reset-and-report error path.
     */
    void postScannerTest(final JSONObject dataObject, final CardConfig cardConfig, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, EncryptionConfig.baseUrl + "/v2/webservices/scanner-test", dataObject, new ScannerUploadSuccessListener(this, callback, cardConfig, dataObject), scannerUploadErrorListener(dataObject, cardConfig, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Package-private and final, unlike most post helpers. It sends the "Bearer " prefix, and its
     * listeners receive the body and URL for logging.
     */
    final void postVersionCheck(final JSONObject dataObject, final String apiCallURL, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, dataObject, new VersionCheckListener(this, callback, dataObject, apiCallURL), versionCheckErrorListener(dataObject, apiCallURL, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "Bearer " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts to the hologram URL chosen by uploadHologram with the "Bearer " prefix. The sent body
     * and cardConfig are passed on to onHologramChecked when the reply's success flag is true.
     */
    void postHologram(final JSONObject dataObject, final CardConfig cardConfig, final String apiCallURL, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, dataObject, new UploadHologramSuccessListener(this, callback, cardConfig, dataObject, apiCallURL), new UploadHologramErrorListener(this, dataObject, cardConfig, apiCallURL, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "Bearer " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts to the fixed perform-material-detail path with the "Bearer " prefix. The success
     * listener does not inspect the reply.
     */
    void postPerformMaterial(JSONObject dataObject, CardConfig cardConfig, ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, EncryptionConfig.baseUrl + "/v2/landmark/perform-material-detail", dataObject, new HologramDetailListener(this, callback, dataObject, cardConfig), performMaterialErrorListener(dataObject, cardConfig, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "Bearer " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Used by createImage. The header prefix depends on apiVersion, and the success listener
     * returns the sent body and URL without reading the reply.
     */
    void postJsonToUrl(final JSONObject dataObject, final String apiCallURL, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, dataObject, new CreateImageSuccessListener(this, callback, dataObject, apiCallURL), new CreateImageErrorListener(this, dataObject, apiCallURL, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                // Example: apiVersion 2 sends "access_token " followed by the token, and any other
                // version sends "Bearer " followed by the token. apiVersion is read when getHeaders() runs,
                // not when this helper is called.
                params.put("authorization", (EncryptionConfig.apiVersion == 2 ? "access_token " : "Bearer ") + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shared by uploadLandmark and performLandmark, with the "Bearer " prefix. Package-private and
     * final.
     */
    final void postLandmarkToUrl(final JSONObject dataObject, final String apiCallURL, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, dataObject, new UploadLandmarkSuccessListener(this, callback, dataObject, apiCallURL), new UploadLandmarkErrorListener(this, dataObject, apiCallURL, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "Bearer " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts to whichever save URL saveCardData chose (v1 save-data, save-data or save-data2), with
     * the "access_token " prefix, and all of them are handled by saveDataSuccessListener.
     */
    private void postSaveDataToUrl(final JSONObject dataObject, final String apiCallURL, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, dataObject, saveDataSuccessListener(callback), saveDataErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fixed save-data2-detail URL. It uses saveDataDetailListener for success and shares
     * saveDataErrorListener with postSaveDataToUrl.
     */
    private void postSaveData2(final JSONObject dataObject, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, EncryptionConfig.baseUrl + "/v2/webservices/save-data2-detail", dataObject, saveDataDetailListener(callback), saveDataErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts confirmScanner's body with the "access_token " prefix and the confirmation listeners.
     */
    private void postScannerConfirmation(final JSONObject dataObject, final String apiCallURL, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, dataObject, scannerConfirmationSuccessListener(callback), scannerConfirmationErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the KBA question request with the "access_token " prefix.
     */
    private void postRequestKba(final JSONObject dataObject, final String apiCallURL, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, dataObject, requestKbaSuccessListener(callback), requestKbaErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the KBA answers with the "access_token " prefix.
     */
    private void postVerifyKba(final JSONObject dataObject, final String apiCallURL, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, dataObject, verifyKbaSuccessListener(callback), verifyKbaErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the ID verification request with the "access_token " prefix.
     */
    private void postVerifyId(final JSONObject dataObject, final String apiCallURL, final ApiCallback callback) {
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, dataObject, verifyIdSuccessListener(callback), verifyIdErrorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Chooses the v1 or v2 liveness path from apiVersion at call time. uploadVideo's encryption
     * check also requires encryptionEnabled, so a v2 path can receive a plain body.
     */
    void postLiveness(final JSONObject mainObject, final ApiCallback callback) {
        // The success listener reads the reply, and the error listener reports without resetting
        // shared state.
        final Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, EncryptionConfig.baseUrl + (EncryptionConfig.apiVersion == 2 ? "/v2/webservices/liveness" : "/v1/webservices/liveness"), mainObject, new LivenessUploadListener(this, callback, mainObject), new LivenessUploadErrorListener(this, mainObject, callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap();
                params.put("authorization", "access_token " + AppConfig.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(EncryptionConfig.requestTimeoutMs, EncryptionConfig.requestMaxRetries, 1f));
        jsonObjectRequest.setTag("RequestData");
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Handles the token reply. Success needs success true and a "data" key. With v2 encryption on,
     * data is decrypted with the apiKey given to getAccessToken; otherwise it is read as a plain
     * object. Any other reply gives 501, and decrypted text that is not valid JSON gives 502. No
     * token-expiry check is made here, since this call is what produces the token.
     */
    private Response.Listener<JSONObject> accessTokenListener(final ApiCallback callback, final String apiKey) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    // Both conditions are needed. success defaults to false when the key is
                    // missing.
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject accessTokenObject;
                        // The key is the apiKey captured from getAccessToken, not the stored key,
                        // matching what encrypted the request.
                        if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                            String decryptData = BitmapUtils.decrypt(response.optString("data"), apiKey, context);
                            accessTokenObject = new JSONObject(decryptData);

                            if (ValvanoSDK.LOG_DETAILS)
                                BitmapUtils.writeLog("getAccessTokenSuccessListener: " + accessTokenObject.toString(), context);
                        } else {
                            accessTokenObject = response.optJSONObject("data");
                        }
                        // optString gives "" for a missing access_token or expired_at, so the
                        // callback can receive empty strings instead of an error.
                        callback.onAccessToken(accessTokenObject.optString("access_token"), accessTokenObject.optString("expired_at"));
                        return;
                    }

                    // Reached when success is false or data is missing. The catch below replaces
                    // this with 502 only when parsing throws.
                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // JSONException here comes from new JSONObject on the decrypted text.
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("getAccessTokenSuccessListener: " + response.toString(), context);

                // Failures are always logged as warnings, in addition to the LOG_DETAILS file log
                // above.
                Log.w("RequestData", "getAccessTokenSuccessListener: " + response.toString());
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * Turns the subscription reply into an XendityLicense for onLicense. The token-expiry check
     * runs first, then the success and data check, then decryption that depends on version and
     * encryption. Each limit falls back to the license's own default when its key is missing.
     */
    private Response.Listener<JSONObject> apiAccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String errorMsg = "";
                try {
                    // Runs before the success check, so a plain data object with status 114 gives
                    // 504 even when success is true. When data is an encrypted string,
                    // isTokenExpired returns false and processing continues.
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    // success must be true and data present, or the reply falls through to 501.
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject licObject;
                        if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                            String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                            licObject = new JSONObject(decryptData);

                            if (ValvanoSDK.LOG_DETAILS)
                                BitmapUtils.writeLog("getAPIAccessSuccessListener: " + licObject.toString(), context);
                        } else {
                            licObject = response.optJSONObject("data");
                        }
                        // service_order is a comma-separated string split into ServiceOrders.
                        // Example: "a,b" gives two entries, while a missing value gives "", which
                        // splits into one empty entry.
                        final String servOrderStr = licObject.optString("service_order");
                        XendityLicense license = new XendityLicense();
                        license.MBLicenseKey = licObject.optString("microblink_key");
                        // Each status flag is true only when the value is exactly 1. A missing key
                        // or any other number means false.
                        license.ScannerStatus = licObject.optInt("microblink_status", 0) == 1;
                        license.FaceDetectionStatus = licObject.optInt("facematch_status", 0) == 1;
                        license.IDVerificationStatus = licObject.optInt("idv_status", 0) == 1;
                        license.KBAStatus = licObject.optInt("kba_status", 0) == 1;
                        license.ServiceOrders = servOrderStr.split(",");
                        // The key depends on version: v2 reads no_of_retry_step1 and v1 reads
                        // no_of_scan_allow. Under v1 both this and MaxFaceMatchAttempt come from
                        // the same no_of_scan_allow value. A missing key keeps the default already
                        // in the new XendityLicense.
                        license.MaxScanAttempt = licObject.optInt(EncryptionConfig.apiVersion == 2 ? "no_of_retry_step1": "no_of_scan_allow", license.MaxScanAttempt);
                        license.MaxFaceMatchAttempt = licObject.optInt(EncryptionConfig.apiVersion == 2 ? "no_of_retry_step2" : "no_of_scan_allow", license.MaxFaceMatchAttempt);
                        // no_of_frame has no version split, and its default is the license's
                        // existing MaxMultiFrames.
                        license.MaxMultiFrames = licObject.optInt("no_of_frame", license.MaxMultiFrames);
                        // billing_url becomes BillingDomain, or "" when it is absent.
                        license.BillingDomain = licObject.optString("billing_url");
                        // Hologram and landmark default to enabled when their keys are missing,
                        // unlike the other flags, which default to off.
                        license.HologramStatus = licObject.optInt("hologram_status", 1) == 1;
                        license.LandmarkStatus = licObject.optInt("landmark_status", 1) == 1;
                        callback.onLicense(license);
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("getAPIAccessSuccessListener: " + response.toString(), context);

                Log.w("RequestData", "getAPIAccessSuccessListener: " + response.toString());
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * Reads data as a plain object without decryption. getJSONObject throws JSONException when
     * data is not an object, which is reported as 502. Only service_reference_id reaches
     * onTransactionCommitted, and there is no LOG_DETAILS file log on failure.
     */
    private Response.Listener<JSONObject> ocrCommitListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        // Throws rather than returning null, so a non-object data is reported as
                        // 502, not 501.
                        JSONObject referenceObject = response.getJSONObject("data");
                        callback.onTransactionCommitted(referenceObject.optString("service_reference_id"));
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }
                // Only a warning log is written on failure; there is no file log in this listener.
                Log.w("RequestData", "ocrCommitTransactionSuccessListener: " + response.toString());
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * Same checks as ocrCommitListener. On success the server's "message" string goes to
     * onBillingInitialized, or "" when it is missing.
     */
    private Response.Listener<JSONObject> ocrInitListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject referenceObject = response.getJSONObject("data");
                        // getJSONObject above throws when data is not an object, giving 502.
                        callback.onBillingInitialized(referenceObject.optString("message"));
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                Log.w("RequestData", "ocrInitTransactionSuccessListener: " + response.toString());
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * Decrypts data when encryptionEnabled is set (the request was encrypted too), then requires
     * a status of exactly 200. Any other status, or a missing success flag or data, falls through
     * to 501.
     */
    private Response.Listener<JSONObject> newApplicantListener(final String onBoardingID, final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        // Decryption uses the stored key, which matches the key newApplicant
                        // encrypted with when encryption was on; otherwise data comes plain.
                        String decryptData = EncryptionConfig.encryptionEnabled ? BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context) : response.optString("data");
                        JSONObject dataObject = new JSONObject(decryptData);

                        if (ValvanoSDK.LOG_DETAILS)
                            BitmapUtils.writeLog("newApplicantSuccessListener: " + decryptData, context);

                        // status defaults to 0 with optInt, so a missing status is not treated as
                        // success.
                        boolean success = dataObject.optInt("status") == 200;
                        if (success) {
                            // Passes both the id this client sent and the onboarding_id the server
                            // returns, so the caller receives both.
                            callback.onApplicantCreated(onBoardingID, dataObject.optString("onboarding_id"));
                            return;
                        }
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("newApplicantSuccessListener: " + response.toString(), context);

                Log.w("RequestData", "newApplicantSuccessListener: " + response.toString());
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * Ignores the id-scanner reply and immediately posts the same body to id-scanner-detail.
     * Neither the success flag nor token expiry is checked here, because the detail listener
     * reports the outcome.
     */
    private Response.Listener<JSONObject> triggerIdScannerListener(final ApiCallback callback, final CardConfig cardConfig, final JSONObject sentObject) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // Resends sentObject as it was sent, including any encrypted data, so the detail
                // request carries the same content.
                postIdScannerDetail(sentObject, cardConfig, callback);
            }
        };
    }

    /**
     * Reports the upload with the reply's integer "data". There is no success, expiry or
     * decryption step.
     */
    private Response.Listener<JSONObject> scannerUploadSuccessListener(final ApiCallback callback, final CardConfig cardConfig, final JSONObject sentObject) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // optInt gives 0 when data is missing or not numeric. The scan type comes from
                // cardConfig, not from the reply.
                callback.onScanUploaded(response.optInt("data"), cardConfig.getScanType());
            }
        };
    }

    /**
     * Decrypts only when v2 encryption is on and data is present. Otherwise optJSONObject returns
     * null when data is missing or not an object, and that null is passed to onScanDetail. Any
     * exception in the try block is caught and reported as 501 with details after "|", including
     * one thrown by the callback's own onScanDetail.
     */
    private Response.Listener<JSONObject> scannerDetailListener(final ApiCallback callback, final CardConfig cardConfig, final JSONObject sentObject) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    JSONObject dataObject;

                    // All three conditions must hold; with any one false, the plain branch reads
                    // data directly.
                    if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled && response.has("data")) {
                        dataObject = new JSONObject(BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));

                        if (ValvanoSDK.LOG_DETAILS)
                            BitmapUtils.writeLog("scannerDetailListener: " + dataObject.toString(), context);
                    } else {
                        // No success flag check: a reply with success false still reaches
                        // onScanDetail.
                        dataObject = response.optJSONObject("data");
                    }
                    // The first argument is the "type" string read from the body that was sent, or
                    // "" when it has no top-level type key.
                    callback.onScanDetail(sentObject.optString("type"), dataObject);
                    return;
                } catch (Exception e) {
                    // errorMsg is still empty here, so the text starts with a newline followed by
                    // the exception description.
                    errorMsg = String.format("%s\n%s", errorMsg, BitmapUtils.describeException(e));
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("scannerDetailListener: " + response.toString(), context);

                // Appends the raw reply under a "scannerDetailListener:" label, giving text such
                // as "\n<exception>\nscannerDetailListener: <reply>".
                errorMsg = String.format("%s\nscannerDetailListener: %s", errorMsg, response.toString());
                Log.w("RequestData", errorMsg);
                // Example: "501-Fail Response by Server. Refer to Debug
                // Logs.|\n<exception>\nscannerDetailListener: <reply>". The 501 code is used even
                // when an exception caused the failure.
                callback.onError(String.format("501-Fail Response by Server. Refer to Debug Logs.|%s", errorMsg));
            }
        };
    }

    /**
     * Calls onHologramChecked for any reply that reaches it, without reading the response, and
     * passes an empty string first.
     */
    private Response.Listener<JSONObject> performMaterialSuccessListener(final ApiCallback callback, final JSONObject sentObject, final CardConfig cardConfig) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // sentObject is the body as it was sent, which is encrypted when encryption was
                // on.
                callback.onHologramChecked("", sentObject, cardConfig);
            }
        };
    }

    /**
     * Reads only the top-level success flag; data is never decrypted here. success false or
     * missing gives 501 with the raw reply after "|". Any exception, including one from the
     * callback, ends up in the same 501 path.
     */
    private Response.Listener<JSONObject> hologramDetailListener(final ApiCallback callback, final JSONObject sentObject, final CardConfig cardConfig, final String apiCallURL) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    // optBoolean without a default gives false for a missing key.
                    boolean success = response.optBoolean("success");
                    if (success) {
                        callback.onHologramChecked("", sentObject, cardConfig);
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (Exception e) {
                    errorMsg = String.format("%s\n%s", errorMsg, BitmapUtils.describeException(e));
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("hologramDetailListener: " + response.toString(), context);

                errorMsg = String.format("%s\nhologramDetailListener: %s", errorMsg, response.toString());
                Log.w("RequestData", errorMsg);
                callback.onError(String.format("501-Fail Response by Server. Refer to Debug Logs.|%s", errorMsg));
            }
        };
    }

    /**
     * Handles the confirmation reply. The expiry check comes first, then success and data. Data is
     * decrypted when v2 encryption is on; otherwise a plain true is accepted, or the data object
     * is read. The status is narrowed before onScannerConfirmed is called.
     */
    private Response.Listener<JSONObject> scannerConfirmationSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String exceptionMsg = "";
                String errorMsg;
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    // Both conditions are needed, or the reply falls through to 501.
                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject dataObject;
                        if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                            final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                            dataObject = new JSONObject(decryptData);

                            if (ValvanoSDK.LOG_DETAILS)
                                BitmapUtils.writeLog("scannerConfirmationSuccessListener: " + decryptData, context);
                        } else {
                            dataObject = response.optBoolean("data") ? null : response.getJSONObject("data");
                            // In the plain path, data may be a bare true instead of an object.
                            // That case confirms with status 200, an empty ref id and a null
                            // similarity result. When data is an object, optBoolean returns false
                            // and the object is read below; any other data throws into 502.
                            if (response.optBoolean("data")) {
                                callback.onScannerConfirmed("", 200, null);
                                return;
                            }
                        }

                        // The status passes through only when it is 108, 200, 110, 111 or 112. Any
                        // other value, including a missing one read as -1, becomes -1. Example:
                        // 111 stays 111, while 150 becomes -1.
                        int status = dataObject.optInt("status", -1);
                        if (status != 108 && status != 200) {
                            if (status != 110 && status != 111 && status != 112)
                                status = -1;
                        }
                        // optJSONObject gives null when text_similarity_result is missing, and
                        // that null is passed to the callback.
                        final JSONObject tempObj = dataObject.optJSONObject("text_similarity_result");
                        callback.onScannerConfirmed(dataObject.optString("ref_id"), status, tempObj);
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    // The exception text goes only into the logged details; the code the callback
                    // receives is 502.
                    exceptionMsg = String.format("%s\n%s", "", BitmapUtils.describeException(ex));
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("scannerConfirmationSuccessListener: " + response.toString(), context);

                final String logMsg = String.format("%s\nscannerConfirmationSuccessListener: %s", exceptionMsg, response.toString());
                Log.w("RequestData", logMsg);
                // The message has the form "<code-text>|<exception
                // text>\nscannerConfirmationSuccessListener: <reply>", with an empty exception
                // part when no exception occurred.
                callback.onError(String.format("%s|%s", errorMsg, logMsg));
            }
        };
    }

    /**
     * Reports onImageCreated with the sent body and URL for any reply. Neither success nor token
     * expiry is checked.
     */
    private Response.Listener<JSONObject> createImageSuccessListener(final ApiCallback callback, final JSONObject sentObject, final String apiCallURL) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // The reply is not read.
                callback.onImageCreated(sentObject, apiCallURL);
            }
        };
    }

    /**
     * Reports the same fixed values for any reply: an empty string, "-1" and four zeros. The
     * response is not read.
     */
    private Response.Listener<JSONObject> livenessSuccessListener(final ApiCallback callback, final JSONObject sentObject) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // No success or expiry check: any reply that reaches this listener produces this
                // call.
                callback.onLiveness("", "-1", 0, 0, 0, 0);
            }
        };
    }

    /**
     * Reads the gender and religion markers and calls onLandmark only when both are positive.
     * There is no success or data check before decryption. Any exception, including one from
     * onLandmark, becomes 501 with details after "|".
     */
    private Response.Listener<JSONObject> landmarkSuccessListener(final ApiCallback callback, final JSONObject sentObject, final String apiCallURL) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    JSONObject dataObject;

                    // With v2 encryption on, a missing data is passed to decrypt as the "" that
                    // optString returns.
                    if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                        final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                        dataObject = new JSONObject(decryptData);

                        if (ValvanoSDK.LOG_DETAILS)
                            BitmapUtils.writeLog("landmarkSuccessListener: " + decryptData, context);
                    } else {
                        dataObject = response.optJSONObject("data");
                    }

                    // The markers default to -1 when missing. gender_true and religion_true must
                    // both be above 0. Example: gender 1 with religion 0 falls through to 501.
                    // religion_islamic_true is passed on without being checked.
                    int originGender = dataObject.optInt("gender_true", -1);
                    int originReligion = dataObject.optInt("religion_true", -1);
                    int originIslamic = dataObject.optInt("religion_islamic_true", -1);
                    boolean favicon = dataObject.optBoolean("isFaviconSetAvailable");
                    // hologram_match is read from the outer reply, not from the decrypted data,
                    // and defaults to false.
                    boolean holoMatch = response.optBoolean("hologram_match", false);
                    // The apiCallURL given to onLandmark lets the caller tell perform-landmark,
                    // perform-landmark2 and v1 landmatch replies apart.
                    if (originGender > 0 && originReligion > 0) {
                        callback.onLandmark(apiCallURL, originGender, originReligion, originIslamic, favicon, holoMatch);
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (Exception e) {
                    errorMsg = String.format("%s\n%s", errorMsg, BitmapUtils.describeException(e));
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("landmarkSuccessListener: " + response.toString(), context);

                errorMsg = String.format("%s\nlandmarkSuccessListener: %s", errorMsg, response.toString());
                Log.w("RequestData", errorMsg);
                callback.onError(String.format("501-Fail Response by Server. Refer to Debug Logs.|%s", errorMsg));
            }
        };
    }

    /**
     * Handles save-data2-detail. Decryption depends on encryptionEnabled alone, not on apiVersion.
     * Server statuses are renamed to the indicator keys that saveCardDataWithImages reads when
     * highRes is false, and only the keys present are copied.
     */
    private Response.Listener<JSONObject> saveDataDetailListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String exceptionMsg = "";
                String errorMsg;
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject dataObject;
                        // Only encryptionEnabled is checked, unlike saveDataSuccessListener, which
                        // also needs apiVersion 2.
                        if (EncryptionConfig.encryptionEnabled) {
                            final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                            dataObject = new JSONObject(decryptData);

                            if (ValvanoSDK.LOG_DETAILS)
                                BitmapUtils.writeLog("saveDataSuccessListener: " + decryptData, context);
                        } else {
                            dataObject = response.getJSONObject("data");
                        }
                        // Mapping: id_number_format to OCRIDNumberFormat, ocr_swap_status to
                        // HologramOCRSwap, fr_swap_status to HologramOCRFacialSwap,
                        // material_check_status to OCRMaterial, label_check_status to
                        // OCRLabelCheck. A server key that is missing leaves its indicator key
                        // out.
                        final JSONObject indicatorObject = new JSONObject();
                        if (dataObject.has("id_number_format"))
                            indicatorObject.put("OCRIDNumberFormat", dataObject.optString("id_number_format"));
                        if (dataObject.has("ocr_swap_status"))
                            indicatorObject.put("HologramOCRSwap", dataObject.optString("ocr_swap_status"));
                        if (dataObject.has("fr_swap_status"))
                            indicatorObject.put("HologramOCRFacialSwap", dataObject.optString("fr_swap_status"));
                        if (dataObject.has("material_check_status"))
                            indicatorObject.put("OCRMaterial", dataObject.optString("material_check_status"));
                        if (dataObject.has("label_check_status"))
                            indicatorObject.put("OCRLabelCheck", dataObject.optString("label_check_status"));
                        // May be null when the server sends no similarity result.
                        final JSONObject textSimilarityObject = dataObject.optJSONObject("text_similarity_result");
                        // ref_id is "" when missing. There is no status narrowing here, unlike
                        // saveDataSuccessListener.
                        callback.onSaveDataDetail(dataObject.optString("ref_id"), indicatorObject, textSimilarityObject);
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    exceptionMsg = String.format("%s\n%s", "", BitmapUtils.describeException(ex));
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("saveDataSuccessListener: " + response.toString(), context);

                final String logMsg = String.format("%s\nsaveDataSuccessListener: %s", exceptionMsg, response.toString());
                Log.w("RequestData", logMsg);
                callback.onError(String.format("%s|%s", errorMsg, logMsg));
            }
        };
    }

    /**
     * Handles v1 save-data, save-data and save-data2 replies. The expiry check comes first, then
     * success and data, then decryption when v2 encryption is on. Otherwise a plain true is
     * accepted as success. The status is then narrowed, as in the confirmation listener.
     */
    private Response.Listener<JSONObject> saveDataSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String exceptionMsg = "";
                String errorMsg;
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject dataObject;
                        if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                            final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                            dataObject = new JSONObject(decryptData);

                            if (ValvanoSDK.LOG_DETAILS)
                                BitmapUtils.writeLog("saveDataSuccessListener: " + decryptData, context);
                        } else {
                            // In the plain path a bare true data goes straight to onSaveData with
                            // status 200 and an indicator object whose three similarity statuses
                            // are all true. That object is built on every pass through this branch
                            // but used only in the true case. Data that is neither true nor an
                            // object throws into 502.
                            dataObject = response.optBoolean("data") ? null : response.getJSONObject("data");
                            boolean success = response.optBoolean("data");
                            final JSONObject indicatorObject = new JSONObject();
                            indicatorObject.put("name_similarity_status", true);
                            indicatorObject.put("document_number_similarity_status", true);
                            indicatorObject.put("frontback_number_similarity_status", true);
                            if (success) {
                                callback.onSaveData("", 200, indicatorObject);
                                return;
                            }
                        }

                        // The same narrowing as the confirmation listener: 108, 200, 110, 111 and
                        // 112 pass through, and anything else, including a missing status, becomes
                        // -1.
                        int status = dataObject.optInt("status", -1);
                        if (status != 108 && status != 200) {
                            if (status != 110 && status != 111 && status != 112)
                                status = -1;
                        }
                        callback.onSaveData(dataObject.optString("ref_id"), status, dataObject.optJSONObject("text_similarity_result"));
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    exceptionMsg = String.format("%s\n%s", "", BitmapUtils.describeException(ex));
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("saveDataSuccessListener: " + response.toString(), context);

                final String logMsg = String.format("%s\nsaveDataSuccessListener: %s", exceptionMsg, response.toString());
                Log.w("RequestData", logMsg);
                callback.onError(String.format("%s|%s", errorMsg, logMsg));
            }
        };
    }

    /**
     * No success check. Under v2 encryption, hologram_match comes from the decrypted data.
     * Otherwise data itself is read as a boolean, so a missing or non-boolean data gives
     * onVersionChecked(false) rather than an error.
     */
    private Response.Listener<JSONObject> versionCheckListener(final ApiCallback callback, final JSONObject sentObject, final String apiCallURL) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    boolean hologramMatch;
                    // Both conditions are needed to decrypt. v1 or unencrypted replies are read
                    // directly as a boolean below.
                    if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                        final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                        JSONObject dataObject = new JSONObject(decryptData);
                        hologramMatch = dataObject.optBoolean("hologram_match");

                        if (ValvanoSDK.LOG_DETAILS)
                            BitmapUtils.writeLog("versionCheckListener: " + decryptData, context);
                    } else {
                        // optBoolean gives false for a missing data key, so a malformed reply
                        // looks like a non-match.
                        hologramMatch = response.optBoolean("data");
                    }

                    callback.onVersionChecked(hologramMatch);
                    return;
                } catch (Exception e) {
                    errorMsg = String.format("%s\n%s", errorMsg, BitmapUtils.describeException(e));
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("versionCheckListener: " + response.toString(), context);

                errorMsg = String.format("%s\nversionCheckListener: %s", errorMsg, response.toString());
                Log.w("RequestData", errorMsg);
                callback.onError(String.format("501-Fail Response by Server. Refer to Debug Logs.|%s", errorMsg));
            }
        };
    }

    /**
     * Returns the questions and their ref_no. Status 109 in the data becomes its own 109 error
     * before the questions are read, and a missing success flag or data gives 501.
     */
    private Response.Listener<JSONObject> requestKbaSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String exceptionMsg = "";
                String errorMsg;
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject dataObject;
                        if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                            final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                            dataObject = new JSONObject(decryptData);

                            if (ValvanoSDK.LOG_DETAILS)
                                BitmapUtils.writeLog("requestKBASuccessListener: " + dataObject.toString(), context);
                        } else {
                            dataObject = response.getJSONObject("data");
                        }
                        // Both conditions are needed; a data object without status skips this
                        // check.
                        if(dataObject.has("status") && dataObject.optInt("status", -1) == 109){
                            callback.onError("109-CCRIS Server Timeout.");
                            return;
                        }
                        // Expects data.question to be an object that holds both ref_no and a
                        // nested question array; without it the reply ends in 502. The array
                        // comes from optJSONArray, so a missing one reaches the callback as null.
                        final JSONObject questionObject = dataObject.getJSONObject("question");
                        callback.onKbaQuestions(questionObject.optString("ref_no"), questionObject.optJSONArray("question"));
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    exceptionMsg = String.format("%s\n%s", "", BitmapUtils.describeException(ex));
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("requestKBASuccessListener: " + response.toString(), context);

                final String logMsg = String.format("%s\nrequestKBASuccessListener: %s", exceptionMsg, response.toString());
                Log.w("RequestData", logMsg);
                callback.onError(String.format("%s|%s", errorMsg, logMsg));
            }
        };
    }

    /**
     * Requires data.result. getJSONObject throws when result is missing, which gives 502, and a
     * result without total_correct falls through to 501. Status 109 is checked first, as in
     * requestKbaSuccessListener.
     */
    private Response.Listener<JSONObject> verifyKbaSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String exceptionMsg = "";
                String errorMsg;
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject dataObject;
                        if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled) {
                            final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                            dataObject = new JSONObject(decryptData);

                            if (ValvanoSDK.LOG_DETAILS)
                                BitmapUtils.writeLog("verifyKBASuccessListener: " + dataObject.toString(), context);
                        } else {
                            dataObject = response.getJSONObject("data");
                        }

                        // Same 109 rule as the question request.
                        if(dataObject.has("status") && dataObject.optInt("status", -1) == 109){
                            callback.onError("109-CCRIS Server Timeout.");
                            return;
                        }
                        // Throws when result is missing or is not an object, so that case is
                        // reported as 502 rather than 501.
                        final JSONObject resultObject = dataObject.getJSONObject("result");
                        // total_correct must be present. Its value defaults to 0, and
                        // isKBACheckPass defaults to false.
                        if (resultObject.has("total_correct")) {
                            callback.onKbaVerified(resultObject.optInt("total_correct", 0), resultObject.optBoolean("isKBACheckPass", false));
                            return;
                        }
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    exceptionMsg = String.format("%s\n%s", "", BitmapUtils.describeException(ex));
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("verifyKBASuccessListener: " + response.toString(), context);

                final String logMsg = String.format("%s\nverifyKBASuccessListener: %s", exceptionMsg, response.toString());
                Log.w("RequestData", logMsg);
                callback.onError(String.format("%s|%s", errorMsg, logMsg));
            }
        };
    }

    /**
     * There is no success flag check; any reply with data is reported. status defaults to -1 and
     * profile may be null. A reply without data falls through to 501.
     */
    private Response.Listener<JSONObject> verifyIdSuccessListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String exceptionMsg = "";
                String errorMsg;
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    // Stays null when data is missing, which is the only way to reach the 501
                    // below.
                    JSONObject dataObject = null;
                    if (EncryptionConfig.apiVersion == 2 && EncryptionConfig.encryptionEnabled && response.has("data")) {
                        dataObject = new JSONObject(BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context));

                        if (ValvanoSDK.LOG_DETAILS)
                            BitmapUtils.writeLog("verifyIDSuccessListener: " + dataObject.toString(), context);
                    } else if (response.has("data")) {
                        dataObject = response.getJSONObject("data");
                    }

                    // A null dataObject means the reply had no data key.
                    if (dataObject != null) {
                        callback.onIdVerified(dataObject.optInt("status", -1), dataObject.optJSONObject("profile"));
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    exceptionMsg = String.format("%s\n%s", "", BitmapUtils.describeException(ex));
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("verifyIDSuccessListener: " + response.toString(), context);

                final String logMsg = String.format("%s\nverifyIDSuccessListener: %s", exceptionMsg, response.toString());
                Log.w("RequestData", logMsg);
                callback.onError(String.format("%s|%s", errorMsg, logMsg));
            }
        };
    }

    /**
     * Always decrypts and requires success and data. Status 101 gives a fixed error. The score
     * values come from optDouble, which gives NaN when a score is missing, and the status flags
     * default to false. On failure only the code is reported, without reply details or logs.
     */
    private Response.Listener<JSONObject> rectificationListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        // Decryption ignores encryptionEnabled, matching ocrRectification, which
                        // always encrypts.
                        final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                        JSONObject dataObject = new JSONObject(decryptData);

                        int status = dataObject.optInt("status", -1);
                        // 101 is reported as an error; any other status, including -1, goes to
                        // onRectified.
                        if(status == 101){
                            callback.onError("101-Invalid Record.");
                            return;
                        }
                        // The arguments come in pairs of score and status: name, document number,
                        // then front-back document number, after the overall status.
                        callback.onRectified(status, dataObject.optDouble("name_similarity_score"), dataObject.optBoolean("name_similarity_status"),
                                dataObject.optDouble("document_number_similarity_score"), dataObject.optBoolean("document_number_similarity_status"),
                                dataObject.optDouble("frontback_document_number_similarity_score"), dataObject.optBoolean("frontback_document_number_similarity_status"));
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                // Unlike most listeners, nothing is logged before reporting, and the raw reply is
                // not appended.
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * Always decrypts and needs data.result to report onFaceMatch with an empty service reference.
     * isIdentical defaults to false and confidence to 0.0. On failure, data is decrypted a second
     * time only for the debug log.
     */
    private Response.Listener<JSONObject> faceCheckListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                        JSONObject dataObject = new JSONObject(decryptData);
                        // Throws when result is missing, which gives 502.
                        final JSONObject resultObject = dataObject.getJSONObject("result");
                        callback.onFaceMatch(resultObject.optBoolean("isIdentical", false), resultObject.optDouble("confidence", 0.0), "");
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                // Decrypts again only to log. When decryption returns "", the raw reply is logged
                // instead.
                final String tempStr = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                Log.d("RequestData", "uploadFaceCheckSuccessListener: " + (tempStr.isEmpty() ? response.toString() : tempStr));
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * Reads different keys per version. v2 reads result.isIdentical and result.confidence from
     * data, decrypted when encryption is on, and sends an empty service reference. v1 reads flat
     * keys from a plain data object.
     */
    private Response.Listener<JSONObject> faceMatchListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        boolean isFaceIdentical;
                        double faceConfidence;
                        String faceServiceRefId;

                        // Face Match V2
                        if (EncryptionConfig.apiVersion == 2) {
                            // getJSONObject("result") below throws when result is missing, giving
                            // 502.
                            JSONObject dataObject;
                            if (EncryptionConfig.encryptionEnabled) {
                                final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                                dataObject = new JSONObject(decryptData);
                            } else {
                                dataObject = response.optJSONObject("data");
                            }

                            Log.d("RequestData", "uploadFaceMatch: dataObject->" + dataObject.toString());
                            JSONObject resultObject = dataObject.getJSONObject("result");
                            isFaceIdentical = resultObject.optBoolean("isIdentical", false);
                            faceConfidence = resultObject.optDouble("confidence", 0.0);
                            faceServiceRefId = "";
                            callback.onFaceMatch(isFaceIdentical, faceConfidence, faceServiceRefId);
                        } else { // Face Match V1
                            // v1 reads face_identical, face_confidence and service_reference_id
                            // straight from data, without decryption. Missing values become false,
                            // 0.0 and "".
                            JSONObject dataObject = response.getJSONObject("data");
                            isFaceIdentical = dataObject.optBoolean("face_identical", false);
                            faceConfidence = dataObject.optDouble("face_confidence", 0.0);
                            faceServiceRefId = dataObject.optString("service_reference_id");
                            callback.onFaceMatch(isFaceIdentical, faceConfidence, faceServiceRefId);
                        }
                        return;
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("uploadFaceMatchSuccessListener: " + response.toString(), context);

                Log.w("RequestData", "uploadFaceMatchSuccessListener: " + response.toString());
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * The success decision depends on version. v1 treats data as a boolean, where true means
     * saved. v2 reads status from the decrypted or plain data object and needs exactly 200.
     * Example: v2 with status 201 falls through to 501.
     */
    private Response.Listener<JSONObject> saveFaceListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject dataObject;
                        // This starting value matters only for v1; the v2 branch replaces it
                        // below.
                        boolean success = response.optBoolean("data", false);
                        if (EncryptionConfig.apiVersion == 2) {
                            if (EncryptionConfig.encryptionEnabled) {
                                final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                                dataObject = new JSONObject(decryptData);

                                if (ValvanoSDK.LOG_DETAILS)
                                    BitmapUtils.writeLog("saveFaceSuccessListener: " + dataObject.toString(), context);
                            } else {
                                dataObject = response.optJSONObject("data");
                            }
                            // optInt gives 0 for a missing status, so a missing status is never
                            // read as success.
                            success = dataObject.optInt("status") == 200;
                        }

                        if (success) {
                            callback.onSuccess();
                            return;
                        }
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("saveFaceSuccessListener: " + response.toString(), context);

                Log.w("RequestData", "saveFaceSuccessListener: " + response.toString());
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * Reads the v2 reply of the save-ghost path, which saveGhost always posts to: it needs status
     * 200.
     */
    private Response.Listener<JSONObject> saveGhostListener(final ApiCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                String errorMsg = "";
                try {
                    if (response.has("data") && isTokenExpired(response)) {
                        callback.onError("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }

                    if (response.optBoolean("success", false) && response.has("data")) {
                        JSONObject dataObject;
                        // saveGhost always posts to the v2 path, so its reply is read as v2 whatever apiVersion is.
                        if (EncryptionConfig.encryptionEnabled) {
                            final String decryptData = BitmapUtils.decrypt(response.optString("data"), AppConfig.getInstance(context).getString("valvano_local_api_key"), context);
                            dataObject = new JSONObject(decryptData);

                            if (ValvanoSDK.LOG_DETAILS)
                                BitmapUtils.writeLog("saveGhostSuccessListener: " + dataObject.toString(), context);
                        } else {
                            dataObject = response.optJSONObject("data");
                        }

                        if (dataObject.optInt("status") == 200) {
                            callback.onSuccess();
                            return;
                        }
                    }

                    errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    errorMsg = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeLog("saveGhostSuccessListener: " + response.toString(), context);

                Log.w("RequestData", "saveGhostSuccessListener: " + response.toString());
                callback.onError(errorMsg);
            }
        };
    }

    /**
     * Failure path for perform-material-detail. It writes the error to the log file when
     * LOG_DETAILS is set, resets LoadingDialog, ProcessingDialog and ImageCache, and then reports
     * 500 with the BitmapUtils.describeError text after "|".
     */
    private Response.ErrorListener performMaterialErrorListener(final JSONObject sentObject, final CardConfig cardConfig, final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                // The described text is used twice, once in the debug log and once as the
                // callback's detail part.
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "Perform Material Error Response: " + errorStr);

                // The three resets run before the callback, so code in onError already sees the
                // cleared state.
                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                // Example: "500-Server Response is Fatal. Internal Server Error.|<described
                // error>".
                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Failure path for the hologram request. It has the same steps and the same order as the
     * perform-material error listener; only the debug label differs.
     */
    private Response.ErrorListener hologramDetailErrorListener(final JSONObject sentObject, final CardConfig cardConfig, final String apiCallURL, final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "Hologram Detail Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Failure path for the confirmation request, with the same log, reset and report steps as the
     * other detailed error listeners.
     */
    private Response.ErrorListener scannerConfirmationErrorListener(final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "scannerConfirmationSuccessListener Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Shared by postSaveDataToUrl and postSaveData2, so both save routes fail the same way.
     */
    private Response.ErrorListener saveDataErrorListener(final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "SaveData Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Failure path for the KBA question request, with the same log, reset and report steps.
     */
    private Response.ErrorListener requestKbaErrorListener(final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "RequestKBA Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Failure path for the KBA answer request, with the same steps.
     */
    private Response.ErrorListener verifyKbaErrorListener(final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "VerifyKBA Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Failure path for the ID verification request, with the same steps.
     */
    private Response.ErrorListener verifyIdErrorListener(final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "VerifyID Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Shared by both landmark calls through postLandmarkToUrl, with the same steps.
     */
    private Response.ErrorListener landmarkErrorListener(final JSONObject sentObject, final String apiCallURL, final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "UploadLandmark Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Failure path for the hologram version check, with the same steps.
     */
    private Response.ErrorListener versionCheckErrorListener(final JSONObject sentObject, final String apiCallURL, final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "Version Check Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Failure path for scanner-test uploads, with the same steps.
     */
    private Response.ErrorListener scannerUploadErrorListener(final JSONObject sentObject, final CardConfig cardConfig, final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "ScannerUpload Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * The id-scanner failure does not reset state or call the callback. It only logs and falls
     * through to the detail request, so the outcome depends on id-scanner-detail.
     */
    private Response.ErrorListener triggerIdScannerErrorListener(final JSONObject sentObject, final CardConfig cardConfig, final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "TriggerIDScanner Error Response: " + errorStr);
                // Errors are reported by the detail request
                postIdScannerDetail(sentObject, cardConfig, callback);
            }
        };
    }

    /**
     * Failure path for id-scanner-detail, the step that ends both the direct and the two-step card
     * upload routes.
     */
    private Response.ErrorListener scannerDetailErrorListener(final JSONObject sentObject, final CardConfig cardConfig, final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "ScannerDetail Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Differs from the other error listeners: it uses volleyError.toString() instead of
     * describeError and makes none of the three reset calls.
     */
    private Response.ErrorListener livenessErrorListener(final JSONObject sentObject, final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                // toString() text, rather than describeError, becomes the detail part after "|".
                final String errorStr = volleyError.toString();
                Log.d("RequestData", "UploadLiveness Error Response: " + errorStr);
                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Failure path for image creation, with the same steps as the other detailed error listeners.
     */
    private Response.ErrorListener createImageErrorListener(final JSONObject sentObject, final String apiCallURL, final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                final String errorStr = BitmapUtils.describeError(volleyError);
                Log.d("RequestData", "CreateImage Error Response: " + errorStr);

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                callback.onError(String.format("500-Server Response is Fatal. Internal Server Error.|%s", errorStr));
            }
        };
    }

    /**
     * Generic failure handler for the inline requests: token, access, billing, applicant, face,
     * ghost, rectification and face check. It makes the same resets, but the callback message has
     * no "|" detail; the stack trace is printed instead.
     */
    private Response.ErrorListener errorListener(final ApiCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (ValvanoSDK.LOG_DETAILS)
                    BitmapUtils.writeErrorLog(volleyError, context);
                // The only error listener that prints the stack trace; the others describe the
                // error in the message instead.
                volleyError.printStackTrace();

                LoadingDialog.dismiss();
                ProcessingDialog.stop();
                ImageCache.hideProgress();

                // A fixed message without details, so callers of the inline requests cannot tell
                // one failure from another by the text.
                callback.onError("500-Server Response is Fatal. Internal Server Error.");
            }
        };
    }

    // Status 114 in the response data marks an expired access token
    boolean isTokenExpired(JSONObject obj) {
        // Returns false when data is missing or is not a JSON object, such as an encrypted string
        // or a bare boolean. Expiry is therefore detected only in plain object replies. Any status
        // other than 114, including a missing one read as -1, also gives false.
        JSONObject dataObject = obj.optJSONObject("data");
        if (dataObject != null) {
            int status = dataObject.optInt("status", -1);
            return status == 114;
        }

        return false;
    }
}
