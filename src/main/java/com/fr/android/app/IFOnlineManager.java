/*
 * Keeps the server session alive and tracks whether the login has expired, using two repeating
 * CountDownTimers held by one lazily created shared instance. initManager must run first: it sets
 * the auto-login mode and starts both timers through resetTimer. Every 30 seconds the session
 * timer pings the current server once for each registered session id. The online timer either logs
 * in again silently every five minutes in auto-login mode, or else notes when the app went to the
 * background so isLoginExpired can report expiry. relogin and logoutToServer send the user back to
 * the gesture lock or the server page, and stopTimer cancels both timers and drops all sessions.
 */
package com.fr.android.app;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.activity.IFServerPage;
import com.fr.android.app.activity.IFServerPage4Pad;
import com.fr.android.app.activity.IFServerPageCustom;
import com.fr.android.app.push.IFPushManager;
import com.fr.android.ifbase.IFAppConstants;
import com.fr.android.ifbase.IFConstants;
import com.fr.android.ifbase.IFInternationalUtil;
import com.fr.android.message.IFUIMessager;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFUIConstants;
import com.fr.android.tools.IFAppUtils;
import com.fr.android.ui.Callback;
import com.fr.android.ui.gesturelock.IFGestureLockActivity;
import com.fr.android.utils.IFContextManager;
import com.fr.android.utils.IFNetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IFOnlineManager {

    /**
     * Total run time of both timers, one day in milliseconds (86,400,000); after that onFinish
     * does nothing and ticks stop until resetTimer builds new timers.
     */
    public static final int MILLIS_IN_FUTURE = 1000 * 60 * 60 * 24; // 一天
    /**
     * Tick interval of the session-ping timer, and also of the background-watch timer when
     * auto-login is off.
     */
    public static final int KEEP_ALIVE_DELAY = 1000 * 30; // 30
    /**
     * Serves two purposes: the relogin interval in auto-login mode, and the time in the background
     * after which isLoginExpired returns true.
     */
    public static final int EXPIRE_DELAY = 1000 * 60 * 5; // 5
    /**
     * Shared instance created on first use; initManager and logoutToServer reach it through
     * getInstance.
     */
    private static IFOnlineManager THIS;

    /**
     * Wall-clock millis when the app was first seen in the background; -1 means not paused, and
     * isLoginExpired only treats values above 0 as paused.
     */
    private long pauseTime = -1;
    private CountDownTimer sessionTimer;
    private CountDownTimer onlineTimer;
    private boolean isAutoLogin;
    /**
     * Set to true only by initManager, so only the first auto-login tick after initManager skips
     * the relogin; CountDownTimer delivers a tick as soon as it starts, and a later resetTimer
     * relogs in on that immediate tick.
     */
    private boolean firstCount;

    /**
     * Session ids pinged by the keep-alive timer; addSession keeps it free of duplicates and
     * stopTimer empties it.
     */
    private List<String> sessions = new ArrayList<String>();

    /**
     * Must run before the timers are relied on; it replaces any timers already running, and
     * because it goes through stopTimer it also clears the registered sessions.
     */
    public static void initManager(Context context, boolean isAutoLogin) {
        THIS = getInstance();
        THIS.isAutoLogin = isAutoLogin;
        THIS.firstCount = true;
        THIS.resetTimer(context);
    }

    public static IFOnlineManager getInstance() {
        if (THIS == null) {
            THIS = new IFOnlineManager();
        }
        return THIS;
    }

    /**
     * stopTimer runs first so old timers never tick alongside the new ones; it also clears
     * sessions, so callers must add sessions after a reset, not before.
     */
    public void resetTimer(final Context context) {
        stopTimer();
        sessionTimer = new CountDownTimer(MILLIS_IN_FUTURE, KEEP_ALIVE_DELAY) {
            @Override
            public void onTick(long millisUntilFinished) {
                doKeepSessionAlive();
            }

            @Override
            public void onFinish() {
            }
        };

        sessionTimer.start();
        // Auto-login mode keeps the login fresh by logging in again, so pause tracking is only
        // needed in the other mode.
        if (isAutoLogin) {
            onlineTimer = new CountDownTimer(MILLIS_IN_FUTURE,
                                             EXPIRE_DELAY) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!firstCount) {
                        doAutoRelogin(context);
                    } else {
                        firstCount = false;
                    }
                }

                @Override
                public void onFinish() {
                }
            };

            onlineTimer.start();
        } else {
            onlineTimer = new CountDownTimer(MILLIS_IN_FUTURE,
                                             KEEP_ALIVE_DELAY) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Records the pause only on the first background tick so the earliest time is
                    // kept; any foreground tick clears it again.
                    if (!IFAppUtils.isAppOnForeground(context)) {
                        if (pauseTime < 0) {
                            recordPauseTime();
                        }
                    } else {
                        resetPauseTime();
                    }
                }

                @Override
                public void onFinish() {
                }
            };

            onlineTimer.start();
        }
        // A fresh start counts as not paused, even if a pause was recorded before the reset.
        resetPauseTime();
    }

    /**
     * Duplicates are ignored so the same session is not pinged twice per tick.
     */
    public void addSession(String session) {
        if (!sessions.contains(session)) {
            sessions.add(session);
        }
    }

    public void removeSession(String session) {
        sessions.remove(session);
    }

    public void clearSessions() {
        sessions.clear();
    }

    public boolean hasSession() {
        return !sessions.isEmpty();
    }


    public void recordPauseTime() {
        pauseTime = System.currentTimeMillis();
    }

    public void resetPauseTime() {
        pauseTime = -1;
    }


    /**
     * Example: pauseTime 1,000,000 and EXPIRE_DELAY 300,000 give expiry once the current time
     * passes 1,300,000; in auto-login mode, or with no pause recorded, this always returns false.
     */
    public boolean isLoginExpired() {
        if (pauseTime > 0 && !isAutoLogin) {
            return pauseTime + EXPIRE_DELAY < System.currentTimeMillis();
        } else {
            return false;
        }
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    /**
     * Sends one request per session to the current server URL. The "_" parameter carries the
     * current time so each request differs, and replies or failures are only logged.
     */
    private void doKeepSessionAlive() {
        for (final String session : sessions) {
            Map<String, String> others = new HashMap<String, String>();
            others.put("sessionID", session);
            others.put("_", System.currentTimeMillis() + "");
            IFNetworkHelper.loadTextString(IFBaseFSConfig.getCurrentUrl(), null, null, others,
                                           new Callback<String>() {
                                               @Override
                                               public void load(String data) {
                                                   IFLogger.error("Keep session alive. Info:" + data);
                                               }

                                               @Override
                                               public void loadFail() {
                                                   IFLogger.error("Error in keep session alive");
                                               }
                                           });
        }
    }

    /**
     * Log in again without rebuilding the main menu; the handler only logs whether LOGIN_SUCCESS
     * came back.
     */
    private void doAutoRelogin(Context context) {
        IFLoginInfo.getInstance(context).loginNotInitMainMenu(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == IFConstants.LOGIN_SUCCESS) {
                    IFLogger.info("Auto relogin succeed");
                } else {
                    IFLogger.error("Auto relogin failed");
                }
            }
        });
    }

    /**
     * Clears the pause time first so isLoginExpired stops reporting expiry, shows the expiry
     * toast, then opens the gesture lock screen if it is in use, else the pad or phone server
     * page. The "relogin" extra lets the target tell this from a normal start.
     */
    public void relogin(Context context) {
        resetPauseTime();
        Intent intent = new Intent();
        IFUIMessager.toast(context, IFInternationalUtil.getString(context, "fr_online_expired"), IFUIConstants.TOAST_LENGTH_NORMAL);
        if (IFContextManager.isUesGestureLock()) {
            intent.setClass(context, IFGestureLockActivity.class);
            intent.putExtra("relogin", true);
            context.startActivity(intent);
        } else {
            // The server name is only added when login info exists; the server page is still
            // opened without it.
            IFLoginInfo info = IFLoginInfo.getInstance(context);
            if (info != null) {
                intent.putExtra("relogin", true);
                intent.putExtra("server", info.getServerName());
            }
            if (IFContextManager.isPad()) {
                intent.setClass(context, IFServerPage4Pad.class);
            } else {
                if (IFAppConstants.USE_H5_LOGINUI) {
                    intent.setClass(context, IFServerPageCustom.class);
                } else {
                    intent.setClass(context, IFServerPage.class);
                }
            }
            context.startActivity(intent);
        }
    }

    /**
     * 注销
     *
     * @param context
     */
    public static void logoutToServer(Context context) {
        IFPushManager.unRegisterPush(context);
        IFAppManager.release();
        Intent intent = new Intent();
        IFLoginInfo info = IFLoginInfo.getInstance(context);
        if (info != null) {
            intent.putExtra("server", info.getServerName());
        }
        if (IFContextManager.isPad()) {
            intent.setClass(context, IFServerPage4Pad.class);
        } else {
            if (IFAppConstants.USE_H5_LOGINUI) {
                intent.setClass(context, IFServerPageCustom.class);
            } else {
                intent.setClass(context, IFServerPage.class);
            }

        }
        context.startActivity(intent);
        // Sent without a callback, so a failed logout request goes unnoticed.
        IFNetworkHelper.loadTextString(IFBaseFSConfig.getCurrentUrl(), "fs_load", "logout", null, null);
        IFOnlineManager.getInstance().stopTimer();
    }

    /**
     * Safe to call repeatedly: null checks skip timers that are already gone. It always clears the
     * session list, even when no timer was running.
     */
    public void stopTimer() {
        if(sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }
        if(onlineTimer != null) {
            onlineTimer.cancel();
            onlineTimer = null;
        }

        clearSessions();
    }
}
