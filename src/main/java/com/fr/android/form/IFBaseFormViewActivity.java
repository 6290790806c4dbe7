/*
 * Activity base for form screens, holding an IFFormContentUI that subclasses set. Edit results are
 * forwarded to it, its session ID is reported (an empty string while none is set), and finish
 * releases it and drops the reference.
 */
package com.fr.android.form;

import android.content.Intent;

import com.fr.android.base.IFBaseViewActivity;

public abstract class IFBaseFormViewActivity extends IFBaseViewActivity {

    protected IFFormContentUI formContentUI;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (formContentUI != null) {
            formContentUI.doBackContentFromEdit(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getSessionID() {
        return formContentUI == null ? "" : formContentUI.getSessionID();
    }

    @Override
    public void finish() {
        super.finish();
        if (formContentUI != null) {
            formContentUI.release();
        }
        formContentUI = null;
        System.gc();
    }
}
