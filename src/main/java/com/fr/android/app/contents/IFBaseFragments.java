/*
 * Base fragment that gives subclasses the theme's action bar height in pixels.
 */
package com.fr.android.app.contents;

import android.app.Fragment;
import android.content.res.TypedArray;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;

public class IFBaseFragments extends Fragment {


	protected int getActionBarSize () {
		// The 50dp value survives only if reading the theme throws; a theme without actionBarSize
		// yields getDimension's default of 0.
		int actionBarSize = IFHelper.dip2px(getActivity(), 50);
		try {
			TypedArray actionbarSizeTypedArray = getActivity().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
			actionBarSize = (int) actionbarSizeTypedArray.getDimension(0, 0);
			actionbarSizeTypedArray.recycle();
		} catch (Exception e) {
			IFLogger.error("Error in getting size of actionBar: " + e.getMessage());
		}
		return actionBarSize;
	}
}
