/*
 * Static, process-wide cache of page snapshots for each report, kept apart per orientation by
 * adding _L or _P to the report ID. Each inner map is keyed by the page index as a string. It also
 * has a default entry with a blurred copy of page 1, which is returned for pages that have no
 * snapshot of their own. Callers store with cacheReportPageBitmap, test or read with
 * isContainsPageIndex and getCacheReportBitmap, and empty both orientations with clearPageCaches.
 * The size helpers give target snapshot dimensions as fractions of the screen.
 */
package com.fr.android.report;

import android.graphics.Bitmap;

import com.fr.android.parameter.utils.IFFastBlur;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFContextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存照片 报表所在类
 *      这个类缓存的是页面照片
 *      横竖屏分别缓存
 *      把整个视图转换成一个bitmap缓存在报表标签对应的位置即可
 *      第一页的照片会在缓存 多模糊处理之后成都一个default的模糊背景
 */
public class
IFReportCachePages {
    /**
     * Page 1 is blurred at half size and then stretched back, which makes the blur cheaper.
     */
    private final static double SCALE_BLUR = 0.5;
    /**
     * Snapshot size as a fraction of the screen width and height, chosen by orientation.
     */
    private final static double LAND_WIDTH_SCALE = 0.33;
    private final static double PORT_WIDTH_SCALE = 0.9;
    private final static double LAND_HEIGHT_SCALE = 0.6;
    private final static double PORT_HEIGHT_SCALE = 0.8;
    private final static String DEFAULT = "default";
    private final static String LANDSCAPE_SUFFIX = "_L";
    private final static String PORTRAIT_SUFFIX = "_P";
    /**
     * Maps a suffixed report ID to page bitmaps. For example, 42_P holds 1 and default for report
     * 42 in portrait.
     */
    private static Map<String, Map<String, Bitmap>> reportIDMaps = new HashMap<String, Map<String, Bitmap>>();

    /**
     * Orientation is read on every call, so both storing and lookup use the orientation in effect
     * at that moment.
     */
    private static String getSuffix() {
        return IFDeviceUtils.isLandScape(IFContextManager.getDeviceContext()) ? LANDSCAPE_SUFFIX : PORTRAIT_SUFFIX;
    }

    /**
     * 缓存报表相关照片
     */
    public static void cacheReportPageBitmap(Bitmap bitmap, int reportPageIndex, String reportID) {
        Map<String, Bitmap> reportMap = null;
        if (reportIDMaps.containsKey(reportID + getSuffix())) {
            reportMap = reportIDMaps.get(reportID + getSuffix());
        } else {
            reportMap = new HashMap<String, Bitmap>();
            reportIDMaps.put(reportID + getSuffix(), reportMap);
        }
        // Caching the same index again replaces the earlier bitmap.
        reportMap.put(reportPageIndex+"", bitmap);
        // For example, a 1080x1920 page is reduced to 540x960, blurred, scaled back to 1080x1920
        // and stored as default. The timing is logged at error level.
        if (reportPageIndex == 1) { // 当缓存第一页的照片的时候，把第一页照片做为背景
            int endWidth = bitmap.getWidth();
            int endHeight = bitmap.getHeight();
            Bitmap tmp = Bitmap.createScaledBitmap(bitmap,
                    (int) (endWidth * SCALE_BLUR), (int) (endHeight * SCALE_BLUR), false);
            long start =System.currentTimeMillis();
            Bitmap blurTmp = IFFastBlur.doBlur(tmp, 1, true);
            long end = System.currentTimeMillis();
            IFLogger.error("use blur time is: ---> "+(end-start)+"ms");
            reportMap.put(DEFAULT, Bitmap.createScaledBitmap(blurTmp,
                    endWidth,
                    endHeight, false));
            // The half-size blurred bitmap is recycled once its full-size copy is in the map.
            blurTmp.recycle();
            blurTmp = null;
        }
    }

    /**
     * 是否包含有reportID+pageIndex 的缓存照片
     */
    public static boolean isContainsPageIndex(int reportPageIndex, String reportID) {
        // Looks only in the current orientation's map.
        if (reportIDMaps.containsKey(reportID + getSuffix())) {
            Map<String, Bitmap> reportMap = reportIDMaps.get(reportID + getSuffix());
            return reportMap.containsKey(""+reportPageIndex);
        }
        return false;
    }


    /**
     * For example, a portrait screen 1080 wide gives 972, and a landscape one 1920 wide gives
     * about 633.6.
     */
    public static double getCacheBitmapWidth() {
        double screenWidth = IFDeviceUtils.getScreenWidth(IFContextManager.getDeviceContext());
        if (IFDeviceUtils.isLandScape(IFContextManager.getDeviceContext())) {
            return screenWidth * LAND_WIDTH_SCALE;
        } else {
            return screenWidth * PORT_WIDTH_SCALE;
        }
    }

    public static double getCacheBitmapHeight() {
        double screenHeight = IFDeviceUtils.getScreenHeight(IFContextManager.getDeviceContext());
        if (IFDeviceUtils.isLandScape(IFContextManager.getDeviceContext())) {
            return screenHeight * LAND_HEIGHT_SCALE;
        } else {
            return screenHeight * PORT_HEIGHT_SCALE;
        }
    }

    /**
     * 清空制定报表中所有照片等缓存
     */
    public static void clearPageCaches(String reportID) {
        // Empties both orientations whatever the current one is; the emptied maps stay registered
        // under their keys.
        if (reportIDMaps.containsKey(reportID + PORTRAIT_SUFFIX)) {
            reportIDMaps.get(reportID + PORTRAIT_SUFFIX).clear();
        }
        if (reportIDMaps.containsKey(reportID + LANDSCAPE_SUFFIX)) {
            reportIDMaps.get(reportID + LANDSCAPE_SUFFIX).clear();
        }
    }

    /**
     * Falls back to the blurred default when the page itself is missing. The result is null when
     * the orientation has no map, or when the map has neither the page nor a default, as after
     * clearPageCaches.
     */
    public static Bitmap getCacheReportBitmap(int reportPageIndex, String reportID) {
        if (reportIDMaps.containsKey(reportID + getSuffix())) {
            Map<String, Bitmap> reportMap = reportIDMaps.get(reportID + getSuffix());
            String key = reportPageIndex+"";
            if(reportMap.containsKey(key)){
                return reportMap.get(key);
            }

            return reportMap.get(DEFAULT);
        }
        return null;
    }

}
