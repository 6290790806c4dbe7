/*
 * Backs a pad list of server entries, each a map with "id", "name" and "url" keys, and turns raw
 * touches on a row into either a tap or a swipe that reveals that row's delete button. getView
 * builds or recycles an IFListItem4Pad row and resets its per-row state. It then calls
 * setWidgetsOnTouchListener, which rebinds the touch, delete and detail handlers to the current
 * position. The delete field is shared by all rows, so one revealed delete button is tracked at a
 * time, and the next tap on a row hides it instead of clicking. An empty map marks a placeholder
 * row that shows no detail button and ignores touches.
 */
package com.fr.android.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fr.android.app.activity.IFAddServer4Pad;
import com.fr.android.app.activity.IFListItem4Pad;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFSimpleEditAdapter4Pad extends BaseAdapter {
	
	protected List<Map<String, Object>> data;
	private Context context;
	private ImageView detail;
	private TextView delete;
	private Animation animation;
	private Animation rotationAnimation;
	/**
	 * Static, so the highlighted row index is shared by every instance of this adapter; -1
	 * highlights nothing.
	 */
	public static int selectIndex = -1;

	static class ViewHolder {
		TextView textView;
		TextView delete;
		ImageView detail;
	}
	

	/**
	 * Keeps the caller's list by reference, so removals and additions made here are visible
	 * through the caller's list too.
	 */
	public IFSimpleEditAdapter4Pad(Context context, List<Map<String,Object>> data) {
		this.context = context;
		this.data = data;
		rotationAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotationAnimation.setDuration(180);
		rotationAnimation.setFillAfter(false);
		animation = AnimationUtils.loadAnimation(context, IFResourceUtil.getAnimId(context,
				"fade_out"));
	}
	
	/**
	 * Default action of a row's delete button; subclasses may override it. Only the list changes
	 * here: no notifyDataSetChanged call is made in this method.
	 */
	protected void onDelete(int position) {
	    data.remove(position);
	}
	
	public void deleteItem(int position) {
	    data.remove(position);
	}
	
	public void addEmptyItem(int position) {
	    data.add(new HashMap<String, Object>());
	}
	
	/**
	 * Rows for which a swipe does not reveal delete; by default only the first row.
	 */
	protected boolean isTouchEventForbidden(int position) {
	    if(position == 0) {
	        return true;
	    } else {
	        return false;
	    }
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int i) {
		return data.get(i);
	}

	/**
	 * The position itself serves as the id, so ids shift when rows are removed.
	 */
	public long getItemId(int i) {
		return i;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A fresh row stores its holder as the view tag so that a recycled row can skip the child
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			IFListItem4Pad listItem = new IFListItem4Pad(context);
			convertView = listItem;
			holder.textView = listItem.getServerName();
			holder.delete=listItem.getDelete();
			holder.detail = listItem.getDetail();
			detail = holder.detail;
			convertView.setTag(holder);
			if(data.get(position).isEmpty() || IFComparatorUtils.equals(data.get(position).get("name"), IFAppConstants.DEMO_SERVER_NAME)) {
				holder.detail.setVisibility(View.GONE);
			}
		} else {
			// A recycled row may still show another position's delete button or detail state, so
			// both are reset here.
			holder = (ViewHolder) convertView.getTag();
			holder.delete.setVisibility(View.GONE);
			if(data.get(position).isEmpty() || IFComparatorUtils.equals(data.get(position).get("name"), IFAppConstants.DEMO_SERVER_NAME)) {
			    holder.detail.setVisibility(View.GONE);
			} else {
			    holder.detail.setVisibility(View.VISIBLE);
			}
		}
		if(holder.textView != null) {
		    holder.textView.setPadding(IFHelper.dip2px(context, 15), 0, 0, 0);
		}
		
		// Placeholder rows are never highlighted, even when selectIndex points at them.
		if(selectIndex == position && !data.get(position).isEmpty()) {
			convertView.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "sever_select_background"));
			holder.textView.setTextColor(android.graphics.Color.WHITE);
		} else{
			holder.textView.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
			convertView.setBackgroundDrawable(IFResourceUtil.getDrawableById(context, "button_name_password"));
		}
		// The handlers capture position, so they are rebound on every call, recycled rows
		// included.
		setWidgetsOnTouchListener(convertView, position, holder);
		return convertView;
	}
	private void setWidgetsOnTouchListener(View convertView, final int position, ViewHolder holder) {
		convertView.setOnTouchListener(new View.OnTouchListener() {
			double x;
			double ux;
			public boolean onTouch(View v, MotionEvent event) {
				if(data.get(position).size() == 0) {
					return true;
				}
				ViewHolder holder = (ViewHolder) v.getTag();
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					x=event.getX();
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					ux=event.getX();
					// Example: down at x=300 and up at x=250 gives 50, a leftward swipe of at
					// least 20 px that reveals delete; down at 250 and up at 300 gives -50 and
					// counts as a tap.
					if(x-ux < 20) {
					    // A tap while some row's delete button is showing only hides that button;
					    // no click is delivered.
					    if(delete!=null && delete.getVisibility() == View.VISIBLE) {
					        delete.setVisibility(View.GONE);
					    } else {
					        onClickView(position);
					    }
					} else {
					    if(!isTouchEventForbidden(position) ){
					        holder.delete.setVisibility(View.VISIBLE);
					        // Remembered so the next tap or changeEditingState can hide it.
					        delete=holder.delete;
					    }
					}
				}
				return true;
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    onDelete(position);
			}
		});
		holder.detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			    // Opens the server editor for this entry; addFlag false marks an edit rather than
			    // an add. The context must be an Activity for the cast to succeed, and the result
			    // returns under ADD_SERVER_REQ_CODE.
			    Intent intent = new Intent(context,IFAddServer4Pad.class);	
                Map<String, Object> serverdata = data.get(position);
            	intent.putExtra("id", (String)serverdata.get("id"));
            	intent.putExtra("name", (String)serverdata.get("name"));
            	intent.putExtra("url", (String)serverdata.get("url"));
            	intent.putExtra("addFlag", false);  
            	((Activity)context).startActivityForResult(intent, IFUIConstants.ADD_SERVER_REQ_CODE);
			}
		});
		holder.textView.setText((String) data.get(position).get("name"));
		
	}
	
	/**
	 * Hook for a tap on a non-placeholder row; does nothing by default.
	 */
	protected void onClickView(int postion){};

	/**
	 * Hides any revealed delete button and redraws all rows.
	 */
	public void changeEditingState() {
		if(delete!=null && delete.getVisibility() == View.VISIBLE) {
			delete.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps the list reference; later refreshData calls fill the new list.
	 */
	public void setData(List<Map<String, Object>> newData) {
	    data = newData;
	}
	
	/**
	 * Copies into the current list in place, so a caller holding that list sees the new contents;
	 * null input leaves the data unchanged.
	 */
	public void refreshData(List<Map<String,Object>> adapterList){
		if(adapterList != null){
			data.clear();
			for (Map<String,Object> unit : adapterList) {
				data.add(unit);
			}
		}
	}
	
}
