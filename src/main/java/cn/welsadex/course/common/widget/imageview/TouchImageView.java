package cn.welsadex.course.common.widget.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its image fitted to the view and lets the user zoom (pinch, or double tap
 * to toggle DOUBLE_TAP_ZOOM) between MIN_ZOOM and MAX_ZOOM and pan the zoomed image. The image
 * never leaves a gap at an edge it could cover.
 */
public class TouchImageView extends ImageView {

    static final float MIN_ZOOM = 1f;
    static final float MAX_ZOOM = 3f;
    static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float lastX;
    private float lastY;
    private OnClickListener clickListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(TouchImageView.this);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = zoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM;
                zoomBy(target / zoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // taps are told apart from double taps by the gesture detector
        clickListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the superclass constructor may set a drawable before the fields are initialised;
        // onSizeChanged fits the image once the view is laid out
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Back to the whole image fitted and centred. */
    public void resetZoom() {
        fitImage();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * Whether the zoomed image can still move when dragged by direction px (negative: the finger
     * moves left, showing more of the right side).
     */
    public boolean canPanHorizontally(int direction) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        matrix.getValues(values);
        float x = values[Matrix.MTRANS_X];
        float imageWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        if (imageWidth <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            return x + imageWidth > getWidth() + 1;
        }
        return x < -1;
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        zoom = 1f;
        matrix.reset();
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageMatrix(matrix);
            return;
        }
        float scale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2,
                (height - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
        factor = target / zoom;
        zoom = target;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
    }

    private void panBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        keepInBounds();
    }

    /**
     * Centres the image along an axis where it is smaller than the view, and closes any gap at an
     * edge along an axis where it is larger.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        matrix.getValues(values);
        float imageWidth = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float dx = correction(values[Matrix.MTRANS_X], imageWidth, getWidth());
        float dy = correction(values[Matrix.MTRANS_Y], imageHeight, getHeight());
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private static float correction(float trans, float imageSize, float viewSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2 - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans + imageSize < viewSize) {
            return viewSize - (trans + imageSize);
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > MIN_ZOOM) {
                    panBy(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the remaining finger continues the pan from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }
}
