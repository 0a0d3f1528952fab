/*
 * What a ScannerApiClient call reports back. The client and its reply listeners call the methods
 * named after each reply (onAccessToken, onImageCreated, onScanResult, onFaceMatch, ...) and
 * onError for every failure; each of these hands on, by default, to the shorter names that the
 * SDK's screens and processors override for the same reply (onSuccess(...), onUploaded,
 * onTokenReceived, onFailure, ...). A caller overrides the one name it wants; a call has one kind
 * of reply, so the names that share a shape (onSuccess(String, String) for a token and for an
 * image) never meet. Every method is a no-op until overridden.
 */
package api;

import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.XendityLicense;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Every method on the client side passes its arguments on unchanged, in a fixed order, and returns
 * nothing, so replies can reach the caller only through these overrides. A subclass that overrides
 * a client-side method without calling super cuts off every short name that method feeds. A
 * subclass that overrides two short names of the same reply gets both calls for one reply, in the
 * order the forwarding method lists them. Overloads are picked by the static argument types, so a
 * null passed without a cast can land on a different overload.
 */
public class ApiCallback {

    // ---- what the client calls ----

    public void onError(String message) {
        // Failures go only to onFailure and never to an onSuccess overload, so a caller that
        // overrides only onSuccess sees no errors at all.
        onFailure(message);
    }

    public void onAccessToken(String token, String expiry) {
        // onSuccess(String, String) runs before onTokenReceived, so a subclass that overrides both
        // sees the token twice, through the generic name first.
        onSuccess(token, expiry);
        onTokenReceived(token, expiry);
    }

    public void onLicense(XendityLicense license) {
        onSuccess(license);
    }

    /**
     * A committed transaction calls no onSuccess overload; only these two names hear of it, and
     * onTransactionRecorded runs first.
     */
    public void onTransactionCommitted(String serviceReferenceId) {
        onTransactionRecorded(serviceReferenceId);
        onCompleted(serviceReferenceId);
    }

    public void onBillingInitialized(String message) {
        onSuccess(message);
        onBillingRecorded(message);
    }

    /**
     * Forwards to nothing, so these ids reach a caller only if it overrides this method itself.
     */
    public void onApplicantCreated(String referenceId, String onBoardingId) {
    }

    public void onImageCreated(String referenceId, String url) {
        onSuccess(referenceId, url);
        onUploaded(referenceId, url);
        onImageUploaded(referenceId, url);
    }

    public void onHologramResult(String referenceId, HologramScore score, boolean skipped) {
        onSuccess(referenceId, score, skipped);
        onHologramChecked(referenceId, score, skipped);
    }

    public void onHologramDetail(JSONObject checks, HologramScore score) {
        // This is the one forwarder that calls its specific name before onSuccess.
        onHologramResult(checks, score);
        onSuccess(checks, score);
    }

    public void onLandmarkResult(JSONObject landmark) {
        onSuccess(landmark);
    }

    public void onDocumentType(int documentType) {
        onSuccess(documentType);
        // The document type arrives under the parameter name version; the value is the same int,
        // for example 2 becomes onMyKadVersion(2).
        onMyKadVersion(documentType);
    }

    public void onLivenessResult(boolean live, double percentage, String bestFrame) {
        // The face match at onFaceMatch uses this same onSuccess(boolean, double, String)
        // overload. Its third argument is a best frame here and a service reference id there.
        onSuccess(live, percentage, bestFrame);
    }

    public void onScanResult(String documentImage, int documentVersion, JSONObject ocrResult, HashMap<Integer, Boolean> uncropped, HologramScore score) {
        // Three calls go out in this order for each scan result, with the same five arguments,
        // including the same map instance.
        onSuccess(documentImage, documentVersion, ocrResult, uncropped, score);
        onScanVerified(documentImage, documentVersion, ocrResult, uncropped, score);
        onMultiFrameResult(documentImage, documentVersion, ocrResult, uncropped, score);
    }

    public void onScanDetail(String referenceId, JSONObject checks) {
        onSuccess(referenceId, checks);
        onSingleFrameResult(referenceId, checks);
    }

    public void onSaveData(String referenceId, int status, JSONObject similarity) {
        // onSaveData and onScannerConfirmed both end up in onSuccess(String, int, JSONObject) with
        // no other name, so an override of that overload cannot tell which reply it got.
        onSuccess(referenceId, status, similarity);
    }

    public void onScannerConfirmed(String referenceId, int status, JSONObject similarity) {
        onSuccess(referenceId, status, similarity);
    }

    public void onSaveDataDetail(String referenceId, JSONObject indicators, JSONObject similarity) {
        // A saved detail reaches onSuccess, then onResultSaved, then onCardDataSaved.
        onSuccess(referenceId, indicators, similarity);
        onResultSaved(referenceId, indicators, similarity);
        onCardDataSaved(referenceId, indicators, similarity);
    }

