/*
 * Reads a whole file into memory by copying it through a fixed 4096-byte buffer into a growing
 * byte array. Any read error, including a missing file, is logged and returned as an empty array,
 * so callers never get null.
 */
package com.fr.android.base;

import com.fr.android.stable.IFLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写
 */
public class IFFileUtils {

    private static final int BUFFER_SIZE = 4096;

    private IFFileUtils() {
    }

    /**
     * 读出文件的全部字节, 读不了时为空数组
     */
    public static byte[] getBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // read returns -1 only at end of stream, and it may fill less than the buffer, so only
            // the first len bytes are copied each time.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            IFLogger.error("Error in reading " + path + ": " + e.getMessage());
            return new byte[0];
        } finally {
            // in stays null when the FileInputStream constructor throws, so close is only
            // attempted on a stream that was opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    IFLogger.error(e.getMessage());
                }
            }
        }
    }
}
