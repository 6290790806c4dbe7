/*
 * Draws a red disc with a bold white exclamation mark, and stays hidden until a show method is
 * called. setVisible centres the disc in the view; setVisibleInPad puts a larger disc in the
 * top-right corner. Both record the mode in inPad and then invalidate, so onDraw repaints from
 * that flag and the current view size.
 */
package com.fr.android.app.offline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFUIConstants;

/**
 * 暂存提交失败的提示: 红色圆点中一个感叹号
 * pad上的更大, 画在封面的右上角
 */
public class IFNoticeIcon extends View {

    /**
     * Radii are in dp and are turned into pixels through IFHelper.dip2px on every draw.
     */
    private static final int RADIUS = 8;
    private static final int RADIUS_PAD = 12;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inPad = false;

    public IFNoticeIcon(Context context) {
        super(context);
        circlePaint.setColor(IFUIConstants.TEXT_COLOR_RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // INVISIBLE keeps the view's layout space while nothing is drawn.
        setVisibility(INVISIBLE);
    }

    public void setVisible() {
        inPad = false;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setVisibleInPad() {
        inPad = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setInvisible() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = IFHelper.dip2px(getContext(), inPad ? RADIUS_PAD : RADIUS);
        // 手机上居中, pad上在右上角
        float cx = inPad ? getWidth() - radius : getWidth() / 2f;
        float cy = inPad ? radius : getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // The glyph is scaled with the disc, for example 16 px radius gives 22.4 px text.
        textPaint.setTextSize(radius * 1.4f);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyph's middle sits on cy.
        canvas.drawText("!", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
