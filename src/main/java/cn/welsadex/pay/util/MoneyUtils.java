package cn.welsadex.pay.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Money arithmetic in decimal, so that amounts like 19.99 yuan turn into 1999 cents exactly
 * (in plain double arithmetic 19.99 * 100 is 1998.9999999999998).
 */
public class MoneyUtils {

    /**
     * a / b rounded half-up to the given number of decimals: divide(1999, 100, 4) is 19.99.
     */
    public static double divide(double a, double b, int scale) {
        return new BigDecimal(Double.toString(a))
                .divide(new BigDecimal(Double.toString(b)), scale, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    public static double multiply(double a, double b) {
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

    /**
     * Two decimals, rounded half-up: 19.99 gives "19.99", 5 gives "5.00", 0.125 gives "0.13".
     */
    public static String format(double amount) {
        DecimalFormat format = new DecimalFormat("0.00");
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(new BigDecimal(Double.toString(amount)));
    }
}
