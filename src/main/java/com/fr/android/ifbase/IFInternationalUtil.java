/*
 * Looks up localized strings by resource name, using either the given Context or the registered
 * device context, and returns the name itself when there is no context.
 */
package com.fr.android.ifbase;

import android.content.Context;

import com.fr.android.stable.IFResourceUtil;

// 承载国际化操作
public class IFInternationalUtil {
    // Name : 关键词
    public static String getString(Context context, String Name) {


        if (context != null) {
            // The resource id comes from the name given, and getString returns the localized text
            // for that id.
            int resourceId = IFResourceUtil.getStringId(context, Name);
            return context.getString(resourceId);
        }

        return Name;
    }


    // Name : 关键词
    public static String getString(String Name) {
        // Uses the context stored by IFContextHelper.registerDeviceContext; before it is
        // registered this returns the name unchanged.
        Context context = IFContextHelper.getDeviceContext();

        if (context != null) {
            int resourceId = IFResourceUtil.getStringId(context, Name);
            return context.getString(resourceId);
        }

        return Name;
    }
}
