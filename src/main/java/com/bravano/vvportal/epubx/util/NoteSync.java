/*
 * Keeps a reader's per-chapter notes in step between local JSON files and a server. syncNotes
 * fills a list the caller supplies. For guests it reads a file from the book's path synchronously.
 * For signed-in users a thread-pool task fetches the server copy, picks the server or cached notes
 * by update time, and posts a NoteEvent when the list is non-empty. Two JSON layouts are used: the
 * local one (userNote objects with named fields, written by buildNotesJson and read by
 * parseLocalNotes) and the server one, an array indexed by chapter number (written by upload and
 * read by parseServerNotes).
 */
package com.bravano.vvportal.epubx.util;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterNotes;
import com.bravano.vvportal.epubx.activity.pageinfo.NoteItem;
import com.bravano.vvportal.epub.event.NoteEvent;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.helper.BitmapUtils;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.BitmapLoader;
import com.bravano.vvportal.util.HtmlTextUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSync {

    /**
     * Converts a formatted time to epoch milliseconds with the shared DateFormats pattern. If
     * parsing fails, the trace is printed and the current time is returned, because date starts as
     * now.
     */
    private static long parseTime(String timeStr) {
        SimpleDateFormat df = DateFormats.getDateFormat();
        Date date = new Date();

        try {
            date = df.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**
     * Writes the local layout {userNote:[{chapterNum, chapterNote:[...]}], update_time}, putting
     * every NoteItem field under a note-prefixed key so parseLocalNotes can rebuild it unchanged.
     * A JSONException inside one chapter drops only that chapter, since a chapter is added to
     * noteArray after all its notes. "" comes back only when the top-level puts fail, and
     * saveLocal treats that as nothing to save.
     */
    private static String buildNotesJson(List<ChapterNotes> notes, String updateTime) {
        JSONObject noteJson = new JSONObject();
        JSONArray noteArray = new JSONArray();
        for (ChapterNotes chapterNote : notes) {
            JSONObject chapter = new JSONObject();
            try {
                chapter.put("chapterNum", chapterNote.chapterNum);

                JSONArray noteItems = new JSONArray();
                for (NoteItem item : chapterNote.notes) {
                    JSONObject noteItem = new JSONObject();
                    noteItem.put("noteId", item.id);
                    noteItem.put("noteAltTag", item.altTag);
                    noteItem.put("noteKind", item.kind);
                    noteItem.put("noteAutoValue", item.autoValue);
                    noteItem.put("noteValue", item.value);
                    noteItem.put("noteColor", item.color);
                    noteItem.put("noteTime", item.time);
                    noteItem.put("noteStartPos", item.startPos);
                    noteItem.put("noteEndPos", item.endPos);
                    noteItems.put(noteItem);
                }
                chapter.put("chapterNote", noteItems);
                noteArray.put(chapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            noteJson.put("userNote", noteArray);
            noteJson.put("update_time", updateTime);
            return noteJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs BitmapUtils.saveNotes on its own thread; its constructor is private, so only saveLocal
     * creates it.
     */
    public static class NoteUploadThread extends Thread {
        int bookId;
        String notesJson;

        private NoteUploadThread(int bookId, String notesJson) {
            this.bookId = bookId;
            this.notesJson = notesJson;
        }

        @Override
        public void run() {
            BitmapUtils.saveNotes(bookId, notesJson);
        }
    }

    /**
     * Returns at once; each call starts its own thread for the write.
     */
    public static void saveLocal(int bookId, List<ChapterNotes> notes, String updateTime) {
        /* Build Notes Json */
        String notesJson = NoteSync.buildNotesJson(notes, updateTime);

        if (!notesJson.isEmpty()) {
            NoteUploadThread thread = new NoteUploadThread(bookId, notesJson);
            thread.start();
        }
    }

    /**
     * Sends the notes with the given update time. A non-null response is unwrapped by
     * ActionLogger.parseResponse on the app thread pool and only checked to parse as a JSON
     * object; the result is not kept. Encoding or JSON errors while building the request are
     * printed, so upload never throws from here.
     */
    private static void postNotes(String userId, String bookId, String notes, String updateTime) {
        try {
            NetworkUtils.requestNoteSync(userId, bookId, notes, updateTime, new ResponseCallback() {
                @Override
                public void onResponse(String s, Map<String, String> heads) {
                    if (s != null) {
                        BaseApplication.instance.threadPool.execute(() -> {
                            try {
                                String realS = ActionLogger.parseResponse(s, heads);
                                new JSONObject(realS);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the server layout: a JSON array whose index is the chapter number, with "" at index 0
     * and in each slot of a chapter without notes. Each filled slot holds {start, end, txt, node,
     * style, time} objects. Sorting first reorders the caller's list; the padding only lines
     * indexes up with chapter numbers when chapterNum rises from one entry to the next. Note texts
     * are normalized in place on the caller's NoteItems.
     */
    public static void upload(int userId, int bookId, List<ChapterNotes> notes, String updateTime) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("");

        Collections.sort(notes);
        int chapterNum, idx = 0;
        for (ChapterNotes note : notes) {
            try {
                JSONArray chapterAry = new JSONArray();
                chapterNum = note.chapterNum;

                for (NoteItem item : note.notes) {
                    JSONObject noteObj = new JSONObject();
                    noteObj.put("start", item.startPos);
                    noteObj.put("end", item.endPos);
                    item.autoValue = HtmlTextUtils.normalizeNoteText(item.autoValue);
                    noteObj.put("txt", item.autoValue);
                    item.value = HtmlTextUtils.normalizeNoteText(item.value);
                    noteObj.put("node", item.value);
                    // Every note is sent as "blue" whatever its color, and parseServerNotes later
                    // gives each note one fixed color.
                    noteObj.put("style", "blue");
                    noteObj.put("time", String.valueOf(parseTime(item.time)));

                    chapterAry.put(noteObj);
                }

                // chapters without notes are filled with empty entries
                int diff = chapterNum - idx - 1;
                for (int i = 0; i < diff; i++) {
                    jsonArray.put("");
                }

                jsonArray.put(chapterAry);
                idx = chapterNum;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonStr = jsonArray.toString();
        postNotes(Integer.toString(userId), Integer.toString(bookId), jsonStr, updateTime);
    }

    /**
     * A 13-character value is read as epoch milliseconds; anything else is read as epoch seconds,
     * which must fit in an int, and is multiplied by 1000, so "1500" becomes 1500000 ms. Both
     * cases format with the same DateFormats pattern. A non-numeric value throws
     * NumberFormatException, which parseServerNotes does not catch.
     */
    private static String formatTime(String date) {
        SimpleDateFormat df;
        Date d;
        if (date.length() == 13) {
            df = DateFormats.getDateFormat();
            d = new Date(Long.parseLong(date));
        } else {
            df = DateFormats.getDateFormat();
            d = new Date(Integer.parseInt(date) * 1000L);
        }
        return df.format(d);
    }

    /**
     * Reverses the upload layout. Index 0 is skipped and "" slots mark chapters without notes,
     * so the array index becomes the chapter number. Ids and alt tags are taken from each note's
     * position within its chapter, and kind and color are fixed values. Any JSON error stops
     * parsing, and the chapters already added stay in the list.
     */
    private static void parseServerNotes(int bookId, String notesData, List<ChapterNotes> notes) {
        try {
            JSONObject json = new JSONObject(notesData);
            // The server keeps the notes as the text of the uploaded array (see upload).
            JSONArray noteArray = new JSONArray(json.getString("note"));

            for (int i = 1; i < noteArray.length(); i++) {
                if (!noteArray.get(i).equals("")) {
                    JSONArray chapter = noteArray.getJSONArray(i);

                    ChapterNotes chapterNotes = null;
                    for (int j = 0; j < chapter.length(); j++) {
                        JSONObject item = chapter.getJSONObject(j);
                        if (item == null) break;

                        // Ids and alt tags restart at 0 in each chapter, so the same id appears in
                        // several chapters.
                        String altTag = "#epubx_note_" + j;
                        int startPos = item.getInt("start");
                        int endPos = item.getInt("end");
                        String autoValue = item.getString("txt");
                        String value = item.getString("node");
                        String date = item.getString("time");
                        String time = formatTime(date);
                        NoteItem note = new NoteItem(j, altTag, startPos, endPos, autoValue, value, 1, "#b9d6f6", time);

                        // A ChapterNotes is created only together with its first note, so an empty
                        // chapter array adds nothing to the list.
                        if (chapterNotes == null) {
                            chapterNotes = new ChapterNotes(bookId, i, "", note);
                            notes.add(chapterNotes);
                        } else {
                            chapterNotes.notes.add(note);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for guests: reads epubx_note.json from the book's path and parses it in the local
     * layout. IO errors propagate, and a "" from readFile makes the JSONObject constructor throw
     * JSONException.
     */
    private static void loadNotesFile(int bookId, List<ChapterNotes> notes) throws IOException, JSONException {
        String noteFile = FilePaths.getBookFilePath(bookId, "epubx_note.json");
        String noteJson = BitmapLoader.readFile(noteFile);

        /* Parse Local File Notes */
        parseLocalNotes(bookId, new JSONObject(noteJson), notes);
    }

    /**
     * Keeps every stored field, including id, kind and color, and appends one ChapterNotes per
     * chapter that has at least one note. A missing key or wrong type ends parsing with a printed
     * trace, and the chapters read so far stay in the list.
     */
    private static void parseLocalNotes(int bookId, JSONObject noteJson, List<ChapterNotes> notes) {
        try {
            JSONArray chapters = noteJson.getJSONArray("userNote");

            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapter = chapters.getJSONObject(i);
                if (chapter == null) return;
                int chapterNum = chapter.getInt("chapterNum");

                JSONArray noteArray = chapter.getJSONArray("chapterNote");
                ChapterNotes chapterNotes = null;
                for (int j = 0; j < noteArray.length(); j++) {
                    JSONObject noteObj = noteArray.getJSONObject(j);

                    if (noteObj == null) break;
                    int noteId = noteObj.getInt("noteId");
                    String altTag = noteObj.getString("noteAltTag");
                    int startPos = noteObj.getInt("noteStartPos");
                    int endPos = noteObj.getInt("noteEndPos");
                    String autoValue = noteObj.getString("noteAutoValue");
                    String value = noteObj.getString("noteValue");
                    int kind = noteObj.getInt("noteKind");
                    String color = noteObj.getString("noteColor");
                    String time = noteObj.getString("noteTime");

                    NoteItem noteItem = new NoteItem(noteId, altTag, startPos, endPos, autoValue, value, kind, color, time);

                    if (chapterNotes == null) {
                        chapterNotes = new ChapterNotes(bookId, chapterNum, "", noteItem);
                        notes.add(chapterNotes);
                    } else {
                        chapterNotes.notes.add(noteItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadNotesFile but reads from the user path, which is also the file fetchNotes reads
     * for its time comparison.
     */
    private static void loadNotesCache(int bookId, List<ChapterNotes> notes) throws IOException, JSONException {
        String noteFile = FilePaths.getUserFilePath(bookId, "epubx_note.json");
        String noteJson = BitmapLoader.readFile(noteFile);

        /* Parse Local File Notes */
        parseLocalNotes(bookId, new JSONObject(noteJson), notes);
    }


    /**
     * Asks the server for its notes by sending empty notes with update time "0". Any exception
     * while handling the response falls back to loading the cache, for example a missing body, a
     * non-numeric update_time or a bad cache file. If the request cannot be started, the cache is
     * loaded on the calling thread.
     */
    private static void fetchNotes(int userId, int bookId, List<ChapterNotes> notes) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String result, Map<String, String> heads) {
                // Parsing, file reads and the event post run on the app thread pool, not on the
                // thread that delivers the response.
                BaseApplication.instance.threadPool.execute(() -> {
                    try {
                        String realS = ActionLogger.parseResponse(result, heads);
                        JSONObject data = new JSONObject(realS);
                        data = data.optJSONObject("body");
                        // When note is "[]" nothing is parsed, and the event below is posted only
                        // if the list already held entries.
                        if (!data.opt("note").equals("[]")) {
                            String updateTime = data.optString("update_time");
                            long serverUpdateTime = updateTime.isEmpty() ? 0 : Long.parseLong(updateTime);
                            String noteJson = data.toString();

                            /* Get Local Notes Data */
                            String localNoteFile = FilePaths.getUserFilePath(bookId, "epubx_note.json");
                            String localNoteData = BitmapLoader.readFile(localNoteFile);
                            if (!localNoteData.isEmpty()) {
                                JSONObject localNoteObj = new JSONObject(localNoteData);
                                String localUpdateTime = localNoteObj.optString("update_time");
                                long localUpdate = localUpdateTime.isEmpty() ? 0 : Long.parseLong(localUpdateTime);
                                String localNotes = localNoteObj.optString("userNote");

                                /* Compare them, and Parse Newer Notes */
                                if (serverUpdateTime > localUpdate || localNotes.isEmpty() || localNotes.equals("[]")) {
                                    parseServerNotes(bookId, noteJson, notes);
                                } else {
                                    parseLocalNotes(bookId, localNoteObj, notes);
                                }
                            } else {
                                parseServerNotes(bookId, noteJson, notes);
                            }
                        }

                        if (!notes.isEmpty())
                            EventBus.getDefault().post(new NoteEvent(notes));

                    } catch (Exception e) {
                        try {
                            loadNotesCache(bookId, notes);
                            if (!notes.isEmpty())
                                EventBus.getDefault().post(new NoteEvent(notes));
                        } catch (JSONException | IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed request loads and posts the cached notes, as a bad response does.
                try {
                    loadNotesCache(bookId, notes);
                    if (!notes.isEmpty())
                        EventBus.getDefault().post(new NoteEvent(notes));
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            NetworkUtils.requestNoteSync(Integer.toString(userId), Integer.toString(bookId), "", "0", callback);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                loadNotesCache(bookId, notes);
            } catch (IOException | JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * For guests the list is filled before this returns, errors are silenced and no event is
     * posted. For signed-in users the list is filled later on another thread and announced through
     * NoteEvent.
     */
    public static void syncNotes(int bookId, List<ChapterNotes> notes) {
        if (!BaseApplication.instance.userInfo.isGuest()) {
            fetchNotes(BaseApplication.instance.userInfo.userId, bookId, notes);
        } else {
            try {
                loadNotesFile(bookId, notes);
            } catch (Exception ignored) {
            }
        }
    }

}
