/*
 * Shows the user's favorite entries as a vertical layout: a title bar on top, then a
 * pull-to-refresh scroll view that holds a search bar, the favorites list and a search-result
 * list. The constructor builds the views, attaches them and binds adapters, in that order. The
 * title bar's edit, cancel and delete buttons switch the list between normal mode, where a tap
 * opens the entry, and edit mode, where taps toggle selected ids in the adapter. Deleting sends
 * the selected favorite ids to the server and, on success, removes those nodes from the local
 * lists. Focusing the search bar swaps the favorites list for the search-result list, and exiting
 * search swaps them back.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFCollectionTitleUI4Phone;
import com.fr.android.app.contents.item.IFCollectionAdapter;
import com.fr.android.app.contents.item.IFContentsFolderAdapter;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.ui.RefreshListView;
import com.fr.android.ui.ptrlibrary.IFPullToRefreshScrollView;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFLocalHistory;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏夹基础UI
 * 添加搜索视图SearchToolBar
 * 添加结果视图searchNodeListView
 */
public class IFFragmentUI4Collections extends LinearLayout {

    /**
     * Outer scroller; pulling it reloads the root list through refreshHandler, and edit mode
     * disables pulling.
     */
    protected IFPullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Favorites list, hidden while the search bar has focus.
     */
    private RefreshListView refreshListView;

    private IFCollectionTitleUI4Phone collectionTitleUI4Phone;

    /**
     * Adapter over collections that also keeps the set of node ids selected in edit mode; null
     * when the constructor got a null node list.
     */
    protected IFCollectionAdapter collectionAdapter;

    /**
     * True between the edit click and exitEdit or cancel; decides whether a row tap selects or
     * opens.
     */
    protected boolean isInEdit = false;

    /**
     * The same list object passed to the constructor, so deletions here change the caller's list
     * too.
     */
    protected List<IFEntryNode> collections;

    /**
     * Per-row cached data kept in step with collections by index.
     */
    protected List<Map<String, Object>> cacheDataList;

    protected IFFragment4Collections fragment4Collections;

    private IFSearchToolBar searchToolBar;

    /**
     * Shows search matches; starts GONE and is shown only while the search bar has focus.
     */
    protected RefreshListView searchNodeListView;

    private IFContentsFolderAdapter searchNodeListViewAdapter;

    /**
     * Filled in place by searchNode; the search adapter was built over this exact list object, so
     * it must not be reassigned.
     */
    protected List<IFEntryNode> searchNodeList = new ArrayList<IFEntryNode>();

    protected List<Map<String, Object>> searchNodeCacheDataList = new ArrayList<Map<String, Object>>();
    private LinearLayout body;

    /**
     * Runs searches over the full favorites list and supplies the matching nodes and their cache
     * rows.
     */
    protected IFNodeSearchHelper nodeSearchHelper = new IFNodeSearchHelper();


    /**
     * Steps run in a fixed order: initView creates the views, initViewLayout attaches them and
     * initData gives them adapters. collectionAdapter stays null when nodeList is null.
     */
    public IFFragmentUI4Collections(Context context, List<IFEntryNode> nodeList, List<Map<String, Object>> cacheDataList) {
        super(context);
        collections = nodeList;
        this.cacheDataList = cacheDataList;

        // Searches run over the favorites list given here, not over a copy.
        nodeSearchHelper.setAllNodeList(this.collections);

        IFContextManager.registerDeviceContext(context);

        initBaseLayout();

        initView(context);

        initViewLayout();

        initData();
    }

