package com.bravano.vvportal.download.event;

/**
 * Posted when a download failed.
 */
public class DownloadErrorEvent {
}
