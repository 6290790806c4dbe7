/*
 * Builds a full-screen vertical pane with a toolbar over a parameter list made from the
 * "parameter" array of the given JSON, and checks required parameters before handing them on. OK
 * runs doOk, which calls checkValid to refill the shared errorMessages list. If the check fails,
 * doOk shows the joined messages and marks the failing visible rows; if it passes, it marks the
 * pane valid and calls doParameterOK. Editors report values back through getResult, where the
 * request code picks a visible row. A select listener set on this pane is wrapped so the pane
 * leaves its parent before the caller hears OK or cancel.
 */
package com.fr.android.parameter.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.base.IFBaseWidget;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.ui.uitools.IFParameterToolbar;
import com.fr.android.report.event.SelectListener;
import com.fr.android.stable.IFReportShowType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 报表和表单的参数界面: 标题栏(取消、确定)和参数列表。
 * 确定时检查必填参数(allowBlank 为 false 的参数不能为空), 通过后提交参数并加载第一页;
 * 确定成功或取消后参数界面从父视图移除, 再次筛选时可重新加入。
 */
public class IFParameterUI4Phone extends IFParameterUI {

    /**
     * 编辑器返回的请求号 = 参数在列表中可见行的位置 + 10
     */
    private static final int REQUEST_CODE_OFFSET = 10;

    protected IFParameterList paraList;
    /**
     * Only checkValid fills this list, and getErrorMsg reads whatever the latest check left, so
     * checkValid must run first.
     */
    private List<String> errorMessages = new ArrayList<String>();

