/*
 * Builds one list row for a parameter: an icon on the left, a 17sp title above an 11sp value line,
 * a 1px divider beneath them and an arrow on the right, with a light gray background while
 * pressed. The constructor runs initRes, initView and initLayout in that order; initLayout only
 * assembles the views initView created, so swapping them would make addView fail on null children.
 * The three init methods are protected so subclasses can change the look, and checkValueStatus and
 * setHasArrow adjust the row after its content is set.
 */
package com.fr.android.parameter.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

public class IFParaListItem extends RelativeLayout {

    private LinearLayout layout;
    protected ImageView imageView;
    protected TextView textView;
    protected TextView valueView;
    protected ImageView line;
    private LinearLayout textLinerLayout;
    private LinearLayout sub;
    private static final int TITLE_HEIGHT = 30;
    private ImageView arrow;

    public IFParaListItem(Context context) {
        super(context);
        initRes(context);
        initView(context);
        initLayout(context);
    }

    protected void initRes(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Only the pressed state has a drawable, so the row has no background otherwise and turns
        // light gray while touched.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.LTGRAY));
        this.setBackgroundDrawable(stateListDrawable);

    }

    protected void initLayout(Context context) {
        // AbsListView.LayoutParams fit a row placed inside a list, with a fixed height of 55dp.
        AbsListView.LayoutParams abs = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 55));
        this.setLayoutParams(abs);
        
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER_VERTICAL);

        textLinerLayout = new LinearLayout(context);
        textLinerLayout.setOrientation(LinearLayout.VERTICAL);
        textLinerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,IFHelper.dip2px(context, 54)));
        textLinerLayout.setGravity(Gravity.CENTER_VERTICAL);

        sub = new LinearLayout(context);
        sub.setLayoutParams(new RelativeLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        sub.setOrientation(LinearLayout.VERTICAL);

        textLinerLayout.setPadding(0, 0, 0, 0);

        // layout holds the icon and sub, and sub stacks the text block over the divider. The arrow
        // is added to the RelativeLayout directly so it can align to the right edge over layout.
        layout.addView(imageView);
        textLinerLayout.addView(textView);
        textLinerLayout.addView(valueView);
        sub.addView(textLinerLayout);
        sub.addView(line);
        layout.addView(sub);
        
        this.addView(layout);
        this.addView(arrow);
    }

    protected void initView(Context context) {
        // 15dp is the icon's side padding, and doubled to 30dp it is the right padding on both
        // texts so they stop short of the arrow.
        int padding = IFHelper.dip2px(context, 15);

        imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(IFHelper.dip2px(context, 55), ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setPadding(padding, 0, padding, 0);
        imageView.setClickable(false);
        
        textView = new TextView(context);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 30)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(17.0F);
        textView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        // This second setGravity replaces CENTER_VERTICAL and puts the title at the bottom of its
        // 30dp slot.
        textView.setGravity(Gravity.BOTTOM);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(0, 0, padding * 2, 0);
		
        valueView = new TextView(context);
        // A 30dp title, a value of 25dp minus 1px and the 1px divider add up to 55dp, the row
        // height.
        valueView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context,  25) - 1));
        valueView.setGravity(Gravity.CENTER_VERTICAL);
        valueView.setTextSize(11.0F);
        valueView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        // TOP replaces CENTER_VERTICAL so the value sits right under the title.
        valueView.setGravity(Gravity.TOP);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setPadding(0, 0, padding * 2, 0);
        
        line = new ImageView(context);
        line.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Color.LTGRAY);
        
        arrow = new ImageView(getContext());
        arrow.setImageResource(IFResourceUtil.getDrawableId(getContext(), "icon_right_normal"));
        arrow.setPadding(0, padding, padding, padding);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(IFHelper.dip2px(getContext(), 25),
                ViewGroup.LayoutParams.MATCH_PARENT);
        // ALIGN_PARENT_RIGHT pins the 25dp-wide arrow to the row's right edge.
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrow.setLayoutParams(arrowParams);
    }

    /**
     * Description 显示的值为空时隐藏valueView
     */
    public void checkValueStatus( ){
    	// Blank value text collapses the line with GONE so the title stands alone; any other text
    	// shows it.
    	if (IFStringUtils.isBlank(String.valueOf(valueView.getText()))){
    		valueView.setVisibility(GONE);
    	}else{
    		valueView.setVisibility(VISIBLE);
    	}
    }

    public ImageView getImageView(){
        return this.imageView;
    }

    public TextView getTextView(){
        return this.textView;
    }

    public TextView getValueView() {
    	return this.valueView;
    }

    public void setText(String label){
    }

    public void setValue(String value) {
    }
    
    public void setHasArrow(boolean hasArrow) {
    	if(arrow != null) {
	    	if(hasArrow) {
	    		arrow.setVisibility(VISIBLE);
	    	} else {
	    		// INVISIBLE rather than GONE keeps the arrow's 25dp space reserved.
	    		arrow.setVisibility(INVISIBLE);
	    	}
    	}
    }
}
