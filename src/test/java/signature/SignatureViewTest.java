package signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valvano.reader.Activity.XSignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureViewTest {

    /** The signature screen as the SDK's caller subclasses it. */
    public static class Screen extends XSignatureActivity {
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aGestureIsDrawnAsAStrokeOfTheGivenWidth() {
        Activity screen = Robolectric.buildActivity(Screen.class).setup().get();
        SignatureView view = new SignatureView(screen, 12);
        view.layout(0, 0, 200, 200);
        touch(view, MotionEvent.ACTION_DOWN, 20, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 180, 100);

        Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.WHITE);
        view.draw(new Canvas(drawn));
        assertEquals(Color.BLACK, drawn.getPixel(150, 104));
        assertNotEquals(Color.BLACK, drawn.getPixel(150, 110));
        assertNotEquals(Color.BLACK, drawn.getPixel(100, 20));
    }
}
