/*
 * Draws a chart bubble as a translucent, radially shaded circle with a lower-half glow and a
 * tilted white highlight spot. draw picks the circle's radius and center from the animation type
 * and the progress factor, then hands them to paintBubble. When the bubble is chosen it also
 * paints a faint ring from paintBack. lastShape carries the previous bubble so a redraw can slide
 * from that bubble's center, and bounds is reset to the circle painted last. Hit testing and the
 * drag border share a lazily built circle cached in borderArc.
 */
package com.fr.android.chart.shape;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.fr.android.base.IFShape;
import com.fr.android.chart.IFAnimationSetter;
import com.fr.android.chart.IFAnimationType;
import com.fr.android.chart.IFColorInfo;
import com.fr.android.chart.IFPoint2D;
import com.fr.android.chart.IFSpecialGlyph;
import com.fr.android.stable.IFHelper;

/**
 * 鼓鼓的水泡
 */
public class IFBubble extends IFSpecialGlyph implements IFShape, IFAnimationSetter{
	protected double centerX = 0.0;
	protected double centerY = 0.0;
	protected double radius = 0.0;
	protected IFColorInfo colorInfo = new IFColorInfo();
	protected IFChartArc2D borderArc = null;
    protected float factor = 1.0f;
    
    protected IFBubble lastShape = null;
    private IFAnimationType animationType = IFAnimationType.DEFAULT;
    protected IFChartRect bounds;

    private final static double BACK_GAP = 4D;
    private static  final int[] BACK_COLOR = {Color.argb(76, 106, 120, 131), Color.argb(255, 106, 120, 131)};

	public IFBubble() {
		this(0, 0, 0);
	}
	
	/**
	 * The stored radius goes through dip2px4Chart after being cut to an int, but the initial
	 * bounds rectangle uses the raw argument. The first paintBubble call replaces those bounds.
	 */
	public IFBubble(double centerX, double centerY, double radius){
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = IFHelper.dip2px4Chart((int)radius);
		this.setBounds(new IFChartRect(centerX-radius, centerY-radius, radius*2, radius*2));
	}
	
	public void setCenterX(double centerX) {
		this.centerX = centerX;
	}

	public double getCenterX() {
		return centerX;
	}

	public void setCenterY(double centerY) {
		this.centerY = centerY;
	}

	public double getCenterY() {
		return centerY;
	}

	/**
	 * Stores the value as given, with no dp-to-pixel conversion, unlike the constructor.
	 */
	public void setRadius(double radius){
		this.radius = radius;
	}
	
	public double getRadius(){
		return radius;
	}
	
	public void setColorInfo(IFColorInfo color){
		this.colorInfo = color;
	}
	
	public IFColorInfo getColorInfo(){
		return colorInfo;
	}

    protected void setBounds(IFChartRect bounds){
        this.bounds = bounds;
    }

