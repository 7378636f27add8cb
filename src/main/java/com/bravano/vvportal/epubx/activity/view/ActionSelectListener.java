/*
 * Receives the reader web view's selection and note events as raw strings, so parsing positions,
 * ids and flags is left to the implementer.
 */
package com.bravano.vvportal.epubx.activity.view;

/**
 * Called by the reader's web view from its page script: a tap on an action of the selection menu,
 * a text selection with its range and on-screen bounds, and a tap on a note highlight with the
 * note's attributes. All values arrive as the strings the script passes.
 */
public interface ActionSelectListener {
    /**
     * ReaderWebView delivers all three through View.post, after updating its own selection flags.
     */
    void onActionClick(String text, String action);

    void onTextSelected(String text, String range, String startTop, String startLeft, String endTop,
                        String endLeft, String endWidth, String endBottom);

    void onNoteSelected(String noteId, String selectedText, String color, String startTag, String endTag,
                        String startPos, String endPos, String action, String remark);
}
