package com.fr.android.parameter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 平板上的参数界面: 参数列表放在居中的面板里, 周围是遮罩
 */
public class IFParameterUI4Pad extends IFParameterUI4Phone {

    public IFParameterUI4Pad(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject jo, String url,
                             IFReportShowType showType, String entryid) {
        super(context, jsCx, scope, jo, url, showType, entryid);
    }

    @Override
    protected void initLayout(Context context) {
        setBackgroundColor(IFUIConstants.COLOR_MASK);
        setGravity(Gravity.CENTER);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, IFUIConstants.PAD_PARA_WIDTH),
                IFHelper.dip2px(context, IFUIConstants.PAD_DIALOG_HEIGHT)));
        panel.addView(toolbar);
        panel.addView(paraList);
        addView(panel);
    }
}
