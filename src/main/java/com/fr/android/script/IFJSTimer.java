/*
 * Provides setTimeout and setInterval for Rhino scripts using Android CountDownTimers, and runs
 * the script text in the given scope when a timer fires. Timers are stored in a static map per
 * session, keyed by the integer id returned to the script; clearInterval and the release methods
 * look them up there. Every callback first checks IFAppManager.hasRelease, so a released session
 * runs nothing. setTimeout entries stay in the map after firing until they are cleared or
 * released.
 */
package com.fr.android.script;

import android.content.Context;
import android.os.CountDownTimer;

import com.fr.android.app.IFAppManager;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFContextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.mozilla.javascript.Scriptable;

public class IFJSTimer {

    /**
     * Returned instead of an id when the session is already released and no timer starts.
     */
    private final static int NO_START = -1;
    private final static int FIRST_START = 4;

    /**
     * Maps session id to timer id to timer. Cleared ids keep their key with a null value.
     */
    private static HashMap<String, HashMap<Integer, CountDownTimer>> intervalManagers = new HashMap<String, HashMap<Integer, CountDownTimer>>();

    /**
     * time is in milliseconds, and the timer fires once. The returned id also works with
     * clearInterval.
     */
    public static int setTimeout(final Context context, final Scriptable scope, final String function, final int time, final String jssessionid) {
        if (IFAppManager.hasRelease(jssessionid)) {
            return NO_START;
        }
        CountDownTimer timer = new CountDownTimer(time, time) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (IFAppManager.hasRelease(jssessionid)) {
                    return;
                }
                doFinish(scope, function);
            }
        };
        timer.start();
        return addTimersToMap(jssessionid, timer);
    }

    /**
     * Synchronized, so two callers cannot take the same id. Cleared null entries still count
     * toward the total and keep their ids taken.
     */
    private static synchronized int addTimersToMap(String jsessionid, CountDownTimer timer) {
        HashMap<Integer, CountDownTimer> sessionMap = getSessionMap(jsessionid);
        if (sessionMap != null) {
            // Id starts at the timer count across all sessions plus 4 and moves past ids already
            // used in this session. For example, with two timers in one session and one in
            // another, the next id is 7.
            int count = getIntervalCount() + FIRST_START;
            while (sessionMap.containsKey(count)) {
                count++;
            }
            sessionMap.put(count, timer);
            return count;
        }
        return NO_START;
    }

    /**
     * 获取总的定时器count
     */
    private static int getIntervalCount() {
        int end = 0;
        Iterator sessionKeys = intervalManagers.keySet().iterator();
        while (sessionKeys.hasNext()) {
            HashMap<Integer, CountDownTimer> sessionMap = intervalManagers.get(sessionKeys.next().toString());
            end += sessionMap.size();
        }
        return end;
    }

    /**
     * 根据session获取定时器列表
     */
    private static synchronized HashMap<Integer, CountDownTimer> getSessionMap(String jssessionid) {
        if (intervalManagers.containsKey(jssessionid)) {
            HashMap<Integer, CountDownTimer> sessionMap = intervalManagers.get(jssessionid);
            if (sessionMap != null) {
                return sessionMap;
            }
        }
        intervalManagers.put(jssessionid, new HashMap<Integer, CountDownTimer>());
        return intervalManagers.get(jssessionid);
    }


    /**
     * Wraps the text so it runs as a call. "function(){a()}" becomes "(function(){a()})()", and
     * "a()" becomes the body of an anonymous function, giving the same result. It evaluates in the
     * shared Rhino context from IFContextManager, and script errors are logged.
     */
    private static void doFinish(Scriptable scope, String function) {
        if (IFStringUtils.isEmpty(function)) {
            return;
        }
        String js = function.trim();
        if (js.startsWith("function")) {
            js = "(" + function + ")()";
        } else {
            js = "(function(){" + function + "})()";
        }

        if (scope != null) {
            try {
                IFContextManager.getJsCx().evaluateString(scope, js, "new", 0, null);
            } catch (Exception e) {
                IFLogger.error("error in setTimeout : " + e.getMessage());
            }
        }
    }

    /**
     * One id stays valid across all repetitions, because each new period's timer takes over the
     * same slot.
     */
    public static int setInterval(final Context context, final Scriptable scope, final String fn, final int time, final String jssessionid) {
        if (IFAppManager.hasRelease(jssessionid)) {
            return NO_START;
        }
        CountDownTimer timer = doTimer(context, scope, fn, time, jssessionid);
        return addTimersToMap(jssessionid, timer);
    }

    /**
     * Starts a single period; the repetition comes from onFinish creating and starting the next
     * timer.
     */
    private static CountDownTimer doTimer(final Context context, final Scriptable scope, final String fn, final int time, final String jssessionid) {
        CountDownTimer timer = new CountDownTimer(time, time) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (IFAppManager.hasRelease(jssessionid)) {
                    return;
                }
                doFinish(scope, fn);
                // Each firing arms a new timer for the same period, kept under the same id so that
                // clearInterval stops it. The chain stops once the session is reported released.
                synchronized (IFJSTimer.class) {
                    HashMap<Integer, CountDownTimer> sessionMap = intervalManagers.get(jssessionid);
                    // clearInterval sets the slot to null, and release removes the map, so either
                    // way this timer is no longer present and no next period is made.
                    if (sessionMap == null || !sessionMap.containsValue(this)) {
                        return;
                    }
                    replaceTimer(jssessionid, this, doTimer(context, scope, fn, time, jssessionid));
                }
            }
        };

        timer.start();
        return timer;
    }

    /**
     * Finds the slot by identity and swaps in the next period's timer under the same id.
     */
    private static synchronized void replaceTimer(String jssessionid, CountDownTimer oldTimer, CountDownTimer newTimer) {
        HashMap<Integer, CountDownTimer> sessionMap = intervalManagers.get(jssessionid);
        if (sessionMap == null) {
            return;
        }
        for (Integer id : sessionMap.keySet()) {
            if (sessionMap.get(id) == oldTimer) {
                sessionMap.put(id, newTimer);
                return;
            }
        }
    }

    /**
     * Stops timeouts and intervals alike. Putting null in the slot, instead of removing it, keeps
     * the id from being reused and ends an interval chain. Ids not in the map do nothing.
     */
    public static synchronized void clearInterval(String id, String jssessionid) {
        HashMap<Integer, CountDownTimer> sessionMap = getSessionMap(jssessionid);
        try {
            int endID = Integer.parseInt(id);
            if (sessionMap != null && sessionMap.containsKey(endID)) {
                CountDownTimer countDownTimer = sessionMap.get(endID);
                sessionMap.put(endID, null);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        } catch (Exception e) {
            if (sessionMap != null && sessionMap.containsKey(id)) {
                CountDownTimer countDownTimer = sessionMap.get(id);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        }

    }

    /**
     * Cancels every timer in every session and then empties the whole map.
     */
    public static synchronized void releaseAllTimers() {
        if (!intervalManagers.isEmpty()) {
            // 遍历副本，releaseSessionTimers 会从 intervalManagers 中移除
            Iterator key = new ArrayList<String>(intervalManagers.keySet()).iterator();
            while (key.hasNext()) {
                String sessionId = key.next().toString();
                if (intervalManagers.containsKey(sessionId)) {
                    releaseSessionTimers(sessionId);
                }
            }
            intervalManagers.clear();
        }
    }

    /**
     * Cancels each non-null timer, then clears the map and removes the session. Keys are read back
     * as text and parsed to int for the lookup.
     */
    public static synchronized void releaseSessionTimers(String jssessionid) {
        HashMap<Integer, CountDownTimer> sessionMap = getSessionMap(jssessionid);
        if (sessionMap == null) {
            return;
        }
        try {
            Iterator sessionKey = sessionMap.keySet().iterator();
            while (sessionKey.hasNext()) {
                String key = sessionKey.next().toString();
                try {
                    int endID = Integer.parseInt(key);
                    if (sessionMap.containsKey(endID)) {
                        CountDownTimer timer = sessionMap.get(endID);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {

        }
        sessionMap.clear();
        intervalManagers.remove(jssessionid);
    }
}
