package com.fr.android.report;

import android.content.Context;

import java.util.Map;

/**
 * The phone report screen of a report opened by its url: a hyperlink, a web page or an outside
 * app. Every request goes to that url.
 */
public class IFReportContentUI4PhoneWithPath extends IFReportContentUI4Phone {

    public IFReportContentUI4PhoneWithPath(Context context, String url, String title, Map<String, String> parameters) {
        super(context, null, url, title, parameters, null);
    }

    public IFReportContentUI4PhoneWithPath(Context context, String url, String title, Map<String, String> parameters,
                                           IFBaseViewCacheValue baseViewCacheValue) {
        super(context, null, url, title, parameters, baseViewCacheValue);
    }
}
