/*
 * Shows a web page inside an IFWebViewUI, built from intent extras: "url", "normalLink", "title"
 * and an optional parceled "node". When a node is present, the activity registers itself as
 * drilled, and finish unregisters it. The app's session cookie is copied into the WebView cookie
 * store before the first load and before each intercepted navigation. Every link is routed through
 * startWithUrl. A .cpt or .frm link opens the report or form activity, and a BI link opens the BI
 * controller, with this activity finishing in each case. Other links load in the same view. A
 * waiting dialog is created for each page load and dismissed when the page finishes.
 */
package com.fr.android.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fr.android.app.activity.IFWebViewUI;
import com.fr.android.app.widgets.IFIOSWaitingDialog;
import com.fr.android.base.IFEntryNode;
import com.fr.android.bi.FineBIViewController;
import com.fr.android.form.IFFormActivityWithPath;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.script.IFHyperlink4Internet;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.http.HttpUtil;

import org.apache.http.cookie.Cookie;

public class IFWebViewActivity extends Activity {
    public IFWebViewUI myWebView;
    private IFEntryNode node;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The node extra is optional; only a non-null node registers this activity as drilled.
        node = getIntent().getParcelableExtra("node");
        if(node != null){
            IFContextManager.addDrilledActivity(this);
        }

        // On a pad, the orientation is forced to landscape before the content is built.
        if (IFContextManager.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        initContentUI();
    }
    private void initContentUI(){
        Intent intent = getIntent();
        homePageUrl=intent.getStringExtra("url");
        normal = intent.getBooleanExtra("normalLink",false);

        // Title precedence: a normal link uses the "title" extra, falling back to the node text
        // when that is empty. Without a normal link, the node text is used, then the localized
        // homepage string when only a URL is given.
        if (normal ) {
            String titleText=intent.getStringExtra("title");
            if (IFStringUtils.isEmpty(titleText) && node != null) {
                titleText = node.getText();
            }
            myWebView=new IFWebViewUI(this, titleText);
        } else if (node != null) {
            myWebView=new IFWebViewUI(this,node.getText());
        } else if(IFStringUtils.isNotEmpty(homePageUrl)) {
            String homepage= IFInternationalUtil.getString(this,"fr_homepage");
            myWebView=new IFWebViewUI(this,homepage);
        }

        initSetting4WebView(intent);
        setContentView(myWebView);
    }

    private void initSetting4WebView(Intent intent){
        // CookieSyncManager must be created here, before cacheCoockie calls
        // CookieSyncManager.getInstance, which requires an existing instance.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cacheCoockie();
        WebView webView = myWebView.getWebView();
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            //设置WebView属性，能够执行Javascript脚本
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebViewClient(new MyWebViewClient());
            String webUrl = intent.getStringExtra("url");
            //加载需要显示的网页
            webView.loadUrl(webUrl);
        }
    }

    private String homePageUrl;

    private void startWithUrl(WebView view, String url) {
        cacheCoockie();
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", IFInternationalUtil.getString(this, "fr_url"));
        // The flag is true when the URL contains "__replaceview__=true" anywhere and is passed on
        // to the next activity.
        boolean replaceview = url.indexOf("__replaceview__=true") != -1;
        intent.putExtra("replaceview", replaceview);
        // .cpt is checked before .frm, so a URL containing both opens the report activity.
        if(url.contains(".cpt") || url.contains(".frm")){
            if (url.contains(".cpt")) {
                intent.setClass(this, IFReportActivityWithPath.class);
            } else {
                intent.setClass(this, IFFormActivityWithPath.class);
            }
            startActivity(intent);
            finish();
        } else if (IFHyperlink4Internet.isFromBIUrl(url)){
            intent.setClass(IFWebViewActivity.this, FineBIViewController.class);
            startActivity(intent);
            finish();
        } else {
            // Any URL that is neither a report, a form nor a BI link stays in this WebView.
            view.loadUrl(url);
        }
    }

    private void cacheCoockie() {
        CookieManager cookieManager = CookieManager.getInstance();
        Cookie sessionCookie = HttpUtil.appCookie;
        if (sessionCookie != null) {
            // Builds a "name=value; domain=domain" string and stores it under the cookie's domain;
            // the sync call then flushes it to the WebView's store.
            String cookieString = sessionCookie.getName() + "=" + sessionCookie.getValue()
                    + "; domain=" + sessionCookie.getDomain();
            cookieManager.setCookie(sessionCookie.getDomain(), cookieString);
            CookieSyncManager.getInstance().sync();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
    private boolean normal=false;
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
    @Override
    protected void onResume(){

        super.onResume();
        // Only non-normal links suppress the transition animation on resume.
        if(!normal){
            overridePendingTransition(0,0);
        }

    }
    @Override
    public void finish() {
        super.finish();
        // Removes this activity from the drilled list after finishing, whether or not it was added
        // at creation.
        IFContextManager.removeDrilledActivity(this);
    }
    private class MyWebViewClient extends WebViewClient{
        private IFIOSWaitingDialog waitingDialog;
        public MyWebViewClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new dialog is created on every page start, and its reference overwrites any
            // earlier one held in the field.
            waitingDialog = IFIOSWaitingDialog.createDialog(IFWebViewActivity.this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(waitingDialog != null){
                        waitingDialog.dismiss();
                    }
                }
            });
            waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Dismisses the dialog only if it is still showing; the reference is then cleared and
            // the WebView re-enabled.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
                waitingDialog = null;
                changeEnable(true);
            }
        }

        /**
         * Returning true stops the WebView from loading the link itself, so startWithUrl decides
         * every navigation.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            startWithUrl(view, url);
            return true;
        }
    }
    private void changeEnable(boolean enable){
        if(myWebView != null && myWebView.getWebView()!=null){
            myWebView.getWebView().setEnabled(enable);
        }
    }
}
