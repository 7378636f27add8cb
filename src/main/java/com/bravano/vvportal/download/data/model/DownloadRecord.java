package com.bravano.vvportal.download.data.model;

/**
 * A saved course card of the user, handed between the card screens.
 */
public class DownloadRecord {
}
