/*
 * Base for parameter forms that link widgets to editor fragments and to value dependencies.
 * initWidget registers a widget with IFLinkManager and both dependence helpers. When the widget is
 * enabled and has an editor, initWidget also makes a tap open an IFEditorFragment. An edited value
 * coming back through onFragReturn or getResult is copied into the widget and spread with
 * IFLinkManager.generalLink. doValueDep then resets dependent widgets and refreshes them: plain
 * ones through a form_getsource request, then charts, then report elements. Fragments are cached
 * per widget name and reused until the widget needs a refresh or the fragment reports an
 * orientation change.
 */
package com.fr.android.ui.layout;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.model.IFAppConfig;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.convert.IFParameterConverter;
import com.fr.android.parameter.convert.IFParameterConverterFactory;
import com.fr.android.parameter.data.IFWidgetLinkHandler;
import com.fr.android.parameter.ui.fragment.IFEditorFragment;
import com.fr.android.parameter.ui.widget.IFParaBaseEditor;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.ui.Callback;
import com.fr.android.ui.IFWidget;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFNetworkHelper;
import com.fr.android.utils.IFOptionsDependenceHelper;
import com.fr.android.utils.IFValueConverter;
import com.fr.android.utils.IFValueDependenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFFitLayout extends IFLayout {
	
    protected static final int OUTER_COLOR = Color.WHITE;
	
	// 存放各个widget对应的fragment
	protected Map<String, Fragment> fragmentMap = new HashMap<String, Fragment>();

    /**
     * Fragment shown by the most recent tap; it is replaced when the cached one is stale.
     */
    protected IFEditorFragment fragment;
	
    /**
     * Consulted in doValueDep to find the widgets linked to a changed widget.
     */
    protected IFValueDependenceHelper valueDependenceHelper;
    /**
     * Filled in initWidget alongside the value helper.
     */
    protected IFOptionsDependenceHelper optionsDependenceHelper;
	
	protected static final int INNER_COLOR = Color.WHITE;
	
	/**
	 * Options of the widget last handled by getResult, which writeToOption edits in place.
	 */
	protected JSONObject object;

	protected IFWidgetLinkHandler linkHandler;
    
    public IFFitLayout(Context context, org.mozilla.javascript.Context javascriptContext, Scriptable parentScope,
    		JSONObject options, String sessionID, int entryinfoid, int showWidth, int showHeight) {
        super(context, javascriptContext, parentScope, options, sessionID, entryinfoid, showWidth, showHeight);
        valueDependenceHelper = new IFValueDependenceHelper();
        optionsDependenceHelper = new IFOptionsDependenceHelper();
        setBackgroundColor(OUTER_COLOR);
    }
    

	/**
	 * Reads the editor fragment tagged with the widget name, the same tag clickOperation uses. The
	 * editor's display value becomes the widget text and its real value the widget value. The
	 * refresh flag is cleared so the next tap reuses that fragment.
	 */
	@Override
	public void onFragReturn(String widgetName) {
		IFWidget widget = IFLinkManager.getWidget(widgetName, sessionID);
		if (widget != null) {
			// 通过widgetName这个tag查找对应的Fragment
			IFEditorFragment frag = (IFEditorFragment) ((Activity) getContext()).getFragmentManager().findFragmentByTag(widgetName);
			if (frag != null) {
				IFParaBaseEditor editor = frag.getEditor();
				String newValue = editor.getValue();
				String realValue = editor.getRealValue();
				
				widget.setText(newValue);
				widget.setValue(realValue);
				widget.setNeedRefresh(false);
			}
		}
        // When the fragment is found, the link uses the editor's values. Otherwise it uses the
        // widget's own value as both display and real value, which expects the widget to be
        // registered.
        IFEditorFragment fragFromFragmentMap = (IFEditorFragment) ((Activity) getContext()).getFragmentManager().findFragmentByTag(widgetName);
		if (fragFromFragmentMap != null) {
			IFParaBaseEditor parabaseeditor = fragFromFragmentMap.getEditor();
			IFLinkManager.generalLink(widgetName, parabaseeditor.getValue(), parabaseeditor.getRealValue(), sessionID);
		} else {
			IFLinkManager.generalLink(widgetName, widget.getValue(), widget.getValue(), sessionID);
		}
        // Dependent widgets are reset and refreshed last, after the new value has been linked.
        doValueDep(widgetName);
	}

    /**
     * Does nothing for a widget without dependents; otherwise it sorts the dependents into three
     * lists and runs them in order.
     */
    protected void doValueDep(String name) {
        if (valueDependenceHelper.checkDependence(name)) {
            ArrayList<String> linkWidgetList = valueDependenceHelper.getDependence(name);
            ArrayList<String> execList = new ArrayList<String>();
            ArrayList<String> chartList = new ArrayList<String>();
            ArrayList<String> reportElementCaseList = new ArrayList<String>();
            pushLinkWidgetIntoListAndReset(linkWidgetList, execList, chartList, reportElementCaseList);
            executeWidgets(execList, chartList, reportElementCaseList);
        }
    }

    private void pushLinkWidgetIntoListAndReset(ArrayList<String> linkWidgetList, ArrayList<String> execList, ArrayList<String> chartList,
                                                ArrayList<String> reportElementCaseList) {
        // Every dependent found is reset, even one with no stored options, but only those with
        // options are queued. Widgets that support the chosen state go to the chart or report
        // element list according to isChart; all others go to execList.
        for (String linkWidgetName : linkWidgetList) {
            IFWidget e = IFLinkManager.getWidget(linkWidgetName, sessionID);
            if (e != null) {
                e.reset();
                JSONObject object = IFLinkManager.getWidgetOptions(linkWidgetName, sessionID);
                if (object != null) {
                    if (e.isSupportChosenState()) {
                        if (e.isChart()) {
                            chartList.add(linkWidgetName);
                        } else {
                            reportElementCaseList.add(linkWidgetName);
                        }
                    } else {
                        execList.add(linkWidgetName);
                    }
                }
            }
        }
    }

    private void executeWidgets(ArrayList<String> execList, final ArrayList<String> chartList,
                                final ArrayList<String> reportElementCaseList) {
        // With no plain widgets, no request is made and charts and elements refresh at once.
        if (execList.isEmpty()) {
            executeCharts(chartList, reportElementCaseList);
        } else {
            Map<String, String> paraMap = new HashMap<String, String>();
            paraMap.put("sessionID", sessionID);
            // The current time in milliseconds is sent as the _ parameter, so repeated requests
            // carry different values.
            paraMap.put("_", new Date().getTime() + "");
            // Names of the plain widgets are joined with commas inside square brackets.
            paraMap.put("__widgetname__", "[" + IFStringUtils.join(",", execList) + "]");
            JSONObject para = IFLinkManager.getCollectionValue(sessionID);
            // Carries the session's collected values from IFLinkManager as JSON text.
            paraMap.put("__parameters__", para.toString());
            String host = IFBaseFSConfig.getBaseServerURL();

            IFNetworkHelper.loadJSONDataAsync(host, "fr_form", "form_getsource", paraMap, new Callback<JSONObject>() {

                @Override
                public void load(JSONObject t) {
                    // Each key of the reply names a widget. A registered widget with stored
                    // options gets the reply's string as its value. The converter for its type
                    // writes that same string as both values into the stored options.
                    if (t != null) {
                        Iterator it = t.keys();
                        while (it.hasNext()) {
                            String widgetName = it.next().toString();
                            IFWidget refer = IFLinkManager.getWidget(widgetName, sessionID);
                            if (refer != null) {
                                JSONObject object = IFLinkManager.getWidgetOptions(widgetName, sessionID);
                                if (object != null) {
                                    String endValue = t.optString(widgetName);
                                    refer.setValue(endValue);

                                    IFParameterConverter converter = IFParameterConverterFactory.getParameterConverter(object.optString("type"));
                                    if (converter != null) {
                                        converter.writeValue2Option(endValue, endValue, object);
                                    }
                                }
                            }
                        }
                    }
                    // Charts and elements refresh only after the response, even a null one. On
                    // failure the error is logged and they refresh as well.
                    executeCharts(chartList, reportElementCaseList);
                }

                @Override
                public void loadFail() {
                    IFLogger.error("error in get form_getsource");
                    executeCharts(chartList, reportElementCaseList);
                }
            });
        }
    }

    // 执行显示图表
    private void executeCharts(ArrayList<String> chartList, ArrayList<String> reportElementCaseList) {
        // Each chart, and then each report element, receives the session's whole collection value
        // as JSON text rather than a single value. Names no longer registered are skipped.
        for (String chartName : chartList) {
            IFWidget widget = IFLinkManager.getWidget(chartName, sessionID);
            if (widget != null) {
                widget.setValue(IFLinkManager.getCollectionValue(sessionID).toString());
            }
        }
        executeElements(reportElementCaseList);
    }

    // 执行显示填报组件
    private void executeElements(ArrayList<String> reportElementCaseList) {
        for (String name : reportElementCaseList) {
            IFWidget widget = IFLinkManager.getWidget(name, sessionID);
            if (widget != null) {
                widget.setValue(IFLinkManager.getCollectionValue(sessionID).toString());
            }
        }
    }
	
    //给控件设置点击事件，点击出现编辑的dialog
	public void addOnClickEvent(final IFWidget widget, final JSONObject finalValue) {
		// finalValue is captured once. getResult reattaches the listener with updated options so
		// that later taps use them.
		widget.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOperation(widget, finalValue);
			}
		});
	}

    /**
     * Returns the second entry of a nested items array, which is null when there is only one
     * entry, or an empty object when there is no array.
     */
    protected JSONObject optionsConverterTitle(JSONObject object) {
        JSONArray array = object.optJSONArray("items");
        if (array == null) {
            return new JSONObject();
        }
        return array.optJSONObject(1);
    }
    
	protected void clickOperation (IFWidget widget, JSONObject value) {
		// While offline, taps only show a toast and no editor opens.
		if (IFAppConfig.isOffLine) {
			IFUIMessager.toast(getContext(), IFInternationalUtil.getString("fr_widget_disabled"),
                    IFUIConstants.TOAST_LENGTH_SHORT);
		} else {
			FragmentManager fm = ((Activity) getContext()).getFragmentManager();
			String widgetName = widget.getWidgetName();
			// 从map中找到对应的fragment
			fragment = (IFEditorFragment) fragmentMap.get(widgetName);
			// 如果该fragment发生了屏幕旋转（width和height与获取到的不一致），这个fragment就废了，来个新的
			if (fragment != null) {
				if (fragment.hasChangeOrientation()) {
					fragment = null;
				}
			}
			// A new fragment is also built when the widget is flagged for refresh. The flag is
			// cleared so later taps reuse the cached fragment until it is set again.
			if (fragment == null || widget.isNeedRefresh()) {
				widget.setNeedRefresh(false);
				fragment = new IFEditorFragment();
				Bundle args = new Bundle();
				// 同步编辑器控件的值与控件的值
				value = syncEditorValue(value, widget.getValue());
				
				// The editor gets the options as JSON text plus the session, widget name and the
				// widget's dependent-parameter string; the widget object itself is passed
				// directly.
				args.putString("widgetJson", value.toString());
				args.putString("sessionID", sessionID);
				args.putString("widgetName", widgetName);
				args.putString("depPara", widget.getDepParaMapStr());
				fragment.setArguments(args);
				fragment.setWidget(widget);
				fragmentMap.put(widgetName, fragment);
			}
			
			// Each tap uses a new transaction. The back stack entry lets Back close the editor,
			// and commitAllowingStateLoss lets the commit proceed even after the activity has
			// saved its state.
			FragmentTransaction trans = fm.beginTransaction();
			// 放到id为999的容器上，并以widgetName为tag
			trans.replace(999, fragment, widgetName);
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			trans.addToBackStack(widgetName);
			trans.commitAllowingStateLoss();
		}
	}
	
	// 告诉编辑器也就是fragment，widget的值改变了
	private JSONObject syncEditorValue(JSONObject json, String value) {
		// Writes the value into value, and into controlAttr.value when controlAttr exists. A null
		// json is returned unchanged. Putting a null controlAttr back removes that key, as
		// org.json's put does with null.
		if (json != null) {
			try {
				json.put("value", value);
				JSONObject controlAttr = json.optJSONObject("controlAttr");
				if (controlAttr != null) {
					controlAttr.put("value", value);
				}
				json.put("controlAttr", controlAttr);
			} catch (Exception e) {
                IFLogger.error(e.getLocalizedMessage());
			}
		}
        return json;

    }
	
	@Override
	public void setHandler(IFWidgetLinkHandler linkHandler) {
	}

    protected void initWidget(IFWidget widget, JSONObject options) {
        // 添加点击触发editor，只有当前控件不是disabled，有editor的情况下才添加
        if (!options.optBoolean("disabled") && widget.hasEditor()) {
            addOnClickEvent(widget, options);
        }
        // 初始化联动关系
        IFLinkManager.addDependence(options, sessionID);
        valueDependenceHelper.addDependence(options);
        optionsDependenceHelper.addDependence(options);
        // 将创建的控件放到map中，方便以后使用
        IFLinkManager.addWidget(widget, sessionID);
	}
	
	// 返回的position是经过偏移量的，放进去之前就减掉
	@Override
	public void getResult(int position, String currentWidgetValue, String currentWidgetRealValue) {
		// After the subtraction, positions below 21 are ignored and 21 maps to index 0.
		position -= 21;
		if (position >= 0) {
			// The widget is looked up by position rather than by name.
			IFWidget widget = IFLinkManager.getWidget(position, sessionID);
			widget.setValue(currentWidgetValue);
            IFLinkManager.generalLink(widget.getWidgetName(), currentWidgetValue, currentWidgetRealValue, sessionID);
            doValueDep(widget.getWidgetName());
            // The options stored for this widget take the new value and go to the editor next time.
            object = IFLinkManager.getWidgetOptions(widget.getWidgetName(), sessionID);
            writeToOption(currentWidgetValue, currentWidgetRealValue);
            // Reattaching the listener makes the next tap hand these updated options to
            // clickOperation.
            addOnClickEvent(widget, object);
		}
	}


    /**
     * Updates object, the options last set by getResult. A value held as an object is treated as a
     * date: the text is converted with the option's format and written as date_milliseconds.
     * Otherwise the display text is written to value and to controlAttr.value when controlAttr
     * exists.
     */
    protected void writeToOption(String currentWidgetValue, String currentWidgetRealValue) {
        // 将value同步
        if (object != null) {
            JSONObject valueObject = object.optJSONObject("value");
            // value为对象时按日期处理，按format换算出毫秒数写入
            if (valueObject != null) {
                String format = object.optString("format");
                try {
                    valueObject.put("date_milliseconds", IFValueConverter.time2Long(currentWidgetValue, format));
                    object.put("value", valueObject);
                } catch (JSONException e) {
                    IFLogger.info("Failed to put value to option");
                }

            } else {
                try {
                    object.put("value", currentWidgetValue);
                } catch (JSONException e) {
                    IFLogger.info("Failed to put value to option");
                }
                JSONObject control = object.optJSONObject("controlAttr");
                if (control != null) {
                    try {
                        control.put("value", currentWidgetValue);
                        object.put("controlAttr", control);
                    } catch (JSONException e) {
                        IFLogger.info(e.getMessage());
                    }
                }
            }
        }
    }

}
