/*
 * Draws a chart marker centered in a stored rectangle. The rectangle comes from setShape. The
 * marker comes from the constructor or from dealCondition4Line, which picks the marker type, color
 * and alpha for a data point from a condition collection. Animation calls pass straight to the
 * marker, so a marker must be set before they are used.
 */
package com.fr.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.base.IFColorBackground;
import com.fr.android.base.IFShape;
import com.fr.android.chart.legend.marker.IFMarker;
import com.fr.android.chart.legend.marker.IFMarkerFactory;
import com.fr.android.chart.plot.IFConditionCollection;
import com.fr.android.chart.plot.datapoint.IFDataPoint;
import com.fr.android.chart.shape.IFChartRect;

public class IFMarkerGlyph extends IFSpecialGlyph {
    private double x;
    private double y;
    private double width;
    private double height;

	/**
	 * 255 is fully opaque; this holds until a setter or condition changes it.
	 */
	private float alpha = 255F;
    private IFMarker marker;

    
    public IFMarkerGlyph () {
         
    }

    public IFMarkerGlyph(IFMarker marker, int color) {
        // A null marker is stored as is, and draw then does nothing.
        setMarker(marker);
        if(marker != null) {
            marker.setBackground(IFColorBackground.getInstance(color));
        }
    }


    @Override
    public void draw(Canvas canvas, Paint paint) {
        if(getMarker() == null) {
            return;
        }

        canvas.save();
        // 系列透明度
		paint.setAlpha((int)getAlpha());

        getMarker().paint(canvas, paint, x + width/2, y + height/2);  // x, y 是 左上角, 所以需要加上宽高的一半
        
        canvas.restore();
    }

    @Override
    public IFShape getShape() {
        // A new rectangle on each call; it is all zeros until setShape runs.
        return new IFChartRect(x, y, width, height);
    }

    @Override
    public void setAnimationType(IFAnimationType animationType) {
        marker.setAnimationType(animationType);
    }

    @Override
    public IFAnimationType getAnimationType() {
        return marker.getAnimationType();
    }

    @Override
    public IFAnimationSetter getAnimationObject() {
        return marker;
    }

    public void setShape(IFChartRect shape) {
        this.x = shape.getX();
        this.y = shape.getY();
        this.width = shape.getWidth();
        this.height = shape.getHeight();
    }

    public void setMarker(IFMarker marker) {
        this.marker = marker;
    }

    public IFMarker getMarker() {
        return this.marker;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void dealCondition4Line(IFConditionCollection conditionCollection, IFDataPoint result, int[] colors) {
		IFChartAttrMarkerType markerType = (IFChartAttrMarkerType)conditionCollection.getDataSeriesCondition(new IFChartAttrMarkerType(), result, colors);
        // createMarker can yield no marker, in which case the color below is not applied and draw
        // skips the glyph.
        IFMarker marker = IFMarkerFactory.createMarker(markerType.getMarkerType());
		setMarker(marker);
		  
		IFChartAttrColor attrLine = (IFChartAttrColor)conditionCollection.getDataSeriesCondition(new IFChartAttrColor(),  result, colors);
		if(marker != null) {
			marker.setBackground(IFColorBackground.getInstance(attrLine.getSeriesColor()));
		}

		IFChartAttrAlpha attrAlpha = (IFChartAttrAlpha)conditionCollection.getDataSeriesCondition(new IFChartAttrAlpha(), result, colors);
		// The attribute's int alpha is stored as a float.
		setAlpha(attrAlpha.getAlpha());
    }

    @Override
    public void drawDragBorder(Canvas canvas , Paint paint) {
	    if(marker != null) {
	        // A one-pixel stroke is set before the background adjusts the paint for the drag
	        // outline.
	        paint.setStrokeWidth(1);
            marker.getBackground().change4DragBorder(paint);
        }
    }

    @Override
	public int getBackgroundColor(){
		// Requires a marker to be set.
		return marker.getBackground().getColor();
	}
}
