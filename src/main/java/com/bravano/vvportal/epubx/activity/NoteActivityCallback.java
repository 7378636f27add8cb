/*
 * Adapts the reader activity to the note listener contract, keeping a fixed reference to it.
 */
package com.bravano.vvportal.epubx.activity;

import com.bravano.vvportal.reader.contract.NoteContract;

public final class NoteActivityCallback implements NoteContract.NoteListener {

    private final EPubXActivity activity;

    public NoteActivityCallback(EPubXActivity activity) {
        this.activity = activity;
    }
}
