package com.fr.android.ifbase;

/**
 * 不抛异常的数字解析: 按 Java 的数字写法读字符串, 读不出时返回 EMPTY
 */
public class IFNumberParser {

    /**
     * 解析失败的标记, 用 == 判断
     */
    public static final IFNumberParser EMPTY = new IFNumberParser(Double.NaN);

    private double value;

    private IFNumberParser(double value) {
        this.value = value;
    }

    /**
     * 读取 Java 写法的数字, 如 "12", "-3.5", "1e3", " 2.0 "
     *
     * @param in 字符串
     * @return 结果, 不是数字时为 EMPTY
     */
    public static IFNumberParser readJavaFormatString(String in) {
        if (in == null) {
            return EMPTY;
        }
        String str = in.trim();
        if (str.length() == 0) {
            return EMPTY;
        }
        try {
            return new IFNumberParser(Double.parseDouble(str));
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    public double doubleValue() {
        return value;
    }
}
