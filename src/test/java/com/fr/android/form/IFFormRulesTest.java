/*
 * Checks several form rules under Robolectric: value and option dependences keyed by source name,
 * which widget each type string builds, that building a later list row first still pairs every
 * name with its own widget, how a nested scroll is split between a scrollable child and the pull
 * container, and how a colour background is painted. setUp gives each test a set-up activity
 * registered as the device context, plus an entered Rhino context with standard objects that the
 * widget factory and layout adapter receive. tearDown exits that context, so each enter is matched
 * by one exit.
 */
package com.fr.android.form;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.fr.android.ui.IFWidget;
import com.fr.android.ui.pull2refresh.IFPull2RefreshInnerContainer;
import com.fr.android.ui.layout.core.CoreFitLayoutAdapter;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFFormLinkHelper;
import com.fr.android.utils.IFLinkManager;
import com.fr.android.utils.IFOptionsDependenceHelper;
import com.fr.android.utils.IFValueDependenceHelper;
import com.fr.android.utils.IFWidgetFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the form jobs rest on: dependences between widgets, which widget a type builds, the
 * pairing of names and widgets in the phone list, the background of a widget.
 */
@RunWith(RobolectricTestRunner.class)
public class IFFormRulesTest {

    private Activity activity;
    private Context cx;
    private Scriptable scope;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IFContextManager.registerDeviceContext(activity);
        // Context.enter binds a Rhino context to the current thread, and the Context.exit in
        // tearDown releases it on the same thread.
        cx = Context.enter();
        scope = cx.initStandardObjects();
    }

    @After
    public void tearDown() {
        Context.exit();
    }

    @Test
    public void dependencesAreKeptBySourceWithoutDollarOrCase() throws Exception {
        IFValueDependenceHelper values = new IFValueDependenceHelper();
        // City depends by value on Region, written with a dollar, and on Year, while its plain
        // dependence list names Other.
        values.addDependence(new JSONObject("{widgetName:'City',valueDependence:['$Region','Year'],dependence:['Other']}"));
        // REGION finds the source $Region, so sources are matched with the dollar dropped and case
        // ignored.
        assertTrue(values.checkDependence("REGION"));
        // The dependent comes back lower-cased, so Year maps to city rather than City.
        assertEquals(Arrays.asList("city"), values.getDependence("year"));
        // The value helper reads only valueDependence, so Other, which is listed under dependence,
        // counts as no source.
        assertFalse(values.checkDependence("Other"));

        IFOptionsDependenceHelper options = new IFOptionsDependenceHelper();
        // This is the mirror case: the options helper reads only the dependence list, so $Region
        // counts as a source and Year does not.
        options.addDependence(new JSONObject("{widgetName:'City',valueDependence:['Year'],dependence:['$Region']}"));
        assertTrue(options.checkDependence("region"));
        assertFalse(options.checkDependence("Year"));
    }

    @Test
    public void widgetTypesMapToTheirWidgets() throws Exception {
        JSONObject label = new JSONObject("{type:'label',widgetName:'L',value:'hello'}");
        // The trailing "s", -1 and true are the same in every call here, so only the JSON type
        // decides what is built; a label shows its value as text and has no editor.
        IFWidget widget = IFWidgetFactory.createWidget(activity, cx, scope, label, "s", -1, true);
        assertEquals("hello", widget.getText());
        assertFalse(widget.hasEditor());
        IFWidget text = IFWidgetFactory.createWidget(activity, cx, scope, new JSONObject("{type:'text',widgetName:'T',value:'v'}"), "s", -1, true);
        assertTrue(text.hasEditor());
        assertEquals("v", text.getValue());

        // An unknown type yields null rather than an exception, and supportWidget gives the
        // matching answer for the same JSON.
        assertNull(IFWidgetFactory.createWidget(activity, cx, scope, new JSONObject("{type:'nosuch'}"), "s", -1, true));
        assertFalse(IFWidgetFactory.supportWidget(new JSONObject("{type:'nosuch'}")));
        // Only the chart and element case types may go full screen; label is the negative case.
        assertTrue(IFWidgetFactory.canFullScreen("chartwidget"));
        assertTrue(IFWidgetFactory.canFullScreen("elementcase"));
        assertFalse(IFWidgetFactory.canFullScreen("label"));
    }

    @Test
    public void phoneListBuildsEarlierRowsFirstSoNamesPairWithTheirWidgets() throws Exception {
        // The session string keys the helper registered by addHelper, and getWidget later looks
        // names up within that session only.
        String session = "pairing";
        IFLinkManager.addHelper(session, new IFFormLinkHelper(null));
        CoreFitLayoutAdapter adapter = new CoreFitLayoutAdapter(activity, cx, scope, session, -1, 300, 400, null);
        for (String name : new String[]{"A", "B", "C"}) {
            JSONObject item = new JSONObject("{type:'label',widgetName:'" + name + "',value:'" + name + "',width:300,height:40}");
            adapter.addItemJSON(item);
            // Each item is both handed to the adapter as a row and registered with the link
            // manager under the same session.
            IFLinkManager.addDependence(item, session);
        }
        // the last row is shown first, as when the list jumps to it
        IFWidget c = (IFWidget) adapter.getView(2, null, new ListView(activity));
        // Row 2 is built first, yet C must resolve to that very view, and A, never asked for, must
        // still resolve to a widget named A; this holds only if earlier rows are built before a
        // later one.
        assertSame(c, IFLinkManager.getWidget("C", session));
        assertEquals("A", IFLinkManager.getWidget("A", session).getWidgetName());
    }

    @Test
    public void nestedScrollingChildScrollsItselfUntilItsStartThenPulls() {
        IFPull2RefreshInnerContainer container = new IFPull2RefreshInnerContainer(activity);
        View scrolledDown = new View(activity) {
            @Override
            public boolean canScrollVertically(int direction) {
                return true;
            }
        };
        int[] consumed = new int[2];
        // The child reports that it can scroll both ways, so neither the downward 30 nor the
        // upward 30 is taken by the container.
        container.onNestedPreScroll(scrolledDown, 0, 30, consumed);
        container.onNestedPreScroll(scrolledDown, 0, -30, consumed);
        // consumed stays at 0 and the container does not move while the child can still scroll
        // itself.
        assertEquals(0, consumed[1]);
        assertEquals(0, container.getScrollY());

        View atStart = new View(activity);
        // A plain View cannot scroll, so the upward 30 pixels go to the container, which records
        // -30 in consumed[1] and scrolls to -30.
        container.onNestedPreScroll(atStart, 0, -30, consumed);
        assertEquals(-30, consumed[1]);
        assertEquals(-30, container.getScrollY());
    }

    @Test
    public void colourBackgroundFillsTheWidget() throws Exception {
        // The colour is given as CSS-style rgb() text, and rgb(255,0,0) must come out as opaque
        // Color.RED.
        IFFormUIBackgroundPane pane = new IFFormUIBackgroundPane(new JSONObject("{backgroundType:'ColorBackground',color:'rgb(255,0,0)'}"));
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The bounds match the 10 x 10 bitmap, so the centre pixel (5, 5) lies inside the painted
        // area.
        pane.setBounds(0, 0, 10, 10);
        pane.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(5, 5));

        Bitmap empty = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // With null JSON the pane paints nothing, leaving the fresh bitmap transparent at its
        // centre.
        IFFormUIBackgroundPane none = new IFFormUIBackgroundPane(null);
        none.setBounds(0, 0, 10, 10);
        none.draw(new Canvas(empty));
        assertEquals(Color.TRANSPARENT, empty.getPixel(5, 5));
    }
}
