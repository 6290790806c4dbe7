/*
 * Builds modal message dialogs and a custom toast in code, and all of them share one set of static
 * views. Each public dialog method first checks that the activity is running. If uiMessager is
 * already showing, the operation, inputOperation and exitDialog methods drop the new request,
 * while info, warning and error close the open dialog first. A new AlertDialog is then created and
 * shown, root/sub/message/line/button are built through init or init4Input, the single button may
 * be swapped for an ok/cancel pair, and root replaces the window content. The show listener
 * animates sub through start, so sub must already hold the new layout when that listener runs.
 */
package com.fr.android.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.android.effects.BaseEffects;
import com.fr.android.effects.Effectstype;
import com.fr.android.ifbase.IFContextHelper;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * Every member is static, so only one dialog's views are held at a time; each build overwrites
 * message, line, button, sub and root.
 */
public class IFUIMessager extends IFUIMessageAbstract {

    // 普通confirm对话框的ok button的高度
    public static final int OK_HEIGHT = 37;
    // 普通confirm对话框的message的默认高度
    public static final int MSG_HEIGHT = 64;
    /**
     * Typed as TextView so it can also hold the EditText built by init4Input; error() recolors it
     * after init.
     */
    private static TextView message;
    private static ImageView line;
    private static TextView button;
    // 子视图放置
    private static LinearLayout sub;
    // 总视图布局放置
    private static LinearLayout root;
    // toast总视图
    private static Toast uiToast;

