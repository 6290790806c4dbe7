/*
 * Adapter that shows stored offline entries from a JSON array, using the pad item class on tablets
 * and a fixed-height phone item otherwise. Each item shows the entry's title, a cover image found
 * from the current server, the id given to setId and the title, and an error mark worked out from
 * the entry's errorinfo. Selection is a list of positions: changeSelected toggles one and calls
 * notifyParentStatusChanged, a hook that subclasses override. setData only swaps the array, so
 * views refresh only when notifyDataSetChanged is called.
 */
package com.fr.android.app.offline.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.contents.item.IFContentsTempStorageItem;
import com.fr.android.app.contents.item.IFContentsTempStorageItem4Pad;
import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线缓存文件夹内内容的适配器
 * */
public class IFTempStorageGridAdapter extends BaseAdapter {

    /**
     * Height in dp of each phone item.
     */
    public static final int ITEM_SIZE = 50;
    private JSONArray data;
    private Context context;
    private String id;
    private boolean isInEdit = false;
    /**
     * Holds adapter positions, not entry ids, so after setData the same positions stay selected
     * even if the rows behind them change.
     */
    private ArrayList<Integer> seletedList = new ArrayList<Integer>();

    public IFTempStorageGridAdapter(Context context, JSONArray array) {
        data = array;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        } else {
            return data.length();
        }
    }

    @Override
    public Object getItem(int position) {
        if (data != null) {
            return data.optJSONObject(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IFContentsTempStorageItem item;
        // A reused view carries its item object in its tag; otherwise a new item is created and
        // tagged with itself.
        if (convertView != null && convertView.getTag() != null) {
            item = (IFContentsTempStorageItem) convertView.getTag();
        } else {
            if (IFContextManager.isPad()) {
                item = new IFContentsTempStorageItem4Pad(context);
            } else {
                item = new IFContentsTempStorageItem(context);
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        IFHelper.dip2px(context, ITEM_SIZE)));
            }
            convertView = item;
            convertView.setTag(item);
        }
        // Set again on every bind, because a recycled item may now show a different position.
        item.setOnCheckBoxClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelected(position);
                notifyDataSetChanged();
            }
        });
        item.setInEdit(isInEdit);
        // Only the first row is drawn without a separator line.
        item.setNoLine(position == 0);
        if (seletedList.contains(position)) {
            item.setSelected(true);
        } else {
            item.setSelected(false);
        }
        if (data != null) {
            JSONObject object = data.optJSONObject(position);
            item.setText(object.optString("title"));
            if (IFContextManager.isPad()) {
                ((IFContentsTempStorageItem4Pad) item).setTimeHint(IFContextManager.getRefreshHint(context));
            }
            // The cover key is the id plus the title; getCover puts the current server in front of
            // it.
            Drawable drawable = getCover(id + object.optString("title"));
            if (drawable != null) {
                item.setIcon(drawable);
            } else {
                // Fallback drawable when no cover file can be read and decoded.
                item.setIcon(IFResourceUtil.getDrawableId(context, "a"));
            }
            item.setError(needShowError(object.optString("errorinfo")));
        }
        return convertView;
    }

    /**
     * True only when errorinfo parses as a JSON array with more than one element, and its first
     * element is an object whose local is false or missing. Examples: [{},{}] shows the mark,
     * while [{"local":true},{}] and any one-element array do not.
     */
    private boolean needShowError(String err) {
        if (err == null || IFStringUtils.isEmpty(err)) {
            return false;
        }
        JSONArray array = null;
        try {
            array = new JSONArray(err);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }

        if (array == null || array.length() <= 1) {
            return false;
        }
        JSONObject object = array.optJSONObject(0);
        if (object == null) {
            return false;
        } else {
            return !object.optBoolean("local");
        }
    }

    private Drawable getCover(String id) {
        String hash = IFBaseFSConfig.getCurrentServer() + id;
        File file = IFFileDealer.getCover(context, hash);
        if (file.canRead()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            if (bmp != null) {
                return new BitmapDrawable(bmp);
            }
        }
        return null;
    }

    /**
     * 设置是否处于编辑模式
     * */
    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
    }

    /**
     * 改变Item的选中状态
     * */
    public void changeSelected(int position) {
        if (seletedList.contains(position)) {
            // Removes by the position of the value in the list, because
            // seletedList.remove(position) would pick the int overload and remove by index
            // instead.
            seletedList.remove(seletedList.indexOf(position));
        } else {
            seletedList.add(position);
        }
        // Only changeSelected calls the hook; setSelectedAll and removeSelected do not.
        notifyParentStatusChanged();
    }

    /**
     * 清空选取
     * */
    public void removeSelected() {
        // Replaces the list, so a list obtained earlier from getSelectedList keeps the old
        // selection.
        seletedList = new ArrayList<Integer>();
    }

    /**
     * 设置id
     * */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 数据变了，只能重新设置了
     * */
    public void setData(JSONArray array) {
        data = array;
    }

    public ArrayList<Integer> getSelectedList() {
        // Returns the live list, so changes made by the caller change the adapter's selection.
        return this.seletedList;
    }

    /**
     * 选取全部
     * */
    public void setSelectedAll(boolean isSelectAll) {
        if (isSelectAll) {
            // With no rows, a select-all leaves the list as it was.
            if (getCount() > 0) {
                seletedList.clear();
                for (int i = 0; i < getCount(); i++) {
                    seletedList.add(i);
                }
            }
        } else {
            seletedList.clear();
        }
    }

    public boolean isAllItemsSelected(){
        // An empty selection never counts as all selected, even when there are no rows.
        return !seletedList.isEmpty() && getCount() == seletedList.size();
    }

    /**
     * 选中状态变化时调用，由子类重写
     * */
    public void notifyParentStatusChanged() {
    }

}
