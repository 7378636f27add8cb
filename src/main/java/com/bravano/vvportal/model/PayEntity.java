/*
 * Wraps one ChapterInfo in a serializable holder.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * The series a pay worker loaded for the pay dialog.
 */
public class PayEntity implements Serializable {
    public ChapterInfo chapterInfo;
}
