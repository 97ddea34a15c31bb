package brivario.project.rentalhouse.app.widgets.phoneContact;

import android.os.Build;

import java.text.Collator;
import java.util.Locale;

/**
 * Turns Chinese characters into lower-case pinyin without tones ("张三" gives "zhangsan"); other
 * characters are kept as they are. Devices before Android 10 have no pinyin transliterator; there
 * each Chinese character gives only its initial letter, found by its place in the Chinese
 * collation order.
 */
public class CharacterParser {

    private static CharacterParser instance;

    /** First characters of the initials a..z in Chinese collation order (no i, u, v). */
    private static final String BOUNDARIES = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";

    private Object transliterator;
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private CharacterParser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
    }

    private static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /** The pinyin of text; null gives "". */
    public String getSelling(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isChinese(c)) {
                sb.append(c);
            } else if (transliterator != null) {
                sb.append(((android.icu.text.Transliterator) transliterator)
                        .transliterate(String.valueOf(c)).trim());
            } else {
                sb.append(initialOf(c));
            }
        }
        return sb.toString();
    }

    private String initialOf(char c) {
        String s = String.valueOf(c);
        for (int i = BOUNDARIES.length() - 1; i >= 0; i--) {
            if (collator.compare(s, String.valueOf(BOUNDARIES.charAt(i))) >= 0) {
                return String.valueOf(INITIALS.charAt(i));
            }
        }
        return s;
    }
}
