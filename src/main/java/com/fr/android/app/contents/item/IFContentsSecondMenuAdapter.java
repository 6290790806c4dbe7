/*
 * Feeds a list view with grouped second-level entries. Each map in folderList supplies a
 * "secondTitle" and a "secondData" list of IFEntryNode, and the adapter flattens them into one row
 * sequence in which every group starts with a title row followed by its nodes. getCount builds
 * titlesPosition and singleList. getItemViewType, getItem, getNode and getMapPosition then read
 * those fields, so getCount has to run again whenever the groups change. With exactly one group,
 * the title is replaced by an empty row 0. Node rows are filled by initData and then getIcon,
 * which pass data through the shared cacheData map.
 */
package com.fr.android.app.contents.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.app.push.IFPushHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.base.IFImageHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * second menu
 *
 */
public class IFContentsSecondMenuAdapter extends BaseAdapter{

    /**
     * 文件夹列表
     */
	protected List<Map<String, Object>> folderList;

    protected Context context;

    /**
     * Scratch map that initData refills for each node row. getIcon reads its "image" entry, so the
     * map only ever holds the most recently bound node.
     */
    protected Map<String, Object> cacheData;
    /**
     * Read once at construction. Node rows show it as their time hint only while
     * IFAppConfig.isOffLine is set.
     */
    protected String refreshHint = "";
    private List<IFEntryNode> nodeList;
    /**
     * Row index of each group's title row, filled by getCount in the multi-group case. It is not
     * reallocated when there is a single group, and the single-group paths don't read it.
     */
    private int[] titlesPosition;
    /**
     * Set by getCount: true when folderList holds exactly one group.
     */
    private boolean singleList;

    public IFContentsSecondMenuAdapter(Context context, List<Map<String, Object>> folderList){
        this.context = context;
        this.folderList = folderList;
        this.nodeList =  new ArrayList<IFEntryNode>();
        cacheData = new HashMap<String, Object>();
        refreshHint = IFContextManager.getRefreshHint(context);
    }

    /**
     * Counts one title row plus the nodes of each group. For example, groups of 2 and 3 nodes give
     * titlesPosition [0, 3] and 7 rows. A single group gives its node count + 1 for the empty
     * header row. An empty folderList gives 0 rows and an empty titlesPosition.
     */
    @Override
    public int getCount() {
    	int count = 0;

    	if(folderList.size() == 1){
			List<IFEntryNode> nodeList = (List<IFEntryNode>) folderList.get(0).get("secondData");
    		count = nodeList.size();
    		singleList = true;
    		return count + 1;
    	}

    	// Rebuilt on every call so the positions follow the current folderList.
    	titlesPosition = new int[folderList.size()];

    	for(int i=0; i<folderList.size(); i++){
    		Map<String, Object> map = folderList.get(i);
    		titlesPosition[i] = count;
    		count++;
    		List<IFEntryNode> nodeList = (List<IFEntryNode>) map.get("secondData");
    		count += nodeList.size();
    	}
    	singleList = false;
    	return count;
    }

    public boolean isSingleList(){
    	return singleList;
    }

    @Override
    public int getViewTypeCount() {
    	return 2;
    }

    /**
     * Type 0 is a title row (or the single group's empty header) and type 1 is a node row. These
     * match the two types from getViewTypeCount, so ListView only hands back recycled rows of the
     * same kind.
     */
    @Override
    public int getItemViewType(int position) {
    	if(folderList.size()>1){
    		for(int i=0; i<titlesPosition.length; i++){
        		if(position == titlesPosition[i]){
    				return 0;
    			}
        	}
        	return 1;
    	}

    	return position==0 ? 0 : 1;
    }

    /**
     * Title rows return a new placeholder Object on each call rather than a node.
     */
    @Override
    public Object getItem(int position) {
    	if(folderList.size()>1){
    		for(int i=0; i<titlesPosition.length; i++){
    			if(position == titlesPosition[i]){
    				return new Object();
    			}
    		}

    		return getNode(position);
    	}
    	// Row 0 is the empty header of the single group.
    	return position == 0 ? new Object() : ((List<IFEntryNode>) folderList.get(0).get("secondData")).get(position - 1);
    }

