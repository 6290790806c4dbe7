/*
 * Pad variant that sizes four cover columns across the screen width, keeping a 221:150 aspect
 * ratio.
 */
package com.fr.android.app.widgets;

import android.content.Context;

import com.fr.android.stable.IFHelper;

import java.util.List;
import java.util.Map;

public class IFSimpleNameAdapter4Pad extends IFSimpleNameAdapter {
    
    private static final int WIDTH = 221;
    private static final int HEIGHT = 150;
    private static final int INTERVAL = 179;
    private static final int GAP = (10 + 10);

	public IFSimpleNameAdapter4Pad(Context context, List<Map<String, Object>> data) {
		super(context, data);
	}
	
	@Override
	protected void initSize() {
	    // Example: a 1280 px screen at density 1 gives (1280-179)>>2 = 275 px wide and, by integer
	    // division, 275*150/221 = 186 px high.
	    coverWidth = (context.getResources().getDisplayMetrics().widthPixels - IFHelper.dip2px(context, INTERVAL)) >> 2;
        coverHeight = coverWidth * HEIGHT / WIDTH;
        decorationSize = IFHelper.dip2px(context, GAP); 
	}

}
