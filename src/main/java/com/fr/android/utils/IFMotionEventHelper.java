/*
 * Touch helpers for Android MotionEvent: straight-line distance between two points or between the
 * first two pointers, a time-based tap test, and logging of an event's action name.
 */
package com.fr.android.utils;

import android.util.FloatMath;
import android.view.MotionEvent;

import com.fr.android.stable.IFLogger;

public class IFMotionEventHelper {

    public static final int NATIVE_EVENT_CLICK = 11;
    public static final int NATIVE_EVENT_LONG_CLICK = 13;
    public static final int NATIVE_EVENT_SWIPE_LEFT = 17;
    public static final int NATIVE_EVENT_SWIPE_RIGHT = 19;
    public static final int NATIVE_DRAG = 23;
    public static final int NATIVE_DROP = 29;

    /**
     * SINGLE_CLICK_TIME is compared against MotionEvent times, which are in milliseconds. The
     * other three thresholds are not read in this class.
     */
    public static final int SINGLE_CLICK_TIME = 200;
    public static final int DOUBLE_CLICK_TIME = 300;
    public static final int DOUBLE_CLICK_DISTANCE = 20;
    public static final int SINGLE_CLICK_DISTANCE = 10;

    /**
     * Returns 0 with fewer than two pointers; otherwise the distance between pointer indexes 0 and
     * 1. For example, (0,0) and (3,4) give 5.
     */
    public static float get2PointerDistance(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return FloatMath.sqrt(dx * dx + dy * dy);
        } else {
            return 0;
        }
    }

    public static boolean isSingleTap(MotionEvent e) {
        if(e == null) {
            return false;
        }
        // Measures from the gesture's down time to this event, so 150 ms after touch-down counts
        // as a tap and 200 ms does not.
        return Math.abs(e.getEventTime() - e.getDownTime()) < IFMotionEventHelper.SINGLE_CLICK_TIME;
    }

    public static float getDistance(float preX, float preY, float x, float y) {
        float dx = preX - x;
        float dy = preY - y;
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    /**
     * Only the five listed actions get a name. Any other getAction value, including one carrying
     * pointer-index bits, prints an empty name. The line is logged at error level with rst
     * appended.
     */
    public static void logOut(MotionEvent event, String prefix, boolean rst){
        String acs = "";
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            acs = "ACTION_DOWN";
        }else if(action == MotionEvent.ACTION_MOVE){
            acs = "ACTION_MOVE";
        }else if(action == MotionEvent.ACTION_UP){
            acs = "ACTION_UP";
        }else if(action == MotionEvent.ACTION_CANCEL){
            acs = "ACTION_CANCEL";
        }else if (action == MotionEvent.ACTION_SCROLL){
            acs = "ACTION_SCROLL";
        }
        IFLogger.error(prefix + acs + " -- " + rst);
    }

    /**
     * Same action mapping as the three-argument version, without the result flag.
     */
    public static void logOut(MotionEvent event, String prefix){
        String acs = "";
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN){
            acs = "ACTION_DOWN";
        }else if(action == MotionEvent.ACTION_MOVE){
            acs = "ACTION_MOVE";
        }else if(action == MotionEvent.ACTION_UP){
            acs = "ACTION_UP";
        }else if(action == MotionEvent.ACTION_CANCEL){
            acs = "ACTION_CANCEL";
        }else if (action == MotionEvent.ACTION_SCROLL){
            acs = "ACTION_SCROLL";
        }
        IFLogger.error(prefix + acs);
    }
}
