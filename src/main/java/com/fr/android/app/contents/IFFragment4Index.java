/*
 * Phone screen that shows the bookmark root entries in a grid. onAttach requires the host activity
 * to implement OnHeadLineSelectedListener and builds the UI at once. onCreateView reuses that
 * view, or builds one if none exists. initData copies IFLocalHistory's root nodes into
 * cacheDataList and binds the grid adapter to it. A tap passes the tapped position to the
 * activity. refreshLoadMainRootDatas refills the same list and tells the adapter.
 */
package com.fr.android.app.contents;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.widgets.IFSimpleNameAdapter;
import com.fr.android.base.IFEntryNode;
import com.fr.android.utils.IFLocalHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书签根目录界面
 */
public class IFFragment4Index extends Fragment {

    protected IFFragmentUI4Index indexFmt;

    /**
     * The adapter holds this very list, so it is refilled in place with clear and add and never
     * replaced.
     */
    private List<Map<String, Object>> cacheDataList = new ArrayList<Map<String, Object>>();

    protected IFSimpleNameAdapter adapter;

    /**
     * The host activity, set in onAttach, receives grid taps by position.
     */
    private OnHeadLineSelectedListener mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (OnHeadLineSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message that names the activity lacking the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
        createUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (indexFmt != null) {
            // A view can have only one parent. A reused indexFmt may still sit in the container of
            // an earlier onCreateView, and Android throws IllegalStateException if it is added to
            // a second parent.
            ViewGroup parent = (ViewGroup) indexFmt.getParent();
            if (null != parent) {
                parent.removeView(indexFmt);
            }
        } else {
            createUI();
        }
        return indexFmt;
    }

    // 取得片段的布局
    public void createUI() {
        // initData reads this view's grid, so the view must exist before it runs.
        indexFmt = new IFFragmentUI4Index(getActivity());
        indexFmt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        initData();
        setUITitle();
    }

    public void setUITitle() {
        if (indexFmt != null) {
            indexFmt.setTitle(IFLoginInfo.getInstance(getActivity()).getServerUITitle(getActivity()));
        }
    }

    /**
     * Loads the root entries into the grid and forwards item clicks to the activity.
     */
    private void initData() {
        loadLocalRootData();

        GridView itemsView = indexFmt.getMainPageGrid();
        itemsView.setVerticalScrollBarEnabled(false);
        itemsView.setHorizontalScrollBarEnabled(false);

        adapter = new IFSimpleNameAdapter(getActivity(), cacheDataList) {

        };
        itemsView.setAdapter(adapter);

        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The position indexes cacheDataList, which holds only the non-null root nodes in
                // their order.
                mCallback.onItemSelected(position);
            }
        });

    }

    public void checkOffLineButtonsVisible() {
        if (indexFmt != null) {
            indexFmt.checkOffLineButtonsVisible();
        }
    }

    private void loadLocalRootData() {
        cacheDataList.clear();
        List<IFEntryNode> rootList = IFLocalHistory.getRootData();
        // A null root list is treated as empty, which leaves the grid with no items.
        final int size = rootList == null ? 0 : rootList.size();
        for (int i = 0; i<size; i++) {
            IFEntryNode entryNode = rootList.get(i);
            // Null nodes are skipped. For example, a root list of [A, null, B] gives A position 0
            // and B position 1.
            if (entryNode != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", entryNode.getText());
                map.put("image", entryNode.getMobileCoverId());
                map.put("id", entryNode.getId());
                // Under the key "update" the map keeps the node itself, next to its text, cover id
                // and id.
                map.put("update", entryNode);
                cacheDataList.add(map);
            }
        }
    }

    public void refreshLoadMainRootDatas() {
        loadLocalRootData();
        // The adapter is null until initData has run; in that case only the list is reloaded.
        if(adapter !=null){
            adapter.notifyDataSetChanged();
        }
    }

}
