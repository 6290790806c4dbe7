/*
 * Animation styles for charts, each tied to an int code; parse maps a code back to its constant
 * and falls back to DEFAULT for any unknown code.
 */
package com.fr.android.chart;

public enum IFAnimationType {
	/**
	 * 无动画效果
	 */
	NONE(0),
	
	/**
	 * 默认动画效果
	 */
	DEFAULT(1),
	
	/**
	 * 选中动画效果
	 */
	CHOSEN(2),
	/**
	 * 选中动画效果
	 */
	CHOSEN_STACK(3),
	/**
	 * 随机动画效果
	 */
	RANDOM(4);
	private int type;
    IFAnimationType(int type) {
        this.type = type;
    }
    
    /**
     * values() is copied once and kept for later calls; for example, parse(4) returns RANDOM and
     * parse(9) returns DEFAULT.
     */
    public static IFAnimationType parse(int type) {
    	if (arrayOfValues == null) {
    		arrayOfValues = IFAnimationType.values();
        }
    	for(int i = 0; i < arrayOfValues.length; i++) {
    		if(arrayOfValues[i].type == type) {
    			return arrayOfValues[i];
    		}
    	}
    	
		return DEFAULT;
	}
    
    private static IFAnimationType[] arrayOfValues;
}
