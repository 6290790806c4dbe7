/*
 * Gives an int-typed face to DynamicValueList: int arguments widen to long and long results are
 * cast back to int, so stored values or range sums beyond the int range come back truncated. Only
 * remove returns the stored long uncast. Reads outside the list return the default value.
 */
package com.fr.android.report.core;

public class DynamicNumberList extends DynamicValueList {
	public DynamicNumberList(int defaultValue){
		this(defaultValue, 10);
	}
	
	public DynamicNumberList(int defaultValue, int initialCapacity){
		super(defaultValue, initialCapacity);
	}
	
	public int getDefaultValue() {
		return (int)super.getDefaultLongValue();
	}
	
	public void setDefaultValue(int defaultValue) {
		super.setDefaultValue(defaultValue);
	}
	
	public int get(int index){
		return (int)(super.getValue(index));
	}
	
	public void set(int index, int intValue){
		super.set(index, intValue);
	}
	
	public long remove(int index) {
		return super.removeValue(index);
	}

	public int getRangeValueFromZero(int endIndex) {
		return (int)super.getRangeLongValueFromZero(endIndex);
	}

	public int getRangeValue(int fromIndex, int toIndex) {
		return (int)super.getRangeLongValue(fromIndex, toIndex);
	}

	public int getValueIndex(int value) {
		return super.getValueIndex((long)value);
	}

	public int getValueIndex(int value, int fromIndex) {
		return super.getValueIndex((long)value, fromIndex);
	}
	
}
