package com.fr.android.ifbase;

/**
 * Called back once an operation the user confirmed is done.
 */
public interface CallBackListener {
    public void callBack();
}
