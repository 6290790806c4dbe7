/*
 * Turns a Base64 string into a Bitmap and returns null on empty input or when decoding fails with
 * an exception.
 */
package com.fr.android.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;

public class IFImageTools {

    /**
     * Asks the decoder for a smaller bitmap. This value is used only on the retry below.
     */
    private static final int SAMPLE_SIZE = 6;

    public static Bitmap createBitmapWithString(String image64String) {
        if (IFStringUtils.isEmpty(image64String)) {
            return null;
        }

        byte[] image = null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the outer
            // catch turns it into null. decodeByteArray returns null for bytes that are not an
            // image.
            image = Base64.decode(image64String, Base64.DEFAULT);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = SAMPLE_SIZE;
            try {
                return BitmapFactory.decodeByteArray(image, 0, image.length);
            } catch (OutOfMemoryError e) {
                // only an image too big for memory is decoded at the reduced sample size
                return BitmapFactory.decodeByteArray(image, 0, image.length, opts);
            }
        } catch (Exception excepiton) {
            // Reached for any Exception, such as malformed Base64. Errors such as a second
            // OutOfMemoryError are not caught here.
            IFLogger.error("error in IFImageHelper, Image is too Big");
            return null;
        } finally {
            image = null;
        }
    }
}
