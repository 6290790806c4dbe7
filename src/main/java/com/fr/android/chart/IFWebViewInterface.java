package com.fr.android.chart;

/**
 * A web view showing a chart page, as the script bridge of that page sees it.
 */
public interface IFWebViewInterface {

    /**
     * Loads a url, mostly "javascript:..." calls back into the page.
     */
    void loadBack(String url);

    void release();
}
