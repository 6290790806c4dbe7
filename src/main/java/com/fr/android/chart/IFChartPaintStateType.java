package com.fr.android.chart;

/**
 * Paint states for chart parts, each carrying an int code; parse turns a code back into a state,
 * and the static predicates group states for drawing, layout and disappearance.
 */
public enum IFChartPaintStateType {
    DISAPPEAR(0),
    UNENABLE(1),
    ENABLE(2),
    APPEAR(3),
    /**
     * 需要计算layout
     */
    TRANSPARENT(4),
    /**
     * 正在消失
     */
    DISAPPEARING(5);

    private int value;
    private static IFChartPaintStateType[] arrayOfValues;

    IFChartPaintStateType(int value) {
        this.value = value;
    }

    /**
     * Unknown codes fall back to UNENABLE; the values() array is cached on the first call instead
     * of being rebuilt for each lookup.
     */
    public static IFChartPaintStateType parse(int value){
        if(arrayOfValues == null){
            arrayOfValues = IFChartPaintStateType.values();
        }

        for (IFChartPaintStateType type : arrayOfValues) {
            if (type.value == value){
                return type;
            }
        }
        return UNENABLE;
    }


    /*
     * 返回是否是appear，enable，transparent或者disappearing，即需要绘制
	 */
    public static boolean isDraw(IFChartPaintStateType state){
    	// Only DISAPPEAR and UNENABLE are not drawn.
    	if (state == APPEAR || state == ENABLE
    			|| state == TRANSPARENT || state == DISAPPEARING ) {
			return true;
		} else {
			return false;
		}
    }

    /*
     * @return 不需要计算布局
     */
    public static boolean notCalculateLayout(IFChartPaintStateType state) {
    	// DISAPPEARING is drawn but skips layout computation, while TRANSPARENT is both drawn and
    	// laid out.
    	return state == DISAPPEAR || state == UNENABLE || state == DISAPPEARING;
    }

    /**
     * 是否需要消失
     * @param state 状态
     * @return 是DISAPPEAR或DISAPPEARING时返回true
     */
    public static boolean isDisappear(IFChartPaintStateType state) {
        return state == DISAPPEAR
                || state == DISAPPEARING;
    }
    
}
