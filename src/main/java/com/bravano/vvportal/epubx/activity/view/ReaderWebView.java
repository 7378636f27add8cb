/*
 * Connects a chapter's page script to the app. initSelection exposes a bridge object; the script
 * calls it when text is selected, a menu action is taken or a note is tapped. The bridge then
 * updates the selecting and menuShown flags and forwards the event to the listener. setActionMode
 * runs script for a menu item chosen in the app, and clearSelection resets the flags and the
 * page's selection.
 */
package com.bravano.vvportal.epubx.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The web view a chapter of an EPUB is shown in. The chapter's script reports text selections,
 * taps on the selection menu and taps on note highlights through the "ActionSelect" object; the
 * view hands them to its {@link ActionSelectListener} and keeps whether a selection or its menu
 * is showing.
 */
public class ReaderWebView extends WebView {

    /** Text is being selected. */
    public boolean selecting;
    /** The selection menu is showing. */
    public boolean menuShown;

    /**
     * While null, events only update the flags and are otherwise dropped.
     */
    private ActionSelectListener actionSelectListener;

    public ReaderWebView(Context context) {
        super(context);
    }

    public ReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionSelectListener(ActionSelectListener listener) {
        actionSelectListener = listener;
    }

    /** Lets the chapter's script report selections (JavaScript has to be on). */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public void initSelection() {
        // addJavascriptInterface takes effect for pages loaded after it, so call this before the
        // chapter is loaded.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new SelectionBridge(), "ActionSelect");
    }

    /** Removes the text selection; with hideMenu its menu goes too. */
    public void clearSelection(boolean hideMenu) {
        // The flags clear at once here, while the page's selection is removed asynchronously by
        // the script.
        selecting = false;
        if (hideMenu) {
            menuShown = false;
        }
        evaluateJavascript("javascript:window.getSelection().removeAllRanges();", null);
    }

    /**
     * An item of the text selection menu (R.menu.note_menu) was chosen: copy hands the selected
     * text on as a copy action; underline and note ask the chapter's note script to mark the
     * selection (markSelection(kind)), which then reports the note through onNoteSelected.
     */
    public void setActionMode(int menuItemId) {
        if (menuItemId == com.bravano.aFUEa02.R.id.note_menu_copy) {
            // The result arrives as a JSON value: a quoted string, or the text null when nothing
            // came back. Example: a selection of abc returns "abc" with quotes, and the quotes are
            // stripped to abc. An empty selection returns two quotes and ends as an empty string,
            // so nothing is sent.
            evaluateJavascript("window.getSelection().toString()", value -> {
                String text = value == null || value.equals("null") ? ""
                        : com.bravano.vvportal.epubx.util.EpubHtmlUtils.decodeUnicodeEscapes(value);
                if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                    text = text.substring(1, text.length() - 1);
                }
                // A fresh bridge shares this view's flags and listener, so a copy takes the same
                // path as one from the page script: the flags are cleared, then action "1" is
                // posted.
                if (!text.isEmpty()) new SelectionBridge().onActionClick(text, "1");
            });
        } else if (menuItemId == com.bravano.aFUEa02.R.id.note_menu_line) {
            evaluateJavascript("javascript:markSelection('line')", null);
        } else if (menuItemId == com.bravano.aFUEa02.R.id.note_menu_note) {
            evaluateJavascript("javascript:markSelection('note')", null);
        }
    }

    /** Called by the chapter's script (on the web view's own thread). */
    private class SelectionBridge {
        @JavascriptInterface
        public void onActionClick(String text, String action) {
            // The flags change on the calling thread at once; only the listener call is posted to
            // the UI thread.
            menuShown = false;
            selecting = false;
            if (actionSelectListener != null) {
                post(() -> actionSelectListener.onActionClick(text, action));
            }
        }

        @JavascriptInterface
        public void onTextSelected(String text, String range, String startTop, String startLeft, String endTop,
                                   String endLeft, String endWidth, String endBottom) {
            // A new selection also marks the menu as showing.
            selecting = true;
            menuShown = true;
            if (actionSelectListener != null) {
                post(() -> actionSelectListener.onTextSelected(text, range, startTop, startLeft, endTop, endLeft,
                        endWidth, endBottom));
            }
        }

        @JavascriptInterface
        public void onNoteSelected(String noteId, String selectedText, String color, String startTag, String endTag,
                                   String startPos, String endPos, String action, String remark) {
            // A note tap leaves selecting and menuShown as they were.
            if (actionSelectListener != null) {
                post(() -> actionSelectListener.onNoteSelected(noteId, selectedText, color, startTag, endTag,
                        startPos, endPos, action, remark));
            }
        }
    }
}
