/*
 * Shows the folders under one root entry as a grouped list, with a title bar naming that root, a
 * search bar and pull-to-refresh. nodeIndex picks the root from IFLocalHistory.getRootData, and
 * initFolders flattens its children into folderDataList for the grouped adapter and the search
 * helper. Focusing the search bar swaps the folder list for a result list filled by searchNode,
 * and leaving search swaps them back. Pulling down asks IFLoginInfo to reload the root list,
 * refreshHandler reports the outcome, and refreshDatas rebuilds the folders for the current
 * nodeIndex.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.contents.item.IFContentsFolderAdapter;
import com.fr.android.app.contents.item.IFContentsSecondMenuAdapter;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.RefreshListView;
import com.fr.android.ui.ptrlibrary.IFPullToRefreshScrollView;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFLocalHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 手机二级目录: 标题栏(返回, 根目录名称), 搜索栏, 按文件夹分组的目录列表
 * 构造时依次执行 initBaseLayout, initDatas, initView, initSerch, initViewLayout, pad子类重写它们
 */
public class IFFragmentUI4SecondIndex extends LinearLayout {

    private static final int TITLE_HEIGHT = 50;

    /**
     * Given folderDataList in initSerch and asked for matches in searchNode.
     */
    protected IFNodeSearchHelper searchHelper = new IFNodeSearchHelper();
    protected List<Map<String, Object>> folderDataList = new ArrayList<Map<String, Object>>();
    protected List<Map<String, Object>> indexDataList = new ArrayList<Map<String, Object>>();
    /**
     * This list and searchNodeList are handed to the result adapter in initSerch and are
     * afterwards only cleared and refilled in this class, never reassigned.
     */
    protected List<Map<String, Object>> searchNodeCacheDataList = new ArrayList<Map<String, Object>>();
    protected List<IFEntryNode> searchNodeList = new ArrayList<IFEntryNode>();

    protected RefreshListView searchNodeListView;
    protected RefreshListView foldersListView;
    protected IFPullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Index into the root list. It is 0 while the constructor runs, so another root takes effect
     * only after setNodeIndex followed by refreshDatas.
     */
    protected int nodeIndex = 0;

    protected IFFragment4SecondIndex fragment4SecondIndex;

    private RelativeLayout titleBar;
    private TextView backButton;
    private TextView titleView;
    /**
     * Holds a title set before titleView exists: initFolders runs from initDatas ahead of
     * initView, and initView then applies this text.
     */
    private String titleText;
    private IFSearchToolBar searchToolBar;
    private IFContentsSecondMenuAdapter foldersAdapter;
    private IFContentsFolderAdapter searchNodeListViewAdapter;

    /**
     * The overridable steps run in a fixed order: data first, then views, then search setup once
     * the result list exists, and layout last. Because they run from this constructor, a
     * subclass's own field initializers have not yet run inside its overrides.
     */
    public IFFragmentUI4SecondIndex(Context context) {
        super(context);
        initBaseLayout();
        initDatas();
        initView();
        initSerch();
        initViewLayout();
    }

    protected void initBaseLayout() {
        setOrientation(VERTICAL);
        setBackgroundResource(IFResourceUtil.getDrawableId(getContext(), "body_background"));
    }

    protected void initDatas() {
        initFolders();
    }

    /**
     * 按nodeIndex找到根目录节点, 把它下面的节点分组放进folderDataList
     */
    protected void initFolders() {
        // The same list object is cleared and refilled rather than replaced, because it has been
        // handed to the folder adapter and the search helper.
        folderDataList.clear();
        List<IFEntryNode> rootList = IFLocalHistory.getRootData();
        // A null root list or an index outside it leaves folderDataList empty and the title
        // unchanged; so does a null root entry.
        if (rootList != null && nodeIndex >= 0 && nodeIndex < rootList.size()) {
            IFEntryNode root = rootList.get(nodeIndex);
            if (root != null) {
                root.addAllChildsToList(folderDataList);
                setTitle(root.getText());
            }
        }
    }

