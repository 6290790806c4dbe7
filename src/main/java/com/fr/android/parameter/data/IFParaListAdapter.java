/*
 * Adapts a list of IFParameter objects to a ListView, showing only visible parameters and mapping
 * each row position to the matching visible parameter. getView builds or reuses one of two row
 * types, chosen by IFParaWidgetEditorFactory.hasNoEditor for the parameter's type, then fills the
 * title and label value. It sets colors and click handling from the enabled, offline and
 * temporary-page state. A click fires the parameter's click event and didClickItem, runs linkage
 * and value dependencies through IFParameterList for editor-less widgets, and redraws the list.
 * Error rows are tracked by visible position and drawn in red.
 */
package com.fr.android.parameter.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fr.android.app.model.IFAppConfig;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.convert.IFParameter;
import com.fr.android.parameter.ui.IFParameterList;
import com.fr.android.parameter.ui.widget.IFParaWidgetEditorFactory;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Scriptable;

public final class IFParaListAdapter extends BaseAdapter {

    private Context context;
    private org.mozilla.javascript.Context jsCx;
    private Scriptable parentScope;
    private List<IFParameter> parameters;
    /**
     * Holds visible row positions, not indexes into parameters, because entries are compared with
     * getView's position.
     */
    private ArrayList<Integer> errorList;
    /**
     * Set true only by setErrorList; red coloring needs both this flag and the position in
     * errorList.
     */
    private boolean error;
    private String type;
    private String sessionID;
    private IFParameterList paraListUI;

    public IFParaListAdapter(Context context, org.mozilla.javascript.Context cx, Scriptable parentScope, String sessionID, List<IFParameter> parameters) {
        this.context = context;
        this.jsCx = cx;
        this.parentScope = parentScope;
        this.parameters = parameters;
        this.sessionID = sessionID;
        errorList = new ArrayList<Integer>();
        error = false;
    }

