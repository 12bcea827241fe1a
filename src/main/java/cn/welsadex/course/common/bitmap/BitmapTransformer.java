/*
 * Wraps one source bitmap and runs it through a DefaultBitmapTransform each time transform is
 * called, keeping the latest output in result; the int parameter is widened to the float that the
 * transform takes.
 */
package cn.welsadex.course.common.bitmap;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class for transforming and filtering a bitmap.
 * 
 */
public class BitmapTransformer {
    static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CPU_COUNT);

	private final BitmapTransform transformer;
	private final Bitmap source;
	private Bitmap result;
	
	public BitmapTransformer(final Bitmap source) {
		this.source = source;
		this.transformer = new DefaultBitmapTransform();
	}

	public Bitmap transform(int param) {
		result = transformer.apply(source, param);
		return result;
	}
}
