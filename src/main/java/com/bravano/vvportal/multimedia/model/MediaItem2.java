/*
 * Describes one lesson media and answers questions about it from its plain public fields. The type
 * field is compared with the TYPE_ constants to class the media as playable (audio, video),
 * viewable (article, special article, pdf section), a link or a book. The charge and authorisation
 * fields decide access, and downloadState and playState report progress. Static helpers build the
 * playlist urls for remote and local HLS playback and resolve the values the local HLS server is
 * asked for. Position nests the media's place in a statistic book.
 */
package com.bravano.vvportal.multimedia.model;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.util.FilePaths;

import java.io.File;
import java.io.Serializable;

/**
 * A lesson's media: an audio, video, pdf section, article or link of a course, special column or
 * book, with its place in the course, its files, its download and playback state, and the user's
 * progress on it. Passed in Bundles, hence Serializable.
 */
public class MediaItem2 implements Serializable {
    /** Media types ({@link #type}). */
    public static final int TYPE_ARTICLE = 1;
    /**
     * The type values are compared one by one in the is... methods, so a type outside 1 to 7
     * matches none of them.
     */
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_PDF = 4;
    public static final int TYPE_LINK = 5;
    public static final int TYPE_BOOK = 6;
    public static final int TYPE_SPECIAL_ARTICLE = 7;

    /** Download states ({@link #downloadState}): 1 downloading, 3 downloaded. */
    public static final int DOWNLOAD_RUNNING = 1;
    /**
     * Only DOWNLOAD_RUNNING is tested in this class (isLoading). DOWNLOAD_DONE and any other state
     * all count as not loading.
     */
    public static final int DOWNLOAD_DONE = 3;

    public int id;
    public int mediaId;
    public int type;
    public int bookId;
    public String identifier;
    public int chapterId;
    public int lessonId;
    public int lessonNo;
    public int lessonIndex;
    public int lessonType;
    public int index;
    public int globalIndex;
    public int order;
    public int position;
    public int number;
    public int itemId;
    public int productId;
    public int groupId;
    public int folderId;
    public int pageId;
    public int pageIndex;
    public int pageFlag;
    public int flag;
    public int mainFilterId;
    public int subFilterId;
    public int minLevel;
    public int vipMinLevel;
    /** 0 free, otherwise a paid lesson (BookTypes charge types). */
    public int chargeType;
    public int cai;
    public String name;
    public String title;
    public String articleTitle;
    public String filePath;
    /** Url of the lesson page, with "{id}" standing for the item id. */
    public String urlTemplate;
    public long publishTime;
    public int dailyCount;
    public int downloadCount;
    /** Whether the downloaded file is encrypted; HLS lessons are kept as segments instead. */
    public boolean encrypted;
    /** Whether the lesson comes with a subtitle file. */
    public boolean subtitle;
    /** 0 when the subtitle is switched off. */
    public int subtitleState;
    public int duration;
    public int lastPosition;
    public float progress;
    public int state;
    /** 1 while this lesson is being played. */
    public int playState;
    public int resumeFlag;
    public int downloadState;
    public int downloadProgress;
    public boolean purchased;
    public boolean selected;
    public boolean authorized;
    public boolean adFinished;
    /** The book this media links to (0 when it links to none) and that book's identifier. */
    public int linkedBookId;
    public String linkedOwnerId;
    public MaterialRecord materialRecord;
    public MaterialRecord pageRecord;
    /** Where the media sits in a statistic book. */
    public Position mediaItem;

    public boolean isLink() {
        return type == TYPE_LINK;
    }

    public boolean isBook() {
        return type == TYPE_BOOK;
    }

    /** A pdf section of a book. */
    public boolean isBookSection() {
        return type == TYPE_PDF;
    }

    public boolean isLinkedBook() {
        // A linked book id of 0 or below counts as no linked book.
        return linkedBookId > 0;
    }

    public boolean isPlayable() {
        // Only types 2 and 3 qualify, so link, book and text media are never playable.
        return isAudio() || isVideo();
    }

    public boolean isViewable() {
        // Types 1, 7 and 4. A media can't be both viewable and playable because each test is on
        // the single type value.
        return isArticle() || isSpecialArticle() || isBookSection();
    }

    public boolean isSpecial() {
        return isSpecialArticle();
    }

    /** Whether the user may open it without buying it. */
    public boolean isAvailable() {
        // Example: chargeType 0 gives true whatever purchased holds, while a non-zero chargeType
        // gives true only once purchased is set.
        return !isPaid() || purchased;
    }

