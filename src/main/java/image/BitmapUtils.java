/*
 * The SDK's shared helpers. Images: resize, rotate and crop (by fractions of the image), a glare
 * measure, and JPEG encoding to and decoding from Base64. The request protocol: encrypt and decrypt
 * a body with a key derived from the API key (AES-CBC, key SHA-256 of the API key, a random IV
 * before the cipher text, all in Base64; decrypt gives "" on any failure), the SHA-256 "extra"
 * hash, random ids, and the device values a request carries. Card fields: dates from one pattern to
 * another (two-digit years of past dates kept in the past), gender letters and MyKad place-of-birth
 * codes. Logging: a debug log kept in the app's cache, and the text of Volley errors and
 * exceptions.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BitmapUtils {

    private static final String TAG = "ValvanoSDK";
    private static final String LOG_FILE = "valvano_debug.log";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int MAX_SIDE = 1280;
    private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /** Patterns tried, in order, when a card date comes with no pattern of its own. */
    private static final String[] DATE_PATTERNS = {"yyMMdd", "yyyyMMdd", "yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "dd.MM.yyyy", "dd MM yyyy"};
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- images ----

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Cuts the part that starts at (left, top) and is width by height, each a fraction of the
     * image's own size, clamped to the image.
     */
    public static Bitmap cropRegion(Bitmap bitmap, double left, double top, double width, double height) {
        int x = (int) Math.max(0, Math.min(bitmap.getWidth() - 1, bitmap.getWidth() * left));
        int y = (int) Math.max(0, Math.min(bitmap.getHeight() - 1, bitmap.getHeight() * top));
        int w = (int) Math.max(1, Math.min(bitmap.getWidth() - x, bitmap.getWidth() * width));
        int h = (int) Math.max(1, Math.min(bitmap.getHeight() - y, bitmap.getHeight() * height));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /** The share (0 to 1) of pixels so bright that they are likely glare. */
    public static float measureGlare(Bitmap bitmap) {
        if (bitmap == null) {
            return 0f;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int bright = 0;
        for (int pixel : pixels) {
            if (Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240) {
                bright++;
            }
        }
        return pixels.length == 0 ? 0f : (float) bright / pixels.length;
    }

    public static String encodeBitmap(Bitmap bitmap, int quality) {
        return encodeBitmap(bitmap, quality, true);
    }

    /**
     * JPEG in Base64. Without highRes, a bitmap whose longer side is over 1280 pixels is scaled
     * down to that first.
     */
    public static String encodeBitmap(Bitmap bitmap, int quality, boolean highRes) {
        if (bitmap == null) {
            return "";
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (!highRes && longer > MAX_SIDE) {
            float ratio = (float) MAX_SIDE / longer;
            bitmap = resize(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The bitmap a Base64 image stands for, or null when it is not one. */
    public static Bitmap decode(String base64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- protocol ----

    public static String encrypt(String plain, String key, Context context) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (Exception e) {
            Log.e(TAG, "encrypt: " + e);
            return "";
        }
    }

    public static String decrypt(String data, String key, Context context) {
        try {
            byte[] bytes = Base64.getDecoder().decode(data);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /** SHA-256 of the text, in lower-case hex. */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARACTERS.charAt(RANDOM.nextInt(RANDOM_CHARACTERS.length())));
        }
        return builder.toString();
    }

    /** The text in Base64, which turns any text into letters, digits and "+", "/" and "=". */
    public static String sanitizeId(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static JSONObject mergeJson(JSONObject target, JSONObject source) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
        return target;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The device id an app may read without a permission: the ANDROID_ID. */
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The SIM's operator code (MCC and MNC), the part of the IMSI an app may read. */
    public static String getImsi(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperator();
        return operator == null ? "" : operator;
    }

    /** The Wi-Fi interface's hardware address, or the placeholder Android gives apps. */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = network.getHardwareAddress();
                if (network.getName().equalsIgnoreCase("wlan0") && address != null) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        mac.append(mac.length() == 0 ? "" : ":").append(String.format(Locale.US, "%02X", b));
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getMacAddress: " + e);
        }
        return "02:00:00:00:00:00";
    }

    // ---- card fields ----

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * A date from inPattern (or, when that is empty, the first of the usual card patterns that
     * reads it) to outPattern ("yyyy-MM-dd" when empty). A value no pattern reads comes back
     * trimmed but otherwise as it was.
     */
    public static String formatDate(String value, String inPattern, String outPattern) {
        Date date = parseDate(value, inPattern);
        return date == null ? value.trim() : formatDate(date, outPattern.isEmpty() ? "yyyy-MM-dd" : outPattern);
    }

    /** As formatDate, but a two-digit year that would put the date in the future is a century earlier. */
    public static String convertPastDate(String value, String inPattern, String outPattern) {
        Date date = parseDate(value, inPattern);
        if (date == null) {
            return value.trim();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (date.after(new Date())) {
            calendar.add(Calendar.YEAR, -100);
        }
        return formatDate(calendar.getTime(), outPattern.isEmpty() ? "yyyy-MM-dd" : outPattern);
    }

    private static Date parseDate(String value, String inPattern) {
        String text = value == null ? "" : value.trim();
        for (String pattern : inPattern.isEmpty() ? DATE_PATTERNS : new String[]{inPattern}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** "M" for a male and "F" for a female marking in Malay or English; anything else as read. */
    public static String parseGender(String gender) {
        String text = gender == null ? "" : gender.trim().toUpperCase(Locale.US);
        if (text.equals("L") || text.equals("M") || text.startsWith("LELAKI") || text.equals("MALE")) {
            return "M";
        }
        if (text.equals("P") || text.equals("F") || text.startsWith("PEREMPUAN") || text.equals("FEMALE")) {
            return "F";
        }
        return text;
    }

    /** The state (or "Luar Negara", abroad) that the two place-of-birth digits of a MyKad number name. */
    public static String placeOfBirthFromCode(String code) {
        int number;
        try {
            number = Integer.parseInt(code.trim());
        } catch (Exception e) {
            return "-";
        }
        if (number == 1 || (number >= 21 && number <= 24)) return "Johor";
        if (number == 2 || (number >= 25 && number <= 27)) return "Kedah";
        if (number == 3 || number == 28 || number == 29) return "Kelantan";
        if (number == 4 || number == 30) return "Melaka";
        if (number == 5 || number == 31 || number == 59) return "Negeri Sembilan";
        if (number == 6 || number == 32 || number == 33) return "Pahang";
        if (number == 7 || number == 34 || number == 35) return "Pulau Pinang";
        if (number == 8 || (number >= 36 && number <= 39)) return "Perak";
        if (number == 9 || number == 40) return "Perlis";
        if (number == 10 || (number >= 41 && number <= 44)) return "Selangor";
        if (number == 11 || number == 45 || number == 46) return "Terengganu";
        if (number == 12 || (number >= 47 && number <= 49)) return "Sabah";
        if (number == 13 || (number >= 50 && number <= 53)) return "Sarawak";
        if (number == 14 || (number >= 54 && number <= 57)) return "Wilayah Persekutuan Kuala Lumpur";
        if (number == 15 || number == 58) return "Wilayah Persekutuan Labuan";
        if (number == 16) return "Wilayah Persekutuan Putrajaya";
        return "Luar Negara";
    }

    // ---- logging ----

    /** Logs the line and appends it, with the time, to the debug log in the app's cache. */
    public static void writeLog(String message, Context context) {
        Log.d(TAG, message);
        if (context == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(context.getCacheDir(), LOG_FILE), true)) {
            writer.write(formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + message + "\n");
        } catch (Exception e) {
            Log.w(TAG, "writeLog: " + e);
        }
    }

    public static void writeErrorLog(VolleyError error, Context context) {
        writeLog(describeError(error), context);
    }

    /** A Volley error as text: the HTTP status and body when the server answered, else the cause. */
    public static String describeError(VolleyError error) {
        NetworkResponse response = error == null ? null : error.networkResponse;
        if (response != null) {
            return "HTTP " + response.statusCode + " " + new String(response.data == null ? new byte[0] : response.data, StandardCharsets.UTF_8);
        }
        return String.valueOf(error);
    }

    public static String describeException(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