    public IFParameterUI4Phone(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject jo, String url,
                               IFReportShowType showType, String entryid) {
        super(context, scope, jsCx, jo, url, showType, entryid);
        setOrientation(VERTICAL);
        //盖满内容界面
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        toolbar = new IFParameterToolbar(context);
        // Must be built before the checkValid call at the end of the constructor, which reads
        // paraList.
        paraList = createParameterList(context, jsCx, scope, jo);
        paraList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initLayout(context);
        toolbar.setOnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOk();
            }
        });
        toolbar.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, cancel closes the pane by removing it from its parent.
                if (listener != null) {
                    listener.onCancel();
                } else {
                    removeFromParent();
                }
            }
        });
        //初始值都合规时不必显示参数界面, 直接查询
        this.isValid = checkValid();
    }

    protected IFParameterList createParameterList(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject jo) {
        return new IFParameterList(context, jsCx, scope, createListJSON(jo));
    }

    protected void initLayout(Context context) {
        addView(toolbar);
        addView(paraList);
    }

    /**
     * 容器参数取其中第一个支持的控件
     */
    private JSONObject createListJSON(JSONObject jo) {
        JSONObject listJSON = new JSONObject();
        JSONArray parameters = new JSONArray();
        // A null JSON, or one without a "parameter" array, gives an empty list. Entries that are
        // not objects are skipped, so list positions can differ from the source array.
        JSONArray source = jo == null ? null : jo.optJSONArray("parameter");
        for (int i = 0; source != null && i < source.length(); i++) {
            JSONObject para = source.optJSONObject(i);
            if (para != null) {
                parameters.put(handleAbsolute(para));
            }
        }
        // A failed put is swallowed, and the list JSON is then built without that key.
        try {
            listJSON.put("sessionid", sessionID);
            listJSON.put("parameter", parameters);
        } catch (Exception ignore) {
        }
        return listJSON;
    }

    protected void doOk() {
        if (!checkValid()) {
            doParameterError(getErrorMsg());
            // Error rows are counted among visible parameters only, to match the list rows, while
            // the messages above also cover hidden parameters.
            paraList.getParaAdapter().setErrorList(getErrorIndexes());
            paraList.getParaAdapter().notifyDataSetChanged();
            return;
        }
        this.isValid = true;
        doParameterOK();
    }

    @Override
    public void setSelectListener(final SelectListener selectListener) {
        // The wrapper runs removeFromParent before the caller's callback, and a null
        // selectListener still closes the pane.
        super.setSelectListener(new SelectListener() {
            @Override
            public void onOK(JSONObject value) {
                removeFromParent();
                if (selectListener != null) {
                    selectListener.onOK(value);
                }
            }

            @Override
            public void onCancel() {
                removeFromParent();
                if (selectListener != null) {
                    selectListener.onCancel();
                }
            }
        });
    }

    private void removeFromParent() {
        // Only a ViewGroup parent can remove the view; with no parent, nothing happens.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * 可见的参数, 与列表的行一一对应
     */
    private List<IFParameter> getVisibleParameters() {
        List<IFParameter> visible = new ArrayList<IFParameter>();
        for (IFParameter parameter : paraList.getParameters()) {
            if (parameter.isVisible()) {
                visible.add(parameter);
            }
        }
        return visible;
    }

    @Override
    public void getResult(int requestCode, String value, String realValue) {
        // Example: request code 12 gives index 2, the third visible row. Hidden parameters are
        // skipped, so this is not the index in getParameters.
        int index = requestCode - REQUEST_CODE_OFFSET;
        List<IFParameter> visible = getVisibleParameters();
        // Codes below 10, or past the last visible row, are ignored, so results for other requests
        // change nothing.
        if (index < 0 || index >= visible.size()) {
            return;
        }
        IFParameter parameter = visible.get(index);
        parameter.setValue(value);
        parameter.setRealValue(realValue);
        // Clears the row's error mark whenever a value arrives, even an empty one; the next OK
        // checks it again.
        paraList.getParaAdapter().removeFromErrorList(index);
        // Linkage and value dependencies run with the new real value before the single redraw at
        // the end.
        paraList.doLinkage(parameter, realValue);
        paraList.doValueDep(parameter.getWidgetName(), realValue, value);
        paraList.getParaAdapter().notifyDataSetChanged();
    }

    @Override
    public void doAfterInitial() {
        for (IFParameter parameter : paraList.getParameters()) {
            parameter.fireEvent("afterinit");
        }
    }

    private boolean isBlankRequired(IFParameter parameter) {
        JSONObject options = parameter.getOptions();
        // No options, or no allowBlank key, means a blank is allowed. Only an empty real value
        // counts, whatever the shown value is.
        return options != null && !options.optBoolean("allowBlank", true) && IFStringUtils.isEmpty(parameter.getRealValue());
    }

    @Override
    public boolean checkValid() {
        errorMessages.clear();
        for (IFParameter parameter : paraList.getParameters()) {
            if (isBlankRequired(parameter)) {
                // An empty errorMsg falls back to the localized "fr_para_not_allow_blank" text,
                // formatted with the parameter's mobile title.
                String message = parameter.getOptions().optString("errorMsg");
                if (IFStringUtils.isEmpty(message)) {
                    message = String.format(IFInternationalUtil.getString(getContext(), "fr_para_not_allow_blank"),
                            parameter.getMobileUITitleLabel());
                }
                errorMessages.add(message);
            }
        }
        return errorMessages.isEmpty();
    }

    private ArrayList<Integer> getErrorIndexes() {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        List<IFParameter> visible = getVisibleParameters();
        for (int i = 0; i < visible.size(); i++) {
            if (isBlankRequired(visible.get(i))) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    @Override
    public String getErrorMsg() {
        // One line per failing parameter, in parameter order; empty when the last check passed.
        return IFStringUtils.join("\n", errorMessages);
    }

    @Override
    public JSONObject getResultObject() {
        JSONObject result = new JSONObject();
        for (IFParameter parameter : paraList.getParameters()) {
            // Every parameter, visible or hidden, goes into the result.
            addWidgetResultToJSON(result, parameter);
        }
        return result;
    }

    @Override
    public IFBaseWidget getWidgetByName(String parameterName) {
        return paraList.getParameterByName(parameterName);
    }
}
