/*
 * Wraps a JSON array of stored report entries so that single rows can be removed and the array
 * rebuilt. The constructor turns each element into an IFTempStorageReportNode. removeFromNodes
 * edits the first node whose reportlet name matches. constructDataArray then returns either the
 * untouched input array or a new array built from each node's getData.
 */
package com.fr.android.app.offline.data;

import com.fr.android.ifbase.IFComparatorUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 离线暂存数据类
 * */
public class IFTempStorageData {
    private JSONArray dataArray;
    // 所有节点
    private ArrayList<IFTempStorageReportNode> reportNodes;
    // 数据是否已经被修改的标志
    private boolean edited = false;

    public IFTempStorageData(JSONArray dataArray) {
        this.dataArray = dataArray;
        resolveDataArray();
    }

    private void resolveDataArray() {
        reportNodes = new ArrayList<IFTempStorageReportNode>();
        if (dataArray != null && dataArray.length() > 0) {
            for (int i = 0; i < dataArray.length(); i++) {
                IFTempStorageReportNode node = new IFTempStorageReportNode(dataArray.optJSONObject(i));
                reportNodes.add(node);
            }
        }
    }

    /**
     * 将所选的表单删除，并置edited标记为true
     * */
    public void removeFromNodes(String report, int index) {
        if (reportNodes.isEmpty()) {
            return;
        }
        // Set before the search, so a name that matches no node still makes constructDataArray
        // rebuild the array.
        edited = true;
        for (IFTempStorageReportNode node : reportNodes) {
            if (IFComparatorUtils.equals(report, node.getReportletName())) {
                node.removeAt(index);
                // Only the first node with that name is changed.
                break;
            }
        }
    }

    /**
     * 构建数据列表
     * */
    public JSONArray constructDataArray() {
        if (edited) {
            JSONArray array = new JSONArray();
            for (IFTempStorageReportNode node : reportNodes) {
                array.put(node.getData());
            }
            // Keeps the rebuilt array; edited stays true, so later calls rebuild it again.
            dataArray = array;
        }
        return dataArray;
    }
}
