package com.fr.android.parameter.data;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉树的节点。子节点的id是父节点的id加上两位(BI为四位)。
 * 没有父节点的节点(不可见的根节点、搜索根节点)是根节点。
 */
public class IFParaTreeNode {
    private String id;
    private String text;
    private String value;
    private IFParaTreeNode parent;
    private List<IFParaTreeNode> children = new ArrayList<IFParaTreeNode>();
    private boolean leaf;
    private boolean expanded;
    private boolean checked;

    public IFParaTreeNode(String id, String text, String value) {
        this.id = id;
        this.text = text;
        this.value = value;
    }

    public String getID() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public IFParaTreeNode getParent() {
        return parent;
    }

    public void setParent(IFParaTreeNode parent) {
        this.parent = parent;
    }

    public void add(IFParaTreeNode node) {
        if (node != null && !children.contains(node)) {
            children.add(node);
        }
    }

    public void addTo(IFParaTreeNode node, int index) {
        if (node != null && !children.contains(node)) {
            children.add(Math.min(Math.max(index, 0), children.size()), node);
        }
    }

    public void remove(IFParaTreeNode node) {
        children.remove(node);
    }

    public void remove(int index) {
        if (index >= 0 && index < children.size()) {
            children.remove(index);
        }
    }

    public void clear() {
        children.clear();
    }

    public List<IFParaTreeNode> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * 同一个对象, 或id和value都相同的子节点
     */
    public boolean hasNodeAsChildren(IFParaTreeNode node) {
        if (node == null) {
            return false;
        }
        return children.contains(node) || hasNodeAsChildren(node.getID(), node.getValue());
    }

    public boolean hasNodeAsChildren(String id, String value) {
        for (IFParaTreeNode child : children) {
            if (IFComparatorUtils.equals(child.getID(), id) && IFComparatorUtils.equals(child.getValue(), value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 此节点以下的非叶子节点是否都已加载了子节点
     */
    public boolean allHasChildren() {
        if (!leaf && children.isEmpty()) {
            return false;
        }
        for (IFParaTreeNode child : children) {
            if (!child.allHasChildren()) {
                return false;
            }
        }
        return true;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 选中且已加载的子节点也全部完整选中
     */
    public boolean isCompleteChecked() {
        if (!checked) {
            return false;
        }
        for (IFParaTreeNode child : children) {
            if (!child.isCompleteChecked()) {
                return false;
            }
        }
        return true;
    }

    public boolean isRootNode() {
        return parent == null;
    }

    /**
     * 层级, 根节点的子节点为0
     */
    public int getLevel() {
        int level = -1;
        IFParaTreeNode node = parent;
        while (node != null) {
            level++;
            node = node.getParent();
        }
        return level;
    }

    /**
     * 按逗号连接的路径(每段为显示值或真实值)从此节点往下查找
     */
    public IFParaTreeNode findNodeByPath(String commaPath) {
        if (IFStringUtils.isEmpty(commaPath)) {
            return null;
        }
        String[] segments = commaPath.split(",");
        IFParaTreeNode current = this;
        for (String segment : segments) {
            IFParaTreeNode next = null;
            for (IFParaTreeNode child : current.getChildren()) {
                if (IFComparatorUtils.equals(child.getText(), segment) || IFComparatorUtils.equals(child.getValue(), segment)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            current = next;
        }
        return current;
    }
}
