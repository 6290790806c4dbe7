/*
 * Shows a scan-code field. When it is enabled and online, a click fires the widget's click scripts
 * and opens a scanning activity: portrait on phones, horizontal on pads or in landscape. Before
 * the activity opens, a broadcast receiver is registered under SCAN_TEXT. When the scan ends, the
 * receiver writes the scanResult extra into the field, broadcasts a return to the content screen
 * and unregisters itself. Value, text, visibility and enabled state go straight to the scanCodeBox
 * view. The minimum height scales with the configured line count and font size.
 */
package com.fr.android.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.ui.widget.core.IFTextScanActivity;
import com.fr.android.parameter.ui.widget.core.IFTextScanHorizontalActivity;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.parameter.widgetattach.IFAbsFormParaWidgetAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaScanAttacher;
import com.fr.android.parameter.widgetattach.IFFormParaScanAttacher4Pad;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IFContextManager;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFScan extends IFWidget {
    protected IFAbsFormParaWidgetAttacher scanCodeBox;
    private int lines = 0; // 判断多行模式下的行数
    private float fontsRatio = 1.0f; // 字号比例
    /**
     * At this many lines or more, getWidgetMinimumInitHeight returns 0 instead of a scaled height.
     */
    private static final int MAX_LINE = 10;
    public IFScan(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid, boolean appRelayout) {
        super(context, jsCx, parentScope, options, sessionID, entryinfoid, appRelayout);
        // Needed again after super(): the base constructor already called createRenderer, but this
        // class's field initializers run afterwards and reset lines to 0 and fontsRatio to 1.0.
        initScanLine(context, options);
    }

    @Override
    protected View createRenderer(final Context context, org.mozilla.javascript.Context jsCx,
                                  JSONObject options) {
        initScanLine(context, options);
        if (scanCodeBox == null) {
            if (usePadLayoutView()) {
                scanCodeBox = new IFFormParaScanAttacher4Pad(context);
            } else {
                scanCodeBox = new IFFormParaScanAttacher(context);
            }
            (scanCodeBox).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the inherited enable flag, which comes from the disabled option; the
                    // box's own enabled state is not consulted here.
                    if (!enable) {
                        return;
                    }
                    // On a temporary page or offline, only a toast is shown: no click scripts run
                    // and no scanner opens.
                    if (IFContextManager.isFromTempPage() || IFAppConfig.isOffLine) {
                        IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_widget_disabled"), IFUIConstants.TOAST_LENGTH_SHORT);
                    } else {
                        fireEventWithThisChange("click");
                        startScanActivity(context);
                    }
                }
            });
            scanCodeBox.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scanCodeBox.setValue(options.optString("value"));
            scanCodeBox.setHint(options.optString("watermark"));
        }
        return scanCodeBox;
    }

    // 打开扫描界面
    private void startScanActivity(Context context){
        // Registered before the activity starts so the result broadcast has a receiver; the
        // receiver unregisters itself once it fires, so each click registers it anew.
        IFBroadCastManager.register(context, "SCAN_TEXT", scanEndReceiver);
        // Only a phone in portrait gets the vertical scanner; pads and landscape phones get the
        // horizontal one.
        if (!IFDeviceUtils.isPad() && !IFDeviceUtils.isLandScape(context)) {
            Intent intent = new Intent(context, IFTextScanActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, IFTextScanHorizontalActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public String getText() {
        return scanCodeBox.getValue();
    }

    @Override
    public void setText(String text) {
        scanCodeBox.setText(text);
    }
    
    @Override
    public void setValue(String value) {
    	scanCodeBox.setValue(value);
    }
    
    @Override
    public String getValue() {
    	return scanCodeBox.getValue();
    }



    private void initScanLine(Context context, JSONObject options) {
        lines = IFUIHelper.getLineCount(context, options);
        // A fontsize of 34 gives 34 / 17.0 = 2.0; a missing fontsize defaults to 17, giving 1.0.
        fontsRatio = options.optInt("fontsize", 17) / 17.0f;
    }

    @Override
    public int getWidgetMinimumInitHeight() {
        int wtfHeight = IFHelper.dip2px(getContext(), 40.0f);
        if (lines >= MAX_LINE) {
            return 0;
        }
        // Example: if 40dp converts to 80px, fontsRatio 2.0 and 3 lines return 480; 0 lines give
        // 0, and the cast drops any fraction.
        return (int) (wtfHeight * fontsRatio * lines);
    }

    @Override
    public boolean hasEditor() {
        return false;
    }

    @Override
    public void setVisible(boolean visible) {
        // Unlike the base setVisible, this leaves the visible and enable fields untouched;
        // INVISIBLE keeps the box's layout space.
        scanCodeBox.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);;
    }

    @Override
    public boolean isVisible() {
        return scanCodeBox.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isEnable() {
        return scanCodeBox.isEnabled();
    }

    @Override
    public void setEnable(boolean enable) {
        scanCodeBox.setEnabled(enable);
    }

    @Override
    public boolean concretHeight() {
        return true;
    }

    // 扫描二维码广播接收器
    protected IFBroadcastReceiver scanEndReceiver = new IFBroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // If the extra is absent this is null, and it is still written as both value and
                // text.
                String scanResult = intent.getStringExtra("scanResult");
                setValue(scanResult);
                setText(scanResult);
            }
            // 发送广播
            Intent tmpIntent = new Intent();
            tmpIntent.putExtra("back_type", "back_to_main");
            tmpIntent.putExtra("fragTag", widgetName);
            // The action name ends with this context's toString(), so the broadcast goes to the
            // receiver registered for that exact string; fragTag carries this widget's name.
            IFBroadCastManager.sendBroadCast(context, tmpIntent, "back_to_content_ui"+context.toString());
            if (context != null) {
                IFBroadCastManager.unregister(context, scanEndReceiver);
            }
        }
    };

}
