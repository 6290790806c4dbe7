package com.fr.android.write;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fr.android.parameter.ui.widget.IFParaBaseEditor;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * Editor of a picture cell (widget type "Attachment") of a writeable report: the device's
 * pictures in a grid (PictureGridAdapter); tapping one ticks or unticks it. The value is the
 * ticked pictures' paths joined by commas, which the report XML sends as Attachment(s).
 */
public class IFPictureEditor extends IFParaBaseEditor {

    private static final int COLUMNS = 4;

    private List<HashMap<String, String>> pictures = new ArrayList<HashMap<String, String>>();
    private PictureGridAdapter adapter;
    private String value;

    public IFPictureEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                           String sessionID, IFParaEditListener editListener) {
        super(context, jsCx, scope, options, sessionID, editListener);
        value = this.options.optString("value");
        loadPictures(context);
        adapter = new PictureGridAdapter(context, pictures);
        List<String> saved = Arrays.asList(value.split(","));
        for (int i = 0; i < pictures.size(); i++) {
            if (saved.contains(pictures.get(i).get("path"))) {
                adapter.addSelected(i);
            }
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.isSelected(position)) {
                    adapter.removeSelected(position);
                } else {
                    adapter.addSelected(position);
                }
                adapter.notifyDataSetChanged();
                value = getSelectedPaths();
                doWhenEdited();
            }
        });
        addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The pictures of the device, newest first.
     */
    private void loadPictures(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                HashMap<String, String> picture = new HashMap<String, String>();
                picture.put("path", cursor.getString(0));
                pictures.add(picture);
            }
        } catch (Exception e) {
            IFLogger.error("Error in loading pictures: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private String getSelectedPaths() {
        StringBuilder paths = new StringBuilder();
        for (int i = 0; i < pictures.size(); i++) {
            if (adapter.isSelected(i)) {
                paths.append(paths.length() > 0 ? "," : "").append(pictures.get(i).get("path"));
            }
        }
        return paths.toString();
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getRealValue() {
        return value;
    }

    @Override
    public void clean() {
        adapter.removeAllSelected();
        adapter.notifyDataSetChanged();
        value = "";
        doWhenEdited();
    }
}
