/*
 * Resolves every folder and file the app stores, starting from the files and cache dirs of
 * BaseApplication.instance. Each folder level is created on first request through dir, so callers
 * receive paths whose parent folders exist. Persistent data sits under the files dir, and
 * disposable data under the cache dir. BaseApplication.instance must be set before any method
 * runs. Helpers returning a File only build the path; apart from deleteFile, creating or removing
 * the files themselves is left to callers.
 */
package com.bravano.vvportal.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;

import java.io.File;
import java.security.SecureRandom;

/**
 * The app's folders and the files in them. Everything lives under the app's own files dir
 * (books, courses, dictionary, fonts, logs, statistics) or its cache dir (temporary and
 * decrypted files), so no storage permission is needed and uninstalling removes it all.
 */
public class FilePaths {

    /**
     * Shared by all generateId calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Context context() {
        return BaseApplication.instance;
    }

    /** Creates the folder when missing and returns it. */
    private static File dir(File parent, String name) {
        File d = new File(parent, name);
        if (!d.exists()) {
            // mkdirs also creates missing parents, and the nested dir(dir(...)) chains below build
            // each level in order.
            d.mkdirs();
        }
        return d;
    }

    public static File getRootDir() {
        File root = context().getFilesDir();
        if (!root.exists()) {
            root.mkdirs();
        }
        return root;
    }

    private static File getCacheRoot() {
        File cache = context().getCacheDir();
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /** True when the root folder can be written; the welcome screen checks it before anything else. */
    public static boolean isStorageAvailable() {
        File root = getRootDir();
        // Both checks matter: a path that exists as a plain file, or a read-only folder, reports
        // false.
        return root.isDirectory() && root.canWrite();
    }

    public static boolean isStorageReady() {
        // The cache dir must also be writable, since temporary and decrypted files go there.
        return isStorageAvailable() && getCacheRoot().canWrite();
    }

    public static File getTempDir() {
        return dir(getCacheRoot(), "temp");
    }

    public static File getBookDir(int bookId) {
        // Example: book 42 resolves to <files>/books/42, creating "books" and "42" when missing.
        return dir(dir(getRootDir(), "books"), String.valueOf(bookId));
    }

    public static void prepareBookDir(int bookId) {
        getBookDir(bookId);
    }

    public static File getBookFile(int bookId, String fileName) {
        // Only the folder is created; the file itself may not exist yet.
        return new File(getBookDir(bookId), fileName);
    }

    public static String getBookFilePath(int bookId, String fileName) {
        return getBookFile(bookId, fileName).getAbsolutePath();
    }

    /**
     * Per-user copy of a book file (e.g. the reader's notes), so that two accounts on one device
     * keep their own data. Without a signed-in user the files go under "guest".
     */
    public static String getUserFilePath(int bookId, String fileName) {
        String user = "guest";
        // A null userInfo means no signed-in user. The id is read at each call, so a path fetched
        // before sign-in points to the guest folder.
        if (BaseApplication.instance.userInfo != null) {
            user = String.valueOf(BaseApplication.instance.userInfo.userId);
        }
        File d = dir(dir(dir(getRootDir(), "users"), user), String.valueOf(bookId));
        return new File(d, fileName).getAbsolutePath();
    }

    public static File getSearchDbFile(int bookId) {
        return getBookFile(bookId, "search.db");
    }

    public static File getCourseDir(int courseId) {
        return dir(dir(getRootDir(), "course"), String.valueOf(courseId));
    }

    public static File getLessonFile(int bookId, String filePath) {
        // The id passed as bookId selects the course folder. filePath may contain subfolders, and
        // those are not created here.
        return new File(getCourseDir(bookId), filePath);
    }

    /** HLS lessons keep their playlist and segments in a folder of their own. */
    public static File getHlsLessonFile(int bookId, String filePath) {
        return new File(dir(getCourseDir(bookId), "hls"), filePath);
    }

    public static File getCoverFile(int courseId, String coverUrl) {
        // The prefix keeps the cover apart from lesson files of the same name, e.g.
        // "img/a.jpg?v=2" gives "cover_a.jpg".
        return new File(getCourseDir(courseId), "cover_" + getFileName(coverUrl));
    }

    public static File getMediaFolder(int bookId, String identifier) {
        return dir(dir(dir(getRootDir(), "media"), String.valueOf(bookId)), identifier);
    }

    public static File getDatabaseFile(File folder) {
        return new File(folder, "player.db");
    }

    public static File getSubtitleFile(int bookId, String name) {
        // Only the last segment of name is kept, so a URL or a path with folders lands directly in
        // subtitle/<bookId>.
        return new File(dir(dir(getRootDir(), "subtitle"), String.valueOf(bookId)), getFileName(name));
    }

    public static File getTokenAudioDir() {
        return dir(getCacheRoot(), "token_audio");
    }

    /** The last path segment of a URL or path, without its query; empty input gives "". */
    public static String getFileName(String path) {
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Uri.parse separates out the query and fragment, so "a/b/c.mp3?t=1" gives "c.mp3".
        String name = Uri.parse(path).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            // Fallback when the URI parser finds no path segment: the raw text after the last '/'
            // is used, or the whole string when there is no '/'.
            int cut = path.lastIndexOf('/');
            name = cut >= 0 ? path.substring(cut + 1) : path;
        }
        return name;
    }

    public static File getFontDir() {
        return dir(getRootDir(), "fonts");
    }

    public static File getFontFile(String fileName) {
        return new File(getFontDir(), fileName);
    }

    /** Downloaded reader fonts are looked up by file name in the font folder. */
    public static File getFile(String fileName) {
        return getFontFile(fileName);
    }

    /**
     * What abs.zip unpacks to: the dictionary's html folder (entries, scripts, assets and the
     * content database). The interpret screen reads its pages from here.
     */
    public static File getDictContentFile() {
        // Unlike the dir-based getters, this one does not create the folder.
        return new File(getRootDir(), "html");
    }

    public static File getDictContentDbFile() {
        return new File(getDictContentFile(), "DictContent.db");
    }

    /** The dictionary index; abs.zip is copied and unpacked next to it. */
    public static File getDictIndexFile() {
        return new File(getRootDir(), "dictIdx.db");
    }

    public static File getStatisticDir() {
        return dir(getRootDir(), "statistic");
    }

    public static File getPendingStatisticDir() {
        return dir(getStatisticDir(), "pending");
    }

    public static File getLogDir() {
        return dir(getRootDir(), "log");
    }

    public static File getCrashLogDir() {
        return dir(getLogDir(), "crash");
    }

    public static File getCrashZipDir() {
        return dir(getLogDir(), "crash_zip");
    }

    /** Deletes a file, or a folder with all it holds; a missing file is left as it is. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so files skip the loop. Folders are emptied
        // depth-first before their own delete, because File.delete does not remove a non-empty
        // folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** A new random id made of the current time and a random number below bound. */
    public static String generateId(int bound) {
        // The two values are concatenated, not added: time 1000 and random 37 give "100037". bound
        // must be positive, or nextInt throws.
        return System.currentTimeMillis() + String.valueOf(RANDOM.nextInt(bound));
    }
}
