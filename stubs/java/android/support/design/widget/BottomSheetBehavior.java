// Stand-in for the Android support library's BottomSheetBehavior: collapsed, the sheet shows only
// its first child (its top part); expanded, all of it.
package android.support.design.widget;

import android.view.View;
import android.view.ViewGroup;

public class BottomSheetBehavior {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }

    private final ViewGroup sheet;
    private int state;
    private BottomSheetCallback callback;

    private BottomSheetBehavior(ViewGroup sheet) {
        this.sheet = sheet;
    }

    public static BottomSheetBehavior from(View view) {
        return new BottomSheetBehavior((ViewGroup) view);
    }

    public void setState(int state) {
        for (int i = 1; i < sheet.getChildCount(); i++) {
            sheet.getChildAt(i).setVisibility(state == STATE_EXPANDED ? View.VISIBLE : View.GONE);
        }
        // State starts at 0, so even a first collapse calls the callback; the library starts
        // collapsed.
        if (state != this.state && callback != null) callback.onStateChanged(sheet, state);
        this.state = state;
    }

    // The stand-in has no hidden state, so the sheet is never hideable.
    public void setHideable(boolean hideable) {
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        this.callback = callback;
    }
}
