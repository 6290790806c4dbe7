/*
 * Lays out a full-screen vertical column of a title bar, a content area and a bottom toolbar, and
 * lets a single tap on the content show or hide both bars. Every touch first goes through a
 * GestureDetector that calls back into this class. Down, press, tap-up and long-press events reach
 * the children from those callbacks, while moves, ups and multi-pointer events are passed on
 * directly in dispatchTouchEvent. The isClickToolBar flag links the bar click listeners to
 * onSingleTapConfirmed, so a tap that lands on a bar does not toggle the bars a second time.
 * showAll and hideAll treat the title bar's visibility as the shared state, resize the content
 * area and then tell the optional listener.
 */
package com.fr.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fr.android.effects.BaseEffects;
import com.fr.android.effects.Effectstype;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.report.IFReportToolbar;
import com.fr.android.report.IFReportUI;
import com.fr.android.report.IFTopActionViewBar;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.layout.IFFitLayout4PhoneHorizontal;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFTouchEventManager;

/**
 * 内容显示部分
 */
public class IFHorizontalContainer extends LinearLayout implements IFTouchEventManager {
	// 动画时长
	private static final int DURATION = 200;
	// 工具栏占用高度
	private static final int TOOL_HEIGHT = 110;
	// 表单区域
	private static final int FORM_AREA = 80;

	// 顶部按钮
	private IFTopActionViewBar titleBar;
	// 主体容器
	private LinearLayout mainContainer;
	// 底部按钮
	private IFReportToolbar bottomToolbar;
	// 当表单页时判断内容显示区域
	private boolean isForm = false;
	// 是否为点击工具栏
	private boolean isClickToolBar = false;
	// GestureDetector
	private GestureDetector gestureDetector;
	/**
	 * Optional and may be null; it is told only when showAll or hideAll actually changes the bars.
	 */
	private OnShowOrHideToolBarListener showOrHideToolBarListener;

