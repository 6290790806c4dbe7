package com.fr.android.parameter.ui.widget;

import android.content.Context;

import com.fr.android.parameter.ui.widget.core.CoreTreeEditor;
import com.fr.android.parameter.ui.widget.core.CoreTreeEditor4BI;
import com.fr.android.parameter.utils.IFParaEditListener;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * BI的下拉树编辑器, 值为所选节点的完整路径(按最高的完整选中节点合并)
 */
public class IFParaTreeComboBox4BIEditor extends IFParaTreeComboBoxEditor {

    /**
     * @param multiChoice 是否多选
     */
    public IFParaTreeComboBox4BIEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                                       String sessionID, IFParaEditListener editListener, boolean multiChoice) {
        super(context, jsCx, scope, options, sessionID, editListener, multiChoice);
    }

    @Override
    protected CoreTreeEditor createTreeEditor(Context context) {
        return new CoreTreeEditor4BI(context);
    }
}
