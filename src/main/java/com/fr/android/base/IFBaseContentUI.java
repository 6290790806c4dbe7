/*
 * Base view for report and form content; it owns a Rhino JavaScript scope, a lazily created view
 * cache and a broadcast receiver for results coming back from edit screens. The constructor
 * registers the receiver, releases the timers of a cached session, then builds the scope. In the
 * scope, host objects for options, form, contentPane and globalObject are wired together and
 * exposed to scripts. Incoming broadcasts are routed by "back_type" to return hooks that
 * subclasses implement or override. Scripts later run through fireEvent and fireAction against the
 * same context and scope.
 */
package com.fr.android.base;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFMozillaJSUtils;
import com.fr.android.ifbase.IFStableUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.ui.IFParameterUI;
import com.fr.android.report.IFBaseViewCacheValue;
import com.fr.android.script.IFJSTimer;
import com.fr.android.script.object.IFJSContentPane;
import com.fr.android.script.object.IFJSCurLGP;
import com.fr.android.script.object.IFJSForm;
import com.fr.android.script.object.IFJSGlobalObject;
import com.fr.android.script.object.IFJSOptions;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IFContextManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public abstract class IFBaseContentUI extends FrameLayout {
	
	protected static final String FROM_REFRESH = "fromrefresh";
	
	protected Scriptable parentScope;
	/**
	 * Entered in initScriptScope on the constructing thread; a Rhino context is bound to the
	 * thread that entered it.
	 */
	protected org.mozilla.javascript.Context jsCx;
	protected IFEntryNode node;
	protected android.content.Context myContext;
	protected IFParameterUI parameterUI;
	protected String url;
    protected boolean hasParameterPage = false; // 除了ParameterUI,是否有其他 表单部件
    protected boolean isNowPrameterOrPageUI = false; // 当前是表单界面或参数界面

	/**
	 * Created on first use by initBaseViewCacheValue when it is not passed to the constructor.
	 */
	protected IFBaseViewCacheValue baseViewCacheValue;
	protected IFJSGlobalObject globalObject = new IFJSGlobalObject();
	protected IFJSOptions optionsObject = new IFJSOptions();
	protected IFJSForm formObject = new IFJSForm();
	protected IFJSContentPane contentPaneObject = new IFJSContentPane();
	protected IFJSCurLGP curLGPObject = new IFJSCurLGP();
    protected JSONArray contentListeners;
    protected String uiTitle;
    protected String sessionID;
    
	public IFBaseContentUI(android.content.Context context, String title) {
		this(context, title, null);
	}

	public IFBaseContentUI(android.content.Context context, String title, IFBaseViewCacheValue baseViewCacheValue) {
		super(context);
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.myContext = context;
		this.baseViewCacheValue = baseViewCacheValue;
		this.uiTitle = title;
		// The action name includes the context's toString, so each hosting context receives only
		// its own back broadcasts.
		IFBroadCastManager.register(context, "back_to_content_ui" + getContext().toString(), new IFBroadcastReceiver(){

			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				// back_type "back_to_main", "back_to_para" or "back_to_write" selects a hook; any
				// other value is ignored.
				if(intent != null){
					String type = intent.getStringExtra("back_type");
					if(IFComparatorUtils.equals(type, "back_to_main")){
						backToMainContentWhenEndEidt(intent);
					}else if(IFComparatorUtils.equals(type, "back_to_para")){
						backToParaContentWhenEndEdit(intent);
					}else if(IFComparatorUtils.equals(type, "back_to_write")){
						backToWriteContentWhenEndEdit(intent);
					}
				}
			}
			
		});
		IFContextManager.registerDeviceContext(context);
		// A cache with page data carries an earlier session, and that session's JS timers are
		// released before the new scope is set up.
		if(baseViewCacheValue != null && getCachePageShowData() != null){
		    releaseSessionIDWhenChangeView(getCachePageShowData().optString("sessionID"));
		}
		initScriptScope(context);
	}
	
    private void releaseSessionIDWhenChangeView(String cacheSessionID) {
        // Serializes the releases made by the constructor and by
        // refreshChangeStateAndReleaseSessionID on this instance.
        synchronized (this) {
            IFJSTimer.releaseSessionTimers(cacheSessionID);
        }
    }

	private void backToMainContentWhenEndEidt(Intent intent) {
		if(intent != null){
			String tag = intent.getStringExtra("fragTag");
			onFragmentReturn(tag);
		}
	}
	
	public void onFragmentReturn(String tag){
		
	}
	
	private void backToParaContentWhenEndEdit(Intent intent) {
		if(intent != null){
			// Missing int extras default to 0, so index 0 is used when the sender omits them.
			int widgetIndex = intent.getIntExtra("widgetIndex", 0);
			String value = intent.getStringExtra("value");
			String realValue = intent.getStringExtra("realValue");
			onFragParaReturn(widgetIndex, value, realValue);
		}
	}
	
	protected abstract void onFragParaReturn(int widgetIndex, String value, String realValue);
	
	private void backToWriteContentWhenEndEdit(Intent intent) {
		if(intent != null){
			int reportIndex = intent.getIntExtra("reportIndex", 0);
			int col = intent.getIntExtra("col", 0);
			int row = intent.getIntExtra("row", 0);
			String type = intent.getStringExtra("type");
			String value = intent.getStringExtra("value");
			String realValue = intent.getStringExtra("realValue");
			onFragWriteReturn(reportIndex, col, row, type, value, realValue);
		}
	}
	
	protected void onFragWriteReturn(int reportIndex, final int col, final int row, String type, String value, String realValue) {}

	protected abstract void doBackContentFromEdit(int resultCode, int fragHashCode, Intent data);
	
	private void initScriptScope(android.content.Context context) {
		this.jsCx = Context.enter();
		// -1 selects Rhino's interpreted mode, which generates no JVM bytecode; Android cannot
		// load such bytecode at run time.
		jsCx.setOptimizationLevel(-1);
		parentScope = jsCx.initStandardObjects();
		
		IFMozillaJSUtils.putProperty(parentScope, "javaContext", IFMozillaJSUtils.javaToJS(context, parentScope));
		IFMozillaJSUtils.putProperty(parentScope, "jsContext", IFMozillaJSUtils.javaToJS(this.jsCx, parentScope));
		if (context != null) {
			IFMozillaJSUtils.putProperty(parentScope, "javaLoader", IFMozillaJSUtils.javaToJS(
					context.getClassLoader(), parentScope));
		}
		
		// A missing or failing before.js is only logged; setup continues with the remaining
		// bindings.
		try {
			jsCx.evaluateString(parentScope, IFStableUtils.readFromAsserts(myContext, "before.js"), "prepare", 0, null);
		} catch (Exception e) {
			IFLogger.error(e.getMessage(), e);
		}
		
		// 全局对象
		IFMozillaJSUtils.putProperty(parentScope, "globalObject", globalObject);
		
		// options对象
		optionsObject.setForm(formObject);
		
		// curLGP对象
		curLGPObject.setForm(formObject);
		
		// options and curLGP were both given formObject above, and contentPane reaches it through
		// curLGP, so all three share one form state.
		contentPaneObject.setCurLGP(curLGPObject);
		
		IFMozillaJSUtils.putProperty(parentScope, "options", IFMozillaJSUtils.javaToJS(optionsObject, parentScope));
		
		IFMozillaJSUtils.putProperty(parentScope, "contentPane", IFMozillaJSUtils.javaToJS(contentPaneObject, parentScope));
		
		// Registers this context and scope globally, after the objects that scripts need are in
		// place.
		IFContextManager.setJsCx(jsCx, parentScope);
		
		// 初始化 location,self,window
		IFMozillaJSUtils.putProperty(parentScope, "location", this);
		// self and window point at the scope itself, so browser-style references resolve to the
		// globals; location is this view.
		IFMozillaJSUtils.putProperty(parentScope, "self", parentScope);
		IFMozillaJSUtils.putProperty(parentScope, "window", parentScope);
		formObject.init4DBCommit(this);
		// Starts with an empty session id, which a later initJSSessionID call can overwrite.
		initJSSessionID("");
		globalObject.setReportContentUI(this);
	}	
    
    /**
     * 设置jssessionid
     * @param sessionID
     */
	protected void initJSSessionID(String sessionID) {
        IFMozillaJSUtils.putProperty(parentScope, "jssessionid", sessionID);
	}

    /**
     * Call after parameterUI is assigned, since globalObject and formObject receive only the
     * current reference.
     */
    protected void initGlobalobjectParameterUI() {
        if(globalObject != null){
            globalObject.setParameterUI(parameterUI);
        }
        if(formObject != null){
            formObject.setParameterUI(parameterUI);
        }
        
    }
    
    public String getEntryID() {
        // "-1" stands for no entry node.
        return node == null ? "-1" :  node.getId();
    }
    
    public String getSessionID() {
        return sessionID;
    }

	public IFBaseViewCacheValue getBaseViewCacheValue() {
		return baseViewCacheValue;
	}

	public JSONObject getCachePageShowData() {
		initBaseViewCacheValue();
		return baseViewCacheValue == null ? null : baseViewCacheValue.getPageJSON();
	}

    public void appendReportRow(String location, int reportIndex, int count) {
    	
    }
    
    public void deleteReportRow(String location, int reportIndex) {
    	
    }


	public JSONObject getCacheContentData() {
		initBaseViewCacheValue();
		return baseViewCacheValue == null ? null : baseViewCacheValue.getContentJSON();
	}
	
    /**
     * Once created, the cache keeps its id: if node is still null at that point, the cache is
     * built without an id and is not rebuilt when node is set later.
     */
    private void initBaseViewCacheValue() {
        if(baseViewCacheValue == null){
            if(node != null){
                baseViewCacheValue = new IFBaseViewCacheValue(node.getId());
            }else{
                baseViewCacheValue = new IFBaseViewCacheValue();
            }
        }
    }

	public JSONObject getShowValueJSON2OffLine() {
		initBaseViewCacheValue();
		return baseViewCacheValue == null ? null : baseViewCacheValue.getShowValueJSON2OffLine();
	}

	public void cacheContentData(JSONObject contentData) {
		// Each cache setter creates the cache first, so none of them works on a null cache.
		initBaseViewCacheValue();
		baseViewCacheValue.setContentJSON(contentData);
	}
	
    /**
     * 缓存表单数据
     * @param pageData
     */
	public void cachePageData(JSONObject pageData) {
		initBaseViewCacheValue();
		baseViewCacheValue.setPageJSON(pageData);
	}

	public void cacheShowValueData(JSONObject showValueJSON) {
		initBaseViewCacheValue();
		baseViewCacheValue.setShowValueJSON2OffLine(showValueJSON);
	}

	public void cacheBaseViewCaches(boolean unloadCheck, boolean hasParameterUI, boolean hasSubmitButton) {
		initBaseViewCacheValue();
		baseViewCacheValue.setHasParameterUI(hasParameterUI);
		baseViewCacheValue.setHasSubmitButton(hasSubmitButton);
		baseViewCacheValue.setUnloadCheck(unloadCheck);
	}

	public void setHasParameterUI(boolean hasParameterUI) {
		initBaseViewCacheValue();
		baseViewCacheValue.setHasParameterUI(hasParameterUI);
	}

	public void cacheParaJSON(JSONObject paraJSON) {
		initBaseViewCacheValue();
		baseViewCacheValue.setParaJSON(paraJSON);
	}
	
    public boolean isNowPrameterOrPageUI() {
        return isNowPrameterOrPageUI;
    }
    
    public abstract void doRefreshPage();
	
	public void doJSWrite() {}
	
	public abstract void dbCommit(Object extension);
	
	protected abstract void doWhenParameterUICancel();
	
	protected abstract void showContentPaneView();
	
	protected abstract void showParaEditView();

	public abstract void reload();
	
    /**
     * Sets the global refresh flag before releasing the timers of the current session.
     */
    public void refreshChangeStateAndReleaseSessionID() {
        IFContextManager.setDoingRefresh(true);
        releaseSessionIDWhenChangeView(sessionID);
    }
	
	protected void fireEvent(String fireEventName) {
		// contentListeners holds objects with "eventName" and "action"; a null array runs nothing,
		// and each listener whose name matches runs in array order.
		int count = contentListeners == null ? 0 : contentListeners.length();
		for (int i = 0; i < count; i++) {
			JSONObject listenerObj = contentListeners.optJSONObject(i);
			String eventName = listenerObj.optString("eventName");
			if (IFComparatorUtils.equals(fireEventName, eventName)) {
				fireAction(listenerObj.optString("action"));
			}
		}
	}
	
	public void fireAction(String action) {
		if(IFStringUtils.isEmpty(action)) {
			return;
		}
		// Wrapping makes a function source run at once: action "function(){a()}" becomes
		// "(function(){a()})()".
		String js = "(" + action + ")()";
		try {
			// Script errors are logged with their message only and are not rethrown.
			jsCx.evaluateString(parentScope, js, "new", 0, null);
		} catch (Exception e) {
			IFLogger.error(e.getMessage());
		}
	}
	

}
