/*
 * Tablet row view for a server list, 44 dp high and built in code. An inner RelativeLayout holds
 * the server name, which ends where a detail icon begins at the right edge. After it in this
 * horizontal row sits an 80 dp red delete label that starts hidden. Getters let an adapter reach
 * the three child views. The setters only replace the field, so the views already attached stay in
 * place.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

public class IFListItem4Pad extends LinearLayout{

    private RelativeLayout layout;
    private TextView serverName;
    private ImageView detail;
    private TextView delete;

    public TextView getServerName() {
        return serverName;
    }

    public void setServerName(TextView serverName) {
        this.serverName = serverName;
    }

    public ImageView getDetail() {
        return detail;
    }

    public void setDetail(ImageView detail) {
        this.detail = detail;
    }

    public TextView getDelete() {
        return delete;
    }

    public void setDelete(TextView delete) {
        this.delete = delete;
    }

    public IFListItem4Pad(Context context) {
        super(context);
        // AbsListView params are used because a ListView expects its row children to carry that
        // type. The row height is fixed at 44 dp.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 44)));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT);
        layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        serverName = new TextView(context);
        serverName.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        serverName.setTextSize(18);
        serverName.setGravity(Gravity.CENTER_VERTICAL);
        detail = new ImageView(context);
        delete = new TextView(context);
        // Id 1 is the anchor that the LEFT_OF rule below points to, so this id and that rule must
        // change together.
        detail.setId(1);
        detail.setImageResource(IFResourceUtil.getDrawableId(context, "icon_info_normal"));
        // GONE keeps the delete label from taking any space until a caller makes it visible.
        delete.setVisibility(View.GONE);
        String deleteStr = context.getString(IFResourceUtil.getStringId(context, "fr_delete"));
        delete.setText(deleteStr);
        delete.setTextSize(19);
        delete.setBackgroundColor(Color.RED);
        delete.setTextColor(Color.WHITE);
        delete.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams serParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Stretches the name from the left edge up to the detail icon, so long names never run
        // under the icon.
        serParams.addRule(RelativeLayout.LEFT_OF, 1);
        serverName.setLayoutParams(serParams);
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        detailParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        detailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        // Keeps a 13 dp gap between the icon and the row's right edge; the icon is vertically
        // centered.
        detailParams.setMargins(0, 0, IFHelper.dip2px(context, 13), 0);
        detail.setLayoutParams(detailParams);
        layout.addView(serverName);
        layout.addView(detail);
        // Plain LinearLayout params because delete is a direct child of this horizontal row: 80 dp
        // wide and full row height.
        delete.setLayoutParams(new LayoutParams(IFHelper.dip2px(context, 80), LayoutParams.MATCH_PARENT));

        addView(layout);
        addView(delete);
    }
}
