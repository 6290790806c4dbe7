/*
 * Abstract provider of a custom list of item settings, built from a Context.
 */
package com.fr.android.ifbase;

import android.content.Context;

import java.util.List;

public abstract class IFCustomCreateItem {

    /**
     * The constructor ignores the context it is given.
     */
    public IFCustomCreateItem(Context context) {
    }

    public abstract List<IFBaseItemSetting> getCustomItems(Context context);
}
