/*
 * Base view for editor cores. Subclasses supply getValue and setValue, and they report user edits
 * upward by calling doWhenEdited, which forwards to the listener set through setEditListener. It
 * also holds soft-keyboard helpers for subclasses.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fr.android.parameter.utils.IFParaEditListener;

/**
 * 编辑器内核的基类: 值的读写、水印、焦点, 以及编辑后的通知
 */
public abstract class CoreBaseEditor extends LinearLayout {

    /**
     * May stay null; doWhenEdited checks for that, so edits made before setEditListener are not
     * reported.
     */
    protected IFParaEditListener editListener;

    public CoreBaseEditor(Context context) {
        super(context);
    }

    public abstract void setValue(String value);

    public abstract String getValue();

    /**
     * 没有输入框的编辑器不显示水印
     */
    public void setWaterMark(String waterMark) {
    }

    public void getFocus() {
        // The default focuses the layout itself; CoreListEditor overrides this to focus its list
        // instead.
        requestFocus();
    }

    public void setEditListener(IFParaEditListener editListener) {
        this.editListener = editListener;
    }

    /**
     * 值被修改后通知外层编辑器
     */
    protected void doWhenEdited() {
        if (editListener != null) {
            editListener.onValueEdited();
        }
    }

    protected void hideInputMethod(EditText editText) {
        if (editText == null) {
            return;
        }
        // The EditText's window token tells the input method which window's keyboard to hide.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the keyboard state rather than only showing it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
