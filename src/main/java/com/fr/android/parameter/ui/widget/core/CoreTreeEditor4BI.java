/*
 * A tree parameter editor variant that supplies its own adapter and result format. createAdapter
 * returns the inner MyParaTreeAdapter4BI, which keeps selections in selectedItemList, counts
 * operations in operationNum and sets changed. getSelectedItem returns previousValue while nothing
 * has changed. Otherwise it joins the paths of the topmost fully checked ancestors with delimiter.
 * loadAndCheck stores recurNode, and autoAppendNodeAsync selects it when a load returns no nodes.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.data.IFParaTreeAdapter;
import com.fr.android.parameter.data.IFParaTreeAdapter4BI;
import com.fr.android.parameter.data.IFParaTreeNode;

import java.util.ArrayList;

public class CoreTreeEditor4BI extends CoreTreeEditor {


    public CoreTreeEditor4BI(Context context) {
        super(context);
    }

    /**
     * Returns the inner adapter, so the adapter shares this editor's state, such as recurNode.
     */
    protected IFParaTreeAdapter createAdapter(Context context, IFParaTreeNode rootNode){
        return new MyParaTreeAdapter4BI(context, rootNode);
    }

    /**
     * The parent ID is searchId minus its last 4 characters; for example, "00010002" gives "0001".
     * Returns the first node with that ID and the same value that does not yet hold this child.
     * Returns null for an empty searchId or when no node matches.
     */
    protected IFParaTreeNode findParentByIDAndValue(String searchId, String text, ArrayList<IFParaTreeNode> treeNodeList) {
        if (IFStringUtils.isNotEmpty(searchId)){
            String parentID = searchId.substring(0, searchId.length() - LENGTH_ID_SELF_FLAGS);
            for (IFParaTreeNode node : treeNodeList) {
                String id = node.getID();
                //找到id为父id且值相同的节点, 并且尚未包含该子节点
                if (IFComparatorUtils.equals(parentID, id) && IFComparatorUtils.equals(text, node.getValue()) && !node.hasNodeAsChildren(searchId, text)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Number of trailing characters an ID adds below its parent's ID.
     */
    private static final int LENGTH_ID_SELF_FLAGS = 4;

    public void autoAppendNodeAsync(ArrayList<IFParaTreeNode> treeNodeList, String searchText) {
        if (treeNodeList.isEmpty()) {
            // With no nodes returned, the node remembered by loadAndCheck is selected before the
            // base processing runs.
            treeAdapter.addSelectedItem(recurNode);
        }
        super.autoAppendNodeAsync(treeNodeList,searchText);
    }



    public class MyParaTreeAdapter4BI extends IFParaTreeAdapter4BI {

        public MyParaTreeAdapter4BI(Context context, IFParaTreeNode rootIFParaTreeNode) {
            super(context, rootIFParaTreeNode);
        }

        public void addSelectedItem(IFParaTreeNode node) {
            // Selections made while searching do not mark the value as changed.
            if (!searchStatus) {//非搜索状态
                changed = true;
            }

            if (!multiChoice) {//单选的情况
                // Single choice clears the list first, so at most one node is ever kept.
                selectedItemList.clear();// 单选情况下只保留一个
            } else {
                if (searchStatus) {//搜索状态
                    // Search results are swapped for the matching local tree node, which is then
                    // checked. If there is none, only the text is added to selectedList (once) and
                    // selectedItemList is left untouched.
                    IFParaTreeNode local = replaceNodeWithLocal(node);
                    if (local == null) {
                        if (!selectedList.contains(node.getText())) {
                            operationNum = operationNum + 1;
                            selectedList.add(node.getText());
                        }
                        return;//已经处理node
                    }else{
                        node = local;
                        local.setChecked(true);
                    }
                }
                // The duplicate check is needed only in multi-choice mode; in single choice the
                // list was just cleared.
                if (selectedItemList.contains(node)) {
                    return;//只有多选才需if判断
                }
            }

            selectedItemList.add(node);
            operationNum = operationNum + 1;
            // In single choice, chooseListener fires as soon as the one node is added.
            if (chooseListener != null && !multiChoice && selectedItemList.size() == 1) {
                //单选时选完便执行操作
                chooseListener.doAfterChoose();
            }

        }

        public void loadAndCheck(IFParaTreeNode treeNode) {
            // recurNode is stored before loading so autoAppendNodeAsync can select it if the load
            // yields nothing.
            recurNode = treeNode;
            if(handler != null){
                handler.doLoadAllChild2Leaf(treeNode);
            }
        }

        public void removeSelectedItem(IFParaTreeNode node) {
            // Removing a node that is not selected leaves changed untouched.
            if (selectedItemList.contains(node)) {
                changed = true;
                selectedItemList.remove(node);
            }
        }

        public void notification() {
            if (multiChoice) {
                refreshFeet();
            }
        }

        /**
         *  新增一个新添加的节点
         * @param nodeText 节点名称
         */
        public void makeCustomNode(String nodeText) {
            // Text that already exists is ignored. The new ID is built from the current count of
            // custom nodes.
            if (!customNodeExist(nodeText)) {
                IFParaTreeNode node = new IFParaTreeNode(customIdMaker(customNodeList.size()), nodeText, nodeText);
                operationNum = operationNum + 1;
                addCustomNode(node);
                // While changed is false, getSelectedItem returns previousValue, so the new text
                // is appended to it. For example, "A" becomes "A" + delimiter + "B", and an empty
                // value becomes just "B".
                if (!changed) {
                    if (IFStringUtils.isNotEmpty(previousValue)) {
                        previousValue = previousValue + delimiter + nodeText;
                    } else {
                        previousValue = nodeText;
                    }
                }
                // previousValue is updated before this call, because addSelectedItem can set
                // changed.
                addSelectedItem(node);//新建节点默认选中
                searchBar.exit();
            }
        }
    }


    /**
     * Returns previousValue when nothing changed, and an empty string when changed but nothing is
     * selected.
     */
    public String getSelectedItem() {
        String selectedTexts = "";
        ArrayList<String> collectedPaths = new ArrayList<String>();
        if (!changed){//表示没有改变
            return previousValue;
        }else if (selectedItemList != null && !selectedItemList.isEmpty()) {
            for (IFParaTreeNode aSelected : selectedItemList) {
                // Each node is lifted to its highest fully checked ancestor, so a fully checked
                // branch is reported once.
                aSelected = getTopSelectedNode(aSelected);
                String tmpStr = getFullPath(aSelected);
                // Drops the last character of the full path. Identical paths are collapsed through
                // collectedPaths.
                tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
                if (!collectedPaths.contains(tmpStr)) {
                    collectedPaths.add(tmpStr);
                    selectedTexts = selectedTexts + tmpStr + delimiter;
                }
            }
            // Removes the trailing delimiter. For example, with "," the string "p1,p2," becomes
            // "p1,p2".
            selectedTexts = selectedTexts.substring(0, selectedTexts.length() - delimiter.length());
        }
        return selectedTexts;
    }

    /**
     * Climbs while the parent exists, is completely checked and is not the root. It returns the
     * last node reached, which is never above a child of the root.
     */
    private IFParaTreeNode getTopSelectedNode(IFParaTreeNode node) {
        IFParaTreeNode paraTreeNode = node.getParent();
        if (paraTreeNode != null && paraTreeNode.isCompleteChecked() && !paraTreeNode.isRootNode()){
            return getTopSelectedNode(paraTreeNode);
        }
        return node;
    }
}
