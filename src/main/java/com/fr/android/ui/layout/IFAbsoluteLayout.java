/*
 * Builds a white container that positions widgets absolutely from the options' items array. For
 * each entry it takes the entry's el object if there is one, or else the entry itself.
 * IFWidgetFactory creates the widget, which is placed by its width, height, x and y, each passed
 * through IFHelper.pcPix2MobilePix.
 */
package com.fr.android.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.fr.android.stable.IFHelper;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFWidgetFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFAbsoluteLayout extends IFLayout {

	private AbsoluteLayout absolute;
	
	public IFAbsoluteLayout(Context context, org.mozilla.javascript.Context javascriptContext, Scriptable parentScope, JSONObject options, String sessionID, int entryinfoid) throws JSONException {
		super(context, javascriptContext, parentScope, options, sessionID, entryinfoid);
		
		setBackgroundColor(Color.WHITE);
		
		// getJSONArray throws JSONException when items is missing, so construction fails instead
		// of producing an empty layout. A missing width, height, x or y reads as 0 through optInt.
		JSONArray items = options.getJSONArray("items");
		int len = items.length();
		for(int i = 0; i < len; i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject child;
			if(item.has("el")) {
				child = item.getJSONObject("el");
			} else {
				child = item;
			}
			IFWidget widget = IFWidgetFactory.createWidget(context, javascriptContext, parentScope, child, getSessionID(), entryinfoid, appRelayout);
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					IFHelper.pcPix2MobilePix(context, child.optInt("width")),
					IFHelper.pcPix2MobilePix(context, child.optInt("height")),
					IFHelper.pcPix2MobilePix(context, child.optInt("x")),
					IFHelper.pcPix2MobilePix(context, child.optInt("y")));
			widget.setLayoutParams(layoutParams);
			// absolute is assigned only in createRenderer, so that method must have run before
			// this loop or addView fails.
			absolute.addView(widget);
		}
	}
	
	@Override
	protected View createRenderer(Context context, org.mozilla.javascript.Context javascriptContext, JSONObject options) {
		// Creates the container once and returns the same instance on later calls, so the widgets
		// added in the constructor stay in the returned view.
		if (this.absolute == null) {
			this.absolute = new AbsoluteLayout(context);
		}
		return this.absolute;
	}
}
