package cn.welsadex.course.control.publish.record.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview surface. Its size follows the camera's preview size (turned upright), scaled
 * to the width it is given.
 */
@SuppressWarnings("deprecation")
public class Preview extends SurfaceView {

    private Camera camera;

    public Preview(Context context) {
        super(context);
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceHolder getSurfaceHolder() {
        return getHolder();
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Camera.Size size = null;
        if (camera != null) {
            try {
                size = camera.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                size = null;
            }
        }
        if (size == null || size.width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The frames are landscape and shown upright: height / width of the frame is the ratio.
        setMeasuredDimension(width, width * size.width / size.height);
    }
}
