/*
 * Process-wide crash handler. It releases app state through IFAppManager and captures the stack
 * trace. In dev builds it launches BugReportActivity with the trace, time, server, device and
 * version as extras. It then kills the process in every build. Subclasses change only
 * isOutSideLoad, whose result becomes the outSideLoad extra.
 */
package com.fr.android.tools;

import android.content.Context;
import android.content.Intent;

import com.fr.android.IFBaseFSConfig;
import com.fr.android.app.IFAppManager;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFVersionInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class UncaughtExceptionHandler implements
        Thread.UncaughtExceptionHandler {
    // UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.

    private Context con_;// 程序Context对象

    public UncaughtExceptionHandler(Context con) {
        con_ = con;
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        IFAppManager.release();

        StringWriter sw = new StringWriter();
        // printStackTrace into a StringWriter yields the full trace, including causes, as one
        // string.
        ex.printStackTrace(new PrintWriter(sw));

        if (IFVersionInfo.isDevOption()) {
            final String info = sw.toString();
            IFLogger.error(info);

            final Intent intent = new Intent(con_, BugReportActivity.class);

            intent.putExtra("info", info);
            // Formatted as yyyy-MM-dd HH:mm:ss with the shared DATE_FORMAT2.
            intent.putExtra("time", IFMonitor.DATE_FORMAT2.format(new Date()));
            intent.putExtra("server", IFBaseFSConfig.getCurrentUrl());
            intent.putExtra("platform", IFDeviceUtils.getDeviceName());
            intent.putExtra("version", IFVersionInfo.getVersionInfo());
            intent.putExtra("macaddress", IFDeviceUtils.getLocaldeviceId());
            intent.putExtra("outSideLoad", isOutSideLoad());
            // The handler holds the application context, which can only start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            con_.startActivity(intent);

        }

        // Runs whether or not a report was started, so the process always ends here after a crash.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Defaults to false. LoadUncaughtExceptionHandler overrides it to return true.
     */
    protected boolean isOutSideLoad() {
        return false;
    }
}
