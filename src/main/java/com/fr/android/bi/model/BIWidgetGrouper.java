/*
 * Groups dashboard widgets by their binding and parent links and serves each group's configs and
 * data models. The constructor parses the "widget" and "detail" arrays into parallel lists of raw
 * configs and data models. From those configs it builds one tree per root widget, sorts roots by
 * on-screen position, and flattens each tree into a list of names. Later lookups for group JSON
 * and data models resolve these names against the two lists by first match on name. The fields
 * stay null when no options are given.
 */
package com.fr.android.bi.model;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BIWidgetGrouper {
    /**
     * Raw configs in parse order, "widget" entries first and then "detail" entries; the comparator
     * and getWidgetConfigByName search this list.
     */
    private List<JSONObject> widgets;
    /**
     * One model per entry in widgets, built in the same order, so the two lists line up by index.
     */
    private List<IFBIWidgetDataModel> widgetDataModels;
    /**
     * Widget names per group, filled once by createWidgetTree.
     */
    private List<List<String>> groups;
    /**
     * Orders nodes top to bottom, then left to right, by each widget's "bounds".
     */
    private Comparator comparator = new WidgetPositionComparator();

    public BIWidgetGrouper(JSONObject options) {
        parseJSON(options);
    }

    private void parseJSON(JSONObject options) {
        if (options == null) {
            return;
        }
        JSONArray widgetDate = options.optJSONArray("widget");
        JSONArray detailDate = options.optJSONArray("detail");
        widgets = new ArrayList<JSONObject>();
        widgetDataModels = new ArrayList<IFBIWidgetDataModel>();
        if (widgetDate != null) {
            int length = widgetDate.length();
            for (int i = 0; i < length; i++) {
                JSONObject widgetConfig = widgetDate.optJSONObject(i);
                widgets.add(widgetConfig);
                widgetDataModels.add(new IFBIWidgetDataModel(widgetConfig));
            }
        }

        if (detailDate != null) {
            int length = detailDate.length();
            for (int i = 0; i < length; i++) {
                JSONObject widgetConfig = detailDate.optJSONObject(i);
                widgets.add(widgetConfig);
                widgetDataModels.add(new IFBIWidgetDataModel(widgetConfig));
            }
        }
        // Runs only after both arrays are loaded, so each model sees every other model, including
        // detail widgets.
        for (IFBIWidgetDataModel dataModel : widgetDataModels) {
            dataModel.initSubWidget(widgetDataModels);
        }

        createWidgetTree();
    }

    private void createWidgetTree() {
        List<JSONObject> treeRoots = new ArrayList<JSONObject>();
        List<JSONObject> childList = new ArrayList<JSONObject>();
        for (JSONObject widget : widgets) {
            // A widget with neither link key is a root; any widget with either key is only a
            // candidate child.
            if (!widget.has("bind_target") && !widget.has("parent_widget")) {
                treeRoots.add(widget);
            } else {
                childList.add(widget);
            }
        }
        List<TreeNode> rootsList = new ArrayList<TreeNode>();
        for (JSONObject root : treeRoots) {
            TreeNode rootNode = new TreeNode();
            rootNode.name = root.optString("name");
            // A child whose parent list names several widgets is attached under each of them, so
            // it can appear in more than one tree.
            traceLeaf(rootNode, childList);
            rootsList.add(rootNode);
        }

        Collections.sort(rootsList, comparator);

        groups = groupWidget(rootsList);
    }

    private void traceLeaf(TreeNode node, List<JSONObject> children) {
        for (JSONObject child : children) {
            // When both keys exist, "bind_target" wins and "parent_widget" is ignored.
            JSONArray parents = child.has("bind_target") ? child.optJSONArray("bind_target") : child.optJSONArray("parent_widget");
            int length = parents.length();
            for (int i = 0; i < length; i++) {
                String parentName = parents.optJSONObject(i).optString("widget_name");
                // The isOnPath check stops cyclic links: if A binds to B and B binds to A, the
                // recursion stops instead of nesting forever.
                if (IFComparatorUtils.equals(parentName, node.name) && !isOnPath(node, child.optString("name"))) {
                    TreeNode childNode = new TreeNode();
                    childNode.name = child.optString("name");
                    childNode.parent = node;
                    node.children.add(childNode);

                    traceLeaf(childNode, children);
                }
            }
        }
    }

    /**
     * Walks parent links from the node up to its root and reports whether any ancestor, or the
     * node itself, has the given name.
     */
    private boolean isOnPath(TreeNode node, String name) {
        for (TreeNode n = node; n != null; n = n.parent) {
            if (IFComparatorUtils.equals(n.name, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns every descendant of the node, but not the node itself, with each child's subtree
     * listed before that child.
     */
    private List<TreeNode> traverseTree(TreeNode node) {
        List<TreeNode> childrenNameList = new ArrayList<TreeNode>();
        for (TreeNode child : node.children) {
            if (!child.children.isEmpty()) {
                childrenNameList.addAll(traverseTree(child));
            }
            childrenNameList.add(child);
        }
        return childrenNameList;
    }

    private List<List<String>> groupWidget(List<TreeNode> roots) {
        List<List<TreeNode>> groups = new ArrayList<List<TreeNode>>();
        List<TreeNode> scatteredWidgets = new ArrayList<TreeNode>();
        for (TreeNode root : roots) {
            // Roots without children are gathered into one shared group, which is added after all
            // the tree groups.
            if (root.children.isEmpty()) {
                scatteredWidgets.add(root);
            } else {
                List<TreeNode> group = new ArrayList<TreeNode>();
                group.addAll(traverseTree(root));
                // Descendants are sorted by position before the root is put at index 0. For root A
                // with children B (y 10, x 5) and C (y 10, x 0), the group is [A, C, B].
                Collections.sort(group, comparator);
                group.add(0, root);
                groups.add(group);
            }
        }
        if (!scatteredWidgets.isEmpty()) {
            groups.add(scatteredWidgets);
        }
        List<List<String>> groupNameList = new ArrayList<List<String>>();
        for (List<TreeNode> group : groups) {
            List<String> nodeNameList = new ArrayList<String>();
            for (TreeNode node : group) {
                nodeNameList.add(node.name);
            }
            groupNameList.add(nodeNameList);
        }
        return groupNameList;
    }

    public List<List<String>> getGroups() {
        return groups;
    }

    /**
     * Returns null for an index outside the groups. Otherwise it returns {"items": [...]}, with
     * one options object per name, looked up by getWidgetOptionsByName.
     */
    public JSONObject getGroupWidgetJson(int groupIndex) {
        if (groupIndex >= 0 && groupIndex < groups.size()) {
            JSONObject groupJson = new JSONObject();
            JSONArray widgets = new JSONArray();
            List<String> group = groups.get(groupIndex);
            for (String widgetName : group) {
                widgets.put(getWidgetOptionsByName(widgetName));
            }
            try {
                groupJson.put("items", widgets);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
            return groupJson;
        } else {
            return null;
        }
    }

    public List<IFBIWidgetDataModel> getWidgetDataModels(int groupIndex) {
        if (groupIndex >= 0 && groupIndex < groups.size()) {
            List<String> group = groups.get(groupIndex);
            List<IFBIWidgetDataModel> dataModels = new ArrayList<IFBIWidgetDataModel>();
            for (String widgetName : group) {
                // Takes the first model whose name matches, so duplicate names always resolve to
                // the earliest parsed model.
                for (IFBIWidgetDataModel dataModel : widgetDataModels) {
                    if (IFComparatorUtils.equals(dataModel.getWidgetName(), widgetName)) {
                        dataModels.add(dataModel);
                        break;
                    }
                }
            }
            return dataModels;
        } else {
            return null;
        }
    }

    /**
     * Collects the data of all models, across every group, in parse order.
     */
    public JSONObject getWidgetsShowData() {
        JSONObject widgetJo = new JSONObject();
        JSONArray widgets = new JSONArray();
        for (IFBIWidgetDataModel dataModel : widgetDataModels) {
            widgets.put(dataModel.getData());
        }
        try {
            widgetJo.put("items", widgets);
        } catch (JSONException e) {
            IFLogger.error(e.getMessage());
        }
        return widgetJo;
    }

    private class TreeNode {
        public String name;
        public List<TreeNode> children = new ArrayList<TreeNode>();
        public TreeNode parent;
    }

    public JSONObject getWidgetConfigByName(String widgetName) {
        for (JSONObject widget : widgets) {
            if (IFComparatorUtils.equals(widget.optString("name"), widgetName)) {
                return widget;
            }
        }
        return null;
    }

    public JSONObject getWidgetOptionsByName(String widgetName) {
        for (IFBIWidgetDataModel dataModel : widgetDataModels) {
            if (IFComparatorUtils.equals(dataModel.getWidgetName(), widgetName)) {
                return dataModel.toJSONObject();
            }
        }
        return null;
    }

    private class WidgetPositionComparator implements Comparator<TreeNode> {

        @Override
        public int compare(TreeNode lhs, TreeNode rhs) {
            JSONObject widget1 = getWidgetConfigByName(lhs.name);
            JSONObject widget2 = getWidgetConfigByName(rhs.name);
            // Nodes without a config sort before those with one. Sorting goes by y, and by x when
            // the y values tie, so (y 0, x 30) comes before (y 5, x 0).
            if (widget1 == null && widget2 == null) {
                return 0;
            } else if (widget1 == null) {
                return -1;
            } else if (widget2 == null) {
                return 1;
            }
            JSONObject bounds1 = widget1.optJSONObject("bounds");
            JSONObject bounds2 = widget2.optJSONObject("bounds");
            int y1 = bounds1.optInt("y");
            int y2 = bounds2.optInt("y");
            if (y1 == y2) {
                int x1 = bounds1.optInt("x");
                int x2 = bounds2.optInt("x");
                return x1 - x2;
            } else {
                return y1 - y2;
            }
        }
    }
}
