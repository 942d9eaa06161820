/*
 * Checks under Robolectric that DrawableWrapper forwards calls to its child and relays the child's
 * callbacks to its own host. Recorder logs each call that reaches it as text, and Host logs
 * invalidate and schedule requests. Each test then compares one joined list against the expected
 * calls in order.
 */
package android.support.v7.graphics.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawableWrapperTest {

    /** A drawable that writes down what reaches it. */
    static class Recorder extends ColorDrawable {
        final List<String> calls = new ArrayList<>();

        @Override
        public void draw(Canvas canvas) {
            calls.add("draw");
        }

        @Override
        public void setTintList(ColorStateList tint) {
            // Tint arrives as a ColorStateList even from setTint, because the platform's
            // Drawable.setTint wraps the color in one. Color.RED is therefore logged as ffff0000.
            calls.add("tint " + Integer.toHexString(tint.getDefaultColor()));
        }

        @Override
        public void setTintMode(PorterDuff.Mode mode) {
            calls.add("mode " + mode);
        }

        @Override
        public void setHotspot(float x, float y) {
            calls.add("hotspot " + x + "," + y);
        }

        @Override
        public void setAlpha(int alpha) {
            calls.add("alpha " + alpha);
        }

        @Override
        protected boolean onLevelChange(int level) {
            calls.add("level " + level);
            // Returning true tells setLevel that the child's appearance changed.
            return true;
        }
    }

    /** A host that writes down the wrapper's invalidations and schedules. */
    static class Host implements Drawable.Callback {
        final List<String> calls = new ArrayList<>();

        public void invalidateDrawable(Drawable who) {
            calls.add("invalidate");
        }

        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            calls.add("schedule " + when);
        }

        public void unscheduleDrawable(Drawable who, Runnable what) {
            calls.add("unschedule");
        }
    }

    @Test
    public void drawingBoundsLevelTintAndHotspotReachTheWrappedDrawable() {
        Recorder inner = new Recorder();
        DrawableWrapper wrapper = new DrawableWrapper(inner);

        wrapper.draw(new Canvas());
        // Bounds leave no log entry; the check reads the child's bounds after onBoundsChange has
        // forwarded them.
        wrapper.setBounds(1, 2, 30, 40);
        wrapper.setLevel(5);
        wrapper.setTint(Color.RED);
        wrapper.setTintMode(PorterDuff.Mode.SRC_IN);
        wrapper.setHotspot(3f, 4f);
        wrapper.setAlpha(77);

        assertEquals(new Rect(1, 2, 30, 40), inner.getBounds());
        // Every call except setBounds adds one entry, in the order the calls were made on the
        // wrapper.
        assertEquals("[draw, level 5, tint ffff0000, mode SRC_IN, hotspot 3.0,4.0, alpha 77]", inner.calls.toString());
    }

    @Test
    public void theInnerDrawableInvalidatesAndSchedulesThroughTheWrapperHostUntilItIsSwapped() {
        Recorder inner = new Recorder();
        DrawableWrapper wrapper = new DrawableWrapper(inner);
        Host host = new Host();
        wrapper.setCallback(host);
        Runnable frame = () -> { };

        // The child's callback is the wrapper, so each request travels from child to wrapper to
        // host, and the time 99 arrives unchanged.
        inner.invalidateSelf();
        inner.scheduleSelf(frame, 99);
        inner.unscheduleSelf(frame);
        assertEquals("[invalidate, schedule 99, unschedule]", host.calls.toString());

        Recorder next = new Recorder();
        // After the swap the old child is unhooked and receives no draw, while the new one is both
        // drawn and wired to the wrapper.
        wrapper.setWrappedDrawable(next);
        assertNull(inner.getCallback());
        assertSame(wrapper, next.getCallback());
        assertSame(next, wrapper.getWrappedDrawable());
        wrapper.draw(new Canvas());
        assertTrue(inner.calls.isEmpty() && next.calls.contains("draw"));
    }
}
