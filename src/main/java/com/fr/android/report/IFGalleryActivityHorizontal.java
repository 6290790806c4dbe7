package com.fr.android.report;

import android.os.Bundle;

/**
 * The page gallery of a pad or of a phone held sideways: the same picker without the action bar.
 */
public class IFGalleryActivityHorizontal extends IFGalleryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }
}
