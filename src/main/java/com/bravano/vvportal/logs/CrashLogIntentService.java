/*
 * Ships crash logs from the IntentService worker thread at the lowest priority. If the raw
 * crash-log directory exists and holds files, it is zipped under a random name, with a password
 * built from a fresh random key. That key is saved beside the archive under the same base name.
 * Then every file in the zip directory goes to BitmapUtils.uploadFiles, split into .zip archives
 * keyed by base name and all other files. Any exception is printed and swallowed, so a failed run
 * ends quietly.
 */
package com.bravano.vvportal.logs;

import android.app.IntentService;
import android.content.Intent;
import android.os.Process;

import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.helper.BitmapUtils;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.FilePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class CrashLogIntentService extends IntentService {

    public CrashLogIntentService() {
        super("crash_log_intent_service");
    }

    private void uploadLogFiles(File logDir) throws IOException {
        HashMap<String, File> zipBuffer = new HashMap<>();
        ArrayList<File> rawBuffer = new ArrayList<>();

        for (File f : logDir.listFiles()) {
            String name = f.getName();
            if (name.endsWith(".zip")) {
                // For example, "android_x1.zip" is stored under the key "android_x1"; lastIndexOf
                // removes only the last ".zip".
                int index = name.lastIndexOf(".zip");
                zipBuffer.put(name.substring(0, index), f);
            } else {
                rawBuffer.add(f);
            }
        }

        BitmapUtils.uploadFiles(LogConfig.crashLogUrl, zipBuffer, rawBuffer, true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            File rawDir = FilePaths.getCrashLogDir();
            File zipDir = FilePaths.getCrashZipDir();
            if (rawDir.exists()) {
                if (rawDir.list().length != 0) {
                    // Hashing a random UUID gives a new archive name on each run, so earlier
                    // archives are not overwritten.
                    String dirName = "android_" + CacheKeyUtil.getCacheKey(UUID.randomUUID().toString());

                    File zipFile = new File(zipDir, dirName + ".zip");
                    String key = UUID.randomUUID().toString();
                    BitmapUtils.zip(rawDir, zipFile, key + "examplesoft");
                    // The key is stored as a separate file in the zip directory, so it goes to
                    // uploadFiles in the raw list.
                    BitmapUtils.saveKey(key, new File(zipDir, dirName));
                }
                // This runs even when no new archive was made, so archives already in the zip
                // directory are sent again while the raw directory exists.
                uploadLogFiles(zipDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
