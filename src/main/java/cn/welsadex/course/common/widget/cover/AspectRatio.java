/*
 * Static helpers that multiply a base length by a fixed ratio and truncate the result to an int.
 * The cover views use them to derive a height from a width.
 */
package cn.welsadex.course.common.widget.cover;

/**
 * 封面长宽比在各种情况下的计算
 */
public class AspectRatio {

	// 9:16
	private static final float SCALE_9X16 = 0.5625f;

	// 1:2
	private static final float SCALE_HALF = 0.5f;

	// 8:19
	private static final float SCALE_8X19 = 0.42105263f;

	// 8:19
	private static final float SCALE_8X19_ALT = 0.42105263f;

	// 1:2
	private static final float SCALE_HALF_ALT = 0.5f;

	// 26:41
	private static final float SCALE_26X41 = 0.63414633f;

	/**
	 * The (int) cast truncates toward zero. For example, 1080 × 0.5625 = 607.5 gives 607.
	 */
	public static int scaleBy9x16(int base) {
		return (int) (SCALE_9X16 * base);
	}

	public static int scaleByHalf(int base) {
		return (int) (SCALE_HALF * base);
	}

	/**
	 * For example, 1080 × 0.42105263 ≈ 454.7 gives 454.
	 */
	public static int scaleBy8x19(int base) {
		return (int) (SCALE_8X19 * base);
	}

	/**
	 * The constant equals SCALE_8X19, so this returns the same as scaleBy8x19.
	 */
	public static int scaleBy8x19Alt(int base) {
		return (int) (SCALE_8X19_ALT * base);
	}

	public static int scaleByHalfAlt(int base) {
		return (int) (SCALE_HALF_ALT * base);
	}

	public static int scaleBy26x41(int base) {
		return (int) (SCALE_26X41 * base);
	}

}
