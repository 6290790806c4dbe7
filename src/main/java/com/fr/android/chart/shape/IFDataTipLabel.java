package com.fr.android.chart.shape;

import com.fr.android.base.IFChartHandler;
import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFPoint2D;

/**
 * 在视图层代替JLabel的一种Label
 */
public abstract class IFDataTipLabel implements IFChartHandler {
	
	/**
	 * A click does nothing here; the subclasses supply the click action.
	 */
	@Override
	public void onClick(IFPoint2D mousePosition, IFChartGlyph event) {}

    /**
	 * 在鼠标移动时找到鼠标对应的图层，建立联系
	 */
	public void findOnMoveGlyph(IFPoint2D mousePos, IFChartGlyph event){
		// The base isContains always returns false, so a subclass must override it to be linked on
		// move.
		if(isContains(mousePos)){
			event.findWithGlyph(this);
		}
	}

    @Override
    public void findLongPressDragTargetGlyph(IFChartGlyph event) {}

    @Override
    public void findDragTargetGlyph(IFChartGlyph event) {}
	
	/**
	 * 在鼠标移动的时候，执行实际的动作
	 * 
	 * @param mouseStart 鼠标起始位置
	 * @param mouseNow 鼠标实时位置
	 * @param event 传入的相关图层
	 */
	@Override
	public void doOnMove(IFPoint2D mouseStart, IFPoint2D mouseNow, IFChartGlyph event) {}
	
	/**
	 * 在鼠标释放的时候，执行实际的动作
	 * 
	 * @param mouseStart 鼠标起始位置
	 * @param mouseNow 鼠标实时位置
	 * @param event 传入的相关图层
	 */
	@Override
	public void onDragEnd(IFPoint2D mouseStart, IFPoint2D mouseNow, IFChartGlyph event) {}
	
	/**
	 * 在鼠标拖拽的时候，执行实际的动作
	 * 
	 * @param mousePos 鼠标实时位置
	 * @param event 传入的相关图层
	 */
	@Override
	public void onDragStart(IFPoint2D mousePos, IFChartGlyph event) {}

    @Override
    public void longDragStart(IFPoint2D mousePos, IFChartGlyph event) {}

    /**
     * Labels always report that dragging is off, which is why the drag callbacks below stay empty.
     */
    @Override
    public boolean isDragEnable() {
        return false;
    }

    /**
	 * 在旋转开始的时候，执行实际的动作
	 * 
	 * @param mousePos 鼠标实时位置
	 * @param event 传入的相关图层
	 */
	@Override
	public void onRotateStart(IFPoint2D mousePos, IFChartGlyph event) {}

	/**
	 * 在旋转结束的时候，执行实际的动作
	 * 
	 * @param mouseStart 鼠标起始位置
	 * @param mouseNow 鼠标实时位置
	 * @param event 传入的相关图层
	 */
	@Override
	public void onRotateEnd(IFPoint2D mouseStart, IFPoint2D mouseNow, IFChartGlyph event) {}
	
	/**
	 * 响应鼠标事件区域
	 * 
	 * @param mousePoint 鼠标实时位置
	 * @return 是否在响应区域内
	 */
	public boolean isContains(IFPoint2D mousePoint){
		return false;
	}
	
}
