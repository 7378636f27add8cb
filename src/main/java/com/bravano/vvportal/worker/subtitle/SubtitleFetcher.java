/*
 * Returns a Single that emits the local subtitle file. It emits at once when the file already
 * exists, and otherwise after FileDownloader has written the file to that path.
 */
package com.bravano.vvportal.worker.subtitle;

import com.bravano.vvportal.net.download.FileDownloader;
import com.bravano.vvportal.util.FileNameUtils;
import com.bravano.vvportal.util.FilePaths;

import java.io.File;

import io.reactivex.Single;

/**
 * Gets a course lesson's subtitle file from the server ("subtitle/<book>/<lesson>") into the
 * subtitle folder; a copy already there is used as it is. The Single gives the local file.
 */
public class SubtitleFetcher {

    public static Single<File> fetch(int bookId, String lessonName) {
        File target = FilePaths.getSubtitleFile(bookId, lessonName);
        if (target.exists()) {
            return Single.just(target);
        }
        String url = FileNameUtils.getTokenAudioUrl("subtitle/" + bookId + "/" + lessonName);
        // Whatever the download emits is discarded and replaced by the target File, so subscribers
        // always get the path that was written.
        return FileDownloader.download(url, target.getAbsolutePath()).map(ok -> target);
    }
}