    /**
     * Maps a flat row to its node. It finds the group with getMapPosition, then subtracts the rows
     * of all earlier groups (size + 1 each) and the group's own title. Example with groups of 2
     * and 3 nodes at position 5: group 1, preNodeCount 3, index 5 - 4 = 1, which is the second
     * node of group 1. Callers only pass node rows, because they check for titles first.
     */
    private IFEntryNode getNode(int position){
 		int mapPostion = 0;
    	int nodePosition = 0, preNodeCount = 0;

    	mapPostion = getMapPosition(position);
    	Map<String, Object> currMap = folderList.get(mapPostion);
		List<IFEntryNode> nodeList = (List<IFEntryNode>) currMap.get("secondData");

    	if(mapPostion != 0){
    		for(int i=0; i<mapPostion; i++){
	    		Map<String, Object> map = folderList.get(i);
	    		List<IFEntryNode> listNode = (List<IFEntryNode>) map.get("secondData");
	    		preNodeCount += listNode.size()+1;
	    	}

    		nodePosition =  position-(preNodeCount+1);
	    	return nodeList.get(nodePosition);
    	}

    	// Group 0 starts at row 0, so its nodes sit one row after its title.
    	return nodeList.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A title row stores its group in map. Node rows are found by position through getNode.
     */
    private int mapPosition;
    private int preNodeCount = 0;
    private Map<String, Object> map = new HashMap<String, Object>();

    /**
     * Title rows are built anew on every call. Node rows reuse convertView, which ListView only
     * offers for the same view type, so the cast to IFContentsBaseItem matches.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	if(getItemViewType(position) == 0){
    		TextView title = new TextView(context);
        	if(folderList.size()>1){

    			title.setGravity(Gravity.CENTER_VERTICAL);
    			title.setPadding(IFHelper.dip2px(context, 15), 0, 0, 0);
    			title.setTextSize(17);
    			title.setSingleLine();
    			title.setEllipsize(TextUtils.TruncateAt.END);
    			title.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
    			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
    					ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 30));
    			title.setLayoutParams(params);

    			mapPosition = getMapPosition(position);
    			map = folderList.get(mapPosition);
    			title.setText(map.get("secondTitle")+"");

    			preNodeCount = 0;
    			return title;

    		}

        	// Single-group header: an empty View stands in for the title.
        	convertView = new View(context);
        	return convertView;
    	}else{

    		if (convertView == null) {
    			convertView = new IFContentsBaseItem(context);
    		}
    		IFEntryNode node;
    		if(folderList.size()>1){
    			// The row right after a title is drawn without a line.
    			((IFContentsBaseItem) convertView).setNoLine(getItemViewType(position - 1) == 0);
    			node = getNode(position);
    		}else{
    			((IFContentsBaseItem) convertView).setNoLine(position==1 ? true : false);
    			// The group's list is re-read on each call and kept in nodeList. Row 1 is the
    			// first node and is drawn without a line.
    			Map<String, Object> map = folderList.get(0);
    			nodeList = (List<IFEntryNode>) map.get("secondData");
    			node = nodeList.get(position-1);
    		}
    		// Must come before getIcon, which takes the cover image from the cacheData entry
    		// written here.
    		initData(node);
    		if (node != null) {
    			((IFContentsBaseItem)convertView).setText(node.getText());
    			((IFContentsBaseItem) convertView).setTimeHint(IFAppConfig.isOffLine ? refreshHint : "");
    			getIcon(node, ((IFContentsBaseItem) convertView));
    			((IFContentsBaseItem)convertView).setUpdated(IFPushHelper.needRedDot(node));
    		}
    	}

        return convertView;
    }

    /**
     * Returns the group that owns a row. For a title row it returns that title's index. Otherwise
     * it returns the first group whose running total of rows (size + 1 each) exceeds the position.
     * With sizes 2 and 3, rows 0–2 give group 0 and rows 3–6 give group 1. Positions past the end
     * fall back to 0.
     */
    private int getMapPosition(int position){
    	int preCount = 0;

    	for(int i=0; i<titlesPosition.length; i++){
    		if(position == titlesPosition[i]){
				return i;
			}
    	}

    	for(int i=0; i<titlesPosition.length; i++){
    		List<IFEntryNode> nodeList = (List<IFEntryNode>) folderList.get(i).get("secondData");

    		preCount += nodeList.size()+1;
    		if(preCount>position){
    			return i;
    		}
    	}

    	return 0;
    }

    /**
     * 存储图片名字、图片地址、资源id等信息，用于下载图片
     *
     * @param node
     */
    protected void initData(IFEntryNode node) {
        if (cacheData != null) {
            final Object id = node.getId();
            cacheData.put("name", node.getText());
            cacheData.put("image", node.getMobileCoverId());
            cacheData.put("id", id);
            cacheData.put("update", IFPushHelper.needRedDot(node) ? 1 : 0);
        }
    }

    /**
     * 获取图标, 图标为circleImageView
     * @param node
     * @param contentItem
     */
    protected void getIcon(IFEntryNode node, IFContentsBaseItem contentItem) {
        // Joins the current server with the node id, so equal ids from different servers produce
        // different names.
        final String name = IFBaseFSConfig.getCurrentServer() + node.getId();
        final String image = (String) cacheData.get("image");

        IFImageHelper.initCorverBitmap4CircleImageView(context, contentItem.getCoverView(), image, name);
    }

    /**
     * Replaces the contents of the list passed to the constructor in place, so the caller's list
     * changes too. It does not call notifyDataSetChanged, and titlesPosition is only rebuilt on
     * the next getCount.
     */
    public void updateFolderList(List<Map<String, Object>> folderList){
    	this.folderList.clear();
    	this.folderList.addAll(folderList);
    }
}
