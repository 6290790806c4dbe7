/*
 * Turns the landscape report into a fill-in form. The toolbar gains save and submit buttons, and
 * the back button asks for confirmation while entered data still needs submitting. The prompt
 * strings are loaded only after the parent constructor has registered the buttons, but the
 * listeners read them only when clicked, by which time they are set. Grids are built with
 * initAllTypeGrid from pageContent rather than through the block-based setup of the parent.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 填报表
 */
public class IFReportUI4PhoneHorizontalWrite extends IFReportUI4PhoneHorizontal {

    /**
     * Loaded by initStrings from the string resource names, each looked up through IFResourceUtil.
     */
    private String dataNotCommittedLeave;
    private String temporarilyStore;
    private String submitStr;

    public IFReportUI4PhoneHorizontalWrite(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight, float currentScale) {
        super(context, jsContext, globalScope, reportTitle, paras, sessionId, showType, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight, currentScale);
        // Runs after super has registered the listeners, which read these strings only on click.
        initStrings(context);
    }

    public IFReportUI4PhoneHorizontalWrite(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle, JSONObject paras, String sessionId, IFReportShowType showType, boolean isFavourite, IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight, float currentScale) {
        super(context, jsContext, globalScope, reportTitle, paras, sessionId, showType, isFavourite, hyperLinkDynamicHandler, entryInfoId, showWidth, showHeight, currentScale);
        initStrings(context);
    }

    public void initStrings(Context context) {
        dataNotCommittedLeave = context.getString(IFResourceUtil.getStringId(context, "fr_data_not_committed_leave"));
        temporarilyStore = context.getString(IFResourceUtil.getStringId(context, "fr_temporarily_store"));
        submitStr = context.getString(IFResourceUtil.getStringId(context, "fr_submit"));
    }

    @Override
    protected boolean isWriteType() {
        // Always true, which marks this report as a write form.
        return true;
    }

    /**
     * 配置toolbar
     *
     * @param context
     */
    @Override
    protected void configureTool(final Context context) {
        container.registerBackListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When needSubmit is true, a dialog appears, and confirming it dismisses the
                // dialog and finishes the activity directly, bypassing onBackPressed; otherwise
                // normal back handling runs.
                if (needSubmit()) {
                    IFUIMessager.exitDialog(getContext(), dataNotCommittedLeave, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IFUIMessager.dismiss();
                            ((Activity) context).finish();
                        }
                    });
                } else {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        // The temporary-save button is registered only when entryId is not empty.
        if (IFStringUtils.isNotEmpty(entryId)) {
            container.registerBtnWithTag(3473, "icon_temporary_save", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSaveTempData(context);
                }
            }, "page_save");
        }
        // The submit button is always registered, whatever the page count or entryId.
        container.registerBtnWithTag(308317, "icon_sure_submit", new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        }, "page_submit");
        // Paging, filter and collect buttons follow the same rules as in the parent configureTool.
        if (1 < totalPages) {
            container.registerPageButton(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    container.setClickToolbar();
                    getOperator().showPages();
                }
            });
        }
        container.registerFilterButton(new OnClickListener() {
            @Override
            public void onClick(View view) {
                container.setClickToolbar();
                getOperator().doFilter();
            }
        });
        if (!IFAppConfig.isOffLine && !(IFContextManager.isNoShowCollectButton())) {
            container.registerCollectButton(isFavourite, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    container.setClickToolbar();
                    getOperator().doCollection();
                }
            });
        }
    }


    @Override
    protected void initWidget(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String sessionId, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        // pageContent is passed for both content arguments.
        initAllTypeGrid(context, jsContext, globalScope, pageContent, pageContent, sessionId, hyperLinkDynamicHandler);
    }

    //顶部标题栏
    @Override
    public IFTopActionViewBar getTitleUI() {
        // Requires the container to exist; with a null paras or pageContent it is never created,
        // unlike in the parent, which checks for that.
        return container.getTitleBar();
    }
}
