/*
 * Models an elliptical arc centred at (x, y) with half-axes width/2 and height/2, and turns it
 * into polyline paths. Angles are in degrees and shifted by 180°, so 0° maps to the leftmost point
 * (x - width/2, y). The arc is sampled in 2° steps, either forward or backward, and the exact end
 * point is appended. With type set, the path starts at the centre and closes, forming a pie slice.
 * The point getters use the same angle mapping, while getPath returns a full oval.
 */
package com.fr.android.chart.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.fr.android.chart.IFPoint2D;

public class IFEllipse {
	
	/**
	 * x and y are the centre, not a corner; width and height are full axis lengths.
	 */
	private float x, y, width, height;
    private float start; //圆弧角度起始点
    private float extent; //圆弧角度范围
    /**
     * When true, the arc becomes a closed sector drawn from the centre.
     */
    private boolean type;
    
    public IFEllipse(float x, float y, float width, float height, float start, float extent, boolean type) {
	    this.x = x;
	    this.y = y;
	    this.width = width;
	    this.height = height;
	    this.start = start;
	    this.extent = extent;
	    this.type = type;
    }

	public void paint(Canvas canvas, Paint paint) {
	    getShape().paint(canvas, paint);
	}

	public void draw(Canvas canvas, Paint paint) {
		getShape().draw(canvas, paint);
	}
	
	/**
	 * Uses the stored type, unlike the public clockwise and counterclockwise getters, which pass
	 * false and so give an open arc.
	 */
	private IFChartGeneralPath getShape(){
		return getShapeWithStartEnd(start, start + extent, type);
	}
	/**
	 * 获得逆时针圆角路径
	 * @return
	 */
	public IFChartGeneralPath getCounterclockwiseShape(){
		return getCounterclockwiseShapeWithStartEnd(start, start + extent, false);
	}
	/**
	 * 获得顺时针圆形路径
	 * @return
	 */
	public IFChartGeneralPath getClockwiseShape(){
		return getShapeWithStartEnd(start, start + extent, false);
	}
	
	
	/**
	 * 圆角化成多段来绘制
	 * 差速subDSeta小了精度就高，消耗也大
	 * @return
	 */
	private IFChartGeneralPath getShapeWithStartEnd(float start, float end, boolean type) {
		
		IFChartGeneralPath result = new IFChartGeneralPath();
		
		// π/90 rad is 2°, so a 90° arc is drawn with about 45 segments.
		float subDSeta = (float) (Math.PI / 90);	//子步长
		
		// Adding π shifts 0° to π radians, so the first point is (x - a, y).
		float startR = (float) (start / 180.0f * Math.PI + Math.PI);
		// For example, start 30 and extent 60 give end 90, so endR = startR + 60° in radians.
		float endR = (float) ((end - start) / 180 * Math.PI + startR);
		float seta = startR;	//注意边界条件
		float a = width / 2;
		float b = height / 2;
		
		if(type){
			result.moveTo(this.x, this.y);
		}else{
			result.moveTo(x + a * (float) Math.cos(startR), y + b
					* (float) Math.sin(startR));
		}
		// Float steps rarely land exactly on endR, so the loop can stop short; the lineTo after
		// the loop adds the exact end point.
		while (seta <= endR) {
			result.lineTo(x + a * (float) Math.cos(seta), y + b
					* (float) Math.sin(seta));
			seta += subDSeta;
		}
		// 确保补全，最后做特别处理
		result.lineTo(x + a * (float) Math.cos(endR), y + b
				* (float) Math.sin(endR));
		
		if(type){
			result.closePath();
		}
		return result;
	}
	/**
	 * 圆角化成多段来绘制
	 * 差速subDSeta小了精度就高，消耗也大
	 * @return
	 */
	private IFChartGeneralPath getCounterclockwiseShapeWithStartEnd(float start, float end, boolean type) {
		
		IFChartGeneralPath result = new IFChartGeneralPath();
		
		float subDSeta = (float) (Math.PI / 90);	//子步长
		
		float startR = (float) (start / 180.0f * Math.PI + Math.PI);
		float endR = (float) ((end - start) / 180 * Math.PI + startR);
		// Walks from endR back down to startR, tracing the same arc in reverse.
		float seta = endR;	//注意边界条件
		float a = width / 2;
		float b = height / 2;
		
		if(type){
			result.moveTo(this.x, this.y);
		}else{
			result.moveTo(x + a * (float) Math.cos(endR), y + b
					* (float) Math.sin(endR));
		}
		while (seta >= startR) {
			result.lineTo(x + a * (float) Math.cos(seta), y + b
					* (float) Math.sin(seta));
			seta -= subDSeta;
		}
		// 确保补全，最后做特别处理
		result.lineTo(x + a * (float) Math.cos(startR), y + b
				* (float) Math.sin(startR));
		if(type){
			result.closePath();
		}
		return result;
	}
	
	private IFPoint2D getPointWithAngle(float angle){
		float a = width / 2;
		float b = height / 2;
		
		// Uses the same degree-to-radian mapping as the path builders, so the start and end points
		// match the ends of the drawn arc.
		angle = (float) (angle / 180.0f * Math.PI + Math.PI);
		return new IFPoint2D(x + a * Math.cos(angle), y + b * Math.sin(angle));
	}
	
	public IFPoint2D getStartPoint() {
		return getPointWithAngle(start);
	}
	
	private IFPoint2D getMiddlePoint() {
		return getPointWithAngle(start + extent / 2);
	}
	
	public IFPoint2D getEndPoint() {
		return getPointWithAngle(start + extent);
	}
	
	private IFPoint2D getCenterPoint() {
		return new IFPoint2D(x, y);
	}
	
	/**
	 * Returns degrees without the 180° shift; for example, start 30 and extent 60 give 60.
	 */
	public float getMiddleAngle() {
		return start + extent / 2;
	}
	
	private IFPoint2D getMaxXPoint() {
		float a = width / 2;
		return new IFPoint2D(x + a, y);
	}
	
	private IFPoint2D getMinXPoint() {
		float a = width / 2;
		return new IFPoint2D(x - a, y);
	}

	public void setExtent(float i) {
		this.extent = i;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
	
	/**
	 * These are the right and bottom edges of the bounding box, since x and y are the centre.
	 */
	public float getMaxX(){
		return x + width / 2;
	}
	
	public float getMaxY(){
		return y + height / 2;
	}
	/**
	 * 获取中间的Y
	 * @return
	 */
	public float getCenterY(){
		return y;
	}
	
	public IFChartRect getBounds(){
		return new IFChartRect(x - width / 2, y - height / 2, width, height);
	}
	
	/**
	 * Builds an unsampled full ellipse with Path.addOval, ignoring start, extent and type.
	 */
	public IFChartGeneralPath getPath(){
		IFChartGeneralPath generalPath = new IFChartGeneralPath();
		RectF rect = getBounds().getRectF();
		Path path = generalPath.getPath();
		path.addOval(rect, Path.Direction.CW);
		return generalPath;
	}
}
