/*
 * Copies reading and course records field by field through their constructors, so the copy can
 * change without touching the saved record.
 */
package com.bravano.vvportal.utils;

import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;

/**
 * Makes the reader's own copy of a saved reading record, so that moving on in the book does not
 * change the record as saved.
 */
public class RecordConverter {

    public static MaterialRecord fromRecord(MaterialRecord r) {
        // Arguments follow the constructor's parameter order, and only the fields passed here
        // carry over to the copy.
        return new MaterialRecord(r.userId, r.bookId, r.bookCatalogId, r.bookType, r.bookSourceType,
                r.lessonId, r.lessonIndex, r.lessonType, r.materialPosition, r.materialSubPosition,
                r.mediaDuration, r.fileSize, r.sendStatus, r.sysTime);
    }

    /** The player's own copy of a saved course record (the lesson and media it stopped at). */
    public static MediaRecord fromRecord(MediaRecord r) {
        // The same rule holds here: a field added to MediaRecord must also be passed here, or the
        // copy loses it.
        return new MediaRecord(r.userId, r.bookId, r.bookCompanyId, r.bookType, r.bookSubType,
                r.unitIndex, r.lessonIndex, r.lessonId, r.mediaIndex, r.totalMaterial, r.uploaded, r.sysTime);
    }
}
