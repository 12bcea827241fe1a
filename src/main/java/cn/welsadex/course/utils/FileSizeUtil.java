/*
 * Turns raw numbers into display strings: cent amounts become yuan text, a percent becomes a 0–99
 * string, and byte counts and speeds become sized text with a unit taken from string resources.
 * Large counts become a ten_thousand or hundred_million form. The two byte formatters share one
 * scaling scheme and differ only in which resource set they read and whether mid-range values get
 * one or two decimals. formatSpeed reuses the two-decimal path, and formatCount relies on
 * trimTrailingZeros to drop a ".0" from its rounded quotient.
 */
package cn.welsadex.course.utils;

import android.content.Context;

import cn.welsadex.course.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class FileSizeUtil {
    /**
     * Divides by 100 before formatting, so 1234 gives ￥12.34; the input is treated as cents, the
     * same way formatYuanOneDecimal treats it.
     */
    public static String formatYuanTwoDecimals(double number) {
        DecimalFormat df = new DecimalFormat("￥0.00");
        return df.format(number / 100.0);
    }
    /**
     * Bounds the value to 0..99 and returns it as text: -5 gives "0" and 150 gives "99", so 100 is
     * never produced.
     */
    public static String clampPercent(long percent) {
        final long minPercentValue = 0;
        final long maxPercentValue = 99;
        long percentValue = Math.max(minPercentValue, percent);
        percentValue = Math.min(maxPercentValue, percentValue);
        return String.valueOf(percentValue);
    }
    public static String formatFileSize(Context context, long sizeInBytes) {
        // Negative sizes yield an empty string. Zero still goes through and shows as 0.00 with the
        // byte unit.
        if (sizeInBytes < 0) {
            return "";
        }
        return formatFileSizeDetail(context, sizeInBytes, false);
    }

    /**
     * @param number 要转化的钱（单位分）
     * @return 返回￥XX.X格式
     */
    public static String formatYuanOneDecimal(double number) {
        DecimalFormat df = new DecimalFormat("￥0.0");
        return df.format(number / 100.0);
    }
    /**
     * Divides by 1024 each time the value exceeds 900, up to petabytes as the last unit. For
     * 1,500,000 bytes the steps are 1464.84 KB and then 1.43 MB, printed as "1.43" with two
     * decimals because inKB is false. A null context returns an empty string.
     */
    private static String formatFileSizeDetail(Context context, long sizeInBytes, boolean inKB) {
        if (context == null) return "";

        float size = sizeInBytes;
        int unit = R.string.keyshare_utils_byteShort;
        // The threshold is 900 rather than 1024, so 950 bytes becomes 0.93 KB and takes the size <
        // 1 branch below.
        if (size > 900) {
            unit = R.string.keyshare_utils_kilobyteShort;
            size /= 1024.0f;
        }
        if (size > 900) {
            unit = R.string.keyshare_utils_megabyteShort;
            size /= 1024.0f;
        }
        if (size > 900) {
            unit = R.string.keyshare_utils_gigabyteShort;
            size /= 1024.0f;
        }
        if (size > 900) {
            unit = R.string.keyshare_utils_terabyteShort;
            size /= 1024.0f;
        }
        if (size > 900) {
            unit = R.string.keyshare_utils_petabyteShort;
            size /= 1024.0f;
        }
        String result;
        // Values under 1 always get two decimals and values of 100 and above get none; in between,
        // inKB chooses one decimal over two. Locale.US keeps a dot as the decimal separator.
        if (size < 1) {
            result = String.format(Locale.US, "%.2f", size);
        } else if (size < 10) {
            result = inKB ? String.format(Locale.US, "%.1f", size) : String.format(Locale.US, "%.2f", size);
        } else if (size < 100) {
            result = inKB ? String.format(Locale.US, "%.1f", size) : String.format(Locale.US, "%.2f", size);
        } else {
            result = String.format(Locale.US, "%.0f", size);
        }
        // The number and the localized unit are placed into the suffix format resource, so their
        // order and spacing come from that resource.
        return context.getResources().getString(R.string.keyshare_utils_fileSizeSuffix, result, context.getString(unit));
    }
    public static boolean isEmpty(String str) {
        // Null and zero-length strings count as empty; whitespace-only strings do not.
        if (str == null || str.length() <= 0) {
            return true;
        }
        return false;
    }
    public static String formatFileSizeShort(Context context, long sizeInBytes) {
        if (sizeInBytes < 0) {
            return "";
        }
        // Passes inKB true, so sizes from 1 up to under 100 get one decimal, and reads the sd_
        // resource set; 1,500,000 bytes gives "1.4" with the megabyte unit.
        return formatFileSizeShortDetail(context, sizeInBytes, true);
    }
    public static String trimTrailingZeros(String number) {
        // Only strings with a dot after the first character are trimmed, so "100" keeps its zeros.
        // "12.50" becomes "12.5", and "15.0" becomes "15" once the bare dot is also removed.
        if (number.indexOf(".") > 0) {
            String result = number.replaceAll("0+?$", "");// 去掉后面无用的零
            result = result.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
            return result;
        } else {
            return number;
        }
    }
    public static String formatCount(Context context, long count){
        // Counts under 100000 are shown as plain digits.
        if (count<100000)
            return Long.toString(count);
        else{
            if (count < 100000000){// 算出多少个1万,保留一位小数
                // Integer division by 100 happens before the division by 10.0, then +0.5 and the
                // long cast round to one decimal. For example, 123456 → 1234 → 123.4 → 123 → 12.3,
                // and 150000 gives 15.0, which is trimmed to "15".
                double tenThousand = (long)(count/100/10.0+0.5)/10d;
                return trimTrailingZeros(""+tenThousand)+context.getResources().getString(R.string.ten_thousand);
            }else{
                // Same rounding for the larger unit: 250000000 → 250 → 25.0 → 25.5 → 25 → 2.5.
                double hundredMillion = (long)(count/1000000/10.0+0.5)/10d;
                return trimTrailingZeros(""+hundredMillion)+ context.getResources().getString(R.string.hundred_million);
            }
        }
    }
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
    public static String formatSpeed(Context context, long bytesPerSecond) {
        // Negative speeds are shown as zero rather than as an empty string, unlike formatFileSize.
        // The result is the two-decimal size text with "/s" appended.
        if (bytesPerSecond < 0) {
            bytesPerSecond = 0;
        }
        String unit = formatFileSizeDetail(context, bytesPerSecond, false);
        return unit + "/s";
    }
    /**
     * Same scaling and decimal rules as formatFileSizeDetail, but the unit and suffix strings come
     * from the sd_ resources.
     */
    private static String formatFileSizeShortDetail(Context context, long sizeInBytes, boolean inKB) {
        if (context == null) return "";

        float size = sizeInBytes;
        int unit = R.string.sd_byteShort;
        if (size > 900) {
            unit = R.string.sd_kilobyteShort;
            size /= 1024.0f;
        }
        if (size > 900) {
            unit = R.string.sd_megabyteShort;
            size /= 1024.0f;
        }
        if (size > 900) {
            unit = R.string.sd_gigabyteShort;
            size /= 1024.0f;
        }
        if (size > 900) {
            unit = R.string.sd_terabyteShort;
            size /= 1024.0f;
        }
        if (size > 900) {
            unit = R.string.sd_petabyteShort;
            size /= 1024.0f;
        }
        String result;
        if (size < 1) {
            result = String.format(Locale.US, "%.2f", size);
        } else if (size < 10) {
            result = inKB ? String.format(Locale.US, "%.1f", size) : String.format(Locale.US, "%.2f", size);
        } else if (size < 100) {
            result = inKB ? String.format(Locale.US, "%.1f", size) : String.format(Locale.US, "%.2f", size);
        } else {
            result = String.format(Locale.US, "%.0f", size);
        }
        return context.getResources().getString(R.string.sd_fileSizeSuffix, result, context.getString(unit));
    }


}
