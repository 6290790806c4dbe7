/*
 * Stacks a 50dp title bar above a WebView that fills the rest of a vertical LinearLayout. The
 * WebView client loads every followed link in the same view, and getWebView lets callers load
 * content into it.
 */
package com.fr.android.app.activity;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fr.android.report.IFTopActionViewBar;
import com.fr.android.stable.IFHelper;

public class IFWebViewUI extends LinearLayout {

    private IFTopActionViewBar homePageUITitle;
    private WebView webView;

    public IFWebViewUI(Context context, String title){
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        homePageUITitle = new IFTopActionViewBar(context, title);
        webView = new WebView(context);

        LayoutParams homeParams = new LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context,50));
        LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        homePageUITitle.setLayoutParams(homeParams);
        webView.setLayoutParams(webParams);

        // 设置WebView
        webView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前的webView中跳转到新的url
                view.loadUrl(url);
                // Returning true after loadUrl marks the navigation as handled, so links open in
                // this WebView rather than in another app.
                return true;
            }

        });
        this.addView(homePageUITitle);
        this.addView(webView);
    }

    public WebView getWebView() {
        return webView;
    }



}
