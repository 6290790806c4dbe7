package com.fr.android.report;

import android.content.Context;

import java.util.Map;

/**
 * The pad report screen of a report opened by its url.
 */
public class IFReportContentUI4PadWithPath extends IFReportContentUI4Pad {

    public IFReportContentUI4PadWithPath(Context context, String url, String title, Map<String, String> parameters) {
        super(context, null, url, title, parameters);
    }
}
