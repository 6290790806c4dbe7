/*
 * Stacks the form's items vertically as tappable IFBoxView boxes on a CoreAutoLayout inside a
 * scroll view. Tapping a box shrinks the previously chosen box back to its start size. It also
 * runs the tapped box's animator, which grows its height to screen height times
 * IFContextManager.coefficient() over one second. When the animation ends, the box becomes
 * currentSelectedBoxView and its height is stored in the layout. The scroll view then moves to
 * that box. scrollView and layout are assigned only in createRenderer, and addItems uses both
 * without checks.
 */
package com.fr.android.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.core.CoreAutoLayout;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFWidgetFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFAutoLayout4Phone extends IFLayout implements ViewTreeObserver.OnScrollChangedListener {

    private CoreAutoLayout layout;
    private ScrollView scrollView;
    /**
     * Duration of each grow animation in milliseconds, as ValueAnimator.setDuration expects.
     */
    private static final long ANIMATION_TIME = 1000;
    /**
     * Start height of a box in pixels, used when the widget reports a minimum init height of 0.
     */
    private static final int HEIGHT = 200;
    /**
     * Box that finished expanding last. It is null until the first animation ends, and doActive
     * compares against it to ignore repeat taps.
     */
    private IFBoxView currentSelectedBoxView;

    public IFAutoLayout4Phone(Context context, org.mozilla.javascript.Context javascriptContext, Scriptable parentScope, JSONObject options,
                              String sessionID, int entryinfoid) throws JSONException {
        super(context, javascriptContext, parentScope, options, sessionID, entryinfoid);
        addItems(context, options);

    }

    private void addItems(Context context, JSONObject options) throws JSONException {
        final JSONArray formItem = options.optJSONArray("items");
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        // coff scales the target height of the expand animation, and inv scales the height written
        // into the widget options; both are applied to the screen height.
        float coff = IFContextManager.coefficient();
        float inv = IFContextManager.uncoefficient();
        for (int index = 0; index < formItem.length(); index++) {
            JSONObject value = optionsConverter(formItem.optJSONObject(index));
            if (value == null) {
                continue;
            }
            // 这里要转换为像素
            int width = screenWidth;
            int height = HEIGHT;
            // The options are overwritten to full screen width, a height of inv times screen
            // height, and position 0,0, so the widget is built at that size while the box starts
            // smaller. For example, a 1920-pixel screen with inv 0.5 writes a height of 960.
            value.put("height", inv * screenHeight);
            value.put("width", width);
            value.put("x", 0);
            value.put("y", 0);
            final IFWidget widget = IFWidgetFactory.createWidget(context, jsCx, parentScope, value, getSessionID(), entryInfoID, appRelayout);
            // When the factory returns null, no box is made, but index still advances, so box
            // indexes follow item positions and can skip numbers.
            if (widget != null) {
                if (widget.getWidgetMinimumInitHeight() != 0) {
                    height = widget.getWidgetMinimumInitHeight();
                }
                final IFBoxView boxView = new IFBoxView(context, widget, width, height);
                boxView.setIndex(index);
                // Runs from the start height to screenHeight * coff, cast to int. With HEIGHT 200,
                // a 1920-pixel screen and coff 0.8, it runs from 200 to 1536.
                final ValueAnimator animator = ValueAnimator.ofInt(height, (int) (screenHeight * coff));
                boxView.setAnimator(animator);
                animator.setDuration(ANIMATION_TIME);
                animator.setEvaluator(new TypeEvaluator<Integer>() {
                    @Override
                    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {

                        // Linear interpolation truncated to int. At fraction 0.5 between 200 and
                        // 1536 it gives 668 + 200 = 868.
                        return (int) ((endValue - startValue) * fraction + startValue);

                    }
                });
                initAnima(animator, boxView, formItem, width);
                boxView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doActive(boxView);
                    }
                });
                // Added at full screen width and its start height; later heights come from the
                // animator and from revert.
                layout.addView(boxView, new ViewGroup.LayoutParams(screenWidth, height));
            }
        }
    }

    private void initAnima(ValueAnimator animator, final IFBoxView boxView, final JSONArray formItem, final int width) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the box is marked chosen and its final height is stored at its index
                // so the layout keeps that size. The last item scrolls the view to the bottom; any
                // other item scrolls to the offset the layout reports for its index.
                currentSelectedBoxView = boxView;
                boxView.setOnChosenState(true);
                layout.setHeightAt(boxView.getIndex(), boxView.getLayoutParams().height);
                layout.requestLayout();
                if (boxView.getIndex() == formItem.length() - 1) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                } else {
                    scrollView.scrollTo(0, layout.getScrollY(boxView.getIndex()));
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int i = (Integer) valueAnimator.getAnimatedValue();
                // Each frame replaces the box's params with the current height. IFBoxView passes
                // the params on to its widget, and the stacking layout is laid out again.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, i);
                boxView.setLayoutParams(params);
                layout.requestLayout();
            }
        });
    }

    public void doActive(IFBoxView boxView) {
        // A tap on the box already chosen does nothing. Otherwise the old box snaps back at once
        // without animation and the new one starts growing. currentSelectedBoxView changes only
        // when that animation ends.
        if (currentSelectedBoxView == boxView) {
            return;
        }
        if (currentSelectedBoxView != null) {
            currentSelectedBoxView.revert();
        }
        boxView.getAnimator().start();
    }

    private JSONObject optionsConverter(JSONObject object) {
        // A nested items array is unwrapped to its first element, and a null result makes addItems
        // skip the entry. An object without that array is used as is.
        JSONArray array = object.optJSONArray("items");
        if (array == null) {
            return object;
        }
        return array.optJSONObject(0);
    }

    @Override
    public void onScrollChanged() {
    }

    @Override
    protected View createRenderer(Context context, org.mozilla.javascript.Context javascriptContext, JSONObject options) {
        // Built once: a viewport-filling scroll view that holds the CoreAutoLayout, with this
        // class registered as its scroll listener. Later calls return the same view.
        if (this.scrollView == null) {
            this.scrollView = new ScrollView(context);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
            FrameLayout.LayoutParams gridPara = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            scrollView.setFillViewport(true);

            layout = new CoreAutoLayout(context, 10, 10);
            layout.setLayoutParams(gridPara);
            layout.setContainer(this);
            scrollView.addView(layout);
        }
        return this.scrollView;
    }
}
