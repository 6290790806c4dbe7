/*
 * Plays a burst animation: eight small bubbles spread out from this bubble's center as factor
 * rises. The original bubble itself is not painted. A single helper IFBubble is reused for all
 * eight, and its radius and center are changed before each draw call. Nothing is drawn once factor
 * reaches 1, and the shape never reports a hit.
 */
package com.fr.android.chart.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fr.android.chart.IFPoint2D;

public class IFBubbleDisappear extends IFBubble{
	
	public IFBubbleDisappear(IFBubble bubble) {
		super(bubble.getCenterX(), bubble.getCenterY(), bubble.getRadius());
		// The bubble's radius is already in pixels; the constructor took it for dp.
		setRadius(bubble.getRadius());
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// The burst is finished at factor 1, so nothing remains to draw.
		if(this.factor >= 1){
			return;
		}
		// The helper keeps the default DEFAULT type, factor 1 and no lastShape, so each call
		// paints a plain bubble at the radius and center set just before it. The setRadius path
		// skips dp conversion, and pieces whose radius is 1 or less are skipped by IFBubble.draw.
		IFBubble bubble = new IFBubble();
		bubble.setColorInfo(this.colorInfo);
		bubble.setRadius(radius/9);
		double startPointX = centerX - radius*0.75;
        double startPointY = centerY - radius*0.75;
        // Each piece moves linearly from this bubble's center at factor 0 toward its target
        // offset. For example, with radius 90 and factor 0.5, the first piece has radius 10 and
        // target x = centerX - 67.5, so it is drawn at centerX - 33.75.
        bubble.setCenterX((startPointX - centerX) * this.factor + centerX);
        bubble.setCenterY((startPointY - centerY) * this.factor + centerY);
		bubble.draw(canvas, paint);
		
		bubble.setRadius(radius/9);
		startPointX = centerX - radius*0.25;
        startPointY = centerY;
        bubble.setCenterX((startPointX - centerX) * this.factor + centerX);
        bubble.setCenterY((startPointY - centerY) * this.factor + centerY);
		bubble.draw(canvas, paint);
		
		bubble.setRadius(radius/5);
		startPointX = centerX - radius*0.5;
        startPointY = centerY + radius*0.5;
        bubble.setCenterX((startPointX - centerX) * this.factor + centerX);
        bubble.setCenterY((startPointY - centerY) * this.factor + centerY);
		bubble.draw(canvas, paint);
		
		bubble.setRadius(radius/8);
		startPointX = centerX - radius*0.25;
        startPointY = centerY + radius*0.4;
        bubble.setCenterX((startPointX - centerX) * this.factor + centerX);
        bubble.setCenterY((startPointY - centerY) * this.factor + centerY);
		bubble.draw(canvas, paint);
		
		bubble.setRadius(radius/8);
		startPointX = centerX + radius*0.25;
        startPointY = centerY - radius;
        bubble.setCenterX((startPointX - centerX) * this.factor + centerX);
        bubble.setCenterY((startPointY - centerY) * this.factor + centerY);
		bubble.draw(canvas, paint);
		
		bubble.setRadius(radius/7);
		startPointX = centerX + radius*0.5;
        startPointY = centerY - radius*0.5;
        bubble.setCenterX((startPointX - centerX) * this.factor + centerX);
        bubble.setCenterY((startPointY - centerY) * this.factor + centerY);
		bubble.draw(canvas, paint);
		
		bubble.setRadius(radius/7);
		startPointX = centerX + radius;
        startPointY = centerY - radius*0.25;
        bubble.setCenterX((startPointX - centerX) * this.factor + centerX);
        bubble.setCenterY((startPointY - centerY) * this.factor + centerY);
		bubble.draw(canvas, paint);
		
		bubble.setRadius(radius/7);
		startPointX = centerX + radius;
        startPointY = centerY + radius*0.25;
        bubble.setCenterX((startPointX - centerX) * this.factor + centerX);
        bubble.setCenterY((startPointY - centerY) * this.factor + centerY);
		bubble.draw(canvas, paint);
	}

	@Override
	public boolean isContains(IFPoint2D clickPoint) {
		// Pieces of a vanishing bubble never take clicks.
		return false;
	}
}
