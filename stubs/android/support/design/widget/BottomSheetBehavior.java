// Stand-in for the design library's BottomSheetBehavior: the state of one sheet view, which shows
// the view or hides it and tells the callback.
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    /** The callback of state changes and slides. */
    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }

    private final View sheet;
    private int state = STATE_COLLAPSED;
    private BottomSheetCallback callback;

    private BottomSheetBehavior(View sheet) {
        this.sheet = sheet;
    }

    /** The behaviour of that sheet view. */
    public static BottomSheetBehavior from(View sheet) {
        // Keeps the behaviour in the view's tag, made on first call, unlike the library, which
        // reads it from CoordinatorLayout params and throws without one.
        if (!(sheet.getTag() instanceof BottomSheetBehavior)) {
            sheet.setTag(new BottomSheetBehavior(sheet));
        }
        return (BottomSheetBehavior) sheet.getTag();
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    /** Sets the state, shows or hides the sheet and tells the callback. */
    public void setState(int state) {
        this.state = state;
        sheet.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        if (callback != null) {
            callback.onStateChanged(sheet, state);
        }
    }
}
