/*
 * Builds a pad layout in which a server ListView fills the space above an optional bottom "add
 * server" bar. The bar is always created and given id 1, and the list is placed above id 1 with a
 * 20dp bottom margin. The bar is added to the layout only when addName is true.
 * setOnAddClickListener attaches its handler to the bar whether or not the bar was added.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

public class IFServerUI4Pad extends RelativeLayout{

    private ListView serverList;

    public ListView getServerList() {
        return serverList;
    }

    private TextView addServer;

    public IFServerUI4Pad(Context context) {
        // The one-argument constructor always includes the add-server bar.
        this(context,true);
    }

    public IFServerUI4Pad(Context context, boolean addName) {
        super(context);
        serverList = new ListView(context);
        // A 1-pixel transparent divider leaves a thin gap between rows.
        serverList.setDividerHeight(1);
        serverList.setDivider(IFResourceUtil.getDrawableByColorId(context, "transparent"));
        addServer = new TextView(context);
        // Id 1 is the anchor that the list's ABOVE rule refers to.
        addServer.setId(1);
        LayoutParams serParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        serParams.addRule(RelativeLayout.ABOVE,1);
        serParams.setMargins(0, 0, 0, IFHelper.dip2px(context, 20));
        // The bar is 44dp tall and pinned to the parent's bottom edge.
        LayoutParams addParams = new LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 44));
        String addServerStr = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_add_server"));
        addServer.setText(addServerStr);
        addServer.setTextSize(18);
        addServer.setTextColor(IFUIConstants.CENTER_LINE_BACKGROUND);
        addServer.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        addServer.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "add_server_background"));
        addServer.setGravity(Gravity.CENTER);
        addParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
        this.addView(serverList,serParams);
        if(addName){
            this.addView(addServer,addParams);
        }
    }

    public void setOnAddClickListener(View.OnClickListener onOk) {
        if (addServer != null) {
            addServer.setOnClickListener(onOk);
        }
    }
}
