/*
 * Title bar layout with three placeholder views that subclasses can reach through the protected
 * fields: one pinned to the left edge, one 500 by 50 dp view centred, and one pinned to the right
 * edge.
 */
package com.fr.android.app.utils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.fr.android.stable.IFHelper;

public class IFUITitle extends RelativeLayout{

	protected View leftView;
	protected View centerView;
	protected View rightView;


	public IFUITitle(Context context) {
		super(context);
		leftView = new View(context);
		centerView = new View(context);
		rightView = new View(context);
		RelativeLayout.LayoutParams leftPara = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams titleViewPara = new RelativeLayout.LayoutParams(
				IFHelper.dip2px(context, 500),
				IFHelper.dip2px(context, 50));
		RelativeLayout.LayoutParams rightPara = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// -1 is RelativeLayout.TRUE, which switches each alignment rule on.
		leftPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
		titleViewPara.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		rightPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

		leftView.setLayoutParams(leftPara);
		centerView.setLayoutParams(titleViewPara);
		rightView.setLayoutParams(rightPara);

		addView(leftView);
		addView(centerView);
		addView(rightView);
	}
}
