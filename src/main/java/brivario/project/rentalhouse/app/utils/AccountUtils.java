/*
 * Money arithmetic on doubles done through BigDecimal: each operand is converted, the operation
 * and any rounding run in decimal, and the result goes back to double.
 */
package brivario.project.rentalhouse.app.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额运算（BigDecimal，避免 double 的误差）
 */
public class AccountUtils {

    private static final int DEF_DIV_SCALE = 10;

    private static BigDecimal big(double value) {
        // Double.toString gives the shortest decimal form, so 0.1 becomes exactly 0.1 and add(0.1,
        // 0.2) returns 0.3, not 0.30000000000000004.
        return new BigDecimal(Double.toString(value));
    }

    public static double add(double v1, double v2) {
        return big(v1).add(big(v2)).doubleValue();
    }

    /** v1 - v2，四舍五入保留 scale 位 */
    public static double sub(double v1, double v2, int scale) {
        return big(v1).subtract(big(v2)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return big(v1).multiply(big(v2)).doubleValue();
    }

    public static double div(double v1, double v2) {
        // A zero divisor throws ArithmeticException.
        return big(v1).divide(big(v2), DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /** v1 / v2，舍去 scale 位之后的部分 */
    public static double divDown(double v1, double v2, int scale) {
        return big(v1).divide(big(v2), scale, RoundingMode.DOWN).doubleValue();
    }

    /** v1 先四舍五入保留 scale 位，再取除以 v2 的余数 */
    public static String strRemainder2Str(String v1, String v2, int scale) {
        BigDecimal b1 = new BigDecimal(v1.trim()).setScale(scale, RoundingMode.HALF_UP);
        // Example: ("10.005", "3", 2) rounds to 10.01, remainder 1.01; toPlainString keeps
        // exponent notation out of the text.
        return b1.remainder(new BigDecimal(v2.trim())).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
