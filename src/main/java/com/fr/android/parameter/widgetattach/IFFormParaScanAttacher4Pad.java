/*
 * Pad version of the scan attacher, forwarding value, text and hint to a QR-icon button editor.
 * The inner editor gets a fixed pixel size, taken once from the first positive-width layout params
 * this attacher receives.
 */
package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.ViewGroup;

import com.fr.android.parameter.widgetattach.attachercompnent.IFParaWidgetAttacherButtonEditor4Pad;
import com.fr.android.stable.IFResourceUtil;

/**
 * 平板上的扫码控件外观
 */
public class IFFormParaScanAttacher4Pad extends IFAbsFormParaWidgetAttacher {

    private IFParaWidgetAttacherButtonEditor4Pad scanText;
    /**
     * 尺寸只传给内部编辑框一次
     */
    private boolean refresh = false;

    public IFFormParaScanAttacher4Pad(Context context) {
        super(context);
        // scanText is still null here and MATCH_PARENT is negative, so the override below does not
        // size the editor yet.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanText = new IFParaWidgetAttacherButtonEditor4Pad(context);
        scanText.setButtonResource(IFResourceUtil.getDrawableId(context, "iocn_qrcode_blue"));
        addView(scanText);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The attacher always takes the new params; only the inner editor's size is gated.
        super.setLayoutParams(params);
        //控件未赋值前是0
        if (scanText != null && !refresh && params.width > 0) {
            // Example: params of 300 by 80 call setSize(300, 80); a later 400 by 80 is applied to
            // the attacher, but the editor keeps 300 by 80.
            scanText.setSize(params.width, params.height);
            refresh = true;
        }
    }

    @Override
    public String getValue() {
        return scanText.getValue();
    }

    @Override
    public void setValue(String value) {
        scanText.setValue(value);
    }

    @Override
    public void setText(String value) {
        scanText.setValue(value);
    }

    @Override
    public void setHint(String hint) {
        scanText.setHint(hint);
    }
}
