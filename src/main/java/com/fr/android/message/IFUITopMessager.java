/*
 * Shows a short colored banner across the top of the screen in a full-window dialog and closes it
 * about 1500 ms after it appears. topInfo closes any dialog already showing in the inherited
 * static uiMessager, which IFUIMessager also uses. It then creates and shows a new dialog, builds
 * root/sub/message with init4TopInfo and sets root as the window content. A CountTimer starts when
 * the dialog shows, and currentTimer remembers the newest one so only it may close the dialog.
 * IFUIMessager also calls convertStr for its own messages.
 */
package com.fr.android.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.effects.BaseEffects;
import com.fr.android.effects.Effectstype;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;

public class IFUITopMessager extends IFUIMessageAbstract {

    private static TextView message;
    // 子视图放置
    private static LinearLayout sub;
    // 总视图布局放置
    private static LinearLayout root;
    // 最近一次提示框的倒计时
    private static CountTimer currentTimer;

    /**
     * Run whenever the banner dialog created by the four-argument topInfo is dismissed, whether by
     * its timer or any other way.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * root fills the window but aligns its content to the top, so the full-width colored sub shows
     * as a banner with white text and 15dp vertical padding.
     */
    private static void init4TopInfo(Context context, String info, int color) {
        root = new LinearLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setGravity(Gravity.TOP);

        sub = new LinearLayout(context);
        sub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sub.setBackgroundColor(color);
        sub.setOrientation(LinearLayout.VERTICAL);
        sub.setGravity(Gravity.CENTER_HORIZONTAL);

        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setText(convertStr(info));
        message.setTextSize(17);
        message.setPadding(IFHelper.dip2px(context, 30), IFHelper.dip2px(context, 15), IFHelper.dip2px(context, 30), IFHelper.dip2px(context, 15));
        message.setGravity(Gravity.CENTER);
        message.setClickable(true);
        message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        sub.addView(message);
        root.addView(sub);

        WindowManager.LayoutParams params = uiMessager.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        uiMessager.getWindow().setAttributes(params);
    }

    /**
     * 顶部提示框.
     *
     * @param info message.
     */
    public static void topInfo(Context context, String info, int color) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }
        if (uiMessager != null && uiMessager.isShowing()) {
            uiMessager.dismiss();
        }
        // Stored as currentTimer before showing, so any older timer still running finds it is no
        // longer current and leaves the dialog alone.
        final CountTimer countTimer = currentTimer = new CountTimer(1500, 500);
        uiMessager = new AlertDialog.Builder(context).create();
        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Starting the timer here measures the 1500 ms from when the banner actually
                // appears.
                countTimer.start();
                start(Effectstype.Slidetop);
            }
        });
        uiMessager.show();
        init4TopInfo(context, info, color);
        Window window = uiMessager.getWindow();
        // No window animation and no dimming: the banner slides in through its own effect, and the
        // screen behind keeps its brightness.
        window.setWindowAnimations(0);
        window.setDimAmount(0);
        window.setContentView(root);

        IFLogger.info(info);
    }

    public static void topInfo(Context context, String info, int color, final DismissCallback callback) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }
        if (uiMessager != null && uiMessager.isShowing()) {
            uiMessager.dismiss();
        }
        final CountTimer countTimer = currentTimer = new CountTimer(1500, 500);
        uiMessager = new AlertDialog.Builder(context).create();
        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                countTimer.start();
                start(Effectstype.Slidetop);
            }
        });
        uiMessager.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // callback must not be null, since it runs on every dismiss of this dialog.
                callback.onDismiss();
            }
        });
        uiMessager.show();
        init4TopInfo(context, info, color);
        Window window = uiMessager.getWindow();
        window.setWindowAnimations(0);
        window.setDimAmount(0);
        window.setContentView(root);

        IFLogger.info(info);
    }

    //倒计时类.
    static class CountTimer extends CountDownTimer {
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Example: one banner at 0 ms and another at 1000 ms; the first timer ends near 1500
            // ms but is no longer currentTimer, so only the second timer calls dismiss, near 2500
            // ms.
            if (uiMessager != null && currentTimer == this) {
                dismiss();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * start animation
     *
     * @param type 效果类型
     */
    private static void start(Effectstype type) {
        BaseEffects animator = type.getAnimator();
        animator.setDuration(500);
        animator.start(sub);
    }

    // 把非空字符串开头的第一个回车符去掉
    public static String convertStr(String info) {
        // Only one leading newline is removed, so "\n\nHi" becomes "\nHi"; strings that
        // IFStringUtils.isBlank reports as blank are returned unchanged.
        if (!IFStringUtils.isBlank(info) && info.startsWith("\n")) {
            return info.substring(1);
        }
        return info;
    }
}
