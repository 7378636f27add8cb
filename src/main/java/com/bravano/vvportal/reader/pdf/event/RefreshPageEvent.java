package com.bravano.vvportal.reader.pdf.event;

/**
 * Asks the pdf pages to refresh their question marks.
 */
public class RefreshPageEvent {
}
