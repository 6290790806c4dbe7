package com.fr.android.ui;

/**
 * Result of an asynchronous load: the loaded value, or a failure.
 */
public interface Callback<T> {
    public void load(T t);
    public void loadFail();
}
