/*
 * Decodes Base64 with Android's Base64 in DEFAULT mode, returning an empty array instead of
 * throwing when the input is null or malformed.
 */
package com.fr.android.ifbase;

import android.util.Base64;

import com.fr.android.stable.IFLogger;

/**
 * Base64 解码
 */
public class IFBase64 {

    private IFBase64() {
    }

    /**
     * 解码失败时返回空数组
     */
    public static byte[] decode(String str) {
        if (str == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            IFLogger.error("Error in base64 decode: " + e.getMessage());
            return new byte[0];
        }
    }
}
