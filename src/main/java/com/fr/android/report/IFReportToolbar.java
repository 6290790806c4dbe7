/*
 * Builds a white horizontal bar whose left part holds a previous arrow, a "current/total" text and
 * a next arrow, followed by fixed-size filter, favourite and share icons. The two-argument
 * constructor first lays out the views, then binds the arrows and text to a report through
 * setPageInfo, then attaches the remaining listeners. Every listener looks up the report and its
 * operator when it is clicked, so a click does nothing while either is null. The one-argument
 * constructor builds only the views and leaves every button without a listener.
 */
package com.fr.android.report;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.base.IFTagConstants;
import com.fr.android.parameter.ui.uitools.IFToolBar;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * The bottom bar of a report: previous page, "current/total" (opens the page gallery), next page,
 * then filter, favourite and share.
 */
public class IFReportToolbar extends IFToolBar {

    /**
     * Sizes are in dp and converted by createIcon: a 40dp square with 8dp padding on each side
     * leaves a 24dp area for the image.
     */
    private static final int ICON_SIZE = 40;
    private static final int ICON_PADDING = 8;
    /**
     * Converted to pixels and passed as the offset argument of IFUIHelper.getShareHeight; the
     * width call gets an offset of 0.
     */
    private static final int SHARE_OFFSET = 50;

    /**
     * Read by each click listener at the moment of the click, and replaced by each setPageInfo
     * call.
     */
    private IFReportUI reportUI;
    private LinearLayout pageLayout;
    private TextView pageText;
    private ImageView lastPageButton;
    private ImageView nextPageButton;
    private ImageView shareButton;

    public IFReportToolbar(Context context) {
        super(context);
        // The views must exist before setPageInfo or any listener setter runs, since those
        // dereference pageText and the icons without checks.
        initLayout(context);
    }

    public IFReportToolbar(Context context, IFReportUI reportUI) {
        this(context);
        // Must follow this(context), because it writes into pageText and the arrow buttons that
        // initLayout creates.
        setPageInfo(reportUI);
        initOperatorListeners();
    }

    private void initLayout(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);

        pageLayout = new LinearLayout(context);
        pageLayout.setOrientation(HORIZONTAL);
        pageLayout.setGravity(Gravity.CENTER_VERTICAL);
        pageLayout.setTag(IFTagConstants.PAGE_LINEARLAYOUT);
        // Width 0 with weight 1 makes the page controls take all the width the three icons leave,
        // which pushes the icons to the right end.
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        addView(pageLayout, pageParams);

        lastPageButton = createIcon(context, "fr_report_toolbar_last");
        pageLayout.addView(lastPageButton);
        pageText = new TextView(context);
        pageText.setGravity(Gravity.CENTER);
        pageText.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        pageText.setTextSize(IFUIConstants.TEXT_SIZE_SETTING_PANE_BUTTON);
        pageText.setClickable(true);
        pageLayout.addView(pageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        nextPageButton = createIcon(context, "fr_report_toolbar_next");
        pageLayout.addView(nextPageButton);

        // filterButton and collectButton are not declared in this class, so these are fields
        // inherited from IFToolBar; the tags let other code find each icon by its IFTagConstants
        // value.
        filterButton = createIcon(context, "fr_report_toolbar_filter");
        filterButton.setTag(IFTagConstants.FILTER_IMAGE_VIEW);
        addView(filterButton);
        collectButton = createIcon(context, "fr_report_toolbar_collect");
        collectButton.setTag(IFTagConstants.COLLECT_IMAGE_VIEW);
        addView(collectButton);
        shareButton = createIcon(context, "fr_report_toolbar_share");
        shareButton.setTag(IFTagConstants.SHARE_IMAGE_VIEW);
        addView(shareButton);
    }

    private ImageView createIcon(Context context, String drawableName) {
        ImageView icon = new ImageView(context);
        // Converted from dp on each call, so every icon keeps the same physical size on any screen
        // density.
        int size = IFHelper.dip2px(context, ICON_SIZE);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        int padding = IFHelper.dip2px(context, ICON_PADDING);
        icon.setPadding(padding, padding, padding, padding);
        icon.setImageResource(IFResourceUtil.getDrawableId(context, drawableName));
        icon.setClickable(true);
        return icon;
    }

    /**
     * The buttons act on the report's operator: turn pages, open the gallery, filter, favourite.
     * Share takes a picture of the report.
     */
    private void initOperatorListeners() {
        setOnPageListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportUI != null && reportUI.getOperator() != null) {
                    reportUI.getOperator().showPages();
                }
            }
        });
        setOnFilterListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportUI != null && reportUI.getOperator() != null) {
                    reportUI.getOperator().doFilter();
                }
            }
        });
        setOnCollectListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportUI != null && reportUI.getOperator() != null) {
                    reportUI.getOperator().doCollection();
                }
            }
        });
        setOnShareListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportUI != null) {
                    Context context = getContext();
                    // Width gets an offset of 0 and height an offset of SHARE_OFFSET converted to
                    // pixels; only reportUI is checked here, not its operator.
                    IFUIHelper.doShareScreenHorizontal(IFUIHelper.getShareWidth(context, 0),
                            IFUIHelper.getShareHeight(context, IFHelper.dip2px(context, SHARE_OFFSET)), context, reportUI);
                }
            }
        });
    }

    /**
     * Shows "current/total" of the report and turns its pages with the arrows.
     */
    public void setPageInfo(IFReportUI reportUI) {
        this.reportUI = reportUI;
        // A null report clears the field but keeps the old text and arrow listeners; those
        // listeners then do nothing because they check the field.
        if (reportUI == null) {
            return;
        }
        // Example: page 3 of 10 shows "3/10", while a report that cannot count its pages shows
        // "3/?".
        String total = reportUI.isCanNotCountTotal() ? "?" : String.valueOf(reportUI.getTotalPages());
        pageText.setText(reportUI.getCurPageIndex() + "/" + total);
        // Each call replaces both arrow listeners; they read the field rather than the parameter,
        // so a later setPageInfo redirects them to the new report.
        lastPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IFReportToolbar.this.reportUI != null && IFReportToolbar.this.reportUI.getOperator() != null) {
                    IFReportToolbar.this.reportUI.getOperator().doLastPage();
                }
            }
        });
        nextPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IFReportUI ui = IFReportToolbar.this.reportUI;
                if (ui != null && ui.getOperator() != null) {
                    // The total page count is read at click time and handed to the operator with
                    // the next-page request.
                    ui.getOperator().doNextPage(ui.getTotalPages());
                }
            }
        });
    }

    public void hidePage() {
        // GONE takes the arrows and page text out of layout, so their weighted space disappears as
        // well.
        pageLayout.setVisibility(GONE);
    }

    public void showPage() {
        pageLayout.setVisibility(VISIBLE);
    }

    public void showCollect() {
        collectButton.setVisibility(VISIBLE);
    }

    public void setCollectIcon(int drawableId) {
        ((ImageView) collectButton).setImageResource(drawableId);
    }

    public void setOnShareListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void setOnCollectListener(OnClickListener listener) {
        collectButton.setOnClickListener(listener);
    }

    public void setOnFilterListener(OnClickListener listener) {
        filterButton.setOnClickListener(listener);
    }

    public void setOnPageListener(OnClickListener listener) {
        // The page text is the tap target that opens the page gallery.
        pageText.setOnClickListener(listener);
    }
}
