/*
 * Builds a pull-to-refresh screen as a FrameLayout that stacks a white hint strip under a
 * full-size inner container, and hands the hint to the container so the container can work it
 * while the user pulls. Content goes in through the addRefresh methods, which clear the inner
 * container and re-add one shared vertical LinearLayout holding the given view and an optional
 * background. The listener, enabled state, scroll-status listener and refresh exit calls are all
 * passed on to the inner container, each behind a null check. exitRefresh also shows a top message
 * whose text and colour depend on whether the refresh succeeded.
 */
package com.fr.android.ui.pull2refresh;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.report.IFVerticalScrollStatusListener;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import org.json.JSONObject;

/**
 * 下拉刷新界面
 */
public class IFPull2RefreshLayout extends FrameLayout {

    /**
     * 第一部分：顶部提示条
     */
    private IFPull2RefreshHintLayout hintLayout;

    /**
     * 第二部分：自定义下拉刷新容器
     */
    private IFPull2RefreshInnerContainer pull2RefreshContainer;

    /**
     * 添加在下拉刷新容器中的LinearLayout容器，用于动态添加背景和UI
     */
    private LinearLayout containerView;

    public IFPull2RefreshLayout(Context context) {
        super(context);
        // 构造完整的下拉刷新界面
        initTopHint();
        // The hint must be built first, because initInnerContainer passes hintLayout to
        // setTopHint; swapping the two calls would hand it null.
        initInnerContainer();
    }

