/*
 * Hosts a form's content UI, choosing the pad or phone variant. On a phone, a repeat call to
 * initViewContentUI with a content UI already in place only requests a relayout while a parameter
 * or page UI is showing. Otherwise it rebuilds the phone UI from the old one's cached view value
 * and pending linked widgets. The activity also builds request parameters from the intent,
 * computes the usable display size and forwards refresh, hyperlink and linked-widget calls to the
 * content UI when one exists.
 */
package com.fr.android.form;

import android.content.Intent;
import android.graphics.Rect;

import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFWebHelper;
import com.fr.android.utils.IFContextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFFormActivity extends IFBaseFormViewActivity {

    /**
     * Static and shared by every instance; -1 means unset, and finish puts it back to -1.
     */
    private static int index = -1;


    @Override
    protected void initViewContentUI() {
        initActivityServerUrl();
        String ui_title = node == null ? "" : node.getText();

        Map<String, String> parameters = getParametersFromHyperlinkIntent();

        if (IFContextManager.isPad()) {
            formContentUI = new IFFormContentUI4Pad(this, node, ui_title, parameters);
            setContentView(formContentUI);
        } else {
            if (formContentUI != null) {
                // Read before the content UI is replaced, so the rebuilt UI receives the linked
                // widgets not yet visited.
                List<String> needRefresh = formContentUI.getLastWidgets();
                if (formContentUI.isNowPrameterOrPageUI()) {
                    formContentUI.requestLayout();
                } else {
                    IFBaseViewCacheValue baseViewCacheValue = formContentUI.getBaseViewCacheValue();
                    formContentUI = new IFFormContentUI4Phone(this, node, ui_title, parameters, baseViewCacheValue, needRefresh);
                    // Runs after construction to restore state from the cached view value.
                    formContentUI.resetWithBaseCacheVaue();
                    setContentView(formContentUI);
                }
            } else {
                formContentUI = new IFFormContentUI4Phone(this, node, ui_title, parameters);
                setContentView(formContentUI);
            }

        }
    }

    @Override
    protected String getTestViewName() {
        if (node != null) {
            return node.getText();
        }
        return "";
    }

    @Override
    protected Map<String, String> getParametersFromHyperlinkIntent() {
        Intent i = getIntent();
        HashMap<String, String> maps = new HashMap<String, String>();

        // With a "tpl" extra, the formlet and the "para" string fill the map; without it, only the
        // node id goes in as "id"; with neither, the map is empty.
        String targetInfo = getIntent().getStringExtra("tpl");
        if (targetInfo != null) {
            IFWebHelper.checkFormletInHypers(targetInfo, maps);
            IFWebHelper.putParaStringIntMaps(i.getStringExtra("para"), maps);
        } else if (node != null) {
            maps.put("id", node.getId() + "");
        }

        return maps;
    }

    protected int getShowWidth() {
        // The screen width minus 2 dp on each side; for example, 1080 px at density 3 gives 1080 -
        // 12 = 1068.
        int paddingWidth = 2 * IFHelper.dip2px(this, 2.0F);
        return IFDeviceUtils.getScreenWidth(this) - paddingWidth;
    }

    protected int getShowHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int paddingTopDown = 2 * IFHelper.dip2px(this, 2.0F);
        int ScreenHeight = IFDeviceUtils.getScreenHeight(this);
        // The top of the visible window frame is taken as the status bar height. Example: 1920 px
        // screen, density 3, status bar 72 px gives 1920 - 150 - 72 - 12 = 1686.
        int statusBarHeight = frame.top;
        return ScreenHeight - IFHelper.dip2px(this, 50) - statusBarHeight - paddingTopDown;
    }


    public static int getIndex() {
        return index;
    }

    public static void setIndex(int index) {
        IFFormActivity.index = index;
    }

    @Override
    public void doHyperLinkDynamic(String workbook) {
        if (formContentUI != null) {
            formContentUI.doHyperLinkDynamic(workbook);
        }
    }

    public void doRefresh() {
        if (formContentUI != null) {
            formContentUI.doRefreshPage();
        }
    }

    public List<String> getLastWidgets() {
        if (formContentUI != null) {
            return formContentUI.getLastWidgets();
        }
        // Returns a new empty list rather than null when there is no content UI.
        return new ArrayList<String>();
    }

    public void setLastWidgets(List<String> widgets) {
        if (formContentUI != null) {
            formContentUI.setLastWidgets(widgets);
        }
    }

    @Override
    public void finish() {
        if (formContentUI != null) {
            // The content UI is torn down before the activity finishes, and the shared index is
            // reset afterwards.
            formContentUI.doWhenDestroy();
        }
        super.finish();
        index = -1;
    }


}
