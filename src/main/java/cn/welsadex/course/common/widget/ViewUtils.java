package cn.welsadex.course.common.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    /**
     * Sends double taps on the title view to the listener (used to jump a list back to the top).
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupDoubleTap(Activity activity, TextView titleView, GestureDetector.OnDoubleTapListener listener) {
        if (titleView == null || listener == null) {
            return;
        }
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener());
        detector.setOnDoubleTapListener(listener);
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // the title keeps the whole gesture so the second tap reaches the detector
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
