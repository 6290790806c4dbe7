/*
 * Reports a cover image load: a bitmap on success, nothing on failure.
 */
package com.fr.android.ifbase;

import android.graphics.Bitmap;

public interface LoadCoverCallback {
	public void doWhenLoadCoverSucceed(Bitmap imgBitmap);
	public void doWhenLoadCoverFailed();
}
