/*
 * Builds form layouts straight from JSON snippets, with no server, measures and lays them out at
 * exactly WIDTH x HEIGHT, then checks widget bounds, touch routing and click scripts. setUp
 * registers a plain activity as the device context and enters a Rhino Context whose scope is
 * handed to every layout; tearDown exits that Context on the same thread. Positions given in the
 * JSON are converted with pcPix2MobilePix (px) for the expected values, while edges that follow
 * the layout's own size are compared with the raw WIDTH and HEIGHT. The horizontal fit tests drive
 * a CoreFitLayoutHorizontal with touches and use frames drawn after idling the looper to finish
 * its scrolling.
 */
package com.fr.android.form;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fr.android.stable.IFHelper;
import com.fr.android.ui.IFWidget;
import com.fr.android.ui.layout.IFAbsoluteLayout;
import com.fr.android.ui.layout.IFAutoLayout4Phone;
import com.fr.android.ui.layout.IFBorderLayout;
import com.fr.android.ui.layout.IFFitLayout4Pad;
import com.fr.android.ui.layout.IFFitLayout4PhoneHorizontal;
import com.fr.android.ui.layout.IFHorizontalBoxLayout;
import com.fr.android.ui.layout.IFLayout;
import com.fr.android.ui.layout.IFLayoutFactory;
import com.fr.android.ui.layout.IFVerticalBoxLayout;
import com.fr.android.ui.layout.core.CoreFitLayoutHorizontal;
import com.fr.android.utils.IFContextManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each layout kind of the form JSON built by IFLayoutFactory (or, for the pad fit layout, by its
 * class) and laid out: the widgets stand where the JSON puts them.
 */
@RunWith(RobolectricTestRunner.class)
public class IFFormLayoutsTest {

    /**
     * Raw device pixels passed to exact measure specs, not converted like the JSON positions.
     */
    private static final int WIDTH = 300;
    private static final int HEIGHT = 400;

