/*
 * Opens a form from a URL and title taken from intent extras instead of an entry node. Request
 * parameters come from the "parameters" and "formlet" extras. Pad and phone content UIs follow the
 * base activity's phone rebuild flow, and drilled pages are registered through the path-based
 * manager call.
 */
package com.fr.android.form;

import android.content.Intent;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.stable.IFWebHelper;
import com.fr.android.utils.IFContextManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFFormActivityWithPath extends IFFormActivity {

    @Override
    protected void addDrilledToManager() {
        addDrilledToManager4Path();
    }

    @Override
    protected void initViewContentUI() {
        String url = getIntent().getStringExtra("url");
        // The server URL is set from the intent's "url" before any content UI is created, because
        // the UIs below load from it.
        initActivityServerUrlWithPath(url);
        String ui_title = getIntent().getStringExtra("title");
        Map<String, String> parameters = getParametersFromHyperlinkIntent();

        if (IFContextManager.isPad()) {
            // On a pad the parameter map is built again from the intent instead of reusing the one
            // above.
            formContentUI = new IFFormContentUI4PadWithPath(this, url, ui_title, getParametersFromHyperlinkIntent());
            setContentView(formContentUI);
        } else {
            if (formContentUI != null) {
                List<String> needRefresh = formContentUI.getLastWidgets();
                if (formContentUI.isNowPrameterOrPageUI()) {
                    formContentUI.requestLayout();
                } else {
                    IFBaseViewCacheValue baseViewCacheValue = formContentUI.getBaseViewCacheValue();
                    formContentUI = new IFFormContentUI4PhoneWithPath(this, url, ui_title, parameters, baseViewCacheValue, needRefresh);
                    formContentUI.resetWithBaseCacheVaue();
                    setContentView(formContentUI);
                }
            } else {
                formContentUI = new IFFormContentUI4PhoneWithPath(this, url, ui_title, parameters);
                setContentView(formContentUI);
            }
        }
    }

    @Override
    protected String getTestViewName() {
        // The URL extra serves as the view name and is null when the extra is absent.
        return getIntent().getStringExtra("url");
    }

    @Override
    protected Map<String, String> getParametersFromHyperlinkIntent() {
        Intent intent = getIntent();
        Map<String, String> maps = new HashMap<String, String>();

        // The "parameters" string is parsed first, then the "formlet" extra is added to the same
        // map; missing or empty extras are skipped.
        if (intent != null) {
            String para = intent.getStringExtra("parameters");
            if (IFStringUtils.isNotEmpty(para)) {
                IFWebHelper.putParaStringIntMaps(para, maps);
            }
            String fml = intent.getStringExtra("formlet");
            if (IFStringUtils.isNotEmpty(fml)) {
                IFWebHelper.checkFormletInHypers(fml, maps);
            }
        }

        return maps;
    }
}
