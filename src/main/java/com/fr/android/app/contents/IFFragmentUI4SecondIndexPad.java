/*
 * Builds the tablet screen for the second index as a horizontal row: a column of root entries
 * (slideLayout inside folderArea), then a content area (leftNodeListArea) that stacks a
 * pull-to-refresh container, a dimming mask and a search list. initIndexDatas turns the root nodes
 * into maps in indexDataList, and addFoldersToSlidelayout makes one clickable item per map. A
 * click, or scrollSlideList, calls changeData, which swaps the container's content and refills
 * folderDataList with the chosen root's children. The listener from getOnSearchListener switches
 * between mask, directory and search results, which searchNode fills. nodeIndex is the shared
 * selected-root position, read and written by these paths.
 */
package com.fr.android.app.contents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.contents.item.IFContentsListAdapter4Pad;
import com.fr.android.app.contents.item.IFPadSecondIndexListItem;
import com.fr.android.app.push.IFPushHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.form.IFFormContentUI4PadRightView;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.ifbase.LoadCoverCallback;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.report.IFReportContentUI4PadRightView;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.RefreshListView;
import com.fr.android.ui.ptrlibrary.IFPullToRefreshScrollView;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase;
import com.fr.android.utils.IFLocalHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFFragmentUI4SecondIndexPad extends IFFragmentUI4SecondIndex {
    /**
     * Delay and tick interval, in milliseconds, of the timer that defers changeData in
     * scrollSlideList.
     */
    public static final int MILLIS_IN_FUTURE = 10;
    /**
     * Height in dp subtracted from the screen height before it is split into ITEM_NUM item slots.
     */
    private static final int OUTER_HEIGHT = 80;
    /**
     * The column width is the screen width divided by this ratio.
     */
    private static final int LIST_WIDTH_RATIO = 6;
    private static final int ITEM_NUM = 4;
    /**
     * Minimum column height in dp, applied only when fewer than ITEM_NUM folders exist at initView
     * time.
     */
    private static final int MIN_HEIGHT = 620;

    private LinearLayout slideLayout;

    private ScrollView folderArea;
    private RelativeLayout leftNodeListArea;

    private IFContentsListAdapter4Pad foldersAdapter;
    private IFContentsListAdapter4Pad searchNodeListViewAdapter;
    /**
     * Holds the column items in creation order, one for each non-null map in indexDataList;
     * rebuilt on every addFoldersToSlidelayout call.
     */
    private List<IFPadSecondIndexListItem> slideList;

    private ImageView mask;

    public IFFragmentUI4SecondIndexPad(Context context) {
        super(context);
    }

    /**
     * Folders are initialised before the root maps; both lists must be filled before initView
     * builds items from them.
     */
    @Override
    protected void initDatas() {
        initFolders();
        initIndexDatas();
    }

    @Override
    protected void initSerch() {
        // The helper and the adapter keep these list references, so searchNode must refill
        // searchNodeCacheDataList in place rather than replace it.
        searchHelper.setFolderDataList(folderDataList);
        this.searchNodeListViewAdapter = new IFContentsListAdapter4Pad(getContext(), searchNodeCacheDataList);
        this.searchNodeListView.setAdapter(searchNodeListViewAdapter);
    }

    @Override
    protected void initBaseLayout() {
        this.setOrientation(HORIZONTAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds indexDataList from the root nodes; each map has "name", "image", "id" and "update"
     * (1 when a red dot is needed, otherwise 0). A null root list leaves indexDataList empty.
     */
    private void initIndexDatas() {
        indexDataList.clear();
        List<IFEntryNode> rootList = IFLocalHistory.getRootData();
        int rootSize = rootList == null ? 0 : rootList.size();

        for (int i = 0; i < rootSize; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            Object obj = rootList.get(i).getId();
            item.put("name", rootList.get(i).getText());
            item.put("image", rootList.get(i).getMobileCoverId());
            item.put("id", obj);
            item.put("update", IFPushHelper.needRedDot(rootList.get(i)) ? 1 : 0);
            indexDataList.add(item);
        }
    }

    /**
     * Screen height minus OUTER_HEIGHT, split into ITEM_NUM slots: a 1600 px screen at density 2
     * gives (1600 - 160) / 4 = 360 px.
     */
    private int getItemHeight() {
        return (IFDeviceUtils.getScreenHeight(getContext()) - IFHelper.dip2px(getContext(), OUTER_HEIGHT)) / ITEM_NUM;
    }

    /**
     * One sixth of the screen width: 2400 px gives a 400 px column.
     */
    protected int getListWidth() {
        return IFDeviceUtils.getScreenWidth(getContext()) / LIST_WIDTH_RATIO;
    }

    /**
     * Items are rebuilt only once initView has created slideLayout. scrollSlideList then restores
     * the selection and content for the current nodeIndex.
     */
    @Override
    public void refreshDatas() {
        initIndexDatas();
        initFolders();
        if (this.slideLayout != null) {
            addFoldersToSlidelayout();
        }
        scrollSlideList();
    }

    @Override
    protected void initView() {
        //sliding section
        pullToRefreshScrollView = new IFPullToRefreshScrollView(getContext());
        pullToRefreshScrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Alpha 102 of 255, about 40 % opaque white.
        pullToRefreshScrollView.setBackgroundColor(Color.argb(102, 255, 255, 255));
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down reloads the root list, and the result is delivered through
                // refreshHandler.
                IFLoginInfo.refreshRootList(getContext(), refreshHandler);
            }
        });

        folderArea = new ScrollView(getContext());
        folderArea.setLayoutParams(new LinearLayout.LayoutParams(getListWidth(), LayoutParams.MATCH_PARENT));
        folderArea.setVerticalScrollBarEnabled(false);

        slideLayout = new LinearLayout(getContext());
        slideLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // With fewer than ITEM_NUM folders, the column is given a minimum height and centred only
        // horizontally; otherwise its items are centred both ways.
        if (folderDataList.size() < ITEM_NUM) {
            slideLayout.setMinimumHeight(IFHelper.dip2px(getContext(), MIN_HEIGHT));
            slideLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            slideLayout.setGravity(Gravity.CENTER);
        }
        slideLayout.setOrientation(LinearLayout.VERTICAL);
        // Tapping empty space in the column acts as the back key; the context must be an Activity
        // or the cast throws.
        slideLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });
        folderArea.addView(slideLayout);

        // The mask lies over the content area and is shown while the search bar has focus but no
        // text.
        mask = new ImageView(getContext());
        mask.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mask.setBackgroundColor(IFUIConstants.COLOR_MASK);
        mask.setVisibility(View.GONE);

        //menu list
        foldersListView = new RefreshListView(getContext());
        foldersListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.foldersAdapter = new IFContentsListAdapter4Pad(getContext(), folderDataList);
        foldersListView.setAdapter(foldersAdapter);

        //初始化搜索展示的listview
        searchNodeListView = new RefreshListView(getContext());
        searchNodeListView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        searchNodeListView.setVisibility(View.GONE);

        leftNodeListArea = new RelativeLayout(getContext());
        leftNodeListArea.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Items are built here so that initViewLayout, which runs afterwards, adds a populated
        // column.
        addFoldersToSlidelayout();
    }

    /**
     * Clears and rebuilds every column item. An item whose name equals the localized homepage
     * string stays in slideList but is hidden, so it still takes a position.
     */
    private void addFoldersToSlidelayout() {
        slideLayout.removeAllViews();
        slideList = new ArrayList<IFPadSecondIndexListItem>();
        String homepage = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_homepage"));
        for (int i = 0; i < indexDataList.size(); i++) {
            Map<String, Object> item = indexDataList.get(i);
            if (null != item) {
                final IFPadSecondIndexListItem slideItem = new IFPadSecondIndexListItem(getContext());
                slideItem.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, getItemHeight()));

                getIcon(item, slideItem);

                // Appending "" turns a missing name into the text "null" instead of throwing.
                String name = item.get("name") + "";
                slideItem.setText(name);
                slideList.add(slideItem);
                slideLayout.addView(slideItem);

                //首页入口
                if (IFComparatorUtils.equals(name, homepage)) {
                    slideItem.setVisibility(GONE);
                }

                // The loop index is captured as the item's position in indexDataList, which
                // changeData and nodeIndex use.
                final int currentPosition = i;
                slideItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // changeData loads the content and also sets nodeIndex. The loop below
                        // highlights only the item at the clicked position.
                        changeData(currentPosition);
                        nodeIndex = currentPosition;

                        if (slideList.isEmpty()) {
                            return;
                        }
                        for (int j = 0; j < slideList.size(); j++) {
                            IFPadSecondIndexListItem slideItem = slideList.get(j);
                            if (null != slideItem) {
                                slideItem.setSelected(j == currentPosition);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Selects the item at nodeIndex, scrolls the column to it and reloads its content. It does
     * nothing when no items exist. At position 0 it also stops when the first root has position
     * type 2, because loading that root would open a page activity.
     */
    public void scrollSlideList() {
        int slideListSize = slideList == null ? 0 : slideList.size();
        if (slideListSize <= 0) {
            return;
        }
        List<IFEntryNode> rootList = IFLocalHistory.getRootData();
        int rootSize = rootList == null ? 0 : rootList.size();
        if (this.nodeIndex == 0 && rootSize > 0) {
            IFEntryNode firstNode = rootList.get(0);
            if (firstNode != null && firstNode.getPositionType() == 2) {
                return;
            }
        }

        for (int i = 0; i < slideListSize; i++) {
            IFPadSecondIndexListItem slideItem = slideList.get(i);
            if (null != slideItem) {
                slideItem.setSelected(i == nodeIndex);
            }
        }

        // getItemHeight is already in px.
        int toTop = getItemHeight();
        if (folderArea != null) {
            // Leaves one slot above the selection: nodeIndex 3 with 360 px items scrolls to 720.
            // nodeIndex 0 asks for -360, which ScrollView clamps to 0.
            folderArea.scrollTo(0, toTop * (nodeIndex - 1));
        }
        // Runs changeData(nodeIndex) after a MILLIS_IN_FUTURE delay rather than inline, so the
        // content swap happens after this method returns.
        new CountDownTimer(MILLIS_IN_FUTURE, MILLIS_IN_FUTURE) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                changeData(nodeIndex);
            }
        }.start();
    }

    /**
     * Empties folderDataList, rebuilds the content area for the index, then adds the children of
     * every root whose id text matches the map's "id". An out-of-range index leaves the list
     * empty, but nodeIndex is still set.
     */
    private void changeData(int currentClickItemIndex) {
        folderDataList.clear();
        addViewWithIndexType(currentClickItemIndex);
        this.nodeIndex = currentClickItemIndex;
        int indexSize = indexDataList == null ? 0 : indexDataList.size();
        if (currentClickItemIndex >= 0 && currentClickItemIndex < indexSize) {
            Map<String, Object> item = indexDataList.get(currentClickItemIndex);
            String id = item.get("id") + "";
            List<IFEntryNode> rootList = IFLocalHistory.getRootData();
            for (IFEntryNode root : rootList) {
                if (root != null && IFComparatorUtils.equals(root.getId() + "", id)) {
                    root.addAllChildsToList(folderDataList);
                }
            }
        }

        if (this.foldersAdapter != null) {
            this.foldersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the cover named by the map's "image" value asynchronously. On failure, the item gets
     * the drawable resource named "a".
     */
    protected void getIcon(Map<String, Object> item, final IFPadSecondIndexListItem slideItem) {
        IFUIHelper.getBitmap(getContext(), item.get("image") + "", item, new LoadCoverCallback() {

            @Override
            public void doWhenLoadCoverSucceed(Bitmap bitmap) {
                slideItem.setIcon(bitmap);
            }

            @Override
            public void doWhenLoadCoverFailed() {
                slideItem.setIcon(IFResourceUtil.getDrawableId(getContext(), "a"));
            }

        });
    }

    @Override
    protected void setTitle(String content) {
        //pad模式不设置title
    }

    /**
     * Replaces the container's content by the root's position type. Type 1 picks a report view for
     * ".cpt" URLs, a form view for ".frm" URLs, and otherwise a JavaScript-enabled WebView. Type 2
     * starts a page activity and leaves the container empty. Any other type shows the folder list.
     * An out-of-range index only clears the container.
     */
    private void addViewWithIndexType(int currentClickItemIndex) {
        // 直接修改布局
        pullToRefreshScrollView.removeRefreshView();
        List<IFEntryNode> rootList = IFLocalHistory.getRootData();
        int rootSize = rootList == null ? 0 : rootList.size();

        if (currentClickItemIndex < rootSize && currentClickItemIndex >= 0) {
            IFEntryNode firstNode = rootList.get(currentClickItemIndex);
            if (firstNode.getPositionType() == 1) {
                String href = firstNode.getUrl();
                if (href.contains(".cpt")) {
                    IFReportContentUI4PadRightView contentUI = new IFReportContentUI4PadRightView(getContext(), href, null);
                    pullToRefreshScrollView.addView(contentUI);
                } else if (href.contains(".frm")) {
                    IFFormContentUI4PadRightView contentUI = new IFFormContentUI4PadRightView(getContext(), href, null);
                    pullToRefreshScrollView.addView(contentUI);
                } else {
                    WebView webView = new WebView(getContext());
                    webView.loadUrl(href);
                    webView.setBackgroundColor(Color.WHITE);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // Returning true after loadUrl keeps followed links inside this WebView
                    // instead of handing them to another app.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                    pullToRefreshScrollView.addView(webView);
                }
            } else if (firstNode.getPositionType() == 2) {
                // 是首页，则跳转页面
                IFUIHelper.startPageActivity(getContext(), firstNode);
            } else {
                pullToRefreshScrollView.addView(foldersListView);
            }
        }
    }

    /**
     * Adds the column, a 1 dp white divider and the content area from left to right. In the
     * RelativeLayout, later children draw on top, so the mask covers the directory and the search
     * list is topmost. initView must have run first.
     */
    @Override
    protected void initViewLayout() {
        this.addView(folderArea);
        ImageView line = new ImageView(getContext());
        line.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(getContext(), 1), LinearLayout.LayoutParams.MATCH_PARENT));
        line.setBackgroundColor(Color.WHITE);
        this.addView(line);

        leftNodeListArea.addView(pullToRefreshScrollView);
        leftNodeListArea.addView(mask);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(searchNodeListView);
        leftNodeListArea.addView(scrollView);

        this.addView(leftNodeListArea);
    }

    @Override
    public void setOnBackClickListener(View.OnClickListener onBackClickListener) {
        //pad 模式 第二主页没有返回按钮
    }

    /**
     * Each returned listener keeps its own focus flag, so onFilterData acts on the last
     * onFocusChange this listener received.
     */
    public IFSearchToolBar4Pad.OnSearchListener getOnSearchListener() {
        return new IFSearchToolBar4Pad.OnSearchListener() {

            private boolean hasFocus = false;

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                mask.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                this.hasFocus = hasFocus;
            }

            @Override
            //搜索需要过滤菜单
            public void onFilterData(String filterText) {
                // While focused: empty text shows the mask and the directory; non-empty text hides
                // both, shows the results and searches. Without focus, only the directory is
                // shown.
                if (this.hasFocus) {
                    if (IFStringUtils.isEmpty(filterText)) {
                        //全是空时，mask显示，目录展示，查询隐藏
                        mask.setVisibility(View.VISIBLE);
                        pullToRefreshScrollView.setVisibility(View.VISIBLE);
                        searchNodeListView.setVisibility(View.GONE);
                    } else {
                        //有关键字时，查询展示
                        mask.setVisibility(View.GONE);
                        pullToRefreshScrollView.setVisibility(View.GONE);
                        searchNodeListView.setVisibility(View.VISIBLE);
                        searchNode(filterText);
                    }
                } else {
                    //没有焦点时，不显示阴影，显示目录列表，不显示查询列表
                    mask.setVisibility(View.GONE);
                    pullToRefreshScrollView.setVisibility(View.VISIBLE);
                    searchNodeListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onExitSearch() {
                //退出时，不显示阴影，不显示查询列表，显示目录列表
                mask.setVisibility(View.GONE);
                searchNodeListView.setVisibility(View.GONE);
                pullToRefreshScrollView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Empty text skips the search, but whatever list the helper currently holds is still copied in
     * and the adapter is refreshed.
     */
    private void searchNode(String filterText) {
        this.searchNodeCacheDataList.clear();
        if (IFStringUtils.isNotEmpty(filterText)) {
            searchHelper.searchNode2Folder(filterText);
        }
        this.searchNodeCacheDataList.addAll(searchHelper.getSearchNodeCacheDataList());
        this.searchNodeListViewAdapter.notifyDataSetChanged();
    }
}
