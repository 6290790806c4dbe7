/*
 * Adapts the collections list for pads. The phone title bar is removed, the list fills the space
 * above a bottom tool with select-all and delete, and the edit toggle is taken from the custom
 * title view in the hosting activity's ActionBar. Every edit-state change ends in showEditState:
 * an ActionBar tap, the end of a delete, or exitEdit. showEditState shows or hides the bottom
 * tool, resets its select-all mark and updates the title's editing look.
 */
package com.fr.android.app.contents;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFInternationalUtil;

import java.util.List;
import java.util.Map;

/**
 * pad收藏夹: 编辑按钮在ActionBar上, 编辑时底部显示全选和删除
 */
public class IFFragmentUI4CollectionsPad extends IFFragmentUI4Collections {

    private IFEditItemPadBottomTool bottomTool;
    private IFMainPageTitleUI4Pad mainPageTitleUI;

    public IFFragmentUI4CollectionsPad(Context context, List<IFEntryNode> nodeList, List<Map<String, Object>> cacheDataList) {
        super(context, nodeList, cacheDataList);
        initTitleEdit(context);
    }

    @Override
    protected void initBaseLayout() {
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void initViewLayout() {
        super.initViewLayout();
        // 标题和编辑在ActionBar上
        removeView(getCollectionTitleUI4Phone());
        // Zero height with weight 1 makes the list take whatever height the bottom tool leaves.
        pullToRefreshScrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        bottomTool = new IFEditItemPadBottomTool(getContext(), IFInternationalUtil.getString(getContext(), "fr_delete"));
        // Keeps the height the tool already has but stretches it to full width.
        bottomTool.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomTool.getLayoutParams().height));
        // Hidden until edit mode is entered.
        bottomTool.setVisibility(GONE);
        bottomTool.setOnCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: a tool already marked selected clears the selection, and
                // otherwise everything is selected.
                selectAll(!bottomTool.isSelected());
            }
        });
        bottomTool.setOnButtonClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFavouriteItems();
            }
        });
        addView(bottomTool);
    }

    private void initTitleEdit(Context context) {
        // Only an Activity context has an ActionBar. Otherwise no edit button is wired and
        // mainPageTitleUI stays null.
        if (!(context instanceof Activity)) {
            return;
        }
        ActionBar actionBar = ((Activity) context).getActionBar();
        if (actionBar != null && actionBar.getCustomView() instanceof IFMainPageTitleUI4Pad) {
            mainPageTitleUI = (IFMainPageTitleUI4Pad) actionBar.getCustomView();
            mainPageTitleUI.setOnClickEdit(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the tap to the removed phone title bar's cancel or edit action first,
                    // and only then lets showEditState read isInEdit.
                    if (isInEdit) {
                        getCollectionTitleUI4Phone().clickCancel();
                    } else {
                        getCollectionTitleUI4Phone().clickEdit();
                    }
                    showEditState();
                }
            });
        }
    }

    private void selectAll(boolean selected) {
        if (collectionAdapter == null) {
            return;
        }
        // The adapter is emptied first, so selecting adds each id in collections once and
        // deselecting leaves it empty.
        collectionAdapter.clear();
        if (selected) {
            for (IFEntryNode node : collections) {
                collectionAdapter.add(node.getId());
            }
        }
        bottomTool.setSelectedAll(selected);
        collectionAdapter.notifyDataSetChanged();
    }

    private void showEditState() {
        // Either view may be null here: bottomTool before initViewLayout has run, and
        // mainPageTitleUI when the ActionBar has no matching title view.
        if (bottomTool != null) {
            // The select-all mark is reset on every state change, so a new edit session starts
            // with nothing marked.
            bottomTool.setSelectedAll(false);
            bottomTool.setVisibility(isInEdit ? VISIBLE : GONE);
        }
        if (mainPageTitleUI != null) {
            mainPageTitleUI.setEditing(isInEdit);
        }
    }

    @Override
    protected void doWhenDeleteOver() {
        super.doWhenDeleteOver();
        showEditState();
    }

    @Override
    public void exitEdit() {
        super.exitEdit();
        showEditState();
    }
}
