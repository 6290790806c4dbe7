/*
 * Closes the given activity five minutes after the last call to onActivity, using one daemon
 * scheduler thread. Each onActivity call cancels the pending close and starts a new countdown. The
 * close itself runs on the activity's UI thread, and after shutdown no new countdown is scheduled.
 */
package com.fr.android.app.qrscan.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 扫码界面一段时间没有动静时关闭它, 以免摄像头一直开着耗电
 */
public final class InactivityTimer {

    /**
     * 5 * 60 = 300 seconds.
     */
    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final ScheduledExecutorService inactivityTimer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "InactivityTimer");
            // Daemon, so the timer thread never keeps the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 有动静(如扫到码)时重新计时
     */
    public synchronized void onActivity() {
        cancel();
        // Scheduling on a shut-down executor would throw RejectedExecutionException, so calls
        // after shutdown just return.
        if (inactivityTimer.isShutdown()) {
            return;
        }
        inactivityFuture = inactivityTimer.schedule(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    private void cancel() {
        if (inactivityFuture != null) {
            // true interrupts the task if it is already running.
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }

    public synchronized void shutdown() {
        cancel();
        inactivityTimer.shutdown();
    }
}
