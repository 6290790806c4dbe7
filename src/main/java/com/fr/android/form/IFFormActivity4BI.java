/*
 * Builds the form screen with BI content UIs: IFFormContentUI4Pad4BI on a pad and
 * IFFormContentUI4Phone4BI on a phone. It follows the base activity's flow, including relayout on
 * the parameter or page UI and rebuilding from the cached view value.
 */
package com.fr.android.form;

import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.utils.IFContextManager;

import java.util.List;
import java.util.Map;

public class IFFormActivity4BI extends IFFormActivity {

    @Override
    protected void initViewContentUI() {
        initActivityServerUrl();
        // The title is empty when there is no entry node.
        String ui_title = node == null ? "" : node.getText();

        Map<String, String> parameters = getParametersFromHyperlinkIntent();

        if (IFContextManager.isPad()) {
            formContentUI = new IFFormContentUI4Pad4BI(this, node, ui_title, parameters);
            setContentView(formContentUI);
        } else {
            if (formContentUI != null) {
                // As in the base activity, the linked widgets not yet visited go to the rebuilt UI.
                List<String> needRefresh = formContentUI.getLastWidgets();
                // Only a relayout is requested while the parameter or page UI is showing;
                // otherwise the BI phone UI is rebuilt from the old cached value.
                if (formContentUI.isNowPrameterOrPageUI()) {
                    formContentUI.requestLayout();
                } else {
                    IFBaseViewCacheValue baseViewCacheValue = formContentUI.getBaseViewCacheValue();
                    formContentUI = new IFFormContentUI4Phone4BI(this, node, ui_title, parameters, baseViewCacheValue, needRefresh);
                    formContentUI.resetWithBaseCacheVaue();
                    setContentView(formContentUI);
                }
            } else {
                formContentUI = new IFFormContentUI4Phone4BI(this, node, ui_title, parameters);
                setContentView(formContentUI);
            }
        }
    }

}
