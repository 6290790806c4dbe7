/*
 * Callback for a load that ends in a result, a failure message or a cancel.
 */
package com.fr.android.ui;

public interface CallbackWithCancelFailString<T> {
    public void load(T t);
    public void loadFail(String tips);
    public void loadCancel();
}
