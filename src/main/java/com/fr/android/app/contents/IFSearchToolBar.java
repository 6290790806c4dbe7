/*
 * Search bar that switches between a tappable placeholder (icon and label) and an editing row
 * (icon, text field and cancel button) by toggling their visibility. The constructor runs
 * initWidget, initLayout and initListener in that order: the first creates the views, the second
 * nests and adds them, and the third attaches listeners. An override of one step must therefore
 * create whatever the later steps use. Each text edit reaches the abstract filterData twice: at
 * once from onTextChanged, and again with the latest text once 500 ms pass without another edit.
 */
package com.fr.android.app.contents;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.parameter.utils.IFUIHelper;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

public abstract class IFSearchToolBar extends LinearLayout {

    /**
     * Margins around the search icon in the editing row, each passed through IFHelper.dip2px.
     */
    private static final int MARGIN_SEARCH_ICON_LEFT = 10;
    private static final int MARGIN_SEARCH_ICON_TOP = 0;
    private static final int MARGIN_SEARCH_ICON_RIGHT = 0;
    private static final int MARGIN_SEARCH_ICON_BOTTOM = 0;

    /**
     * Margin around both search containers, and the fixed width of the cancel button, both passed
     * through IFHelper.dip2px.
     */
    private static final int MARGIN_CONTAINER = 8;
    private static final int WIDTH_BUTTON = 50;

    protected EditText editText;

    protected TextView cancelButton;
    private LinearLayout unEditSearchView;
    private LinearLayout editingSearchView;

    /**
     * Latest text seen by afterTextChanged; read when the timer finishes.
     */
    private String inputString;


    /**
     * Delay timer: each edit cancels and restarts it, so it only finishes after 500 ms with no
     * further change.
     */
    private CountTimer countTimer;


