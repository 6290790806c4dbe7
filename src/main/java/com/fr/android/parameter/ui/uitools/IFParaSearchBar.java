/*
 * Search row for choice editors: a weighted input next to a hidden cancel text. The text watcher
 * added by setInputWatcher drives the state. The first non-empty text enters search mode
 * (editor.enterSearch, cancel and cover shown, subclass hook), and each later change is passed to
 * editor.applySearch. Cancel, a tap on the cover, or an outside call to exit leaves search mode
 * and tells the editor to restore. Subclasses supply the input height and text size and may react
 * to search start and end.
 */
package com.fr.android.parameter.ui.uitools;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.parameter.ui.widget.core.CoreChooseEditor;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * 选择型编辑器上方的搜索栏。开始输入时进入搜索并按关键字过滤, 取消时退出搜索。
 * 输入期间显示遮罩层。
 */
public abstract class IFParaSearchBar extends LinearLayout {

    protected EditText input;
    protected TextView cancelButton;
    protected View coverView;
    protected IFParaTitle title;
    private CoreChooseEditor editor;
    /**
     * True from startSearch until exit; it guards both, so each runs once per search session.
     */
    private boolean searching;

    public IFParaSearchBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#efeff4"));
        int padding = IFHelper.dip2px(context, 8);
        setPadding(padding, padding, padding, padding);
        initInput(context);
        initCancel(context);
    }

    /**
     * 输入框的高度(dp)
     */
    protected abstract int getInputHeight();

    protected abstract int getTextSize();

    private void initInput(Context context) {
        input = new EditText(context);
        // Zero width with weight 1 lets the input take all the width that the cancel text leaves.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, IFHelper.dip2px(context, getInputHeight()));
        lp.weight = 1;
        input.setLayoutParams(lp);
        input.setSingleLine(true);
        // Shows a search action on the keyboard and prevents full-screen text editing in
        // landscape.
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        input.setBackgroundColor(Color.WHITE);
        input.setTextSize(getTextSize());
        input.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        input.setHintTextColor(IFUIConstants.SEARCH_BAR_TEXT_COLOR);
        input.setHint(IFInternationalUtil.getString(context, "fr_search"));
        int padding = IFHelper.dip2px(context, 6);
        input.setPadding(padding, 0, padding, 0);
        addView(input);
    }

    private void initCancel(Context context) {
        cancelButton = new TextView(context);
        cancelButton.setText(IFInternationalUtil.getString(context, "fr_cancel"));
        cancelButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        cancelButton.setTextSize(getTextSize());
        cancelButton.setGravity(Gravity.CENTER);
        int padding = IFHelper.dip2px(context, 8);
        cancelButton.setPadding(padding, 0, 0, 0);
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden until a search starts.
        cancelButton.setVisibility(GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        addView(cancelButton);
    }

    public void setInputWatcher(Context context, final CoreChooseEditor editor) {
        this.editor = editor;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before a search starts, empty text is ignored. This also swallows the empty-text
                // event raised when exit clears the input, because exit resets searching first.
                if (!searching) {
                    if (s.length() == 0) {
                        return;
                    }
                    startSearch();
                }
                // While searching, each change is applied, including deleting down to empty:
                // typing "ab" applies "a", then "ab".
                editor.applySearch(s.toString());
            }
        });
    }

    private void startSearch() {
        searching = true;
        if (editor != null) {
            editor.enterSearch();
        }
        cancelButton.setVisibility(VISIBLE);
        if (coverView != null) {
            coverView.setVisibility(VISIBLE);
        }
        doWhenSearchStart();
    }

    /**
     * 进入搜索时的界面变化
     */
    protected void doWhenSearchStart() {
    }

    protected void doWhenSearchEnd() {
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
        if (coverView != null) {
            // Tapping the cover ends the search the same way cancel does.
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
        }
    }

    public void setTitle(IFParaTitle title) {
        this.title = title;
    }

    /**
     * 退出搜索: 清空输入, 隐藏遮罩和键盘, 恢复编辑器的全部选项
     */
    public void exit() {
        if (!searching) {
            return;
        }
        // Reset before setText so the watcher's callback for the emptied input neither starts nor
        // applies a search.
        searching = false;
        input.setText("");
        input.clearFocus();
        // The keyboard is hidden through the input's window token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        cancelButton.setVisibility(GONE);
        if (coverView != null) {
            coverView.setVisibility(GONE);
        }
        // The subclass restores its layout before the editor brings back its full option list.
        doWhenSearchEnd();
        if (editor != null) {
            editor.exitSearch();
        }
    }
}
