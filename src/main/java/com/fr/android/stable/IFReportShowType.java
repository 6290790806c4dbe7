/*
 * Report display modes keyed by integer codes 0 to 2, with VIEW as the fallback everywhere. parse
 * maps codes through a lazily cached values() array. parseSring recognises only the word "write".
 */
package com.fr.android.stable;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;

/**
 *
 * 报表的显示模式 暂时来说分成 编写态 , 数据录入态 和 查看态三种
 */
public enum IFReportShowType {
    WRITE(0),
    ANILI(1),
    VIEW(2);

    private static IFReportShowType[] arrayOfValues;
    private int p;

    private IFReportShowType(int p) {
        this.p = p;
    }

    public int toInt() {
        return p;
    }

    public static IFReportShowType parse(int p) {
        if (arrayOfValues == null) {
            arrayOfValues = values();
        }

        for (IFReportShowType ip : arrayOfValues) {
            if (ip.p == p) {
                return ip;
            }
        }

        return VIEW;
    }

    /**
     * Lower-casing makes "WRITE" and "Write" map to WRITE. Any other string, including "view",
     * yields VIEW; ANILI is never returned from here.
     */
    public static IFReportShowType parseSring(String opValue){
         if(IFStringUtils.isNotEmpty(opValue) && IFComparatorUtils.equals(opValue.toLowerCase(),"write")){
             return WRITE;
         }
        return VIEW;
    }
}
