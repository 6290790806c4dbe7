/*
 * Phone row view for a server list: a vertical inner LinearLayout that fills this view and holds
 * the server name in dark 17 sp text. The getters return the views built here, while the setters
 * only replace the fields and do not touch what is attached.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

public class IFListItem4Phone extends LinearLayout {

    private LinearLayout layout;
    private TextView serverName;
    private TextView url;

    public TextView getServerName() {
        return serverName;
    }

    /**
     * Only swaps the field; the TextView already added to layout stays on screen.
     */
    public void setServerName(TextView serverName) {
        this.serverName = serverName;
    }

    public TextView getUrl() {
        return url;
    }

    public void setUrl(TextView url) {
        this.url = url;
    }

    public IFListItem4Phone(Context context) {
        super(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        serverName = new TextView(context);
        url = new TextView(context);

        serverName.setTextSize(17);
        serverName.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        // A 15 dp left padding indents the name from the row edge.
        serverName.setPadding(IFHelper.dip2px(context, 15), 0, 0, 0);

        LinearLayout.LayoutParams serParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // serParams gives the name the full row width and its own text height.
        layout.addView(serverName, serParams);

        // Centers the name vertically within the row rather than placing it at the top.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Match-parent in both directions makes the inner layout take the whole row, so the
        // centering above uses the full row height.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(layout);
    }
}
