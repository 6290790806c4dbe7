/*
 * A main-page grid cell. A circular cover with a white border and a small update badge are stacked
 * in a RelativeLayout above a single-line centred caption. All views are built once in the
 * constructor and exposed through getters, so callers fill in the image and text and control the
 * badge through them.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.CircleImageView;
import com.fr.android.utils.IFContextManager;

public class IFMainPageGridItem extends LinearLayout {

	/**
	 * Side of the square update badge before dip2px conversion.
	 */
	private static final int PUSH_RADIUS = 11;
	/**
	 * Inset of the badge from the container's top and right edges.
	 */
	private static final int MARGIN = 8;
	private static final int PADDING = 5;
	private static final int TEXT_SIZE = 13;
	private ImageView pushNote;
	private CircleImageView coverImage;
	private TextView baseLineText;
	
	public IFMainPageGridItem(Context context){
		super(context);
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setGravity(Gravity.CENTER);
		
		int radius = IFHelper.dip2px(context, PUSH_RADIUS);
		int margin = IFHelper.dip2px(context, MARGIN);

        // 设置推送的提示
        pushNote = new ImageView(context);
        pushNote.setImageDrawable(IFResourceUtil.getDrawableById(context, "update_decoration"));
        // ALIGN_PARENT_RIGHT with top and right margins places the badge in the container's
        // top-right corner.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(radius, radius);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp.setMargins(0, margin, margin, 0);
        pushNote.setLayoutParams(rp);
        
        // 图片设置
        coverImage = new CircleImageView(context);
        coverImage.setBorderColor(Color.WHITE);
        coverImage.setBorderWidth(IFHelper.dip2px(context, 6));
        coverImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The cover box is 100 dp tall. On a pad it is also 100 dp wide; elsewhere its width wraps
		// the cover.
		LinearLayout coverLayout = new LinearLayout(context);
		int coverSize = IFHelper.dip2px(context, 100);
		if(IFContextManager.isPad()){
			coverLayout.setLayoutParams(new LinearLayout.LayoutParams(coverSize, coverSize));
		}else{
			coverLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, coverSize));
		}
		coverLayout.setGravity(Gravity.CENTER);


        // coverImage is added before pushNote, so the badge draws over the cover.
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        container.addView(coverImage);
        container.addView(pushNote);
		coverLayout.addView(container);

        // 设置文本提示
        baseLineText = new TextView(context);
        baseLineText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        baseLineText.setPadding(0, IFHelper.dip2px(context, PADDING), 0, 0);
        baseLineText.setGravity(Gravity.CENTER);
        baseLineText.setTextSize(TEXT_SIZE);
        baseLineText.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        baseLineText.setEllipsize(TextUtils.TruncateAt.END);
        // The caption stays on one line and long text is cut with an ellipsis at the end.
        baseLineText.setSingleLine();

        this.addView(coverLayout);
        this.addView(baseLineText);
	}
	
	public TextView getBaseLineText(){
		return baseLineText;
	}
	
	public CircleImageView getCoverImage(){
		return coverImage;
	}
	
	public ImageView getPushNote(){
		return pushNote;
	}
}
