/*
 * Filters a set of entry nodes by a query matched against pinyin first letters, and keeps the
 * result both as a node list and as display rows. Each search reads allNodeList, or, when that is
 * empty, the nodes flattened from folderDataList. It then rewrites searchNodeList and
 * searchNodeCacheDataList in place. lastSearchText is shared by both search methods: when the new
 * text contains the previous text, the previous matches are narrowed instead of rescanning every
 * node.
 */
package com.fr.android.app.contents;

import com.fr.android.app.push.IFPushHelper;
import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFChinesePinyinComparator;
import com.fr.android.stable.IFChineseStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFNodeSearchHelper {

    /**
     * Full node set to search; setAllNodeList replaces it by reference, so later changes the
     * caller makes to that list are seen here.
     */
    private List<IFEntryNode> allNodeList = new ArrayList<IFEntryNode>();
    /**
     * Current matches; each search clears and refills this list in place, so the list returned by
     * getSearchNodeList always shows the latest results.
     */
    private List<IFEntryNode> searchNodeList = new ArrayList<IFEntryNode>();
    /**
     * Text of the previous search, used to decide whether the next search can narrow
     * searchNodeList instead of starting over.
     */
    private String lastSearchText;

    protected List<Map<String, Object>> folderDataList;
    /**
     * Display rows for the current matches: per-node maps from searchNode or an empty-text reset,
     * and "secondData" group maps from a non-empty searchNode2Folder.
     */
    private List<Map<String, Object>> searchNodeCacheDataList = new ArrayList<Map<String, Object>>();

    private IFChinesePinyinComparator<IFEntryNode> comparator = new IFChinesePinyinComparator<IFEntryNode>() {
        @Override
        public String getObjectStringValue(IFEntryNode ob) {
            return ob.getText();
        }
    };

    public void searchNode(String s) {
        List<IFEntryNode> nodeList = null;
        // Narrowing example: after "ab", typing "abc" contains "ab", so only nodes that matched
        // "ab" are tested again; typing "b" next does not contain "abc" and rescans the full set.
        if (IFStringUtils.isNotEmpty(lastSearchText) && s.contains(lastSearchText)) {
            nodeList = searchNodeList;
            lastSearchText = s;
        } else {
            lastSearchText = s;
            // Empty text resets the results to every node in allNodeList, unfiltered and unsorted.
            if (IFStringUtils.isEmpty(s)) {
                searchNodeList.clear();
                searchNodeList.addAll(allNodeList);
                searchNodeCacheDataList.clear();
                searchNodeCacheDataList.addAll(getCacheDataList(searchNodeList));
                return;
            }

            // Falls back to nodes flattened from folderDataList when no flat list was given.
            nodeList = allNodeList.isEmpty() ? getNodeListFromFolderList() : allNodeList;
        }

        List<IFEntryNode> tmpList = new ArrayList<IFEntryNode>();
        if (IFStringUtils.isNotEmpty(s) && nodeList != null) {
            for (IFEntryNode ifEntryNode : nodeList) {
                String nodeName = ifEntryNode.getText();
                // A node matches when its text contains the query as pinyin first letters.
                if (IFChineseStringUtils.containsAsPinyinFormFirstLetter(nodeName, s)) {
                    tmpList.add(ifEntryNode);
                }
            }

            Collections.sort(tmpList, comparator);
        }

        searchNodeList.clear();
        searchNodeList.addAll(tmpList);

        // Rows are rebuilt from the sorted matches, so row order follows searchNodeList.
        searchNodeCacheDataList.clear();
        searchNodeCacheDataList.addAll(getCacheDataList(tmpList));
    }

    /**
     * Uses the same narrowing and matching as searchNode, but splits the matches into an exact
     * group and a partial group.
     */
    public void searchNode2Folder(String s) {
        List<IFEntryNode> equalList = new ArrayList<IFEntryNode>();
        List<IFEntryNode> likeList = new ArrayList<IFEntryNode>();
        List<IFEntryNode> nodeList = null;
        if (!(IFStringUtils.isNotEmpty(lastSearchText) && s.contains(lastSearchText))) {
            lastSearchText = s;
            // Empty text returns early, and the rows built here are
            // flat per-node maps, not groups.
            if (IFStringUtils.isEmpty(s)) {
                searchNodeList.clear();
                searchNodeList.addAll(allNodeList);
                searchNodeCacheDataList.clear();
                searchNodeCacheDataList.addAll(getCacheDataList(searchNodeList));
                return;
            }

            nodeList = allNodeList.isEmpty() ? getNodeListFromFolderList() : allNodeList;
        } else {
            nodeList = searchNodeList;
        }

        // Covers the narrowing branch, so the next call compares against this text.
        lastSearchText = s;

        if (IFStringUtils.isNotEmpty(s) && nodeList != null) {
            for (IFEntryNode ifEntryNode : nodeList) {
                String nodeName = ifEntryNode.getText();
                if (IFChineseStringUtils.containsAsPinyinFormFirstLetter(nodeName, s)) {

                    // Exact when the pinyin first letters of the whole node text equal those of
                    // the query; exact nodes keep scan order, and only partial matches are sorted.
                    if (IFComparatorUtils.equals(IFChineseStringUtils.convertChineseCharacterToPinyinFirstLetter(nodeName),
                            IFChineseStringUtils.convertChineseCharacterToPinyinFirstLetter(s))) {
                        equalList.add(ifEntryNode);
                    } else {
                        likeList.add(ifEntryNode);
                    }
                }
            }

            Collections.sort(likeList, comparator);
        }

        // Builds zero, one or two group maps, exact first and then partial; an empty group is left
        // out.
        List<Map<String, Object>> folderList = new ArrayList<Map<String, Object>>();
        if (!equalList.isEmpty()) {
            Map<String, Object> folderMap = new HashMap<String, Object>();
            folderMap.put("secondData", equalList);
            folderList.add(folderMap);
        }
        if (!likeList.isEmpty()) {
            Map<String, Object> folderMap = new HashMap<String, Object>();
            folderMap.put("secondData", likeList);
            folderList.add(folderMap);
        }

        searchNodeList.clear();
        // Exact matches come first, then sorted partial ones, matching the group order.
        searchNodeList.addAll(equalList);
        searchNodeList.addAll(likeList);

        searchNodeCacheDataList.clear();
        searchNodeCacheDataList.addAll(folderList);
    }


    /**
     * Concatenates each folder map's "secondData" node list in folder order; a null folderDataList
     * gives an empty list.
     */
    public List<IFEntryNode> getNodeListFromFolderList() {
        List<IFEntryNode> tmpList = new ArrayList<IFEntryNode>();
        if (folderDataList != null) {
            for (Map folderMap : folderDataList) {
                tmpList.addAll((List<IFEntryNode>) folderMap.get("secondData"));
            }
        }
        return tmpList;
    }

    public void setAllNodeList(List<IFEntryNode> allNodeList) {
        this.allNodeList = allNodeList;
    }

    public void setFolderDataList(List<Map<String, Object>> folderDataList) {
        this.folderDataList = folderDataList;
    }

    public List<IFEntryNode> getSearchNodeList() {
        return searchNodeList;
    }

    public List<Map<String, Object>> getSearchNodeCacheDataList() {
        return searchNodeCacheDataList;
    }

    /**
     * Builds one row per node with "name" (text), "image" (mobile cover id), "id" and "update" (1
     * when IFPushHelper.needRedDot is true for the node, else 0); null or empty input gives a new
     * empty list.
     */
    private List<Map<String, Object>> getCacheDataList(List<IFEntryNode> nodeList) {
        if (nodeList == null || nodeList.isEmpty()) {
            return new ArrayList<Map<String, Object>>();
        }
        List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < nodeList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            Object entryId = nodeList.get(i).getId();
            map.put("name", nodeList.get(i).getText());
            map.put("image", nodeList.get(i).getMobileCoverId());
            map.put("id", entryId);
            map.put("update", IFPushHelper.needRedDot(nodeList.get(i)) ? 1 : 0);
            res.add(map);
        }
        return res;
    }
}
