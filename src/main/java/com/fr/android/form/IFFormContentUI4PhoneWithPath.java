/*
 * Phone form opened by a url path. Both constructors end in the protected url constructor of
 * IFFormContentUI4Phone, which sets the url and loads by it instead of by an entry node.
 */
package com.fr.android.form;

import android.content.Context;

import com.fr.android.report.IFBaseViewCacheValue;

import java.util.List;
import java.util.Map;

/**
 * 手机上按路径 (url) 打开的表单
 */
public class IFFormContentUI4PhoneWithPath extends IFFormContentUI4Phone {

    public IFFormContentUI4PhoneWithPath(Context context, String url, String ui_title, Map<String, String> parameters) {
        // Fresh open, with no cached view values and no widgets waiting for refresh.
        this(context, url, ui_title, parameters, null, null);
    }

    public IFFormContentUI4PhoneWithPath(Context context, String url, String ui_title, Map<String, String> parameters,
                                         IFBaseViewCacheValue baseViewCacheValue, List<String> needRefresh) {
        super(context, url, ui_title, parameters, baseViewCacheValue, needRefresh);
    }
}