    @Override
    public int getCount() {
    	//过滤隐藏控件后的即可显示控件
        return this.getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return getVisibleParameter(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    /**
     * return 可显示的控件数目
     */
    private int getVisibleCount() {
        int count = 0;
        // Null and hidden parameters are not counted.
        int length = parameters == null ? 0 : parameters.size();
        for(int i = 0; i < length; i++) {
        	IFParameter parameter = parameters.get(i);
        	if(parameter != null && parameter.isVisible()) {
        		count ++;
        	}
        }
        return count;
    }
    
    private IFParameter getVisibleParameter(int position) {
    	int length = parameters == null ? 0 : parameters.size();
    	int visibleCount  = getCount();
    	//如果全部是可见的，则直接用position做顺序标
    	if(visibleCount == length) {
    		return parameters.get(position);
    	}
    	
    	IFParameter parameter = parameters.get(position);
        int count = 0;
        // Counts visible entries up to the position-th one: for [A, B hidden, C], position 1 skips
        // B and returns C. If no visible match is found, parameters.get(position) is returned.
        for(int i = 0; i < length; i++) {
        	IFParameter iTmp = parameters.get(i);
        	if(iTmp != null && iTmp.isVisible()) {
        		if(count == position) {
        			parameter = iTmp;
        			break;
        		}
        		count ++;
        	}
        }
        return parameter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IFParaViewHolder holder = null;
        //从即可显示的控件列表获取此控件
        IFParameter parameter = this.getVisibleParameter(position);
        
        int imageId = parameter.getImageID(context);
        boolean hasNoEditorWidget = IFParaWidgetEditorFactory.hasNoEditor(parameter.getType());
        //参数控件和无参控件convertView不可混合使用
        if(convertView != null && !(hasNoEditorWidget ^ ((IFParaViewHolder) convertView.getTag()).hasNoEditor)) {
            //可复用的convertView
            holder = (IFParaViewHolder) convertView.getTag();
        } else {
        	//创建无参控件
            if(hasNoEditorWidget){
            	holder = new IFParaViewHolder();
                IFParaSwitcherItem listItem = new IFParaSwitcherItem(context);
                holder.imageView = listItem.getImageView();
                holder.titleMobileLabel = listItem.getTextView();
                holder.valueView = listItem.getValueView();
                convertView = listItem;
                convertView.setTag(holder);
                holder.hasNoEditor = true;
            }
            //创建参数控件
            else{
            	holder = new IFParaViewHolder();
                IFParaListItem listItem = new IFParaListItem(context);
                holder.imageView = listItem.getImageView();
                holder.titleMobileLabel = listItem.getTextView();
                holder.valueView = listItem.getValueView();
                convertView = listItem;
                convertView.setTag(holder);
                holder.hasNoEditor = false;
                //图片id为0时隐藏arrow
               ((IFParaListItem)convertView).setHasArrow(imageId != 0);
            }
        }
        holder.titleMobileLabel.setText(parameter.getMobileUITitleLabel()); 
        //无参控件在这里 取得是其状态，有参控件在这里取得是其值
        holder.valueView.setText(parameter.getValue4Label()); 
        holder.valueView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        
        ((IFParaListItem) convertView).checkValueStatus();
        holder.imageView.setImageResource(imageId);
        ((IFParaListItem) convertView).setValue(parameter.getValue4Label() );

        //设置控件的可见性
        if(parameter.isVisible()){
        	convertView.setVisibility(IFParaListItem.VISIBLE);
        	this.initLabelColor(parameter, convertView,holder, position);
        } else {
        	// Hidden parameters get GONE and initLabelColor is skipped, so no new click listener
        	// is attached.
        	convertView.setVisibility(IFParaListItem.GONE);
        }

        return convertView;
    }
    
    //初始化TitleText颜色
    private void initLabelColor(final IFParameter parameter, 
    		final View convertView, IFParaViewHolder holder, final int position){
  		//控件可用且非离线、非临时页面时才可编辑
        if (parameter.isEnable() && !IFAppConfig.isOffLine
        		&& !IFContextManager.isFromTempPage()) {
            // Editable rows get dark title text and a click listener bound to this row position.
            holder.titleMobileLabel.setTextColor(IFUIConstants.TEXT_COLOR_DARK);

            // The listener captures the visible position, and didItemClick resolves the parameter
            // again from it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    didItemClick(position);
                    //点击编辑控件，回编控件的值
                    ((IFParaListItem) convertView).setValue(parameter.getValue4Label());
                }
            });

            //设置 选择 后的颜色
            if(error && errorList.contains(position)) {
            	// Red is used only after setErrorList has been called and this position is in its
            	// list.
            	holder.valueView.setTextColor(IFUIConstants.TEXT_COLOR_RED);  
            }else{
            	holder.valueView.setTextColor(IFUIConstants.TEXT_COLOR_DARK); 
            }
        } else {
            // Disabled, offline or temporary-page rows still get a listener, but it only shows the
            // fr_widget_unavailable string as a short toast.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String msg = context.getString(IFResourceUtil.getStringId(context, "fr_widget_unavailable"));
                    IFUIMessager.toast(context, msg, IFUIConstants.TOAST_LENGTH_SHORT);
                }
            });

            holder.titleMobileLabel.setTextColor(IFUIConstants.TEXT_COLOR_LIGHT);
            holder.valueView.setTextColor(IFUIConstants.TEXT_COLOR_LIGHT);
        }
    }

    private void didItemClick(int position) {
    	IFParameter parameter = this.getVisibleParameter(position);
    	// The "click" event fires before didClickItem.
    	parameter.fireEvent("click");
        parameter.didClickItem(context, jsCx, parentScope, position, sessionID, null);
        
        //处理无参控件的联动和依赖问题
        boolean isNoEditorWidget = IFParaWidgetEditorFactory.hasNoEditor(parameter.getType());
        // For widgets without an editor, the new value goes straight to linkage and value
        // dependency, passed as both values to doValueDep. setParaListUI must have been called
        // first, since paraListUI is used here.
        if(isNoEditorWidget){
        	String value = parameter.getValue();

        	paraListUI.doLinkage(parameter, value);
        	paraListUI.doValueDep(parameter.getWidgetName(), value, value);
        }
        
        // Redraws the rows so the new values and colors show.
        notifyDataSetChanged();
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
    
    public void setErrorList(ArrayList<Integer> errorList) {
    	// Turns on error coloring; the list itself is kept, not copied, so later changes by the
    	// caller show up here.
    	error = true;
        this.errorList = errorList;
    }
    
    public void removeFromErrorList(int position) {
        if(!this.errorList.isEmpty()){
            for(int i = 0; i < errorList.size(); i++){
                // Boxed entries are compared with the position and matches are removed, so that
                // row stops turning red.
                if(IFComparatorUtils.equals(errorList.get(i), Integer.valueOf(position))){
                    errorList.remove(i);
                }
            }
        }
    }
    
    public void setParaListUI(IFParameterList paraListUI){
        this.paraListUI = paraListUI;
    }
}
