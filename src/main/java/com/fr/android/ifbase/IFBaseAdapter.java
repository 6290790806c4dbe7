/*
 * Base list adapter that stores half of the given display limit, rounded up.
 */
package com.fr.android.ifbase;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class IFBaseAdapter<T> extends BaseAdapter {


    private int limitShow = -1;
    private List<T> cacheItemT = new ArrayList<T>();

    public IFBaseAdapter(int limitAllShow) {
        //取一半并向上取整
        limitShow = (limitAllShow + 1)/2;
    }


    protected boolean isPositionToShow(int position) {
        getCount();

        if(position < 0){
            return false;
        }
        return false;
    }
}
