package com.fr.android.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFHyperLinkDynamicHandler;

import java.util.Map;

/**
 * 报表、表单界面的基类: 取出入口节点, 登记钻取打开的界面, 建立内容界面.
 * On a phone a rotation rebuilds the content through initViewContentUI, which decides whether the
 * existing content UI is kept or rebuilt from its cached values.
 */
public abstract class IFBaseViewActivity extends Activity implements IFHyperLinkDynamicHandler {

    /**
     * The catalogue entry this screen shows, from the "node" extra; null when opened by a path.
     */
    protected IFEntryNode node;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IFContextManager.registerDeviceContext(this);
        node = getIntent().getParcelableExtra("node");
        setTitle(getTestViewName());
        addDrilledToManager();
        initViewContentUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!IFContextManager.isPad()) {
            initViewContentUI();
        }
    }

    /**
     * 建立 (或在手机旋转后重建) 内容界面
     */
    protected abstract void initViewContentUI();

    /**
     * 界面的名字, 用作窗口标题, 自动化测试据此找到界面
     */
    protected abstract String getTestViewName();

    /**
     * 打开界面时发给服务器的参数
     */
    protected abstract Map<String, String> getParametersFromHyperlinkIntent();

    protected abstract String getSessionID();

    /**
     * 从目录打开的界面登记到钻取列表中, 以便一次关闭所有钻取打开的界面
     */
    protected void addDrilledToManager() {
        if (node != null) {
            IFContextManager.addDrilledActivity(this);
        }
    }

    /**
     * 按路径打开的界面总是登记
     */
    protected void addDrilledToManager4Path() {
        IFContextManager.addDrilledActivity(this);
    }

    /**
     * The server of a catalogue entry is the one logged in to. Only when none is set yet (the app
     * was restored into this screen) an absolute "url" extra supplies it.
     */
    protected void initActivityServerUrl() {
        String url = getIntent().getStringExtra("url");
        if (IFStringUtils.isEmpty(IFBaseFSConfig.getCurrentUrl()) && url != null && url.startsWith("http")) {
            IFBaseFSConfig.setBaseServerURL(url);
        }
    }

    /**
     * A screen opened by a path talks to the server of that path, without its query.
     */
    protected void initActivityServerUrlWithPath(String url) {
        IFBaseFSConfig.setBaseServerURL(url);
    }

    @Override
    public void finish() {
        super.finish();
        IFContextManager.removeDrilledActivity(this);
    }
}
