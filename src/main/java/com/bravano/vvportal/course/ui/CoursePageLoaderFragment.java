/*
 * A retained fragment that fetches card files and page content for CourseCardActivity and reports
 * results on the EventBus. loadFile downloads or reads header and footer files and stores their
 * text by key. loadPageContent then cuts page byte ranges from a content file, wraps each range in
 * that text and posts a PageLoadedEvent. loadPageFile makes sure a content file is on disk,
 * merging overlapping requests for one file into a single download and posting a DownloadTask per
 * requester. Decoded ranges stay in an LRU cache weighted by byte count.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.collection.LruCache;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.coursedata.ContentUtil;
import com.bravano.vvportal.coursedata.card.model.CardData;
import com.bravano.vvportal.coursedata.card.model.PageRange;
import com.bravano.vvportal.download.task.DownloadTask;
import com.bravano.vvportal.coursedata.event.PageLoadedEvent;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.net.download.FileDownloader;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CoursePageLoaderFragment extends BaseFragment {
    private CourseCardActivity activity;
    /**
     * True while a download for the file runs and false after it ends; absent if the file was
     * never requested here.
     */
    private HashMap<File, Boolean> pendingFiles;
    /**
     * Requests that arrive during a running download. The list is removed when that download ends
     * and is posted only on success.
     */
    private final HashMap<File, List<DownloadTask>> waitingTasks = new HashMap<>();
    private HashMap<String, String> footerTexts;
    private HashMap<String, String> headerTexts;
    /**
     * Guards headerTexts and the whole body of loadFile.
     */
    private final Object lock = new Object();
    /**
     * Holds download subscriptions so onDestroy can dispose them.
     */
    private CompositeDisposable disposables;
    private LruCache<String, byte[]> byteCache;

    /**
     * Gets a header or footer file's text into memory. An existing file is read at once; a missing
     * one is downloaded first when a network is available. Both no network and a failed download
     * show the activity's network error.
     */
    public void loadFile(final int pageIndex, String url, File file, boolean isHeader, CardData contentItem) {
        synchronized (lock) {
            if (!file.exists()) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    activity.showNetworkError();
                } else {
                    disposables.add(FileDownloader.download(url, file.getAbsolutePath()).subscribe((response, error) -> {
                        // Only the exact response string "OK" counts as success. Anything else,
                        // including a null response with an error, shows the network error.
                        if (response != null && response.equals("OK")) {
                            cacheFileText(file, isHeader, contentItem);
                        } else {
                            activity.showNetworkError();
                        }
                    }));
                }
            } else {
                cacheFileText(file, isHeader, contentItem);
            }
        }
    }

    /**
     * Reads the whole file as text and stores it under the card's header key or footer key, chosen
     * by isHeader.
     */
    private void cacheFileText(File file, boolean isHeader, CardData contentItem) {
        final String text = ContentUtil.readFileText(file.getAbsolutePath());
        if (isHeader) {
            putHeaderText(contentItem.headerKey, text);
        } else {
            putFooterText(contentItem.footerKey, text);
        }
    }

    /**
     * Builds up to two page strings from the content file and always posts a PageLoadedEvent, even
     * when both are null. It expects loadFile to have stored the header and footer first; a
     * missing one is joined in as the text "null".
     */
    public synchronized void loadPageContent(File file, CardData contentItem, PageRange pageRange, int pageIndex) {
        String pgFirst = null;
        String pgSecond = null;
        try {
            String head = getHeaderText(contentItem.headerKey);
            String footer = getFooterText(contentItem.footerKey);

            if (pageRange.hasFirstRange()) {
                // The cache key is the file path plus the start offset, such as "/a/c.dat/120".
                // ranges[0] and ranges[1] describe the first page, and ranges[2] and ranges[3] the
                // second.
                String key = file.getAbsolutePath() + "/" + pageRange.ranges[0];
                byte[] b1 = getCachedBytes(key);
                if (b1 == null) {
                    b1 = readFileRange(file, contentItem, pageRange.ranges[0], pageRange.ranges[1]);
                    if (b1 != null) {
                        // Null results are not cached, so a failed read is tried again on the next
                        // call.
                        cacheBytes(key, b1);
                    }
                }
                if (b1 != null) {
                    // Decoded with the platform default charset.
                    String content = new String(b1);
                    pgFirst = head + content + footer;
                }
            }

            if (pageRange.hasSecondRange()) {
                String key = file.getAbsolutePath() + "/" + pageRange.ranges[2];
                byte[] b2 = getCachedBytes(key);
                if (b2 == null) {
                    b2 = readFileRange(file, contentItem, pageRange.ranges[2], pageRange.ranges[3]);
                    if (b2 != null) {
                        cacheBytes(key, b2);
                    }
                }
                if (b2 != null) {
                    String content = new String(b2);
                    pgSecond = head + content + footer;
                }
            }
        } catch (Exception e) {
            // Any exception keeps whatever page was already built and still posts the event below.
            e.printStackTrace();
        }
        EventBus.getDefault().post(new PageLoadedEvent(pageIndex, pgFirst, pgSecond));
    }

    private void cacheBytes(String tab, byte[] res) {
        byteCache.put(tab, res);
    }

    private byte[] getCachedBytes(String tab) {
        return byteCache.get(tab);
    }

    private void putHeaderText(String tab, String text) {
        synchronized (lock) {
            headerTexts.put(tab, text);
        }
    }

    private void putFooterText(String tab, String text) {
        footerTexts.put(tab, text);
    }

    // Reads "end" bytes starting at offset "start" and decodes them; a failed read returns null.
    private byte[] readFileRange(File f, CardData ci, int start, int end) {
        // Start -1 or length 0 means no range in the file, so decodeContent gets null instead of
        // bytes.
        if (start == -1 || end == 0) {
            return ContentUtil.decodeContent(ci, null);
        }
        byte[] res = null;
        try (RandomAccessFile ra = new RandomAccessFile(f, "r")) {
            // The "end" value is used as a length, not an end offset. If fewer bytes remain,
            // readFully throws and nothing is returned.
            res = new byte[end];
            ra.seek(start);
            ra.readFully(res);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Raw bytes pass through ContentUtil.decodeContent before they are returned and cached.
        return ContentUtil.decodeContent(ci, res);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a CourseCardActivity, or this cast throws.
        activity = (CourseCardActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the maps, the cache and running downloads survive activity recreation; they
        // are created once here.
        setRetainInstance(true);
        disposables = new CompositeDisposable();
        pendingFiles = new HashMap<>();
        headerTexts = new HashMap<>();
        footerTexts = new HashMap<>();
        // Entries are weighed by array length, so the cache holds about 2 MB of decoded bytes and
        // evicts the least recently used first.
        byteCache = new LruCache<String, byte[]>(2 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    public String getFooterText(String tab) {
        return footerTexts.get(tab);
    }

    public String getHeaderText(String key) {
        synchronized (lock) {
            return headerTexts.get(key);
        }
    }

    // Posts the event right away if the file exists; waits for a running download, or downloads it first.
    public synchronized void loadPageFile(File file, String url, int pageIndex, int cardStyle, CardData contentItem, int index) {
        // Null means never requested and false means an earlier download ended. A file whose
        // download failed is therefore downloaded again if it is still missing.
        final Boolean pending = pendingFiles.get(file);
        // A file that is still being downloaded is announced only once its download finishes.
        if (pending != null && pending) {
            List<DownloadTask> waiting = waitingTasks.get(file);
            if (waiting == null) {
                waiting = new ArrayList<>();
                waitingTasks.put(file, waiting);
            }
            // Each waiting requester keeps its own page index, style and card data.
            waiting.add(new DownloadTask(pageIndex, cardStyle, file, contentItem));
        } else if (file.exists()) {
            EventBus.getDefault().post(new DownloadTask(pageIndex, cardStyle, file, contentItem));
        } else {
            // Marked before the download starts, so calls that arrive meanwhile queue instead of
            // starting a second download.
            pendingFiles.put(file, true);
            final Disposable disposable = FileDownloader.download(url, file.getAbsolutePath()).subscribe((response, error) -> {
                final List<DownloadTask> waiting;
                // Inside the lambda, "this" is the fragment, the same monitor as this synchronized
                // method. Taking the queue and clearing the flag therefore happen as one step
                // against new callers.
                synchronized (this) {
                    waiting = waitingTasks.remove(file);
                    pendingFiles.put(file, false);
                }
                // On failure the queued requesters get no event, and only the network error is
                // shown.
                if (response != null && response.equals("OK")) {
                    EventBus.getDefault().post(new DownloadTask(pageIndex, cardStyle, file, contentItem));
                    if (waiting != null) {
                        for (DownloadTask task : waiting) {
                            EventBus.getDefault().post(task);
                        }
                    }
                } else {
                    activity.showNetworkError();
                }
            });
            disposables.add(disposable);
        }
    }

    @Override
    public void onDestroy() {
        // Disposes every download subscription still held.
        disposables.clear();
        super.onDestroy();
    }
}
