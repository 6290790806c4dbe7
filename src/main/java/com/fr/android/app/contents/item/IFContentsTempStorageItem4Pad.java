/*
 * A tablet variant of the temporary-storage row. It builds every child view itself instead of
 * running the superclass's initViewContent, and sizes the row and cover from the screen width. The
 * cover and the error mark share a FrameLayout so the mark draws over the cover. A text column
 * with the time hint follows, and the check box is pinned top-right. errorMark and errorLayout
 * here hide the superclass fields of the same name, which is why setError is overridden to act on
 * this class's mark.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.app.offline.widget.IFNoticeIcon;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

public class IFContentsTempStorageItem4Pad extends IFContentsTempStorageItem{
	/**
	 * Row height as a fraction of the screen width. For example, 1280 px wide gives (int) 114.28 =
	 * 114 px.
	 */
	private static final float ITEM_HEIGHT_RATIO = 0.08928572f;
	private static final float COVER_RATIO = 0.45f; // 405/900
	/**
	 * The cover width is COVER_RATIO of one COVER_NUM-th of the screen width.
	 */
	private static final int COVER_NUM = 4;

    private IFNoticeIcon errorMark;
    private FrameLayout errorLayout;

	public IFContentsTempStorageItem4Pad(Context context){
		super(context);
	}

    /**
     * Replaces the base layout: a horizontal row, the pad item background drawable and a height
     * from ITEM_HEIGHT_RATIO.
     */
    @Override
    protected void initBaseLayout() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundResource(IFResourceUtil.getDrawableId(this.getContext(), "fr_pad_item_bg"));
        int itemHeight = (int) (IFDeviceUtils.getScreenWidth(getContext()) * ITEM_HEIGHT_RATIO);
        this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
    }

    /**
     * Doesn't call super, so every inherited view that initViewLayout adds is created here. Cover
     * width example: 1280 / 4 = 320, and (int)(320 × 0.45) = 144 px.
     */
    @Override
    protected void initViewContent() {
        int coverWidth = (int) ((IFDeviceUtils.getScreenWidth(getContext()) / COVER_NUM) * COVER_RATIO);
        int padding = IFHelper.dip2px(getContext(), 5);

        coverView = new ImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setLayoutParams(new LinearLayout.LayoutParams(coverWidth, AbsListView.LayoutParams.MATCH_PARENT));

        //Pad的item中的text内容左对齐，高度自适应
        textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(16f);
        textView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);

        initTimeHint();

        checkBox = new ImageView(getContext());
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), 15), IFHelper.dip2px(getContext(), 15)));
        checkBox.setScaleType(ImageView.ScaleType.FIT_XY);

        errorLayout = new FrameLayout(getContext());
        errorLayout.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        coverLayout = new LinearLayout(getContext());
        coverLayout.setPadding(IFHelper.dip2px(getContext(), 6), IFHelper.dip2px(getContext(), 6),
                IFHelper.dip2px(getContext(), 6), IFHelper.dip2px(getContext(), 6));
        coverLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        textLayout = new LinearLayout(getContext());
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    	textLayout.setGravity(Gravity.CENTER_VERTICAL);
    	
    	checkBoxLayout = new LinearLayout(getContext());
        checkBoxLayout.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Pins the check box to the top-right corner inside 5 dp of padding.
        checkBoxLayout.setGravity(Gravity.TOP|Gravity.RIGHT);
        checkBoxLayout.setPadding(padding, padding, padding, padding);

        errorMark = new IFNoticeIcon(this.getContext());
        errorMark.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * FrameLayout stacks its children, so errorMark, added after coverLayout, sits on top of the
     * cover.
     */
    @Override
    protected void initViewLayout() {
        coverLayout.addView(coverView);
        errorLayout.addView(coverLayout);
        errorLayout.addView(errorMark);
        this.addView(errorLayout);

        textLayout.addView(textView);
        textLayout.addView(timeHint);
        this.addView(textLayout);
        
        checkBoxLayout.addView(checkBox);
        this.addView(this.checkBoxLayout);
    }

    /**
     * Separator lines are ignored on this row.
     */
    @Override
    public void setNoLine(boolean isNoLine) {
        return ;
    }

    /**
     * Uses setVisibleInPad on this class's own mark. The superclass's setError reads only the
     * superclass field, which this class's initViewContent never sets.
     */
    @Override
	public void setError(boolean isError){
		if(errorMark != null){
			if(isError){
				errorMark.setVisibleInPad();
			}else{
				errorMark.setInvisible();
			}
		}
	}

}
