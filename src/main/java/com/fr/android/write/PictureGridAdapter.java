/*
 * Backs a picture grid where each row is a map whose "path" entry names an image file, and tracks
 * which positions are selected. getView reuses row views through a holder, decodes and scales the
 * file for the thumbnail, and picks the selection icon from selectedList. Callers mark rows with
 * addSelected or removeSelected and must refresh the grid to see the change.
 */
package com.fr.android.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fr.android.stable.IFResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter {
    private Context myContext;
    /**
     * Replaced by the caller's list in the constructor, so later edits to that list show up in
     * getCount and getView.
     */
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Positions are held as Integer objects and duplicates are allowed, so adding the same
     * position twice makes selectedNumber count it twice.
     */
    private List<Integer> selectedList = new ArrayList<Integer>();

    public PictureGridAdapter(final Context context, final List<HashMap<String, String>> list) {
        myContext = context;
        this.list = list;
        selectedList.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(final int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(final int index) {
        return index;
    }

    public void addSelected(final int position) {
        selectedList.add(new Integer(position));
    }

    public void removeAllSelected() {
        selectedList.clear();
    }

    public void removeSelected(final int position) {
        // Passing an Integer selects remove(Object), which drops the first entry equal to
        // position; a plain int would remove by index instead.
        selectedList.remove(new Integer(position));
    }

    public boolean isSelected(final int position) {
        return selectedList.contains(new Integer(position));
    }

    //选定的图片数目
    public int selectedNumber() {
        return selectedList.size();
    }

    //返回被选定的图片列表
    public List getSelectedList() {
        // Returns the live list rather than a copy, so a caller that changes it changes the
        // adapter's selection.
        return selectedList;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View thisRow = null;
        PictureViewHolder holder;
        if (convertView == null) {
            PictureGridItem item = new PictureGridItem(myContext);
            thisRow = item;
            holder = new PictureViewHolder();
            holder.image = item.getImageView();
            holder.selectedImage = item.getIsSelectedView();
            thisRow.setTag(holder);
        } else {
            thisRow = convertView;
            holder = (PictureViewHolder) thisRow.getTag();
        }
        String path = list.get(position).get("path");
        // The file is decoded on every bind. When decoding fails, the row's image is cleared.
        Bitmap bp = BitmapFactory.decodeFile(path);
        if (bp != null) {
            DisplayMetrics dm = myContext.getResources().getDisplayMetrics();
            // A quarter of the screen width: 1080 pixels gives 270, and the bitmap is forced to a
            // 270 by 270 square whatever its aspect ratio.
            int width = (dm.widthPixels) >> 2;
            holder.image.setImageBitmap(Bitmap.createScaledBitmap(bp, width, width, false));
        } else {
            holder.image.setImageDrawable(null);
        }
        if (selectedList.contains(new Integer(position))) {
            holder.selectedImage.setImageDrawable(IFResourceUtil.getDrawableById(myContext, "multi_select"));
        } else {
            holder.selectedImage.setImageDrawable(IFResourceUtil.getDrawableById(myContext, "multi_unselect"));
        }
        return thisRow;
    }

    public static final class PictureViewHolder {
        public ImageView image;
        public ImageView selectedImage;
    }
}
