package com.fr.android.utils;

import com.fr.android.ifbase.IFDateUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 控件值的转换
 */
public class IFValueConverter {

    private IFValueConverter() {
    }

    /**
     * 按格式把日期文字转成毫秒数; 格式不对时按常见格式解析, 都不行时为0
     */
    public static long time2Long(String value, String format) {
        if (IFStringUtils.isEmpty(value)) {
            return 0;
        }
        if (IFStringUtils.isNotEmpty(format)) {
            try {
                return new SimpleDateFormat(format, Locale.getDefault()).parse(value).getTime();
            } catch (ParseException e) {
                IFLogger.info("Date " + value + " does not match format " + format);
            } catch (IllegalArgumentException e) {
                IFLogger.error("Illegal date format " + format);
            }
        }
        Date date = IFDateUtils.object2Date(value, true);
        return date == null ? 0 : date.getTime();
    }
}
