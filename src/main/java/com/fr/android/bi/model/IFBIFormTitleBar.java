/*
 * A header bar for a chart or table widget, with a hidden link hint icon and the title on the left
 * and a settings button on the right. The constructor builds the views, attaches them, wires the
 * button, and hands the widget's dimensions and targets to a settings fragment, in that order.
 * Each step uses views or the fragment created by the step before. Clicking the button swaps that
 * fragment into the activity's container with id 999 and adds it to the back stack. The visited
 * and linkage flags decide whether the link icon shows.
 */
package com.fr.android.bi.model;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.bi.contents.IFReportSettingFragment;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * charts table上面的titleBar
 */
public class IFBIFormTitleBar extends RelativeLayout {

    private LinearLayout leftContainer;
    private ImageView linkIcon;
    private TextView titleView;
    private String titleText;
    private IFReportSettingFragment fragment;
    private ImageView dimensionSettingButton;
    private IFBIWidgetDataModel dataModel;
    /**
     * The button handler casts this to Activity, so the bar must be built with an Activity
     * context.
     */
    private Context context;
    /**
     * The link icon shows only when linkage exists and the widget has not been visited yet.
     */
    private boolean visited = true;
    private boolean hasLinkage = false;

    public IFBIFormTitleBar(Context context, IFBIWidgetDataModel dataModel, String title) {
        super(context);
        this.context = context;
        this.titleText = title;
        this.dataModel = dataModel;
        initWidget(context);
        initLayout(context);
        initListener();
        // This needs a non-null dataModel, because getDimensionsAndTargets is called on it without
        // a check.
        initClickArgs();
    }

    private void initWidget(Context context) {
        // Every item in the bar is 24dp tall, and the settings button is a square of that size.
        int itemHeight = IFHelper.dip2px(context, 24.0F);
        fragment = new IFReportSettingFragment();
        leftContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams leftContainerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        leftContainerLp.addRule(ALIGN_PARENT_LEFT);
        leftContainer.setLayoutParams(leftContainerLp);
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        linkIcon = new ImageView(context);
        linkIcon.setImageDrawable(IFResourceUtil.getDrawableById(context, "fr_icon_link_hint"));
        linkIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linkIcon.setVisibility(GONE);
        titleView = new TextView(context);
        titleView.setText(titleText);
        titleView.setTextSize(12);
        titleView.setTextColor(IFUIConstants.COLOR_WIDGET_TITLE_TEXT);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

        dimensionSettingButton = new ImageView(context);
        dimensionSettingButton.setImageDrawable(IFResourceUtil.getDrawableById(context, "fr_icon_setting"));
        RelativeLayout.LayoutParams settingButtonLp = new RelativeLayout.LayoutParams(itemHeight, itemHeight);
        settingButtonLp.setMargins(0, 0, IFHelper.dip2px(context, 13.0F), 0);
        settingButtonLp.addRule(ALIGN_PARENT_RIGHT);
        dimensionSettingButton.setLayoutParams(settingButtonLp);
    }

    private void initListener() {
        dimensionSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dataModel != null) {
                    FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // titleText is read at click time, so after setTitle the transaction and back
                    // stack entry use the new title as their tag.
                    transaction.replace(999, fragment, titleText);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack(titleText);
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }

    private void initLayout(Context context) {
        leftContainer.addView(linkIcon);
        leftContainer.addView(titleView);
        addView(leftContainer);
        addView(dimensionSettingButton);
    }

    private void initClickArgs() {
        Bundle args = new Bundle();
        // The fragment gets the dimensions and targets as a JSON string under "JSONStr", along
        // with the model object itself.
        args.putString("JSONStr", dataModel.getDimensionsAndTargets().toString());
        fragment.setArguments(args);
        fragment.setDataModel(dataModel);
    }

    public boolean isVisited() {
        return visited;
    }

    /**
     * Setting visited to true always hides the icon. Setting it to false shows the icon only if
     * setHasLinkage(true) was called first.
     */
    public void setVisited(boolean visited) {
        this.visited = visited;
        setLinkIconVisible(hasLinkage && !visited);
    }

    /**
     * Only stores the flag; the icon is not updated until the next setVisited call.
     */
    public void setHasLinkage(boolean hasLinkage) {
        this.hasLinkage = hasLinkage;
    }

    private void setLinkIconVisible(boolean visible) {
        if (visible) {
            linkIcon.setVisibility(VISIBLE);
        } else {
            linkIcon.setVisibility(GONE);
        }
    }



    /**
     * Changes only the shown text and the transaction tag; the fragment's arguments set at
     * construction are not updated.
     */
    public void setTitle(String title){
        this.titleText = title;
        titleView.setText(title);
    }
}
