/*
 * Tablet form of the device list, locked to landscape. Instead of a layout resource, it builds an
 * IFDeviceUI4Pad view in code and sets it as the content over a translucent dark background. init
 * then wires that view's close label to finish the activity. Last, an IFDeviceAdapter built from
 * the row layout and the view ids looked up by name is attached to the view's list. deviceUI4Pad
 * must exist before init or the adapter step, since both only act on it.
 */
package com.fr.android.app.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fr.android.app.widgets.IFDeviceAdapter;
import com.fr.android.stable.IFResourceUtil;

/**
 * 移动设备管理页面的UI，负责展示所有的移动设备。
 *
 */
public class IFDeviceActivity4Pad extends Activity {

    private static final String DEBUG_TAG = "IFDeviceActivity";

    private IFDeviceAdapter adapter;
    private IFDeviceUI4Pad deviceUI4Pad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        deviceUI4Pad = new IFDeviceUI4Pad(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        deviceUI4Pad.setLayoutParams(params);
        // Alpha 100 of 255 gives a dim, partly see-through backdrop around the centered white
        // panel that IFDeviceUI4Pad draws.
        deviceUI4Pad.setBackgroundColor(Color.argb(100, 20, 20, 20));

        setContentView(deviceUI4Pad);
        
        init();

        int layout_list_device_item = IFResourceUtil.getLayoutId(this, "list_device_item");
        int id_device_name = IFResourceUtil.getId(this, "device_name");
        int id_device_mac = IFResourceUtil.getId(this, "device_mac");

        // The empty braces make an anonymous subclass with no overrides, so the adapter behaves
        // exactly as IFDeviceAdapter defines.
        adapter = new IFDeviceAdapter(this, layout_list_device_item, id_device_name, id_device_mac){};
        deviceUI4Pad.setListAdapter(adapter);

    }
    
    public void init(){
    	deviceUI4Pad.setOnCloseClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The qualified this is needed because a plain this here would be the
            	// OnClickListener, not the activity.
            	IFDeviceActivity4Pad.this.finish();
            }
        });
    }

    /**
     * Only calls super; resuming adds no behaviour of its own.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
