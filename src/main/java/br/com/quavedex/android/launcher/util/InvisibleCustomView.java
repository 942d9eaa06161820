/*
 * Provides a childless ViewGroup that claims every touch event reaching it and logs each one
 * through Logger; onLayout has nothing to place.
 */
package br.com.quavedex.android.launcher.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * This class create a view to verify every touch event on the system
 */
public class InvisibleCustomView extends ViewGroup {

    public InvisibleCustomView(Context context) {
        super(context);
    }

    /**
     * Returning true takes the event away from any children and hands it to this view's own
     * onTouchEvent, after it has been logged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        Logger.getInstance().logInfoWithTag("INVISIBLE_CUSTOM_VIEW", "Intercept Touch event: "
                                                                                        + motionEvent);

        // Intercept all touch events
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // No children to lay out
    }
}
