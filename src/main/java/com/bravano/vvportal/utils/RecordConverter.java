package com.bravano.vvportal.utils;

import com.bravano.vvportal.record.MaterialRecord;

/**
 * Makes the reader's own copy of a saved reading record, so that moving on in the book does not
 * change the record as saved.
 */
public class RecordConverter {

    public static MaterialRecord fromRecord(MaterialRecord r) {
        return new MaterialRecord(r.userId, r.bookId, r.bookCatalogId, r.bookType, r.bookSourceType,
                r.lessonId, r.lessonIndex, r.lessonType, r.materialPosition, r.materialSubPosition,
                r.mediaDuration, r.fileSize, r.sendStatus, r.sysTime);
    }
}