    /** A media without its own title is shown under its unit's title. */
    public boolean usesUnitTitle() {
        // Both a null title and an empty title fall back to the unit's title. A title of only
        // spaces does not.
        return title == null || title.isEmpty();
    }

    public boolean isArticle() {
        return type == TYPE_ARTICLE;
    }

    public boolean isSpecialArticle() {
        return type == TYPE_SPECIAL_ARTICLE;
    }

    public boolean isAudio() {
        return type == TYPE_AUDIO;
    }

    /** Whether the lesson is charged and the user has not been authorised for it yet. */
    public boolean needsAuth() {
        // Which charge types count is decided by BookTypes.isChargeType and not by the non-zero
        // test that isPaid uses. Setting authorized to true clears this whatever chargeType is.
        return com.bravano.vvportal.util.BookTypes.isChargeType(chargeType) && !authorized;
    }

    /** Whether the lesson's media is being downloaded. */
    public boolean isLoading() {
        // True only for DOWNLOAD_RUNNING.
        return downloadState == DOWNLOAD_RUNNING;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    /** HLS lessons are stored and streamed as a playlist with segments. */
    public boolean isHls() {
        // A null path gives false. The suffix test is case-sensitive, so a path ending in ".M3U8"
        // is not treated as HLS.
        return filePath != null && filePath.endsWith(".m3u8");
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean hasSubtitle() {
        return subtitle;
    }

    public boolean isPaid() {
        return chargeType != 0;
    }

    public boolean isPlaying() {
        // Any playState other than 1 counts as not playing.
        return playState == 1;
    }

    /** Whether the reading record has reached the last page of the lesson. */
    public boolean isLastPageIncluded() {
        // A null record gives false. The comparison includes equality, so a position equal to the
        // duration counts as reached.
        return materialRecord != null && materialRecord.materialPosition >= materialRecord.mediaDuration;
    }

    /**
     * The url of a lesson's HLS playlist streamed from the server's files, for a lesson that is not
     * on the device: under the publication (company, book identifier, book) by the lesson id.
     */
    public static String getStreamUrl(int id, int bookId, String bookIdentifier, int companyId) {
        // LogConfig.host is joined directly before "files/media/", so it has to end with a slash.
        // Example: company 3, identifier "abc", book 12 and lesson 45 give the path
        // files/media/3/abc/12/45.m3u8 on that host.
        return "http://" + LogConfig.host + "files/media/" + companyId + "/" + bookIdentifier + "/" + bookId + "/"
                + id + ".m3u8";
    }

    /**
     * The url of a lesson's HLS playlist on the app's own local server, which serves the lesson set on
     * it with HlsRequestHandler.setLesson; the lesson and book are not part of the url.
     */
    public static String getLocalServerUrl(int id, int bookId, String bookIdentifier, int companyId,
            int port) {
        // Example: port 8080 gives the playlist vst.m3u8 on localhost at port 8080.
        return "http://localhost:" + port + "/vst.m3u8";
    }

    /**
     * What the local HLS server makes of a request value. A segment name becomes the path of that
     * segment in the publication's media folder. A sign is not decoded (only the native helper
     * could): it becomes a value derived from it and the lesson, which matches no sign made from the
     * request headers, so the key is not served.
     */
    public static String decodeParameter(int lessonId, int bookId, String bookIdentifier, int companyId, String value,
                                         boolean isSign) {
        if (isSign) {
            // The sign path passes lesson id, book id, identifier, company id and the value, as
            // strings in that order, to DemoTool.socialESona and returns its result unchanged.
            return DemoTool.socialESona(new String[]{String.valueOf(lessonId), String.valueOf(bookId), bookIdentifier,
                    String.valueOf(companyId), value});
        }
        // Example: a value "seg1.ts" becomes the absolute path of seg1.ts inside
        // FilePaths.getMediaFolder(bookId, bookIdentifier).
        return new File(FilePaths.getMediaFolder(bookId, bookIdentifier), value).getAbsolutePath();
    }

    /** Whether both stand for the same lesson media. */
    public boolean matches(MediaItem2 other) {
        // Only id and lessonId are compared, so two objects with differing types or books still
        // match. A null other gives false.
        return other != null && other.id == id && other.lessonId == lessonId;
    }

    /** The position of a media in a statistic book: its item and sub-item. */
    public static class Position implements Serializable {
        public int mediaPosition;
        public int mediaSubPosition;
    }
}