    protected void initView() {
        Context context = getContext();
        titleBar = new RelativeLayout(context);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, TITLE_HEIGHT)));

        backButton = new TextView(context);
        backButton.setText(IFInternationalUtil.getString(context, "fr_return"));
        backButton.setTextSize(IFUIConstants.BUTTON_SIZE);
        backButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setPadding(IFHelper.dip2px(context, IFUIConstants.PADDING_HORIZONTAL), 0, 0, 0);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(backParams);

        titleView = new TextView(context);
        titleView.setTextSize(IFUIConstants.TITLE_SIZE);
        titleView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(titleText);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);

        titleBar.addView(titleView);
        // Added after the title, so the back button draws above it and receives touches first
        // where the two overlap.
        titleBar.addView(backButton);

        // filterData passes the search text to searchNode. Gaining focus shows the result list in
        // place of the folder scroll view, and exiting search restores the folder view.
        searchToolBar = new IFSearchToolBar(context) {
            @Override
            protected void filterData(String text) {
                searchNode(text);
            }

            @Override
            protected void onExitSearch() {
                pullToRefreshScrollView.setVisibility(VISIBLE);
                searchNodeListView.setVisibility(GONE);
            }

            @Override
            protected void onFocusChange(View view, boolean hasFocus) {
                super.onFocusChange(view, hasFocus);
                if (hasFocus) {
                    pullToRefreshScrollView.setVisibility(GONE);
                    searchNodeListView.setVisibility(VISIBLE);
                }
            }
        };

        pullToRefreshScrollView = new IFPullToRefreshScrollView(context);
        pullToRefreshScrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The reload result comes back as a message to refreshHandler, which ends the
                // pull-down state.
                IFLoginInfo.refreshRootList(getContext(), refreshHandler);
            }
        });

        // Has no layout params of its own; initViewLayout makes it the scroll view's content.
        foldersListView = new RefreshListView(context);
        foldersAdapter = new IFContentsSecondMenuAdapter(context, folderDataList);
        foldersListView.setAdapter(foldersAdapter);
        foldersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 分组标题行不是节点
                Object item = foldersAdapter.getItemViewType(position) == 0 ? null : foldersAdapter.getItem(position);
                // Rows of view type 0 were mapped to null above, so only node rows open a page.
                if (item instanceof IFEntryNode) {
                    IFUIHelper.startPageActivity(getContext(), (IFEntryNode) item);
                }
            }
        });

        searchNodeListView = new RefreshListView(context);
        // Hidden until the search bar gains focus. Weight 1 gives it the same space as the folder
        // scroll view when it is shown.
        searchNodeListView.setVisibility(GONE);
        searchNodeListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        searchNodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = searchNodeListViewAdapter.getItem(position);
                if (item instanceof IFEntryNode) {
                    IFUIHelper.startPageActivity(getContext(), (IFEntryNode) item);
                }
            }
        });
    }

    protected void initSerch() {
        searchHelper.setFolderDataList(folderDataList);
        // The result adapter is given searchNodeList and searchNodeCacheDataList, which searchNode
        // refills.
        searchNodeListViewAdapter = new IFContentsFolderAdapter(getContext(), searchNodeList, searchNodeCacheDataList);
        searchNodeListView.setAdapter(searchNodeListViewAdapter);
    }

    protected void initViewLayout() {
        // The result list is added after the scroll view, and one of the two is always GONE, so
        // the visible one fills the weighted space.
        addView(titleBar);
        addView(searchToolBar);
        pullToRefreshScrollView.addView(foldersListView);
        addView(pullToRefreshScrollView);
        addView(searchNodeListView);
    }

    private void searchNode(String text) {
        // Results are cleared first, so empty text leaves an empty result list rather than the
        // previous matches.
        searchNodeList.clear();
        searchNodeCacheDataList.clear();
        if (IFStringUtils.isNotEmpty(text)) {
            searchHelper.searchNode(text);
            searchNodeList.addAll(searchHelper.getSearchNodeList());
            searchNodeCacheDataList.addAll(searchHelper.getSearchNodeCacheDataList());
        }
        if (searchNodeListViewAdapter != null) {
            searchNodeListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Can run before initView: the text is kept in titleText, and titleView is updated only once
     * it exists.
     */
    protected void setTitle(String title) {
        titleText = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        // The null check covers an overriding initView that does not create the button.
        if (backButton != null) {
            backButton.setOnClickListener(onBackClickListener);
        }
    }

    public void setFragment4SecondIndex(IFFragment4SecondIndex fragment) {
        this.fragment4SecondIndex = fragment;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    /**
     * Re-reads the root for the current nodeIndex, then notifies both adapters.
     */
    public void refreshDatas() {
        initFolders();
        notifyDataChange();
    }

    public void notifyDataChange() {
        if (foldersAdapter != null) {
            foldersAdapter.notifyDataSetChanged();
        }
        if (searchNodeListViewAdapter != null) {
            searchNodeListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view, so
     * replies to refreshRootList are handled on that thread.
     */
    protected final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 1 为刷新成功, 其余为失败; 提示消失后收起下拉
            String name = msg.what == IFConstants.REFRESH_SUCCESS ? "fr_refresh_succeeded" : "fr_refresh_failed";
            // Success uses blue text with the success string; any other what value uses red with
            // the failure string.
            int color = msg.what == IFConstants.REFRESH_SUCCESS ? IFUIConstants.TEXT_COLOR_BLUE : IFUIConstants.TEXT_COLOR_RED;
            IFUITopMessager.topInfo(getContext(), IFInternationalUtil.getString(getContext(), name), color,
                    new IFUITopMessager.DismissCallback() {
                        @Override
                        public void onDismiss() {
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                    });
            if (msg.what == IFConstants.REFRESH_SUCCESS) {
                // Only a successful refresh broadcasts folder_change.
                IFBroadCastManager.sendBroadCast(getContext(), "folder_change");
            }
        }
    };
}
