/*
 * Tablet form opened by a url path; the constructor hands url, title and parameters unchanged to
 * IFFormContentUI4Pad.
 */
package com.fr.android.form;

import android.content.Context;

import java.util.Map;

/**
 * 平板上按路径 (url) 打开的表单
 */
public class IFFormContentUI4PadWithPath extends IFFormContentUI4Pad {

    public IFFormContentUI4PadWithPath(Context context, String url, String ui_title, Map<String, String> parameters) {
        super(context, url, ui_title, parameters);
    }
}
