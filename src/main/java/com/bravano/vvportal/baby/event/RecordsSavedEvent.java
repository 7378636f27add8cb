/*
 * Carries whether saving growth records worked, together with the records that were saved, to
 * subscribers.
 */
package com.bravano.vvportal.baby.event;

import com.bravano.vvportal.baby.model.BabyMeasurement;
import java.util.List;

/**
 * Posted when growth records were saved; records are the saved records in order.
 */
public class RecordsSavedEvent {
    public boolean success;
    public List<BabyMeasurement> records;

    public RecordsSavedEvent(boolean success, List<BabyMeasurement> records) {
        this.success = success;
        this.records = records;
    }
}
