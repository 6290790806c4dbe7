/*
 * Horizontal bottom bar with two equal cells, each centering one image view (menu and favourite).
 * The getters hand those views to callers for icons and click handling.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.stable.IFUIConstants;

public class IFMainPageBottomToorBar extends LinearLayout {
	
	private ImageView menu;
	private ImageView favourite;
	private LinearLayout menuLayout;
	private LinearLayout faLayout;
	
	public ImageView getMenu() {
		return menu;
	}
	/**
	 * The setters only reassign the fields; the image views added to the cells in the constructor
	 * stay in the layout.
	 */
	public void setMenu(ImageView menu) {
		this.menu = menu;
	}
	public ImageView getFavourite() {
		return favourite;
	}
	public void setFavourite(ImageView favourite) {
		this.favourite = favourite;
	}

	public IFMainPageBottomToorBar(Context context) {
		super(context);
		this.setBackgroundColor(IFUIConstants.TOOL_BAR_BACKGROUND);
		this.setOrientation(0);
		menuLayout = new LinearLayout(context);
		faLayout = new LinearLayout(context);
		// Width 0, height -1 (MATCH_PARENT) and weight 1 for both cells give each half of the
		// bar's width.
		LayoutParams menuPara = new LinearLayout.LayoutParams(0, -1, 1);
		LinearLayout.LayoutParams favouritePara = new LinearLayout.LayoutParams(0, -1, 1);

		menu = new ImageView(context);
		favourite = new ImageView(context);
		
		menuLayout.setLayoutParams(menuPara);
		menuLayout.setGravity(Gravity.CENTER);
		
		faLayout.setLayoutParams(favouritePara);
		faLayout.setGravity(Gravity.CENTER);

		menu.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		favourite.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		menuLayout.addView(menu);
		faLayout.addView(favourite);
		
		this.addView(menuLayout);
		this.addView(faLayout);
	}


}
