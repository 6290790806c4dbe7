/*
 * Converts CSS-style color strings to Android ARGB ints and converts lengths between dp, sp,
 * pixels and inch-based units. Methods that take a Context read its display metrics directly. The
 * chart and sp variants read the global device context from IFContextHelper and, when it is null,
 * use a fixed scale (1 or 2) instead of failing. Pixel results are cast to int, and most first add
 * 0.5 so that positive values round to the nearest pixel.
 */
package com.fr.android.stable;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.fr.android.ifbase.IFContextHelper;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IF工具类
 *
 */
public class IFHelper {

    private static final float HALF = 0.5f;
    private static final int THREE_TWO_ZERO = 320;
    private static final float TEN = 10f;
    private static final double DEFAULT_SCALE = 2;
    private static final float THOUSAND = 1000f;
    private static final float NINE_SIX = 96f;
    private static final float STANDARD_DPI = 320f;

    /**
     * 将rgba(XXX, XXX, XXXX)焕然成Color
     * @param rgb rgba字符串
     * @return 对应颜色
     */
    public static int rgb2Color(String rgb) {
        if (rgb.startsWith("rgba(")) {
            // Spaces are allowed after "rgba", around the parentheses and after each comma, but
            // not before a comma. Alpha must start with 0 or 1 and may have a decimal part. Any
            // other form makes matches() false and the method falls through to return 0.
            Pattern pattern = Pattern.compile("rgba *\\( *([0-9]+), *([0-9]+), *([0-9]+), *([01](\\.[0-9]+)?) *\\)");
            Matcher m = pattern.matcher(rgb);
            if (m.matches()) {
                int r = Integer.valueOf(m.group(1));
                int g = Integer.valueOf(m.group(2));
                int b = Integer.valueOf(m.group(3));
                // Alpha is scaled from 0..1 to 0..255 and truncated: 0.5 becomes 127. "1.5" gives
                // 382, which the clamp below brings to 255.
                int a = (int)(Double.valueOf(m.group(4)) * 255);
                // Each channel is clamped to 0..255, so "rgb(300, 0, 0)" yields pure red instead
                // of overflowing into the next channel. A component too long for an int makes
                // Integer.valueOf throw NumberFormatException.
                return Color.argb(checkColorInt(a), checkColorInt(r), checkColorInt(g), checkColorInt(b));
            }
        } else if (rgb.startsWith("rgb(")) {
            Pattern pattern = Pattern.compile("rgb *\\( *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
            Matcher m = pattern.matcher(rgb);
            if (m.matches()) {
                int r = Integer.valueOf(m.group(1));
                int g = Integer.valueOf(m.group(2));
                int b = Integer.valueOf(m.group(3));
                return Color.rgb(checkColorInt(r), checkColorInt(g), checkColorInt(b));
            }
        }
        // Unparseable input returns 0, which as an ARGB int is fully transparent black.
        return 0;
    }

    /**
     * 确保color值在255到0之间
     *
     * @param value 数值
     * @return 检查后
     */
    private static int checkColorInt(int value) {
        value = Math.min(value, 255);
        value = Math.max(value, 0);
        return value;
    }

    /**
     * 根据手机的分辨率从 dp的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5 px.
        return (int) (dpValue * scale + HALF);
    }

    public static int sp2px(float spValue) {
        if (IFContextHelper.getDeviceContext() != null) {
            final float fontScale = IFContextHelper.getDeviceContext().getResources().getDisplayMetrics().scaledDensity;
            return (int) (spValue * fontScale + HALF);
        } else {
            // With no device context, sp is treated as px with a scale of 1.
            return (int) (spValue + HALF);
        }
    }

    public static int dip2px4Chart(float dpValue) {
        if (IFContextHelper.getDeviceContext() != null) {
            final float scale = IFContextHelper.getDeviceContext().getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + HALF);
        } else {
            return (int) (dpValue + HALF);
        }
    }

    //<idea  报表图表字体调整>
    public static int dip2px4ChartText(float dpValue) {
        Context context = IFContextHelper.getDeviceContext();
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            float dpi = context.getResources().getDisplayMetrics().densityDpi;
            // Density is damped by the square root of 320/dpi. At 480 dpi and density 3 the scale
            // becomes about 2.45, so 10dp gives 24 px instead of 30.
            scale *= Math.sqrt(STANDARD_DPI / dpi);
            return (int) (dpValue * scale + HALF);
        } else {
            return (int) (dpValue + HALF);
        }
    }

    public static float calculateSize(float dpValue) {
        if (IFContextHelper.getDeviceContext() != null) {
            final float dpi = IFContextHelper.getDeviceContext().getResources().getDisplayMetrics().densityDpi;
            // Below 320 dpi the size shrinks in proportion: 10 at 240 dpi gives 7.5. At or above
            // 320 dpi the value is returned unchanged.
            if (dpi < STANDARD_DPI) {
                return dpValue * dpi / STANDARD_DPI;
            } else {
                return dpValue;
            }
        } else {
            return dpValue;
        }
    }
    //</idea>

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse of dip2px with the same rounding: 5 px at density 1.5 gives 3.33 +
        // 0.5, which truncates to 3.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 通过网页上传过来的有关长度的数据，放大到象素单位
     */
    public static int number2px(Context context, int number_10th_millimeter) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // After px2Float the factors are 100 * 381 * 10 / 36576 / 1000, which equals 1/96, so the
        // value passed on is number / 96 inches. Input 96 therefore becomes one inch, which
        // applyDimension turns into xdpi pixels before truncation.
        float millmeters = (px2Float(number_10th_millimeter) * TEN / 36576 / THOUSAND);
        float t = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_IN, millmeters, metrics);

        return (int) t;
    }

    private static double getSize(DisplayMetrics dm) {
        // Width and height in pixels divided by their dpi give inches, so the result is the screen
        // diagonal in inches.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    private static float px2Float(float len) {
        // The float is multiplied by 100 via its decimal string, which avoids binary rounding.
        // longValue then truncates any remaining fraction before the product is scaled by 381.
        BigDecimal b1 = new BigDecimal("" + len);
        long l = b1.multiply(new BigDecimal("100")).longValue();
        return l * 381f;
    }

    /**
     * 表格端像素转换为手机端对应像素数量
     */
    public static int pcPix2MobilePix(Context context, int pcPix) {
        final DisplayMetrics disMetrics = context.getResources().getDisplayMetrics();
        // A PC pixel is taken as 1/96 inch, so 96 PC pixels become densityDpi mobile pixels.
        float mobilePix = pcPix / NINE_SIX;
        return (int) (mobilePix * disMetrics.densityDpi);
    }

    public static int pcPix2MobilePix4Chart(float pcPix) {
        if (IFContextHelper.getDeviceContext() != null) {
            final float mobilePix = IFContextHelper.getDeviceContext().getResources().getDisplayMetrics().densityDpi / NINE_SIX;
            return (int) (pcPix * mobilePix);
        } else {
            // With no device context the scale is fixed at 2, which matches 192 dpi under the
            // 1/96-inch rule.
            return (int) (pcPix * DEFAULT_SCALE);
        }
    }
}
