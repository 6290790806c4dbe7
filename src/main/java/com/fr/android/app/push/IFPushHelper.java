/*
 * Decides whether a catalogue node gets an update dot. It checks the node's id, then each of its
 * descendants, against the update ids held by IFPushManager.
 */
package com.fr.android.app.push;

import com.fr.android.base.IFEntryNode;

import java.util.List;

/**
 * 目录上的更新红点
 */
public class IFPushHelper {

    /**
     * 节点本身有更新, 或者文件夹下面有更新的节点
     */
    public static boolean needRedDot(IFEntryNode node) {
        if (node == null) {
            return false;
        }
        List<String> updates = IFPushManager.getUpdates();
        if (updates == null || updates.isEmpty()) {
            return false;
        }
        if (updates.contains(node.getId())) {
            return true;
        }
        // Depth-first, stopping at the first descendant whose id is in the list.
        for (IFEntryNode child : node.getChildNodes()) {
            if (needRedDot(child)) {
                return true;
            }
        }
        return false;
    }
}
