/*
 * Fixes one log file per process, named after the date on which the class was loaded, inside the
 * app's log directory. Info and error messages are forwarded to LogWriter. Deletion runs on the
 * application's single-thread executor, so it stays ordered with other work queued there.
 * reportLog passes the file's name and parent directory to LogWriter.report.
 */
package com.bravano.vvportal.logs;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.util.FilePaths;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logger.core.LogFileInfo;
import logger.core.LogWriter;

public class LogFiles {

    private static File logFile;

    static {
        // The date is taken once, so a process that runs past midnight keeps the earlier day's
        // file name.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));

        logFile = new File(FilePaths.getLogDir(), dateStr + "-log.txt");
    }

    public static void clearLogFile() {
        BaseApplication.instance.singleExecutor.execute(() -> {
            // The exists check keeps a repeated clear harmless when the file is already gone.
            if (logFile.exists()) logFile.delete();
        });
    }

    public static void logInfo(String msg) {
        LogWriter.log(msg);
    }

    public static void logError(Throwable e) {
        LogWriter.log(e);
    }

    public static File getLogFile() {
        return logFile;
    }

    public static void reportLog() {
        LogFileInfo info = new LogFileInfo();
        info.setFileName(getLogFile().getName());
        info.setFilePath(getLogFile().getParent());
        LogWriter.report(info);
    }
}
