/*
 * Draws the assigned image clipped to a circle, cropping it to fill the view without distortion.
 * Each image setter stores a bitmap and clears initialized; updateShader then builds a clamped
 * BitmapShader, the circle radius and a scale-and-center matrix from the view size, and sets
 * initialized. onDraw repeats that step if it is still pending and paints one circle with that
 * shader. Scale type stays CENTER_CROP, and adjustViewBounds cannot be turned on.
 */
package cn.welsadex.course.common.widget.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.welsadex.course.utils.ImageUtil;

public class CircularImage extends ImageView {

	private static final ScaleType scaleType = ScaleType.CENTER_CROP;

	private final RectF viewRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint paint = new Paint();
	private Bitmap bitmap;
	private BitmapShader shader;
	private int bitmapWidth;
	private int bitmapHeight;
	private float radius;
	private ColorFilter colorFilter;
	/**
	 * False whenever the bitmap or view size has changed since the shader was built, so the next
	 * updateShader rebuilds it.
	 */
	private boolean initialized = false;

	public CircularImage(Context context) {
		super(context);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	public CircularImage(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		return ImageUtil.drawableToBitmap(drawable);
	}

	private void init() {
		// Goes to the superclass directly because the overridden setScaleType below accepts only
		// this type.
		super.setScaleType(scaleType);
		initialized = false;
	}

	/**
	 * Builds state only while initialized is false, and leaves it false when there is no bitmap or
	 * when both width and height are zero or less. onDraw therefore keeps retrying until both
	 * conditions hold.
	 */
	private void updateShader() {
		if (!initialized) {
			if (getWidth() <= 0 && getHeight() <= 0) {
				return;
			}
			if (bitmap == null) {
				return;
			} else {
				shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				paint.setAntiAlias(true);
				paint.setShader(shader);

				bitmapHeight = bitmap.getHeight();
				bitmapWidth = bitmap.getWidth();
				viewRect.set(0, 0, getWidth(), getHeight());
				// Inscribed circle: a 120x80 view gives radius 40.
				radius = Math.min(viewRect.height() / 2, viewRect.width() / 2);
				updateMatrix();
				initialized = true;
			}
		}
	}

	/**
	 * Scales so the bitmap covers the view on its shorter fit and centers the overflow. For a
	 * 200x100 bitmap in a 100x100 view, 200*100 > 100*100, so scale = 100/100 = 1 and dx =
	 * (100-200)*0.5 = -50, which crops 50 px from each side.
	 */
	private void updateMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		// Clears any earlier transform before setScale.
		shaderMatrix.set(null);
		if (bitmapWidth * viewRect.height() > viewRect.width() * bitmapHeight) {
			scale = viewRect.height() / (float) bitmapHeight;
			dx = (viewRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = viewRect.width() / (float) bitmapWidth;
			dy = (viewRect.height() - bitmapHeight * scale) * 0.5f;
		}
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);

		shader.setLocalMatrix(shaderMatrix);
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}

		updateShader();
		if (initialized) {
			// Integer division, so a 101 px wide view is centered at x = 50.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radius and matrix depend on the size, so they must be rebuilt.
		initialized = false;
		updateShader();
		invalidate();
	}

	@Override
	public void setAdjustViewBounds(boolean adjustViewBounds) {
		if (adjustViewBounds) {
			throw new IllegalArgumentException("adjustViewBounds not supported.");
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Identical reference means nothing to update and no redraw. The filter goes on the circle
		// paint, which is what actually draws the image.
		if (cf == colorFilter) {
			return;
		}

		colorFilter = cf;
		paint.setColorFilter(colorFilter);
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		initialized = false;
		updateShader();
		invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = drawableToBitmap(drawable);
		initialized = false;
		updateShader();
		invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Read after super so the conversion sees the drawable just loaded from the resource.
		bitmap = drawableToBitmap(getDrawable());
		initialized = false;
		updateShader();
		invalidate();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap = drawableToBitmap(getDrawable());
		initialized = false;
		updateShader();
		invalidate();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != CircularImage.scaleType) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}

}
