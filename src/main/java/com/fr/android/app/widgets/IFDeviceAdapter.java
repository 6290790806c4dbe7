/*
 * Feeds a list view with device rows, each a map holding a display name and a MAC address under
 * the DEVICE_NAME and DEVICE_MAC keys. The constructor fills the rows once through initDeviceData,
 * which by default gives a single row for the device the app runs on. getView inflates the
 * caller's row layout and writes both values into the two text views whose ids were passed in.
 */
package com.fr.android.app.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fr.android.app.utils.IFUrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 移动设备列表的适配器, 每行显示设备名和 MAC 地址
 */
public class IFDeviceAdapter extends BaseAdapter {

    public static final String DEVICE_NAME = "name";

    public static final String DEVICE_MAC = "mac";

    protected Context context;

    private int itemLayoutId;
    private int nameViewId;
    private int macViewId;

    private List<Map<String, Object>> data;

    public IFDeviceAdapter(Context context, int itemLayoutId, int nameViewId, int macViewId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.nameViewId = nameViewId;
        this.macViewId = macViewId;
        // initDeviceData runs from the constructor after context is set, because it reads the MAC
        // address through context; a subclass override runs before that subclass's own fields are
        // initialised.
        this.data = initDeviceData();
    }

    /**
     * 当前设备: 设备名和本机 MAC 地址
     */
    protected List<Map<String, Object>> initDeviceData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> device = new HashMap<String, Object>();
        device.put(DEVICE_NAME, IFUrlHelper.getDeviceName());
        device.put(DEVICE_MAC, IFUrlHelper.getLocalMacAddress(context));
        list.add(device);
        return list;
    }

    @Override
    public int getCount() {
        // A null list returned by an overriding initDeviceData counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the list is reused as is; only a null convertView is inflated, with
        // attachToRoot false so the list view adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        }
        Map<String, Object> device = data.get(position);
        TextView name = (TextView) convertView.findViewById(nameViewId);
        TextView mac = (TextView) convertView.findViewById(macViewId);
        // A layout lacking either id leaves that value unshown instead of failing; String.valueOf
        // turns a missing value into the text "null".
        if (name != null) {
            name.setText(String.valueOf(device.get(DEVICE_NAME)));
        }
        if (mac != null) {
            mac.setText(String.valueOf(device.get(DEVICE_MAC)));
        }
        return convertView;
    }
}
