/*
 * Opens a BI view from an intent. If no node was supplied, a BI node is built from the intent's
 * "url" and "title" extras before the parent builds its content, and the parent's setup then runs
 * unchanged.
 */
package com.fr.android.bi;

import com.fr.android.base.IFEntryNode;
import com.fr.android.form.IFFormActivity4BI;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

import org.json.JSONObject;

/**
 * 打开 BI 链接 (超链接或网页中 op=fr_bi&cmd=bi_init 的链接) 的界面. 与从目录打开 BI 的界面相同,
 * 只是 BI 的地址来自 "url" (和 "title") 而不是目录的节点: 用它们建一个 BI 节点, 其余照 IFFormActivity4BI.
 */
public class FineBIViewController extends IFFormActivity4BI {

    private static final int NODE_TYPE_BI = 7;

    @Override
    protected void initViewContentUI() {
        // A node already supplied is kept; only a missing one is built from the intent.
        if (node == null) {
            node = createNodeFromIntent();
        }
        super.initViewContentUI();
    }

    private IFEntryNode createNodeFromIntent() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        IFEntryNode biNode = new IFEntryNode();
        biNode.setId("-1");
        biNode.setType(NODE_TYPE_BI);
        // A missing or empty title becomes "", so the node text is never null.
        biNode.setText(IFStringUtils.isEmpty(title) ? "" : title);
        biNode.setUrl(url);
        try {
            JSONObject json = new JSONObject();
            json.put("text", biNode.getText());
            // The JSON stores "" for a missing URL, while setUrl above keeps the raw value, which
            // may be null.
            json.put("url", url == null ? "" : url);
            biNode.setNodeJSON(json.toString());
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
        return biNode;
    }
}
