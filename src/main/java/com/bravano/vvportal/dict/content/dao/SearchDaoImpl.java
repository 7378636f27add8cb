/*
 * Runs the dictionary's read-only search queries against the Room database given to the
 * constructor, mapping result rows to SearchResult, SearchKeyEntry or HotWord objects; one method
 * instead counts tOffset rows. Each method acquires a pooled statement, binds any arguments in
 * placeholder order, checks it is not inside a suspending transaction, reads the cursor, and then
 * closes the cursor and releases the statement in a finally block, so a failure partway still
 * frees both. Range searches take inclusive XId bounds on tIndex, while the list-based lookups
 * build their IN clauses at call time with one placeholder per list element.
 */
package com.bravano.vvportal.dict.content.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.bravano.vvportal.dict.main.data.entry.HotWord;
import com.bravano.vvportal.dict.search.result.SearchKeyEntry;
import com.bravano.vvportal.dict.search.result.SearchResult;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SearchDaoImpl implements SearchDao {
    private final RoomDatabase __db;

    public SearchDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public List<SearchResult> searchWordsInRange(int start, int end, String wordValue) {
        // Two branches over the same XId range and word: types 0, 2, 3 and 5 join tTranslation and
        // tEntry, while type 1 rows use entryXId to reach tInflection and take infgName and
        // inflection as the translation and entry values. UNION ALL keeps every row from both
        // branches, duplicates included, and with no ORDER BY the row order is whatever SQLite
        // returns.
        final String _sql = "SELECT i.XId AS indexXId, i.wordValue , t.translation AS translationValue, e.value AS entryValue, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tTranslation AS t, tEntry AS e WHERE i.translationXId = t.XId AND i.entryXId = e.XId AND i.type IN (0,2,3,5) AND i.XId >= ? AND i.XId <= ? AND i.wordValue = ? UNION ALL SELECT i.XId AS indexXId, i.wordValue, f.infgName AS translationValue, f.inflection AS entryValue, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tInflection AS f WHERE i.entryXId = f.XId AND i.type = 1 AND i.XId >= ? AND i.XId <= ? AND i.wordValue = ?";
        // Six arguments because each branch repeats start, end and word; for start 10, end 20 and
        // word "go" the bound values are 10, 20, "go", 10, 20, "go".
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        // Both bounds are inclusive: start 10 and end 20 cover XIds 10 through 20, and a start
        // greater than end matches no rows.
        _statement.bindLong(_argIndex, start);
        _argIndex = 2;
        _statement.bindLong(_argIndex, end);
        _argIndex = 3;
        // A null word binds SQL NULL, and since comparing with NULL is never true the query then
        // returns an empty list.
        if (wordValue == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, wordValue);
        }
        _argIndex = 4;
        _statement.bindLong(_argIndex, start);
        _argIndex = 5;
        _statement.bindLong(_argIndex, end);
        _argIndex = 6;
        // The second branch must get the same word as the first, or the two halves would search
        // for different words.
        if (wordValue == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, wordValue);
        }
        // Room rejects this blocking query when it is made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by the aliases in the SELECT; renaming an alias without changing
            // its lookup string makes getColumnIndexOrThrow throw.
            final int _cursorIndexOfIndexXId = CursorUtil.getColumnIndexOrThrow(_cursor, "indexXId");
            final int _cursorIndexOfWordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfEntryValue = CursorUtil.getColumnIndexOrThrow(_cursor, "entryValue");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            // Presized from the cursor count; no match gives an empty list, never null.
            final List<SearchResult> _result = new ArrayList<SearchResult>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SearchResult _item;
                final int _tmpIndexXId;
                _tmpIndexXId = _cursor.getInt(_cursorIndexOfIndexXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpEntryValue;
                _tmpEntryValue = _cursor.getString(_cursorIndexOfEntryValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                // The constructor argument order follows the SELECT list, from index id first to
                // prtId last.
                _item = new SearchResult(_tmpIndexXId,_tmpWordValue,_tmpTranslationValue,_tmpEntryValue,_tmpType,_tmpOffsetXId,_tmpEntryXId,_tmpRefId,_tmpPrtId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is released only after the cursor is closed, returning it to Room's
            // pool for reuse.
            _statement.release();
        }
    }

    @Override
    public List<HotWord> getShowWordsByOffsets(List<Integer> offsetXId) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Only type 0 rows with isName 0 whose joined tEntry row has isHomograph 0 are returned,
        // so a requested offset id can yield no HotWord at all.
        _stringBuilder.append("SELECT ti.XId AS indexXID, te.value AS showWordValue, ti.offsetXId, ti.entryXId, ti.refId FROM tIndex AS ti, tEntry AS te WHERE ti.type = 0 AND ti.isName = 0 AND te.isHomograph = 0 AND ti.offsetXId IN (");
        final int _inputSize = offsetXId.size();
        // One placeholder per list element, so three ids give IN (?,?,?); the argument count below
        // must equal this number.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND ti.entryXId = te.XId");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        // The statement is acquired with exactly as many arguments as placeholders were appended
        // above.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binding follows list order, so the first id fills the first placeholder.
        for (Integer _item : offsetXId) {
            // A null element binds SQL NULL, which matches no offsetXId in an IN list, so it adds
            // no rows.
            if(_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The lookup string uses the alias spelling indexXID given in the SELECT.
            final int _cursorIndexOfIndexXID = CursorUtil.getColumnIndexOrThrow(_cursor, "indexXID");
            final int _cursorIndexOfShowWordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "showWordValue");
            final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final List<HotWord> _result = new ArrayList<HotWord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final HotWord _item_1;
                final int _tmpIndexXId;
                _tmpIndexXId = _cursor.getInt(_cursorIndexOfIndexXID);
                final String _tmpShowWordValue;
                _tmpShowWordValue = _cursor.getString(_cursorIndexOfShowWordValue);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                _item_1 = new HotWord(_tmpIndexXId,_tmpShowWordValue,_tmpOffsetXId,_tmpEntryXId,_tmpRefId);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SearchResult> searchWordsByIndexIds(List<Integer> indexXId,
            List<Integer> infRefId) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The first branch joins tTranslation and tEntry for the ids in indexXId; the second joins
        // tInflection for the ids in infRefId. Unlike searchWordsInRange, neither branch filters
        // on type, so which join a row takes depends only on the list its id is passed in.
        _stringBuilder.append("SELECT i.XId AS indexXId, i.wordValue , t.translation AS translationValue, e.value AS entryValue, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tTranslation AS t, tEntry AS e WHERE i.translationXId = t.XId AND i.entryXId = e.XId AND i.XId IN(");
        final int _inputSize = indexXId.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // UNION rather than UNION ALL, so a row produced twice, by both branches or by one join,
        // appears once in the result.
        _stringBuilder.append(") UNION SELECT i.XId AS indexXId, i.wordValue, f.infgName AS translationValue, f.inflection AS entryValue, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tInflection AS f WHERE i.entryXId = f.XId AND i.XId IN(");
        final int _inputSize_1 = infRefId.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Total placeholders across both IN lists; with two index ids and one inflection id there
        // are three, bound at positions 1, 2 and 3.
        final int _argCount = 0 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Elements of indexXId fill positions 1 up to its size, in list order.
        for (Integer _item : indexXId) {
            if(_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The second list's placeholders follow those of the first list.
        _argIndex = 1 + _inputSize;
        for (Integer _item_1 : infRefId) {
            if(_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item_1);
            }
            _argIndex ++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfIndexXId = CursorUtil.getColumnIndexOrThrow(_cursor, "indexXId");
            final int _cursorIndexOfWordValue = CursorUtil.getColumnIndexOrThrow(_cursor, "wordValue");
            final int _cursorIndexOfTranslationValue = CursorUtil.getColumnIndexOrThrow(_cursor, "translationValue");
            final int _cursorIndexOfEntryValue = CursorUtil.getColumnIndexOrThrow(_cursor, "entryValue");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfEntryXId = CursorUtil.getColumnIndexOrThrow(_cursor, "entryXId");
            final int _cursorIndexOfRefId = CursorUtil.getColumnIndexOrThrow(_cursor, "refId");
            final int _cursorIndexOfPrtId = CursorUtil.getColumnIndexOrThrow(_cursor, "prtId");
            final List<SearchResult> _result = new ArrayList<SearchResult>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SearchResult _item_2;
                final int _tmpIndexXId;
                _tmpIndexXId = _cursor.getInt(_cursorIndexOfIndexXId);
                final String _tmpWordValue;
                _tmpWordValue = _cursor.getString(_cursorIndexOfWordValue);
                final String _tmpTranslationValue;
                _tmpTranslationValue = _cursor.getString(_cursorIndexOfTranslationValue);
                final String _tmpEntryValue;
                _tmpEntryValue = _cursor.getString(_cursorIndexOfEntryValue);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpEntryXId;
                _tmpEntryXId = _cursor.getInt(_cursorIndexOfEntryXId);
                final String _tmpRefId;
                _tmpRefId = _cursor.getString(_cursorIndexOfRefId);
                final String _tmpPrtId;
                _tmpPrtId = _cursor.getString(_cursorIndexOfPrtId);
                _item_2 = new SearchResult(_tmpIndexXId,_tmpWordValue,_tmpTranslationValue,_tmpEntryValue,_tmpType,_tmpOffsetXId,_tmpEntryXId,_tmpRefId,_tmpPrtId);
                _result.add(_item_2);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SearchResult> searchWordsByTranslation(String searchValue) {
        // The translation branch of searchWordsInRange, matched on the Chinese search value.
        final String _sql = "SELECT i.XId AS indexXId, i.wordValue , t.translation AS translationValue, e.value AS entryValue, i.type, i.offsetXId, i.entryXId, i.refId, i.prtId FROM tIndex AS i, tTranslation AS t, tEntry AS e WHERE i.translationXId = t.XId AND i.entryXId = e.XId AND i.type IN (0,2,3,5) AND t.searchValue LIKE ? ORDER BY i.XId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, searchValue);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<SearchResult> _result = new ArrayList<SearchResult>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Columns are read by position, which relies on the SELECT order indexXId,
                // wordValue, translationValue, entryValue, type, offsetXId, entryXId, refId,
                // prtId; adding or reordering SELECT columns shifts every read.
                _result.add(new SearchResult(_cursor.getInt(0), _cursor.getString(1), _cursor.getString(2),
                        _cursor.getString(3), _cursor.getInt(4), _cursor.getInt(5), _cursor.getInt(6),
                        _cursor.getString(7), _cursor.getString(8)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SearchKeyEntry> searchIndexRefsInRange(int start, int end, String wordValue) {
        // LIKE rather than =, so the word may carry % or _ wildcards, and SQLite's LIKE ignores
        // case for ASCII letters by default; both XId bounds are inclusive.
        final String _sql = "SELECT XId, offsetXId, type FROM tIndex WHERE XId >= ? AND XId <= ? AND wordValue LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, start);
        _argIndex = 2;
        _statement.bindLong(_argIndex, end);
        _argIndex = 3;
        if (wordValue == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, wordValue);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // A missing XId, offsetXId or type column throws before any row is read.
            final int _cursorIndexOfXId = CursorUtil.getColumnIndexOrThrow(_cursor, "XId");
            final int _cursorIndexOfOffsetXId = CursorUtil.getColumnIndexOrThrow(_cursor, "offsetXId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final List<SearchKeyEntry> _result = new ArrayList<SearchKeyEntry>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final SearchKeyEntry _item;
                final int _tmpXId;
                _tmpXId = _cursor.getInt(_cursorIndexOfXId);
                final int _tmpOffsetXId;
                _tmpOffsetXId = _cursor.getInt(_cursorIndexOfOffsetXId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                // The constructor takes type before offsetXId, the reverse of the SELECT order, so
                // swapping these two ints would mix them up without any error.
                _item = new SearchKeyEntry(_tmpXId,_tmpType,_tmpOffsetXId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countOffsets() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM tOffset", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // COUNT(*) gives a single row read by position; 0 is returned only if the cursor has
            // no row at all.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
