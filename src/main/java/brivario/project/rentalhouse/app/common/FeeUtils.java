/*
 * Sorts fee templates by name and turns a unit code into its price unit and quantity unit text;
 * getUnit2 builds on getUnit, which reads Config.
 */
package brivario.project.rentalhouse.app.common;

import java.text.Collator;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import brivario.project.rentalhouse.app.entity.FeeTemplate;

/**
 * 费用项排序与单位
 */
public class FeeUtils {

    /** 按费用名称排序（当前语言的字序） */
    public static void feeListSort(List<FeeTemplate> fees) {
        // Collator orders names by the device language's rules rather than by char codes; the list
        // is sorted in place.
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(fees, (f1, f2) -> collator.compare(f1.getFeeTempName(), f2.getFeeTempName()));
    }

    /** 单价单位，如 "元/度" */
    public static String getUnit(int unit) {
        return Config.getFeeTempUnit(unit);
    }

    /** 用量单位，如 "度" */
    public static String getUnit2(int unit) {
        String str = getUnit(unit);
        // Keeps what follows the first '/', so "元/度" gives "度"; a unit with no '/' is returned
        // whole.
        int index = str.indexOf('/');
        return index >= 0 ? str.substring(index + 1) : str;
    }
}
