/*
 * Keeps all options in an IFParaDataList and shows a filtered subset, shownUnits, in a ListView
 * under a search bar. Every change to the data or to the search state goes through refresh, which
 * rebuilds shownUnits and notifies UnitAdapter. The adapter may prepend an add-custom row, so
 * click positions are shifted back before indexing shownUnits. A click updates selection on the
 * shared unit objects, then reports through doWhenEdited and through either itemClickListener
 * (multi choice) or chooseListener (single choice). The search bar is given this editor and the
 * cover view laid over the list.
 */
package com.fr.android.parameter.ui.widget.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.parameter.data.IFParaDataList;
import com.fr.android.parameter.data.IFParaDataUnit;
import com.fr.android.parameter.ui.uitools.IFParaSearchBar;
import com.fr.android.parameter.ui.uitools.IFParaSearchBar4Pad;
import com.fr.android.parameter.ui.uitools.IFParaSearchBar4Phone;
import com.fr.android.parameter.ui.uitools.IFParaTitle;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.utils.IFContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框、单选按钮组、复选按钮组、下拉复选框的选项列表。单选时点一项即选中并返回,
 * 多选时点选切换。允许自定义值时, 搜索不到的输入可作为新选项加入。
 */
public class CoreListEditor extends CoreChooseEditor implements AdapterView.OnItemClickListener {

    /**
     * Row height in dp, converted with dip2px in getView.
     */
    private static final int ROW_HEIGHT = 48;

    private IFParaDataList dataList = new IFParaDataList();
    /**
     * Holds the same unit objects as dataList, so toggling selection on a shown unit changes
     * dataList too.
     */
    private List<IFParaDataUnit> shownUnits = new ArrayList<IFParaDataUnit>();
    private boolean multiChoice;
    private boolean customData;
    /**
     * Filtering applies only while searchStatus is true and input is non-empty.
     */
    private boolean searchStatus;
    private String input = "";
    private IFParaSearchBar searchBar;
    private ListView listView;
    private View coverView;
    private UnitAdapter adapter;

    public CoreListEditor(Context context, boolean multiChoice, boolean customData) {
        super(context);
        this.multiChoice = multiChoice;
        this.customData = customData;
        setOrientation(VERTICAL);
        // The flags are passed to dataList as well, and the delimiter stays a comma until
        // setDelimiter replaces it.
        dataList.setParams(customData, multiChoice);
        dataList.setDelimiter(",");

        searchBar = IFContextManager.isPad() ? new IFParaSearchBar4Pad(context) : new IFParaSearchBar4Phone(context);
        searchBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(searchBar);

        // The frame stacks the cover view over the list; the cover is added second so it draws on
        // top, and it starts hidden.
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView = new ListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setBackgroundColor(Color.WHITE);
        adapter = new UnitAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        coverView = new View(context);
        coverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        coverView.setBackgroundColor(IFUIConstants.COVER_VIEW_COLOR);
        coverView.setVisibility(GONE);
        frame.addView(listView);
        frame.addView(coverView);
        addView(frame);

        // Hands this editor and the cover view to the search bar.
        searchBar.setInputWatcher(context, this);
        searchBar.setCoverView(coverView);
    }

    public void setDelimiter(String delimiter) {
        dataList.setDelimiter(delimiter);
    }

    public void setTitleBar(IFParaTitle title) {
        searchBar.setTitle(title);
    }

    /**
     * 替换全部选项, 已选的值按显示值或真实值重新选中, 不在选项中的值在允许自定义时作为自定义选项保留
     */
    public void setUnits(List<IFParaDataUnit> units, List<String> selectedValues) {
        // Example: units A and B, selected ["C"], custom allowed, single choice. C is not found,
        // so the selection is cleared and C is inserted, selected, at index 0, giving C, A, B.
        // Each custom value goes to index 0, so in multi choice ["X", "Y"] ends as Y, X, A, B.
        // Without custom data an unmatched value is dropped.
        dataList.clearList();
        for (IFParaDataUnit unit : units) {
            dataList.addUnit(unit);
        }
        for (String selected : selectedValues) {
            // Empty entries are skipped, so they never become custom options.
            if (IFStringUtils.isEmpty(selected)) {
                continue;
            }
            if (!dataList.setSelectedUnit(selected) && customData) {
                IFParaDataUnit custom = new IFParaDataUnit(selected, selected, true);
                if (!multiChoice) {
                    dataList.cleanSelected();
                }
                custom.setSelected(true);
                dataList.addUnit(0, custom);
            }
        }
        refresh();
    }

    /**
     * Returns the display text of the selection, while getValue returns the real values; dataList
     * builds both.
     */
    public String getText() {
        return dataList.getText();
    }

    @Override
    public String getValue() {
        return dataList.getValue();
    }

    @Override
    public void setValue(String value) {
        // Only updates the selection and the list; unlike clean, it does not call doWhenEdited.
        dataList.setSelectedUnit(value);
        refresh();
    }

    @Override
    public void setWaterMark(String waterMark) {
    }

    @Override
    public void getFocus() {
        listView.requestFocus();
    }

