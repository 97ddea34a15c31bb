/*
 * String helpers for blank checks, lenient number parsing, display masking and grouping, MD5 hex
 * digests, and indenting JSON text for logs.
 */
package brivario.project.rentalhouse.app.utils;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public class StringUtils {

    /** null、空串或只含空白字符时为 true；非字符串按 toString() 判断 */
    public static boolean isEmpty(Object input) {
        if (input == null) {
            return true;
        }
        String str = input.toString();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only space, tab, CR and LF count as blank; other whitespace such as a full-width
            // space makes the string non-empty.
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /** 无法解析时为 0 */
    public static Double toDouble(String str) {
        try {
            // null or bad text throws inside the try and comes back as 0.0.
            return Double.valueOf(str.trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    /** 无法解析时为 0 */
    public static int toint(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 去掉拼接列表末尾的两个字符的分隔符（如 "、 "、", "） */
    public static String toStr(String str) {
        if (str == null) {
            return "";
        }
        // Strings shorter than 2 come back unchanged; "a, b, " becomes "a, b".
        return str.length() >= 2 ? str.substring(0, str.length() - 2) : str;
    }

    /** 银行卡号每 4 位加一个空格 */
    public static String formatBankNum(String num) {
        if (num == null) {
            return "";
        }
        // Existing spaces are removed first, so formatting an already grouped number gives the
        // same text: "6222021234567" gives "6222 0212 3456 7".
        String digits = num.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /** 手机号中间 4 位显示为 * */
    public static String fromatPhoneNum(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps characters 0 to 2 and from index 7 on: "13812345678" gives "138****5678"; null or
        // shorter input is returned as is.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static String md5Hex(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns negative bytes into 0 to 255 so each prints as exactly two hex
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on the platform, so this is reached mainly for a
            // null str.
            throw new IllegalStateException(e);
        }
    }

    /** 32 位小写 MD5（登录密码） */
    public static String Md5(String str) {
        return md5Hex(str);
    }

    /** 32 位大写 MD5（请求签名） */
    public static String MD5(String str) {
        return md5Hex(str).toUpperCase();
    }

    /** 按 { } [ ] , 缩进 JSON 文本，便于日志阅读 */
    public static String formatJson(String json) {
        if (json == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int indent = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"' && !escaped) {
                inString = !inString;
            }
            // escaped is set only by a backslash inside a string that is not itself escaped, so \"
            // keeps the string open while \\" closes it.
            escaped = inString && c == '\\' && !escaped;
            if (inString) {
                sb.append(c);
                // Inside strings, braces and commas are copied untouched; the closing quote has
                // already left the string and goes through the switch default.
                continue;
            }
            switch (c) {
                case '{':
                case '[':
                    sb.append(c).append('\n');
                    indent++;
                    appendIndent(sb, indent);
                    break;
                case '}':
                case ']':
                    sb.append('\n');
                    // Indent never goes below 0 on unbalanced input.
                    indent = Math.max(0, indent - 1);
                    appendIndent(sb, indent);
                    sb.append(c);
                    break;
                case ',':
                    sb.append(c).append('\n');
                    appendIndent(sb, indent);
                    break;
                default:
                    // Whitespace already outside strings is kept. Example: {"a":[1,2]} becomes {
                    // then "a":[ at 4 spaces, 1, and 2 at 8, ] at 4 and } at 0, one per line.
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void appendIndent(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append("    ");
        }
    }
}
