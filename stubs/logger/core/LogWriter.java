// Stand-in for the native logging library logger.core (its .so can't load on a JVM), not the real
// library: only the members that the app's code uses.
package logger.core;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's log lines, each with a time stamp, to the file last reported through
 * {@link #report}, and always to logcat.
 */
public final class LogWriter {

    private static final String TAG = "LogWriter";
    private static File logFile;

    private LogWriter() {
    }

    /** Makes the log go to the file this info names from now on. */
    public static synchronized void report(LogFileInfo info) {
        logFile = new File(info.getFilePath(), info.getFileName());
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
        append(String.valueOf(message));
    }

    /** Logs the error with its stack trace. */
    public static void log(Throwable error) {
        Log.e(TAG, "error", error);
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        append(trace.toString());
    }

    private static synchronized void append(String text) {
        if (logFile == null) return;
        File dir = logFile.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(stamp + " " + text + "\n");
        } catch (IOException e) {
            Log.w(TAG, "could not write " + logFile, e);
        }
    }
}
