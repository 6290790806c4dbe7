package com.fr.android.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * 收藏夹的标题栏: 左边编辑(编辑时为取消), 中间标题, 编辑时右边为删除
 */
public class IFCollectionTitleUI4Phone extends RelativeLayout {

    private static final int HEIGHT = 50;
    private static final int BUTTON_WIDTH = 70;

    private TextView editButton;
    private TextView cancelButton;
    private TextView deleteButton;
    private TextView titleView;

    public IFCollectionTitleUI4Phone(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, HEIGHT)));

        editButton = createButton(context, "fr_edit");
        editButton.setTag("edit_button");
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(IFHelper.dip2px(context, BUTTON_WIDTH), LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        editButton.setLayoutParams(leftParams);

        cancelButton = createButton(context, "fr_cancel");
        cancelButton.setTag("cancel_button");
        cancelButton.setLayoutParams(new RelativeLayout.LayoutParams(leftParams));
        cancelButton.setVisibility(GONE);

        deleteButton = createButton(context, "fr_delete");
        deleteButton.setTag("delete_button");
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(IFHelper.dip2px(context, BUTTON_WIDTH), LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        deleteButton.setLayoutParams(rightParams);
        deleteButton.setVisibility(GONE);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(IFUIConstants.TITLE_SIZE);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(IFInternationalUtil.getString(context, "fr_favorites"));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);

        addView(titleView);
        addView(editButton);
        addView(cancelButton);
        addView(deleteButton);
    }

    private TextView createButton(Context context, String textName) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(IFUIConstants.BUTTON_SIZE);
        button.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        button.setText(IFInternationalUtil.getString(context, textName));
        return button;
    }

    public void setOnEditClickListener(OnClickListener listener) {
        editButton.setOnClickListener(listener);
    }

    public void setOnCancelClickListner(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnDeleteClickListner(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    /**
     * 进入编辑: 隐藏编辑, 显示取消和删除
     */
    public void hideEdit() {
        editButton.setVisibility(GONE);
        cancelButton.setVisibility(VISIBLE);
        deleteButton.setVisibility(VISIBLE);
    }

    /**
     * 退出编辑: 显示编辑, 隐藏取消和删除
     */
    public void showEdit() {
        editButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(GONE);
        deleteButton.setVisibility(GONE);
    }

    public void setDeleteButton(boolean enabled) {
        deleteButton.setEnabled(enabled);
        deleteButton.setTextColor(enabled ? IFUIConstants.TEXT_COLOR_RED : IFUIConstants.TEXT_COLOR_LIGHT);
    }

    public void setViewTitle(String title) {
        titleView.setText(title);
    }

    public void clickEdit() {
        editButton.performClick();
    }

    public void clickCancel() {
        cancelButton.performClick();
    }

    public void clickDelete() {
        deleteButton.performClick();
    }
}