    private void initTopHint() {
        // 顶部的提示条
        hintLayout = new IFPull2RefreshHintLayout(getContext());
        // The height is the pixel value of 75dp, doubled. LinearLayout params are given to a
        // FrameLayout child, so FrameLayout turns them into its own params when the view is added,
        // keeping the width and height.
        hintLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 75) * 2));
        hintLayout.setBackgroundColor(Color.WHITE);
        addView(hintLayout);
    }

    private void initInnerContainer() {
        // 自定义下拉刷新容器
        pull2RefreshContainer = new IFPull2RefreshInnerContainer(getContext());
        // It fills the whole layout and is added after the hint, so it draws over the hint strip.
        pull2RefreshContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // This gives the container the strip it drives during a pull, and it relies on initTopHint
        // having run.
        pull2RefreshContainer.setTopHint(hintLayout);
        // Focusable in touch mode, so the container can take focus when it is touched.
        pull2RefreshContainer.setFocusableInTouchMode(true);
        pull2RefreshContainer.setFocusable(true);
        addView(pull2RefreshContainer);
    }

    /**
     * 添加需要刷新的组件
     *
     * @param view 需要添加的组件
     */
    public void addRefreshViewWithBackground(View view) {
        // Goes through the two-argument path, which uses the packaged fr_index_background drawable
        // rather than a JSON-described one.
        addRefreshView4Background(view, true);
    }

    /**
     * 添加需要刷新的组件，使用指定的背景
     *
     * @param view 需要添加的组件
     */
    public void addRefreshViewWithBackground(View view, JSONObject bgJSON) {
        // bgJSON ends up in an IFFormUIBackgroundPane that becomes the container background.
        addRefreshView4Background(view, true, bgJSON);
    }

    /**
     * 添加需要刷新的组件，无背景
     *
     * @param view 需要添加的组件
     */
    public void addRefreshViewNoBackground(View view) {
        // Same path with hasBackground false, so any earlier background is cleared.
        addRefreshView4Background(view, false);
    }

    /**
     * 根据是否使用背景更新容器LinearLayout
     */
    private void renewContainerView(View view, boolean hasBackground, JSONObject bgJSON) {
        // containerView is created once and reused by every later call; only its child and
        // background change.
        if (containerView == null) {
            containerView = new LinearLayout(getContext());
            containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            containerView.setOrientation(LinearLayout.VERTICAL);
        }

        // Clearing first keeps exactly one content view inside, so each call replaces the previous
        // view.
        containerView.removeAllViews();
        containerView.addView(view);
        // 背景是否显示
        if (hasBackground) {
            // The background is drawn by IFFormUIBackgroundPane from bgJSON.
            containerView.setBackgroundDrawable(new IFFormUIBackgroundPane(bgJSON));
        } else {
            // Null removes a background left by an earlier call with hasBackground true.
            containerView.setBackgroundDrawable(null);
        }
    }

    /**
     * 根据是否使用背景更新容器LinearLayout
     */
    private void renewContainerView(View view, boolean hasBackground) {
        // Same lazy creation as the JSON overload, so both overloads fill the same containerView
        // instance.
        if (containerView == null) {
            containerView = new LinearLayout(getContext());
            containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            containerView.setOrientation(LinearLayout.VERTICAL);
        }

        containerView.removeAllViews();
        containerView.addView(view);
        // 背景是否显示
        if (hasBackground) {
            // The drawable is looked up by name at run time through IFResourceUtil.
            containerView.setBackgroundResource(IFResourceUtil.getDrawableId(getContext(), "fr_index_background"));
        } else {
            containerView.setBackgroundDrawable(null);
        }
    }


    /**
     * 添加需要刷新的组件
     *
     * @param view 需要添加的组件
     */
    public void addRefreshView4Background(View view, boolean hasBackground) {
        // 把之前的子背景和UI移除
        if (pull2RefreshContainer != null) {
            // This detaches the previous containerView before it is added again. Adding a view
            // that still has a parent would throw in ViewGroup.addView.
            pull2RefreshContainer.removeAllViews();
            // 动态更新容器中的背景和UI
            renewContainerView(view, hasBackground);
            //添加组件
            pull2RefreshContainer.addView(containerView);
        }
    }

    /**
     * Same steps as the two-argument version, but the background is built from bgJSON; with
     * hasBackground false, bgJSON is ignored.
     */
    public void addRefreshView4Background(View view, boolean hasBackground, JSONObject bgJSON) {
        // 把之前的子背景和UI移除
        if (pull2RefreshContainer != null) {
            // Same order as the other overload: detach, refill, then re-attach.
            pull2RefreshContainer.removeAllViews();
            // 动态更新容器中的背景和UI
            renewContainerView(view, hasBackground, bgJSON);

            //添加组件
            pull2RefreshContainer.addView(containerView);
        }
    }

    /**
     * 设置刷新监听类
     */
    public void setRefreshListener(IFPull2RefreshListener listener) {
        if (pull2RefreshContainer != null) {
            pull2RefreshContainer.setRefreshListener(listener);
        }
    }

    /**
     * 刷新完成，退出刷新状态， 并显示刷新结果的提示
     */
    public void exitRefresh(boolean succeeded) {
        if (pull2RefreshContainer != null) {
            pull2RefreshContainer.exitRefresh(succeeded);
        }
        // The message is shown even if the container is null. succeeded picks both the string
        // resource and the colour constant, blue for success and red for failure.
        if (succeeded) {
            String refreshStr = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_refresh_succeeded"));
            IFUITopMessager.topInfo(getContext(), refreshStr, IFUIConstants.TEXT_COLOR_BLUE);
        } else {
            String refreshStr = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_refresh_failed"));
            IFUITopMessager.topInfo(getContext(), refreshStr, IFUIConstants.TEXT_COLOR_RED);
        }
    }

    /**
     * 取消刷新
     */
    public void cancelRefresh() {
        if (pull2RefreshContainer != null) {
            // Ends the refresh the same way a successful exitRefresh does, but shows no top
            // message.
            pull2RefreshContainer.exitRefresh(true);
        }
    }

    /**
     * 清除在刷新过程中控件的所有状态
     */
    public void clearStatus() {
        if (pull2RefreshContainer != null) {
            // Uses the container's immediate exit rather than exitRefresh, so the refresh state is
            // dropped at once.
            pull2RefreshContainer.exitRefreshImmediate();
        }
    }

    /**
     * super is not called, so only the inner container's enabled state changes and this
     * FrameLayout keeps its own.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pull2RefreshContainer != null) {
            pull2RefreshContainer.setEnabled(enabled);
        }
    }

    public void setVerticalScrollStatusListener(IFVerticalScrollStatusListener verticalScrollStatusListener) {
        if (pull2RefreshContainer != null) {
            pull2RefreshContainer.setVerticalScrollStatusListener(verticalScrollStatusListener);
        }
    }

    /**
     * 设置刷新提示窗口变小
     */
    public void setSmallHintHeight() {
        // Only the hint strip is told to use its small height; the container is not touched.
        if (hintLayout != null) {
            hintLayout.setUseSmallHeight();
        }
    }

}