    public void clean() {
        dataList.cleanSelected();
        refresh();
        // Clearing counts as a user edit, so the listener is told.
        doWhenEdited();
    }

    private void refresh() {
        shownUnits.clear();
        for (int i = 0; i < dataList.getSize(); i++) {
            IFParaDataUnit unit = dataList.get(i);
            // Case-sensitive substring test on the display text; for example, input "an" keeps
            // "Banana" but not "AN".
            if (!searchStatus || IFStringUtils.isEmpty(input) || unit.getText().contains(input)) {
                shownUnits.add(unit);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 搜索时, 允许自定义且没有同名选项的输入显示为第一行"添加"
     */
    private boolean showNewRow() {
        // Example: customData is on, search is active, and input "foo" matches no unit text. The
        // adapter then shows one extra first row, so getCount returns shownUnits.size() + 1.
        return searchStatus && customData && IFStringUtils.isNotEmpty(input) && !dataList.containsText(input);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the add row is shown, position 0 is that row and every other position is one past
        // its shownUnits index; for example, position 2 maps to shownUnits.get(1).
        if (showNewRow()) {
            if (position == 0) {
                addCustomUnit(input);
                return;
            }
            position--;
        }
        IFParaDataUnit unit = shownUnits.get(position);
        if (multiChoice) {
            // Multi choice toggles the unit in place and keeps the list open; itemClickListener is
            // told of each toggle.
            unit.setSelected(!unit.isSelected());
            adapter.notifyDataSetChanged();
            doWhenEdited();
            doWhenItemClicked();
        } else {
            // Single choice clears every unit, including ones hidden by the filter, before
            // selecting this one.
            dataList.cleanSelected();
            unit.setSelected(true);
            adapter.notifyDataSetChanged();
            doWhenEdited();
            if (chooseListener != null) {
                chooseListener.doAfterChoose();
            }
        }
    }

    /**
     * Reached only from the add row.
     */
    private void addCustomUnit(String text) {
        if (!multiChoice) {
            // In single choice the new custom unit must end up the only selection, so removeCustom
            // and cleanSelected run before it is added.
            dataList.removeCustom();
            dataList.cleanSelected();
        }
        IFParaDataUnit custom = new IFParaDataUnit(text, text, true);
        custom.setSelected(true);
        dataList.addUnit(0, custom);
        // Leaves search mode after adding; refresh is not called here directly.
        searchBar.exit();
        doWhenEdited();
        if (!multiChoice && chooseListener != null) {
            chooseListener.doAfterChoose();
        }
    }

    @Override
    public void applySearch(String input) {
        // Null becomes an empty string, so refresh and showNewRow never see null.
        this.input = input == null ? "" : input;
        if (IFStringUtils.isNotEmpty(this.input)) {
            // The cover is hidden as soon as text is typed; an empty input leaves it as it is.
            coverView.setVisibility(GONE);
        }
        refresh();
    }

    @Override
    public void enterSearch() {
        // Only sets the search state; the list is not refreshed until applySearch or exitSearch.
        searchStatus = true;
        input = "";
    }

    @Override
    public void exitSearch() {
        searchStatus = false;
        input = "";
        refresh();
    }

    private class UnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one row when showNewRow holds; getItem returns null for that row, and getView
            // uses the null to draw it as the add row.
            return shownUnits.size() + (showNewRow() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            if (showNewRow()) {
                return position == 0 ? null : shownUnits.get(position - 1);
            }
            return shownUnits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            // convertView is not reused, so every call builds a fresh row.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IFHelper.dip2px(context, ROW_HEIGHT)));
            int padding = IFHelper.dip2px(context, IFUIConstants.PADDING_HORIZONTAL);
            row.setPadding(padding, 0, padding, 0);

            TextView text = new TextView(context);
            // Zero width with weight 1 lets the text take the space left beside the check icon;
            // long text is cut with an ellipsis.
            LayoutParams textLp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            textLp.weight = 1;
            text.setLayoutParams(textLp);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setTextSize(IFUIConstants.TEXT_SIZE);
            row.addView(text);

            IFParaDataUnit unit = (IFParaDataUnit) getItem(position);
            if (unit == null) {
                text.setTextColor(IFUIConstants.TEXT_COLOR_BLUE);
                // The localized format string receives the typed input.
                text.setText(String.format(IFInternationalUtil.getString(context, "fr_para_add_custom"), input));
                return row;
            }
            text.setTextColor(IFUIConstants.TEXT_COLOR_DARK);
            text.setText(unit.getText());
            ImageView check = new ImageView(context);
            check.setLayoutParams(new LayoutParams(IFHelper.dip2px(context, 30), IFHelper.dip2px(context, 30)));
            // The icon depends on both mode and state: "many" icons for multi choice, "only" icons
            // for single choice, and "press" variants when selected.
            String icon = multiChoice ? (unit.isSelected() ? "icon_many_press" : "icon_many_normal")
                    : (unit.isSelected() ? "icon_only_press" : "icon_only_normal");
            check.setImageResource(IFResourceUtil.getDrawableId(context, icon));
            row.addView(check);
            return row;
        }
    }
}
