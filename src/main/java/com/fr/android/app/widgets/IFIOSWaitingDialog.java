/*
 * Shows a modal busy indicator: a translucent dark rounded box, built in code, holding a spinner
 * above a cancel label whose click goes to the caller's listener. createDialog is the entry point:
 * it builds the view, sets the cancel rules and shows the dialog at once. Callers get back a
 * dialog that is already visible and must dismiss it themselves.
 */
package com.fr.android.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;

/**
 * 等待框: 深色圆角方块中的转圈, 下面是取消
 */
public class IFIOSWaitingDialog extends Dialog {

    /**
     * Sizes are in dp and become pixels through IFHelper.dip2px when the view is built; TEXT_SIZE
     * goes to setTextSize, which reads it as sp.
     */
    private static final int BOX_SIZE = 110;
    private static final int CORNER = 10;
    private static final int PADDING = 12;
    private static final int TEXT_SIZE = 14;

    public IFIOSWaitingDialog(Context context) {
        super(context);
        // The title feature must be requested before any content is set, so it happens here,
        // before initView; the transparent window background lets only the rounded box show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 建好并显示, 点取消时调用 cancelListener
     */
    public static IFIOSWaitingDialog createDialog(Context context, View.OnClickListener cancelListener) {
        IFIOSWaitingDialog dialog = new IFIOSWaitingDialog(context);
        dialog.initView(context, cancelListener);
        // The back key still cancels the dialog but a touch outside the box does not; back cancels
        // without calling cancelListener, which only a click on the label triggers.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private void initView(Context context, View.OnClickListener cancelListener) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = IFHelper.dip2px(context, PADDING);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Alpha 200 of 255 leaves the black box about 78% opaque.
        background.setColor(Color.argb(200, 0, 0, 0));
        background.setCornerRadius(IFHelper.dip2px(context, CORNER));
        box.setBackgroundDrawable(background);
        // The minimum size keeps the box at least 110 dp on each side even when the spinner and
        // label are smaller; a longer label can still widen it.
        box.setMinimumWidth(IFHelper.dip2px(context, BOX_SIZE));
        box.setMinimumHeight(IFHelper.dip2px(context, BOX_SIZE));

        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(context);
        cancel.setText(IFInternationalUtil.getString(context, "fr_cancel"));
        cancel.setTextColor(Color.WHITE);
        cancel.setTextSize(TEXT_SIZE);
        cancel.setGravity(Gravity.CENTER);
        // Only top padding, reusing the box padding, separates the label from the spinner.
        cancel.setPadding(0, padding, 0, 0);
        cancel.setOnClickListener(cancelListener);
        box.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(box);
    }
}