    public void onFaceMatch(boolean identical, double confidence, String serviceReferenceId) {
        // Besides onSuccess, onFaceCompared and then onFaceMatchResult each receive the match.
        onSuccess(identical, confidence, serviceReferenceId);
        onFaceCompared(identical, confidence, serviceReferenceId);
        onFaceMatchResult(identical, confidence, serviceReferenceId);
    }

    public void onKbaQuestions(String referenceNumber, JSONArray questions) {
        onSuccess(referenceNumber, questions);
    }

    public void onKbaVerified(int totalCorrect, boolean pass) {
        onSuccess(totalCorrect, pass);
    }

    public void onIdVerified(int status, JSONObject profile) {
        onSuccess(status, profile);
    }

    public void onRectified(int status, double nameScore, boolean namePass, double numberScore, boolean numberPass, double frontBackScore, boolean frontBackPass) {
        // The seven values keep their order: each score comes right before its pass flag, in the
        // order name, number, front-back.
        onSuccess(status, nameScore, namePass, numberScore, numberPass, frontBackScore, frontBackPass);
    }

    /**
     * Nothing in this class calls it.
     */
    public void onSuccess() {
    }

    // ---- what the client's own inline listeners would call; it hands those replies to its
    // listener classes instead, so these stay silent ----

    public void onImageCreated(JSONObject sentBody, String url) {
    }

    /**
     * Its third parameter is a CardConfig, while the overload at onHologramChecked(String,
     * HologramScore, boolean) is the one onHologramResult feeds.
     */
    public void onHologramChecked(String referenceId, JSONObject sentBody, CardConfig config) {
    }

    public void onLandmark(String url, int gender, int religion, int islamic, boolean favicon, boolean hologramMatch) {
    }

    public void onVersionChecked(boolean hologramMatch) {
    }

    public void onLiveness(String bestFrame, String percentage, int first, int second, int third, int fourth) {
    }

    public void onScanUploaded(int documentVersion, int scanType) {
    }

    // ---- the names callers override ----

    public void onFailure(String message) {
    }

    /**
     * Both the access token, as (token, expiry), and a created image, as (referenceId, url),
     * arrive here.
     */
    public void onSuccess(String first, String second) {
    }

    public void onTokenReceived(String token, String expiry) {
    }

    public void onSuccess(XendityLicense license) {
    }

    public void onTransactionRecorded(String serviceReferenceId) {
    }

    public void onCompleted(String serviceReferenceId) {
    }

    public void onSuccess(String message) {
    }

    public void onBillingRecorded(String message) {
    }

    public void onUploaded(String referenceId, String url) {
    }

    public void onImageUploaded(String referenceId, String url) {
    }

    public void onSuccess(String referenceId, HologramScore score, boolean skipped) {
    }

    public void onHologramChecked(String referenceId, HologramScore score, boolean skipped) {
    }

    public void onHologramResult(JSONObject checks, HologramScore score) {
    }

    public void onSuccess(JSONObject checks, HologramScore score) {
    }

    /**
     * Reached only from onLandmarkResult.
     */
    public void onSuccess(JSONObject result) {
    }

    public void onSuccess(int documentType) {
    }

    public void onMyKadVersion(int version) {
    }

    /**
     * Liveness fills these as (live, percentage, bestFrame) and face match as (identical,
     * confidence, serviceReferenceId).
     */
    public void onSuccess(boolean pass, double percentage, String reference) {
    }

    public void onSuccess(String documentImage, int documentVersion, JSONObject ocrResult, HashMap<Integer, Boolean> uncropped, HologramScore score) {
    }

    public void onScanVerified(String documentImage, int documentVersion, JSONObject ocrResult, HashMap<Integer, Boolean> uncropped, HologramScore score) {
    }

    public void onMultiFrameResult(String documentImage, int documentVersion, JSONObject ocrResult, HashMap<Integer, Boolean> uncropped, HologramScore score) {
    }

    public void onSuccess(String referenceId, JSONObject checks) {
    }

    public void onSingleFrameResult(String referenceId, JSONObject checks) {
    }

    public void onSuccess(String referenceId, int status, JSONObject similarity) {
    }

    public void onSuccess(String referenceId, JSONObject indicators, JSONObject similarity) {
    }

    public void onResultSaved(String referenceId, JSONObject indicators, JSONObject similarity) {
    }

    public void onCardDataSaved(String referenceId, JSONObject indicators, JSONObject similarity) {
    }

    public void onFaceCompared(boolean identical, double confidence, String serviceReferenceId) {
    }

    public void onFaceMatchResult(boolean identical, double confidence, String serviceReferenceId) {
    }

    public void onSuccess(String referenceNumber, JSONArray questions) {
    }

    public void onSuccess(int totalCorrect, boolean pass) {
    }

    public void onSuccess(int status, JSONObject profile) {
    }

    /**
     * Reached only from onRectified.
     */
    public void onSuccess(int status, double nameScore, boolean namePass, double numberScore, boolean numberPass, double frontBackScore, boolean frontBackPass) {
    }
}