	/**
	 * Radii of 1 or less draw nothing. Because factor runs toward 1, each case ends at the
	 * bubble's full radius and own center.
	 */
	@Override
	public void draw(Canvas canvas, Paint paint) {
		if(this.radius <= 1){
			return;
		}
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		final int color = this.colorInfo.getSeriesAttrColor().getSeriesColor();
        double actionR = this.radius;
        double actionX = centerX;
        double actionY = centerY;
		int backColor = 0;
		
		//画图动画
        switch (animationType) {
            case DEFAULT:
                // With no previous shape the bubble grows in place: at factor 0.5 a radius of 40
                // is drawn as 20. With a previous shape it keeps full size and moves. For example,
                // lastShape.centerX 100, centerX 200 and factor 0.25 give x = 125.
                if (lastShape == null) {
                    actionR = radius * this.factor;
                } else {
                    actionX = (centerX - lastShape.centerX) * this.factor + lastShape.centerX;
                    actionY = (centerY - lastShape.centerY) * this.factor + lastShape.centerY;
                }
                this.paintBubble(canvas, paint, actionR, actionX, actionY, color);
                break;
            case CHOSEN:
                // The bubble pops and then settles. factor*5 reaches 1.5r at factor 0.3. The
                // middle branch runs from 1.5r at 0.3 down to (1.5 - 0.2*2.5)r = 1.0r at 0.5, and
                // the radius stays r after that.
                if (factor <= 0.3) {
                    actionR = radius * this.factor * 5;
                } else if (factor <= 0.5) {
                    actionR = (1.5 - (factor - 0.3) * 2.5) * this.radius;
                } else {
                    actionR = this.radius;
                }
                // Once the bubble has been chosen, a later DEFAULT draw interpolates from this
                // bubble to itself, so it shows at full size without growing again.
                lastShape = this;
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                // Lowering saturation and raising brightness by 0.1 gives a paler fill for the
                // chosen bubble. The second step below gives an even paler ring colour.
                hsv[1] = (float) (hsv[1] - 0.1);
                hsv[2] = (float) (hsv[2] + 0.1);
                backColor = Color.HSVToColor(hsv); //背影色
                this.paintBubble(canvas, paint, actionR, actionX, actionY, backColor);

                hsv[1] = (float) (hsv[1] - 0.1);
                hsv[2] = (float) (hsv[2] + 0.1);
                // The ring appears only after the pop has settled, when factor is above 0.5.
                if (factor > 0.5) {
                    backColor = Color.HSVToColor(hsv); //背影色
                    this.paintBack(canvas, paint, backColor);
                }
                break;
            default:
                // Any other animation type draws the static bubble with no interpolation.
                this.paintBubble(canvas, paint, radius, centerX, centerY, color);
                break;
        }
	}

    /**
     * 画水泡
     * @param canvas
     * @param paint
     * @param actionR 动作半径
     * @param actionX 动作对应圆心的 x 坐标值
     * @param actionY 动作对应圆心的 y 坐标值
     * @param color
     */
    private void paintBubble(Canvas canvas, Paint paint, double actionR, double actionX, double actionY, int color){
        paint.setAntiAlias(true);
        // The inner blur softens the disc's edge. It stays on the paint through the gradient and
        // glow steps until paint.reset() further down.
        BlurMaskFilter filter = new BlurMaskFilter(2, BlurMaskFilter.Blur.INNER);
        paint.setMaskFilter(filter);

        int rr = Color.red(color);
        int gg = Color.green(color);
        int bb = Color.blue(color);

        // Alpha rises from 0 at the center to 229 at the rim, in even steps at the dist stops, so
        // the bubble looks hollow with a coloured edge.
        int[] rColors = {
                Color.argb(0, rr, gg, bb),
                Color.argb(25, rr, gg, bb),
                Color.argb(76, rr, gg, bb),
                Color.argb(127, rr, gg, bb),
                Color.argb(178, rr, gg, bb),
                Color.argb(229, rr, gg, bb)
        };
        float[] dist = { 0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f };
        // During the CHOSEN pop the gradient spans the larger, popped radius. Otherwise it spans
        // the resting radius.
        double gradientRadius = actionR > radius ? actionR : radius;
        RadialGradient radial = new RadialGradient((float) actionX, (float) actionY, (float) gradientRadius, rColors, dist, Shader.TileMode.REPEAT);
        paint.setColor(color);
        paint.setShader(radial);

        // Mutates the shared bounds object, so getBounds2D returns the circle painted most
        // recently.
        bounds.setRect(actionX - actionR, actionY - actionR, actionR * 2, actionR * 2);
        IFChartArc2D arc = new IFChartArc2D(bounds, 0f, 360f, false);
        arc.paint(canvas, paint);

        double cx = arc.getCenterX();
        double cy = arc.getCenterY();
        double r = arc.getWidth() / 2f;
        // The quadratic curve runs from the left edge to the right edge through a control point
        // one radius below the center. It is filled with a fading white gradient to make the lower
        // glow, and the half arc drawn after it uses the same shader.
        IFChartGeneralPath path = new IFChartGeneralPath();
        float startx = (float) (cx - r);
        float starty = (float) cy;
        float cc1 = (float) cx;
        float cc2 = (float) (cy + r);
        float endx = (float) (cx + r);
        float endy = (float) cy;
        path.moveTo(startx, starty);
        path.quadTo(cc1, cc2, endx, endy);
        int[] colors = {Color.argb(102,255,255,255), Color.argb(0,255,255,255)};
        float[] positions = {0, 1};
        RadialGradient highLight = new RadialGradient((float) actionX, (float) actionY, (float) gradientRadius, colors, positions, Shader.TileMode.REPEAT);
        paint.setShader(highLight);
        path.paint(canvas, paint);
        IFChartArc2D half = new IFChartArc2D(cx, cy, r, 0.0, 180.0, false);
        half.paint(canvas, paint);
        // Clears the shader and blur so the highlight spot is drawn in flat translucent white.
        paint.reset();

        paint.setColor(Color.argb(178, 255, 255, 255));
        // The small ellipse is laid out in a frame rotated -45 degrees about the center, which
        // tilts the spot. The matching +45 rotation afterwards restores the canvas for later
        // drawing.
        canvas.rotate(-45, (float)actionX, (float)actionY);
        IFChartArc2D highLightArc = new IFChartArc2D(actionX - actionR * 0.2, actionY - actionR * 0.8, actionR * 0.2, actionR * 0.1, 0.0, 360.0, false);
        highLightArc.paint(canvas, paint);
        canvas.rotate(45, (float)actionX, (float)actionY);
    }

