package testsupport;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.flutter_auth.capture.ScanConfigFactory;
import com.microblink.core.engine.ScannedDocument;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Country;
import com.microblink.entities.recognizers.blinkid.generic.classinfo.Type;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;

import java.util.List;

/** The cards the tests put in front of the scanner stand-in, and the MyKad scan the screens run. */
public final class Documents {

    private Documents() {
    }

    /** A card-sized picture with dark text bars on a light card. */
    public static Bitmap card() {
        Bitmap bitmap = Bitmap.createBitmap(400, 252, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(235, 235, 235));
        for (int y = 30; y < 230; y += 45) {
            for (int x = 20; x < 380; x++) {
                for (int h = 0; h < 14; h++) {
                    bitmap.setPixel(x, y + h, Color.BLACK);
                }
            }
        }
        return bitmap;
    }

    public static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(180, 140, 120));
        return bitmap;
    }

    /** The bytes a recording of a moving face gives, with enough contrast to read as live. */
    public static byte[] video() {
        byte[] video = new byte[4096];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i % 7 == 0 ? 255 : i % 50);
        }
        return video;
    }

    /** The app's MyKad config, read through the template instead of the default recognizer. */
    public static MyKadConfig templateMyKadConfig() {
        MyKadConfig config = ScanConfigFactory.INSTANCE.createMyKadConfig();
        config.setScanDefaultConfig(false);
        return config;
    }

    public static ScannedDocument myKadFront() {
        return new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.FRONT).image(card()).face(face())
                .field("documentNumber", "900105-10-5678").field("fullName", "SITI AMINAH BINTI ABU").field("religion", "ISLAM")
                .field("sex", "PEREMPUAN").field("address", "NO 5 JALAN MAWAR\n47301 PETALING JAYA\nSELANGOR");
    }

    public static ScannedDocument myKadBack() {
        return new ScannedDocument(Country.MALAYSIA, Type.MyKad, ScannedDocument.Side.BACK).image(card()).face(face())
                .field("documentNumber", "900105-10-5678").field("optionalNumber", "900105-10-5678");
    }

    /** A Singapore work permit's front, its fields where the permit's template reads them. */
    public static ScannedDocument workPermitFront() {
        return new ScannedDocument(Country.SINGAPORE, Type.ID, ScannedDocument.Side.FRONT)
                .text(0.25f, 0.60f, 0.2f, 0.05f, "WP 0123456")
                .text(0.26f, 0.37f, 0.4f, 0.04f, "ALI BIN AHMAD")
                .text(0.48f, 0.72f, 0.2f, 0.04f, "01-02-2024")
                .text(0.48f, 0.81f, 0.2f, 0.04f, "31-01-2026")
                .text(0.03f, 0.22f, 0.4f, 0.04f, "ACME BUILDERS PTE LTD")
                .text(0.12f, 0.295f, 0.3f, 0.04f, "CONSTRUCTION")
                .text(0.26f, 0.46f, 0.4f, 0.05f, "WELDER")
                .text(0.48f, 0.60f, 0.2f, 0.04f, "15-12-2023");
    }

    /**
     * Runs a MyKad scan with its hologram step on a screen that notes the hooks it hears: the
     * front for the hologram, then the front and the back, each once scanning has resumed after
     * the screen's step delay.
     */
    public static void scanMyKad(RecognizerRunnerView view, List<String> heard) throws InterruptedException {
        view.present(myKadFront());
        ServerSession.awaitThat(() -> heard.contains("hologram"));
        ServerSession.awaitThat(() -> view.present(myKadFront()));
        ServerSession.awaitThat(() -> heard.contains("front"));
        ServerSession.awaitThat(() -> view.present(myKadBack()));
    }
}
