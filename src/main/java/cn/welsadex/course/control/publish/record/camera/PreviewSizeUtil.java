package cn.welsadex.course.control.publish.record.camera;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class PreviewSizeUtil
{
	/**
	 * 选取合适的相机尺寸
	 * 
	 * @param camera
	 * @param width
	 * @param height
	 * @return
	 */
	public static Camera.Size chooseOptimalPreviewSize(Camera camera, int width, int height)
	{
		Camera.Parameters parameters = camera.getParameters();

		List<Camera.Size> pictureSizeList = parameters.getSupportedPreviewSizes();

		return chooseOptimalSize(pictureSizeList, width, height);
	}

	/**
	 * Among the given {@code choices}, picks the size whose height is closest
	 * to the requested height while its aspect ratio is within the tolerance
	 * of the requested one; if none matches the ratio, the closest height is
	 * picked regardless of ratio.
	 *
	 * @param choices
	 *            The list of sizes that the camera supports
	 * @param width
	 *            The desired width
	 * @param height
	 *            The desired height
	 * @return The chosen {@code Size}, or null if {@code choices} is null
	 */
	public static Camera.Size chooseOptimalSize(List<Camera.Size> choices,
			int width, int height) {
		// Absolute difference allowed between width/height ratios.
		double ASPECT_TOLLERANCE = 0.1;
		// For 960x540 the target is about 1.778. 1280x720 passes the tolerance with a height
		// difference of 180, while 640x480 (1.333) is excluded.
		double targetRatio = (double) width / height;
		if (choices == null)
			return null;
		Camera.Size optimalSize = null;

		// Try to find an size match aspect ratio and size
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : choices) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLLERANCE)
				continue;
			// Strict less-than: among equal height differences, the first listed size wins. Width
			// is never compared.
			if (Math.abs(size.height - height) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - height);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : choices) {
				if (Math.abs(size.height - height) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - height);
				}
			}
		}
		Log.d("PreviewSizeUtil", "optimalSize width: " + optimalSize.width
				+ " height: " + optimalSize.height);
		return optimalSize;
	}
}
