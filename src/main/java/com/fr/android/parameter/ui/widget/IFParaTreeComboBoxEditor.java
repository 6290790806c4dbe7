/*
 * Feeds a CoreTreeEditor from one of three sources chosen in doLoadRoot: the full tree in
 * controlAttr data, a flat cached node list in offline write mode, or server requests that fetch
 * one level per call. The tree editor calls back through the IFParaDataHandler methods to load
 * children, search and load whole subtrees, and each callback appends nodes and then notifies it.
 * initValue presets the pre-value returned while nothing is edited, along with the initial
 * selection. The base class triggers the first root load when the view attaches.
 */
package com.fr.android.parameter.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.data.IFParaDataHandler;
import com.fr.android.parameter.data.IFParaTreeNode;
import com.fr.android.parameter.ui.uitools.IFParaTitle;
import com.fr.android.parameter.ui.widget.core.CoreTreeEditor;
import com.fr.android.parameter.utils.ChooseListener;
import com.fr.android.parameter.utils.IFParaDataLoader;
import com.fr.android.parameter.utils.IFParaEditListener;
import com.fr.android.parameter.utils.ItemClickListener;
import com.fr.android.stable.IFLogger;
import com.fr.android.ui.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

/**
 * 下拉树的编辑器。controlAttr.data 里有整棵树({text, value, ChildNodes})时直接显示,
 * 否则从服务器一层层加载(异步), 勾选未加载的父节点时先加载它的全部子孙节点。
 * 属性: multiSelect 多选, leafOnly 只能选叶子, customData 允许自定义值, returnFullPath 返回完整路径。
 */
public class IFParaTreeComboBoxEditor extends IFParaBaseEditor implements IFParaDataHandler {

    /**
     * Only its length matters: each tree level adds two characters to a node id, and
     * appendFlatNodes uses that to match children to parents.
     */
    private static final String ID_START = "01";

    protected CoreTreeEditor treeEditor;
    /**
     * True when controlAttr has no tree data, so nodes come from the cache or the server.
     */
    private boolean async;
    private JSONArray treeData;

    public IFParaTreeComboBoxEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                                    String sessionID, IFParaEditListener editListener) {
        // The null check runs before the base constructor swaps null options for an empty object,
        // so null options give single selection.
        this(context, jsCx, scope, options, sessionID, editListener, options != null && options.optBoolean("multiSelect"));
    }

    protected IFParaTreeComboBoxEditor(Context context, org.mozilla.javascript.Context jsCx, Scriptable scope, JSONObject options,
                                       String sessionID, IFParaEditListener editListener, boolean multiChoice) {
        super(context, jsCx, scope, options, sessionID, editListener);
        JSONObject controlAttr = this.options.optJSONObject("controlAttr");
        treeData = controlAttr == null ? null : controlAttr.optJSONArray("data");
        async = treeData == null || treeData.length() == 0;

        // Created through the overridable factory so subclasses can supply their own tree editor.
        // It is configured before initValue, which writes into it.
        treeEditor = createTreeEditor(context);
        treeEditor.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        treeEditor.setSelectMode(multiChoice, this.options.optBoolean("leafOnly"));
        treeEditor.setAsync(async);
        treeEditor.setCustomData(this.options.optBoolean("customData"));
        treeEditor.setReturnFullPath(this.options.optBoolean("returnFullPath"));
        treeEditor.setControlAttr(controlAttr);
        treeEditor.setHandler(this);
        treeEditor.setEditListener(new IFParaEditListener() {
            @Override
            public void onValueEdited() {
                doWhenEdited();
            }
        });
        initValue();
        addView(treeEditor);
    }

    protected CoreTreeEditor createTreeEditor(Context context) {
        return new CoreTreeEditor(context);
    }

    /**
     * 当前值(显示值)作为未修改时返回的值, 并按显示值或路径预先勾选
     */
    private void initValue() {
        ArrayList<String> selected = new ArrayList<String>();
        String preValue = "";
        // An array value is joined with ";" to form the pre-value and is used unchanged for
        // selection.
        JSONArray array = options.optJSONArray("value");
        if (array != null) {
            List<String> values = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                values.add(array.optString(i));
            }
            selected.addAll(values);
            preValue = IFStringUtils.join(";", values);
        } else {
            preValue = options.optString("value");
            if (IFStringUtils.isNotEmpty(preValue)) {
                // Splits on ";" or on the widget delimiter, default ","; the text "A,B;C" selects
                // A, B and C, and empty pieces are dropped.
                for (String value : preValue.split(";|" + Pattern.quote(options.optString("delimiter", ",")))) {
                    if (IFStringUtils.isNotEmpty(value)) {
                        selected.add(value);
                    }
                }
            }
        }
        treeEditor.setPreValue(preValue);
        // The same list goes to the path-based or the item-based selector depending on
        // returnFullPath.
        if (options.optBoolean("returnFullPath")) {
            treeEditor.setSelectItemPath(selected);
        } else {
            treeEditor.setSelectedItem(selected);
        }
    }

    @Override
    public void setTitleBar(IFParaTitle titleBar) {
        super.setTitleBar(titleBar);
        treeEditor.setTitleBar(titleBar);
    }

    @Override
    public void setChooseListener(ChooseListener chooseListener) {
        super.setChooseListener(chooseListener);
        treeEditor.setChooseListener(chooseListener);
    }

    @Override
    public void setItemClickedListener(ItemClickListener itemClickListener) {
        super.setItemClickedListener(itemClickListener);
        treeEditor.setItemClickedListener(itemClickListener);
    }

    @Override
    protected void loadData() {
        doLoadRoot();
    }

    @Override
    public String getValue() {
        String value = treeEditor.getSelectedItem();
        // A null selection comes back as an empty string, and getRealValue does the same.
        return value == null ? "" : value;
    }

    @Override
    public String getRealValue() {
        String value = treeEditor.getSelectedValue();
        return value == null ? "" : value;
    }

    @Override
    public void clean() {
        treeEditor.clean();
        // Clearing counts as an edit, so the listener learns the value is now empty.
        doWhenEdited();
    }

    //==================== IFParaDataHandler ====================

    @Override
    public void doLoadData() {
        doLoadRoot();
    }

    @Override
    public void doSearchData(String keyword) {
        doSearchNode(keyword);
    }

    @Override
    public void doSaveValue(String value) {
        // Stores the given value as the pre-value, the one returned while nothing has changed.
        treeEditor.setPreValue(value);
    }

    @Override
    public void doLoadRoot() {
        // With controlAttr data the whole tree is appended at once, with no request.
        if (!async) {
            appendData(treeData, null, "");
            showLoadedRoot();
            return;
        }
        if (useCachedData()) {
            JSONArray cached = getCachedData();
            if (cached != null) {
                appendFlatNodes(cached);
            }
            // Runs even when the cache is empty, so the editor still gets its load-complete call
            // and shows an empty tree.
            showLoadedRoot();
            return;
        }
        // An empty node id asks for the root level, and each result is appended as a root node. A
        // failure only logs, so notifyLoadComplete is not called.
        IFParaDataLoader.loadNode(url, getDataPara(), "", new Callback<JSONArray>() {
            @Override
            public void load(JSONArray data) {
                List<IFParaTreeNode> nodes = createNodes(data, null);
                for (IFParaTreeNode node : nodes) {
                    treeEditor.appendNode(node, null, true);
                }
                showLoadedRoot();
            }

            @Override
            public void loadFail() {
                IFLogger.error("error in loading tree of " + widgetName);
            }
        });
    }

    private void showLoadedRoot() {
        // Runs after every root node is appended; doRefreshSelectedNode repeats the last two steps
        // on their own.
        treeEditor.notifyLoadComplete();
        treeEditor.checkItems();
        treeEditor.refreshList();
    }

    /**
     * controlAttr.data 里的整棵树, 节点 id 按位置生成, 子节点 id 为父节点 id 加两位
     */
    private void appendData(JSONArray data, IFParaTreeNode parent, String parentId) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject unit = data.optJSONObject(i);
            if (unit == null) {
                continue;
            }
            // Ids are two-digit positions per level, so the first child of the second root gets
            // "02" followed by "01", giving "0201". Skipped entries that are not objects still use
            // up their position.
            String id = parentId + String.format("%02d", i + 1);
            String value = unit.optString("value");
            IFParaTreeNode node = new IFParaTreeNode(id, unit.optString("text", value), value);
            JSONArray children = unit.optJSONArray("ChildNodes");
            // A node is a leaf when ChildNodes is missing or empty; the recursion below then
            // appends its children under it, depth first.
            node.setLeaf(children == null || children.length() == 0);
            treeEditor.appendNode(node, parent, parent == null);
            appendData(children, node, id);
        }
    }

    /**
     * 离线缓存里是全部节点的平铺列表, 按 id 找父节点
     */
    private void appendFlatNodes(JSONArray data) {
        List<IFParaTreeNode> nodes = createNodes(data, null);
        List<IFParaTreeNode> added = new ArrayList<IFParaTreeNode>();
        for (IFParaTreeNode node : nodes) {
            IFParaTreeNode parent = null;
            for (IFParaTreeNode candidate : added) {
                // A parent is an already-added node whose id is exactly two characters shorter and
                // is a prefix, such as "0102" under "01". The loop does not stop at a match, so
                // the last match wins, and a node whose parent comes later in the list is added as
                // a root.
                if (node.getID().length() - candidate.getID().length() == ID_START.length() && node.getID().startsWith(candidate.getID())) {
                    parent = candidate;
                }
            }
            treeEditor.appendNode(node, parent, parent == null);
            added.add(node);
        }
    }

    /**
     * 服务器返回的节点 {id, text, value, isParent}; 父节点已勾选时子节点随之勾选
     */
    private List<IFParaTreeNode> createNodes(JSONArray data, IFParaTreeNode parent) {
        List<IFParaTreeNode> nodes = new ArrayList<IFParaTreeNode>();
        if (data == null) {
            return nodes;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject unit = data.optJSONObject(i);
            if (unit == null) {
                continue;
            }
            String value = unit.optString("value");
            IFParaTreeNode node = new IFParaTreeNode(unit.optString("id"), unit.optString("text", value), value);
            // Leaf state comes from isParent alone; a parent whose children load comes back empty
            // is turned into a leaf later.
            node.setLeaf(!unit.optBoolean("isParent"));
            // Children of a checked parent start checked, so checking a parent before its children
            // load still covers them.
            if (parent != null && parent.isChecked()) {
                node.setChecked(true);
            }
            nodes.add(node);
        }
        return nodes;
    }

    @Override
    public void doSearchNode(final String word) {
        IFParaDataLoader.searchNode(url, getDataPara(), word, new Callback<JSONArray>() {
            @Override
            public void load(JSONArray data) {
                // Null data returns without notifyLoadSearchNodeComplete, and so does a failed
                // search.
                if (data == null) {
                    return;
                }
                for (int i = 0; i < data.length(); i++) {
                    JSONObject unit = data.optJSONObject(i);
                    if (unit == null) {
                        continue;
                    }
                    String value = unit.optString("value");
                    IFParaTreeNode node = new IFParaTreeNode(unit.optString("id"), unit.optString("text", value), value);
                    node.setLeaf(!unit.optBoolean("isParent"));
                    // Search nodes are attached by their parent's value rather than by id.
                    treeEditor.appendSearchNode(node, unit.optString("parentValue"));
                }
                treeEditor.notifyLoadSearchNodeComplete();
            }

            @Override
            public void loadFail() {
                IFLogger.error("error in searching tree of " + widgetName);
            }
        });
    }

    /**
     * 搜索的节点是单独的对象, 退出搜索时编辑器自己换回原来的树, 这里没有要清理的
     */
    @Override
    public void exitSearch() {
    }

    @Override
    public void doLoadNode(final IFParaTreeNode node) {
        IFParaDataLoader.loadNode(url, getDataPara(), node.getID(), new Callback<JSONArray>() {
            @Override
            public void load(JSONArray data) {
                List<IFParaTreeNode> nodes = createNodes(data, node);
                // An empty reply overrides the isParent flag by marking the node a leaf before the
                // editor is notified.
                if (nodes.isEmpty()) {
                    node.setLeaf(true);
                }
                for (IFParaTreeNode child : nodes) {
                    treeEditor.appendNode(child, node, false);
                }
                treeEditor.notifyLoadComplete();
            }

            @Override
            public void loadFail() {
                IFLogger.error("error in loading tree node of " + widgetName);
            }
        });
    }

    /**
     * 已加载的子节点直接用, 否则加载一层; 编辑器对非叶子的子节点继续调用, 直到叶子
     */
    @Override
    public void doLoadAllChild2Leaf(final IFParaTreeNode node) {
        if (node.hasChildren()) {
            // Hands over a new list of the loaded children, so the editor's list is separate from
            // the node's own.
            treeEditor.autoAppendNodeAsync(new ArrayList<IFParaTreeNode>(node.getChildren()), node.getValue());
            return;
        }
        IFParaDataLoader.loadNode(url, getDataPara(), node.getID(), new Callback<JSONArray>() {
            @Override
            public void load(JSONArray data) {
                List<IFParaTreeNode> nodes = createNodes(data, node);
                if (nodes.isEmpty()) {
                    node.setLeaf(true);
                }
                // Same call as the loaded branch, with the new children created checked when the
                // node is checked.
                treeEditor.autoAppendNodeAsync(new ArrayList<IFParaTreeNode>(nodes), node.getValue());
            }

            @Override
            public void loadFail() {
                IFLogger.error("error in loading tree node of " + widgetName);
            }
        });
    }

    @Override
    public void doRefreshSelectedNode() {
        treeEditor.checkItems();
        treeEditor.refreshList();
    }
}
