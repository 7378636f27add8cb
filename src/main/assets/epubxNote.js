/*
 * The EPUB reader's page script for selections and notes (loaded into every chapter page after
 * zepto.js). A note covers a stretch of the chapter's text, given by character offsets into the
 * text of the body, and is shown as highlighted spans carrying the note's tag (#epubx_note_<id>).
 * Selections and new notes are reported to the reader's "ActionSelect" bridge (ReaderWebView).
 */
(function (window, document) {
    var NOTE_COLOR = '#b9d6f6';
    var TAG_PREFIX = '#epubx_note_';
    var selectionTimer = null;

    function textNodes() {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        var nodes = [];
        while (walker.nextNode()) {
            nodes.push(walker.currentNode);
        }
        return nodes;
    }

    /** The offset into the body's text of a point in a text node. */
    function offsetOf(node, offset) {
        var nodes = textNodes();
        var total = 0;
        for (var i = 0; i < nodes.length; i++) {
            if (nodes[i] === node) {
                return total + offset;
            }
            total += nodes[i].nodeValue.length;
        }
        return total;
    }

    /** Wraps the text between two offsets in note spans, one span per text node it crosses. */
    function wrap(start, end, tag, color) {
        var nodes = textNodes();
        var total = 0;
        for (var i = 0; i < nodes.length; i++) {
            var node = nodes[i];
            var length = node.nodeValue.length;
            var from = Math.max(start - total, 0);
            var to = Math.min(end - total, length);
            total += length;
            if (from >= to) {
                continue;
            }
            if (to < length) {
                node.splitText(to);
            }
            if (from > 0) {
                node = node.splitText(from);
            }
            var span = document.createElement('span');
            span.className = 'epubx_note';
            span.setAttribute('data-tag', tag);
            span.style.backgroundColor = color || NOTE_COLOR;
            node.parentNode.insertBefore(span, node);
            span.appendChild(node);
        }
    }

    function spansOf(tag) {
        return $('span.epubx_note[data-tag="' + tag + '"]');
    }

    function tagAt(node) {
        var element = node && (node.nodeType === 1 ? node : node.parentNode);
        while (element && element !== document.body) {
            if (element.classList && element.classList.contains('epubx_note')) {
                return element.getAttribute('data-tag');
            }
            element = element.parentNode;
        }
        return '';
    }

    function nextNoteId() {
        var max = 0;
        $('span.epubx_note').each(function () {
            var id = parseInt(this.getAttribute('data-tag').substring(TAG_PREFIX.length), 10);
            if (!isNaN(id) && id >= max) {
                max = id + 1;
            }
        });
        return max;
    }

    /** Shows the chapter's saved notes: [{noteId, noteAltTag, noteColor, noteStartPos, noteEndPos}]. */
    window.initPageNote = function (json) {
        var notes = typeof json === 'string' ? JSON.parse(json) : json;
        for (var i = 0; i < notes.length; i++) {
            var note = notes[i];
            if (spansOf(note.noteAltTag).length === 0) {
                wrap(note.noteStartPos, note.noteEndPos, note.noteAltTag, note.noteColor);
            }
        }
    };

    /** The note with this tag has a written remark: it is underlined as well. */
    window.addNotesStyle = function (tag) {
        spansOf(tag).css('border-bottom', '1px dashed #3f8ef7');
    };

    /** The note with this tag was deleted: its text goes back to plain text. */
    window.deleteNotesStyle = function (tag) {
        spansOf(tag).each(function () {
            var parent = this.parentNode;
            while (this.firstChild) {
                parent.insertBefore(this.firstChild, this);
            }
            parent.removeChild(this);
            parent.normalize();
        });
    };

    /**
     * Turns the selection into a note: 'line' underlines it (saved at once, action 1), 'note'
     * also opens the note editor (action 2). Notes it overlaps are named, so the reader merges them.
     */
    window.markSelection = function (kind) {
        var selection = window.getSelection();
        if (!selection || selection.rangeCount === 0 || selection.isCollapsed) {
            return;
        }
        var range = selection.getRangeAt(0);
        var text = selection.toString();
        var start = offsetOf(range.startContainer, range.startOffset);
        var end = offsetOf(range.endContainer, range.endOffset);
        var startTag = tagAt(range.startContainer);
        var endTag = tagAt(range.endContainer);
        var id = nextNoteId();
        var tag = TAG_PREFIX + id;
        selection.removeAllRanges();
        wrap(start, end, tag, NOTE_COLOR);
        ActionSelect.onNoteSelected(String(id), text, NOTE_COLOR, startTag, endTag, String(start), String(end),
            kind === 'note' ? '2' : '1', tag);
    };

    /** A finished selection is reported with where it starts and ends on the page. */
    function reportSelection() {
        var selection = window.getSelection();
        if (!window.ActionSelect || !selection || selection.rangeCount === 0 || selection.isCollapsed) {
            return;
        }
        var range = selection.getRangeAt(0);
        var rects = range.getClientRects();
        if (rects.length === 0) {
            return;
        }
        var first = rects[0];
        var last = rects[rects.length - 1];
        var offsets = JSON.stringify({
            start: offsetOf(range.startContainer, range.startOffset),
            end: offsetOf(range.endContainer, range.endOffset)
        });
        ActionSelect.onTextSelected(selection.toString(), offsets, String(first.top), String(first.left + window.scrollX),
            String(last.top), String(last.left + window.scrollX), String(last.width), String(last.bottom));
    }

    document.addEventListener('selectionchange', function () {
        if (selectionTimer) {
            clearTimeout(selectionTimer);
        }
        selectionTimer = setTimeout(reportSelection, 300);
    }, false);
})(window, document);
