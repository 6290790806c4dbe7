/*
 * Shows the dimension and target settings pane as a fragment with a title bar holding back and
 * done buttons. onCreate parses the JSONStr argument into options, and the settings body built
 * from them is horizontal or vertical depending on device and orientation. Done hands the body's
 * field info to the data model set through setDataModel, if there is one. Both buttons then pop
 * the fragment back stack.
 */
package com.fr.android.bi.contents;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IFReportSettingFragment extends Fragment {
    /**
     * Built once and reused, so recreating the view keeps the same body and its edits.
     */
    private View rootContainer;
    private JSONObject options;
    private TextView backButton;
    private TextView okButton;
    private IFReportSettingUI body;
    private IFBIWidgetDataModel dataModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, since getArguments() is read directly. An absent
        // or empty JSONStr gives empty options. A string that fails to parse leaves options null
        // and only logs the error.
        String jsonStr = getArguments().getString("JSONStr", "");
        if(!IFStringUtils.isEmpty(jsonStr)) {
            try {
                options = new JSONObject(jsonStr);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }else{
            options = new JSONObject();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree and listeners are created on the first call only; later calls return the
        // same view.
        if(rootContainer == null){
            rootContainer = createRootContainer();
            initListener();
        }
        return rootContainer;
    }

    private View createRootContainer(){
        Context context = this.getActivity();
        LinearLayout container = new LinearLayout(context){
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Returning true consumes every touch that reaches the pane, so touches do not
                // fall through to views behind the fragment.
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(IFUIConstants.MAIN_PAGE_SHADOW);
        LinearLayout settingPane = new LinearLayout(context);
        settingPane.setOrientation(LinearLayout.VERTICAL);
        settingPane.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams settingPaneLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The 10/30/10/10 dp margins leave the shadow background visible around the pane.
        settingPaneLp.setMargins(IFHelper.dip2px(context, 10), IFHelper.dip2px(context, 30), IFHelper.dip2px(context, 10), IFHelper.dip2px(context, 10));
        settingPane.setLayoutParams(settingPaneLp);
        settingPane.addView(createTitleBar(context));
        // Tablets and landscape screens get the horizontal layout.
        if(IFContextManager.isPad() || IFDeviceUtils.isLandScape(getActivity())) {
            body = new IFReportSettingUIHorizontal(context, options);
        }else {
            body = new IFReportSettingUI(context, options);
        }
        if(body != null){
            body.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            body.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_dimension_setting_body_bg"));
            settingPane.addView(body);
        }
        container.addView(settingPane);
        return container;
    }

    /**
     * Places back at the left, the title in the center, done at the right and a 1 dp border line
     * at the bottom. It also stores both buttons in fields that initListener needs, so it must run
     * first.
     */
    private View createTitleBar(Context context){
        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 40)));
        titleBar.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_dimension_setting_titlebar_bg"));
        backButton = new TextView(context);
        backButton.setText(IFResourceUtil.getStringId(context, "fr_return"));
        backButton.setTextColor(Color.WHITE);
        backButton.setTextSize(15.0f);
        RelativeLayout.LayoutParams returnBtnLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        returnBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        returnBtnLp.addRule(RelativeLayout.CENTER_VERTICAL);
        returnBtnLp.setMargins(IFHelper.dip2px(context, 15), 0, 0, 0);
        backButton.setLayoutParams(returnBtnLp);
        okButton = new TextView(context);
        okButton.setText(IFResourceUtil.getStringId(context, "fr_completed"));
        okButton.setTextColor(Color.WHITE);
        okButton.setTextSize(15.0f);
        RelativeLayout.LayoutParams okBtnLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        okBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okBtnLp.addRule(RelativeLayout.CENTER_VERTICAL);
        okBtnLp.setMargins(0, 0, IFHelper.dip2px(context, 15), 0);
        okButton.setLayoutParams(okBtnLp);
        TextView titleTextView = new TextView(context);
        titleTextView.setText(IFInternationalUtil.getString(context, "fr_bi_target_and_dimension_setting"));
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(17.0f);
        RelativeLayout.LayoutParams titleTextViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTextView.setLayoutParams(titleTextViewLp);
        ImageView bottomLine = new ImageView(context);
        bottomLine.setBackgroundColor(IFUIConstants.COLOR_DIMENSIONS_SETTING_PANE_TITLEBAR_BORDER);
        RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 1));
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLine.setLayoutParams(bottomLp);
        titleBar.addView(backButton);
        titleBar.addView(titleTextView);
        titleBar.addView(okButton);
        titleBar.addView(bottomLine);
        return titleBar;
    }

    /**
     * Must run after createRootContainer, which creates the buttons it binds.
     */
    private void initListener(){
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The widget takes the fields as now ordered and selected, and reloads with them.
                if (dataModel != null && body != null) {
                    dataModel.changeDimensionsAndTargets(body.getFieldInfo());
                }
                backToContentUI();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToContentUI();
            }
        });
    }

    /**
     * 设置完成时由它改变组件的维度和指标
     */
    public void setDataModel(IFBIWidgetDataModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Immediately pops the top back stack entry. Does nothing when the fragment has no activity,
     * and logs any exception instead of throwing it.
     */
    private void backToContentUI() {
        Activity currentActivity = getActivity();
        if(currentActivity != null) {
            FragmentManager fragmentManager = currentActivity.getFragmentManager();
            try {
                fragmentManager.popBackStackImmediate();
            } catch (Exception e){
                IFLogger.error(e.getMessage());
            }
        }
    }

}
