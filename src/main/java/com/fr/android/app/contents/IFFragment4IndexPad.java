/*
 * Pad home screen that shows the root entries in a five-column grid inside a pull-to-refresh
 * scroll view, with node search in the action bar. onAttach builds the views in a fixed order.
 * initRoot makes root, initPull2RefreshLayout puts contentBody into it, and createUI adds the
 * search list and the grid. Search text from the action bar title view swaps the grid for results
 * from nodeSearchHelper. loadLocalRootData feeds that helper every descendant of the root nodes. A
 * pull calls IFLoginInfo.refreshRootList, which reports back through refreshHandler, and
 * refreshHandler shows a message and reloads the grid.
 */
package com.fr.android.app.contents;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.fr.android.app.IFLoginInfo;
import com.fr.android.app.activity.IFConfigActivity4Pad;
import com.fr.android.app.activity.IFWelcome;
import com.fr.android.app.contents.item.IFContentsListAdapter4Pad;
import com.fr.android.app.widgets.IFSimpleNameAdapter4Pad;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUITopMessager;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.RefreshGridView;
import com.fr.android.ui.RefreshListView;
import com.fr.android.ui.ptrlibrary.IFPullToRefreshScrollView;
import com.fr.android.ui.ptrlibrary.PullToRefreshBase;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFLocalHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页pad
 */
 public class IFFragment4IndexPad extends IFBaseFragments {

	protected GridView mainPageGrid;

	protected IFPullToRefreshScrollView pullToRefreshScrollView;
    private IFMainPageTitleUI4Pad mainPageTitleUI;
    private RelativeLayout contentBody;
    protected IFSimpleNameAdapter4Pad adapter;
	private OnHeadLineSelectedListener mCallback;
    private ListView searchNodeListView;
    private IFContentsListAdapter4Pad searchNodeListViewAdapter;
    /**
     * An overlay that swallows every touch. It is shown while the search field has focus and no
     * text.
     */
    private ImageView mask;
    /**
     * Search results shown by searchNodeListViewAdapter, refilled in place for each search.
     */
    private List<Map<String, Object>> searchNodeCacheDataList = new ArrayList<Map<String, Object>>();
    /**
     * Holds the flat list of all descendant nodes that searches run over.
     */
    private IFNodeSearchHelper nodeSearchHelper = new IFNodeSearchHelper();
	private List<Map<String, Object>> cacheDataList = new ArrayList<Map<String, Object>>();

	private LinearLayout root;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnHeadLineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}

		// The order is required. initPull2RefreshLayout adds to root, initData adds to
		// contentBody, and createUI adds the grid to pullToRefreshScrollView. Each call needs the
		// fields set by the one before it, or it meets null.
		initRoot();
		initPull2RefreshLayout();
		createUI();
	}

	private void initRoot(){
		root = new LinearLayout(getActivity());
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundDrawable(IFResourceUtil.getDrawableById(getActivity(), "fr_body_background_pad"));

		LinearLayout spaceHolder = new LinearLayout(getActivity());
		spaceHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActionBarSize()));
		root.addView(spaceHolder);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The root built in onAttach is returned here; no view is inflated.
		return root;
	}

	// 取得片段的布局
	private void createUI() {
		initData();
        // The grid is added here because initData creates it.
        pullToRefreshScrollView.addView(mainPageGrid);
	}

	protected void initPull2RefreshLayout(){
        pullToRefreshScrollView = new IFPullToRefreshScrollView(getActivity());
        pullToRefreshScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // The result of the root list refresh comes back as a message to refreshHandler.
                IFLoginInfo.refreshRootList(getActivity(), refreshHandler);
            }
        });
        contentBody = new RelativeLayout(getActivity());
        contentBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // In a RelativeLayout, later children are drawn on top. The mask, added next, covers the
        // scroll view, and the search list's ScrollView, added later in initData, sits above the
        // mask.
        contentBody.addView(pullToRefreshScrollView);

        mask = new ImageView(getActivity()){
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Returning true consumes every touch event, so the grid under a visible mask gets
                // no taps or scrolls.
                return true;
            }
        };
        mask.setBackgroundColor(IFUIConstants.COLOR_MASK);
        mask.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The mask stays hidden until the search field gains focus.
        mask.setVisibility(View.GONE);
        contentBody.addView(mask);
        root.addView(contentBody);
	}


	protected void initData() {
		// When the action bar or its custom view is missing, initActionBar leaves search and
		// options unwired, and the grid still works.
		initActionBar();
		mainPageGrid = new RefreshGridView(getActivity());
		mainPageGrid.setNumColumns(5);
		mainPageGrid.setVerticalScrollBarEnabled(false);
		mainPageGrid.setClipToPadding(false);
		// The top padding is 30dp. With clipToPadding off, items scroll up through the padding and
		// are not cut off at its edge.
		mainPageGrid.setPadding(0, IFHelper.dip2px(getActivity(), 30), 0, 0);
		mainPageGrid.setHorizontalSpacing(IFHelper.dip2px(getActivity(), 28));
		mainPageGrid.setVerticalSpacing(IFHelper.dip2px(getActivity(), 40));
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        // Side margins of 40dp, converted to pixels like every spacing here, keep the five columns
        // away from the screen edges.
        gridParams.setMargins(IFHelper.dip2px(getActivity(), 40), 0, IFHelper.dip2px(getActivity(), 40), 0);
		mainPageGrid.setLayoutParams(gridParams);


        // The search list stays hidden until text is typed. It is wrapped in a ScrollView and
        // placed in contentBody above the mask.
        searchNodeListView = new RefreshListView(getActivity());

        searchNodeListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        searchNodeListView.setVisibility(View.GONE);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(searchNodeListView);
        contentBody.addView(scrollView);

        // The data loads before the adapter is created, so the grid starts filled and the search
        // helper already has its node list.
        loadLocalRootData();

		adapter = new IFSimpleNameAdapter4Pad(getActivity(), cacheDataList) {

		};
		mainPageGrid.setAdapter(adapter);

        searchNodeListViewAdapter = new IFContentsListAdapter4Pad(getActivity(), searchNodeCacheDataList);
        searchNodeListView.setAdapter(searchNodeListViewAdapter);

		setOnClickItemsView(mainPageGrid);

	}

    private void initActionBar(){
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar == null){
            return;
        }

        // The cast requires the custom view to be an IFMainPageTitleUI4Pad; any other type throws
        // ClassCastException.
        mainPageTitleUI = (IFMainPageTitleUI4Pad) actionBar.getCustomView();
        if(mainPageTitleUI == null){
            return;
        }

        mainPageTitleUI.clickIndex(getActivity());
        // The options button and search are wired unless the app is used from outside and options
        // are set to hidden. For example, true and true skips the wiring, and every other
        // combination wires both.
        if(!IFWelcome.isOutAppUsing || !IFContextManager.isHideOptions()){
            mainPageTitleUI.setOnClickOptions(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), IFConfigActivity4Pad.class);
                    getActivity().startActivity(intent);
                }
            });
            mainPageTitleUI.setOnSearchListener(new IFSearchToolBar4Pad.OnSearchListener() {

                // Remembers the focus state so text changes are acted on only while the field has
                // focus.
                private boolean hasFocus;
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    mask.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                    this.hasFocus = hasFocus;
                }

                @Override
                public void onFilterData(String text) {
                    if(hasFocus){
                        // Empty text shows the mask over the grid and hides the results. Any other
                        // text hides the mask, runs the search and shows the results in place of
                        // the pull-to-refresh grid.
                        if(IFStringUtils.isEmpty(text)){
                            mask.setVisibility(View.VISIBLE);
                            searchNodeListView.setVisibility(View.GONE);
                            pullToRefreshScrollView.setVisibility(View.VISIBLE);
                        }else{
                            mask.setVisibility(View.GONE);
                            searchNode(text);
                            searchNodeListView.setVisibility(View.VISIBLE);
                            pullToRefreshScrollView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onExitSearch() {
                    // Only the mask is hidden here; which list is visible does not change.
                    mask.setVisibility(View.GONE);

                }
            });
        }
    }

    private void searchNode(String text ){
        // The list is cleared first, so empty text leaves no results, and the adapter is told in
        // both cases.
        searchNodeCacheDataList.clear();
        if(IFStringUtils.isNotEmpty(text)){
            nodeSearchHelper.searchNode2Folder(text);
            searchNodeCacheDataList.addAll(nodeSearchHelper.getSearchNodeCacheDataList());
        }

        searchNodeListViewAdapter.notifyDataSetChanged();
    }

	protected void setOnClickItemsView(GridView itemsView) {
		itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				mCallback.onItemSelected(position);
			}
		});
	}

	public void loadLocalRootData() {
		cacheDataList.clear();
		List<IFEntryNode> rootList = IFLocalHistory.getRootData();
		final int size = rootList == null ? 0 : rootList.size();
		for (int i = 0; i<size; i++) {
			// Each root node becomes one map under the same keys the phone index uses, with the
			// node itself stored under "update".
			Map<String, Object> map = new HashMap<String, Object>();
			Object id = rootList.get(i).getId();
			map.put("name", rootList.get(i).getText());
			map.put("image", rootList.get(i).getMobileCoverId());
			map.put("id", id);
			map.put("update", rootList.get(i));
			cacheDataList.add(map);
		}
        // For search, the roots are flattened into all of their descendant nodes through
        // getAllChildNodes, skipping null roots.
        List<IFEntryNode> allNodes = new ArrayList<IFEntryNode>();
        if(rootList != null){
            for(IFEntryNode node : rootList){
                if(node != null){
                    allNodes.addAll(node.getAllChildNodes(node));
                }
            }
        }
        nodeSearchHelper.setAllNodeList(allNodes);
	}

	public void refreshLoadMainRootDatas() {
		this.loadLocalRootData();
		// The adapter is null until initData has run; in that case only the data and the search
		// list are reloaded.
		if(adapter !=null){
			adapter.notifyDataSetChanged();
		}
	}

	private final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On REFRESH_SUCCESS a blue message is shown and the grid is reloaded. Any other
			// message shows a red failure text and leaves the data as it was.
			if (msg.what == IFConstants.REFRESH_SUCCESS) {
				String refreshSucceeded = IFFragment4IndexPad.this.getString(IFResourceUtil
						.getStringId(getActivity(), "fr_refresh_succeeded"));
				IFUITopMessager.topInfo(getActivity(), refreshSucceeded,
						IFUIConstants.TEXT_COLOR_BLUE, new IFUITopMessager.DismissCallback() {
							@Override
							public void onDismiss() {
								// The pull indicator closes only after the top message is
								// dismissed, so the two end together.
								pullToRefreshScrollView.onRefreshComplete();
							}
						});
				refreshLoadMainRootDatas();
			} else {
				String refreshFailed = IFFragment4IndexPad.this.getString(IFResourceUtil
						.getStringId(getActivity(), "fr_refresh_failed"));

				IFUITopMessager.topInfo(getActivity(), refreshFailed,
						IFUIConstants.TEXT_COLOR_RED, new IFUITopMessager.DismissCallback() {
							@Override
							public void onDismiss() {
								pullToRefreshScrollView
										.onRefreshComplete();
							}
						});
			}
		}
	};
}
