/*
 * Passes the screen's life events to the report content view held in reportContentUI, which a
 * subclass sets, and skips each one while it is null. Editor and gallery results arrive through
 * onActivityResult. The back key checks for unsubmitted edits before leaving. finish tears the
 * content view down and drops it, after which getSessionID answers an empty string.
 */
package com.fr.android.report;

import android.content.Intent;
import android.view.View;

import com.fr.android.base.IFBaseViewActivity;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.message.IFUIMessager;

/**
 * Base of the report screens: hands editor and gallery results, dynamic hyperlinks and the
 * screen's life to the report content view.
 */
public abstract class IFBaseReportViewActivity extends IFBaseViewActivity {

    protected IFReportContentUI reportContentUI;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reportContentUI != null) {
            // Editors and galleries opened from the content view report back here with the request
            // code they were started with.
            reportContentUI.doBackContentFromEdit(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getSessionID() {
        return reportContentUI == null ? "" : reportContentUI.getSessionID();
    }

    @Override
    public void doHyperLinkDynamic(String paras) {
        if (reportContentUI != null) {
            reportContentUI.doHyperLinkDynamic(paras);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reportContentUI != null) {
            reportContentUI.doWhenResume();
        }
    }

    /**
     * Leaving with edits not yet submitted asks first.
     */
    @Override
    public void onBackPressed() {
        // Open fragments are popped first; the unsubmitted-edit check only runs once the back
        // stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        if (reportContentUI != null && reportContentUI.needSubmit()) {
            IFUIMessager.exitDialog(this, IFInternationalUtil.getString(this, "fr_data_not_committed_leave"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IFUIMessager.dismiss();
                            // Confirming goes through finish, so the content view is still torn
                            // down.
                            finish();
                        }
                    });
            return;
        }
        super.onBackPressed();
    }

    /**
     * The content view and its session are let go after the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        if (reportContentUI != null) {
            // doWhenDestroy runs before release, and the field is then nulled so later callbacks
            // do nothing.
            reportContentUI.doWhenDestroy();
            reportContentUI.release();
        }
        reportContentUI = null;
    }
}
