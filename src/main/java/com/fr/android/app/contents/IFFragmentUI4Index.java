/*
 * Builds the phone home screen: a white title bar above a three-column grid that fills the
 * remaining height. The title bar centres a single-line title, places a temporary-storage entry on
 * the left and a settings icon on the right that opens the options. The storage entry is visible
 * only while IFAppConfig.isOffLine is set, and checkOffLineButtonsVisible re-reads that flag each
 * time it is called, including from the constructor. Callers fill the grid through getMainPageGrid
 * and set the title with setTitle.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.app.IFOptionsHelper;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.offline.ui.IFTempStoragePage;
import com.fr.android.app.offline.ui.IFTempStoragePage4Pad;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;

/**
 * 手机首页: 标题栏(服务器名称, 选项, 离线时的暂存入口)和根目录的网格
 */
public class IFFragmentUI4Index extends LinearLayout {

    private static final int TITLE_HEIGHT = 50;
    private static final int BUTTON_WIDTH = 60;
    private static final int GRID_COLUMNS = 3;
    private static final int SPACING = 10;

    private TextView titleView;
    private ImageView optionsButton;
    private TextView tempStorageButton;
    private GridView mainPageGrid;

    public IFFragmentUI4Index(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(IFResourceUtil.getDrawableId(context, "body_background"));

        // The title bar has to exist before checkOffLineButtonsVisible runs at the end of the
        // constructor, since that method uses tempStorageButton.
        addView(createTitleBar(context));

        mainPageGrid = new GridView(context);
        mainPageGrid.setNumColumns(GRID_COLUMNS);
        mainPageGrid.setGravity(Gravity.CENTER);
        int spacing = IFHelper.dip2px(context, SPACING);
        // With SPACING 10 the grid gets 10 between columns and 20 between rows. Its padding is 10
        // left, 20 top, 10 right and 10 bottom, all converted by dip2px.
        mainPageGrid.setVerticalSpacing(spacing * 2);
        mainPageGrid.setHorizontalSpacing(spacing);
        mainPageGrid.setPadding(spacing, spacing * 2, spacing, spacing);
        // Zero height with weight 1 lets the grid fill everything below the title bar.
        mainPageGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mainPageGrid);

        checkOffLineButtonsVisible();
    }

    private View createTitleBar(final Context context) {
        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, TITLE_HEIGHT)));

        titleView = new TextView(context);
        titleView.setTextSize(IFUIConstants.TITLE_SIZE);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setGravity(Gravity.CENTER);
        // A long title is cut to one line that ends in an ellipsis.
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Centred in the whole bar rather than between the side buttons.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);
        titleBar.addView(titleView);

        // 离线时显示暂存(离线填报)的入口
        tempStorageButton = new TextView(context);
        tempStorageButton.setGravity(Gravity.CENTER);
        tempStorageButton.setTextSize(IFUIConstants.BUTTON_SIZE);
        tempStorageButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        tempStorageButton.setText(IFInternationalUtil.getString(context, "fr_temp_storage"));
        tempStorageButton.setPadding(IFHelper.dip2px(context, IFUIConstants.PADDING_HORIZONTAL), 0, 0, 0);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tempStorageButton.setLayoutParams(leftParams);
        tempStorageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pad or phone storage page is chosen at click time through
                // IFContextManager.isPad.
                Class page = IFContextManager.isPad() ? IFTempStoragePage4Pad.class : IFTempStoragePage.class;
                getContext().startActivity(new Intent(getContext(), page));
            }
        });
        titleBar.addView(tempStorageButton);

        optionsButton = new ImageView(context);
        optionsButton.setScaleType(ImageView.ScaleType.CENTER);
        optionsButton.setImageResource(IFResourceUtil.getDrawableId(context, "fr_icon_setting"));
        // The icon gets a fixed width of BUTTON_WIDTH (60) and the full bar height. The image is
        // centred without scaling, so the touch area is larger than the icon.
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(IFHelper.dip2px(context, BUTTON_WIDTH), LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        optionsButton.setLayoutParams(rightParams);
        optionsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IFOptionsHelper.doOptionsClick(getContext());
            }
        });
        // 和pad一样: 外部调用且隐藏了选项时不显示
        if (IFWelcome.isOutAppUsing && IFContextManager.isHideOptions()) {
            optionsButton.setVisibility(GONE);
        }
        titleBar.addView(optionsButton);
        return titleBar;
    }

    public GridView getMainPageGrid() {
        return mainPageGrid;
    }

    public void setTitle(String title) {
        // titleView is created in the constructor, so this works any time after construction.
        titleView.setText(title);
    }

    public void checkOffLineButtonsVisible() {
        // The flag is read only here, so the entry reflects a later offline change only after this
        // method is called again.
        tempStorageButton.setVisibility(IFAppConfig.isOffLine ? VISIBLE : GONE);
    }
}
