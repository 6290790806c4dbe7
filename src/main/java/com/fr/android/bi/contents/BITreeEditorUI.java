/*
 * Builds a confirm/cancel dialog around a tree combo-box parameter editor. The constructor turns
 * the caller's options into the editor's widget options, points the editor at the server, and
 * wraps it in a full-size layout that becomes the dialog's view. Pressing confirm passes the
 * editor's current value to the supplied listener, and cancel only closes the dialog. Like any
 * AlertDialog.Builder, it shows nothing until show() or create() is called.
 */
package com.fr.android.bi.contents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.parameter.ui.widget.IFParaBaseEditor;
import com.fr.android.parameter.ui.widget.IFParaTreeComboBox4BIEditor;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BITreeEditorUI extends AlertDialog.Builder{
    private LinearLayout root;
    private IFParaBaseEditor editor;

    /**
     * value becomes the editor's initial selection through the widget options, and sessionID goes
     * only to the editor's constructor.
     */
    public BITreeEditorUI(Context context, JSONObject options, String sessionID, String value, final OnOKButtonClickListener onOKButtonClickListener){
        super(context);
        JSONObject widgetOptions = getWidgetOptions(options, value);
        editor = new IFParaTreeComboBox4BIEditor(context, null, null, widgetOptions, sessionID, null, false);
        editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Network requests use the global base server URL and the shared bisessionID, not the
        // sessionID argument.
        editor.setNetworkPara(IFBaseFSConfig.getBaseServerURL(), IFContextManager.bisessionID);
        root = new LinearLayout(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(editor);
        setView(root);
        // Button labels are looked up by resource name at runtime.
        String confirmSure = context.getString(IFResourceUtil.getStringId(context, "fr_confirm_sure"));
        setPositiveButton(confirmSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener, confirm just closes the dialog.
                if(onOKButtonClickListener != null){
                    onOKButtonClickListener.onOkButtonClick(editor.getValue());
                }
            }
        });
        String cancelStr = context.getString(IFResourceUtil.getStringId(context, "fr_cancel"));
        // A null listener means cancel only dismisses the dialog.
        setNegativeButton(cancelStr, null);
    }

    /**
     * Returns null when options is null. Otherwise it builds a new object in which config is
     * renamed to field and name to widgetName, and returnFullPath is always true. Missing keys
     * arrive as empty strings through optString. If a put fails, the error is logged and the
     * partly filled object is still returned.
     */
    private JSONObject getWidgetOptions(JSONObject options, String value){
        JSONObject widgetOptions = new JSONObject();
        if(options == null){
            return null;
        }else {
            try {
                widgetOptions.put("type", options.optString("type"));
                widgetOptions.put("value",value);
                widgetOptions.put("field",options.optString("config"));
                widgetOptions.put("foreignTable",options.optString("foreignTable"));
                widgetOptions.put("rank",options.optString("rank"));
                widgetOptions.put("widgetName",options.optString("name"));
                widgetOptions.put("returnFullPath", true);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }

        }
        return widgetOptions;
    }

    /**
     * Receives the editor's value once the confirm button is pressed.
     */
    public interface OnOKButtonClickListener{
        void onOkButtonClick(String value);
    }
}
