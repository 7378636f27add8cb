/*
 * Installs a process-wide uncaught-exception handler that remembers the handler it replaced. On a
 * crash, if BitmapUtils.handleCrash reports true or there is no earlier handler, the thread sleeps
 * three seconds and then the process is killed. Otherwise the crash is passed on to the earlier
 * handler.
 */
package com.bravano.vvportal.logs;

import android.os.Process;

import com.bravano.vvportal.helper.BitmapUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Each call reinstalls the handler; a repeated call keeps the previous handler captured
     * before.
     */
    public static CrashHandler getInstance() {
        instance.install();
        return instance;
    }

    public void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself stops a repeated install from making this handler its own fallback,
        // which would recurse without end.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (BitmapUtils.handleCrash(e) || defaultHandler == null) {
            //自定义捕获异常
            try {
                Thread.sleep(3000);
            } catch (InterruptedException i) {
                LogFiles.logError(i);
            }
            Process.killProcess(Process.myPid());
            // This runs only if killProcess has not already ended the process.
            System.exit(10);
        } else {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
