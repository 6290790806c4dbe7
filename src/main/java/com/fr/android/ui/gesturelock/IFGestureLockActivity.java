/*
 * Runs a gesture-password screen in one of two modes chosen from the intent. In setting mode the
 * user must draw the same gesture twice. In unlocking mode a SHA-256 hex digest of the drawing is
 * compared with the stored digest. Drawings arrive through the lock view's OnDrawingListener and
 * are routed by setGesture to onSetGesture or onUnlock, which share firstGesture and errorTimes.
 * Every outcome passes through finishWithResult or onBackPressed, and with relogin set the screen
 * opens a server page instead of returning a result. Digests live in one private SharedPreferences
 * file keyed by server URL and username, and static helpers let other screens check or clear them.
 */
package com.fr.android.ui.gesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.IFOnlineManager;
import com.fr.android.app.activity.IFServerPage;
import com.fr.android.app.activity.IFServerPage4Pad;
import com.fr.android.app.activity.IFServerPageCustom;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFContextManager;

import java.security.MessageDigest;

/**
 * 手势密码界面.
 * setGesture 为 true 时设置新手势(画两遍一致后保存, changeConfig 为 true 时同时打开手势锁), 结果 GESTURE_RESULT_RESET_SUCCESS;
 * 否则为解锁: 画对了 GESTURE_RESULT_UNLOCK_SUCCESS, 错误次数用完 GESTURE_RESULT_RETRY_TOO_MANY,
 * 忘记手势 GESTURE_RESULT_FORGET_GESTURE, 切换用户 GESTURE_RESULT_SWITCH_USER, 返回 GESTURE_RESULT_ABANDONED.
 * relogin 为 true 时(会话过期后)解锁成功即重新登录, 其他结果进入服务器登录界面.
 * 手势按服务器和用户保存, 只存摘要.
 */
public class IFGestureLockActivity extends Activity {

    /**
     * Name of the private preferences file that holds the gesture digest for every server and user
     * pair.
     */
    private static final String GESTURE_PREFERENCES = "gesture";

    /**
     * Number of wrong unlock attempts allowed before the stored gesture is cleared.
     */
    private static final int MAX_TRY_TIMES = 5;

    /**
     * Side of the square lock view, in dp.
     */
    private static final int LOCK_VIEW_SIZE = 300;

    private static final int PADDING = 20;

    /**
     * True while setting a gesture and false while unlocking. It also decides whether the forget
     * and switch-user row is built.
     */
    private boolean setGesture;
    /**
     * Whether a successful set also turns the gesture lock on.
     */
    private boolean changeConfig;
    /**
     * Set when the screen appears after a session has expired. A successful unlock then logs in
     * again, and any other outcome opens the server page.
     */
    private boolean relogin;

    /**
     * The raw first drawing while setting. Null means the next drawing counts as the first.
     */
    private String firstGesture;
    /**
     * Wrong unlock attempts in this screen instance only. The count is not persisted.
     */
    private int errorTimes;

