/*
 * Robolectric tests check three app helpers on their own, with no server or scan running. The
 * activity stack must return the newest activity of a class and remove each activity it finishes.
 * The bitmap saver must write a PNG that decodes back to the same pixels. The viewfinder must
 * paint a translucent mask, coloured frame corners and a clear centre.
 */
package com.example.flutter_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.example.flutter_auth.capture.ActivityStack;
import com.example.flutter_auth.capture.BitmapSaver;
import com.example.flutter_auth.valvano.widget.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sel.main.selangkah.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHelpersTest {

    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    @Test
    public void activityStackFindsTheNewestOfAClassAndFinishesTheOneAsked() {
        Activity first = Robolectric.buildActivity(FirstActivity.class).create().get();
        Activity older = Robolectric.buildActivity(SecondActivity.class).create().get();
        Activity newer = Robolectric.buildActivity(SecondActivity.class).create().get();
        // The stack is a process-wide singleton, so the test finishes every activity it pushed.
        ActivityStack stack = ActivityStack.Companion.getInstance();
        stack.pushActivity(first);
        stack.pushActivity(older);
        stack.pushActivity(newer);

        assertSame(newer, stack.getTopActivity());
        assertSame(newer, stack.findActivity(SecondActivity.class));
        stack.finishActivity(older);
        assertTrue(older.isFinishing());
        assertFalse(newer.isFinishing());
        assertSame(newer, stack.findActivity(SecondActivity.class));
        stack.finishActivity(newer);
        stack.finishActivity(first);
        // Finishing removes an activity from the stack, so once both SecondActivity instances are
        // finished the lookup finds none.
        assertNull(stack.findActivity(SecondActivity.class));
    }

    @Test
    public void savedBitmapIsAPngThatDecodesAgain() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The saver recycles the bitmap it is given, as asserted below, so a caller must not draw
        // it again afterwards.
        String path = BitmapSaver.INSTANCE.saveBitmap(bitmap, RuntimeEnvironment.getApplication());

        assertNotNull(path);
        assertTrue(path.contains("/kiplePay/") && path.endsWith(".png"));
        assertTrue(bitmap.isRecycled());
        Bitmap decoded = BitmapFactory.decodeFile(path);
        assertEquals(8, decoded.getWidth());
        // The centre pixel keeps its exact red because PNG is lossless.
        assertEquals(Color.RED, decoded.getPixel(4, 3));
    }

    @Test
    public void viewfinderDrawsTheMaskAndTheFrameCorners() {
        ViewfinderView view = new ViewfinderView(Robolectric.buildActivity(FirstActivity.class).setup().get(), null);
        Bitmap bitmap = Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // The corner length is 20 dp converted to pixels with the screen density.
        int corner = (int) (20 * view.getResources().getDisplayMetrics().density);
        // A 700-pixel frame centred in the 1000-pixel-high bitmap starts at 150.
        int top = (1000 - 700) / 2;
        assertEquals(view.getResources().getColor(R.color.color_translucent_50), bitmap.getPixel(1, 1));
        // Probes just past the corner length and one pixel below the frame top, where the corner
        // is expected in the primary colour.
        assertEquals(view.getResources().getColor(R.color.colorPrimary), bitmap.getPixel(corner + 1, top + 1));
        // The frame's centre stays transparent because the mask is drawn only around the frame.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(200, 500));
    }
}
