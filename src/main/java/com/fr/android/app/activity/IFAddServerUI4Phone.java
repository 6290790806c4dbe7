package com.fr.android.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fr.android.app.qrscan.view.ViewfinderView;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

/**
 * 添加服务器界面: 标题栏(返回, 扫码/手动输入切换, 提交), 下面是手动输入的名字和地址,
 * 或扫码的预览和取景框
 */
public class IFAddServerUI4Phone extends RelativeLayout {

    private static final int TITLE_ID = 1;
    private static final int TITLE_HEIGHT = 50;
    private static final int ICON_SIZE = 36;
    private static final int INPUT_HEIGHT = 48;
    private static final int PADDING = 15;
    private static final int TEXT_SIZE = 17;

    private ImageView back;
    private ImageView qrscan;
    private ImageView edit;
    private ImageView submit;
    private EditText servername;
    private EditText url;
    private LinearLayout serverMsg;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;

    public IFAddServerUI4Phone(Context context) {
        super(context);
        initTitle(context);
        initServerMsg(context);
        initScanView(context);
    }

    private void initTitle(Context context) {
        RelativeLayout title = new RelativeLayout(context);
        title.setId(TITLE_ID);
        title.setBackgroundColor(Color.WHITE);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, TITLE_HEIGHT));
        titleParams.addRule(ALIGN_PARENT_TOP, TRUE);
        addView(title, titleParams);

        back = createIcon(context, "icon_leftblue_normal");
        LayoutParams backParams = createIconParams(context);
        backParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        title.addView(back, backParams);

        LinearLayout switcher = new LinearLayout(context);
        switcher.setOrientation(LinearLayout.HORIZONTAL);
        qrscan = createIcon(context, "iocn_qrcode_blue");
        edit = createIcon(context, "iocn_edit_white");
        switcher.addView(qrscan, new LinearLayout.LayoutParams(IFHelper.dip2px(context, ICON_SIZE * 2), LayoutParams.MATCH_PARENT));
        switcher.addView(edit, new LinearLayout.LayoutParams(IFHelper.dip2px(context, ICON_SIZE * 2), LayoutParams.MATCH_PARENT));
        LayoutParams switcherParams = new LayoutParams(LayoutParams.WRAP_CONTENT, IFHelper.dip2px(context, ICON_SIZE));
        switcherParams.addRule(CENTER_IN_PARENT, TRUE);
        title.addView(switcher, switcherParams);

        submit = createIcon(context, "icon_sure_submit");
        LayoutParams submitParams = createIconParams(context);
        submitParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        title.addView(submit, submitParams);
    }

    private void initServerMsg(Context context) {
        serverMsg = new LinearLayout(context);
        serverMsg.setOrientation(LinearLayout.VERTICAL);
        int padding = IFHelper.dip2px(context, PADDING);
        serverMsg.setPadding(padding, padding, padding, padding);
        servername = createInput(context, "fr_server_name_hint");
        url = createInput(context, "fr_server_url_hint");
        serverMsg.addView(servername, createInputParams(context));
        serverMsg.addView(url, createInputParams(context));
        LayoutParams msgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        msgParams.addRule(BELOW, TITLE_ID);
        addView(serverMsg, msgParams);
    }

    private void initScanView(Context context) {
        surfaceView = new SurfaceView(context);
        viewfinderView = new ViewfinderView(context, null);
        LayoutParams scanParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scanParams.addRule(BELOW, TITLE_ID);
        addView(surfaceView, scanParams);
        LayoutParams finderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        finderParams.addRule(BELOW, TITLE_ID);
        addView(viewfinderView, finderParams);
        surfaceView.setVisibility(View.GONE);
        viewfinderView.setVisibility(View.GONE);
    }

    private ImageView createIcon(Context context, String drawableName) {
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImageResource(IFResourceUtil.getDrawableId(context, drawableName));
        return icon;
    }

    private LayoutParams createIconParams(Context context) {
        LayoutParams params = new LayoutParams(IFHelper.dip2px(context, ICON_SIZE), IFHelper.dip2px(context, ICON_SIZE));
        params.addRule(CENTER_VERTICAL, TRUE);
        params.setMargins(IFHelper.dip2px(context, PADDING / 2), 0, IFHelper.dip2px(context, PADDING / 2), 0);
        return params;
    }

    private EditText createInput(Context context, String hintName) {
        EditText input = new EditText(context);
        input.setHint(IFInternationalUtil.getString(context, hintName));
        input.setSingleLine(true);
        input.setTextSize(TEXT_SIZE);
        input.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        return input;
    }

    private LinearLayout.LayoutParams createInputParams(Context context) {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, INPUT_HEIGHT));
    }

    public ImageView getBack() {
        return back;
    }

    public ImageView getQrscan() {
        return qrscan;
    }

    public ImageView getEdit() {
        return edit;
    }

    public ImageView getSubmit() {
        return submit;
    }

    public EditText getServername() {
        return servername;
    }

    public EditText getUrl() {
        return url;
    }

    public LinearLayout getServerMsg() {
        return serverMsg;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }
}