    /**
     * Called before initView, so background and vertical orientation are set before any child is
     * added.
     */
    protected void initBaseLayout() {
        setBackgroundResource(IFResourceUtil.getDrawableId(getContext(), "body_background"));
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Creates every child view; none is attached until initViewLayout runs.
     */
    protected void initView(final Context context) {
        pullToRefreshScrollView = new IFPullToRefreshScrollView(getContext());
        pullToRefreshScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The result arrives as a message on refreshHandler, which ends the pull
                // animation.
                IFLoginInfo.refreshRootList(getContext(), refreshHandler);
            }
        });

        refreshListView = new RefreshListView(context);

        searchNodeListView = new RefreshListView(context);
        searchNodeListView.setVisibility(GONE);
        // The inner SearchToolBar subclass links search input and focus to the two lists.
        searchToolBar = new SearchToolBar(context);

        body = new LinearLayout(context);
        body.setOrientation(VERTICAL);
        body.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        initTitleUI(context);
        initItemList();
    }

    /**
     * Wires the title bar's three buttons: edit enters selection mode, cancel leaves it, delete
     * removes what is selected.
     */
    private void initTitleUI(final Context context) {
        collectionTitleUI4Phone = new IFCollectionTitleUI4Phone(context);
        collectionTitleUI4Phone.setOnEditClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no favorites edit mode is never entered.
                if (collectionAdapter == null || collections.isEmpty()) {
                    String noFavorite = context.getString(IFResourceUtil.getStringId(context, "fr_no_favorite"));
                    IFUITopMessager.topInfo(getContext(), noFavorite, IFUIConstants.TEXT_COLOR_RED);

                } else {

                    // From now on, row taps toggle selection instead of opening pages.
                    isInEdit = true;

                    // 编辑模式下禁用刷新
                    pullToRefreshScrollView.setEnableRefresh(false);

                    collectionTitleUI4Phone.hideEdit();

                    // 切换底部按钮
                    hideBottomSwitcher();

                    // 删除之前的选中状态
                    collectionAdapter.clear();
                    collectionAdapter.setInEdit(true);
                    // The selection was just cleared, so delete starts disabled until a row is
                    // picked.
                    collectionTitleUI4Phone.setDeleteButton(false);
                    collectionAdapter.notifyDataSetChanged();
                }
            }
        });
        collectionTitleUI4Phone.setOnCancelClickListner(new OnClickListener() {

            @Override
            public void onClick(View v) {

                isInEdit = false;

                collectionTitleUI4Phone.showEdit();

                pullToRefreshScrollView.setEnableRefresh(true);

                // 切换底部按钮
                showBottomSwitcher();

                // Leaves edit mode without clearing the selection; exitEdit and the next edit
                // click both clear it.
                collectionAdapter.setInEdit(false);
                collectionAdapter.notifyDataSetChanged();
            }
        });
        collectionTitleUI4Phone.setOnDeleteClickListner(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteFavouriteItems();

            }
        });
    }

    /**
     * Row taps look the node up by position in collectionAdapter, so they rely on that adapter's
     * order.
     */
    protected void initItemList() {
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IFEntryNode node = (IFEntryNode) collectionAdapter.getItem(position);

                if (isInEdit) {
                    // 编辑模式下
                    if (collectionAdapter != null) {
                        String nodeId = node.getId();
                        // Tapping a selected row deselects it by its index in the selection,
                        // otherwise adds it; tapping the same row twice leaves nothing selected.
                        if (collectionAdapter.contains(nodeId)) {
                            collectionAdapter.remove(collectionAdapter.indexOf(nodeId));
                        } else {
                            collectionAdapter.add(node.getId());
                        }
                        // The delete button is enabled exactly when at least one id is selected.
                        if (collectionAdapter.isEmpty()) {
                            collectionTitleUI4Phone.setDeleteButton(false);
                        } else {
                            collectionTitleUI4Phone.setDeleteButton(true);
                        }
                        collectionAdapter.notifyDataSetChanged();
                    }
                } else {
                    // 正常模式下
                    IFUIHelper.startPageActivity(getContext(), node);
                }
            }
        });
    }


    /**
     * With a null node list the favorites list gets no adapter, while the search list always gets
     * one.
     */
    protected void initData() {
        if (collections != null) {
            collectionAdapter = new IFCollectionAdapter(getContext(), collections, cacheDataList);
            refreshListView.setAdapter(collectionAdapter);
        }

        searchNodeListViewAdapter = new IFContentsFolderAdapter(getContext(), searchNodeList,
                searchNodeCacheDataList);
        searchNodeListView.setAdapter(searchNodeListViewAdapter);
    }

    /**
     * Final tree: this layout holds the title and the scroller; the scroller's single child, body,
     * stacks search bar, favorites list and search list.
     */
    protected void initViewLayout() {
        addView(collectionTitleUI4Phone);
        body.addView(searchToolBar);
        body.addView(refreshListView);
        body.addView(searchNodeListView);
        pullToRefreshScrollView.addView(body);

        addView(pullToRefreshScrollView);
    }

    public void setFragment4Collections(IFFragment4Collections fragment) {
        fragment4Collections = fragment;
    }

    /**
     * Handles the result of the pull-to-refresh reload; in both cases the pull animation ends only
     * when the top message is dismissed.
     */
    protected final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IFConstants.REFRESH_SUCCESS) {
                String refreshSucceeded = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_refresh_succeeded"));
                IFUITopMessager.topInfo(getContext(), refreshSucceeded, IFUIConstants.TEXT_COLOR_BLUE, new IFUITopMessager.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                });
                // 发送收藏夹数据更新广播
                IFBroadCastManager.sendBroadCast(getContext(), "folder_change");
            } else {
                String refreshFailed = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_refresh_failed"));
                IFUITopMessager.topInfo(getContext(), refreshFailed, IFUIConstants.TEXT_COLOR_RED, new IFUITopMessager.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                });
            }
        }
    };

    /**
     * Null or empty text is ignored and the current title stays.
     */
    protected void setTitle(final String text) {
        if (IFStringUtils.isNotEmpty(text)) {
            collectionTitleUI4Phone.setViewTitle(text);
        }
    }

    /**
     * 刷新列表数据
     */
    public void notifyDataChange() {
        if (collectionAdapter != null) {
            collectionAdapter.notifyDataSetChanged();
        }
    }

    public IFCollectionTitleUI4Phone getCollectionTitleUI4Phone() {
        return collectionTitleUI4Phone;
    }

    public boolean isInEdit() {
        return isInEdit;
    }

    /**
     * 退出编辑状态
     */
    public void exitEdit() {
        // Selection and refresh state are reset only when edit mode was on, but the flag is
        // cleared in every case.
        if (isInEdit) {
            if (collectionAdapter != null) {
                // 清除选中状态
                collectionAdapter.clear();
                collectionAdapter.setInEdit(false);
                collectionAdapter.notifyDataSetChanged();
            }

            if (pullToRefreshScrollView != null) {
                pullToRefreshScrollView.setEnableRefresh(true);
            }

            // 切换按钮
            showBottomSwitcher();
        }
        isInEdit = false;
    }

    /**
     * Does nothing unless the hosting Context is an IFMainPage.
     */
    private void hideBottomSwitcher() {
        if (getContext() instanceof IFMainPage) {
            ((IFMainPage) getContext()).hideBottomSwitcher();
        }
    }

    private void showBottomSwitcher() {
        if (getContext() instanceof IFMainPage) {
            ((IFMainPage) getContext()).showBottomSwitcher();
        }
    }

    /**
     * Hook that subclasses can override; here it sends the delete request straight away.
     */
    protected void deleteFavouriteItems() {
        doDelete();
    }

    /**
     * Shows the edit button again after a delete, whether it succeeded or failed.
     */
    protected void doWhenDeleteOver() {
        collectionTitleUI4Phone.showEdit();
    }

    protected void doDelete() {
        // Returns at once when nothing is selected, so no request is sent.
        if (collectionAdapter.isEmpty()) {
            return;
        }
        String removeIds = "";
        for (IFEntryNode node : collections) {
            if (node != null &&
                    collectionAdapter.contains(node.getId())) {
                // Collects favorite ids, not node ids: selected nodes with favorite ids 12 and 34
                // give "12,34,", and the last character is cut below to send "12,34".
                removeIds = removeIds + node.getFavoriteid() + ",";
            }
        }
        Map<String, String> others = new HashMap<String, String>();
        // With no match the request is sent without an "ids" entry.
        if (IFStringUtils.isNotEmpty(removeIds)) {
            others.put("ids", removeIds.substring(0, removeIds.length() - 1));
        }

        IFNetworkHelper.loadTextString(IFLoginInfo.getInstance(getContext()).getServerUrl(),
                "fs_main", "module_removefavorite", others,
                new Callback<String>() {
                    @Override
                    public void load(String data) {
                        // Matches are gathered first and removed in a second loop, because
                        // removing from collections while iterating it would break the iteration.
                        List<IFEntryNode> removeList = new ArrayList<IFEntryNode>();
                        for (IFEntryNode node : collections) {
                            if (node != null && collectionAdapter.contains(node.getId())) {
                                removeList.add(node);
                            }
                        }

                        for (IFEntryNode node : removeList) {
                            IFLocalHistory.removeFavourite(node);
                            // The rows of cacheDataList follow collections index by index.
                            cacheDataList.remove(collections.indexOf(node));
                            collections.remove(node);

                        }
                        // Clears the selection and leaves edit mode only after the local lists
                        // have been trimmed.
                        exitEdit();

                        doWhenDeleteOver();
                    }

                    @Override
                    public void loadFail() {
                        // On failure no local entry is removed; the view still leaves edit mode
                        // and shows an error.
                        exitEdit();
                        doWhenDeleteOver();

                        String deleteFailed = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_delete_failed"));
                        IFUITopMessager.topInfo(getContext(), deleteFailed, IFUIConstants.TEXT_COLOR_RED);

                    }
                });
    }

    /**
     * Both result lists are emptied first, so empty or null text leaves the search list blank.
     */
    private void searchNode(String searchText) {
        searchNodeList.clear();
        searchNodeCacheDataList.clear();

        if (IFStringUtils.isNotEmpty(searchText)) {
            nodeSearchHelper.searchNode(searchText);
            searchNodeList.addAll(nodeSearchHelper.getSearchNodeList());
            searchNodeCacheDataList.addAll(nodeSearchHelper.getSearchNodeCacheDataList());
        }
        // Runs even when nothing was searched, so cleared results are shown too.
        searchNodeListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Sends typed text to searchNode and swaps which list is visible when search starts and ends.
     */
    private class SearchToolBar extends IFSearchToolBar {

        public SearchToolBar(Context context) {
            super(context);
        }

        @Override
        protected void filterData(String inputText) {
            searchNode(inputText);
        }

        @Override
        protected void onExitSearch() {
            refreshListView.setVisibility(VISIBLE);
            searchNodeListView.setVisibility(GONE);
        }

        @Override
        protected void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            // Only gaining focus shows the search list; losing focus changes nothing, and
            // onExitSearch switches back.
            if (hasFocus) {
                refreshListView.setVisibility(GONE);
                searchNodeListView.setVisibility(VISIBLE);
            }
        }


    }
}
