/*
 * Builds a top bar as a FrameLayout with four stacked layers: a 1dp bottom dividing line, a
 * centered single-line title, a right-aligned row of buttons that callers register, and a left
 * back area. The back area holds an icon and localized return text, plus a close text when more
 * than one drilled activity is recorded. The constructors chain down to the five-argument one,
 * which builds the layers in a fixed order, so later layers draw over earlier ones. Buttons
 * registered by tag are kept in btnMap so each can later be removed on its own. gotoMiniMode and
 * returnNormalMode toggle isMiniMode and play a vertical scale animation that halves or restores
 * the bar height, hiding the back and button areas while mini.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.activity.IFOEMUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.utils.IFContextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 包含：页面回退，标题，右边的自定义按钮的显示控制条
 */

public class IFTopActionViewBar extends FrameLayout {
    /**
     * Title width in dp in portrait only; in landscape the title wraps its text instead, see
     * initTitle.
     */
    public static final int TITLE_WIDTH = 180;
    /**
     * Length in milliseconds of both the shrink and the expand scale animation.
     */
    public final static int DURATION_MILLIS = 600;
    public final static int BTN_TAG_SAVE = 3473 ; // 通用再查询保存按钮tag
    /**
     * Tag value for a submit button; a tag only has to match between registerBtnWithTag and
     * removeBtnWithTag.
     */
    public final static int BTN_TAG_SUBMIT = 308317;
    private TextView titleView;
    private TextView back;
    private LinearLayout backLayout;
    private LinearLayout customRightLayout;
    private TextView close;
    private ImageView backIcon;
    /**
     * Maps a caller-chosen tag to the button registered under it; only registerBtnWithTag adds
     * entries and only removeBtnWithTag removes them.
     */
    private Map<Integer, ImageView> btnMap;
    private ScaleAnimation expandAnimaion;
    private ScaleAnimation shrinkAnimation;
    /**
     * True between gotoMiniMode and returnNormalMode; the flag guards both methods, so a repeated
     * call does not restart an animation or toggle views again.
     */
    boolean isMiniMode = false;

    /**
     * Delegates with an empty title, which then gets the close option, a white background and the
     * grey dividing line.
     */
    public IFTopActionViewBar(Context context) {
        this(context, "");
    }

    public IFTopActionViewBar(Context context, String titleString) {
        this(context, titleString, true);
    }

    public IFTopActionViewBar(Context context, String titleString, boolean useClose) {
        this(context, titleString, useClose, Color.WHITE, IFUIConstants.DIVIDING_LINE_GREY);
    }

    /**
     * Same as the five-argument form with useClose false, so no close text is ever added.
     */
    public IFTopActionViewBar(Context context, String titleString, int backgroundColor, int lineColor) {
        this(context, titleString, false, backgroundColor, lineColor);
    }

    /**
     * The init calls run in this order because FrameLayout draws later children on top: shadow,
     * then title, then the right row, then the back area, which lies above the others where they
     * overlap. btnMap must exist before any registerBtnWithTag call, and initBack also installs
     * the default back action.
     */
    public IFTopActionViewBar(Context context, String titleString, boolean useClose, int color, int lineColor) {
        super(context);
        setBackgroundColor(color);
        btnMap = new HashMap<>();
        initShadow(context, lineColor);
        initTitle(context, titleString);
        initRightCustomLayout(context);
        initBack(context, useClose);
        initAnimation();
    }

    /**
     * A full-size vertical layout with bottom gravity pins a 1dp-high line of lineColor to the
     * bar's bottom edge.
     */
    private void initShadow(Context context, int lineColor) {
        LinearLayout shadowLayout = new LinearLayout(context);
        shadowLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        shadowLayout.setOrientation(LinearLayout.VERTICAL);
        shadowLayout.setGravity(Gravity.BOTTOM);
        ImageView shadow = new ImageView(context);
        shadow.setLayoutParams(new ViewGroup.LayoutParams(-1, IFHelper.dip2px(context, 1)));
        shadow.setBackgroundColor(lineColor);
        shadowLayout.addView(shadow);
        addView(shadowLayout);
    }

    private void initTitle(Context context, String titleString) {
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        // In landscape the title wraps its text; in portrait it is fixed at TITLE_WIDTH dp, so a
        // longer text is cut with a trailing ellipsis by the single-line and END settings below.
        if (IFDeviceUtils.isLandScape(context)) {
            titleView.setLayoutParams(new FrameLayout.LayoutParams(-2, IFHelper.dip2px(context, 50)));
        } else {
            titleView.setLayoutParams(new FrameLayout.LayoutParams(IFHelper.dip2px(getContext(), TITLE_WIDTH), IFHelper.dip2px(context, 50)));
        }

        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setTextSize(18);
        titleView.setText(titleString);

        // When an OEM title font is set, it overrides the default dark 18sp color and size and
        // adds its typeface.
        if (IFOEMUtils.oemTitleFont != null) {
            titleView.setTextColor(IFOEMUtils.oemTitleFont.getColor());
            titleView.setTextSize(IFOEMUtils.oemTitleFont.getSize());
            titleView.setTypeface(IFOEMUtils.oemTitleFont.getFont());
        }
        titleLayout.addView(titleView);
        addView(titleLayout);
    }

