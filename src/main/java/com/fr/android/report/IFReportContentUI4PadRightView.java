package com.fr.android.report;

import android.content.Context;
import android.view.ViewGroup;

import com.fr.android.stable.IFDeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A report shown in the right pane of the pad's index page, inside a scroll view, so it takes
 * the height of the screen. The url is the entry's url: absolute, or a report path on the current
 * server.
 */
public class IFReportContentUI4PadRightView extends IFReportContentUI4Pad {

    public IFReportContentUI4PadRightView(Context context, String url, Map<String, String> parameters) {
        super(context, null, isAbsolute(url) ? url : null, "", reportletParameters(url, parameters));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFDeviceUtils.getScreenHeight(context)));
    }

    private static boolean isAbsolute(String url) {
        return url != null && url.startsWith("http");
    }

    private static Map<String, String> reportletParameters(String url, Map<String, String> parameters) {
        Map<String, String> result = new HashMap<String, String>();
        if (parameters != null) {
            result.putAll(parameters);
        }
        if (url != null && !isAbsolute(url)) {
            result.put("reportlet", url);
        }
        return result;
    }
}
