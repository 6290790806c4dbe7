/*
 * Pull-to-refresh scroll view that can only be pulled from the start; setEnableRefresh switches
 * between that mode and DISABLED.
 */
package com.fr.android.ui.ptrlibrary;

import android.content.Context;

public class IFPullToRefreshScrollView extends PullToRefreshScrollView {

    public IFPullToRefreshScrollView(Context context) {
        super(context);
        setMode(Mode.PULL_FROM_START);
    }

    public void setEnableRefresh(boolean isEnableRefresh){
        if(isEnableRefresh){
            this.setMode(Mode.PULL_FROM_START);
        }
        else{
            this.setMode(Mode.DISABLED);
        }
    }
}
