/*
 * A vertical text-entry parameter editor with three parts: a white text field capped at 800
 * characters, a gray divider, and a bottom toolbar holding a QR-code button. The toolbar stays
 * invisible until onSizeChanged sees the view shrink, as happens when the soft keyboard opens.
 * Tapping the button registers scanEndReceiver for the "SCAN_TEXT" broadcast and then launches a
 * scan activity chosen by screen orientation. The receiver writes the scanned string into the
 * field and unregisters itself. Every text change, typed or set in code, calls doWhenEdited.
 * Construction order matters: init creates editor before setValue and setWaterMark use it.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFBroadCastManager;
import com.fr.android.utils.IFBroadcastReceiver;
import com.fr.android.utils.IFContextManager;

/**
 * 文本型控件输入框
 */
public abstract class CoreTextAbstractEditor extends CoreBaseEditor {
    /**
     * The only text field. setValue uses it without a null check, so it must exist before setValue
     * runs; the constructor calls init first to ensure this.
     */
    protected EditText editor;
    /**
     * Holds, from top to bottom, a divider, the scan row and another divider. It stays invisible
     * until the keyboard shows.
     */
    protected LinearLayout newLine;//软键盘弹出情况下的toolbar
    /**
     * Height in dp of the scan row. It is also the reduced editor height on landscape phones.
     */
    private static final int SINGLE_LINE_HEIGHT = 40;
    private static final int PADDING = 10;
    private static final int TOOLBAR_BACKGROUND = Color.argb(230, 255, 255, 255);

    public CoreTextAbstractEditor(Context context, String value, String waterMark) {
        super(context);
        // init must come before setValue and setWaterMark, which both write into editor.
        init(context);
        setValue(value);
        setWaterMark(waterMark);
    }

