/*
 * Holds a report's display attributes: its entry node, title, session, zoom scale, page JSON, show
 * type, favourite flag, entry id and show size.
 */
package com.fr.android.report;

import com.fr.android.base.IFEntryNode;
import com.fr.android.stable.IFReportShowType;

import org.json.JSONObject;

public class IFReportAttr {

    private IFEntryNode node;

    private String title;

    private String session;

    private float currentScale;
    private JSONObject pageJSON;
    private IFReportShowType showType;
    private boolean isFav;
    private int entryinfoid;
    private int showWidth;
    private int showHeight;
}
