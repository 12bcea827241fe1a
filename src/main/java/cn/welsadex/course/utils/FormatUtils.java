package cn.welsadex.course.utils;

import java.util.Locale;

/**
 * Short display texts for counts and prices.
 */
public class FormatUtils {

    /**
     * "checked/total", for example "3/10".
     */
    public static String formatCheckedCount(int checked, int total) {
        return checked + "/" + total;
    }

    /**
     * A price in yuan with at most two decimals and no trailing zeros: 99 gives "￥99", 9.9 gives
     * "￥9.9", 12.345 gives "￥12.35".
     */
    public static String formatPrice(float yuan) {
        return "￥" + FileSizeUtil.trimTrailingZeros(String.format(Locale.US, "%.2f", yuan));
    }
}
