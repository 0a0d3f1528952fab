package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.flutter_auth.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Starts the program: MainActivity under Robolectric (the host), with the server replacement
 * in-process. It sends the Dart calls given in the "calls" property ("method key=value ...",
 * separated by ";"; the value SERVER stands for the server replacement's address), and prints
 * what comes back over the channel and which screen opened. Run as the README says; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        ServerSession session = new ServerSession();
        System.out.println("[host] server replacement at " + session.server.address());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        for (String call : System.getProperty("calls", "initSDK url=SERVER key=demo-key;ekycScanMyKad").split(";")) {
            String[] words = call.trim().split("\\s+");
            Map<String, Object> arguments = new HashMap<>();
            for (int i = 1; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                arguments.put(pair[0], pair.length > 1 && pair[1].equals("SERVER") ? session.server.address() : pair.length > 1 ? pair[1] : "");
            }
            System.out.println("[host] dart calls " + words[0] + " " + arguments);
            int heard = dart.received().size();
            dart.send(MainActivity.CHANNEL, words[0], arguments);
            Intent opened = null;
            for (long deadline = System.nanoTime() + 10_000_000_000L; dart.received().size() == heard && opened == null && System.nanoTime() < deadline; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                opened = shadowOf(main).getNextStartedActivity();
                Thread.sleep(5);
            }
            if (opened != null) {
                System.out.println("[host] opened " + opened.getComponent().getClassName());
            }
        }
        session.stop();
    }
}
