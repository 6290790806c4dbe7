/*
 * Declares nine data callbacks: loading, keyword search and saving a value, plus root, node,
 * subtree, search and refresh operations on IFParaTreeNode.
 */
package com.fr.android.parameter.data;

public interface IFParaDataHandler {
    void doLoadData();

    void doSearchData(String keyword);

    void doSaveValue(String value);

    void doLoadRoot();

    void doSearchNode(String word);

    void exitSearch();

    void doLoadNode(IFParaTreeNode node);

    void doLoadAllChild2Leaf(IFParaTreeNode node);

    void doRefreshSelectedNode();
}
