/*
 * Holds an ordered list of IFParaDataUnit entries and their selection state for a choice
 * parameter. In single-select mode getText and getValue return the first selected unit's text or
 * value; in multi-select mode they join every selected unit with the delimiter, so setDelimiter
 * must be called before a multi-selection is read. Selection is changed by text or value through
 * setSelectedUnit and deSelectUnit, and sort moves selected and then custom units to the front.
 * setParams should come before selection calls, because clearing in single-select mode depends on
 * the mode flag.
 */
package com.fr.android.parameter.data;

import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;

import java.util.ArrayList;

public class IFParaDataList {
	private ArrayList<IFParaDataUnit> list;
	
	private boolean multiSelect;
	private boolean customUnit;
	
	/**
	 * Appended after each selected item and trimmed once from the end; a null delimiter fails on
	 * that trim.
	 */
	private String delimiter;
	
	public IFParaDataList() {
		super();
		this.list = new ArrayList<IFParaDataUnit>();
	}

	public void setParams(boolean customUnit, boolean multiSelect) {
		this.customUnit = customUnit;
		this.multiSelect = multiSelect;
	}
	
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void addUnit(IFParaDataUnit unit) {
		list.add(unit);
	}
	
	public void addUnit(int position, IFParaDataUnit unit) {
		list.add(position, unit);
	}
	
	public void removeUnit(IFParaDataUnit unit) {
		list.remove(unit);
	}
	
	/**
	 * Positions at or past the end are ignored.
	 */
	public void removeUnit(int position) {
		if(list.size() > position) {
			list.remove(position);
		}
	}
	
	public void clearList() {
		list.clear();
	}
	
	public int getSize() {
		return this.list.size();
	}
	
	/**
	 * Description 获取已选列的内容
	 */
	public String getText() {
		int length = list.size();
		
		IFParaDataUnit unit = null;
		String result = "";
		for(int i = 0; i < length; i++) {
			unit = list.get(i);
			if(multiSelect) {
				if(unit.isSelected()) {
				    result += unit.getText() + this.delimiter;
				}
			} else {
				if(unit.isSelected()) {
					return unit.getText();
				}
			}
		}
		
		length = result.length();
		// Nothing selected, including single-select with no selection, yields "".
		if(length <= 0) {
		    return "";
		}else{
			// Selected A and B with delimiter "," build "A,B," and this trim gives "A,B".
			result = result.substring(0, length - this.delimiter.length());
		}
		return result;
	}
	
	/**
	 * Description 获取已选列的value
	 */
	public String getValue() {
		return getValue(false);
	}
	
  /**
	 * Description 获取已选列的value，isStringArray为true时每个值加上双引号
	 */
	public String getValue(boolean isStringArray) {
		int length = list.size();
		
		IFParaDataUnit unit = null;
		String result = "";
		// Quotes are added only in multi-select mode; the single-select branch returns the bare
		// value. Values 1 and 2 with delimiter ";" give "1";"2", each value quoted.
		String conn = isStringArray ? "\"" : "";
		for(int i = 0; i < length; i++) {
			unit = list.get(i);
			if(multiSelect) {
				if(unit.isSelected()) {
				    result += conn + unit.getValue() + conn + this.delimiter;
				}
			} else {
				if(unit.isSelected()) {
					return unit.getValue();
				}
			}
		}
		
		length = result.length();
		if(length <= 0) {
		    return "";
		}else{
			result = result.substring(0, length - this.delimiter.length());
		}
		return result;
	}
	
	public IFParaDataUnit get(int position) {
		// Returns null for positions at or past the end instead of throwing.
		if(position < list.size()) {
			return list.get(position);
		} else {
			return null;
		}
	}
	
	/**
	 * Description 判断是否有包含相应名称的数据
	 * @param text
	 */
	public boolean containsText(String text) {
		int length = list.size();
		IFParaDataUnit unit = null;
		for(int i = 0; i < length; i++) {
			unit = list.get(i);
			String iText = unit.getText();
		    if(IFComparatorUtils.equals(iText, text)) {
		    	return true;
		    }
		}
		return false;
	}
	
	/**
	 * Description 判断是否有包含相应值的数据
	 * @param value
	 */
	public boolean containsValue(String value) {
		int length = list.size();
		IFParaDataUnit unit = null;
		for(int i = 0; i < length; i++) {
			unit = list.get(i);
			String iValue = unit.getValue();
		    if(IFComparatorUtils.equals(iValue, value)) {
		    	return true;
		    }
		}
		return false;
	}
	
	/**
	 * Description 如果有数据的value和text都等于给定值，则返回true
	 * @param value
	 */
	public boolean contains(String value){		
		int length = list.size();
		IFParaDataUnit unit = null;
		for(int i = 0; i < length; i++) {
			unit = list.get(i);
			String iValue = unit.getValue();
			String iText = unit.getText();
		    // Matches only units whose value and text both equal the argument.
		    if(IFComparatorUtils.equals(iValue, value)
		    		&& IFComparatorUtils.equals(iText, value)) {
		    	return true;
		    }
		}
		return false;
	}
	
