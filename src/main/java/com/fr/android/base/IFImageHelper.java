/*
 * Loads bitmaps from files and picks cover images for folder nodes. Full-size decoding turns
 * out-of-memory into null. Cover selection tries a cached cover file, then a drawable named by the
 * image id, then a default drawable.
 */
package com.fr.android.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fr.android.app.utils.IFFileDealer;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;

import java.io.File;

/**
 * 图片: 从文件读图, 目录封面
 */
public class IFImageHelper {

    // 没有封面时的默认图
    private static final String DEFAULT_COVER = "a";

    private IFImageHelper() {
    }

    /**
     * 按原尺寸, ARGB_8888 读出图片文件, 读不了时为null
     */
    public static Bitmap createFineBitmapWithString(String path) {
        if (IFStringUtils.isEmpty(path)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // No sampling is set, so the image is decoded at full size at 4 bytes per pixel; a
            // 2000x1500 image needs about 12 MB, hence the out-of-memory catch. decodeFile itself
            // returns null for a missing or undecodable file.
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            IFLogger.error("Out of memory in reading " + path);
            return null;
        }
    }

    /**
     * 目录节点的封面: 先用本地缓存的封面 (coverName = 当前服务器+节点id),
     * 其次用以封面id命名的图片, 都没有时用默认图
     */
    public static void initCorverBitmap4CircleImageView(Context context, ImageView imageView, String imageId, String coverName) {
        if (context == null || imageView == null) {
            return;
        }
        if (IFStringUtils.isNotEmpty(coverName)) {
            File cover = IFFileDealer.getCover(context, coverName);
            // A cover file that exists but does not decode falls through to the resource lookup
            // instead of leaving the view empty.
            if (cover.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(cover.getAbsolutePath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
            }
        }
        int id = 0;
        if (IFStringUtils.isNotEmpty(imageId)) {
            // getIdentifier returns 0 when no drawable has that name, and the 0 then selects
            // DEFAULT_COVER below.
            id = context.getResources().getIdentifier(imageId, "drawable", context.getPackageName());
        }
        imageView.setImageResource(id != 0 ? id : IFResourceUtil.getDrawableId(context, DEFAULT_COVER));
    }
}
