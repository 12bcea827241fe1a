package cn.welsadex.course.common.widget.presslayout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws a translucent overlay over a view while it is pressed: over the whole view, as a circle,
 * or as a rounded rectangle. A colour of 0 uses DEFAULT_PRESS_COLOR.
 */
public class PressDrawHelper {

    static final int DEFAULT_PRESS_COLOR = 0x33000000;

    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final RectF rect = new RectF();

    private static boolean prepare(View view, int color) {
        if (!view.isPressed()) {
            return false;
        }
        paint.setColor(color == 0 ? DEFAULT_PRESS_COLOR : color);
        return true;
    }

    public static void drawPress(View view, Canvas canvas, int color) {
        if (prepare(view, color)) {
            canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), paint);
        }
    }

    public static void drawCirclePress(View view, Canvas canvas, int color) {
        if (prepare(view, color)) {
            float radius = Math.min(view.getWidth(), view.getHeight()) / 2f;
            canvas.drawCircle(view.getWidth() / 2f, view.getHeight() / 2f, radius, paint);
        }
    }

    public static void drawRoundRectPress(View view, Canvas canvas, int color, int radius) {
        if (prepare(view, color)) {
            rect.set(0, 0, view.getWidth(), view.getHeight());
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    /**
     * Redraws the view when its pressed state differs from the one last drawn; returns the new
     * state for the caller to keep.
     */
    public static boolean updatePressState(View view, boolean wasPressed) {
        boolean pressed = view.isPressed();
        if (pressed != wasPressed) {
            view.invalidate();
        }
        return pressed;
    }
}