    /**
     * 画背景
     * @param canvas
     * @param paint
     * @param color
     */
    private void paintBack(Canvas canvas, Paint paint, int color){
        paint.reset();
        BlurMaskFilter filter = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(filter);
        Path path = new Path();
        // Two circles with opposite directions under the default winding fill cut out the inner
        // disc, leaving a ring from radius-1 to 1.2*radius. The ring uses the stored center and
        // radius, not the animated ones.
        path.addCircle((float)centerX, (float)centerY, (float)radius -1, Path.Direction.CW);
        path.addCircle((float)centerX, (float)centerY, (float)(radius * 1.2), Path.Direction.CCW);
        paint.setColor(color);
        // Overrides the colour's own alpha, so the ring is always drawn at alpha 102.
        paint.setAlpha(102);
        canvas.drawPath(path, paint);
    }

	@Override
	public void paint(Canvas canvas, Paint paint) {
		this.draw(canvas, paint);
	}

	@Override
	public boolean isContains(IFPoint2D clickPoint) {
		// The circle is built once with 3 extra pixels of touch slack and then cached. Later
		// changes to the center or radius do not move it.
		if(this.borderArc == null){
			this.borderArc = new IFChartArc2D(centerX, centerY, radius+3, 0.0, 360.0, true);
		}
		return this.borderArc.isContains(clickPoint);
	}

	@Override
	public IFChartRect getBounds2D() {
		return this.bounds;
	}

	@Override
	public void drawDragBorder(Canvas canvas, Paint paint) {
		if(this.borderArc == null){
			this.borderArc = new IFChartArc2D(centerX, centerY, radius+3, 0.0, 360.0, true);
		}
		this.borderArc.drawDragBorder(canvas, paint);
	}

    @Override
    public void setAnimationType(IFAnimationType animationType) {
        this.animationType = animationType;
    }

    @Override
    public IFAnimationType getAnimationType() {
        return this.animationType;
    }

    @Override
    public IFAnimationSetter getAnimationObject() {
        return this;
    }

    @Override
    public IFShape getShape() {
        return this;
    }

    @Override
    public void setFactor(float factor) {
        this.factor = factor;
    }
    
    public void setLastShape(IFBubble shape) {
    	this.lastShape = shape;
    }
    
    public IFBubble getLastShape() {
    	return this.lastShape;
    }

	@Override
	public int getBackgroundColor() {
		return this.colorInfo.getSeriesAttrColor().getSeriesColor();
	}

}
