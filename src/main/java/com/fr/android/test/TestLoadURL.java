package com.fr.android.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fr.android.activity.LoadAppFromURLActivity;

/**
 * Opens LoadAppFromURLActivity with a fixed report URL and title, passed in the "url" and "title"
 * extras.
 */
public class TestLoadURL extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();
        // The reportlet name is percent-encoded so the URL stays ASCII.
        // The setting fr.testload.url points it at another server (the stand-in in tests).
        intent.putExtra("url", System.getProperty("fr.testload.url", "http://dev.example:8075/WebReport/ReportServer?reportlet=%E7%94%9F%E4%BA%A7%E7%BB%BC%E5%90%88%E7%9C%8B%E6%9D%BF.cpt"));
        intent.putExtra("title", "sss");
        intent.setClass(this, LoadAppFromURLActivity.class);
        startActivity(intent);
    }
}
