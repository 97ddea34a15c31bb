/*
 * Pie slice colours: type 0 picks from the income table, any other type from the expense table,
 * cycling by index, so index 9 picks the second colour of eight.
 */
package brivario.project.rentalhouse.app.utils;

/**
 * 统计饼图的分块颜色：收入（type 0）为绿蓝色系，支出（type 1）为红橙色系，按序号循环取色
 */
public class ColorUtils {

    private static final int[] INCOME_COLORS = {0xFF2BB673, 0xFF1E88E5, 0xFF26C6DA, 0xFF7CB342, 0xFF5C6BC0, 0xFF00897B, 0xFF9CCC65, 0xFF42A5F5};
    private static final int[] EXPEND_COLORS = {0xFFF4511E, 0xFFFFA726, 0xFFE53935, 0xFFFFCA28, 0xFFD81B60, 0xFF8D6E63, 0xFFFF7043, 0xFFAB47BC};

    public static int pickColor(int index, int type) {
        int[] colors = type == 0 ? INCOME_COLORS : EXPEND_COLORS;
        return colors[Math.abs(index) % colors.length];
    }
}
