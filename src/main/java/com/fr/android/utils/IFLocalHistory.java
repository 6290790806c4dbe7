/*
 * Holds two process-wide lists of entry nodes: the root data and the favourites. addFavourite uses
 * contains to skip nodes already in the list. removeFavourite falls back to matching by getId when
 * the exact node is not in the list.
 */
package com.fr.android.utils;

import com.fr.android.base.IFEntryNode;
import com.fr.android.ifbase.IFComparatorUtils;

import java.util.ArrayList;
import java.util.List;

public class IFLocalHistory {
    private static List<IFEntryNode> rootData = new ArrayList<IFEntryNode>();
    private static List<IFEntryNode> favouriteList = new ArrayList<IFEntryNode>();

    /**
     * Returns the stored list itself, so changes made by the caller change the favourites.
     */
    public static final List<IFEntryNode> getFavourite() {
        return favouriteList;
    }

    public static final List<IFEntryNode> getRootData() {
        return rootData;
    }


    /**
     * Replaces the reference; a later clear then empties the list the caller passed in.
     */
    public static void setRootData(List<IFEntryNode> rootData){
        IFLocalHistory.rootData = rootData;
    }

    public static final void addFavourite(IFEntryNode node) {
        if(favouriteList.contains(node))
            return;

        favouriteList.add(node);
    }

    public static final void removeFavourite(IFEntryNode node) {
        if (node == null || favouriteList.isEmpty()) {
            return;
        }
        if (favouriteList.contains(node)) {
            favouriteList.remove(node);
        } else {
            // The method returns right after the removal, so the for-each iterator is not advanced
            // past the change.
            for (IFEntryNode favouriteNode : favouriteList) {
                if (IFComparatorUtils.equals(favouriteNode.getId(), node.getId())) {
                    favouriteList.remove(favouriteNode);
                    return;
                }
            }
        }
    }

    public static final void clear() {
        if(rootData != null){
            rootData.clear();
        }
        if(favouriteList != null){

            favouriteList.clear();
        }
    }
}