    private Activity activity;
    private Context cx;
    private Scriptable scope;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before any layout is built, since layouts are created against this activity.
        IFContextManager.registerDeviceContext(activity);
        // Context.enter binds a Rhino context to the test thread; the Context.exit in tearDown
        // must pair with it.
        cx = Context.enter();
        scope = cx.initStandardObjects();
    }

    @After
    public void tearDown() {
        Context.exit();
    }

    @Test
    public void absoluteLayoutPlacesItemsAtTheirPositions() throws Exception {
        // The first item is wrapped as {el: ...} and the second is given bare; the test expects
        // both forms to be placed.
        IFLayout layout = build("{type:'absolute',items:[{el:" + label("A", 10, 20, 100, 30) + "}," + label("B", 50, 60, 40, 20) + "]}");
        assertTrue(layout instanceof IFAbsoluteLayout);
        View a = widget(layout, "A");
        // A's x = 10 and y = 20 in form pixels become px(10) and px(20) on the device.
        assertEquals(px(10), a.getLeft());
        assertEquals(px(20), a.getTop());
        assertEquals(px(100), a.getWidth());
        View b = widget(layout, "B");
        assertEquals(px(50), b.getLeft());
        assertEquals(px(60), b.getTop());
    }

    @Test
    @Config(qualifiers = "land")
    public void layoutsOtherThanFitAreBuiltInLandscapeToo() throws Exception {
        assertTrue(build("{type:'absolute',items:[" + label("A", 0, 0, 10, 10) + "]}") instanceof IFAbsoluteLayout);
        assertTrue(build("{type:'vertical',items:[" + label("A", 0, 0, 10, 10) + "]}") instanceof IFVerticalBoxLayout);
    }

    @Test
    public void borderLayoutPutsEachRegionOnItsSide() throws Exception {
        // Each border item has width 0 and height 40; the expected 40 px edges below are raw
        // values, not px(40).
        IFLayout layout = build("{type:'border',items:["
                + "{region:'north',items:[" + label("N", 0, 0, 0, 40) + "]},"
                + "{region:'west',items:[" + label("W", 0, 0, 0, 40) + "]},"
                + "{region:'east',items:[" + label("E", 0, 0, 0, 40) + "]}]}");
        assertTrue(layout instanceof IFBorderLayout);
        View north = widget(layout, "N");
        assertEquals(0, north.getTop());
        // North spans rows 0 to 40, so west starts below it at 40 while east reaches the full
        // width.
        assertEquals(40, north.getBottom());
        View west = widget(layout, "W");
        View east = widget(layout, "E");
        assertEquals(0, west.getLeft());
        assertEquals(WIDTH, east.getRight());
        assertEquals(40, west.getTop());
    }

    @Test
    public void boxLayoutsLineUpTheirItems() throws Exception {
        IFLayout row = build("{type:'horizontal',items:[" + label("A", 0, 0, 100, 30) + "," + label("B", 0, 0, 60, 30) + "]}");
        assertTrue(row instanceof IFHorizontalBoxLayout);
        assertEquals(0, widget(row, "A").getLeft());
        // B follows A in the row, so its left edge is A's width, px(100).
        assertEquals(px(100), widget(row, "B").getLeft());
        assertEquals(px(60), widget(row, "B").getWidth());

        IFLayout column = build("{type:'vertical',items:[" + label("A", 0, 0, 100, 30) + "," + label("B", 0, 0, 60, 50) + "]}");
        assertTrue(column instanceof IFVerticalBoxLayout);
        assertEquals(px(30), widget(column, "B").getTop());
        // In the column B starts after A's 30 form pixels and is stretched to the full width, so
        // its own width of 60 is ignored.
        assertEquals(WIDTH, widget(column, "B").getWidth());
    }

    @Test
    public void tappedButtonRunsItsClickScript() throws Exception {
        // The click listener is a JavaScript function string run in the Rhino scope, with widget
        // referring to the button.
        IFLayout layout = build("{type:'absolute',items:[{type:'button',widgetName:'GO',text:'Go',x:10,y:20,width:100,height:30,"
                + "listeners:[{eventName:'click',action:\"function(){ widget.setText('Pressed'); }\"}]}]}");
        activity.setContentView(layout);
        // Attaching the layout to the window and idling gives the button real bounds before it is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        IFWidget button = (IFWidget) widget(layout, "GO");
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        tap(layout, x, y);
        assertEquals("Pressed", button.getText());
    }

    @Test
    public void tappedRowOfACheckboxGroupAddsItsItemToTheValue() throws Exception {
        // Starts with value open; the expected result after tapping Shipped joins both values with
        // a comma in item order.
        IFLayout layout = build("{type:'absolute',items:[{type:'checkboxgroup',widgetName:'STATUS',x:10,y:20,width:200,height:120,"
                + "controlAttr:{value:'open',data:[{text:'Open',value:'open'},{text:'Shipped',value:'shipped'},{text:'Closed',value:'closed'}]}}]}");
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        IFWidget group = (IFWidget) widget(layout, "STATUS");
        // the second row, "Shipped", tapped as a finger would
        ViewGroup rows = (ViewGroup) ((ViewGroup) group.getChildAt(0)).getChildAt(0);
        View shipped = rows.getChildAt(1);
        int[] at = new int[2];
        // Window coordinates, because the tap goes to the decor view and must pass through the
        // whole hierarchy.
        shipped.getLocationInWindow(at);
        float x = at[0] + shipped.getWidth() / 2f;
        float y = at[1] + shipped.getHeight() / 2f;
        tap(activity.getWindow().getDecorView(), x, y);
        assertEquals("open,shipped", group.getValue());
    }

    @Test
    public void padFitLayoutScalesItemsToTheShownSize() throws Exception {
        // designed 150 x 200, shown 300 x 400: everything doubles, with a 2 px border gap
        JSONObject options = new JSONObject("{type:'fit',fitLayoutWidth:150,fitLayoutHeight:200,compState:0,items:["
                + label("A", 0, 0, 75, 50) + "," + label("B", 75, 50, 75, 50) + "]}");
        IFLayout layout = new IFFitLayout4Pad(activity, cx, scope, options, "fit-test", -1, WIDTH, HEIGHT);
        lay(layout);
        View b = widget(layout, "B");
        // Traced: B's x = 75 doubles to 150, plus the 2 px gap gives 152; y = 50 doubles to 100,
        // giving 102.
        assertEquals(152, b.getLeft());
        assertEquals(102, b.getTop());
        assertEquals(145, b.getWidth());
    }

    @Test
    public void horizontalFitHandsEachMoveToTheTouchedPageOnce() throws Exception {
        CoreFitLayoutHorizontal pages = horizontalPages(0);
        final int[] moves = {0};
        // The listener counts MOVE events reaching the first page and consumes every event, so
        // nothing falls back to the container.
        pages.getChildAt(0).setOnTouchListener((page, event) -> {
            moves[0] += event.getAction() == MotionEvent.ACTION_MOVE ? 1 : 0;
            return true;
        });
        long down = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 100, 0));
        // A 50 px drag to the left; exactly one MOVE must reach the page, neither swallowed nor
        // delivered twice.
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
        assertEquals(1, moves[0]);
    }

    @Test
    public void horizontalFitKeptInPortraitSettlesOnItsPageAfterASwipe() throws Exception {
        // portrait, as when the phone turns while the filter pane covers a landscape form
        CoreFitLayoutHorizontal pages = horizontalPages(0);
        // the page index of IFFormActivity is static: keep it out of the other tests
        pages.setOnPageChangeListener(null);
        // Shows the second page, so scrollX starts at one page width.
        pages.changePage(1);
        // a slow drag of 50 px back towards the first page, then the finger lifts
        long down = SystemClock.uptimeMillis();
        // Down at x = 150, moved to 200 over 500 ms: a slow 50 px drag to the right, then released
        // at the same point.
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, 200, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 200, 100, 0));
        // Right after the lift the scroll has followed the finger: one page width minus the 50 px
        // dragged.
        assertEquals(pages.getWidth() - 50, pages.getScrollX());
        // The second of idle time lets the settle animation run; drawing a frame applies the
        // scroll position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Canvas frame = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        activity.getWindow().getDecorView().draw(frame);
        // A slow, short drag snaps back to the second page rather than turning to the first.
        assertEquals(pages.getWidth(), pages.getScrollX());
    }

    @Test
    public void horizontalFitTurnsToTheNextPageOnASwipeToTheLeft() throws Exception {
        CoreFitLayoutHorizontal pages = horizontalPages(0);
        // the page index of IFFormActivity is static: record the page here instead
        final int[] page = {0};
        // The listener receives the current page index after a page change.
        pages.setOnPageChangeListener(current -> page[0] = current);
        // a quick 200 px swipe from the first page towards the second, then the finger lifts
        long down = SystemClock.uptimeMillis();
        // Four moves of 50 px, 10 ms apart, from x = 250 to 50: a 200 px swipe to the left in 50
        // ms.
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int i = 1; i <= 4; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 50, 100, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Canvas frame = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        // the first frame ends the settle animation, the next one reports the page
        activity.getWindow().getDecorView().draw(frame);
        activity.getWindow().getDecorView().draw(frame);
        // Scrolled one page width, the second page.
        assertEquals(pages.getWidth(), pages.getScrollX());
        assertEquals(1, page[0]);
    }

    @Test
    public void horizontalFitLaysItsPagesOutFromItsOwnCorner() throws Exception {
        // With a gap of 5 the pages container itself is pushed down from the top of the layout.
        CoreFitLayoutHorizontal pages = horizontalPages(5);
        assertTrue(pages.getTop() > 0);
        View first = pages.getChildAt(0);
        // Its pages are placed from the container's own corner, not offset again by the gap, and
        // fill its height.
        assertEquals(0, first.getLeft());
        assertEquals(0, first.getTop());
        assertEquals(pages.getHeight(), first.getHeight());
    }

    @Test
    public void autoLayoutMeasuresTheWidgetInEachBox() throws Exception {
        // Built by its class, like the pad fit layout, and laid out at WIDTH x HEIGHT.
        IFLayout layout = new IFAutoLayout4Phone(activity, cx, scope, new JSONObject("{type:'auto',items:[" + label("A", 0, 0, 100, 30) + "]}"), "auto-test", -1);
        lay(layout);
        IFWidget a = (IFWidget) widget(layout, "A");
        View text = a.getChildAt(0);
        // The label's inner view must have been measured to a real width and take the widget's
        // full height.
        assertTrue(text.getWidth() > 0);
        assertEquals(a.getHeight(), text.getHeight());
    }

    /** A finger put down and lifted at x, y of the given view. */
    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the up lets posted click handlers run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The landscape phone fit layout (built by its class) with two chart pages, no chart loaded so
     * no page takes a touch, shown in the activity with the given gap around its pages.
     */
    private CoreFitLayoutHorizontal horizontalPages(int gap) throws Exception {
        // Two chart widgets with no chart data, so no page consumes touches and the container's
        // own handling can be tested.
        IFLayout layout = new IFFitLayout4PhoneHorizontal(activity, cx, scope, new JSONObject("{type:'fit',items:["
                + "{type:'chartwidget',widgetName:'C1'},{type:'chartwidget',widgetName:'C2'}]}"), "fit-h", -1, WIDTH, HEIGHT);
        // The gap is set before the layout is attached, so the first layout pass already uses it.
        layout.setGap(gap, gap);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        // The pages container is the fit layout's first child.
        return (CoreFitLayoutHorizontal) layout.getChildAt(0);
    }

    private IFLayout build(String json) throws Exception {
        IFLayout layout = IFLayoutFactory.createLayout(activity, cx, scope, new JSONObject(json), "layout-test", -1, WIDTH, HEIGHT);
        // A null from the factory is returned unmeasured; the caller's instanceof check then
        // fails.
        if (layout != null) {
            lay(layout);
        }
        return layout;
    }

    private static void lay(View layout) {
        // EXACTLY specs force 300 x 400 whatever the content asks for, so expected edges can use
        // WIDTH and HEIGHT.
        layout.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, WIDTH, HEIGHT);
    }

    private static String label(String name, int x, int y, int width, int height) {
        // The label's value equals its name, so each label's text identifies it; x, y, width and
        // height are in form pixels.
        return "{type:'label',widgetName:'" + name + "',value:'" + name + "',x:" + x + ",y:" + y
                + ",width:" + width + ",height:" + height + "}";
    }

    private int px(int pcPix) {
        // Converts a form pixel count to device pixels for this activity's display, as the layouts
        // do.
        return IFHelper.pcPix2MobilePix(activity, pcPix);
    }

    private static View widget(View view, String name) {
        // Depth-first: the view itself is checked before its children, and the first match in
        // child order is returned.
        if (view instanceof IFWidget && name.equals(((IFWidget) view).getWidgetName())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = widget(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
