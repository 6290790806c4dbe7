package com.fr.android.utils;

import android.graphics.Bitmap;

import com.fr.android.base.IFFileUtils;
import com.fr.android.base.IFImageHelper;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class IFBitmapCompressionHelper {

    private static int QUALITY_STEP = 4;
    private static int HIGH_QUALITY = 100;
    private static float TARGET_PERCENT = 0.3f; // 压缩的目标大小（与原图的比例）

    /**
     * 压缩
     *
     * @param path       位置
     * @param targetSize 目标字节
     * @return 输出字节
     */
    public static byte[] compressBitmap(String path, float targetSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bitmap = IFImageHelper.createFineBitmapWithString(path);
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, HIGH_QUALITY, out);
            int options = HIGH_QUALITY;
            // Quality steps down by 4 per pass: 100, 96, 92 … 4. If the output is still too large
            // at 4, the loop stops and the quality 4 output is returned.
            while (out.toByteArray().length > targetSize) {
                options -= QUALITY_STEP;
                if (options <= 0) {
                    break;
                }
                // 清空流 ， 重新写入
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
            }
        }

        // Also empty when the bitmap could not be created.
        return out.toByteArray();
    }

    /**
     * 读取文件的字节数
     *
     * @param path 地址
     * @return 大小
     */
    private static float getSizeOfBitmap(String path) {
        byte[] bytes = IFFileUtils.getBytes(path);
        return bytes.length;
    }

    /**
     * 截取原图大小的一部分空间
     *
     * @param path 地址
     * @return 结果
     */
    public static byte[] percentCompression(String path) {
        // 图片大小
        float targetSize = getSizeOfBitmap(path) * TARGET_PERCENT;
        // The target is 30% of the file size, e.g. 1,000,000 bytes gives 300,000. An empty file
        // gives 0 and an empty result.
        if (targetSize > 0) {
            return compressBitmap(path, targetSize);
        } else {
            // 读取失败
            return new byte[0];
        }
    }
}
