package com.fr.android.chart.legend.marker;

import com.fr.android.ifbase.IFStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字创建标记点
 */
public class IFMarkerFactory {

    public static final String NULL_MARKER = "NullMarker";

    /**
     * The names cycled through by series index when no marker type is set.
     */
    private static final String[] MARKER_NAMES = {"CircleMarker", "SquareMarker", "TriangleMarker", "DiamondMarker"};

    private static Map<String, Class<? extends IFMarker>> markers = new HashMap<String, Class<? extends IFMarker>>();

    static {
        markers.put("CircleMarker", IFCircleMarker.class);
        markers.put("SquareMarker", IFSquareMarker.class);
        markers.put("TriangleMarker", IFTriangleMarker.class);
        markers.put("DiamondMarker", IFDiamondMarker.class);
    }

    private IFMarkerFactory() {
    }

    /**
     * Null for "NullMarker", an empty or an unknown name.
     */
    public static IFMarker createMarker(String type) {
        if (IFStringUtils.isEmpty(type)) {
            return null;
        }
        Class<? extends IFMarker> clazz = markers.get(type);
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A negative index counts as 0.
     */
    public static String markerIndex2String(int index) {
        int i = Math.max(index, 0);
        return MARKER_NAMES[i % MARKER_NAMES.length];
    }
}