    /**
     * Single-shot countdown whose finish runs filterData again with inputString; ticks are only
     * logged.
     */
    private class CountTimer extends CountDownTimer {

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            filterData(inputString);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            IFLogger.info("tick-tok");
        }
    }

    /**
     * The three init calls run inside this constructor, before any subclass field initializers, so
     * overrides cannot rely on subclass fields being set yet.
     */
    public IFSearchToolBar(Context context) {
        super(context);

        initWidget(context);
        initLayout(context);
        initListener();

        // Total time and interval are both 500 ms, so the timer finishes 500 ms after its latest
        // start.
        countTimer = new CountTimer(500, 500);
    }

    protected void initWidget(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                IFHelper.dip2px(context, 44)));
        setBackgroundColor(IFUIConstants.TEXT_COLOR_DARK);

        // Alpha 49 of 255 leaves the dark background roughly one fifth opaque.
        getBackground().setAlpha(49);

        // Placeholder shown before editing, with margins on all sides and centered content.
        unEditSearchView = new LinearLayout(context);
        unEditSearchView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams unEditLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = IFHelper.dip2px(context, MARGIN_CONTAINER);
        unEditLP.setMargins(margin, margin, margin, margin);
        unEditSearchView.setLayoutParams(unEditLP);
        unEditSearchView.setBackgroundResource(IFResourceUtil.getDrawableId(getContext(), "search_bg"));
        unEditSearchView.setGravity(Gravity.CENTER);

        // Editing row; initLayout hides it, and it is shown when the placeholder is tapped.
        editingSearchView = new LinearLayout(context);
        editingSearchView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams editViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editingSearchView.setLayoutParams(editViewLp);

        editText = new EditText(context);
        editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        String searchStr = context.getString(IFResourceUtil.getStringId(context, "fr_search"));
        editText.setHint(searchStr);
        editText.setTextSize(12);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setSingleLine();

        cancelButton = new TextView(context);
        String cancelStr = context.getString(IFResourceUtil.getStringId(context, "fr_cancel"));
        cancelButton.setText(cancelStr);
        cancelButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        cancelButton.setTextSize(17);
        LayoutParams cancelLP = new LayoutParams(IFHelper.dip2px(context, WIDTH_BUTTON), LayoutParams.MATCH_PARENT);
        // Zero weight keeps the cancel button at its fixed width, while the input container, with
        // weight 1, takes the remaining space.
        cancelLP.weight = 0;
        cancelButton.setLayoutParams(cancelLP);
        cancelButton.setGravity(Gravity.CENTER);
    }

    protected void initLayout(Context context) {
        //未输入时的搜索框布局
        ImageView searchIconImageView = new ImageView(context);
        searchIconImageView.setImageResource(IFResourceUtil.getDrawableId(context, "icon_search_normal"));
        searchIconImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        unEditSearchView.addView(searchIconImageView);

        TextView searchLabel = new TextView(context);
        String searchStr = context.getString(IFResourceUtil.getStringId(context, "fr_search"));
        searchLabel.setText(searchStr);
        searchLabel.setTextColor(IFUIConstants.SEARCH_BAR_TEXT_COLOR);
        searchLabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchLabel.setTextSize(12);
        unEditSearchView.addView(searchLabel);

        addView(unEditSearchView);

        //编辑时的搜索框布局
        LinearLayout inputLayout = new LinearLayout(context);
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);
        int margin = IFHelper.dip2px(context, MARGIN_CONTAINER);
        LayoutParams inputLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // No right margin, so the input container sits directly beside the cancel button.
        inputLayoutLP.setMargins(margin, margin, 0, margin);
        inputLayoutLP.weight = 1;
        inputLayout.setLayoutParams(inputLayoutLP);
        inputLayout.setBackgroundResource(IFResourceUtil.getDrawableId(getContext(), "search_bg"));

        searchIconImageView = new ImageView(context);
        searchIconImageView.setImageResource(IFResourceUtil.getDrawableId(context, "icon_search_normal"));
        LayoutParams searchIconImageViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        searchIconImageViewLp.setMargins(
                IFHelper.dip2px(context, MARGIN_SEARCH_ICON_LEFT),
                IFHelper.dip2px(context, MARGIN_SEARCH_ICON_TOP),
                IFHelper.dip2px(context, MARGIN_SEARCH_ICON_RIGHT),
                IFHelper.dip2px(context, MARGIN_SEARCH_ICON_BOTTOM));
        searchIconImageView.setLayoutParams(searchIconImageViewLp);
        inputLayout.addView(searchIconImageView);

        inputLayout.addView(editText);

        editingSearchView.addView(inputLayout);
        editingSearchView.addView(cancelButton);

        // Takes no space until the placeholder is tapped.
        editingSearchView.setVisibility(View.GONE);
        addView(editingSearchView);


    }

    protected void initListener() {
        initInputListener();
        initTextViewClickListener();

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                IFSearchToolBar.this.onFocusChange(view, b);
            }
        });
    }

    /*
    * 输入框的内容改变相关监听
    * */
    private void initInputListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A new edit cancels any pending delayed filter before filtering at once;
                // afterTextChanged then restarts the delay.
                countTimer.cancel();

                if (charSequence != null) {
                    filterData(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // String.valueOf turns a null Editable into the text "null" rather than throwing.
                inputString = String.valueOf(editable);
                countTimer.start();

            }
        });
    }

    protected void initTextViewClickListener() {
        unEditSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requesting focus after the swap triggers onFocusChange, which shows the input
                // method.
                unEditSearchView.setVisibility(View.GONE);
                editingSearchView.setVisibility(View.VISIBLE);
                editText.requestFocus();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSearch();
            }
        });
    }

    /**
     * Clearing the text fires the text watcher, so filterData runs with an empty string now and
     * again after 500 ms, and onExitSearch is also called here.
     */
    public void exitSearch() {
        editText.setText("");
        editText.clearFocus();

        editingSearchView.setVisibility(View.GONE);
        unEditSearchView.setVisibility(View.VISIBLE);

        onExitSearch();
    }


    protected abstract void filterData(String text);

    protected abstract void onExitSearch();

    /**
     * Only gaining focus is handled; losing focus leaves the input method as it is.
     */
    protected void onFocusChange(View view, boolean b) {
        if (b) {//获得焦点
            IFUIHelper.showInputMethod(getContext());
        }
    }
}
