/*
 * Shows the device list on phones. onCreate inflates the "device" layout and looks up the row
 * layout and the name and MAC view ids by resource name through IFResourceUtil. It passes them to
 * an IFDeviceAdapter that backs this ListActivity's list, and wires a back image to the normal
 * back handling.
 */
package com.fr.android.app.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fr.android.app.widgets.IFDeviceAdapter;
import com.fr.android.stable.IFResourceUtil;

import java.util.List;
import java.util.Map;

/**
 * 移动设备管理页面的UI，负责展示所有的移动设备。
 * 
 */
public class IFDeviceActivity extends ListActivity {

    private static final String DEBUG_TAG = "IFDeviceActivity";

    private List<Map<String, Object>> data;

    private IFDeviceAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout_server = IFResourceUtil.getLayoutId(this, "device");
        setContentView(layout_server);

        int layout_list_device_item = IFResourceUtil.getLayoutId(this, "list_device_item");
        int id_device_name = IFResourceUtil.getId(this, "device_name");
        int id_device_mac = IFResourceUtil.getId(this, "device_mac");

        // The trailing braces make an anonymous subclass with no overrides, so the rows behave
        // exactly as IFDeviceAdapter defines.
        adapter = new IFDeviceAdapter(this, layout_list_device_item, id_device_name, id_device_mac){};

        setListAdapter(adapter);

        // This lookup only works after setContentView has inflated the "device" layout.
        ImageView back = (ImageView) findViewById(IFResourceUtil.getId(this, "device_back"));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the image acts like the system back key.
                onBackPressed();
            }
        });
    }
}
