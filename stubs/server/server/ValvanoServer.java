/*
 * Working replacement for the identity-check SDK's server, which cannot be had here. It serves every
 * path that app.scanner.ScannerApiClient posts to, under /v1 and /v2, on 127.0.0.1 and a given port
 * (0 picks a free one), with the JDK's HTTP server. Bodies come plain or as {"data", "api_key"}
 * envelopes and replies go back as {"success", "data"}, encrypted through image.BitmapUtils as the
 * client's listeners read them. It keeps applicants, images, card data, face and ghost records and
 * KBA questions in memory for the life of the process and answers from them; what needs a trained
 * model (face match, liveness, hologram, landmark, document version) is a plain stand-in computed
 * from the upload (ImageStats), and the OCR of a scanner upload answers the card fields kept for
 * its onboarding id. Sign-in issues a token for any key; billing
 * answers unpaid; the licence (subscription/view) always refuses.
 *
 * Run on its own: ValvanoServer [port], which prints the address it serves.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import image.BitmapUtils;

public class ValvanoServer {

    /** Replies these paths encrypt whatever the request was, because their listeners always decrypt. */
    private static final Set<String> ALWAYS_ENCRYPTED = new HashSet<>(Arrays.asList(
            "/webservices/ocr-rectification", "/webservices/face-check", "/webservices/id-scanner",
            "/webservices/id-scanner-detail", "/webservices/scanner-test"));
    /** The wrappers v1 bodies (and card uploads) put their fields in. */
    private static final String[] WRAPPERS = {"ocr", "Image", "WebserviceForm", "ocrtran"};
    private static final int TOKEN_EXPIRED = 114;
    private static final double FACE_MATCH_PERCENT = 80;
    private static final double LABEL_PASS_PERCENT = 50;
    private static final double MATERIAL_CONTRAST = 8;

    private final HttpServer http;
    private final long tokenLifetimeMillis;
    private final AtomicInteger sequence = new AtomicInteger();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> applicants = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> images = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> faces = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> ghosts = new ConcurrentHashMap<>();
    private final Map<String, List<Boolean>> kbaAnswers = new ConcurrentHashMap<>();
    /** The newest selfie (image type 4) of each onboarding, as sent. */
    private final Map<String, String> selfies = new ConcurrentHashMap<>();

    public ValvanoServer(int port) throws IOException {
        this(port, 60 * 60 * 1000L);
    }

    /** A token lifetime of 0 makes every token expire as soon as it is issued. */
    public ValvanoServer(int port, long tokenLifetimeMillis) throws IOException {
        this.tokenLifetimeMillis = tokenLifetimeMillis;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ValvanoServer server = new ValvanoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Serving " + server.address());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The root the client's EncryptionConfig.baseUrl takes, such as http://127.0.0.1:8080. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** What is kept of an onboarding's card: its fields, ref_id and the scan's check indicators. */
    public JSONObject applicant(String onboardingId) {
        return applicants.get(onboardingId);
    }

    /** One request: its path without the version, its version, its fields and how to answer. */
    private static final class Call {
        String route;
        int version;
        JSONObject body;
        String apiKey;
        boolean encrypted;
        String token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = answer(read(exchange));
        } catch (Exception e) {
            reply = refuse("Bad request: " + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Call read(HttpExchange exchange) throws IOException, JSONException {
        Call call = new Call();
        String path = exchange.getRequestURI().getPath();
        call.version = path.startsWith("/v1/") ? 1 : 2;
        call.route = path.replaceFirst("^/v[12]", "");
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject body = new JSONObject(text.isEmpty() ? "{}" : text);
        call.apiKey = body.optString("api_key");
        if (body.length() == 2 && body.opt("data") instanceof String) {
            body = new JSONObject(BitmapUtils.decrypt(body.getString("data"), call.apiKey, null));
            call.encrypted = true;
        }
        for (String wrapper : WRAPPERS) {
            if (body.length() == 1 && body.optJSONObject(wrapper) != null) {
                body = body.getJSONObject(wrapper);
            }
        }
        call.body = body;
        if (call.apiKey.isEmpty()) {
            call.apiKey = body.optString("api_key");
        }
        String authorization = exchange.getRequestHeaders().getFirst("authorization");
        call.token = authorization == null ? "" : authorization.replaceFirst("^(Bearer|access_token) ", "");
        return call;
    }

    private JSONObject answer(Call call) throws JSONException {
        if (call.route.equals("/auth/get-token")) {
            return token(call);
        }
        Long expiry = tokens.get(call.token);
        if (expiry == null) {
            return refuse("Unknown access token.");
        }
        if (expiry <= System.currentTimeMillis()) {
            return new JSONObject().put("success", false).put("data", new JSONObject().put("status", TOKEN_EXPIRED));
        }
        JSONObject body = call.body;
        switch (call.route) {
            case "/subscription/view":
                return refuse("No active subscription for this API key.");
            case "/billing/initial":
            case "/billing/ocr-transaction":
                return refuse("Billing account unpaid.");
            case "/bank/new-applicant":
                return ok(call, newApplicant(body));
            case "/image/save":
            case "/images/create":
                return ok(call, saveImage(call));
            case "/webservices/save-data":
            case "/webservices/save-data2":
            case "/webservices/confirmation":
                return ok(call, saveCardData(body));
            case "/webservices/save-data2-detail": {
                JSONObject card = body.optJSONObject("id_info");
                JSONObject found = body.optJSONObject("indicator_result");
                return ok(call, mergeJson(saveCardData(body), indicators(known(card, "documentNumber"), known(card, "backDocumentNumber"),
                        known(found, "material_check_status"), known(found, "label_check_status"))));
            }
            case "/webservices/ocr-rectification":
                return ok(call, rectify(body));
            case "/webservices/save-face":
                return ok(call, saveRecord(call, faces));
            case "/webservices/save-ghost":
                return ok(call, saveRecord(call, ghosts));
            case "/landmark/perform-landmark2":
            case "/landmark/perform-landmark":
            case "/images/landmatch":
                return ok(call, landmark(body));
            case "/landmark/perform-material":
            case "/landmark/hologram-swap":
            case "/landmark/perform-hologram":
            case "/images/hologram":
            case "/landmark/perform-material-detail":
                return ok(call, hologram(call.route, body));
            case "/landmark/version-check":
                return ok(call, new JSONObject().put("doc_type", documentVersion(ImageStats.of(body.optString("hologram_image")))));
            case "/webservices/liveness":
                return ok(call, liveness(body));
            case "/webservices/id-scanner":
            case "/webservices/id-scanner-detail":
            case "/webservices/scanner-test":
                return ok(call, scanCard(body));
            case "/webservices/face-check":
            case "/webservices/face-match":
            case "/webservices/face-match2":
                return faceMatch(call);
            case "/document/request-kba":
                return requestKba(call);
            case "/document/verify-kba":
                return verifyKba(call);
            case "/document/id-verification":
                return ok(call, verifyId(body));
            default:
                return refuse("No such path: " + call.route);
        }
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("success", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A success reply; data is encrypted when the request was, or when the path always is. */
    private JSONObject ok(Call call, Object data) throws JSONException {
        boolean encrypt = call.encrypted || (call.version == 2 && ALWAYS_ENCRYPTED.contains(call.route));
        return new JSONObject().put("success", true).put("data", encrypt ? BitmapUtils.encrypt(data.toString(), call.apiKey, null) : data);
    }

    private String newId(String prefix) {
        return prefix + sequence.incrementAndGet() + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    private JSONObject token(Call call) throws JSONException {
        if (call.apiKey.isEmpty()) {
            return refuse("An API key is required.");
        }
        String token = newId("TK");
        long expiry = System.currentTimeMillis() + tokenLifetimeMillis;
        tokens.put(token, expiry);
        JSONObject data = new JSONObject().put("access_token", token)
                .put("expired_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(expiry)));
        return ok(call, data);
    }

    private JSONObject newApplicant(JSONObject body) throws JSONException {
        String onboardingId = newId("OB");
        applicants.put(onboardingId, mergeJson(new JSONObject(), body.optJSONObject("id_info")).put("ref_id", body.optString("ref_id")));
        return new JSONObject().put("status", 200).put("onboarding_id", onboardingId);
    }

    private JSONObject saveImage(Call call) throws JSONException {
        String reference = newId("IMG");
        images.put(reference, new JSONObject().put("type", call.body.optInt("type"))
                .put("onboarding_id", call.body.optString("onboarding_id")).put("file", call.body.optString("file")));
        if (call.body.optInt("type") == 4) {
            selfies.put(call.body.optString("onboarding_id"), call.body.optString("file"));
        }
        if (call.version == 1) {
            return new JSONObject().put("ref_id", reference).put("url", address() + "/images/" + reference);
        }
        return new JSONObject().put("image_reference_id", reference);
    }

    /**
     * Keeps the card fields under their onboarding id and compares them with what was kept
     * before: a name or document number that changed, or a back number that differs from the
     * front, fails its similarity; the last gives status 110 (another card's back).
     */
    private JSONObject saveCardData(JSONObject body) throws JSONException {
        JSONObject card = body.optJSONObject("id_info") == null ? new JSONObject() : body.getJSONObject("id_info");
        String onboardingId = body.optString("onboarding_id", card.optString("onboarding_id"));
        JSONObject before = applicants.get(onboardingId);
        boolean nameSame = before == null || known(before, "fullName").isEmpty() || same(before.optString("fullName"), card.optString("fullName"));
        boolean numberSame = before == null || known(before, "documentNumber").isEmpty() || same(before.optString("documentNumber"), card.optString("documentNumber"));
        boolean frontBackSame = known(card, "backDocumentNumber").isEmpty() || same(card.optString("documentNumber"), card.optString("backDocumentNumber"));
        String reference = newId("REF");
        applicants.put(onboardingId, mergeJson(before == null ? new JSONObject() : before, card).put("ref_id", reference)
                .putOpt("indicator_result", body.optJSONObject("indicator_result")));
        JSONObject similarity = new JSONObject().put("name_similarity_status", nameSame)
                .put("document_number_similarity_status", numberSame).put("frontback_number_similarity_status", frontBackSame);
        return new JSONObject().put("status", frontBackSame ? 200 : 110).put("ref_id", reference).put("text_similarity_result", similarity);
    }

    /**
     * The check statuses of a card: the MyKad number format, whether the number agrees with the
     * other one it is checked against (the back side, or the card kept before), and the material
     * and label checks as found.
     */
    private static JSONObject indicators(String number, String otherNumber, String material, String label) throws JSONException {
        String swap = !number.isEmpty() && !otherNumber.isEmpty() && !same(number, otherNumber) ? "FAIL" : "PASS";
        return new JSONObject().put("id_number_format", number.matches("\\d{6}-?\\d{2}-?\\d{4}") ? "PASS" : "FAIL")
                .put("ocr_swap_status", swap).put("fr_swap_status", swap)
                .put("material_check_status", material).put("label_check_status", label);
    }

    private JSONObject rectify(JSONObject body) throws JSONException {
        JSONObject card = applicants.get(body.optString("onboarding_id"));
        if (card == null) {
            return new JSONObject().put("status", 101);
        }
        double name = likeness(body.optString("new_name"), card.optString("fullName"));
        double number = likeness(body.optString("new_id"), card.optString("documentNumber"));
        double frontBack = likeness(body.optString("new_id"), known(card, "backDocumentNumber").isEmpty() ? card.optString("documentNumber") : card.optString("backDocumentNumber"));
        return new JSONObject().put("status", 200)
                .put("name_similarity_score", name).put("name_similarity_status", name >= FACE_MATCH_PERCENT)
                .put("document_number_similarity_score", number).put("document_number_similarity_status", number >= FACE_MATCH_PERCENT)
                .put("frontback_document_number_similarity_score", frontBack).put("frontback_document_number_similarity_status", frontBack >= FACE_MATCH_PERCENT);
    }

    private Object saveRecord(Call call, Map<String, JSONObject> records) throws JSONException {
        Object result = call.body.opt("face_result");
        JSONObject record = result instanceof JSONObject ? (JSONObject) result : new JSONObject(String.valueOf(result == null ? "{}" : result));
        records.put(call.body.optString("onboarding_id"), record.put("image_ref_1", call.body.optString("image_ref_1")).put("image_ref_2", call.body.optString("image_ref_2")));
        return call.version == 1 ? Boolean.TRUE : new JSONObject().put("status", 200);
    }

    /**
     * Counts the landmark crops (f1, f2, ...) that show something: an image with contrast. Without
     * crops the gender and religion are the landmarks: those sent (perform-landmark2), or else
     * those of the card kept for the onboarding id.
     */
    private JSONObject landmark(JSONObject body) throws JSONException {
        int total = 0;
        int found = 0;
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.matches("f\\d+")) {
                total++;
                found += ImageStats.of(body.optString(key)).contrast() >= MATERIAL_CONTRAST ? 1 : 0;
            }
        }
        JSONObject fields = total == 0 && known(body, "gender").isEmpty() && known(body, "religion").isEmpty()
                ? applicants.get(body.optString("onboarding_id")) : body;
        boolean gender = !known(fields, "gender").isEmpty();
        boolean religion = !known(fields, "religion").isEmpty();
        if (total == 0) {
            total = 2;
            found = (gender ? 1 : 0) + (religion ? 1 : 0);
        }
        double score = Math.round(10000.0 * found / total) / 100.0;
        JSONObject result = new JSONObject().put("landmark_found", found).put("landmark_total", total)
                .put("landmark_score", score).put("landmark_status", score >= LABEL_PASS_PERCENT);
        return new JSONObject().put("total_landmark", result).put("gender_true", gender ? 1 : 0)
                .put("religion_true", religion ? 1 : 0).put("religion_islamic_true", known(fields, "religion").toUpperCase(Locale.US).contains("ISLAM") ? 1 : 0);
    }

    /**
     * A hologram frame: its contrast stands for the hologram's visibility. A document number that
     * differs from the one kept for the onboarding gives status 110 (another card). An old card
     * (document version 1) has no hologram: its check is skipped, which the hologram scans read as
     * an old MyKad.
     */
    private Object hologram(String route, JSONObject body) throws JSONException {
        ImageStats stats = ImageStats.of(body.has("hologram") ? body.optString("hologram") : body.optString("hologram_image"));
        if (documentVersion(stats) == 1) {
            return "skip";
        }
        JSONObject label = labelResult(stats);
        JSONObject ocr = body.optJSONObject("ocr_value") == null ? new JSONObject() : body.getJSONObject("ocr_value");
        JSONObject card = applicants.get(body.optString("onboarding_id"));
        boolean sameCard = card == null || known(card, "documentNumber").isEmpty() || known(ocr, "documentNumber").isEmpty()
                || same(card.optString("documentNumber"), ocr.optString("documentNumber"));
        if (route.equals("/landmark/perform-material-detail")) {
            return indicators(known(ocr, "documentNumber"), known(card, "documentNumber"), materialStatus(stats), labelStatus(label)).put("label_result", label);
        }
        if (route.equals("/landmark/perform-material")) {
            return new JSONObject().put("status", sameCard ? 200 : 110).put("label_result", label);
        }
        double normalised = Math.min(1, stats.contrast() / 64);
        return new JSONObject().put("status", sameCard ? 200 : 110).put("ref_id", newId("HOLO"))
                .put("label_overall_pass", label.getBoolean("overall_label_status"))
                .put("label_overall_score_percentage", label.getDouble("overall_label_score_percentage"))
                .put("label_full_ic_number_pass", label.getBoolean("label_full_ic_number_pass"))
                .put("label_name_pass", label.getBoolean("label_name_pass")).put("label_ghost_pass", label.getBoolean("label_ghost_pass"))
                .put("distance_score", stats.contrast()).put("distance_score_normalised", normalised)
                .put("hologram_score", normalised * 100).put("hologram_overall_status", normalised >= 0.5 ? "PASS" : "FAIL");
    }

    /** The label check of a frame; its score is the fraction (0 to 1) that the client reads. */
    private static JSONObject labelResult(ImageStats stats) throws JSONException {
        double fraction = Math.round(Math.min(1, stats.contrast() / 64) * 10000) / 10000.0;
        boolean pass = fraction * 100 >= LABEL_PASS_PERCENT;
        return new JSONObject().put("overall_label_score_percentage", fraction).put("overall_label_score", (int) Math.round(fraction * 10))
                .put("overall_label_status", pass).put("label_full_ic_number_pass", pass).put("label_name_pass", pass).put("label_ghost_pass", pass);
    }

    private static String materialStatus(ImageStats stats) {
        return stats.contrast() >= MATERIAL_CONTRAST ? "PASS" : "FAIL";
    }

    private static String labelStatus(JSONObject label) throws JSONException {
        return label.getBoolean("overall_label_status") ? "PASS" : "FAIL";
    }

    /** 2 (MyKad) for a card seen lying wide, 1 (old MyKad) otherwise. */
    private static int documentVersion(ImageStats stats) {
        return stats.landscape() ? 2 : 1;
    }

    /**
     * A recording's liveness: how much its content varies, in percent (the video is sent as a
     * data URI, whose prefix is not part of the Base64). The best frame is the
     * newest selfie (image type 4) kept for the onboarding, if any.
     */
    private JSONObject liveness(JSONObject body) throws JSONException {
        String video = body.optString("video");
        double percent = Math.round(Math.min(100, ImageStats.of(video.substring(video.indexOf(',') + 1)).contrast() / 64 * 100) * 100) / 100.0;
        String bestFrame = selfies.getOrDefault(body.optString("onboarding_id"), "");
        return new JSONObject().put("is_identical", percent >= LABEL_PASS_PERCENT ? 1 : 0).put("percentage", percent).put("best_frame", bestFrame);
    }

    /**
     * The scanner's reading of an uploaded card: the fields kept for the onboarding (none are read
     * from the pixels here), a new reference, the document version and checks from the crop.
     */
    private JSONObject scanCard(JSONObject body) throws JSONException {
        JSONObject crops = body.optJSONObject("crop") == null ? new JSONObject() : body.getJSONObject("crop");
        JSONObject uncrops = body.optJSONObject("uncrop") == null ? new JSONObject() : body.getJSONObject("uncrop");
        String first = crops.length() == 0 ? "" : crops.optString(crops.keys().next());
        ImageStats stats = ImageStats.of(first);
        String onboardingId = body.optString("onboarding_id");
        JSONObject card = applicants.get(onboardingId);
        String reference = newId("OCR");
        JSONObject ocr = mergeJson(new JSONObject(), card).put("ref_id", reference)
                .put("labelCheck", stats.contrast() >= MATERIAL_CONTRAST)
                .put("warn", stats.contrast() >= MATERIAL_CONTRAST ? "" : "Card material shows no texture.");
        JSONObject label = labelResult(stats);
        JSONObject data = indicators(known(card, "documentNumber"), known(card, "backDocumentNumber"), materialStatus(stats), labelStatus(label))
                .put("document_image", first).put("document_version", documentVersion(stats)).put("ocr_result", ocr).put("hologram_result", label);
        for (int i = 1; i <= Math.max(4, uncrops.length()); i++) {
            data.put("uncrop_" + i, uncrops.has(String.valueOf(i)));
        }
        return data;
    }

    private JSONObject faceMatch(Call call) throws JSONException {
        JSONObject references = call.body.optJSONObject("references");
        String first = references == null ? call.body.optString("image_ref_1") : references.optString("ref1");
        String second = references == null ? call.body.optString("image_ref_2") : references.optString("ref2");
        if (!images.containsKey(first) || !images.containsKey(second)) {
            return refuse("Unknown image reference.");
        }
        double confidence = ImageStats.of(images.get(first).optString("file")).similarity(ImageStats.of(images.get(second).optString("file")));
        boolean identical = confidence >= FACE_MATCH_PERCENT;
        if (call.version == 1) {
            return ok(call, new JSONObject().put("face_identical", identical).put("face_confidence", confidence).put("service_reference_id", newId("FACE")));
        }
        return ok(call, new JSONObject().put("result", new JSONObject().put("isIdentical", identical).put("confidence", confidence)));
    }

    /**
     * Yes-or-no questions about the applicant's kept data, each stating either the kept value or
     * another one; the true answers are kept under the reference number.
     */
    private JSONObject requestKba(Call call) throws JSONException {
        JSONObject card = applicants.get(call.body.optString("onboarding_id"));
        if (card == null) {
            return refuse("Unknown onboarding id.");
        }
        String reference = known(call.body, "ref_no").isEmpty() ? newId("KBA") : call.body.optString("ref_no");
        JSONArray questions = new JSONArray();
        List<Boolean> truths = new ArrayList<>();
        String[][] subjects = {{"fullName", "name"}, {"dateOfBirth", "date of birth"}, {"placeOfBirth", "place of birth"},
                {"gender", "gender"}, {"religion", "religion"}, {"address", "address"}};
        for (String[] subject : subjects) {
            String value = known(card, subject[0]);
            if (value.isEmpty()) {
                continue;
            }
            boolean truth = (reference.hashCode() + truths.size()) % 2 == 0;
            String stated = truth ? value : new StringBuilder(value).reverse().toString() + " " + truths.size();
            questions.put(new JSONObject().put("id", String.valueOf(truths.size())).put("question", "Is your " + subject[1] + " " + stated + "?"));
            truths.add(truth);
        }
        kbaAnswers.put(reference, truths);
        return ok(call, new JSONObject().put("status", 200).put("question", new JSONObject().put("ref_no", reference).put("question", questions)));
    }

    private JSONObject verifyKba(Call call) throws JSONException {
        List<Boolean> truths = kbaAnswers.get(call.body.optString("ref_no"));
        if (truths == null) {
            return refuse("Unknown KBA reference.");
        }
        Object sent = call.body.opt("answers");
        JSONObject answers = sent instanceof JSONObject ? (JSONObject) sent : new JSONObject(String.valueOf(sent == null ? "{}" : sent));
        int correct = 0;
        for (Iterator<String> keys = answers.keys(); keys.hasNext(); ) {
            JSONObject answer = answers.getJSONObject(keys.next());
            int id = answer.optInt("id", -1);
            if (id >= 0 && id < truths.size() && truths.get(id) == answer.optString("answer").equalsIgnoreCase("YES")) {
                correct++;
            }
        }
        boolean pass = !truths.isEmpty() && correct * 3 >= truths.size() * 2;
        return ok(call, new JSONObject().put("status", 200).put("result", new JSONObject().put("total_correct", correct).put("isKBACheckPass", pass)));
    }

    private JSONObject verifyId(JSONObject body) throws JSONException {
        JSONObject card = applicants.get(body.optString("onboarding_id"));
        if (card == null) {
            return new JSONObject().put("status", 101).put("profile", new JSONObject().put("isIDVCheckPass", false));
        }
        JSONObject profile = new JSONObject().put("fullName", card.optString("fullName"))
                .put("documentNumber", card.optString("documentNumber")).put("dateOfBirth", card.optString("dateOfBirth"))
                .put("phone_number", body.optString("phone_number")).put("isIDVCheckPass", !known(card, "documentNumber").isEmpty());
        return new JSONObject().put("status", 200).put("profile", profile);
    }

    /** The field's value, or "" when it is missing or the scanner's "-" placeholder. */
    private static String known(JSONObject object, String key) {
        String value = object == null ? "" : object.optString(key).trim();
        return value.equals("-") ? "" : value;
    }

    private static boolean same(String first, String second) {
        return normalise(first).equals(normalise(second));
    }

    private static String normalise(String text) {
        return text.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.US);
    }

    /** Likeness of two texts in percent: 100 less the edit distance share, ignoring case and punctuation. */
    private static double likeness(String first, String second) {
        String a = normalise(first);
        String b = normalise(second);
        if (a.isEmpty() && b.isEmpty()) {
            return 100;
        }
        int[] previous = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int[] current = new int[b.length() + 1];
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int change = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + change);
            }
            previous = current;
        }
        return Math.round(10000 * (1 - (double) previous[b.length()] / Math.max(a.length(), b.length()))) / 100.0;
    }

    private static JSONObject mergeJson(JSONObject target, JSONObject source) throws JSONException {
        return source == null ? target : BitmapUtils.mergeJson(target, source);
    }
}
