package com.bravano.vvportal.download;

/**
 * What a course card page was loaded from, as the page-state event (download.task.SourceHolder)
 * carries it. The page's subscriber only reacts to the event, so the type holds no state of its
 * own.
 */
public class DownloadSource {
}
