/*
 * Builds a white 50dp bottom bar. On the left is a tappable select-all group made of a check image
 * and its label, and in the centre is a main button labelled by the caller. The bar only shows
 * state: setSelectedAll and setMainButton change how it looks, while the owner attaches the click
 * listeners and decides what a tap does.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

public class IFEditItemPadBottomTool extends RelativeLayout{
	private static final int HEIGHT = 50;
	private ImageView checkBox;
	private TextView checkText;
	private TextView mainButton;
	private LinearLayout checkLayout;
	/**
	 * Select-all state as last set by setSelectedAll; tapping the check group does not change it
	 * by itself.
	 */
	private boolean selected;

	public IFEditItemPadBottomTool(Context context,String mainButtonString) {
		super(context);

		this.setBackgroundColor(Color.WHITE);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, IFHelper.dip2px(getContext(), HEIGHT)));

		addCheckButton();
		addMainButton(mainButtonString);
	}

	private void addCheckButton() {
		checkBox = new ImageView(getContext());
		checkBox.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), 40), IFHelper.dip2px(getContext(), 30)));
		checkBox.setPadding(IFHelper.dip2px(getContext(), 5), IFHelper.dip2px(getContext(), 5),
				IFHelper.dip2px(getContext(), 5), IFHelper.dip2px(getContext(), 5));
		// Starts unchecked, matching selected = false below.
		checkBox.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_unselected"));
		selected = false;

		checkText = new TextView(getContext());
		checkText.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), 200), IFHelper.dip2px(getContext(), HEIGHT)));
		checkText.setGravity(Gravity.CENTER_VERTICAL);
		String selectAll = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_select_all"));
		checkText.setText(selectAll);
		checkText.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
		checkText.setTextSize(17);

		checkLayout = new LinearLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				IFHelper.dip2px(getContext(), HEIGHT));
		// The check group is left-aligned, while the main button is centred in the parent on its
		// own.
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		checkLayout.setLayoutParams(layoutParams);
		checkLayout.setGravity(Gravity.CENTER);
		checkLayout.setOrientation(LinearLayout.HORIZONTAL);
		checkLayout.addView(checkBox);
		checkLayout.addView(checkText);

		addView(checkLayout);
	}

	private void addMainButton(String mainButtonString) {
		mainButton = new TextView(getContext());
		// Fixed at 80dp wide and the full bar height, centred by CENTER_IN_PARENT.
		LayoutParams buttonTextLayoutParams = new LayoutParams(IFHelper.dip2px(getContext(), 80), LayoutParams.FILL_PARENT);
		buttonTextLayoutParams.addRule(CENTER_IN_PARENT);
		mainButton.setLayoutParams(buttonTextLayoutParams);
		mainButton.setGravity(Gravity.CENTER);
		mainButton.setText(mainButtonString);
		mainButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
		mainButton.setTextSize(17);

		addView(mainButton);
	}

	public void setSelectedAll(boolean selected) {
		// The flag is stored even when the check image is missing; otherwise the image switches
		// between the selected and unselected drawables.
		this.selected = selected;
		if(checkBox == null){
			return;
		}
		if (selected) {
			checkBox.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_selected"));
		} else {
			checkBox.setImageResource(IFResourceUtil.getDrawableId(getContext(), "fr_unselected"));
		}
	}

	public void setOnCheckBoxListener(View.OnClickListener listener) {
		if (checkLayout != null) {
			// The listener goes on the whole group, so a tap on either the image or the label
			// triggers it.
			checkLayout.setOnClickListener(listener);
		}
	}

	public void setOnButtonClicked(View.OnClickListener listener) {
		if (mainButton != null) {
			mainButton.setOnClickListener(listener);
		}
	}

	/**
	 * Overrides View.isSelected, so it reports the select-all flag and not the state set through
	 * View.setSelected.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setMainButton(boolean enabled) {
		if(mainButton == null){
			return;
		}
		// Disabling also switches to the light text colour so the button looks inactive; enabling
		// restores blue.
		if (enabled) {
			mainButton.setEnabled(true);
			mainButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
		} else {
			mainButton.setEnabled(false);
			mainButton.setTextColor(IFUIConstants.TEXT_COLOR_LIGHT);
		}
	}
}
