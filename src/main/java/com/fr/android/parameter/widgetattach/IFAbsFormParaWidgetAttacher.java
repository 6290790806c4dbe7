package com.fr.android.parameter.widgetattach;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * This base class gives no-op defaults for every attacher method, and getValue returns null.
 * Subclasses override only what their editor supports.
 */
public class IFAbsFormParaWidgetAttacher extends LinearLayout implements IFFormParaWidgetAttacher {

    public IFAbsFormParaWidgetAttacher(Context context) {
        super(context);
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {
        // do nothing
    }

    @Override
    public void setText(String value) {
        // do nothing
    }

    @Override
    public void setHint(String hint) {

    }

    @Override
    public void setItems(ArrayList<String> items) {
        //do nothing;
    }

    @Override
    public void setClicklistener(OnClickListener clicklistener) {
        // do nothing;
    }

    public void setTextCenter(boolean center) {
        //do nothing;
    }

    public void setTextSize(int textSize) {
        //do nothing;
    }

    public void setEditorBackground(int resID) {
        //do nothing;
    }

    public void setDelimiter(String delimiter) {
        //do nothing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go through normal dispatch, so the child editor's click listener gets them first.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A move event returns false and is not consumed, so dragging does nothing here. Other
        // actions fall through to the LinearLayout handling.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 禁止滑动
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
