/*
 * Opens a form activity through an intent naming a served form, waits until an IFChartWebView
 * appears in the view tree, then checks the page it loaded. The test then drives its JavaScript
 * bridge by hand, as the page's script would. A ReportServer is started and logged in before each
 * test and stopped after it. The bridge's loadOptions makes the view load a "javascript:show(" URL
 * whose first argument is the chart's JSON options. doHyper reports a tap and leads to a started
 * activity carrying the link as its "url" extra.
 */
package com.fr.android.chart;

import android.content.Intent;
import android.os.Looper;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.TestSupport;
import com.fr.android.form.IFFormActivity;
import com.fr.android.form.IFFormActivityWithPath;
import com.fr.android.script.IFJSJavaScriptInterface;
import com.fr.stub.reportserver.ReportServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A form chart widget whose chart asks for the web chart page (wrapperName "VanChart...", the
 * stand-in's form demo/webchart.frm): the page comes from the ChartTemplate.html asset and gets the
 * chart's options through the MyContent bridge, as the page's script asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class IFChartWebViewTest {
    private ReportServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before logIn, which needs its url.
        server = ReportServer.start();
        TestSupport.logIn(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void webChartWidgetLoadsTheTemplateAndShowsTheChartOptions() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.fr.android.IFWidget", IFFormActivityWithPath.class.getName());
        intent.putExtra("url", server.url());
        intent.putExtra("title", "Web chart");
        intent.putExtra("formlet", "demo/webchart.frm");
        final IFFormActivity activity = Robolectric.buildActivity(IFFormActivityWithPath.class, intent).setup().get();
        // Each poll moves the main looper 20 ms forward so the form's posted work can run, and
        // stops once an IFChartWebView is in the decor view.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return TestSupport.find(activity.getWindow().getDecorView(), IFChartWebView.class) != null;
        });
        ShadowWebView web = shadowOf(TestSupport.find(activity.getWindow().getDecorView(), IFChartWebView.class));

        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        // The page is loaded against the configured server base URL, so relative references on it
        // resolve against the server.
        assertEquals(IFBaseFSConfig.getBaseServerURL(), page.baseUrl);
        assertTrue(page.data.contains("function show("));
        assertFalse(page.data.contains("android_servletURL"));

        // the page, loaded, asks the bridge for its options: show(chartAttr, sheetIndex)
        IFJSJavaScriptInterface bridge = (IFJSJavaScriptInterface) web.getJavascriptInterface("MyContent");
        bridge.loadOptions();
        // Runs the loadUrl posted to the main looper before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String call = web.getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:show("));
        // JSONTokener reads only the first value after the prefix, so the trailing sheet index and
        // closing parenthesis are ignored.
        JSONObject options = (JSONObject) new JSONTokener(call.substring("javascript:show(".length())).nextValue();
        assertEquals("column", options.optString("chartType"));
        JSONArray amounts = options.optJSONArray("series").optJSONObject(0).optJSONArray("data");
        assertEquals(4, amounts.length());
        boolean west = false;
        // Scans every data entry, so the check does not depend on the order of the regions.
        for (int i = 0; i < amounts.length(); i++) {
            west |= "West".equals(amounts.optJSONObject(i).optString("x"))
                    && amounts.optJSONObject(i).optDouble("y") == 1891.0;
        }
        assertTrue(options.toString(), west);

        // a tap on the West bar: the page reports it, the bar's link opens
        bridge.doHyper("Amount", "West");
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertNotNull(link);
        assertEquals("http://127.0.0.1/detail?region=West", link.getStringExtra("url"));
    }
}
