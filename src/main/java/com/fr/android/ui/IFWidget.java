/*
 * Provides the abstract base for form widgets. The constructor stores the JavaScript context,
 * scope, session and ids, and builds text/value lookup maps from the options. It then registers a
 * monitor feature, reads the name, title and disabled flag, and asks the subclass's createRenderer
 * for a view. That view is sized from the options, optionally wrapped under a title bar, and added
 * to this layout. Listener scripts from the options are then stored per event name and later run
 * through IFMozillaJSUtils in reverse order. Value accessors default to the text accessors, and
 * most other hooks are empty defaults.
 */
package com.fr.android.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.base.IFBaseWidget;
import com.fr.android.bi.model.IFBIWidgetDataModel;
import com.fr.android.form.IFFormUIBackgroundPane;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.tools.IFFeature;
import com.fr.android.tools.IFMonitor;
import com.fr.android.ui.layout.core.CoreWarpperLayout;
import com.fr.android.utils.IFFeatureObserver;
import com.fr.android.utils.IFHyperLinkDynamicHandler;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public abstract class IFWidget extends CoreWarpperLayout implements IFFeatureObserver, IFHyperLinkDynamicHandler, IFBaseWidget {
    /**
     * Height of the title bar in dp, converted to pixels in initTitleLayout; TITLE_SIZE goes to
     * TextView.setTextSize, which treats it as sp.
     */
    public static final int TITLE_HEIGHT = 35;
    protected static final int TITLE_SIZE = 20;
    protected Context jsCx;
    protected Scriptable parentScope;
    // 组件构造所接收到的参数
    protected Map<String, String> depMap = new HashMap<String, String>();
    protected String widgetName;
    protected String sessionID;
    /**
     * Created on the first addListeners call, so it stays null for widgets without listener
     * scripts; both fire methods check for that.
     */
    protected Map<String, List<String>> listenersMap;
    protected JSONObject widgetTitle;//组件标题
    protected boolean needRefresh = false;
    protected boolean isDoingHyperlink = false;
    protected IFBIWidgetDataModel biDataModel;  // 新增报表块对应的Model
    protected int offset = 0;
    private int dimenWith = 0;
    private int dimenHeight = 0;
    /**
     * Built from controlAttr.data in initShowValueMaps: show2RealValue maps display text to value,
     * and realValue2Show maps value back to text.
     */
    protected HashMap<String, String> show2RealValue = new HashMap<String, String>();
    protected HashMap<String, String> realValue2Show = new HashMap<String, String>();
    protected int entryInfoID = -1;    // 表单参数对应的服务器端的widget id
    protected int showWidth = 0;    // 组件宽度
    protected int showHeight = 0;   // 组件高度

    protected String label;
    protected boolean enable;

    protected JSONObject widgetOptions;
    private int minHeight;
    /**
     * Set only by initTitleLayout; stays null when no title bar is built, which the async title
     * update checks for.
     */
    private TextView titleValue;
    /**
     * 暂时标识是否是手机的移动大小
     * */
    protected boolean usePadLayout;

    public IFWidget(android.content.Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, boolean appRelayout) {
        this(context, jsCx, parentScope, options, sessionID, -1, appRelayout);
    }

    public IFWidget(android.content.Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, String sessionID, int entryInfoID, boolean appRelayout) {
        // Delegates with no BI data model and a show width and height of 0.
        this(context, jsCx, parentScope, options, null,sessionID,entryInfoID, 0, 0, appRelayout);
    }

    public IFWidget(android.content.Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, IFBIWidgetDataModel dataModel, String sessionID, int entryInfoID, boolean appRelayout) {
        this(context, jsCx, parentScope, options, dataModel, sessionID, entryInfoID, 0, 0, appRelayout);
    }
    /**
     * 构造函数
     * @param context          Android的Context
     * @param jsCx             Mozilla的Context
     * @param parentScope      js执行环境
     * @param options          组件的json参数
     * @param dataModel        BI组件的数据模型
     * @param sessionID        表单的sessionID
     * @param entryInfoID      服务器端数据的id
     */
    public IFWidget(android.content.Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope, JSONObject options, IFBIWidgetDataModel dataModel, String sessionID, int entryInfoID, int showWidth, int showHeight, boolean appRelayout) {
        // A subclass's createRenderer runs inside this call, before the subclass's own field
        // initializers; any state it puts in initialized fields is overwritten once this
        // constructor returns.
        super(context);
        this.jsCx = jsCx;
        this.parentScope = parentScope;
        this.sessionID = sessionID;
        this.entryInfoID = entryInfoID;
        this.showWidth = showWidth;
        this.showHeight = showHeight;
        this.biDataModel = dataModel;
        // Pad layout is used whenever the caller did not ask for app relayout; usePadLayoutView
        // also forces it on pad devices.
        this.usePadLayout = !appRelayout;

        this.widgetOptions = options;
        // The lookup maps are filled before rendering so createRenderer can already use them.
        initShowValueMaps(options);

        setBackgroundColor(Color.TRANSPARENT);
        // feature() is overridable and is called here before the renderer exists; the base version
        // names the feature after the runtime class.
        IFMonitor.getInstance().addMonitorNode(feature());
        preToloadRender(context, options);
        loadWidgetRender(context, options);
        setJsEnv(jsCx, parentScope);
    }

    // widgetName及  widget的title的初始化
    protected void preToloadRender(android.content.Context context, JSONObject options) {
        if (options != null) {
            if(options.has("widgetName")) {
                // widgetName takes precedence over name; when neither key exists the field keeps
                // its previous value.
                widgetName = options.optString("widgetName");
            }else if(options.has("name")){
                widgetName = options.optString("name");
            }
            widgetTitle = options.optJSONObject("widget_title");
            // Enabled unless disabled is true; with null options this method skips everything, so
            // enable keeps its default false.
            enable = !options.optBoolean("disabled", false);
        }
    }

    protected void loadWidgetRender(android.content.Context context, JSONObject options) {
        initView4WidgetWhenLoadEnd(context, options);
    }

    /***
     *
     * 初始化 Value值与显示值的 map
     * @param options    组件的json参数
     */
    private void initShowValueMaps(JSONObject options) {
        if(show2RealValue == null){
            show2RealValue = new HashMap<String, String>();
        }
        if(realValue2Show == null){
            realValue2Show = new HashMap<String, String>();
        }
        // Clearing first means a later call rebuilds the maps from scratch instead of merging.
        realValue2Show.clear();
        show2RealValue.clear();
        if (options == null) {
            return;
        }

        JSONObject controlObject = options.optJSONObject("controlAttr");
        if (controlObject != null){
            JSONArray data = controlObject.optJSONArray("data");
            if (data != null && data.length() > 0) {
                int size = data.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = data.optJSONObject(i);
                    if (jsonObject != null) {
                        if(show2RealValue != null){
                            // Example: an entry with text Yes and value 1 stores Yes to 1 here and
                            // 1 to Yes below; a repeated text or value overwrites the earlier
                            // entry, and missing keys become empty strings.
                            show2RealValue.put(jsonObject.optString("text"), jsonObject.optString("value"));
                        }
                        if(realValue2Show != null){
                            realValue2Show.put(jsonObject.optString("value"), jsonObject.optString("text"));
                        }
                    }
                }
            }
        }
    }

    protected void initView4WidgetWhenLoadEnd(android.content.Context context, JSONObject options) {
        if (options == null) {
            return;
        }
        // Width and height default to MATCH_PARENT when absent; these params are applied only when
        // useMobileSize() is true.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(options.optInt("width", LinearLayout.LayoutParams.MATCH_PARENT),
                options.optInt("height", LinearLayout.LayoutParams.MATCH_PARENT));

        View renderer = createRenderer(context, jsCx, options);
        // A null renderer ends initialization here, so no title bar is built and no listener
        // scripts are registered.
        if(renderer == null){
            return;
        }
        if (isBaiduGisMap(options)){
            int startX = options.optInt("startX", 0);
            int startY = options.optInt("startY", 0);
            int width = options.optInt("chartWidth");
            int height = options.optInt("chartHeight");
            // Positions this widget itself, not the renderer, at startX/startY with the chart
            // size.
            setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, startX, startY));
        }
        if (useMobileSize()) {
            (renderer).setLayoutParams(layoutParams);
        } else {
            (renderer).setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (shouldShowTitleLayout()) {
            // The title path adds the renderer inside mainLine instead of directly to this layout.
            initTitleLayout(context, renderer, widgetTitle);
        } else {
            this.addView(renderer);
        }

        JSONArray listeners = options.optJSONArray("listeners");
        if (listeners != null) {
            for (int i = 0; i < listeners.length(); i++) {
                JSONObject event = listeners.optJSONObject(i);
                // Each entry appends its action script under its event name; a script listed twice
                // is stored twice.
                addListeners(event.optString("eventName"), event.optString("action"));
            }
        }
    }

    protected boolean shouldShowTitleLayout(){
        // canHasTitle is false in the base class, so only subclasses that override it can get a
        // title bar.
        return canHasTitle() && widgetTitle != null && widgetTitle.has("value");
    }

    protected boolean usePadLayoutView(){
        return IFDeviceUtils.isPad() || usePadLayout;
    }

    /***
     * 该组件是否可以设置标题
     * */
    protected boolean canHasTitle(){
        return false;
    }

    protected transient LinearLayout mainLine;
    protected void initTitleLayout(android.content.Context context, View renderer, JSONObject widgetTitle) {
        // Removes an earlier title layout so repeated calls don't stack several title bars.
        if (mainLine != null) {
            removeView(mainLine);
            mainLine = null;
        }

        mainLine = new LinearLayout(context);
        mainLine.setBackgroundColor(Color.TRANSPARENT);
        // mainLine is a vertical column holding the title bar, the separator, then the renderer.
        mainLine.setOrientation(LinearLayout.VERTICAL);
        mainLine.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
        mainLine.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "corners_bg"));

        LinearLayout titleLine = new LinearLayout(context);
        titleLine.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), TITLE_HEIGHT))));
        JSONObject  titleBackground = widgetTitle.optJSONObject("widgetBackground");
        if(titleBackground != null) {
            titleLine.setBackgroundDrawable(new IFFormUIBackgroundPane(titleBackground));
        }
        mainLine.addView(titleLine);

        titleValue = new TextView(context);
        titleValue.setText(widgetTitle.optString("value"));
        // The right padding is 20 raw pixels, not dp.
        titleValue.setPadding(0, 0, 20, 0);
        titleValue.setTextColor(IFHelper.rgb2Color(widgetTitle.optString("color")));
        titleValue.setSingleLine(true);
        titleValue.setEllipsize(TextUtils.TruncateAt.END);
        titleValue.setTextSize(TITLE_SIZE);
        titleValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleValue.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)));
        titleLine.addView(titleValue);

        LinearLayout gapLine = new LinearLayout(context);
        // A 2-pixel separator between the title bar and the renderer.
        gapLine.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)));
        gapLine.setBackgroundColor(Color.parseColor("#e7edf2"));
        mainLine.addView(gapLine);
        mainLine.addView(renderer);

        this.addView(mainLine);
    }

    public String handleDataBinding(String colRealName) {
        String realQueryFiled = colRealName;
        // FIXME 类型判断这样做会在字段名中包含[]的时候引起异常
        if (colRealName.contains("[") && colRealName.contains("]")) {
            if (colRealName.contains("\",\"")) {
                realQueryFiled = handleArrayStr(colRealName);
            } else {
                realQueryFiled = realQueryFiled.replace("[", "");
                realQueryFiled = realQueryFiled.replace("]", "");
                realQueryFiled = realQueryFiled.replace("\"", "");
            }
        }
        return realQueryFiled;
    }

    /**把数组对象拼成string*/
    protected String handleArrayStr(String colRealName) {
        String realQueryFiled = "";
        try {
            JSONArray jsonArray = new JSONArray(colRealName);
            if (jsonArray.length() > 0) {
                // The delimiter comes from the widget options and defaults to a comma; it is
                // placed only between elements, so three elements get two delimiters.
                String delimiter = widgetOptions.optString("delimiter", ",");
                if (jsonArray.length() > 1) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        realQueryFiled += jsonArray.optString(i);
                        if (i < jsonArray.length() - 1) {
                            realQueryFiled += delimiter;
                        }
                    }
                } else {
                    // A one-element array yields that element without any delimiter; an empty
                    // array leaves the result empty.
                    realQueryFiled = jsonArray.optString(0);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged, and whatever was built so far is returned, which is an empty
            // string when parsing fails.
            IFLogger.error(e.getLocalizedMessage());
        }
        return realQueryFiled;
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        super.setMinimumHeight(minHeight);
        // Recorded so getWidgetMinimumInitHeight can report the last minimum height set.
        this.minHeight = minHeight;
    }

    public int getWidgetMinimumInitHeight() {
        return minHeight;
    }

    protected abstract View createRenderer(android.content.Context context, org.mozilla.javascript.Context jsCx, JSONObject options);

    private void addListeners(String eventName, String script) {
        if (listenersMap == null) {
            listenersMap = new HashMap<String, List<String>>();
        }
        if(listenersMap.get(eventName) == null) {
            listenersMap.put(eventName, new ArrayList<String>());
        }
        listenersMap.get(eventName).add(script);
    }

    public void fireEvent(String eventName) {
        if (listenersMap == null) {
            return;
        }
        List<String> listeners = listenersMap.get(eventName);
        // Events with no registered scripts return without touching the JS scope.
        if(listeners == null || listeners.isEmpty()) {
            return;
        }
        // 后添加的先执行
        for(int i = listeners.size(); i > 0; i--) {
            IFMozillaJSUtils.fireEvent(jsCx, parentScope, listeners.get(i - 1));
        }
    }

    public void fireEventWithThisChange(String eventName) {
        if (listenersMap == null) {
            return;
        }
        List<String> listeners = listenersMap.get(eventName);
        if(listeners == null || listeners.isEmpty()) {
            return;
        }

        // Binding failures are swallowed; the scripts below still run, just without a fresh widget
        // binding.
        try {
            // Wraps this widget as a JS object, copies the scope's options property onto it and
            // publishes it as widget in the parent scope, so the scripts can reference it.
            Object widget = IFMozillaJSUtils.javaToJS(this, parentScope);
            // put options for fireevent
            IFMozillaJSUtils.putProperty((Scriptable) widget, "options", parentScope.get("options", parentScope));
            IFMozillaJSUtils.putProperty(parentScope, "widget", widget);
        } catch (Exception e) {
        }

        // 后添加的先执行
        for(int i = listeners.size(); i > 0; i--) {
            IFMozillaJSUtils.fireEvent(jsCx, parentScope, listeners.get(i - 1));
        }
    }

    public void load(JSONObject result) {

    }

    public void loadFail() {

    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public String getWidgetName() {
        return widgetName;
    }

    public abstract void setText(String text);

    public abstract String getText();

    public void setValue(String value) {
        // In the base class, value and text are the same string; IFScan overrides both pairs.
        setText(value);
    }

    public void setValue(String value, boolean para) {
        // The para flag is ignored in the base class.
        setValue(value);
    }

    public String getValue() {
        return getText();
    }

    public void setRealValue(String value) {

    }

    public boolean hasEditor() {
        return false;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        setEnabled(enable);
        // The listener is called with a null view, so it must not depend on its argument.
        if(enableListener != null) {
            enableListener.onClick(null);
        }
    }

    /**
     * Set via setEnableListener and invoked on each setEnable call.
     */
    protected View.OnClickListener enableListener;

    public void setEnableListener(View.OnClickListener enableListener) {
        this.enableListener = enableListener;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            // Showing re-enables the widget and hiding disables it, so an earlier setEnable(false)
            // is overridden when shown; INVISIBLE keeps the layout space.
            this.setEnable(true);
            setVisibility(View.VISIBLE);
        } else {
            this.setEnable(false);
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts true; setVisible keeps it in step with the view's visibility.
     */
    protected boolean visible = true;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
    /**
     * @param width            组件将要显示的宽度
     * @param height           组件将要显示的高度
     * @param onChosenState    设置表单处于选中状态
     * @param isSingle         是否是单个四方块
     */
    public void setDimension(int width, int height, boolean onChosenState, boolean isSingle){
        // Only stores the size; the chosen-state and single flags are ignored here, and only the
        // height is exposed, via getDimenHeight.
        this.dimenWith = width;
        this.dimenHeight = height;
    }
    /**
     * @param width            组件将要显示的宽度
     * @param height           组件将要显示的高度
     * @param onChosenState    已处于选中状态(切换回排斥表单后调用)
     * @param isSingle         是否是单个四方块
     */
    public void changeDimenInvalidate(int width, int height, boolean onChosenState, boolean isSingle){
        this.dimenWith = width;
        this.dimenHeight = height;
    }
    // 控件组件的默认高度
    public int getNoActiveHeight(){
        return IFUIHelper.getFormWidgetNoActiveHeight(getContext());
    }

    public int getDimenHeight(){
        return dimenHeight;
    }

    public boolean isContains(int X, int Y) {
        // Compares with this view's bounds in its parent's coordinate space, using strict
        // inequalities: for left 0 and right 100, X = 0 and X = 100 both count as outside.
        return this.getLeft() < X && X < this.getRight()
                && this.getTop() < Y && Y < this.getBottom();
    }
    // 是否支持该组件是否选中 默认下false
    public boolean isSupportChosenState(){
        return false;
    }

    @Override
    public void reset() {

    }

    /***
     *  是否使用手机的默认大小
     * */
    public boolean useMobileSize(){
        // Returning true sizes the renderer from the option width and height; returning false
        // makes it fill this layout.
        return true;
    }

    public void makeChosenState() {
    }

    public boolean isSingleLineWidget() {
        return false;
    }

    public void cancelChosenState(){
    }

    public boolean isChosenState(){
        return false;
    }

    // 是否允许此组件连选
    public boolean isPlain(){
        return false;
    }
    // 是否根据界面来调整最小的大小
    public boolean concretHeight() {
        return false;
    }

    @Override
    public IFFeature feature() {
        // Names the feature Widget plus the runtime class's simple name, for example IFScan for a
        // scan widget.
        return IFFeature.createFeature("Widget", this.getClass().getSimpleName());
    }

    /**
     * 组件构造所接收到的参数
     * @param depStr
     */
    public void setDepParaMap(Map<String, String> depStr) {
        // Merges into depMap: existing keys are overwritten, and keys absent from depStr are kept.
        for (Map.Entry<String, String> entry: depStr.entrySet()) {
            depMap.put(entry.getKey(), entry.getValue());
        }
    }

    public String getDepParaMapStr() {
        // Uses HashMap.toString, so entry order is not defined.
        return depMap.toString();
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return this.needRefresh;
    }

    /**
     * 控件的显示文本
     * @return String
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setJsEnv(org.mozilla.javascript.Context cx, Scriptable parent) {
        // The constructor already assigned these fields; this call lets the JS context and scope
        // be replaced later.
        jsCx = cx;
        parentScope = parent;
    }
    /**
     * 为了可以使得,主面板与显示处于可编辑状态和可选中状态的组件距离为0
     * @param offset
     */
    public void setOffset(int offset){
        this.offset = offset;
    }

    public int getOffset(){
        return offset;
    }

    @Override
    public void doHyperLinkDynamic(String paras) {

    }

    protected void doHyperlinkDynamicWithTitle(String paras) {
        // Offline mode skips the title refresh entirely.
        if(IFAppConfig.isOffLine) {
            return;
        }
        if(shouldShowTitleLayout()){
            // The request and the response both use the key TITLE_ plus the widget name; nocache T
            // is sent along with the given parameters.
            final String titleWidgetName = "TITLE_" + widgetName;
            Map  maps = new HashMap();
            maps.put("widgetName", titleWidgetName);
            maps.put("sessionID", sessionID);
            maps.put("nocache", "T");
            maps.put("__parameters__",paras);
            IFNetworkHelper.loadJSONDataAsync(IFBaseFSConfig.getCurrentUrl(), "fr_form",
                    "recalculate_element_title", maps, new Callback<JSONObject>() {

                        @Override
                        public void load(JSONObject res) {
                            // A null response leaves the title unchanged, as does a load failure
                            // below.
                            if(res != null) {
                                String title  = res.optString(titleWidgetName);
                                if(titleValue != null){
                                    titleValue.setText(title);
                                }
                            }
                        }

                        @Override
                        public void loadFail() {

                        }
                    });
        }
    }

    public void loadWithDefaultParaInWidget(){

    }

    public boolean needsWhiteBackground(){
        return false;
    }

    public  void dealRelateReport(String paras){

    }

    public void makeChartNoShowTip(){

    }

    public boolean isBaiduGisMap(JSONObject options){
        return false;
    }

    public void dataRefresh(){

    }

    public void initLinkage4Chart(List<IFWidget> widgetList){

    }

    public boolean isChart(){
        return false;
    }
}
