/*
 * Shows a date parameter editor in one of three modes: a single date, a start/end range, or a year
 * plus quarter. Tapping a date block opens a bottom panel holding a toolbar and a picker, and
 * loads that block's stored date into the picker. OK copies the picker's values into the DateInfo
 * of the active block, then refreshText renders both DateInfo objects through the tokens that
 * setFormat parsed. The chosenFirst flag, the two DateInfo objects and bottomLayout's visibility
 * are shared by all the click listeners. setFormat must be given a non-null format before picker
 * show types or label text can be produced.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.utils.CustomDatePicker;
import com.fr.android.parameter.utils.QuarterPicker;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreDateEditor4BI extends CoreBaseEditor {
    /**
     * Mode passed to the constructor. Only RANGE builds the second block and the error hint, and
     * only QUARTER swaps in the quarter picker and changes both the rendered text and the JSON
     * shape.
     */
    public static final int EDITOR_MODE_SINGLE = 0;
    public static final int EDITOR_MODE_RANGE = 1;
    public static final int EDITOR_MODE_QUARTER = 2;

    /**
     * Token kinds that map assigns and generateText switches on; TYPE_DELIMITER tokens are copied
     * into the output unchanged.
     */
    private static final int TYPE_YEAR = 0;
    private static final int TYPE_MONTH = 1;
    private static final int TYPE_DAY = 2;
    private static final int TYPE_DELIMITER = 7;

    /**
     * A year token of length YYYY_LEN prints the full year, and any other year token prints the
     * last two digits. YY_LEN (2) is reused as the length of zero-padded month and day tokens.
     * Values below DEC_MAX get a leading zero.
     */
    private static final int YYYY_LEN = 4;
    private static final int YY_LEN = 2;
    private static final int DEC_MAX = 10;

    /**
     * Show types that getShowType4Date derives from the letters in format; each one is passed to
     * customDatePicker.setShowType.
     */
    public static final int NO_DAY = 0;
    public static final int NO_MONTH = 1;
    public static final int NO_YEAR = 2;
    public static final int DAY_ONLY = 3;
    public static final int MONTH_ONLY = 4;
    public static final int YEAR_ONLY = 5;
    public static final int YEAR_QUARTER = 6;
    public static final int DEFAULT_TYPE = 100;

    // ui
    private LinearLayout firstDateBlock;
    private LinearLayout secondDateBlock;
    private TextView firstEditorValueLabel;
    private TextView secondEditorValueLabel;
    private TextView firstEditorNameLabel;
    private TextView secondEditorNameLabel;
    private TextView errorHint;
    /**
     * True while the first block is being edited. OK writes into firstDateInfo when true and into
     * secondDateInfo otherwise, and the flag also picks which name label feeds the toolbar title.
     */
    private boolean chosenFirst = true;
    private ImageView line1;
    private ImageView line2;
    private LinearLayout root;
    /**
     * Panel holding the separator lines, the toolbar and the picker. Its VISIBLE/GONE state
     * doubles as the "picker open" flag in the block click listeners.
     */
    private LinearLayout bottomLayout;
    private RelativeLayout toolBar;
    private TextView toolbarTitle;
    private TextView okButton;
    private TextView cancelButton;
    private CustomDatePicker customDatePicker;
    private QuarterPicker quarterPicker;

    // data
    private String date;
    private String format;
    /**
     * Runs of identical characters cut from format by convertFormat, e.g. "yyyy-MM-dd" becomes
     * ["yyyy", "-", "MM", "-", "dd"].
     */
    private ArrayList<String> formatStr = new ArrayList<String>();
    private DateInfo firstDateInfo = new DateInfo();
    private DateInfo secondDateInfo = new DateInfo();
    /**
     * Text of the last accepted dates. In range mode they change only when the start is not after
     * the end.
     */
    private String firstDate;
    private String secondDate;

    private int editorMode = -1;
    /**
     * Maps a format token to its kind. The localized year, month and day unit strings are
     * registered as delimiters.
     */
    private Map<String, Integer> map = new HashMap<String, Integer>();

    /**
     * A zero field means "not set". month is 1-based, unlike the picker's 0-based month, and
     * quarter is only filled in quarter mode.
     */
    private class DateInfo {
        public int year;
        public int month;
        public int quarter;
        public int day;

        public void reset() {
            year = 0;
            quarter = 0;
            month = 0;
            day = 0;
        }
    }

    /**
     * The order matters: initMap needs getContext, so it runs after super. initTimePicker reads
     * toolbarTitle and firstEditorNameLabel, which are built in initWidget. initLayout needs the
     * widgets and the picker. initListener attaches to the blocks that initLayout creates.
     */
    public CoreDateEditor4BI(Context context, int editorMode) {
        super(context);
        this.editorMode = editorMode;
        initMap();
        initWidget(context);
        initTimePicker(context);
        initLayout(context);
        initListener(context);
        addView(root);
    }

    private void initWidget(Context context) {
        // A 40dp height shared by all four name and value labels.
        int editorHigh = IFHelper.dip2px(getContext(), 40);

        firstEditorNameLabel = generateDateNameLabel(context);
        firstEditorNameLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, editorHigh));
        firstEditorValueLabel = generateDateValueLabel(context);
        firstEditorValueLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, editorHigh));

        secondEditorNameLabel = generateDateNameLabel(context);
        secondEditorNameLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, editorHigh));
        secondEditorValueLabel = generateDateValueLabel(context);
        secondEditorValueLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editorHigh));

        // Warns that the start must not be after the end. It is attached to root only in range
        // mode, starts GONE and is toggled by showErrorHint.
        errorHint = new TextView(context);
        errorHint.setGravity(Gravity.CENTER);
        String ensureFirstTimeSmaller = context.getString(IFResourceUtil.getStringId(context, "fr_ensure_first_time_smaller"));
        errorHint.setText(ensureFirstTimeSmaller);
        errorHint.setTextSize(16);
        errorHint.setTextColor(IFUIConstants.TEXT_COLOR_ERROR_HINT);
        errorHint.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_error_hint_bg"));
        LinearLayout.LayoutParams errorHintLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 32));
        int errorHintMargin = IFHelper.dip2px(context, 10);
        errorHintLp.setMargins(errorHintMargin, errorHintMargin, errorHintMargin, 0);
        errorHint.setLayoutParams(errorHintLp);
        errorHint.setVisibility(GONE);

        line1 = new ImageView(context);
        line1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 1)));
        line1.setBackgroundColor(Color.LTGRAY);

        line2 = new ImageView(context);
        line2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 1)));
        line2.setBackgroundColor(Color.LTGRAY);

        // The toolbar is built here but only attached to bottomLayout in initLayout.
        initToolBar(context);
    }

    /**
     * Cancel is pinned to the left, the title is centered and OK is pinned to the right, each with
     * 16dp of outer padding.
     */
    private void initToolBar(final Context context) {
        toolBar = new RelativeLayout(context);
        toolBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(getContext(), 40)));

        toolbarTitle = new TextView(context);
        toolbarTitle.setGravity(Gravity.CENTER);
        toolbarTitle.setTextSize(17);
        toolbarTitle.setTextColor(IFUIConstants.TEXT_COLOR_EDITOR);
        RelativeLayout.LayoutParams toolbarTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        toolbarTitleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolbarTitle.setLayoutParams(toolbarTitleLp);//添加居中

        String confirmSure = context.getString(IFResourceUtil.getStringId(context, "fr_confirm_sure"));
        okButton = new TextView(context);
        okButton.setText(confirmSure);
        okButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        okButton.setTextSize(16);
        okButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLp.addRule(RelativeLayout.CENTER_VERTICAL);
        okButton.setPadding(0, 0, IFHelper.dip2px(context, 16), 0);
        okButton.setLayoutParams(buttonLp);

        cancelButton = new TextView(context);
        String cancelStr = context.getString(IFResourceUtil.getStringId(context, "fr_cancel"));
        cancelButton.setText(cancelStr);
        cancelButton.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        cancelButton.setTextSize(16);
        cancelButton.setGravity(Gravity.CENTER);
        buttonLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonLp.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelButton.setPadding(IFHelper.dip2px(context, 16), 0, 0, 0);
        cancelButton.setLayoutParams(buttonLp);

        toolBar.addView(cancelButton);
        toolBar.addView(toolbarTitle);
        toolBar.addView(okButton);
    }

    private TextView generateDateNameLabel(Context context) {
        TextView nameLabel = new TextView(context);
        nameLabel.setGravity(Gravity.CENTER_VERTICAL);
        nameLabel.setTextSize(17);
        nameLabel.setTextColor(IFUIConstants.TEXT_COLOR_EDITOR);
        nameLabel.setPadding(IFHelper.dip2px(context, 16), 0, 0, 0);
        return nameLabel;
    }

    /**
     * The later setPadding call (20dp) replaces the earlier 15dp one. The fr_no_limitation hint
     * shows whenever the text is empty, as after reset or when generateText returns "".
     */
    private TextView generateDateValueLabel(Context context) {
        TextView dataTextView = new TextView(context);
        dataTextView.setPadding(IFHelper.dip2px(context, 15), 0, 0, 0);
        dataTextView.setGravity(Gravity.CENTER_VERTICAL);
        dataTextView.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
        dataTextView.setTextSize(14);
        dataTextView.setPadding(IFHelper.dip2px(context, 20), 0, 0, 0);
        String noLimitation = context.getString(IFResourceUtil.getStringId(context, "fr_no_limitation"));
        dataTextView.setHint(noLimitation);
        return dataTextView;
    }

    private void initTimePicker(Context context) {
        // No name has been set yet, so the title starts empty; setFirstEditorName fills it in
        // later.
        chosenFirst = true;
        toolbarTitle.setText(firstEditorNameLabel.getText());

        customDatePicker = new CustomDatePicker(context);
        customDatePicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 214)));
        customDatePicker.setCalendarViewShown(false);

        // Created in every mode, but setPickerMode adds it to bottomLayout only in quarter mode.
        quarterPicker = new QuarterPicker(context);
        quarterPicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, 214)));

        // firstDateInfo is still all zero here, so init receives year 0, month -1, day 0. Real
        // dates arrive later through updateDate.
        customDatePicker.init(firstDateInfo.year, firstDateInfo.month - 1, firstDateInfo.day, null);
    }

    private void initListener(final Context context) {
        initToolbarButtonClickListener();

        firstDateBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is reloaded only when the panel is closed or the second block was
                // active. Tapping the already open first block therefore keeps unconfirmed picker
                // edits. An incomplete firstDateInfo moves the picker to today instead.
                if (bottomLayout.getVisibility() == GONE || !chosenFirst) {
                    chosenFirst = true;
                    if (firstDateInfo.year != 0 && firstDateInfo.month != 0 && firstDateInfo.day != 0) {
                        // The picker takes a 0-based month, so a stored month of 7 is passed as 6.
                        customDatePicker.updateDate(firstDateInfo.year, firstDateInfo.month - 1, firstDateInfo.day);
                    } else {
                        resetDatePickerSetting();
                    }
                }
                chosenFirst = true;
                toolbarTitle.setText(firstEditorNameLabel.getText());
                bottomLayout.setVisibility(VISIBLE);
                // Moves the focused border to this block and clears it from the second block,
                // which exists only in range mode.
                firstDateBlock.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_focused"));
                if (secondDateBlock != null) {
                    secondDateBlock.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_normal"));
                }
            }
        });

        // secondDateBlock exists only in range mode, so the second listener is attached only then.
        if (secondDateBlock != null) {
            secondDateBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the first block's logic: reload when the panel is closed or focus is
                    // moving here from the first block.
                    if (bottomLayout.getVisibility() == GONE || chosenFirst) {
                        chosenFirst = false;
                        if (secondDateInfo.year != 0 && secondDateInfo.month != 0 && secondDateInfo.day != 0) {
                            customDatePicker.updateDate(secondDateInfo.year, secondDateInfo.month - 1, secondDateInfo.day);
                        } else {
                            resetDatePickerSetting();
                        }
                    }
                    chosenFirst = false;
                    toolbarTitle.setText(secondEditorNameLabel.getText());
                    bottomLayout.setVisibility(VISIBLE);
                    firstDateBlock.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_normal"));
                    secondDateBlock.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_focused"));
                }
            });
        }
    }

    private void initToolbarButtonClickListener() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies from the picker that matches the mode into the active block's DateInfo.
                // For example, picker month 0 (January) is stored as 1. In quarter mode month and
                // day are left untouched.
                DateInfo dateInfo = chosenFirst ? firstDateInfo : secondDateInfo;
                if (editorMode == EDITOR_MODE_QUARTER) {
                    dateInfo.year = quarterPicker.getYear();
                    dateInfo.quarter = quarterPicker.getQuarter();
                } else {
                    dateInfo.year = customDatePicker.getYear();
                    dateInfo.month = customDatePicker.getMonth() + 1;
                    dateInfo.day = customDatePicker.getDayOfMonth();
                }
                // The panel is hidden and the labels re-rendered before doWhenEdited runs, so it
                // sees the new text and date.
                bottomLayout.setVisibility(GONE);
                refreshText();
                doWhenEdited();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the picker position without touching DateInfo. Because the panel is now
                // GONE, the next block tap reloads the stored date.
                bottomLayout.setVisibility(GONE);
            }
        });
    }

    /**
     * root stacks the first block, then in range mode the second block and the error hint, and
     * finally bottomLayout. bottomLayout stacks a line, the toolbar, a line and the date picker.
     */
    private void initLayout(Context context) {
        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.addView(line1);
        bottomLayout.addView(toolBar);
        bottomLayout.addView(line2);
        bottomLayout.addView(customDatePicker);
        // With MATCH_PARENT height, bottom gravity pushes the toolbar and picker to the bottom of
        // the remaining space.
        bottomLayout.setGravity(Gravity.BOTTOM);

        root = new LinearLayout(context);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);

        firstDateBlock = new LinearLayout(context);
        firstDateBlock.setOrientation(LinearLayout.HORIZONTAL);
        // Starts focused, matching the initial chosenFirst = true.
        firstDateBlock.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_focused"));
        firstDateBlock.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        firstDateBlock.addView(firstEditorNameLabel);
        firstDateBlock.addView(firstEditorValueLabel);
        root.addView(firstDateBlock);

        if (editorMode == EDITOR_MODE_RANGE) {
            secondDateBlock = new LinearLayout(context);
            secondDateBlock.setOrientation(LinearLayout.HORIZONTAL);
            secondDateBlock.setBackgroundResource(IFResourceUtil.getDrawableId(context, "fr_border_bg_normal"));
            secondDateBlock.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            secondDateBlock.addView(secondEditorNameLabel);
            secondDateBlock.addView(secondEditorValueLabel);
            root.addView(secondDateBlock);

            root.addView(errorHint);
        }

        root.addView(bottomLayout);
    }

    private void resetDatePickerSetting() {
        // Reads today's year, month and day by formatting one timestamp with three patterns in the
        // default time zone. A month text of "07" becomes 7 and is passed to the picker as 6.
        long current = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(formatter.format(current));
        formatter.applyPattern("MM");
        int month = Integer.parseInt(formatter.format(current));
        formatter.applyPattern("dd");
        int day = Integer.parseInt(formatter.format(current));
        customDatePicker.updateDate(year, month - 1, day);
    }

    /**
     * In quarter mode the date picker is taken out of bottomLayout and the quarter picker is
     * appended in its place.
     */
    private void setPickerMode() {
        if (editorMode == EDITOR_MODE_QUARTER) {
            bottomLayout.removeView(customDatePicker);
            bottomLayout.addView(quarterPicker);
        }
        setPickerShowType();
    }

    /**
     * 显示datePicker类型
     */
    private void setPickerShowType() {
        // Passes the show type derived from format to the date picker.
        if (editorMode == EDITOR_MODE_QUARTER) {
            customDatePicker.setShowType(getShowType4Date());
        }
        customDatePicker.setShowType(getShowType4Date());
    }

    /**
     * Decides by which of the case-sensitive letters y, M, d and Q appear in format. "yyyy-MM" has
     * y and M but no d, giving NO_DAY. "yyyyQ" has y and Q but no M, giving YEAR_QUARTER. A format
     * with none of y, M or d gives DEFAULT_TYPE. A null format throws here.
     */
    private int getShowType4Date() {
        if (format.contains("y")) {
            if (format.contains("M")) {
                if (format.contains("d")) {
                    return DEFAULT_TYPE;
                } else {
                    return NO_DAY;
                }
            } else {
                if (format.contains("Q")) {
                    return YEAR_QUARTER;
                } else {
                    if (format.contains("d")) {
                        return NO_MONTH;
                    } else {
                        return YEAR_ONLY;
                    }
                }
            }
        } else {
            if (format.contains("M")) {
                if (format.contains("d")) {
                    return NO_YEAR;
                } else {
                    return MONTH_ONLY;
                }
            } else {
                if (format.contains("d")) {
                    return DAY_ONLY;
                } else {
                    return DEFAULT_TYPE;
                }
            }
        }
    }

    private void initMap() {
        // Localized unit strings from the fr_yy, fr_mm and fr_dd resources, registered below as
        // delimiters.
        String year = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_yy"));
        String month = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_mm"));
        String day = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_dd"));

        map.put("yyyy", TYPE_YEAR);
        map.put("yy", TYPE_YEAR);
        map.put("MM", TYPE_MONTH);
        map.put("M", TYPE_MONTH);
        map.put("dd", TYPE_DAY);
        map.put("d", TYPE_DAY);

        // generateText copies tokens missing from map verbatim anyway, so delimiters render the
        // same either way. A token such as "yyy" has no entry and is printed as literal letters.
        map.put(" ", TYPE_DELIMITER);
        map.put("/", TYPE_DELIMITER);
        map.put("-", TYPE_DELIMITER);
        map.put(":", TYPE_DELIMITER);
        map.put(year, TYPE_DELIMITER);
        map.put(month, TYPE_DELIMITER);
        map.put(day, TYPE_DELIMITER);
        map.put(".", TYPE_DELIMITER);
    }

    /**
     * 解析format
     */
    private void convertFormat() {
        formatStr.clear();
        // A blank format leaves formatStr empty, and generateText then renders every non-quarter
        // date as "".
        if (IFStringUtils.isNotBlank(format)) {
            char[] formatChar = format.toCharArray();
            int index = 0;
            int len = format.length();
            while (index < len) {
                String tmpstr = getStr(formatChar, index);
                formatStr.add(tmpstr);
                // getStr returns at least one character for an in-range index, so index always
                // advances and each character is consumed exactly once.
                index += tmpstr.length();
            }
        } else {
            IFLogger.error("empty format");
        }
    }

    /**
     * Returns the run of the character at index, e.g. chars "yyyy-MM" at index 5 give "MM". An
     * out-of-range index or null array gives " ".
     */
    private String getStr(char[] chars, int index) {
        if (chars == null || index < 0 || index >= chars.length) {
            return " ";
        }
        char ch = chars[index];
        String strStack = String.valueOf(ch);
        for (int i = 1; i + index < chars.length; i++) {
            if (IFComparatorUtils.equals(chars[i + index], ch)) {
                strStack += ch;
            } else {
                break;
            }
        }
        return strStack;
    }

    /**
     * Outside quarter mode, any zero field yields "" so the block shows its hint. Otherwise the
     * tokens are concatenated, e.g. 2023/7/5 with "yy/M/dd" renders "23/7/05". Quarter mode joins
     * the year, the year unit, the quarter and the quarter unit, without the zero check.
     */
    private String generateText(DateInfo dateInfo) {
        String value = "";
        if (editorMode != EDITOR_MODE_QUARTER) {
            if (dateInfo.year == 0 || dateInfo.month == 0 || dateInfo.day == 0) {
                return "";
            }
            for (int i = 0; i < formatStr.size(); i++) {
                String reg = formatStr.get(i);
                if (!map.containsKey(reg)) {
                    value += reg;
                    continue;
                }

                switch (map.get(reg)) {
                    case TYPE_YEAR:
                        value += getYear(reg, dateInfo);
                        break;
                    case TYPE_MONTH:
                        value += getMonth(reg, dateInfo);
                        break;
                    case TYPE_DAY:
                        value += getDay(reg, dateInfo);
                        break;
                    case TYPE_DELIMITER:
                        value += reg;
                        break;
                    default:
                        break;
                }
            }
        } else {
            String year = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_yy"));
            String quarter = getContext().getString(IFResourceUtil.getStringId(getContext(), "fr_quarter"));
            value = dateInfo.year + year + dateInfo.quarter + quarter;
        }
        return value;
    }

    /**
     * A four-character token prints the whole year. Any other token drops the first two digits, so
     * 2023 becomes "23".
     */
    private String getYear(String yearReg, DateInfo dateInfo) {
        if (yearReg.length() == YYYY_LEN) {
            return dateInfo.year + "";
        } else {
            return (dateInfo.year + "").substring(2);
        }
    }

    /**
     * "MM" zero-pads, so 7 becomes "07", while "M" prints "7". Longer runs such as "MMM" are not
     * in map and never reach here.
     */
    private String getMonth(String monReg, DateInfo dateInfo) {
        if (monReg.length() == YY_LEN) {
            return convertStr(dateInfo.month);
        } else {
            return dateInfo.month + "";
        }
    }

    private String getDay(String dayReg, DateInfo dateInfo) {
        if (dayReg.length() == YY_LEN) {
            return convertStr(dateInfo.day);
        } else {
            return dateInfo.day + "";
        }
    }

    /**
     * Range mode renders both labels, joins them with "~" and then validates the order; an unset
     * end gives e.g. "2023-07-05~". Single and quarter modes render only the first label.
     */
    private void refreshText() {
        if (editorMode == EDITOR_MODE_RANGE) {
            String startDate = generateText(firstDateInfo);
            String endDate = generateText(secondDateInfo);
            firstEditorValueLabel.setText(startDate);
            secondEditorValueLabel.setText(endDate);
            date = startDate + "~" + endDate;
            checkAndUpdateInputValue();
        } else {
            date = generateText(firstDateInfo);
            firstEditorValueLabel.setText(date);
        }
    }

    /**
     * When the start is after the end, firstDate and secondDate keep their previous values and the
     * error hint is shown instead.
     */
    private void checkAndUpdateInputValue() {
        if (editorMode == EDITOR_MODE_RANGE) {
            if (compareDate(firstDateInfo, secondDateInfo) <= 0) {
                firstDate = generateText(firstDateInfo);
                secondDate = generateText(secondDateInfo);
                showErrorHint(false);
            } else {
                showErrorHint(true);
            }
        } else {
            firstDate = generateText(firstDateInfo);
        }
    }

    /**
     * Recolors both value labels and toggles errorHint. These views are only on screen in range
     * mode.
     */
    private void showErrorHint(boolean showError) {
        if (showError) {
            firstEditorValueLabel.setTextColor(IFUIConstants.TEXT_COLOR_ERROR_HINT);
            secondEditorValueLabel.setTextColor(IFUIConstants.TEXT_COLOR_ERROR_HINT);
            errorHint.setVisibility(VISIBLE);
        } else {
            firstEditorValueLabel.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
            secondEditorValueLabel.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
            errorHint.setVisibility(GONE);
        }
    }

    /**
     * 比较时间
     *
     * @return 大于返回正数 等于返回0 小于返回负数
     */
    private int compareDate(DateInfo date1, DateInfo date2) {
        // Returns a positive, zero or negative result like a comparator. If either year is 0 the
        // result is -1, so an unset side never triggers the range error. Otherwise fields are
        // compared as differences in the order year, quarter, month, day: 2023-07-05 against
        // 2023-06-30 gives 7 - 6 = 1, which shows the error.
        if (date1 == null && date2 == null) {
            return 0;
        }
        if (date1 == null) {
            return -1;
        }
        if (date2 == null) {
            return 1;
        }
        if(date1.year != 0 && date2.year != 0) {
            if (date1.year != date2.year) {
                return date1.year - date2.year;
            }
            if (date1.quarter != date2.quarter) {
                return date1.quarter - date2.quarter;
            }
            if (date1.month != date2.month) {
                return date1.month - date2.month;
            }
            return date1.day - date2.day;
        }
        return -1;
    }

    /**
     * Left-pads one-digit values: 5 becomes "05" and 12 stays "12".
     */
    private String convertStr(int n) {
        if (n < DEC_MAX) {
            return "0" + n;
        } else {
            return "" + n;
        }
    }

    //==========================================================公共方法============================================================

    public void setFormat(String formatStr) {
        // setPickerMode reads format, so the field is assigned first. Labels are not re-rendered
        // here; new tokens take effect at the next refreshText, for example through getDate.
        this.format = formatStr;
        setPickerMode();
        convertFormat();
    }

    public void setFirstDateValue(long timeInMs) {
        // Splits the timestamp into year, month and day in the default time zone. In quarter mode
        // only the year is taken, and the stored quarter keeps its previous value.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        firstDateInfo.year = Integer.parseInt(formatter.format(timeInMs));
        if (editorMode != EDITOR_MODE_QUARTER) {
            formatter.applyPattern("MM");
            firstDateInfo.month = Integer.parseInt(formatter.format(timeInMs));
            formatter.applyPattern("dd");
            firstDateInfo.day = Integer.parseInt(formatter.format(timeInMs));
            customDatePicker.updateDate(firstDateInfo.year, firstDateInfo.month - 1, firstDateInfo.day);
        } else {
            quarterPicker.setYear(firstDateInfo.year);
        }
        refreshText();
    }

    /**
     * Takes a 1-based month. The shared picker is moved to this date whichever block is active.
     */
    public void setFirstDateValue(int year, int month, int day, int quarter) {
        firstDateInfo.year = year;
        firstDateInfo.month = month;
        firstDateInfo.day = day;
        firstDateInfo.quarter = quarter;
        if (editorMode != EDITOR_MODE_QUARTER) {
            customDatePicker.updateDate(firstDateInfo.year, firstDateInfo.month - 1, firstDateInfo.day);
        } else {
            quarterPicker.setYear(firstDateInfo.year);
            quarterPicker.setQuarter(firstDateInfo.quarter);
        }
        refreshText();
    }

    /**
     * Unlike the long overload below, this always moves the shared picker to the second date, even
     * while the first block is active.
     */
    public void setSecondDateValue(int year, int month, int day, int quarter) {
        secondDateInfo.year = year;
        secondDateInfo.month = month;
        secondDateInfo.day = day;
        secondDateInfo.quarter = quarter;
        if (editorMode != EDITOR_MODE_QUARTER) {
            customDatePicker.updateDate(secondDateInfo.year, secondDateInfo.month - 1, secondDateInfo.day);
        } else {
            quarterPicker.setYear(secondDateInfo.year);
            quarterPicker.setQuarter(secondDateInfo.quarter);
        }
        refreshText();
    }

    /**
     * Fills month and day in every mode. The picker moves only while the second block is active,
     * so an open first-block picker is not overwritten.
     */
    public void setSecondDateValue(long timeInMs) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        secondDateInfo.year = Integer.parseInt(formatter.format(timeInMs));
        formatter.applyPattern("MM");
        secondDateInfo.month = Integer.parseInt(formatter.format(timeInMs));
        formatter.applyPattern("dd");
        secondDateInfo.day = Integer.parseInt(formatter.format(timeInMs));
        if (!chosenFirst) {
            customDatePicker.updateDate(secondDateInfo.year, secondDateInfo.month - 1, secondDateInfo.day);
        }
        refreshText();
    }

    public void setFirstEditorName(String name) {
        if (firstEditorNameLabel != null) {
            firstEditorNameLabel.setText(name);
            // The toolbar title follows the active block, so it is updated only when this block is
            // the one being edited.
            if (chosenFirst) {
                toolbarTitle.setText(name);
            }
        }
    }

    public void setSecondEditorLabel(String name) {
        if (secondEditorNameLabel != null) {
            secondEditorNameLabel.setText(name);
            if (!chosenFirst) {
                toolbarTitle.setText(name);
            }
        }
    }

    /**
     * Returns the rendered text, not the hint, so an unset date gives "".
     */
    public String getFirstDateValue() {
        return String.valueOf(firstEditorValueLabel.getText());
    }

    public String getSecondDateValue() {
        return String.valueOf(secondEditorValueLabel.getText());
    }

    /**
     * Range mode produces {"start":{year,month,day},"end":{year,month,day}}, quarter mode
     * {year,quarter}, and single mode {year,month,day}. Unset fields are written as 0. A
     * JSONException is only logged, and the partly filled object is still returned.
     */
    public JSONObject getValueJSON() {
        JSONObject object = new JSONObject();
        if (IFComparatorUtils.equals(editorMode, EDITOR_MODE_RANGE)) {
            JSONObject start = new JSONObject();
            JSONObject end = new JSONObject();
            try {
                start.put("year", firstDateInfo.year);
                start.put("month", firstDateInfo.month);
                start.put("day", firstDateInfo.day);
                end.put("year", secondDateInfo.year);
                end.put("month", secondDateInfo.month);
                end.put("day", secondDateInfo.day);
                object.put("start", start);
                object.put("end", end);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        } else if (IFComparatorUtils.equals(editorMode, EDITOR_MODE_QUARTER)) {
            try {
                object.put("year", firstDateInfo.year);
                object.put("quarter", firstDateInfo.quarter);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        } else {
            try {
                object.put("year", firstDateInfo.year);
                object.put("month", firstDateInfo.month);
                object.put("day", firstDateInfo.day);
            } catch (JSONException e) {
                IFLogger.error(e.getMessage());
            }
        }
        return object;
    }

    /**
     * Re-renders from DateInfo first, so the result reflects the current format even if setFormat
     * came after the values were set.
     */
    public String getDate() {
        refreshText();
        return date;
    }

    /**
     * Clears the labels, the cached strings and both DateInfo objects, then closes the panel. The
     * pickers, chosenFirst, the block borders and date stay as they were until the next
     * refreshText.
     */
    public void reset() {
        firstEditorValueLabel.setText("");
        secondEditorValueLabel.setText("");
        firstDate = "";
        secondDate = "";

        firstDateInfo.reset();
        secondDateInfo.reset();

        bottomLayout.setVisibility(GONE);
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public String getValue() {
        // Delegates to getDate, so reading the value also refreshes the labels and the range
        // check.
        return getDate();
    }

    @Override
    public void setWaterMark(String waterMark) {
        // Replaces the fr_no_limitation hint set in generateDateValueLabel on both value labels.
        firstEditorValueLabel.setHint(waterMark);
        if (secondEditorValueLabel != null) {
            secondEditorValueLabel.setHint(waterMark);
        }
    }
}
