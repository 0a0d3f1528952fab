/*
 * Shared helpers of the card mappers and templates. Address parts: the Malaysian state a line
 * names, and a "postcode city" line split in two. MRZ nationality codes to country names, and the
 * MyKad number check. The OCR character sets a template's parsers read: digits, letters and extra
 * characters, each in the given fonts, with the smallest line height to read (0 leaves the
 * library's default).
 */
package app.lorvilor;

import com.microblink.entities.ocrengine.legacy.BlinkOCREngineOptions;
import com.microblink.results.ocr.OcrFont;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseCardMapper {

    private static final String[] STATES = {"Johor", "Kedah", "Kelantan", "Melaka", "Negeri Sembilan", "Pahang",
            "Pulau Pinang", "Perak", "Perlis", "Selangor", "Terengganu", "Sabah", "Sarawak",
            "Wilayah Persekutuan Kuala Lumpur", "Wilayah Persekutuan Labuan", "Wilayah Persekutuan Putrajaya"};
    private static final Pattern POSTCODE_CITY = Pattern.compile("^\\s*(\\d{5})\\s+(.+?)\\s*$");
    private static final Pattern MYKAD_NUMBER = Pattern.compile("^(\\d{6})-?(\\d{2})-?(\\d{4})$");

    /**
     * The state the address line names, in its full name ("W.P. KUALA LUMPUR" and "PENANG" too);
     * a line that names none comes back trimmed.
     */
    public static String toStateName(String line) {
        String text = line == null ? "" : line.trim();
        String key = text.toUpperCase(Locale.US).replaceAll("[^A-Z ]", " ").replaceAll("\\s+", " ").trim();
        if (key.equals("PENANG") || key.equals("P PINANG")) {
            return "Pulau Pinang";
        }
        if (key.equals("MELAKA") || key.equals("MALACCA")) {
            return "Melaka";
        }
        for (String state : STATES) {
            String name = state.toUpperCase(Locale.US);
            String place = name.replace("WILAYAH PERSEKUTUAN ", "");
            if (key.equals(name) || key.endsWith(" " + place) && key.startsWith("W") || key.equals(place) && !state.equals("Wilayah Persekutuan Labuan")) {
                return state;
            }
        }
        return text;
    }

    /** [postcode, city] of a "47301 PETALING JAYA" line, or null when it starts with no postcode. */
    public static String[] splitPostCodeAndCity(String line) {
        Matcher matcher = POSTCODE_CITY.matcher(line == null ? "" : line);
        return matcher.matches() ? new String[]{matcher.group(1), matcher.group(2)} : null;
    }

    /** The country an MRZ nationality code (ISO 3166 alpha-3, such as MYS) stands for; else the code. */
    public static String toNationality(String code) {
        String text = code == null ? "" : code.replace("<", "").trim().toUpperCase(Locale.US);
        for (String country : Locale.getISOCountries()) {
            Locale locale = new Locale("", country);
            if (locale.getISO3Country().equals(text)) {
                return locale.getDisplayCountry(Locale.ENGLISH);
            }
        }
        return text;
    }

    /** True for a MyKad number: twelve digits, dashes optional, starting with a real YYMMDD date. */
    public static boolean isValidDocumentNumber(String number) {
        Matcher matcher = MYKAD_NUMBER.matcher(number == null ? "" : number.trim());
        if (!matcher.matches()) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(matcher.group(1));
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static void addDigitCharacters(BlinkOCREngineOptions options, OcrFont[] fonts, int minimalLineHeight) {
        addCharacters(options, fonts, minimalLineHeight, "0123456789".toCharArray());
    }

    public static void addLetterCharacters(BlinkOCREngineOptions options, OcrFont[] fonts, int minimalLineHeight) {
        addCharacters(options, fonts, minimalLineHeight, "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray());
    }

    public static void addExtraCharacters(BlinkOCREngineOptions options, OcrFont[] fonts, int minimalLineHeight, char[] characters) {
        addCharacters(options, fonts, minimalLineHeight, characters);
    }

    private static void addCharacters(BlinkOCREngineOptions options, OcrFont[] fonts, int minimalLineHeight, char[] characters) {
        for (char character : characters) {
            for (OcrFont font : fonts) {
                options.addCharToWhitelist(character, font);
            }
        }
        if (minimalLineHeight > 0) {
            options.setMinimalLineHeight(minimalLineHeight);
        }
    }
}
