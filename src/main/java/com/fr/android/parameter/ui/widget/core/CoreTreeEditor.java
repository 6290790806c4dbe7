/*
 * A tree-shaped parameter picker view: a ListView of IFParaTreeNode rows under a hidden root node,
 * with a search bar, a dimming cover layer and a footer that briefly shows an operation count.
 * Nodes come in from outside through appendNode, autoAppendNode, autoAppendNodeAsync and
 * appendSearchNode, and the IFParaDataHandler is asked to load nodes, children or search results.
 * notifyLoadComplete builds the adapter on its first call and afterwards completes the last expand
 * click. The current selection lives in selectedItemList and is mirrored onto the checked flags of
 * the nodes in item. Preset values in selectedList are matched to nodes by checkItems, and the
 * getters return previousValue until changed is set.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.data.IFParaDataHandler;
import com.fr.android.parameter.data.IFParaTreeAdapter;
import com.fr.android.parameter.data.IFParaTreeNode;
import com.fr.android.parameter.ui.uitools.IFParaLabelButton;
import com.fr.android.parameter.ui.uitools.IFParaSearchBar;
import com.fr.android.parameter.ui.uitools.IFParaSearchBar4Pad;
import com.fr.android.parameter.ui.uitools.IFParaSearchBar4Phone;
import com.fr.android.parameter.ui.uitools.IFParaTitle;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.utils.IFContextManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides choosing values, the editor is itself the ListView's short-click listener; long clicks
 * are handled by an anonymous listener set in initTree.
 */
public class CoreTreeEditor extends CoreChooseEditor implements AdapterView.OnItemClickListener {
    //标志是否有数据变化
    protected boolean changed;
    //标志是否在搜索状态
    protected boolean searchStatus;
    //回调函数
    protected IFParaDataHandler handler;
    //是否异步加载数据
    private boolean async;
    //选择模式
    protected boolean multiChoice;
    //控件属性
    private JSONObject controlAttr;
    // 控件数据结构
    private ArrayList<String> ctrlData;
    // 值选择是否只允许叶子节点
    private boolean selectLeafOnly;
    //是否首次加载
    private boolean firstLoad;
    //控件主体
    private FrameLayout frame;
    //底部提示栏
    private LinearLayout feet;
    //分割层
    private LinearLayout coverView;
    //"阴影"层
    private FrameLayout shadowLayout;
    //树控件
    private ListView tree;
    //选中节点集合
    protected ArrayList<IFParaTreeNode> selectedItemList;
    //初始根节点
    private IFParaTreeNode invisibleRootNode;
    //搜索根节点
    private IFParaTreeNode searchRootNode;
    //搜索时的自定义新节点
    private IFParaTreeNode newCustomNode;
    //无限级别展开遍历找根节点根节点用到的临时变量
    protected IFParaTreeNode recurNode;
    //类型适配器
    protected IFParaTreeAdapter treeAdapter;
    //搜索栏
    protected IFParaSearchBar searchBar;
    //底部提示栏数据
    private IFParaLabelButton feetLabel;
    //操作计数
    protected int operationNum;
    //延迟隐藏提示栏计时器定义
    private static final int NOTIFICATION_DELAY = 1200;
    //自定义数据树是否允许输入新值的标志
    private boolean customData;
    //分割标志
    protected String delimiter;
    //记录控件初始值
    protected String previousValue;
    //预设选中项集合
    protected ArrayList<String> selectedList;
    //初始item节点集合
    private ArrayList<IFParaTreeNode> item;
    //搜索控件输入数据
    private String input;
    //根节点集合
    private ArrayList<IFParaTreeNode> rootNodeList;
    //自定义节点集合
    protected ArrayList<IFParaTreeNode> customNodeList;
    //view
    private View view;
    //listview
    private AdapterView<?> adapterView;
    //position
    private int position;
    //搜索节点集合
    private ArrayList<IFParaTreeNode> searchItem;
    //是否返回完整路径
    private boolean returnFullPath;
    //已使用过的父节点
    private ArrayList<IFParaTreeNode> usedParent;
    //倒计时
    private CountTimer timer;
    //动画
    private TranslateAnimation inAnimation;

    /**
     * The order of these calls matters: initParameter creates the lists and the hidden root before
     * anything uses them, and initSearch and initTree create coverView, searchBar and the ListView
     * that initLayout then stacks into frame. No adapter is created here; it waits for the first
     * notifyLoadComplete.
     */
    public CoreTreeEditor(Context context) {
        super(context);
        initParameter(context);
        initAnimation();
        initSearch(context);
        initTree(context);
        initFeet(context);
        initLayout(context);
        addView(frame);
    }

    @Override
    public void setValue(String value) {

    }

    /**
     * Delegates to getSelectedValue, so until a selection change sets changed this returns
     * whatever setPreValue stored.
     */
    @Override
    public String getValue() {
        return getSelectedValue();
    }

    /**
     * The hidden root (ID "0") starts expanded so its children, the real top-level nodes, show as
     * the first level of the list. firstLoad starts true so the first notifyLoadComplete builds
     * the adapter instead of replaying a click.
     */
    private void initParameter(Context context) {
        customData = false;
        changed = false;
        firstLoad = true;
        operationNum = 0;
        controlAttr = new JSONObject();
        delimiter = ",";
        item = new ArrayList<IFParaTreeNode>();
        selectedList = new ArrayList<String>();
        selectedItemList = new ArrayList<IFParaTreeNode>();
        customNodeList = new ArrayList<IFParaTreeNode>();
        rootNodeList = new ArrayList<IFParaTreeNode>();
        searchItem = new ArrayList<IFParaTreeNode>();
        usedParent = new ArrayList<IFParaTreeNode>();
        ctrlData = new ArrayList<String>();
        invisibleRootNode = new IFParaTreeNode("0", "rootNode", "rootNode");
        invisibleRootNode.setExpanded(true);
    }

