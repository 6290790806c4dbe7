/*
 * Holds the confirm and cancel button texts as static strings, which stay empty until convertNames
 * fills them from localized resources.
 */
package com.fr.android.utils;

import android.content.Context;

import com.fr.android.ifbase.IFInternationalUtil;

/**
 * 基础界面的国际化文字, 启动时 (注册设备上下文时) 填入
 */
public class IFBaseUIHelper {

    public static String SURE = "";

    public static String CANCEL = "";

    private IFBaseUIHelper() {
    }

    public static void convertNames(Context context) {
        SURE = IFInternationalUtil.getString(context, "fr_confirm_sure");
        CANCEL = IFInternationalUtil.getString(context, "fr_cancel");
    }
}
