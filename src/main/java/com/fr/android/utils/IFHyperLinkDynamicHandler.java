/*
 * Callback interface with one method that receives a URL string.
 */
package com.fr.android.utils;

public interface IFHyperLinkDynamicHandler {
    void doHyperLinkDynamic(String url);
}