    private void initRightCustomLayout(Context context) {
        customRightLayout = new LinearLayout(context);
        customRightLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        customRightLayout.setOrientation(LinearLayout.HORIZONTAL);
        customRightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(customRightLayout);
    }

    /**
     * 通过tag注册按钮
     */
    public void registerBtnWithTag(int tag, String resName, OnClickListener onClickListener, String testTag) {
        // The new button is stored under its tag before it is added. Registering the same tag
        // again replaces the map entry, so only the newest button can be removed by that tag, and
        // the earlier one stays in the row.
        if (null != customRightLayout) {
            ImageView btn = new ImageView(getContext());
            btnMap.put(tag, btn);
            registerRightImageButton(btn, resName, onClickListener, testTag);
        }
    }

    /**
     * 通过tag去除按钮
     */
    public void removeBtnWithTag(int tag) {
        if (null != customRightLayout) {
            // An unknown tag gives null and leaves the row unchanged.
            ImageView btn = btnMap.get(tag);
            if (null != btn) {
                customRightLayout.removeView(btn);
                btnMap.remove(tag);
            }
        }
    }

    /**
     * 删除所有右边的按钮的显示
     */
    public void removeAllRegister() {
        if (null != customRightLayout) {
            // Removes every view in the right row, text buttons and tagged image buttons alike.
            customRightLayout.removeAllViews();
        }
    }

    /**
     * 在右边注册字体按钮
     */
    public void registerRightTextButton(String buttonText, OnClickListener buttonClickListener) {
        TextView customView = new TextView(getContext());
        // A text button takes a fixed 70x50dp cell, the same height as the bar.
        customView.setLayoutParams(new FrameLayout.LayoutParams(IFHelper.dip2px(getContext(), 70), IFHelper.dip2px(getContext(), 50)));
        customView.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        customView.setTextSize(17);
        customView.setGravity(Gravity.CENTER);
        customView.setText(buttonText);
        customView.setClickable(true);
        customView.setOnClickListener(buttonClickListener);
        registerRightButton(customView);
    }

    /**
     * 在右边注册图片按钮
     *
     * @param resName             图片的名字
     * @param onClickListener 点击的监听事件
     */
    public void registerRightImageButton(String resName, OnClickListener onClickListener) {
        registerRightImageButton(new ImageView(getContext()), resName, onClickListener);
    }

    /**
     * 在右边注册图片按钮
     *
     * @param resName 图片的名字
     */
    public void registerRightImageButton(String resName, OnClickListener onClickListener, String testTag) {
        registerRightImageButton(new ImageView(getContext()), resName, onClickListener, testTag);
    }

    /**
     * 注册自定义的图片按钮
     *
     * @param customView          自定义的view
     * @param resName             图片资源的名字
     * @param onClickListener 监听事件
     */
    public void registerRightImageButton(ImageView customView, String resName, OnClickListener onClickListener) {
        // An empty testTag means the view's own tag is left as it was.
        registerRightImageButton(customView, resName, onClickListener, "");
    }

    /**
     * 注册自定义的图片按钮
     *
     * @param customView          自定义的view
     * @param resName             图片资源的名字
     * @param onClickListener 监听事件
     */
    public void registerRightImageButton(ImageView customView, String resName, OnClickListener onClickListener, String testTag) {
        // A 35dp square with 10dp of top and right padding leaves a 25dp image area toward the
        // bottom-left of the cell.
        customView.setLayoutParams(new FrameLayout.LayoutParams(IFHelper.dip2px(getContext(), 35), IFHelper.dip2px(getContext(), 35)));
        customView.setPadding(0, IFHelper.dip2px(getContext(), 10), IFHelper.dip2px(getContext(), 10), 0);
        // resName is resolved by name to a drawable id through IFResourceUtil.
        customView.setImageResource(IFResourceUtil.getDrawableId(getContext(), resName));
        customView.setClickable(true);
        customView.setOnClickListener(onClickListener);
        registerRightButton(customView);
        // The tag is set after the view is added, and only for a non-empty testTag.
        if (IFStringUtils.isNotEmpty(testTag)) {
            customView.setTag(testTag);
        }

    }

    /**
     * Appends the view, so buttons line up left to right in registration order while the row's
     * right gravity keeps the group against the right edge.
     */
    private void registerRightButton(View button) {
        if (null != customRightLayout) {
            customRightLayout.addView(button);

        }
    }