    private void initAnimation(){
        // The timer runs NOTIFICATION_DELAY (1200 ms) with 1000 ms ticks; only its onFinish does
        // work, taking the footer label away. The animation slides the label up from one own
        // height below its place to its place over 300 ms.
        timer = new CountTimer(NOTIFICATION_DELAY, 1000);
        inAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        );
        inAnimation.setDuration(300);
    }

    /**
     * When false, customNodeExist always reports true, so no caller ever creates a custom node and
     * the search results never offer the typed text as a new value.
     */
    public void setCustomData(boolean b) {
        customData = b;
    }

    /**
     * The children of frame are drawn in the order added, so the search bar and the footer sit
     * above the tree and the cover. feet fills the frame but its BOTTOM gravity pins the footer
     * label to the lower edge.
     */
    private void initLayout(Context context){
        frame = new FrameLayout(context);
        frame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        feet = new LinearLayout(context);
        feet.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        feet.setFitsSystemWindows(true);
        feet.setGravity(Gravity.BOTTOM);
        frame.addView(tree);
        frame.addView(coverView);
        frame.addView(searchBar);
        frame.addView(feet);
    }

    /**
     * 给出控件是否有搜索栏的判别
      * @param b  有搜索控件为 true
     */
    public void setSearchBarVisibility(boolean b){
        // GONE also removes the bar from layout, so the tree takes its space.
        if(b){
            searchBar.setVisibility(VISIBLE);
        }else {
            searchBar.setVisibility(GONE);
        }
    }

    /**
     * The cover is a half-transparent dark layer, hidden at first and clickable so taps while it
     * is shown do not reach the tree below. The pad or phone search bar is chosen by
     * IFContextManager.isPad(), and it receives this editor as input watcher and the cover view to
     * control.
     */
    private void initSearch(Context context){
        coverView = new LinearLayout(context);
        coverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        coverView.setBackgroundColor(Color.parseColor("#77000000"));
        coverView.setVisibility(GONE);
        coverView.setClickable(true);
        if (IFContextManager.isPad()){
            searchBar =new IFParaSearchBar4Pad(context);
        }else{
            searchBar =new IFParaSearchBar4Phone(context);
        }
        searchBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchBar.setInputWatcher(context,this);
        searchBar.setCoverView(coverView);
    }

    /**
     * A long click only acts on custom nodes: after a confirm dialog the node is removed from
     * customNodeList, item, rootNodeList and the hidden root's children, and from the selection if
     * it was checked, and the list is rebuilt.
     */
    private void initTree(final Context context) {
        tree = new ListView(context);
        tree.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        tree.setOnItemClickListener(this);
        tree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final IFParaTreeNode node = (IFParaTreeNode) treeAdapter.getItem(position);
                if (customNodeList.contains(node)) {
                    String sureDeleteUserDefinedOption = context.getString(IFResourceUtil.getStringId(context, "fr_sure_delete_user_defined_option"));
                    IFUIMessager.operation(context, sureDeleteUserDefinedOption, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customNodeList.remove(node);
                            item.remove(node);
                            rootNodeList.remove(node);
                            invisibleRootNode.remove(node);
                            // The footer is redrawn only when removing the node also changed the
                            // selection.
                            if (node.isChecked()) {
                                selectedItemList.remove(node);
                                refreshFeet();
                            }
                            treeAdapter.refreshNode();
                            treeAdapter.notifyDataSetChanged();
                            IFUIMessager.dismiss();
                        }
                    });
                }
                // Returning true consumes every long press, custom node or not, so no short click
                // follows it.
                return true;
            }
        });
    }

    private void initAdapter(Context context) {
        // Async trees open only one level at first because deeper levels are fetched on demand;
        // local trees open three levels. setParas reads multiChoice, selectLeafOnly and async now,
        // so setSelectMode and setAsync must be called before the first notifyLoadComplete to
        // reach the adapter.
        if (invisibleRootNode != null) {
            treeAdapter = createAdapter(context, invisibleRootNode);
            if(async){
                treeAdapter.setExpandLevel(1);
            }else {
                treeAdapter.setExpandLevel(3);
            }
            //设置感应类型
            treeAdapter.setParas(multiChoice, selectLeafOnly, async);
            tree.setAdapter(treeAdapter);
        }
    }
    /**
     * 内部类改写adapter
     * 
     */
    public class MyParaTreeAdapter extends IFParaTreeAdapter {
        /**
         * An inner class, so every override writes straight into the editor's state: changed,
         * selectedItemList, selectedList, operationNum and recurNode. createAdapter can be
         * overridden to supply another subclass.
         */
        public MyParaTreeAdapter(Context context, IFParaTreeNode rootIFParaTreeNode) {
            super(context, rootIFParaTreeNode);
        }

        @Override
        public void addSelectedItem(IFParaTreeNode node) {
            // Selecting during search does not mark a multi choice changed. A single choice
            // replaces the whole value and closes the editor at once, so a node picked from the
            // search results counts (it was lost: the getters still gave previousValue).
            if (!searchStatus || !multiChoice) {
                changed = true;
            }
            // Single choice keeps at most one selected node, so the new pick replaces the old one.
            if (!multiChoice) {
                selectedItemList.clear();
            } else {
                if (searchStatus) {
                    //点击Item选中项从searchRoot的子节点中取得，而checked却未正确赋值。
                    IFParaTreeNode existNode = replaceNodeWithLocal(node);
                    if (existNode == null) {
                        if (!selectedList.contains(node.getText())) {
                            operationNum++;
                            selectedList.add(node.getText());
                        }
                        return;
                    } else {
                        node = existNode;
                        existNode.setChecked(true);
                    }
                }
                // In multi choice a node already selected is not added twice, and operationNum is
                // not raised for it.
                if (selectedItemList.contains(node)) {
                    return;
                }
            }

            selectedItemList.add(node);
            operationNum++;
            // chooseListener fires only in single choice, right after the one node is stored.
            if (chooseListener != null && !multiChoice && selectedItemList.size() == 1) {
                chooseListener.doAfterChoose();
            }
        }

        @Override
        public void loadAndCheck(IFParaTreeNode treeNode) {
            //找到异步加载此treeNode所有子节点的方法
            recurNode = treeNode;
            if (handler != null) {
                handler.doLoadAllChild2Leaf(treeNode);
            }
        }

        @Override
        public void removeSelectedItem(IFParaTreeNode node) {
            // changed is set only when the node really was selected; operationNum is left as it
            // is.
            if (selectedItemList.contains(node)) {
                changed = true;
                selectedItemList.remove(node);
            }
        }

        @Override
        public void notification() {
            // In multi choice the footer then shows the number of operations since the last
            // refresh.
            doWhenEdited();
            if (multiChoice) {
                refreshFeet();
            }
        }
        @Override
        public void makeCustomNode(String nodeText) {
            // The new node gets an ID from customIdMaker, e.g. "0000" when two custom nodes
            // already exist, and addCustomNode checks it, selects it and puts it first under the
            // hidden root. If nothing has changed yet, the text is appended to previousValue, e.g.
            // "a" becomes "a,b" for text "b", because the getters still return previousValue. The
            // addSelectedItem call then runs the normal selection path, which in single choice
            // replaces the selection and fires chooseListener.
            if (!customNodeExist(nodeText)) {
                IFParaTreeNode node = new IFParaTreeNode(customIdMaker(customNodeList.size()),nodeText,nodeText);
                operationNum++;
                addCustomNode(node);
                if (!changed)
                    if(IFStringUtils.isNotEmpty(previousValue))
                        previousValue = previousValue + CoreTreeEditor.this.delimiter + nodeText;
                    else
                        previousValue = nodeText;
                addSelectedItem(node);
                searchBar.exit();
            }
        }
    }

    protected IFParaTreeAdapter createAdapter(Context context, IFParaTreeNode rootIFParaTreeNode){
        return new MyParaTreeAdapter(context, rootIFParaTreeNode);
    }

    private void initFeet(Context context){
        // The label is 40 dp high and starts at 0; it is not attached to the footer until
        // refreshFeet runs.
        feetLabel = new IFParaLabelButton(context);
        feetLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 40)));
        feetLabel.setNumberMode();
        feetLabel.setNum(0);
    }

    /**
     * 添加节点，同时也会添加到Item数据中
     * @param treeNode 树节点
     * @param parentNode 父节点
     * @param rootNode  是否为根节点
     */
    public void appendNode(IFParaTreeNode treeNode, IFParaTreeNode parentNode, boolean rootNode) {
        // Top-level nodes go under the hidden root and into rootNodeList without a duplicate
        // check. Other nodes are attached only when parentNode does not already hold them, so
        // parentNode must not be null when rootNode is false. A node that arrives fully checked
        // joins the selection and sets changed, so the getters then report it instead of
        // previousValue.
        if (rootNode) {
            treeNode.setParent(invisibleRootNode);
            invisibleRootNode.add(treeNode);
            rootNodeList.add(treeNode);
            item.add(treeNode);
        } else if (!parentNode.hasNodeAsChildren(treeNode)) {
            treeNode.setParent(parentNode);
            parentNode.add(treeNode);
            item.add(treeNode);
        }
        if (treeNode.isCompleteChecked()) {
            selectedItemList.add(treeNode);
            changed = true;
        }
    }
    /**
     * 往搜索节点集合中添加节点
     * @param treeNode 树节点
     * @param parentNode 父节点
     *
     */
    public void appendSearchNode2List(IFParaTreeNode treeNode, IFParaTreeNode parentNode) {
        // 父节点非空而且searchItem不包含
        if (parentNode != null && !containsNode(searchItem, treeNode)) {
            // containsNode matches the same node or one with the same ID and value, so a result
            // delivered twice is added once; results with no parent are dropped. The parent is
            // expanded so the matches are visible in the search tree.
            parentNode.add(treeNode);
            parentNode.setExpanded(true);
            treeNode.setParent(parentNode);
            searchItem.add(treeNode);
        }
    }

    /**
     * 自动展开多级树
     * @param treeNodeList 树节点
     */
    public void autoAppendNode(ArrayList<IFParaTreeNode> treeNodeList) {
        // The parent is looked up from the first node's ID only, so every node in the batch is
        // attached as a sibling under that one parent. findParentByID marks the parent as used, so
        // a later batch cannot pick it again.
        if(treeNodeList.isEmpty()) {
            return;
        }
        IFParaTreeNode parentNode = findParentByID(treeNodeList.get(0).getID());
        if (parentNode == null) {
            IFLogger.error("Could not find parent!");
            return;
        }
        for (IFParaTreeNode treeNode : treeNodeList) {
            treeNode.setParent(parentNode);
            parentNode.add(treeNode);
            item.add(treeNode);
        }
    }
     /**
      * 通过value及parent异步获取多级树
      * @param treeNodeList 树节点
      * @param parentValue 父节点value
      *
       */
    public void autoAppendNodeAsync(ArrayList<IFParaTreeNode> treeNodeList, String parentValue){
        // The parent must match both the ID rule and parentValue. Nodes already in item, or
        // already children of that parent, are skipped. Then every non-leaf node in the batch asks
        // the handler for its own children, so loading goes on level by level until leaves.
        if(treeNodeList.isEmpty()) {
            return;
        }
        IFParaTreeNode parentNode = findParentByIDAndValue(treeNodeList.get(0).getID(), parentValue, item);
        if (parentNode == null) {
            IFLogger.error("Could not find parent!");
            return;
        }
        for(IFParaTreeNode treeNode:treeNodeList){
            //如果该节点，不在item中，且此节点不在该节点的孩子节点中
            if (!containsNode(item, treeNode) && !parentNode.hasNodeAsChildren(treeNode)) {
                treeNode.setParent(parentNode);
                parentNode.add(treeNode);
                item.add(treeNode);
            }
        }
        for (IFParaTreeNode treeNode : treeNodeList) {
            if (!treeNode.isLeaf()) {
                //非叶子节点继续加载其所有子节点
                handler.doLoadAllChild2Leaf(treeNode);
            } else {
                //叶子节点且是列表最后一个节点，且所有节点都已加载时，刷新选中状态
                if(needRefresh(treeNodeList, treeNode)){
                    // Once the subtree from loadAndCheck is complete, its checks are applied
                    // top-down, the rows are rebuilt, the footer and edit listeners are told, and
                    // the loop stops.
                    treeAdapter.checkRecursively(recurNode);
                    refreshList();
                    treeAdapter.notification();
                    if(editListener != null){
                        editListener.onValueEdited();
                    }
                    return;
                }
            }
        }
    }

    private boolean needRefresh(ArrayList<IFParaTreeNode> treeNodeList, IFParaTreeNode treeNode) {
        // True only when the leaf is now in item, is the last node of its batch, and recurNode's
        // allHasChildren check passes. recurNode must have been set by loadAndCheck before this
        // runs.
        if (item.contains(treeNode)
                && treeNodeList.indexOf(treeNode) == treeNodeList.size() - 1
                && recurNode.allHasChildren()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 向上扩展树
     * @param childNode 终点的树节点
     *
     */
    private void expandParent(IFParaTreeNode childNode) {
        // Walks up from the node, expanding each ancestor, up to and including the first node
        // without a parent.
        if (childNode == null || childNode.getParent() == null) {
            return;
        } else {
            IFParaTreeNode parent = childNode.getParent();
            parent.setExpanded(true);
            expandParent(parent);
        }
    }
    /**
     * 通过ID及其父节点的value找到此节点的父节点
     * @param currentID 树节点ID
     * @param parentValue 父节点value
     * @param itemList 查找的节点集合
     * @return 父节点，未找到时为null
     *
     */
    protected IFParaTreeNode findParentByIDAndValue(String currentID, String parentValue, ArrayList<IFParaTreeNode> itemList) {
        // A parent's ID is the child's ID with its last two characters cut off, e.g. child "0102"
        // gives "01". Its value must also equal parentValue, and a node that already holds a child
        // with this ID and value is passed over. So when several loaded nodes share the ID, the
        // first one still lacking the child wins.
        if (IFStringUtils.isNotEmpty(currentID)) {
            for (IFParaTreeNode node : itemList) {
                String ID = node.getID();
                //如果叶子节点的id包含父节点的ID如根节点ID%100也就是减去末尾两位
                if (currentID.contains(ID)) {
                    String tempID = currentID.substring(0, currentID.length() - 2);
                    if(IFComparatorUtils.equals(tempID ,ID) && IFComparatorUtils.equals(parentValue, node.getValue())) {
                        //过滤已有正确孩子节点的父节点
                        if(!node.hasNodeAsChildren(currentID, parentValue)) {
                            return node;
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * 通过给定树节点id查找其父节点
     * @param currentID 子孩子的树节点
     * @return 函数返回值
     *
     */
    private IFParaTreeNode findParentByID(String currentID) {
        // A candidate's ID must occur within currentID and be exactly two characters shorter, e.g.
        // "01" for "0102". usedParent only ever grows in this class, so each node can be returned
        // here once.
        if (IFStringUtils.isNotEmpty(currentID)) {
            for (IFParaTreeNode node : item) {
                String ID = node.getID();
                //如果叶子节点的id包含父节点的ID如根节点ID%100也就是减去末尾两位
                if (currentID.contains(ID) && !usedParent.contains(node)) {
                    int cn = currentID.length();
                    int pn = ID.length();
                    int shift = cn - pn;
                    if (shift == 2) {
                        usedParent.add(node);
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param currentValue 树节点value
     * @param currentText 树节点text
     * @return 函数返回值
     *
     */
    private IFParaTreeNode findNodeByValueAndText(String currentValue, String currentText) {
        return null;
    }

    /**
     * 加载数据
     * @param paraTreeNode 树节点
     *
     */
    private void loadNode(IFParaTreeNode paraTreeNode) {
        // Asks the handler for the node's children; the finished load comes back through
        // notifyLoadComplete.
        handler.doLoadNode(paraTreeNode);
    }

    /**
     * 数据加载完成后的处理，首次加载时初始化适配器
     *
     */
    public void notifyLoadComplete() {
        // After the first call each load is treated as the result of the last click, replayed with
        // the adapter view, row view and position saved by setClickedPara. Before any click
        // adapterView is still null, so childLoadEnd then only rebuilds the rows.
        if (firstLoad) {
            initAdapter(getContext());
            firstLoad = false;
        } else {
            childLoadEnd(adapterView, view, position);
        }
    }

    /**
     * 节点加载之后的数据更新
     * @param parent 父节点
     * @param view View
     * @param position 位置
     *
     */
    public void childLoadEnd(AdapterView<?> parent, View view, int position) {
        // The rows are rebuilt first so the position refers to the list that holds the newly
        // loaded children. Then the row is expanded, preset values are matched against the larger
        // item list, and checks are restored before the redraw.
        if (treeAdapter != null) {
            treeAdapter.refreshNode();
        }
        if (parent == null) {
            return;
        }
        ((IFParaTreeAdapter) parent.getAdapter()).setExpandOrCollapse(position);
        checkItems();
        setSelectedItemWithLocalData();
        refreshList();
    }

    public void checkItems() {
        // With full paths the preset strings are comma-separated paths, otherwise node texts.
        // Either way the selection is then copied onto the checked flags of item.
        if(returnFullPath){
            checkSelectedItemPath();
        }else {
            checkSelectedItem();
        }
        setSelectedItemWithLocalData();
    }

    /**
     * Item单击事件，下钻与加载触发
     * @param parent
     * @param view   树节点
     * @param position 位置
     * @param id
     *
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While searching, a click only opens or closes the row in the search tree.
        if (searchStatus) {
            ((IFParaTreeAdapter) parent.getAdapter()).setExpandOrCollapse(position);
            return;
        }
        setClickedPara(parent, view, position);
        IFParaTreeNode paraTreeNode = (IFParaTreeNode) treeAdapter.getItem(position);
        // An async branch that has no children yet is loaded first, and childLoadEnd expands it
        // when the data arrives. Every other row is toggled at once.
        if (async &&
               !paraTreeNode.isLeaf() &&
               !paraTreeNode.hasChildren()) {
            loadNode(paraTreeNode);
        } else{
            ((IFParaTreeAdapter) parent.getAdapter()).setExpandOrCollapse(position);
        }

        if (multiChoice) {
            doWhenItemClicked();
        }
    }
    /**
     * 传递点击参数
     * @param parent
     * @param view
     * @param position
     */
    public void setClickedPara(AdapterView<?> parent, View view, int position) {
        // The click is saved so childLoadEnd can expand the same row after an async load
        // completes.
        this.adapterView = parent;
        this.view = view;
        this.position = position;
    }

    /**
     * 传递控件属性
     * @param multi 是否多选
     * @param leaf 是否只允许选择叶子节点
     *
     */
    public void setSelectMode(boolean multi,boolean leaf){
        // These flags are handed to the adapter in initAdapter, so they must be set before the
        // first notifyLoadComplete.
        multiChoice = multi;
        selectLeafOnly = leaf;
    }

    /**
     * 向控件预设数据
     * @param idList
     */
    public void setSelectItemPath(ArrayList<String> idList) {
        // The list is stored as given, not copied, so later additions in addSelectedItem and
        // clearing in clean act on the caller's list too. The entries are read as paths only when
        // returnFullPath is set.
        selectedList = idList;
    }

    /**
     * Same storage as setSelectItemPath; which form the entries must take depends only on
     * returnFullPath.
     */
    public void setSelectedItem(ArrayList<String> idList) {
        selectedList = idList;
    }

    private void checkSelectedItemPath() {
        // IDs already selected are collected first so a node matched here is not added twice.
        // Entries whose first path segment is not the text or value of any top-level node become
        // custom nodes, unless one with that text already exists; the others are found with
        // findNodeByPath, then selected and checked. Single choice looks only at the first entry
        // and gives its custom node the fixed ID "00".
        ArrayList<String> selectedIdList = generateSelectedIdList();
        if(selectedList.isEmpty()){
            return;
        }
        if (multiChoice) {
            for (int i = 0; i < selectedList.size(); i++) {
                String tmpStr = selectedList.get(i);
                IFParaTreeNode node;
                if (isCustomNode(tmpStr)) {
                    node = new IFParaTreeNode(customIdMaker(customNodeList.size()), tmpStr, tmpStr);
                    if (!customNodeExist(tmpStr)) {
                        addCustomNode(node);
                    } else {
                        node = null;
                    }
                } else {
                    node = invisibleRootNode.findNodeByPath(tmpStr);
                    if (node != null && !selectedIdList.contains(node.getID())) {
                        selectedIdList.add(node.getID());
                        selectedItemList.add(node);
                        node.setChecked(true);
                    }
                }
            }
        } else {
            String tmpStr = selectedList.get(0);
            IFParaTreeNode node = null;
            if (isCustomNode(tmpStr)) {
                node = new IFParaTreeNode("00", tmpStr, tmpStr);
                if (!customNodeExist(tmpStr)) {
                    addCustomNode(node);
                } else {
                    node = null;
                }
            } else {
                node = invisibleRootNode.findNodeByPath(tmpStr);
                if (node != null && !selectedIdList.contains(node.getID())) {
                    selectedIdList.add(node.getID());
                    selectedItemList.add(node);
                    node.setChecked(true);
                }
            }
        }
    }
    /**
     *  获取当前选中的Item节点
     *
     */
    private void checkSelectedItem() {
        // Entries are matched to nodes by text; when several nodes in item share the text, the
        // last one wins because the loop does not stop at a match. An entry that equals only a
        // node's value is neither matched nor made custom, so it is skipped. Custom nodes are made
        // only for entries isCustomNodeWithoutPath accepts.
        ArrayList<String> selectedIdList = generateSelectedIdList();
        if(selectedList.isEmpty()){
            return;
        }
        if (multiChoice) {
            for (int i = 0; i < selectedList.size(); i++) {
                String tmpStr = selectedList.get(i);
                IFParaTreeNode node;
                if (!isCustomNodeWithoutPath(tmpStr)) {
                   node = null;
                    for (int j = 0; j < item.size(); j++) {
                        if (IFComparatorUtils.equals(item.get(j).getText(),tmpStr)) {
                            node = item.get(j);
                        }
                    }
                    if (node != null && !selectedIdList.contains(node.getID())) {
                        selectedIdList.add(node.getID());
                        selectedItemList.add(node);
                        node.setChecked(true);
                    }
                } else {
                    node = new IFParaTreeNode(customIdMaker(customNodeList.size()), tmpStr, tmpStr);
                    if (!customNodeExist(tmpStr)) {
                        addCustomNode(node);
                    }
                }
            }
        } else {
            String tmpStr = selectedList.get(0);
            IFParaTreeNode node = null;
            if (!isCustomNodeWithoutPath(tmpStr)) {
                for (int j = 0; j < item.size(); j++) {
                    if (IFComparatorUtils.equals(item.get(j).getText(),tmpStr)) {
                        node = item.get(j);
                    }
                }
                if (node != null && !selectedIdList.contains(node.getID())) {
                    selectedIdList.add(node.getID());
                    selectedItemList.add(node);
                    node.setChecked(true);
                }
            } else {
                node = new IFParaTreeNode("00", tmpStr, tmpStr);
                if (!customNodeExist(tmpStr)) {
                    addCustomNode(node);
                }
            }
        }
    }

    /**
     *
     * @return  ArrayList<String>
     */
    private ArrayList<String> generateSelectedIdList() {
        // A snapshot of the IDs now selected, in selection order.
        ArrayList<String> selectedIdList = new ArrayList<String>();
        for (int i = 0; i < selectedItemList.size(); i++) {
            selectedIdList.add(selectedItemList.get(i).getID());
        }
        return selectedIdList;
    }

    /**
     * 按ID查找节点在集合中的位置
     * @param itemList
     * @param selectedTreeNode
     * @return 位置，未找到时为-1
     */
    private int indexInListWitID(ArrayList<IFParaTreeNode> itemList, IFParaTreeNode selectedTreeNode) {
        // Matching is by ID, not identity, and the first hit wins; null or empty input gives -1.
        if (itemList == null || itemList.isEmpty() || selectedTreeNode == null) {
            return -1;
        }
        for (int i = 0; i < itemList.size(); i++) {
            if (IFComparatorUtils.equals(selectedTreeNode.getID(), itemList.get(i).getID())) {
                return i;
            }
        }
        return -1;
    }

    private void setSelectedItemWithLocalData() {
        // An empty selection returns at once and leaves all checks as they are.
        if(selectedItemList.isEmpty()){
           return;
        }
        if (multiChoice) {
            // Multi choice only sets checks on nodes found by ID and never clears any.
            for (int i = 0; i < selectedItemList.size(); i++) {
                IFParaTreeNode treeNode = selectedItemList.get(i);
                final int index = indexInListWitID(item, treeNode);
                if (index > -1) {
					item.get(index).setChecked(true);
                }
            }
        } else {
            //仅仅是在重置item的选中状态时会用到这一段
            //或者在主控件中清楚对应的item选中项!
            IFParaTreeNode treeNode = selectedItemList.get(0);
            // Single choice unchecks every node first, so only the node whose ID matches the one
            // selection stays checked.
            for (int i = 0; i < item.size(); i++) {
                 item.get(i).setChecked(false);
            }
            int index = indexInListWitID(item, treeNode);
            if (index > -1) {
                item.get(index).setChecked(true);
            }
        }
    }


    /**
     *
     * @param input
     *
     */
    @Override
    public void applySearch(String input) {
        // A non-empty query resets the search tree and the searchItem list. Async mode passes the
        // query to the handler; otherwise custom nodes and then the tree are searched here and the
        // results shown at once. searchRootNode must already exist, which enterSearch ensures. An
        // empty query puts the full tree back on the adapter.
        this.input = input;
        if(IFStringUtils.isNotEmpty(input)) {
            searchRootNode.clear();
            searchItem.clear();
            if (async) {
                handler.doSearchNode(input);
            } else {
                findInCustomNode();
                findInNode();
                notifyLoadSearchNodeComplete();
            }
            coverView.setVisibility(GONE);
        }else{
            if (treeAdapter != null) {
                treeAdapter.setIvRootNode((IFParaTreeNode)invisibleRootNode);
            }
            refreshList();
        }
    }

    private void findInCustomNode() {
        for (IFParaTreeNode node : customNodeList) {
            // Matching uses String.contains, so it is case-sensitive; the matching custom node
            // itself is moved under the search root.
            if (node.getText().contains(input)) {
                node.setParent(searchRootNode);
                searchRootNode.add(node);
            }
        }
    }

    private void findInNode() {
        for (IFParaTreeNode node : item) {
            // A top-level node that matches by text or value is placed under the search root
            // itself. A deeper match brings its whole top-level ancestor, expanded, and that
            // ancestor is added only once however many of its nodes match.
            if (rootNodeList.contains(node)) {
                if (node.getText().contains(input) || node.getValue().contains(input)) {
                    node.setParent(searchRootNode);
                    searchRootNode.add(node);
                }
            } else if (node.getText().contains(input) || node.getValue().contains(input)) {
                IFParaTreeNode rootNode = findAbsoluteRoot(node);
                rootNode.setExpanded(true);
                if(!searchRootNode.getChildren().contains(rootNode)) {
                    rootNode.setParent(searchRootNode);
                    searchRootNode.add(rootNode);
                }
            }
        }
    }

    /**
     * 查找节点所属的根节点
     * @param node 节点
     * @return 节点
     *
     */
    private IFParaTreeNode findAbsoluteRoot(IFParaTreeNode node) {
        // Climbs until the parent is a top-level node and returns that parent. A node with no
        // parent is returned as it is.
        IFParaTreeNode parent = node.getParent();
        if (parent == null) {
            return node;
        } else if (rootNodeList.contains(parent)) {
            return parent;
        } else {
            return findAbsoluteRoot(parent);
        }
    }

    /**
     * 添加节点
     * @param node
     * @param currentValue
     */
    public void appendSearchNode(IFParaTreeNode node, String currentValue) {
        // An empty currentValue marks a top-level result. Otherwise the parent is looked up among
        // earlier results with the same ID and value rule as the main tree, and a result without a
        // parent is logged and dropped.
        if (IFStringUtils.isEmpty(currentValue)) {
            appendSearchNode2List(node, searchRootNode);
        } else {
            IFParaTreeNode parentNode = findParentByIDAndValue(node.getID(), currentValue, searchItem);
            if (parentNode == null) {
                IFLogger.error("Could not find parent!");
                return;
            }
            appendSearchNode2List(node, parentNode);
        }
    }

    public void notifyLoadSearchNodeComplete(){
        // The adapter is created here when search results arrive before the first load. With
        // custom data allowed and non-empty input, the placeholder node takes the typed text and
        // is put first, so the user can pick it as a new value.
        if(treeAdapter == null) {
            initAdapter(getContext());
        }
        treeAdapter.setIvRootNode(searchRootNode);
        if(IFStringUtils.isNotEmpty(input) && customData){
            newCustomNode.setText(input);
            searchRootNode.addTo(newCustomNode, 0);
            newCustomNode.setParent(searchRootNode);
        }
        setSelectedItemWithLocalData();
        refreshList();
    }

    protected IFParaTreeNode replaceNodeWithLocal(IFParaTreeNode node) {
        // Every node in item, and the given node, must have a parent, since the parent's text is
        // read. The first node with equal value, parent text and text is returned, otherwise null.
        for (IFParaTreeNode treeNode : item) {
            if (IFComparatorUtils.equals(node.getValue(), treeNode.getValue()) &&
                    IFComparatorUtils.equals(node.getParent().getText(), treeNode.getParent().getText()) &&
                    IFComparatorUtils.equals(node.getText(), treeNode.getText())) {
                return treeNode;
            }
        }
        return null;
    }

    @Override
    public void enterSearch() {
        // Each search session starts from a new root and a new placeholder node, so results from
        // an earlier session are not kept. The placeholder is a collapsed leaf whose text is set
        // when results are shown.
        searchStatus = true;
        searchRootNode = new IFParaTreeNode("0", "searchRoot", "searchRoot");
        newCustomNode = new IFParaTreeNode("new","newNode","newNode");
        newCustomNode.setLeaf(true);
        newCustomNode.setExpanded(false);

    }

    @Override
    public void exitSearch() {
        // In multi choice, addSelectedItem already checked the nodes in item during search, so
        // only single choice needs its checks restored from selectedItemList.
        searchStatus = false;
        if(handler != null){
            handler.exitSearch();
        }

        //退出搜索时恢复原始根节点
        if(treeAdapter!=null)
        treeAdapter.setIvRootNode((IFParaTreeNode)invisibleRootNode);

        if (!multiChoice) {
            setSelectedItemWithLocalData();
        }
        refreshList();
    }

    /**
     * 获取焦点
     *
     */
    @Override
    public void getFocus() {
        // Focus goes to the ListView, not to the search bar.
        if (tree != null) {
            tree.requestFocus();
        }
    }
    /**
     *
     * @param path 树节点path
     * @return 函数返回值
     *
     */
    private boolean isCustomNode(String path) {
        // Only the part before the first comma is checked, e.g. "A,B" is judged by "A", against
        // both text and value of each top-level node. With no top-level nodes loaded every path
        // counts as custom.
        boolean flag = true;
        for (int i = 0; i < rootNodeList.size(); i++) {
            int index = path.indexOf(",");
            String text = path;
            if(index>=0){
                text = path.substring(0,index);
            }
            if (IFComparatorUtils.equals(rootNodeList.get(i).getText(), text) ||
                 IFComparatorUtils.equals(rootNodeList.get(i).getValue(), text)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    private boolean isCustomNodeWithoutPath(String value) {
        // A value is custom only when no loaded node has it as text or value, ctrlData is not
        // empty, and ctrlData does not list it either. So before setControlAttr supplies data
        // nothing counts as custom.
        for (int i = 0; i < item.size(); i++) {
            if (IFComparatorUtils.equals(item.get(i).getText(), value) || IFComparatorUtils.equals(item.get(i).getValue(), value)) {
                return false;
            }
        }
        //无异步数据，所有树选项已加载的情况下可能发生此情况
        if (ctrlData.isEmpty()) {
            return false;
        }
        for (String str : ctrlData) {
            if (IFComparatorUtils.equals(str, value)) {
                return false;
            }
        }
        return true;
    }

    protected boolean customNodeExist(String text) {
        // Reporting true when custom data is off makes every caller skip creating a node.
        // Otherwise texts are compared exactly against existing custom nodes.
        if (!customData) {
            return true;
        }
        if(customNodeList.isEmpty()) {
            return false;
        }
        boolean flag = false;
        for (int j = 0; j < customNodeList.size(); j++) {
            if (IFComparatorUtils.equals(customNodeList.get(j).getText(), text)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds "00" plus one "0" per existing custom node: 0 gives "00", 3 gives "00000".
     */
    protected String customIdMaker(int num) {
        String id = "00";
        for (int i = 0; i < num; i++) {
            id = id + "0";
        }
        return id;
    }

    /**
     * Custom nodes always sit at index 0 of the hidden root, so in single choice the old custom
     * node is removed there as child 0. The node is checked, made a leaf and added to the
     * selection, but changed is not set here.
     */
    protected void addCustomNode(IFParaTreeNode customNode) {
        //单选时只保留一个自定义节点
        if (!multiChoice && !customNodeList.isEmpty() ) {
           item.remove(customNodeList.get(0));
           customNodeList.clear();
           invisibleRootNode.remove(0);
        }
        customNode.setChecked(true);
        selectedItemList.add(customNode);
        customNode.setLeaf(true);
        customNode.setParent(invisibleRootNode);
        item.add(customNode);
        invisibleRootNode.addTo(customNode, 0);
        customNodeList.add(customNode);
        if (treeAdapter != null) {
            treeAdapter.refreshNode();
        }
    }

    public void refreshList() {
        // refreshNode rebuilds the adapter's rows before notifyDataSetChanged redraws them;
        // nothing happens before the adapter exists.
        if (treeAdapter != null) {
            treeAdapter.refreshNode();
            treeAdapter.notifyDataSetChanged();
        }
    }

    public void refreshFeet() {
        // Multi choice only. The label shows the operations since the last refresh and the count
        // then drops to 0. The views are removed before the label is added again, since Android
        // does not allow a view with a parent to be added twice. The timer is restarted so the
        // label stays 1200 ms after the latest refresh.
        if (multiChoice){
            feet.removeAllViews();
            this.timer.cancel();
            feetLabel.setNum(operationNum);
            operationNum = 0;
            feetLabel.startAnimation(inAnimation);
            feet.addView(feetLabel);
            this.timer.start();
        }
    }

    public void setTitleBar(IFParaTitle bar) {
        // The title bar is handed to the search bar.
        searchBar.setTitle(bar);
    }

    public void setHandler(IFParaDataHandler handler) {
        // The handler is needed for async loading, deep loading and async search.
        this.handler = handler;
    }

    public void setPreValue(String preValue) {
        // The getters return this value until a selection change sets changed; it may be null if
        // never set.
        this.previousValue = preValue;
    }


    /**
     * 获取选中节点批注，利用；分割
     * @return 选中项，具体为树选项对应批注
     *
     */
    public String getSelectedItem() {
        // Texts are joined with ";" for display, not with delimiter. With full paths each entry is
        // getFullPath minus its trailing comma, e.g. "A,B," becomes "A,B". Single choice takes
        // only the first node, and an empty selection gives "".
        String selectedTexts = "";
        String delimiter4ShowValue = ";";
        if (!changed) {
            return previousValue;
        }

        if (selectedItemList != null && !selectedItemList.isEmpty()) {
            List<String> strList = new ArrayList<String>();
            for (IFParaTreeNode aSelected : selectedItemList) {
                if (returnFullPath) {
                    String tmpStr = getFullPath(aSelected);
                    strList.add(tmpStr.substring(0, tmpStr.length() - 1));
                } else {
                    strList.add(aSelected.getText());
                }
                //单选模式中只取第一个
                if (!multiChoice) {
                    break;
                }
            }
            selectedTexts = IFStringUtils.join(delimiter4ShowValue, strList);
        }
        return selectedTexts;
    }

    public String getSelectedValue() {
        // In multi choice each value is quoted and the whole joined with delimiter inside
        // brackets, e.g. values x and y give ["x","y"]. Full paths in multi choice are bracketed
        // one by one, e.g. [["a","b"],["c"]]. Single choice gives the bare value or path "a,b". An
        // empty selection gives "[]" in multi choice and "" in single choice.
        String value = "";
        if (!changed) {
            return previousValue;
        }
        if (selectedItemList != null && !selectedItemList.isEmpty()) {
            List<String> strList = new ArrayList<String>();
            for (IFParaTreeNode aSelected : selectedItemList) {
                if (returnFullPath) {
                    String tmpStr = getFullPath4Value(aSelected);
                    if(multiChoice){
                        strList.add("[" + tmpStr.substring(0, tmpStr.length() - 1) + "]");
                    }else{
                        strList.add(tmpStr.substring(0, tmpStr.length() - 1));
                    }
                } else {
                    if(multiChoice){
                        strList.add("\"" + aSelected.getValue() + "\"");
                    }else{
                        strList.add(aSelected.getValue());
                    }
                }
                //单选模式中只取第一个
                if (!multiChoice) {
                    break;
                }
            }
            value = IFStringUtils.join(delimiter, strList);
        }
        if (multiChoice) {
            value = "[" + value + "]";
        }
        return value;
    }

    /**
     * 获取节点的完整路径
     * @param node
     * @return
     */
    protected String getFullPath(IFParaTreeNode node) {
        // The recursion stops at the node whose isRootNode() is true, which adds nothing, and
        // every other level adds its text and a comma. Top-level A with child B gives "A,B,".
        String path = "";
        if (!node.isRootNode()) {
            path = path +getFullPath(node.getParent()) + node.getText() + ",";
        }
        return path;
    }

    protected String getFullPath4Value(IFParaTreeNode node) {
        // Built like getFullPath but from values; in multi choice each value is quoted, e.g.
        // "\"a\",\"b\",".
        String path = "";
        if (!node.isRootNode()) {
            if(multiChoice){
                path = path + getFullPath4Value(node.getParent()) + "\"" + node.getValue() + "\"" + ",";
            }else{
                path = path + getFullPath4Value(node.getParent()) + node.getValue() + ",";
            }
        }
        return path;
    }

    /**
     * 清除selectNodeList和listItem后，更新treeAdapter并刷新listView
     */
    public void clean() {
        //清空已有选中项和已做的操作
        changed = true;
        // changed is set so the getters report the now empty selection instead of previousValue.
        // selectedList is cleared too, which also empties the list the caller passed in. The
        // adapter is cleaned and the footer shows 0 only once the adapter exists.
        selectedItemList.clear();
        operationNum = 0;
        selectedList.clear();
        // 重置所有节点的选中状态
        for (int i = 0; i < item.size(); i++) {
            item.get(i).setChecked(false);
        }
        if(treeAdapter != null){
            treeAdapter.clean();
            refreshList();
            refreshFeet();
        }
    }

    public void setControlAttr(JSONObject attr) {
        // The "data" array is flattened into ctrlData, which isCustomNodeWithoutPath consults.
        // Repeated calls append to ctrlData instead of replacing it.
        if (attr != null) {
            controlAttr = attr;
            JSONArray attrs = attr.optJSONArray("data");
            if (attrs != null) {
                add2CtrlMap(attrs);
            }
        }
    }

    private void add2CtrlMap(JSONArray attrChildren) {
        // Each object adds its text and then its value, and nested "ChildNodes" arrays are walked
        // depth-first.
        for (int i = 0; i < attrChildren.length(); i++) {
            JSONObject node = attrChildren.optJSONObject(i);
            String text = node.optString("text");
            String value = node.optString("value");
            ctrlData.add(text);
            ctrlData.add(value);
            JSONArray children = node.optJSONArray("ChildNodes");
            if (children != null) {
                add2CtrlMap(children);
            }
        }
    }
    /**
     * 计时器
     */
    class CountTimer extends CountDownTimer {
        /**
         * Only onFinish does work, taking the footer label away when the delay ends; the ticks are
         * ignored.
         */
        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            feet.removeView(feetLabel);
        }
        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    public void setAsync(boolean async) {
        // Read by initAdapter, onItemClick and applySearch, so it should be set before data
        // loading starts.
        this.async = async;
    }

    public void setReturnFullPath(boolean flag) {
        // Switches both how preset values are matched (paths or texts) and how the getters build
        // their result.
        this.returnFullPath = flag;
    }

    public boolean containsNode(ArrayList<IFParaTreeNode> list, IFParaTreeNode newNode) {
        // A node counts as present when the list holds the same node or any node with equal ID and
        // equal value; a null or empty list holds nothing.
        if (list == null || list.isEmpty()) {
            return false;
        }
        if (list.contains(newNode)) {
            return true;
        }
        for (IFParaTreeNode node : list) {
            if (IFComparatorUtils.equals(node.getID(), newNode.getID()) && IFComparatorUtils.equals(node.getValue(), newNode.getValue())) {
                return true;
            }
        }
        return false;
    }
}