	/**
	 * 根据value和text的值，判断是否有列的value和text都与给定的值对应
	 * @param text
	 * @param value
	 */
	public boolean hasUnit(String text,String value){		
		int length = list.size();
		IFParaDataUnit unit = null;
		for(int i = 0; i < length; i++) {
			unit = list.get(i);
			String iValue = unit.getValue();
			String iText = unit.getText();
		    if(IFComparatorUtils.equals(iText, text)
		    		&& IFComparatorUtils.equals(iValue, value)) {
		    	return true;
		    }
		}
		return false;
	}
	
	/**
	 * Description 判断list中是否包含单位
	 * @param unit
	 */
	public boolean contains(IFParaDataUnit unit) {
		int length = list.size();
		IFParaDataUnit oUnit = null;
		for(int i = 0; i < length; i++) {
			oUnit = list.get(i);
		    if(IFComparatorUtils.equals(oUnit, unit)) {
		    	return true;
		    }
		}
		return false;
	}
	
	/**
	 * Description 将已选的值和自定义的值换位到列表的前面，自定义的值在最前
	 */
	public void sort() {
		// Moving element i to index 0 shifts only earlier elements, so each original element is
		// visited once. [A, B*, C*] becomes [B, A, C] and then [C, B, A]; selected units end up
		// first, in reverse order.
		int length = list.size();
		IFParaDataUnit unit = null;
		for(int i = 0; i < length; i++) {
			unit = list.get(i);
			if(unit.isSelected()){
				unit = list.get(i);
				list.remove(i);
				list.add(0, unit);
			}
		}
		// The second pass does the same for custom units, so they end up ahead of the selected
		// ones.
		for(int i = 0; i < length; i++) {
			unit = list.get(i);
			if(unit.isCustomed()){
				unit = list.get(i);
				list.remove(i);
				list.add(0, unit);
			}
		}
	}
	
	 /**
	 * Description 取消选择某个unit
	 * @param deSelectText
	 */
	public boolean deSelectUnit(String deSelectText){
		boolean deSelected = false;
		int length = list.size();
		for(int i = 0; i< length; i++){
			IFParaDataUnit iUnit = list.get(i);
			// Only the first unit with that text is deselected.
			if(IFComparatorUtils.equals(iUnit.getText(), deSelectText)){
				iUnit.setSelected(false);
				deSelected = true;
				break;
			}
		}
		return deSelected;
	}
	
	/**
	 * Description 选择某个unit
	 * @param selectText
	 */
	public boolean setSelectedUnit(String selectText){
		// A blank argument clears the selection and counts as success.
		if(IFStringUtils.isBlank(selectText)){
			//选择null（空）
			this.cleanSelected();
			return true;
		}
		
		if(!multiSelect){
    		//非多选列表，先取消已选择unit的选择
    		for(IFParaDataUnit iParaDataUnit : list){
    			iParaDataUnit.setSelected(false);
    		}
   	    }
		boolean selected = false;
		
		//先根据text找unit
		int length = list.size();
		for(int i = 0; i< length; i++){
			IFParaDataUnit iUnit = list.get(i);
			// Already-selected units are skipped. In multi-select mode a repeated text therefore
			// selects the next unit with that text, and falls through to value matching when none
			// is left.
			if(!iUnit.isSelected()){
				if(IFComparatorUtils.equals(iUnit.getText(), selectText)){
					iUnit.setSelected(true);
					selected = true;
					break;
				}
			}
		}
		
		// Value matching runs only when no unselected unit has the given text, so an argument
		// holding a stored value still finds its unit.
		if(!selected){
			//根据value找unit
			length = list.size();
			for(int i = 0; i< length; i++){
				IFParaDataUnit iUnit = list.get(i);
				if(!iUnit.isSelected()){
					if(IFComparatorUtils.equals(iUnit.getValue(), selectText)){
						iUnit.setSelected(true);
						selected = true;
						break;
					}
				}
			}
		}
		return selected;
	}
	
	/**
	 * Description 选择全部列表
	 */
	public void selectAllUnits(){
		for(IFParaDataUnit iParaDataUnit : list){
			iParaDataUnit.setSelected(true);
		}
	}
	
	/**
	 * Description 清空选择
	 */
	public void cleanSelected() {
		for(IFParaDataUnit unit : list) {
			// In single-select mode the loop stops after clearing the first selected unit; units
			// before it are cleared and units after it are left alone. In multi-select mode all
			// units are cleared.
			if(!multiSelect && unit.isSelected()) {
				unit.setSelected(false);
				break;
			} else {
				unit.setSelected(false);
			}
		}
	}
	
	public boolean allSelected() {
		// An empty list counts as all selected.
		boolean allSlected = true;
		for(IFParaDataUnit unit : list) {
			if(!unit.isSelected()) {
				allSlected = false;
				break;
			}
		}
		return allSlected;
	}
	
	
	/**
	 * Description 获取自定义的列数
	 */
	public int getCustomNum() {
		int num = 0;
		for(IFParaDataUnit unit : list) {
			if(unit.isCustomed()) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Description 移除custom的项目
	 * 移除list中custom为ture的对象
	 * true表示存在自定义值且删除成功
	 * false表示不存在自定义值
	 */
	public boolean removeCustom() {
		int customPos = -1;
		int length = list.size();
		for(int i = 0; i < length; i++) {
			IFParaDataUnit unit = list.get(i);
			if(unit.isCustomed()) {
				customPos = i;
				break;
			}
		}
		// Only the first custom unit is removed, even if several exist.
		if(customPos > -1) {
			list.remove(customPos);
			return true;
		}
		return false;
	}
}