    private void initBack(Context context, boolean useClose) {
        //header回退按钮界面配置
        backLayout = new LinearLayout(context);
        backLayout.setOrientation(LinearLayout.HORIZONTAL);
        backLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        backLayout.setGravity(Gravity.CENTER_VERTICAL);
        backLayout.setTag("page_back_linearLayout");


        addView(backLayout);

        backIcon = new ImageView(context);
        // A 25x40dp icon with 5dp side padding and 9dp top and bottom padding leaves a 15x22dp
        // image.
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(IFHelper.dip2px(context, 25), IFHelper.dip2px(context, 40));
        backIcon.setPadding(IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 9), IFHelper.dip2px(context, 5), IFHelper.dip2px(context, 9));
        backIcon.setLayoutParams(backParams);
        backLayout.setGravity(Gravity.CENTER_VERTICAL);


        backIcon.setImageResource(IFResourceUtil.getDrawableId(context, "icon_leftblue_normal"));


        backLayout.addView(backIcon);


        //返回字样
        back = new TextView(context);
        back.setLayoutParams(new LinearLayout.LayoutParams(
                -2,-1));
        back.setTextSize(17);
        back.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        back.setGravity(Gravity.CENTER_VERTICAL);
        // "fr_return" is resolved by name to a string id, then read through the context in its
        // current locale.
        String returnStr = context.getString(IFResourceUtil.getStringId(context,"fr_return"));
        back.setText(returnStr);
        backLayout.addView(back);
        //如果是展示在有关闭按钮等backBar中
        if (useClose) {
            initCloseButton();
        }

        // The default back action casts the context to Activity and calls onBackPressed, so the
        // bar needs an Activity context unless callers replace the listener through
        // setOnBackListener.
        setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * INVISIBLE, not GONE, so the return text keeps its width in the back row.
     */
    public void noShowBackText() {
        if (back != null) {
            back.setVisibility(View.INVISIBLE);
        }
    }

    private void initCloseButton() {
        // With two drilled activities recorded, the close text appears; with one or none it is
        // never created and close stays null.
        boolean showClose = IFContextManager.getDrilledNum() > 1;
        if (showClose) {
            close = new TextView(getContext());
            close.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            close.setTextSize(17);
            close.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);

            close.setGravity(Gravity.CENTER_VERTICAL);
            close.setPadding(IFHelper.dip2px(getContext(),5),0,0,0);
            String closeStr = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_close"));
            close.setText(closeStr);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the drilled activities first, then records a "Drillclose" feature
                    // node with the monitor.
                    IFContextManager.cleanDrilledActivity();

                    IFMonitor.getInstance().addMonitorNode(IFFeature.createFeature("Drillclose", "drillclose"));
                }
            });
            backLayout.addView(close);
        }
    }

    private void initAnimation() {
        // X stays at 1.0 while Y grows from 0.5 to 1.0 around a pivot at the top edge, so the
        // content unfolds downward.
        expandAnimaion = new ScaleAnimation(1.0f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        expandAnimaion.setDuration(DURATION_MILLIS);
        expandAnimaion.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Restores the full 50dp height when the expand starts, so the growing content has
                // room; the params are LinearLayout ones, sized for a LinearLayout parent.
                IFTopActionViewBar.this.setLayoutParams(new LinearLayout.LayoutParams(-1, IFHelper.dip2px(getContext(), 50)));
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The mirror of the expand: Y goes from 1.0 to 0.5 around the top edge.
        shrinkAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        shrinkAnimation.setDuration(DURATION_MILLIS);
        shrinkAnimation.setAnimationListener(new ScaleAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // After the shrink, the real height is set to half the 50dp pixel value (for
                // example, 150px becomes 75px), so the layout matches the frame the animation
                // ended on.
                IFTopActionViewBar.this.setLayoutParams(new LinearLayout.LayoutParams(-1, IFHelper.dip2px(getContext(), 50) / 2));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void gotoMiniMode() {
        if (!isMiniMode) {
            IFLogger.error("MIN");
            isMiniMode = true;
            // The side areas are hidden before the shrink, so only the title stays visible.
            backLayout.setVisibility(View.GONE);
            customRightLayout.setVisibility(View.GONE);
            setAnimation(shrinkAnimation);
            shrinkAnimation.startNow();
        }
    }

    public void returnNormalMode() {
        if (isMiniMode) {
            IFLogger.error("NORMAL");
            isMiniMode = false;
            // The expand starts before the side areas reappear; the full height is set in the
            // expand listener.
            setAnimation(expandAnimaion);
            expandAnimaion.startNow();
            backLayout.setVisibility(View.VISIBLE);
            customRightLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the default onBackPressed action. The listener sits on the whole back layout, so
     * the icon, the text and the space between them all respond to it.
     */
    public void setOnBackListener(OnClickListener onBackListener) {
        backLayout.setOnClickListener(onBackListener);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }
}
