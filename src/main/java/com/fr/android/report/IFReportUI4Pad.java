/*
 * Builds the tablet report view, which is always treated as landscape: a pad tool bar on top and
 * the report page below it. The constructor first stores the favourite flag, show type and scale.
 * Only when parameters are given does it read them, swap the system action bar for the tool bar
 * and, if page content exists, build the page containers and widgets. The tool bar is built from
 * totalPages, uiTitle and the write type as they stand after initCanNotCountTotal and initParas
 * have run. Its buttons call the operator, the inherited save and submit, or the share path, which
 * renders the page into a bitmap and opens IFShareActivityHorizontal.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.parameter.ui.uitools.IFToolBar4Pad;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFReportShowType;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.IFHorizontalScrollView;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * The report view of a pad: the pad tool bar on top (back, title, pages, filter, favourite,
 * share, save, submit), the page below it.
 */
public class IFReportUI4Pad extends IFReportUI {

    /**
     * Padding in dp on all four sides of the main page, turned into pixels by IFHelper.dip2px in
     * initLayout.
     */
    private static final int PADDING = 2;

    /**
     * Set only in initActionBar, so it stays null (and getTitleUI returns null) when the
     * constructor returns early on null parameters.
     */
    protected IFToolBar4Pad toolBar4Pad;
    /**
     * Read once, while the tool bar is built, to choose the pressed "like" icon; nothing in this
     * class changes it after a collect click.
     */
    protected boolean isFavourite = false;

    public IFReportUI4Pad(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope, String reportTitle,
                          JSONObject paras, String sessionId, IFReportShowType showType, boolean isFavourite,
                          IFHyperLinkDynamicHandler hyperLinkDynamicHandler, int entryInfoId, int showWidth, int showHeight,
                          float currentScale) {
        // The base view is set up before any field here is used, and the fields below are assigned
        // after it returns.
        super(context, jsContext, globalScope, sessionId, reportTitle, entryInfoId, showWidth, showHeight);
        this.isFavourite = isFavourite;
        this.showType = showType;
        this.currentScale = currentScale;
        // With no parameters, the view is left with no tool bar, no page containers and no
        // widgets.
        if (paras == null) {
            return;
        }
        initCanNotCountTotal(paras);
        initParas(paras);
        initActionBar(context);
        // Past this point the tool bar already exists, so a report without page content still
        // shows its tool bar but gets no layout or widgets.
        if (pageContent == null) {
            return;
        }
        initLayout(context);
        initWidget(context, jsContext, globalScope, sessionId, hyperLinkDynamicHandler);
        // Runs last, after the widgets have been created.
        setReportIndex4Grid();
    }

    /**
     * The pad tool bar takes the place of the action bar.
     */
    @Override
    protected void initActionBar(Context context) {
        // The context must be an Activity; any other context fails this cast with a
        // ClassCastException.
        actionBar4Report = ((Activity) context).getActionBar();
        if (actionBar4Report != null) {
            actionBar4Report.hide();
        }
        toolBar4Pad = new IFToolBar4Pad(context, uiTitle);
        // A report of zero or one page gets no page chooser.
        if (totalPages <= 1) {
            toolBar4Pad.hidePage();
        }
        if (isFavourite) {
            toolBar4Pad.setCollectIcon(IFResourceUtil.getDrawableId(context, "icon_like_press"));
        }
        // Shows that are not writeable get neither submit nor save.
        if (!isWriteType()) {
            toolBar4Pad.hideSubmit();
            toolBar4Pad.hideSave();
        }
        initToolBarListeners(context);
        // Vertical orientation stacks the tool bar above whatever is added to this view
        // afterwards.
        setOrientation(LinearLayout.VERTICAL);
        addView(toolBar4Pad);
    }

    /**
     * Only the operator calls are guarded against null; share, save and submit run with no check.
     */
    private void initToolBarListeners(final Context context) {
        // Back on the tool bar does the same as the system back key.
        toolBar4Pad.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });
        toolBar4Pad.setOnPageChooserListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOperator() != null) {
                    getOperator().showPages();
                }
            }
        });
        toolBar4Pad.setOnFilterListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOperator() != null) {
                    getOperator().doFilter();
                }
            }
        });
        toolBar4Pad.setOnCollectListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOperator() != null) {
                    getOperator().doCollection();
                }
            }
        });
        toolBar4Pad.setOnShareListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToShare4Pad();
            }
        });
        toolBar4Pad.setOnSaveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSaveTempData(context);
            }
        });
        toolBar4Pad.setOnSubmitListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    /**
     * Saves a picture of the page and opens the share screen on it.
     */
    private void goToShare4Pad() {
        // Prefers the main page so the picture leaves out the tool bar; if mainBasePage was never
        // created, it falls back to this whole view.
        View page = mainBasePage == null ? this : mainBasePage;
        // A view that is not laid out yet measures 0, and createBitmap throws on a zero width or
        // height, so sharing is skipped.
        if (page.getWidth() <= 0 || page.getHeight() <= 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The page background is set to transparent in initLayout, so painting white first
            // makes empty areas come out white instead of transparent.
            canvas.drawColor(Color.WHITE);
            page.draw(canvas);
            // IFShareActivityHorizontal decodes share.png from the app's private "share"
            // directory, so the picture must be written there before the activity starts.
            IFFileDealer.createSharePicture(context, bitmap);
            context.startActivity(new Intent(context, IFShareActivityHorizontal.class));
        } catch (Exception e) {
            IFLogger.error("Error in share: " + e.getMessage());
        }
    }

    @Override
    protected void initLayout(Context context) {
        // Only creates and configures the containers; none of them is added to this view here.
        sub = new LinearLayout(context);
        sub.setOrientation(LinearLayout.VERTICAL);
        sub.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frozenColLayout = new LinearLayout(context);
        frozenColLayout.setOrientation(LinearLayout.VERTICAL);
        frozenColLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainBasePage = new IFReportMainBasePage(context);
        int padding = IFHelper.dip2px(context, PADDING);
        mainBasePage.setPadding(padding, padding, padding, padding);
        mainBasePage.setOrientation(LinearLayout.HORIZONTAL);
        mainBasePage.setGravity(Gravity.TOP | Gravity.LEFT);
        horizontalScrollView = new IFHorizontalScrollView(context);
        // Over-scroll effects are off, and fillViewport stretches content narrower than the
        // scroller to the scroller's width.
        horizontalScrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        horizontalScrollView.setFillViewport(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initWidget(Context context, org.mozilla.javascript.Context jsContext, Scriptable globalScope,
                              String sessionId, IFHyperLinkDynamicHandler hyperLinkDynamicHandler) {
        // The pad view always builds its widgets with the block variant.
        initAllWidgetWithBlock(context, jsContext, globalScope, sessionId, hyperLinkDynamicHandler);
    }

    @Override
    public IFToolBar4Pad getTitleUI() {
        return toolBar4Pad;
    }

    @Override
    protected boolean isOrientationPortrait() {
        return false;
    }
}
