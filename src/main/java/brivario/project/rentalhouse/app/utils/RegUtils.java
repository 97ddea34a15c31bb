/*
 * Validates ID card numbers and money input by regex, and pulls the province, city and county
 * prefix off an address.
 */
package brivario.project.rentalhouse.app.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 身份证号、金额、地址的校验与解析
 */
public class RegUtils {

    private static final String ID_18 = "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$";
    /**
     * Fifteen digits: eight, then month, day and three more; the day check allows 31 in any month.
     */
    private static final String ID_15 = "^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** 身份证号格式（15 位或 18 位），不校验末位 */
    public static boolean checkIdCardF(String idCard) {
        if (idCard == null) {
            return false;
        }
        String id = idCard.trim();
        return id.matches(ID_18) || id.matches(ID_15);
    }

    /** 身份证号：格式正确，18 位的还须末位校验码正确 */
    public static boolean checkIdCard(String idCard) {
        if (!checkIdCardF(idCard)) {
            return false;
        }
        // Uppercased so a trailing x matches the X in CHECK_CODES.
        String id = idCard.trim().toUpperCase();
        if (id.length() == 15) {
            return true;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex guarantees the first 17 characters are digits, so each char minus '0' is 0
            // to 9; the weighted sum mod 11 picks the expected last character.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    /** 非负金额，最多两位小数（允许输入中的 "12."） */
    public static boolean isMoney(String str) {
        // "12." and "0.05" pass; ".5", "" and "1.234" fail.
        return str != null && str.matches("^\\d+(\\.\\d{0,2})?$");
    }

    private static final Pattern AREA = Pattern.compile(
            "^(北京市|天津市|上海市|重庆市|[^省]+省|[^自治区]+自治区|[^特别行政区]+特别行政区)?"
                    + "([^市]+市|[^自治州]+自治州|[^地区]+地区|[^盟]+盟|市辖区)?"
                    + "([^县]+县|[^区]+区|[^市]+市|[^旗]+旗)?");

    /**
     * 取地址开头的省、市、区县部分，如 "浙江省杭州市西湖区文三路1号" 为 "浙江省杭州市西湖区"
     */
    public static String addressResolution(String address) {
        if (address == null) {
            return "";
        }
        Matcher matcher = AREA.matcher(address);
        // Every group is optional, so find() matches at the start even when nothing is recognised,
        // returning an empty group and so "".
        return matcher.find() ? matcher.group() : "";
    }
}
