/*
 * How ScannerApiClient reaches the SDK's server: the server root (set by ValvanoSDK.initSDK; there
 * is no built-in address), the API version (1 or 2), whether request and reply bodies are
 * encrypted, the salt of the "extra" hash, and Volley's timeout and retry count for each request.
 */
package app.scanner;

public class EncryptionConfig {

    /** The server root, with no trailing "/". */
    public static String baseUrl = "";
    public static int apiVersion = 2;
    public static boolean encryptionEnabled = true;
    public static String hashSalt = "sel.main.selangkah";
    public static int requestTimeoutMs = 30000;
    public static int requestMaxRetries = 0;
}
