/*
 * Tablet form view: a vertical column with a toolbar on top and, below it, a pull-to-refresh
 * wrapper around drawArea, which holds main at the fixed showWidth by showHeight. initLayout
 * builds this tree from the items array of the data, one layout per item, and wires the toolbar
 * buttons to back, filter, collect and share. Sharing draws drawArea into a bitmap, saves it and
 * opens the horizontal share screen. The bubble and layout-refresh link callbacks do nothing here.
 */
package com.fr.android.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.parameter.ui.uitools.IFToolBar;
import com.fr.android.parameter.ui.uitools.IFToolBar4Pad;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.report.IFShareActivityHorizontal;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.layout.IFLayoutFactory;
import com.fr.android.utils.IFContextManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFForm4Pad extends IFForm {
    /**
     * Returned by getBottomBar and shown or hidden by checkToolBarVisible.
     */
    protected IFToolBar4Pad toolbarRight;
    public IFForm4Pad(final Context context,
             final org.mozilla.javascript.Context cx,
             final Scriptable parentScope,
             final String uiTitle,
             final JSONObject data,
             final String sessionID,
             final boolean isFavourite,
             final int entryinfoid,
             final int showWidth,
             final int showHeight) {
        super(context, cx, parentScope, uiTitle, sessionID, isFavourite, entryinfoid, showWidth, showHeight);
        // With null data no views are built, so main, newLayout and the refresh wrapper stay null
        // and the form is blank.
        if (data == null) {
            return;
        }
        initLayout(context, data);
    }

    protected void initLayout(Context context, final JSONObject data) {
        LinearLayout main_parent_4Pad = new LinearLayout(context);
        main_parent_4Pad.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        main_parent_4Pad.setOrientation(LinearLayout.VERTICAL);
        main = new LinearLayout(context);
        // main takes the fixed display size passed to the constructor, not its parent's size.
        main.setLayoutParams(new LayoutParams(showWidth, showHeight));
        main.setOrientation(LinearLayout.VERTICAL);
        // drawArea must exist before the loop, because main is added to it and it is the view
        // drawn when sharing.
        initDrawArea(context);

        toolbarRight = new IFToolBar4Pad(getContext(), uiTitle);
        // Submit and page buttons are hidden; a favourite starts with the pressed like icon, and
        // the collect button is hidden entirely when IFContextManager asks for it.
        toolbarRight.hideSubmit();
        toolbarRight.hidePage();
        if (isFavourite) {
            toolbarRight.setCollectIcon(IFResourceUtil.getDrawableId(context, "icon_like_press"));
        }

        if (IFContextManager.isNoShowCollectButton()) {
            toolbarRight.hideCollect();
        }
        main_parent_4Pad.addView(toolbarRight);
        initClickListener();
        JSONArray items = data.optJSONArray("items");
        JSONObject widgetBackground;

        // Without an items array the method returns here, before main goes into drawArea and
        // before the column is added to this view, so pull2RefreshLayout stays null and the
        // refresh setters do nothing.
        if (items == null) {
            return;
        }

        widgetBackground = getWidgetBackground(items);

        // Each item with an el object becomes its own layout stacked in main; newLayout ends up
        // pointing at the last one, which is the one getResult and onFragReturn reach.
        for (int i = 0; i < items.length(); i++) {
            JSONObject el = items.optJSONObject(i).optJSONObject("el");
            if (el != null) {
                //使用IFLayoutFactory来根据返回的json动态初始化layout
                newLayout = IFLayoutFactory.createLayout(context, jsCx, parentScope, el, sessionID, entryinfoid, showWidth, showHeight);
                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                newLayout.setLayoutParams(dp);
                // Passes this form, as the IFWidgetLinkHandler, to the layout.
                newLayout.setHandler(this);
                main.addView(newLayout);
                // With a BODY background the layout is made transparent, so the background handed
                // to the refresh wrapper below shows through.
                if (widgetBackground != null) {
                    newLayout.setBackgroundColor(0);
                }
            } else { //兼容旧格式
                // Items in the old format are rebuilt from the whole data. Layouts from earlier
                // items stay in main, and the loop stops here so the attach steps below still run.
                oldFromCompat(data);
                break;
            }
        }

        drawArea.addView(main);

        // The wrapper is created only now, once main sits in drawArea, so it wraps the finished
        // content together with the BODY background.
        initRefreshLayout();
        pull2RefreshLayout.addRefreshViewWithBackground(drawArea, widgetBackground);
        main_parent_4Pad.addView(pull2RefreshLayout);
        this.addView(main_parent_4Pad);
    }

    protected void initClickListener() {
        // The back button casts the context to Activity, and the page chooser button has an empty
        // handler.
        toolbarRight.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        toolbarRight.setOnPageChooserListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        toolbarRight.setOnFilterListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doFilter();
            }
        });
        toolbarRight.setOnCollectListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doCollection();
            }
        });
        toolbarRight.setOnShareListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToShare4Pad();
            }
        });
    }

    /**
     * Runs only once drawArea exists. The bitmap size comes from IFUIHelper, with the toolbar
     * height passed for the height, and ARGB_4444 takes 2 bytes per pixel. The bitmap is recycled
     * straight after createSharePicture, so that call must be done with it before it returns; the
     * share screen then opens with no transition animation.
     */
    private void goToShare4Pad() {
        if (drawArea != null) {
            drawArea.postInvalidate();
            Context context = getContext();
            Bitmap bitmap = Bitmap.createBitmap(IFUIHelper.getShareWidth(context, 0), IFUIHelper.getShareHeight(context, toolbarRight.getHeight()), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            drawArea.draw(canvas);
            IFFileDealer.createSharePicture(getContext(), bitmap);
            bitmap.recycle();
            Intent intent = new Intent();
            intent.setClass(getContext(), IFShareActivityHorizontal.class);
            getContext().startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Subclasses can override this to supply another container; initLayout calls it before any
     * view is added to drawArea.
     */
    protected void initDrawArea(Context context) {
        this.drawArea = new LinearLayout(context);
    }

    /**
     * Same as the base version, except the params are made only when the factory returned a
     * layout.
     */
    @Override
    protected void oldFromCompat(JSONObject data) {
        newLayout = IFLayoutFactory.createLayout(getContext(), jsCx, parentScope, data, sessionID, entryinfoid, showWidth, showHeight);
        if (newLayout != null) {
            LayoutParams dp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            newLayout.setLayoutParams(dp);
            main.addView(newLayout);
        }
    }

    @Override
    public IFToolBar getBottomBar() {
        return this.toolbarRight;
    }


    /**
     * Reports the form as not portrait.
     */
    @Override
    protected boolean isOrientationPortrait() {
        return false;
    }

    /**
     * These link callbacks are no-ops here, so bubbles and per-widget layout refreshes never
     * appear on this form.
     */
    @Override
    public void doMakeNotificationBubble(List<String> fromWidgets) {}

    @Override
    public void doClickBubble() {}

    @Override
    public void doRefreshLayout(String widgetName) {}

    /**
     * GONE rather than INVISIBLE, so a hidden toolbar gives its space to the content below.
     */
    @Override
    public void checkToolBarVisible(boolean isVisible) {
        if (toolbarRight != null) {
            toolbarRight.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
}