	/**
	 * The three children are built before initListeners runs, because the listeners attach to
	 * titleBar and bottomToolbar and would hit null fields otherwise. isForm decides whether
	 * showAll and hideAll also resize a fit layout placed first in the content area.
	 */
	public IFHorizontalContainer(Context context, String uiTitle, OnShowOrHideToolBarListener listener,boolean isForm) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.showOrHideToolBarListener = listener;
		this.isForm = isForm;
		gestureDetector = new GestureDetector(this);
		initLayout(context, uiTitle);
		initListeners(context);
	}

	/**
	 * Children are added as title bar, content, toolbar, so the vertical LinearLayout stacks them
	 * in that order from top to bottom.
	 */
	private void initLayout(Context context, String uiTitle) {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		// 头部导航

		titleBar = new IFTopActionViewBar(context, uiTitle);
		titleBar.noShowBackText();
		RelativeLayout.LayoutParams titlePara = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 40));
		titlePara.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar.setLayoutParams(titlePara);
		titleBar.setClickable(true);
		this.addView(titleBar);

		// 中间内容

		mainContainer = new LinearLayout(context);
		// The content height is the screen height minus 110 dp, which is more than the 40 dp title
		// bar plus the 50 dp toolbar; on a 1920 px screen at density 2.0 it is 1920 - 220 = 1700
		// px.
		mainContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, IFDeviceUtils.getScreenHeight(context)-
				IFHelper.dip2px(context, TOOL_HEIGHT)));
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		mainContainer.setBackgroundColor(Color.TRANSPARENT);
		this.addView(mainContainer);
		// 底部工具栏

		bottomToolbar = new IFReportToolbar(context);
		RelativeLayout.LayoutParams bottomPara = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 50));
		bottomPara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomToolbar.setLayoutParams(bottomPara);
		// The page and collect buttons start hidden; registerPageButton and registerCollectButton
		// show them again.
		bottomToolbar.hidePage();
		bottomToolbar.hideCollect();
		this.addView(bottomToolbar);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A single-pointer down is not passed to the children here; onDown forwards it once the
		// detector has seen it. Moves, ups and every event of a multi-pointer gesture go straight
		// to the children.
		if (ev.getPointerCount()>1){
			super.dispatchTouchEvent(ev);
		}
        else if (ev.getAction()== MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP){
            super.dispatchTouchEvent(ev);
        }
		// The view answers with the detector's result and drops the children's, so the return
		// values of the gesture callbacks below decide whether this view keeps getting the rest of
		// a gesture.
		return gestureDetector.onTouchEvent(ev);
	}

	/**
	 * Bar clicks set isClickToolBar so the onSingleTapConfirmed that follows skips its toggle; a
	 * title bar click also toggles the bars itself, which hides them, since a bar can only be
	 * tapped while it is visible.
	 */
	private void initListeners(final Context context) {
		bottomToolbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClickToolBar = true;
			}
		});
		titleBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClickToolBar = true;
				changeToolbarVisibility();
			}
		});
		bottomToolbar.setOnShareListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mainContainer.postInvalidate();
				// Both bars are hidden while mainContainer is captured and shown again afterwards;
				// the handler casts context to Activity, so the container must be created with an
				// Activity.
				titleBar.setVisibility(GONE);
				bottomToolbar.setVisibility(GONE);
				DisplayMetrics displaysMetrics = new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
				int width =IFUIHelper.getShareWidth(context, 0);
				int height = IFUIHelper.getShareHeight(context, IFHelper.dip2px(context, FORM_AREA));
				IFUIHelper.doShareScreenHorizontal(width, height,context, mainContainer);
				titleBar.setVisibility(VISIBLE);
				bottomToolbar.setVisibility(VISIBLE);
			}
		});
	}

	/**
	 * Lets outside code mark the current tap as handled so onSingleTapConfirmed leaves the bars
	 * alone; onDown clears the mark when the next gesture starts.
	 */
	public void setClickToolbar() {
		isClickToolBar = true;
	}

	/**
	 * 改变工具栏的显示隐藏
	 */
	public void changeToolbarVisibility() {

		// The title bar's visibility stands for both bars, because showAll and hideAll always
		// change them together.
		if (titleBar.getVisibility() == View.VISIBLE) {
			hideAll();
		} else {
			showAll();
		}
	}

	/**
	 * 显示全部
	 */
	public void showAll() {

		// The guard turns a repeat call into a no-op, so the listener hears only real changes.
		if (titleBar.getVisibility() != View.VISIBLE) {
			// 顶部工具条动画
			startAnim(titleBar, Effectstype.Slidetop);
			titleBar.setVisibility(VISIBLE);
			// 底部工具条动画
			startAnim(bottomToolbar, Effectstype.SlideBottom);
			bottomToolbar.setVisibility(VISIBLE);
			// In form mode the fit layout that is first in the content area gets an absolute
			// height of the screen height minus 80 dp, e.g. 1920 - 160 = 1760 px at density 2.0;
			// hideAll sets it back to 0.
			if(isForm) {
				View view = mainContainer.getChildAt(0);
				if (view != null && view instanceof IFFitLayout4PhoneHorizontal) {
					((IFFitLayout4PhoneHorizontal) view)
							.setAbsHeight(IFDeviceUtils.getScreenHeight(getContext()) - IFHelper.dip2px(getContext(), FORM_AREA));
				}
			}
			// Restores the content height that initLayout set, whereas hideAll gives the content
			// area MATCH_PARENT.
			mainContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, IFDeviceUtils.getScreenHeight(getContext())-
					IFHelper.dip2px(getContext(), TOOL_HEIGHT)));
			if(showOrHideToolBarListener != null) {
				showOrHideToolBarListener.doWhenShowToolBar();
			}
		}
	}

	/**
	 * 隐藏全部
	 */
	public void hideAll() {

		if (titleBar.getVisibility() == View.VISIBLE) {
			// Hiding fades both bars out, while showAll slides them in from the top and the
			// bottom.
			startAnim(titleBar, Effectstype.Fadeout);
			titleBar.setVisibility(View.GONE);
			startAnim(bottomToolbar, Effectstype.Fadeout);
			bottomToolbar.setVisibility(View.GONE);
			if(isForm) {
				View view = mainContainer.getChildAt(0);
				if (view != null && view instanceof IFFitLayout4PhoneHorizontal) {
					((IFFitLayout4PhoneHorizontal) view).setAbsHeight(0);
				}
			}
			mainContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if(showOrHideToolBarListener != null) {
				showOrHideToolBarListener.doWhenHideToolBar();
			}
		}
	}

	/**
	 * 主内容区域加入视图
	 */
	public void setContent(View view) {
		// Views are appended, and in form mode showAll and hideAll look only at the first one.
		mainContainer.addView(view);
	}

	public void registerBackListener(android.view.View.OnClickListener backListener) {
		// A null listener is ignored and any listener set earlier stays in place; the two register
		// methods below follow the same rule.
		if (titleBar != null && backListener != null) {
			titleBar.setOnBackListener(backListener);
		}
	}

	public void registerBtnWithTag(int tag, String resId,
			android.view.View.OnClickListener listener, String testTag) {
		if (titleBar != null && listener != null) {
			titleBar.registerBtnWithTag(tag, resId, listener, testTag);
		}
	}

	public void registerRightImageButton(String sourceId,
			android.view.View.OnClickListener buttonListener, String testTag) {
		if (titleBar != null && buttonListener != null) {
			titleBar.registerRightImageButton(sourceId, buttonListener, testTag);
		}
	}
	/**
	 * 配置底部分页,传递fanreportui对象。
	 */
	public void configurePage(IFReportUI reportUI) {
		bottomToolbar.setPageInfo(reportUI);
	}

	/**
	 * 收藏按钮
	 * 
	 * @param isCollected
	 *            是否已经被收藏了。
	 */
	public void configureCollectIcon(boolean isCollected) {
		// Only switches to the liked icon, so false leaves the current icon as it is. The global
		// setting is checked last, so it hides the button even after registerCollectButton has
		// shown it.
		if (isCollected) {
			bottomToolbar
					.setCollectIcon(IFResourceUtil.getDrawableId(getContext(), "icon_like_press"));
		}
		if (IFContextManager.isNoShowCollectButton()) {
			bottomToolbar.hideCollect();
		}
	}

	/**
	 * 注册收藏按钮
	 */
	public void registerCollectButton(boolean isFavourite,
			OnClickListener collectListener) {
		if (bottomToolbar != null) {
			bottomToolbar.showCollect();
			bottomToolbar.setOnCollectListener(collectListener);
			if (isFavourite) {
				bottomToolbar.setCollectIcon(IFResourceUtil.getDrawableId(getContext(), "icon_like_press"));
			}
		}
	}

	/**
	 * 注册过滤按钮
	 */
	public void registerFilterButton(OnClickListener filterListener) {
		if (bottomToolbar != null) {
			bottomToolbar.hideFilter(false);
			bottomToolbar.setOnFilterListener(filterListener);
		}
	}

	/**
	 * 注册点击分页按钮事件
	 */
	public void registerPageButton(OnClickListener pageListener) {
		if (bottomToolbar != null) {
			bottomToolbar.showPage();
			bottomToolbar.setOnPageListener(pageListener);
		}
	}

	/**
	 * 开始执行动画
	 */
	private void startAnim(View view, Effectstype type) {
		// Each animation runs for DURATION, 200 ms.
		BaseEffects animator = type.getAnimator();
		animator.setDuration(DURATION);
		animator.start(view);
	}

	/**
	 * 获取工具栏
	 */
	public IFReportToolbar getToolBar() {

		return bottomToolbar;
	}

	/**
	 * 获取头部工具栏
	 */
	public IFTopActionViewBar getTitleBar() {

		return titleBar;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
		// A bar click or setClickToolbar during this tap suppresses the toggle, and the flag is
		// cleared either way so the next plain tap toggles again.
		if(!isClickToolBar) {
			changeToolbarVisibility();
		}
		isClickToolBar = false;
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent motionEvent) {
		return false;
	}
	@Override
	public boolean onDown(MotionEvent motionEvent) {
		// 解决点击事件能点击到顶部和底部工具栏
		super.dispatchTouchEvent(motionEvent);
		// Each gesture starts with the flag cleared, so a bar click from an earlier tap cannot
		// suppress this one.
		isClickToolBar = false;
		// While the bars are shown, the down is always claimed.
		if (titleBar.getVisibility() == VISIBLE){
			return true;
		}
		// 当MAINVIEW滑动到顶部的时候，不在响应下拉事件
		if (getScrollY() == 0 && motionEvent.getY() < IFHelper.dip2px(getContext(), 25)) {
			// False here reports the down as unhandled through dispatchTouchEvent, so the parent
			// stops routing this gesture here; the zone is 25 dp, which is 50 px at density 2.0.
			return false;
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {
		super.dispatchTouchEvent(motionEvent);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {


		// 解决点击事件能点击到顶部和底部工具栏
		super.dispatchTouchEvent(motionEvent);
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
		// Moves already reach the children from dispatchTouchEvent; fling forwards the latest
		// event and reports the children's result as the detector's.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {
		// 解决点击事件能点击到顶部和底部工具栏
		super.dispatchTouchEvent(motionEvent);

	}

	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
		return super.dispatchTouchEvent(motionEvent2);
	}

	/**
	 * Called after the bars' visibility and the content height have changed, and never for a call
	 * that found the bars already in the requested state.
	 */
	public interface OnShowOrHideToolBarListener {
		void doWhenShowToolBar();
		void doWhenHideToolBar();
	}

}
