/*
 * Carries locally read growth records and their source to subscribers; both fields are public and
 * set by the constructor.
 */
package com.bravano.vvportal.baby.event;

import com.bravano.vvportal.baby.model.BabyMeasurement;
import java.util.List;

/**
 * Posted with the growth records read locally (null when none); fromDB tells whether they came from the database.
 */
public class BabyLocalDataEvent {
    public List<BabyMeasurement> records;
    public boolean fromDB;

    public BabyLocalDataEvent(List<BabyMeasurement> records, boolean fromDB) {
        this.records = records;
        this.fromDB = fromDB;
    }
}
