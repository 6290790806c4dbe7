/*
 * Builds a numeric range editor from two single-line number fields on either side of a tappable
 * blue block that shows each bound's comparison sign, plus an error line and a hidden bottom panel
 * holding a SymbolPicker wheel. Tapping the block opens the panel, preloaded from the current
 * signs, and turning the wheel writes new signs back into the labels and into leftSymbolValue and
 * rightSymbolValue. One TextWatcher serves both fields: it rejects or repairs malformed text, then
 * calls checkInputValuesMatch, which compares the parsed numbers with the signs and shows or hides
 * the error line.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.SymbolPicker;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreNumberRangeEditor extends CoreBaseEditor {

    /**
     * Index 0 is the closed bound sign and index 1 the open one. setLeftSymbol, setRightSymbol,
     * getLeftSymbol and getRightSymbol use these indexes directly, so the order must stay in step
     * with SYMBOL_GREATER_OR_EQUAL and SYMBOL_GREATER.
     */
    private static final String[] COMPARE_SYMBOL = new String[]{"≤", "<"};

    // 紧跟在编辑区后面的错误提示区域,唯一变化的是显示内容
    private TextView errorHint;

    // 周围的分割线与空白区域
    private ImageView line1;
    private ImageView line2;
    private ImageView blank;

    // 中间用于选择边界类型的区域
    private LinearLayout center;
    private TextView leftSymbol;
    private TextView rightSymbol;

    // 输入区域的外框布局
    private LinearLayout editColumn;
    // 从左到右的两个数值输入框
    private EditText leftEditor;
    private EditText rightEditor;

    // 底部区域
    private LinearLayout bottomLayout;
    private SymbolPicker symbolPicker;

    // 用于表示选择的边界类型的变量
    private int leftSymbolValue;
    /**
     * setRightSymbol and the wheel listener keep this equal to the code of the text in
     * rightSymbol. checkInputValuesMatch reads these ints, not the labels.
     */
    private int rightSymbolValue;

    /**
     * Two-way lookup between the sign codes 0 and 1 and their label strings, filled by initMap.
     * The wheel reports codes while the labels hold strings, so both directions are needed.
     */
    private Map<Integer, String> value2SymbolMap = new HashMap<Integer, String>();
    private Map<String, Integer> symbol2ValueMap = new HashMap<String, Integer>();

    /**
     * Fixed 80dp width reserved for the center block when sizing the two fields.
     */
    private int centerWidth;

    private Context context;

    /**
     * Sign codes used as wheel values and map keys: 0 stands for the closed sign at
     * COMPARE_SYMBOL[0] and 1 for the open one.
     */
    private static final int SYMBOL_GREATER_OR_EQUAL = 0;
    private static final int SYMBOL_GREATER = 1;
    private static final int WEIGHT = 1;

    /**
     * Selects which message showErrorHint puts into errorHint.
     */
    private static final int HINT_TYPE_SYMBOL_ERROR = 0;
    private static final int HINT_TYPE_VALUE_ERROR = 1;

    /**
     * Order matters here. initWidget creates the views that initLayout adds, and initListener
     * needs the fields, center and picker to exist. initMap must run before setLeftSymbol and
     * setRightSymbol, because their map lookup would otherwise return null and fail when unboxed
     * to int.
     */
    public CoreNumberRangeEditor(Context context, String leftEditorValue, String rightEditorValue, boolean leftSymbol, boolean rightSymbol) {
        super(context);
        this.context = context;
        initWidget(context);
        initLayout(context);
        initListener();
        initMap();

        // Setting the left text fires the shared watcher while the right field is still empty, so
        // checkInputValuesMatch returns without comparing. The first real comparison happens when
        // the right text is set.
        setLeftEditorValue(leftEditorValue);
        setRightEditorValue(rightEditorValue);
        setLeftSymbol(leftSymbol);
        setRightSymbol(rightSymbol);
    }

    @Override
    public void setValue(String valueString) {
        if (IFStringUtils.isNotEmpty(valueString)) {
            JSONObject valueObject = null;
            try {
                valueObject = new JSONObject(valueString);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
            if (valueObject != null) {
                setLeftEditorValue(valueObject.optString("min"));
                setRightEditorValue(valueObject.optString("max"));
                setLeftSymbol(valueObject.optBoolean("closemin"));
                setRightSymbol(valueObject.optBoolean("closemax"));
            }
        }
    }

    @Override
    public String getValue() {
        return null;
    }

    /**
     * The editor row is 32dp high, with 10dp side margins and a 20dp top margin, and holds the
     * left field, center block and right field in that order. errorHint starts hidden with a
     * prompt text that showErrorHint later replaces. The picker gets a fixed height of 214dp.
     */
    private void initWidget(Context context) {
        //普通输入框
        initInputEditors(context);
        //表示不等号的两个小区块,以及它们之间的文字"值",整合为中间区域,作为"选择操作符"的按钮
        initSymbolEditors(context);

        editColumn = new LinearLayout(context);
        editColumn.setOrientation(LinearLayout.HORIZONTAL);
        editColumn.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams editColumnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                IFHelper.dip2px(context, 32));
        editColumnLp.setMargins(IFHelper.dip2px(context, 10), IFHelper.dip2px(context, 20), IFHelper.dip2px(context, 10), 0);
        editColumn.setLayoutParams(editColumnLp);
        editColumn.addView(leftEditor);
        editColumn.addView(center);
        editColumn.addView(rightEditor);

        errorHint = new TextView(context);
        errorHint.setGravity(Gravity.CENTER);
        String enterValues = context.getString(IFResourceUtil.getStringId(context, "fr_enter_values"));
        errorHint.setText(enterValues);
        errorHint.setTextSize(16);

        errorHint.setTextColor(IFUIConstants.TEXT_COLOR_ERROR_HINT);
        errorHint.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_error_hint_bg"));
        LinearLayout.LayoutParams errorHintLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                IFHelper.dip2px(context, 32));
        int errorHintMargin = IFHelper.dip2px(context, 10);
        errorHintLp.setMargins(errorHintMargin, errorHintMargin, errorHintMargin, 0);
        errorHint.setLayoutParams(errorHintLp);
        errorHint.setVisibility(GONE);

        symbolPicker = new SymbolPicker(context);
        symbolPicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 214)));
    }

    /**
     * Gives each field a base width of half the screen width left over after the center block,
     * computed with a right shift. On a 1080px wide screen where 80dp converts to 240px, each
     * field gets (1080 - 240) >> 1 = 420px. Both fields also carry weight 1, so any spare room in
     * the row is split equally between them.
     */
    private void initInputEditors(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

        centerWidth = IFHelper.dip2px(context, 80);
        int editorWidth = (point.x - centerWidth) >> 1;
        leftEditor = generateCustomNumberEditor(context);
        LinearLayout.LayoutParams leftEditorLp = new LinearLayout.LayoutParams(editorWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        leftEditorLp.weight = WEIGHT;
        leftEditor.setLayoutParams(leftEditorLp);

        rightEditor = generateCustomNumberEditor(context);
        LinearLayout.LayoutParams rightEditorLp = new LinearLayout.LayoutParams(editorWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        rightEditorLp.weight = WEIGHT;
        rightEditor.setLayoutParams(rightEditorLp);
    }

    /**
     * The center block is two 40dp sign labels around a 20dp value label on a blue background.
     * Both signs start as the closed sign, which matches the zero default of the sign code fields.
     */
    private void initSymbolEditors(Context context){
        leftSymbol = new TextView(context);
        leftSymbol.setText(COMPARE_SYMBOL[SYMBOL_GREATER_OR_EQUAL]);
        leftSymbol.setTextSize(18);
        leftSymbol.setTextColor(Color.WHITE);
        leftSymbol.setGravity(Gravity.CENTER);
        leftSymbol.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 40), LinearLayout.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(context);
        String value = context.getString(IFResourceUtil.getStringId(context, "fr_value"));
        title.setText(value);
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 20), LinearLayout.LayoutParams.MATCH_PARENT));

        rightSymbol = new TextView(context);
        rightSymbol.setText(COMPARE_SYMBOL[SYMBOL_GREATER_OR_EQUAL]);
        rightSymbol.setTextSize(18);
        rightSymbol.setTextColor(Color.WHITE);
        rightSymbol.setGravity(Gravity.CENTER);
        rightSymbol.setLayoutParams(new LinearLayout.LayoutParams(IFHelper.dip2px(context, 40), LinearLayout.LayoutParams.MATCH_PARENT));

        center = new LinearLayout(context);
        center.setOrientation(LinearLayout.HORIZONTAL);
        center.setGravity(Gravity.CENTER);
        center.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        center.addView(leftSymbol);
        center.addView(title);
        center.addView(rightSymbol);
        center.setBackgroundColor(IFUIConstants.TEXT_COLOR_BLUE);
    }

    private void initMap(){
        value2SymbolMap.put(SYMBOL_GREATER_OR_EQUAL, COMPARE_SYMBOL[SYMBOL_GREATER_OR_EQUAL]);
        value2SymbolMap.put(SYMBOL_GREATER, COMPARE_SYMBOL[SYMBOL_GREATER]);
        symbol2ValueMap.put(COMPARE_SYMBOL[SYMBOL_GREATER_OR_EQUAL], SYMBOL_GREATER_OR_EQUAL);
        symbol2ValueMap.put(COMPARE_SYMBOL[SYMBOL_GREATER], SYMBOL_GREATER);
    }

    /**
     * Each field is single-line, limited to 100 characters, and takes keys through the number
     * listener input. That field initializer has already run when the constructor reaches this
     * method, because Java runs field initializers before the constructor body. Each new field
     * also requests focus as it is built.
     */
    private EditText generateCustomNumberEditor(Context context) {
        EditText editText = new EditText(context) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returning true consumes the Enter key-down, so the default EditText handling for
                // Enter never runs.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        editText.setSingleLine();
        editText.setPadding(IFHelper.dip2px(context, 6), 0, 0, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setTextColor(IFUIConstants.TEXT_COLOR_EDITOR);
        editText.setBackgroundColor(Color.WHITE);
        editText.setTextSize(18);

        editText.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_normal"));

        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        editText.setKeyListener(input);

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        return editText;
    }

    /**
     * Stacks the editor row, the error line and the bottom panel. Inside the panel, a transparent
     * filler takes the space above the title and picker, and gravity BOTTOM keeps those at the
     * lower edge. The whole panel starts hidden.
     */
    private void initLayout(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //顶部分割线
        line1 = new ImageView(context);
        line1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 1)));
        line1.setBackgroundColor(Color.LTGRAY);

        //底部分割线
        line2 = new ImageView(context);
        line2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 1)));
        line2.setBackgroundColor(Color.LTGRAY);

        //空白块 点击时收起底部的SymbolPicker
        blank = new ImageView(context);
        blank.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        blank.setBackgroundColor(Color.TRANSPARENT);

        TextView title = new TextView(context);
        String range = context.getString(IFResourceUtil.getStringId(context, "fr_range"));
        title.setText(range);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(IFUIConstants.TEXT_COLOR_EDITOR);
        title.setTextSize(17);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 40)));

        //整个滑动选择区域
        bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bottomLayout.setGravity(Gravity.BOTTOM);
        bottomLayout.addView(blank);
        bottomLayout.addView(line1);
        bottomLayout.addView(title);
        bottomLayout.addView(line2);
        bottomLayout.addView(symbolPicker);

        bottomLayout.setVisibility(GONE);

        addView(editColumn);
        addView(errorHint);
        addView(bottomLayout);
    }

    private void initListener() {
        /**
         * 点击中间区域时使下方的滑动选择区域展开
         */
        if (center != null) {
            center.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is synced from the labels only while the panel is opening, so a
                    // tap while it is already open leaves the wheel where it is.
                    if (bottomLayout.getVisibility() == GONE) {
                        symbolPicker.setLeftSymbol(symbol2ValueMap.get(leftSymbol.getText()));
                        symbolPicker.setRightSymbol(symbol2ValueMap.get(rightSymbol.getText()));
                    }
                    // Both fields give up focus and the keyboard is dismissed before the panel is
                    // shown, so typing and sign picking are not active at the same time.
                    leftEditor.clearFocus();
                    rightEditor.clearFocus();
                    hideKeyboard();
                    bottomLayout.setVisibility(VISIBLE);
                }
            });
        }

        /**
         * 当符号滑动选择区域的滑轮发生变化时,更改本区域的显示
         */
        symbolPicker.setOnValueChangedListener(new SymbolPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(int leftValue, int rightValue) {
                if (leftSymbol != null) {
                    leftSymbol.setText(value2SymbolMap.get(leftValue));
                    leftSymbolValue = leftValue;
                }
                if (rightSymbol != null) {
                    rightSymbol.setText(value2SymbolMap.get(rightValue));
                    rightSymbolValue = rightValue;
                }
                // A sign change alone can turn an equal pair from valid to invalid, so the values
                // are checked again. For example, 5 ≤ value ≤ 5 is accepted but 5 < value ≤ 5 is
                // not.
                checkInputValuesMatch();
            }
        });

        /**
         * 点击空白区域时隐藏滑动选择区域
         */
        blank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(GONE);
            }
        });

        initEditorFocusChangeListener();
        initEditorInputWatcher();
    }

    /**
     * 当两个编辑框获得焦点时改变其自身和下方区域的样式
     */
    private void initEditorFocusChangeListener() {
        leftEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the sign panel. The border drawable switches between its
                // focused and normal states.
                if (hasFocus) {
                    bottomLayout.setVisibility(GONE);
                    leftEditor.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_focused"));
                } else {
                    leftEditor.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_normal"));
                }
            }
        });
        rightEditor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bottomLayout.setVisibility(GONE);
                    rightEditor.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_focused"));
                } else {
                    rightEditor.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_normal"));
                }
            }
        });
    }

    /**
     * One watcher instance, with its flags, serves both fields. When new text fails
     * checkStringAvailable, onTextChanged chooses replacement text and sets needCorrect.
     * afterTextChanged then clears the field and appends the replacement. updated stays false
     * during the clear, so the nested callbacks skip capturing and checking, and it is true again
     * before the append, so the repaired text is captured and checked normally.
     */
    private void initEditorInputWatcher() {
        TextWatcher editTextWatcher = new TextWatcher() {
            private boolean needCorrect = false;
            private boolean updated = true;
            private String stringBeforeInput = " ";
            private String stringAfterInput = " ";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (updated) {
                    stringBeforeInput = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!updated) {
                    return;
                }
                if (checkStringAvailable(s.toString())) {
                    return;
                }
                // string is not available. now we need correct it.
                if (s.toString().contains("-") && !stringBeforeInput.contains("-")) {
                    stringBeforeInput = "-" + (s.toString().replace("-", ""));
                } else if (s.toString().contains("+") && !stringBeforeInput.contains("+")) {
                    stringBeforeInput = s.toString().replace("+", "");
                    stringBeforeInput = stringBeforeInput.replace("-", "");
                }
                needCorrect = true;
                updated = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // the editText is pending to update the new string
                if (needCorrect) {
                    needCorrect = false;
                    // The clear fires the watcher again. With updated still false, that nested
                    // round skips straight to checkInputValuesMatch and doWhenEdited.
                    s.clear();
                    updated = true;
                    s.append(stringBeforeInput);
                } else {
                    // Only text that passed the check reaches the range comparison.
                    checkInputValuesMatch();
                }
                // Runs after every change, whether or not the text was corrected, including the
                // nested rounds caused by the clear and append.
                doWhenEdited();
            }
        };
        leftEditor.addTextChangedListener(editTextWatcher);
        rightEditor.addTextChangedListener(editTextWatcher);
    }

    public void setLeftEditorValue(String value) {
        leftEditor.setText(value);
    }

    public void setRightEditorValue(String value) {
        rightEditor.setText(value);
    }

    /**
     * true selects the closed sign ≤ with code 0, and false the open sign < with code 1. The label
     * and the code field are set together, so checkInputValuesMatch, which reads only the code,
     * agrees with what is shown.
     */
    public void setLeftSymbol(boolean isClose) {
        String closedSymbol = isClose ? COMPARE_SYMBOL[0] : COMPARE_SYMBOL[1];
        leftSymbol.setText(closedSymbol);
        leftSymbolValue = symbol2ValueMap.get(closedSymbol);
    }

    public void setRightSymbol(boolean isClose) {
        String closedSymbol = isClose ? COMPARE_SYMBOL[0] : COMPARE_SYMBOL[1];
        rightSymbol.setText(closedSymbol);
        rightSymbolValue = symbol2ValueMap.get(closedSymbol);
    }

    /**
     * String.valueOf turns the field's Editable into a plain String copy of its current text.
     */
    public String getLeftEditorValue() {
        return String.valueOf(leftEditor.getText());
    }

    public String getRightEditorValue() {
        return String.valueOf(rightEditor.getText());
    }

    /**
     * true when the left label shows the closed sign, mirroring the isClose argument of
     * setLeftSymbol.
     */
    public boolean getLeftSymbol() {
        return IFComparatorUtils.equals(String.valueOf(leftSymbol.getText()), COMPARE_SYMBOL[0]);
    }

    public boolean getRightSymbol() {
        return IFComparatorUtils.equals(String.valueOf(rightSymbol.getText()), COMPARE_SYMBOL[0]);
    }

    /**
     * Limits typed keys to digits, minus, dot and plus, and asks for a signed decimal number
     * keyboard. A typed plus never stays in the text, because the watcher uses it to strip signs.
     */
    private NumberKeyListener input = new NumberKeyListener() {
        protected char[] getAcceptedChars() {
            char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.', '+'};
            return numberChars;
        }

        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
    };

    /**
     * 检测输入的字符串是否合法
     *
     * @param str 需要检测的字符串
     * @return 合法返回true,否则返回false
     */
    private boolean checkStringAvailable(final String str) {
        // Accepts empty text, a lone minus, or an optional leading minus followed by digits with
        // at most one dot after at least one digit. So -12, 12., 12.5 and - pass, while .5, 1.2.3
        // and +3 fail. String.matches requires the whole string to match.
        if (IFStringUtils.isEmpty(str)) {
            return true;
        }
        return (str.toString().matches("^[-]?(([0-9]+)[.]?([0-9]+)?)") ||
                IFComparatorUtils.equals(str, "-") || IFStringUtils.isEmpty(str));
    }

    /**
     * 当输入的两个值和状态不匹配的时候修改为错误状态
     */
    private void checkInputValuesMatch() {
        // If either field is empty, a visible hint is hidden and the comparison is skipped.
        String leftValueStr = String.valueOf(leftEditor.getText());
        String rightValueStr = String.valueOf(rightEditor.getText());

        if (IFStringUtils.isEmpty(leftValueStr) || IFStringUtils.isEmpty(rightValueStr)) {
            if (errorHint.getVisibility() == VISIBLE) {
                errorHint.setVisibility(GONE);
                showErrorHint(false, HINT_TYPE_SYMBOL_ERROR);
            }
            return;
        }
        double leftValue;
        double rightValue;
        // Double.valueOf reads text such as 12. as 12.0. The lone minus that checkStringAvailable
        // allows throws here, and the current hint is then left as it is.
        try {
            leftValue = Double.valueOf(leftValueStr);
            rightValue = Double.valueOf(rightValueStr);
        } catch (NumberFormatException e) {
            // 只输入了"-"等尚未完成的数值时不做比较
            return;
        }

        // Equal bounds are valid only when both signs are closed: 5 ≤ value ≤ 5 passes, while 5 <
        // value ≤ 5 or 5 ≤ value < 5 show the sign message. A larger left value, such as 7 against
        // 3, shows the value message whatever the signs.
        if (leftValue == rightValue) {
            if (leftSymbolValue == rightSymbolValue && leftSymbolValue == SYMBOL_GREATER_OR_EQUAL) {
                if (errorHint.getVisibility() == VISIBLE) {
                    errorHint.setVisibility(GONE);
                    showErrorHint(false, HINT_TYPE_SYMBOL_ERROR);
                }
                return;
            }
            showErrorHint(true, HINT_TYPE_SYMBOL_ERROR);
        } else if (leftValue > rightValue) {
            showErrorHint(true, HINT_TYPE_VALUE_ERROR);
        } else {
            showErrorHint(false, HINT_TYPE_SYMBOL_ERROR);
        }
    }

    /**
     * 显示和隐藏错误提示框
     *
     * @param show 是否显示错误提示框
     * @param type 进行什么类型的展示
     */
    private void showErrorHint(boolean show, int type) {
        // Showing gives both fields the error color and picks the message by type, and any other
        // type leaves errorHint unchanged. Hiding restores the normal text color and hides the
        // line.
        if (show) {
            leftEditor.setTextColor(IFUIConstants.TEXT_COLOR_ERROR_HINT);
            rightEditor.setTextColor(IFUIConstants.TEXT_COLOR_ERROR_HINT);
            switch (type) {
                case HINT_TYPE_SYMBOL_ERROR:
                    errorHint.setVisibility(VISIBLE);
                    String changeOperatorSmaller = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr__change_operator_smaller"));
                    errorHint.setText(changeOperatorSmaller);
                    break;
                case HINT_TYPE_VALUE_ERROR:
                    errorHint.setVisibility(VISIBLE);
                    String frontValueSmallerRearValue = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_front_value_smaller_rear_value"));
                    errorHint.setText(frontValueSmallerRearValue);
                    break;
                default:
                    break;
            }
        } else {
            leftEditor.setTextColor(IFUIConstants.TEXT_COLOR_EDITOR);
            rightEditor.setTextColor(IFUIConstants.TEXT_COLOR_EDITOR);
            errorHint.setVisibility(GONE);
        }
    }

    @Override
    public void setWaterMark(String waterMark) {
        // The same placeholder text appears in both fields.
        leftEditor.setHint(waterMark);
        rightEditor.setHint(waterMark);
    }

    @Override
    public void getFocus() {
        // Focus goes to the left field only.
        if (leftEditor != null) {
            leftEditor.requestFocus();
        }
    }

    /**
     * Calls the inherited hideInputMethod once for each field, since either one may hold the
     * keyboard.
     */
    public void hideKeyboard() {
        hideInputMethod(leftEditor);
        hideInputMethod(rightEditor);
    }
}
