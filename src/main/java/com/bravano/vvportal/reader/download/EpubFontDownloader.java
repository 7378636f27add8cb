/*
 * A font whose file already exists is reported present at once, with no network work. Otherwise a
 * downloading event goes out and FileDownloader runs, and its outcome becomes exactly one more
 * event. Every event goes to the default EventBus and carries the type, which is how a listener
 * tells the fonts apart.
 */
package com.bravano.vvportal.reader.download;

import com.bravano.vvportal.epub.event.DownloadUpdateEvent;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.net.download.FileDownloader;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.HtmlTextUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Downloads a font of the EPUB reader into the font folder and reports its state as
 * {@link DownloadUpdateEvent}s (1 downloading, 3 present, 2 not downloaded with progress -1 on
 * failure), which the font page shows.
 */
public class EpubFontDownloader {

    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_MISSING = 2;
    private static final int STATUS_PRESENT = 3;

    /**
     * @param type     the font's type (its row on the font page)
     * @param fileSize its size as the font list gives it
     * @param url      where it is downloaded from (its name on the device derives from it)
     */
    public void download(int type, float fileSize, String url) {
        // The file name comes from the url alone, so two types with one url share one file.
        File target = FilePaths.getFontFile(HtmlTextUtils.toFileName(url));
        if (target.exists()) {
            EventBus.getDefault().post(new DownloadUpdateEvent(type, STATUS_PRESENT, 100));
            return;
        }
        EventBus.getDefault().post(new DownloadUpdateEvent(type, STATUS_DOWNLOADING, 0));
        // The subscription ends with the download; it posts its result either way.
        FileDownloader.download(url, target.getAbsolutePath()).subscribe(
                result -> EventBus.getDefault().post("OK".equals(result)
                        ? new DownloadUpdateEvent(type, STATUS_PRESENT, 100)
                        : new DownloadUpdateEvent(type, STATUS_MISSING, -1)),
                error -> {
                    LogFiles.logError(error);
                    // An error ends the same way as a result other than "OK": status 2 with
                    // progress -1.
                    EventBus.getDefault().post(new DownloadUpdateEvent(type, STATUS_MISSING, -1));
                });
    }
}
