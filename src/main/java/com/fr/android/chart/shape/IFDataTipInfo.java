package com.fr.android.chart.shape;

import com.fr.android.chart.IFChartGlyph;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.IFPoint2D;

/**
 * Holds the data for one tip. The constructor creates rect and textAttr, so setColor and setRect
 * can be called on a new instance.
 */
public class IFDataTipInfo {
	
	protected static final String PERCENT = "%";
	protected static final String COMMA = ",";
	protected static final String LEFT_BRACE = "(";
	protected static final String RIGHT_BRACE = ")";
	protected static final String COLON = ":";

	protected IFChartRect rect;
	protected String seriesName;
	protected String categoryName;
	protected IFChartTextAttr textAttr;
	protected double value;
	protected double percent;
	/**
	 * Until the setters run, the tip reads as not found, at series 0 and category 0.
	 */
	protected boolean isFound = false;
	protected int categoryNum = 0;
	protected int seriesNum = 0;
	
	/**
	 * 构造函数
	 */
	public IFDataTipInfo() {

		rect = new IFChartRect();
		textAttr = new IFChartTextAttr();
	}

	/**
	 * 设置颜色
	 * 
	 * @param cl 颜色
	 */
	public void setColor(int cl) {
		textAttr.getFont().setColor(cl);
	}

	/**
	 * 设置分类
	 * 
	 * @param cname 分类名
	 */
	public void setCategoryName(String cname) {
		categoryName = cname;
	}

	/**
	 * 设置系列
	 * 
	 * @param sname 系列名
	 */
	public void setSeriesName(String sname) {
		seriesName = sname;
	}

	/**
	 * 设置数值
	 * 
	 * @param value 数值
	 */
	public void setValue(double value) {
		this.value = value;
	}

	/**
	 * 设置百分比
	 * 
	 * @param per 百分比
	 */
	public void setPercent(double per) {
		// The argument is a fraction and is stored multiplied by 100, so 0.25 is kept as 25.
		this.percent = per * (double) 100;
	}

	/**
	 * 设置值是否存在
	 * 
	 * @param isf 是否存在
	 */
	public void setFound(boolean isf) {
		this.isFound = isf;
	}

	/**
	 * 设置点击相关区域
	 * 
	 * @param x, y 坐标
	 * @param width, height 长度
	 */
	public void setRect(double x, double y, double width, double height) {

		rect.setRect(x, y, width, height);
	}

	/**
	 * 设置点击的为第几组
	 * 
	 * @param n 第几组
	 */
	public void setSeriesNum(int n) {
		this.seriesNum = n;
	}

	/**
	 * 设置点击的为第几个分类
	 * 
	 * @param n 第几个分类
	 */
	public void setCategoryNum(int n) {
		this.categoryNum = n;
	}
	
	/**
	 * 设置x在图表标签的位置作为surface坐标系的坐标值
	 * @param x x的位置
	 */
	public void setX(double x){}

	/**
	 * 设置标签的大小
	 * @param size 大小
	 */
	public void setSize(double size){}
	
	public void findOnMoveGlyph(IFPoint2D mousePos, IFChartGlyph event) {}
}
