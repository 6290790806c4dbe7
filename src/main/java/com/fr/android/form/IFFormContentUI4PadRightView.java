package com.fr.android.form;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 平板首页右侧直接嵌入的表单. The query of its url (formlet=…&…) is sent as the parameters; the home page's own
 * pull-to-refresh list holds it, so the form's own pull is turned off.
 */
public class IFFormContentUI4PadRightView extends IFFormContentUI4Pad {

    public IFFormContentUI4PadRightView(Context context, String url, Map<String, String> parameters) {
        super(context, url, "", withFormlet(url, parameters));
    }

    private static Map<String, String> withFormlet(String url, Map<String, String> parameters) {
        Map<String, String> maps = parameters == null ? new HashMap<String, String>() : parameters;
        if (url != null && url.contains("?")) {
            for (String pair : url.substring(url.indexOf("?") + 1).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    maps.put(keyValue[0], keyValue[1]);
                }
            }
        }
        return maps;
    }

    @Override
    protected void checkPull2Refresh() {
        if (formUI != null) {
            formUI.setPullRefreshEnable(false);
        }
    }
}
