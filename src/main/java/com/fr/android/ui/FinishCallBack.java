package com.fr.android.ui;

/**
 * Callback whose failure also carries the status text and the cause.
 */
public interface FinishCallBack<T> extends Callback<T> {
    public void loadFail(String textStatus, Throwable throwable);
}
