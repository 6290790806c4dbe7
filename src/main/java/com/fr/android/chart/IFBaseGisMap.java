/*
 * Base for map widgets that supply a view and its layout width and height.
 */
package com.fr.android.chart;

import android.view.View;

public abstract class IFBaseGisMap {
  	//获取视图
	public abstract View getMapView();
	
	//获取宽度
	public abstract int getLayoutWidth();
	
	//获取高度
	public abstract int getLayoutHeight();
}