    //初始化编辑器，包括正文输入区域，分割线，软键盘上方toolbar
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addEditor(context);
        addLineGap(context, this);
        addSoftToolbarLine(context);
    }

    //添加输入区域
    private void addEditor(Context context) {
        editor = new EditText(context) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Enter is consumed here, so no newline is ever typed, even though the field is
                // sized for several lines.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // Starts at 177dp minus one pixel; onSizeChanged later resets the height to the full
        // 177dp.
        editor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 177) - 1));
        editor.setBackgroundColor(Color.WHITE);
        editor.setTextSize(17f);
        editor.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
        editor.setGravity(Gravity.TOP);
        editor.setCursorVisible(true);
        editor.setFocusable(true);
        editor.setFocusableInTouchMode(true);
        //软键盘不使用全屏模式
        editor.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editor.requestFocus();
        // Caps the text at 800 characters. Longer values passed to setValue are cut by this
        // filter.
        editor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(800)});
        editor.setPadding(IFHelper.dip2px(context, 15), IFHelper.dip2px(context, 7), IFHelper.dip2px(context, 15), IFHelper.dip2px(context, 7));

        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for programmatic setText as well, including setValue and scan results, not
                // only for typing.
                doWhenEdited();
            }
        });

        addView(editor);
    }

    //添加灰色分割线
    private void addLineGap(Context context, ViewGroup view) {
        ImageView line = new ImageView(context);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 2)));
        line.setBackgroundColor(Color.LTGRAY);
        view.addView(line);
    }

    /**
     * 添加软键盘上方条
     */
    private void addSoftToolbarLine(final Context context) {

        //1.灰色分隔线2.软键盘上方toolbar条3.灰色分隔线
        newLine = new LinearLayout(context);
        newLine.setOrientation(LinearLayout.VERTICAL);
        newLine.setGravity(Gravity.BOTTOM);
        // Filling the remaining height with bottom gravity keeps the scan row pinned to the bottom
        // of the space below the editor.
        newLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addLineGap(context, newLine);

        //软键盘上方--扫描二维码
        LinearLayout scanLinear = new LinearLayout(context);
        scanLinear.setOrientation(LinearLayout.HORIZONTAL);
        scanLinear.setBackgroundColor(TOOLBAR_BACKGROUND);
        scanLinear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), SINGLE_LINE_HEIGHT)));
        newLine.addView(scanLinear);

        final ImageView qrscan = new ImageView(context);
        qrscan.setImageResource(IFResourceUtil.getDrawableId(context, "iocn_qrcode_blue"));
        qrscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context captured from addSoftToolbarLine's final parameter.
                startScanActivity(context);
            }
        });
        int padding = IFHelper.dip2px(getContext(), PADDING);
        qrscan.setPadding(padding, padding, padding, padding);
        scanLinear.addView(qrscan);

        addLineGap(context, newLine);

        // INVISIBLE rather than GONE, so the toolbar still takes up its layout space while hidden.
        newLine.setVisibility(View.INVISIBLE);
        addView(newLine);
    }

    /**
     * 软键盘的显示和隐藏会触发onSizeChanged 隐藏则不显示toolbar
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Edits the existing params object in place. The height is reset to 177dp and the toolbar
        // is hidden on every call, then both are adjusted.
        ViewGroup.LayoutParams params = editor.getLayoutParams();
        params.height = IFHelper.dip2px(getContext(), 177);
        newLine.setVisibility(View.INVISIBLE);
        // Growth in landscape on a non-pad device shrinks the editor to 40dp. For example, 300→600
        // px in landscape on a phone gives a 40dp editor, while on a pad it stays at 177dp.
        if (h > oldh && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !IFContextManager.isPad()) {
            params.height = IFHelper.dip2px(getContext(), SINGLE_LINE_HEIGHT);
        }
        // A shrink is taken to mean the keyboard opened, so the toolbar is shown. An equal height
        // leaves it hidden.
        if (h < oldh) {
            newLine.setVisibility(View.VISIBLE);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * A null context makes this a no-op.
     */
    private void startScanActivity(Context context) {
        if (context == null) {
            return;
        }
        // The receiver is registered before the activity starts so the result broadcast is caught.
        // The receiver removes itself after one result.
        IFBroadCastManager.register(context, "SCAN_TEXT", scanEndReceiver);
        // The landscape activity differs only in setting CameraManager.isLandscape to true.
        if(IFDeviceUtils.isLandScape(context)){
            Intent intent = new Intent(context, IFTextScanHorizontalActivity.class);
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, IFTextScanActivity.class);
            context.startActivity(intent);
        }

    }

    @Override
    public void setWaterMark(String waterMark) {
        if (editor != null) {
            editor.setHint(waterMark);
        }
    }

    @Override
    public void setValue(String value) {
        editor.setText(value);
        // The cursor moves only for non-null values. It goes to the length of the text actually
        // stored, which can be shorter than value after the 800-character filter.
        if (value != null) {
            //文本可能被长度限制截断，光标放在实际文本末尾
            editor.setSelection(editor.getText().length());
        }
    }

    @Override
    public String getValue() {
        // Returns an empty string if editor was never created.
        return editor == null ? "" : String.valueOf(editor.getText());
    }

    public void hideKeyboard() {
        hideInputMethod(editor);
    }



    @Override
    public void getFocus() {
        //焦点放在文本输入框中并弹出软键盘
        if (editor != null) {
            // Focus is taken first so the keyboard shown next attaches to this field.
            editor.requestFocus();
            showInputMethod();
        }
    }

    /**
     * Handles each "SCAN_TEXT" broadcast by replacing the field's text with the "scanResult"
     * extra. The "position" extra sent alongside is not read here.
     */
    private IFBroadcastReceiver scanEndReceiver = new IFBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                editor.setText(intent.getStringExtra("scanResult"));
            }

            if (context != null) {
                // Unregisters after the first result, so each tap on the scan button gets at most
                // one update.
                IFBroadCastManager.unregister(context, scanEndReceiver);
            }

        }
    };
}
