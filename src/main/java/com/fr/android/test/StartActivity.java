/*
 * Test entry activity that logs straight into a report server through IFIntegrationUtils, without
 * a welcome screen. It also holds two script snippets. The first defines a Test function that
 * returns a fixed string. The second loads this class through javaLoader and wraps a static
 * jsCallJava(String) method so script code can call Java. initUI builds a light gray full-screen
 * layout and sets it as the content view.
 */
package com.fr.android.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.activity.IFIntegrationUtils;

public class StartActivity extends Activity {

    private static final String TEMP_INFO = "temp_info";

    private static final String JAVA_CALL_JS_FUNCTION = "function Test(){ return 'XXXXXXXXXXXXXXXxx'; }";

    /**
     * The script resolves this class by name with initialization and fetches jsCallJava with one
     * String parameter. It invokes that method with a null receiver, as a static call. Test calls
     * the wrapper with no argument.
     */
    private static final String JS_CALL_JAVA_FUNCTION = "var ScriptAPI = java.lang.Class.forName(" +
            "\"" + StartActivity.class.getName() + "\", true, " +
            "javaLoader);" +
            "var methodRead = ScriptAPI.getMethod(\"jsCallJava\", [java.lang.String]);" +
            "function jsCallJava(url) {" +
            "return methodRead.invoke(null, url);" +
            "}" +
            "function Test(){ " +
            "return jsCallJava(); }";


    // 测试入口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the server URL, the two credentials and a title in that order.
        // The setting fr.start.server points it at another server (the stand-in in tests).
        IFIntegrationUtils.loginWithoutWelcome(this, System.getProperty("fr.start.server", "http://192.168.100.134:8075/WebReport/ReportServer"), "w", "w", "sss");

    }

    private void initUI() {
        // FILL_PARENT on both axes makes the root cover the window.
        LinearLayout root = new LinearLayout(this);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        root.setBackgroundColor(Color.LTGRAY);

        LinearLayout inn = new LinearLayout(this);
        inn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        TextView textView = new TextView(this);
        // A fixed 200 by 800 size. LayoutParams sizes are raw pixels, not dp.
        textView.setLayoutParams(new LinearLayout.LayoutParams(200, 800));
        textView.setGravity(Gravity.CENTER);
        textView.setText("test");
        textView.setTextColor(Color.GREEN);
        // 20 is in scale-independent pixels, the default unit of setTextSize(float).
        textView.setTextSize(20.0f);


        setContentView(root);
    }
}