    /**
     * Builds the plain dialog layout: a full-window root that centres a 290dp-wide white card
     * holding an optional title, the message, a divider and one confirm button. With a title the
     * card wraps its content. Without one it is fixed at 102dp, which is exactly MSG_HEIGHT 64 +
     * divider 1 + OK_HEIGHT 37. Must run after uiMessager is assigned, because it resizes that
     * dialog's window.
     */
    private static void init(Context context, String title, String msg) {

        /* 初始化root */
        root = new LinearLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setGravity(Gravity.CENTER);
        // root fills the window, so a tap anywhere outside the card reaches its dismiss listener.
        initRoot();

        /* 初始化sub */
        sub = new LinearLayout(context);
        sub.setBackgroundColor(Color.WHITE);
        sub.setOrientation(LinearLayout.VERTICAL);
        sub.setPadding(IFHelper.dip2px(context, 5), 0, IFHelper.dip2px(context, 5), 0);
        sub.setGravity(Gravity.CENTER_HORIZONTAL);
        sub.setBackgroundResource(IFResourceUtil.getDrawableId(context, "dialog"));

        /* 初始化提示信息文本框 */
        message = new TextView(context);
        message.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        // convertStr drops one leading newline, so "\nSaved" is shown as "Saved".
        message.setText(IFUITopMessager.convertStr(msg));
        message.setTextSize(17);
        message.setPadding(IFHelper.dip2px(context, 30), 0, IFHelper.dip2px(context, 30), 0);
        message.setGravity(Gravity.CENTER);
        // Clickable, so taps on the text are consumed here instead of falling through to root's
        // dismiss listener.
        message.setClickable(true);

        /* 设置sub以及message的高度 */
        if (IFStringUtils.isNotEmpty(title)) {
            sub.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 290), LinearLayout.LayoutParams.WRAP_CONTENT));
            message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Empty info makes initText add only the title; it lands above the message because it
            // is added to sub first.
            initText(context, title, "");
        } else {
            sub.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 290), IFHelper.dip2px(context, 102)));
            message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, MSG_HEIGHT)));
        }
        sub.addView(message);

        line = new ImageView(context);
        // Here the divider is 1dp tall, unlike initLine, which uses a raw 1 pixel.
        line.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 280), IFHelper.dip2px(context, 1)));
        line.setBackgroundColor(Color.LTGRAY);
        sub.addView(line);

        /*----------------------------------------------------------
         * 初始化button
         *----------------------------------------------------------*/
        button = new TextView(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, OK_HEIGHT)));
        initButton(context);
        // Added last, so the button sits at the bottom of the card; initButtons and exitDialog
        // later remove it by reference.
        sub.addView(button);

        /*----------------------------------------------------------
         * 将sub view添加到root中，并设定uimessager窗口的高度和宽度
         *----------------------------------------------------------*/
        root.addView(sub);
        // The dialog window is stretched to the full screen so root can centre the card and catch
        // outside taps itself.
        WindowManager.LayoutParams params = uiMessager.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        uiMessager.getWindow().setAttributes(params);
    }

    /**
     * Builds the same card as init, but the message is an editable field prefilled from input[0],
     * and a title is always shown: a blank title falls back to the localized please-enter text.
     * input must have at least one element, which inputOperation ensures before calling.
     */
    private static void init4Input(Context context, String title, String info, String hint, String[] input) {

        root = new LinearLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setGravity(Gravity.CENTER);
        initRoot();

        sub = new LinearLayout(context);
        sub.setBackgroundColor(Color.WHITE);
        sub.setOrientation(LinearLayout.VERTICAL);
        sub.setPadding(IFHelper.dip2px(context, 5), 0, IFHelper.dip2px(context, 5), 0);
        sub.setGravity(Gravity.CENTER_HORIZONTAL);
        sub.setBackgroundResource(IFResourceUtil.getDrawableId(context, "dialog"));

        message = new EditText(context);
        message.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        message.setText(IFUITopMessager.convertStr(input[0]));
        message.setTextSize(17);
        message.setHint(hint);
        // With select-all on focus, the prefilled value is replaced as soon as the user starts
        // typing.
        message.setSelectAllOnFocus(true);
        message.setPadding(IFHelper.dip2px(context, 30), 0, IFHelper.dip2px(context, 30), 0);
        message.setGravity(Gravity.CENTER);
        message.setClickable(true);
        message.requestFocus();
        message.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_editor_bg"));
        // Keeps input[0] in step with every edit, so the caller's ok listener can read the typed
        // text from the same array.
        initTextChangeListener(message, input);

        if (IFStringUtils.isBlank(title)) {
            title = IFInternationalUtil.getString(context, "fr_please_enter");
        }

        sub.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 290), LinearLayout.LayoutParams.WRAP_CONTENT));

        message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Title and optional info lines are added before the edit field, so they appear above it.
        initText(context, title, info);
        sub.addView(message);

        initLine(context);
        sub.addView(line);

        button = new TextView(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, OK_HEIGHT)));
        initButton(context);
        sub.addView(button);

        root.addView(sub);
        WindowManager.LayoutParams params = uiMessager.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        uiMessager.getWindow().setAttributes(params);
    }


    /**
     * Builds the divider for the input dialog; the caller is responsible for adding it to sub.
     */
    private static void initLine(Context context) {
        line = new ImageView(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 280), 1));
        line.setBackgroundColor(Color.LTGRAY);
    }

    private static void initRoot() {
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Appends a bold title to sub and, only when info is non-empty, a second line under it with
     * bottom padding. Both are clickable, so taps on them do not dismiss through root. Views are
     * appended in order, so callers place them by calling this before adding the message.
     */
    private static void initText(Context context, String title, String info) {
        TextView titleText = new TextView(context);
        titleText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleText.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleText.setTextSize(18);
        titleText.setPadding(0, IFHelper.dip2px(context, 10), 0, 0);
        titleText.setText(title);
        titleText.setClickable(true);
        Paint paint = titleText.getPaint();
        // Fake bold thickens the strokes of the default typeface, so no bold font is needed.
        paint.setFakeBoldText(true);
        sub.addView(titleText);
        if (IFStringUtils.isEmpty(info)) {
            return;
        }
        TextView infoText = new TextView(context);
        infoText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoText.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        infoText.setTextSize(17);
        infoText.setPadding(0, 0, 0, IFHelper.dip2px(context, 10));
        infoText.setText(info);
        infoText.setClickable(true);
        sub.addView(infoText);
    }

    /**
     * Sets up the single confirm button with the localized text and a listener that only closes
     * the dialog. operationNoFilterRunnig replaces that listener, and initButtons and exitDialog
     * remove the button entirely.
     */
    private static void initButton(Context context) {

        String confirmSure = context.getString(IFResourceUtil.getStringId(context, "fr_confirm_sure"));
        button.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        button.setText(confirmSure);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(17);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
        setButtonBackGround(button);
    }

    /**
     * Builds the toast content into the shared sub and message fields, with the text wrapped
     * inside the toast drawable background.
     */
    private static void initToast(Context context, String msg) {

        sub = new LinearLayout(context);
        message = new TextView(context);
        message.setTextColor(IFUIConstants.TOAST_COLOR);
        message.setText(msg);
        message.setTextSize(18);
        message.setPadding(IFHelper.dip2px(context, 5), 0, IFHelper.dip2px(context, 5), 0);
        message.setGravity(Gravity.CENTER);
        sub.setBackgroundResource(IFResourceUtil.getDrawableId(context, "toast"));
        message.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sub.addView(message);
    }

    /**
     * 显示操作message.
     *
     * @param msg message.
     */
    public static void operation(Context context, String msg, View.OnClickListener listener) {
        // Nothing is shown when the context's activity is not running.
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }
        operationNoFilterRunnig(context, msg, listener);
    }

    /**
     * Shows a message with one button whose click runs listener, without the activity-running
     * check; the request is ignored while a uiMessager dialog is already showing.
     */
    public static void operationNoFilterRunnig(Context context, String msg, View.OnClickListener listener) {
        if (uiMessager != null && uiMessager.isShowing()) {
            return;
        }
        uiMessager = new AlertDialog.Builder(context) {}.create();
        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                start(Effectstype.Slidetop);
            }
        });

        // show() comes before the views are built and set, because the dialog installs its own
        // layout when shown and the later setContentView(root) replaces it. The show listener is
        // delivered after show() returns, by which point init has filled sub for the animation.
        uiMessager.show();
        init(context, "", msg);
        // Replaces initButton's dismiss listener, so the dialog stays open unless listener or a
        // tap on root closes it.
        button.setOnClickListener(listener);
        Window window = uiMessager.getWindow();
        window.setContentView(root);
    }

    /**
     * 显示操作message.
     *
     * @param title                title.
     * @param msg                  message.
     * @param button               button name.
     * @param okClickListener      ok click listener.
     * @param cancelClickListener  cancel click listener.
     */
    public static void operation(Context context, String title, String msg, String button, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }

        // Unlike info, warning and error, a new request is dropped here instead of replacing an
        // open dialog.
        if (uiMessager != null && uiMessager.isShowing()) {
            return;
        }

        uiMessager = new AlertDialog.Builder(context).create();

        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                start(Effectstype.Slidetop);
            }
        });

        uiMessager.show();
        init(context, title, msg);
        // Swaps the single button built by init for an ok/cancel pair; an empty button name falls
        // back to the localized confirm text.
        initButtons(context, button, okClickListener, cancelClickListener);
        Window window = uiMessager.getWindow();
        window.setContentView(root);
    }

    /**
     * 显示输入操作message.
     *
     * @param title                title.
     * @param info                 edit info.
     * @param hint                 edit info hint.
     * @param input                edit input.
     * @param button               button name.
     * @param okClickListener      ok click listener.
     * @param cancelClickListener  cancel click listener.
     */
    public static void inputOperation(Context context, String title, String info, String hint, String[] input, String button, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }
        if (uiMessager != null && uiMessager.isShowing()) {
            return;
        }
        uiMessager = new AlertDialog.Builder(context).create();
        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                start(Effectstype.Slidetop);
            }
        });

        // AlertDialog lets the soft keyboard appear only when its view can take text input, so a
        // placeholder EditText is set before show(); root replaces it afterwards.
        uiMessager.setView(new EditText(context));
        uiMessager.show();

        // A null or empty input is replaced by a fresh one-element array so init4Input can read
        // input[0]; in that case the typed text goes into this local array, not into one the
        // caller holds.
        if (input == null || input.length == 0) {
            input = new String[]{""};
        }

        init4Input(context, title, info, hint, input);
        initButtons(context, button, okClickListener, cancelClickListener);
        Window window = uiMessager.getWindow();
        window.setContentView(root);
    }

    /**
     * 初始化按钮
     *
     * @param context              上下文.
     * @param button               按钮名字.
     * @param okClickListener      ok按钮事件.
     * @param cancelClickListener  取消按钮事件.
     */
    private static void initButtons(Context context, String button, View.OnClickListener okClickListener, View.OnClickListener cancelClickListener) {

        if (IFStringUtils.isEmpty(button)) {
            button = context.getString(IFResourceUtil.getStringId(context, "fr_confirm_sure"));
        }

        // The pair sits in a horizontal row that takes the removed button's slot at the bottom of
        // sub.
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Qualified with the class name because the parameter named button shadows the field.
        sub.removeView(IFUIMessager.button);
        sub.addView(buttonLayout);

        TextView ok = new TextView(context);
        // Each button gets half the 290dp card width; if dip2px returns 580, each button is 290
        // pixels wide.
        ok.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 290) / 2, IFHelper.dip2px(context, OK_HEIGHT)));
        ok.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        ok.setText(button);
        ok.setGravity(Gravity.CENTER);
        ok.setTextSize(17);
        ok.setOnClickListener(okClickListener);
        buttonLayout.addView(ok);
        setButtonBackGround(ok);

        TextView cancel = new TextView(context);
        cancel.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 290) / 2, IFHelper.dip2px(context, OK_HEIGHT)));
        cancel.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        String cancelStr = context.getString(IFResourceUtil.getStringId(context, "fr_cancel"));
        cancel.setText(cancelStr);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(17);
        // Neither button closes the dialog by itself; closing is left to the passed listeners or
        // to a tap on root.
        cancel.setOnClickListener(cancelClickListener);

        buttonLayout.addView(cancel);
        setButtonBackGround(cancel);
    }

    /**
     * Only afterTextChanged acts, copying the full text into input[0] after each edit; a null or
     * empty array is skipped.
     */
    private static void initTextChangeListener(TextView editText, final String[] input) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (input == null || input.length == 0) {
                    return;
                }
                input[0] = s.toString();
            }
        });
    }

    /**
     * 退出对话框.
     *
     * @param msg     message.
     * @param listener ok click listener.
     */
    public static void exitDialog(Context context, String msg, View.OnClickListener listener) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }
        if (uiMessager != null && uiMessager.isShowing()) {
            return;
        }

        uiMessager = new AlertDialog.Builder(context).create();

        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                start(Effectstype.Fliph);
            }
        });

        // Uses the flip effect and the same plain layout as info, then replaces its button with
        // confirm, which runs listener, and cancel, which closes the dialog.
        uiMessager.show();
        init(context, "", msg);

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        sub.removeView(button);
        sub.addView(buttonLayout);

        TextView ok = new TextView(context);
        // >> 1 halves the width just as / 2 does in initButtons, because the pixel width is
        // non-negative; 580 >> 1 = 290.
        ok.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 290) >> 1, IFHelper.dip2px(context, OK_HEIGHT)));
        ok.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        String confirmSure = context.getString(IFResourceUtil.getStringId(context, "fr_confirm_sure"));
        ok.setText(confirmSure);
        ok.setGravity(Gravity.CENTER);
        ok.setTextSize(17);
        ok.setOnClickListener(listener);
        buttonLayout.addView(ok);
        setButtonBackGround(ok);

        TextView cancel = new TextView(context);
        cancel.setLayoutParams(new LinearLayout.LayoutParams(
                IFHelper.dip2px(context, 290) >> 1, IFHelper.dip2px(context, OK_HEIGHT)));
        cancel.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        String cancelStr = context.getString(IFResourceUtil.getStringId(context, "fr_cancel"));
        cancel.setText(cancelStr);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(17);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttonLayout.addView(cancel);
        setButtonBackGround(cancel);
        Window window = uiMessager.getWindow();
        window.setContentView(root);
    }

    /**
     * 消息框.
     *
     * @param msg message.
     */
    public static void info(Context context, String msg) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }
        // Unlike the operation methods, a new info replaces any dialog that is already showing.
        if (uiMessager != null && uiMessager.isShowing()) {
            uiMessager.dismiss();
        }
        uiMessager = new AlertDialog.Builder(context).create();

        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                start(Effectstype.Fadein);
            }
        });

        uiMessager.show();
        init(context, "", msg);
        Window window = uiMessager.getWindow();
        window.setContentView(root);

        // The message is also written to the log once the dialog is set up.
        IFLogger.info(msg);
    }

    /**
     * 警告框.
     *
     * @param msg message.
     */
    public static void warning(Context context, String msg) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }

        if (uiMessager != null && uiMessager.isShowing()) {
            uiMessager.dismiss();
        }

        // Works the same as info apart from the rotate animation, and nothing is logged.
        uiMessager = new AlertDialog.Builder(context).create();

        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                start(Effectstype.RotateLeft);
            }
        });

        uiMessager.show();
        init(context, "", msg);
        Window window = uiMessager.getWindow();
        window.setContentView(root);
    }

    /**
     * 错误提示message框.
     *
     * @param msg message.
     */
    public static void error(Context context, String msg) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }
        if (uiMessager != null && uiMessager.isShowing()) {
            uiMessager.dismiss();
        }
        uiMessager = new AlertDialog.Builder(context).create();

        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                start(Effectstype.Shake);
            }
        });

        uiMessager.show();
        init(context, "", msg);
        // Set after init, because init paints the message in the dark default color.
        message.setTextColor(IFUIConstants.TEXT_COLOR_RED);
        Window window = uiMessager.getWindow();
        window.setContentView(root);

        IFLogger.error(msg);
    }

    /**
     * 错误提示message框.
     *
     * @param title title.
     * @param msg   message.
     */
    public static void error(Context context, String title, String msg) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }
        if (uiMessager != null && uiMessager.isShowing()) {
            uiMessager.dismiss();
        }
        uiMessager = new AlertDialog.Builder(context).create();

        uiMessager.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                start(Effectstype.Shake);
            }
        });

        uiMessager.show();
        // With a title, the card wraps its content instead of using the fixed 102dp height.
        init(context, title, msg);
        message.setTextColor(IFUIConstants.TEXT_COLOR_RED);
        Window window = uiMessager.getWindow();
        window.setContentView(root);
        IFLogger.error(msg);
    }

    /**
     * toast提示.
     *
     * @param msg  msg message.
     * @param time 显示时间.
     */
    public static void toast(Context context, String msg, int time) {
        if (!IFContextHelper.isActivityRunning(context)) {
            return;
        }
        // Each call makes a new Toast and stores it in uiToast, where the CountTimer built below
        // picks it up.
        uiToast = new Toast(context);
        initToast(context, msg);
        uiToast.setView(sub);
        uiToast.show();

        // The interval equals the total, so onTick adds nothing and onFinish runs once after time
        // ms.
        CountTimer countTimer = new CountTimer(time, time);
        countTimer.start();
    }

    /**
     * 设置button 按下或者抬起时的背景.
     * 按下时为蓝色背景，白色字体，抬起时为白色背景，蓝色字体.
     *
     * @param textButton text button.
     */
    private static void setButtonBackGround(final TextView textButton) {
        textButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        textButton.setBackgroundColor(IFUIConstants.TEXT_COLOR_BLUE);
                        textButton.setTextColor(Color.WHITE);
                        break;
                    case MotionEvent.ACTION_UP:
                        textButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
                        textButton.setBackgroundColor(Color.WHITE);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs and fires the button's OnClickListener.
                return false;
            }
        });
    }

    //倒计时类.
    static class CountTimer extends CountDownTimer {
        /**
         * Captured when the timer is built, so each timer cancels the toast that was current then,
         * even if a later toast call has replaced uiToast.
         */
        private final Toast toast = uiToast;

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 时间到了收起提示, 不动正在显示的对话框
            if (toast != null) {
                toast.cancel();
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
        // Every effect runs for 500 ms on whatever sub holds when the listener fires, so sub must
        // already be built by then.
        BaseEffects animator = type.getAnimator();
        animator.setDuration(500);
        animator.start(sub);
    }
}
