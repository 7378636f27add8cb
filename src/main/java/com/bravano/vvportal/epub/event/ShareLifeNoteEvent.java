package com.bravano.vvportal.epub.event;

/**
 * Asks EPubXActivity to close the note menu.
 */
public class ShareLifeNoteEvent {
}