    private TextView hint;
    private IFGestureLockView lockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A resetGesture request is handled exactly like a setGesture request.
        setGesture = intent.getBooleanExtra("setGesture", false) || intent.getBooleanExtra("resetGesture", false);
        changeConfig = intent.getBooleanExtra("changeConfig", false);
        relogin = intent.getBooleanExtra("relogin", false);
        // 解锁时没有保存的手势则无法解锁, 改为设置
        if (!setGesture && !isGestureSet(this)) {
            setGesture = true;
            // Turning changeConfig on means the forced set also enables the lock once the gesture
            // is saved.
            changeConfig = true;
        }
        // The content must exist before showHint runs, because showHint writes into the hint view
        // created there.
        setContentView(createContentView());
        showHint(setGesture ? "fr_gesture_draw_new" : "fr_gesture_draw_unlock", false);
    }

    private View createContentView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = IFHelper.dip2px(this, PADDING);
        layout.setPadding(padding, padding, padding, padding);

        TextView user = new TextView(this);
        user.setGravity(Gravity.CENTER);
        user.setTextSize(18);
        user.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        IFLoginInfo info = IFLoginInfo.getInstance(this);
        // Shows an empty name when no login info is available.
        user.setText(info == null ? "" : info.getUsername());
        layout.addView(user, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        hint = new TextView(this);
        hint.setGravity(Gravity.CENTER);
        hint.setTextSize(15);
        hint.setPadding(0, padding, 0, padding);
        layout.addView(hint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        lockView = new IFGestureLockView(this);
        int size = IFHelper.dip2px(this, LOCK_VIEW_SIZE);
        layout.addView(lockView, new LinearLayout.LayoutParams(size, size));
        lockView.setOnCompleteListener(new IFGestureLockView.OnDrawingListener() {
            @Override
            public void onStartDrawing() {
            }

            @Override
            public void onComplete(String password) {
                // The mode is read on every drawing, after onCreate may already have switched
                // unlocking into setting.
                if (setGesture) {
                    onSetGesture(password);
                } else {
                    onUnlock(password);
                }
            }

            @Override
            public void onPasswordTooShort(int size) {
                showHint("fr_gesture_too_short", true);
            }
        });

        // The forget and switch-user actions apply only when unlocking, so setting mode gets no
        // action row.
        if (!setGesture) {
            RelativeLayout actions = new RelativeLayout(this);
            TextView forget = createAction("fr_gesture_forget", RelativeLayout.ALIGN_PARENT_LEFT);
            forget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clearGesture removes the stored digest and disables the lock before the
                    // result is reported.
                    clearGesture(IFGestureLockActivity.this);
                    finishWithResult(IFConstants.GESTURE_RESULT_FORGET_GESTURE);
                }
            });
            TextView switchUser = createAction("fr_gesture_switch_user", RelativeLayout.ALIGN_PARENT_RIGHT);
            switchUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 手势属于原来的用户, 切换后本次不再使用手势锁
                    IFContextManager.setUesGestureLock(false);
                    finishWithResult(IFConstants.GESTURE_RESULT_SWITCH_USER);
                }
            });
            actions.addView(forget);
            actions.addView(switchUser);
            layout.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    private TextView createAction(String textName, int alignRule) {
        TextView action = new TextView(this);
        action.setText(IFInternationalUtil.getString(this, textName));
        action.setTextSize(15);
        action.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        int padding = IFHelper.dip2px(this, PADDING / 2);
        action.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(alignRule, RelativeLayout.TRUE);
        action.setLayoutParams(params);
        return action;
    }

    private void showHint(String textName, boolean error) {
        hint.setText(IFInternationalUtil.getString(this, textName));
        hint.setTextColor(error ? IFUIConstants.TEXT_COLOR_RED : IFUIConstants.TEXT_COLOR_DARK);
    }

    /**
     * 设置手势: 第一遍记下, 第二遍一致则保存
     */
    private void onSetGesture(String password) {
        if (firstGesture == null) {
            // The first drawing is kept in memory only. Nothing is stored until the second drawing
            // matches it.
            firstGesture = password;
            lockView.clearPassword(0);
            showHint("fr_gesture_draw_again", false);
            return;
        }
        // Both drawings are raw at this point, and saveGesture digests the accepted one before
        // storing it.
        if (IFStringUtils.equals(firstGesture, password)) {
            saveGesture(this, password);
            if (changeConfig) {
                IFContextManager.setUesGestureLock(true);
            }
            lockView.clearPassword(0);
            IFUIMessager.toast(this, IFInternationalUtil.getString(this, "fr_gesture_set_success"), IFUIConstants.TOAST_LENGTH_SHORT);
            finishWithResult(IFConstants.GESTURE_RESULT_RESET_SUCCESS);
        } else {
            // Resetting to null makes the next drawing count as a new first drawing.
            firstGesture = null;
            lockView.markError();
            showHint("fr_gesture_not_match", true);
        }
    }

    /**
     * 解锁: 错误达到次数后清掉手势, 需要重新用密码登录
     */
    private void onUnlock(String password) {
        // The stored value is a digest, so the drawing is digested the same way before the
        // comparison.
        if (IFStringUtils.equals(getSavedGesture(this), digest(password))) {
            lockView.clearPassword(0);
            if (relogin) {
                doRelogin();
            } else {
                setResult(IFConstants.GESTURE_RESULT_UNLOCK_SUCCESS);
                finish();
            }
            return;
        }
        errorTimes++;
        // Example: after four wrong drawings the hint shows 1 try left, and the fifth wrong
        // drawing clears the gesture and ends the screen.
        if (errorTimes >= MAX_TRY_TIMES) {
            clearGesture(this);
            finishWithResult(IFConstants.GESTURE_RESULT_RETRY_TOO_MANY);
            return;
        }
        lockView.markError();
        String wrong = IFInternationalUtil.getString(this, "fr_gesture_wrong");
        // The localized text is a format string filled with the remaining attempts, for example 3
        // after two failures.
        hint.setText(String.format(wrong, MAX_TRY_TIMES - errorTimes));
        hint.setTextColor(IFUIConstants.TEXT_COLOR_RED);
    }

    private void doRelogin() {
        final IFLoginInfo info = IFLoginInfo.getInstance(this);
        // The Handler receives the login outcome in msg.what. LOGIN_SUCCESS finishes this screen,
        // and any other value shows the error and opens the server page.
        info.loginNotInitMainMenu(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == IFConstants.LOGIN_SUCCESS) {
                    IFOnlineManager.initManager(IFGestureLockActivity.this, info.isAutoLogin());
                    IFBroadCastManager.sendBroadCast(IFGestureLockActivity.this, "off_line_change");
                    finish();
                } else {
                    IFUIMessager.toast(IFGestureLockActivity.this, IFLoginInfo.getLoginErrorInfo(msg, IFGestureLockActivity.this), IFUIConstants.TOAST_LENGTH_SHORT);
                    // withGesType is false here, so the RETRY_TOO_MANY value passed never reaches
                    // the server page.
                    gotoServerPage(IFConstants.GESTURE_RESULT_RETRY_TOO_MANY, false);
                }
            }
        });
    }

    private void finishWithResult(int result) {
        // A relogin screen has no caller waiting for its result, so the outcome is carried to the
        // server page as the gesType extra.
        if (relogin) {
            gotoServerPage(result, true);
        } else {
            setResult(result);
            finish();
        }
    }

    /**
     * 会话过期后的手势界面没有等待结果的页面, 由这里进入服务器登录界面
     */
    private void gotoServerPage(int gesType, boolean withGesType) {
        Intent intent = new Intent();
        // Chooses IFServerPage4Pad on pads, IFServerPageCustom when USE_H5_LOGINUI is set, and
        // IFServerPage otherwise.
        if (IFContextManager.isPad()) {
            intent.setClass(this, IFServerPage4Pad.class);
        } else if (IFAppConstants.USE_H5_LOGINUI) {
            intent.setClass(this, IFServerPageCustom.class);
        } else {
            intent.setClass(this, IFServerPage.class);
        }
        IFLoginInfo info = IFLoginInfo.getInstance(this);
        if (info != null) {
            intent.putExtra("server", info.getServerName());
        }
        // The relogin flag is always put on the opened page's intent, and gesType only when
        // withGesType is true.
        intent.putExtra("relogin", true);
        if (withGesType) {
            intent.putExtra("gesType", gesType);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Only a relogin screen in unlocking mode goes to the server page on back. A relogin
        // screen in setting mode falls through to the plain ABANDONED result.
        if (relogin && !setGesture) {
            gotoServerPage(IFConstants.GESTURE_RESULT_ABANDONED, false);
            return;
        }
        setResult(IFConstants.GESTURE_RESULT_ABANDONED);
        super.onBackPressed();
    }

    /**
     * 当前服务器的当前用户是否设置了手势
     */
    public static boolean isGestureSet(Context context) {
        // True only when a digest is stored under the current server and user key, so with no
        // logged-in user it is false.
        return IFStringUtils.isNotEmpty(getSavedGesture(context));
    }

    /**
     * 清掉当前用户的手势并关闭手势锁
     */
    public static void clearGesture(Context context) {
        String key = gestureKey(context);
        if (key != null) {
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so a following isGestureSet already sees the removal.
            getPreferences(context).edit().remove(key).apply();
        }
        // Runs even when there is no key, so the lock is turned off in every case.
        IFContextManager.setUesGestureLock(false);
    }

    private static void saveGesture(Context context, String gesture) {
        String key = gestureKey(context);
        // With no logged-in user there is no key, and the gesture is silently not saved.
        if (key != null) {
            getPreferences(context).edit().putString(key, digest(gesture)).apply();
        }
    }

    private static String getSavedGesture(Context context) {
        String key = gestureKey(context);
        return key == null ? null : getPreferences(context).getString(key, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(GESTURE_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String gestureKey(Context context) {
        IFLoginInfo info = IFLoginInfo.getInstance(context);
        if (info == null || IFStringUtils.isEmpty(info.getUsername())) {
            return null;
        }
        // The key is the server URL, a pipe, then the username, so the same user on two servers
        // keeps two separate gestures.
        return info.getServerUrl() + "|" + info.getUsername();
    }

    private static String digest(String gesture) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = md.digest(gesture.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking each byte to 0..255 and writing it as two hex digits gives 64 lowercase
                // characters for the 32-byte SHA-256 digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
            // When hashing fails, the error is logged and the gesture is returned unchanged.
            return gesture;
        }
    }
}
