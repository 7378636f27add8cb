/*
 * Static entry points that hand database work to the DAO singletons BookDao, BookDao2 and ItemDao.
 * The methods ending in Async, and clearRecords, saveRecordAndNotify and collectItemIds, queue a
 * task on an executor held by BaseApplication.instance. Each task opens the database through
 * DatabaseManager, does its work, and closes it in finally, so the close runs even when the DAO
 * throws. These tasks return nothing and swallow errors, logging them or printing the stack trace.
 * insertRecord, saveRecord and setFlag instead run on the caller's thread, with a connection the
 * caller has opened and must close.
 */
package com.bravano.vvportal.database;

import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.record.BookDao;
import com.bravano.vvportal.database.dao.record.BookDao2;
import com.bravano.vvportal.database.dao.record.ItemDao;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.CanvasserData;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.holder.NewsPraiseEvent;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.bookopen.BookInfoVisibilityHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DbOperations {

    /**
     * Builds a fragment such as " book_id IN (3,5)" from ids "3,5" and column "book_id", and the
     * leading space lets it follow other SQL text directly. ids is appended as given, so it must
     * already be a comma-separated list. For null or empty ids the builder stays empty, so a
     * caller can test length() before adding it to a query.
     */
    public static StringBuilder buildInClause(String ids, String columnName) {
        StringBuilder whereIn = new StringBuilder();

        if (!TextUtils.isEmpty(ids)) {
            whereIn.append(" ")
                    .append(columnName)
                    .append(" IN (")
                    .append(ids)
                    .append(")");
        }
        return whereIn;
    }

    /**
     * Calls BookDao.insert on the caller's connection and returns its result unchanged; nothing
     * here opens, closes or catches.
     */
    public static long insertRecord(DatabaseConnection connection, int userId, int itemId, int itemType, int modTime) {
        return BookDao
                .getInstance()
                .insert(connection, userId, itemId, itemType, modTime);
    }

    /**
     * Runs saveRecord with isSave set to true, so the -66666 marker is never produced on this
     * path, and the returned id is dropped.
     */
    public static void saveRecordAsync(
            int userId, int bookId, int categoryId, final int type,
            final String hierarchyDescription, final String clientDescription,
            final CanvasserData canvasserData) {

        BaseApplication.instance.singleExecutor.execute(() -> {
            try {
                // The open sits inside the try here, so a failed open is logged and closeDatabase
                // still runs in finally.
                DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();

                saveRecord(connection, userId, bookId, categoryId, type,
                        hierarchyDescription, clientDescription,
                        canvasserData, true);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Returns -1 at once for an excluded category, before any query; otherwise returns the id from
     * queryRecordId, which is -1 when no record is found. For a found record checkVisibility runs
     * whatever isSave is, and only with isSave false and a false result is the id replaced.
     * Example: a lookup giving 12 returns 12 when isSave is true, and -66666 when isSave is false
     * and the check fails.
     */
    public static long saveRecord(
            DatabaseConnection con, int userId, int bookId,
            int categoryId, final int type,
            final String hierarchyDescription, final String clientDescription,
            final CanvasserData canvasserData, boolean isSave) {
        if (BookTypes.isExcludedType(categoryId)) return -1;
        long id = -1L;
        try {
            id = BookDao
                    .getInstance()
                    .queryRecordId(con, userId, bookId, categoryId);

            if (id != -1L) {
                boolean isVisible = BookInfoVisibilityHelper.checkVisibility(con, bookId, categoryId, type, hierarchyDescription, clientDescription, canvasserData, isSave);
                if (!isSave) {
                    if (!isVisible) {
                        // Marks a record whose book info could not be applied
                        id = -66666L;
                    }
                }
            }
        } catch (Exception e) {
            // An exception leaves id at its last value: -1 if the lookup threw, or the found id if
            // checkVisibility threw.
            LogFiles.logError(e);
        }
        return id;
    }

    public static void clearRecords() {
        BaseApplication.instance.singleExecutor.execute(() -> {
            // openDatabase is called before the try, so if it throws, the exception leaves the
            // task and closeDatabase is not reached; most tasks below share this shape.
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BookDao
                        .getInstance()
                        .clear(connection);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The list is captured by reference, not copied, so the caller must not change it before the
     * task has run.
     */
    public static void saveItemsAsync(final ArrayList<ItemRecord> records) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BookDao2
                        .getInstance()
                        .saveAll(connection, records);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Queued on threadPool rather than singleExecutor, so this update is not placed behind tasks
     * the other methods have queued.
     */
    public static void updateRecordAsync(final int userId, final int itemId) {
        BaseApplication.instance.threadPool.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BookDao
                        .getInstance()
                        .update(connection, userId, itemId);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Posts a NewsPraiseEvent carrying num unchanged, but only if save returns without throwing.
     */
    public static void saveRecordAndNotify(final int userId, final int itemId, final int bookId, final int num) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BookDao.getInstance()
                        .save(connection, userId, itemId, bookId);
                // The event is posted from the executor thread; EventBus delivers it on the thread
                // each subscriber's thread mode selects.
                EventBus.getDefault().post(new NewsPraiseEvent(num));
            } catch (Exception e) {
                // A failure here is printed rather than written through LogFiles, and no event is
                // posted.
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Walks the record's owner on the background thread. A non-single-book owner is cast to
     * ChapterInfo, and a ClassCastException is logged like any other error.
     */
    public static void collectItemIds(ItemRecord record) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            // The returned connection is not kept; the call only balances closeDatabase in
            // finally.
            DatabaseManager.getInstance().openDatabase();
            try {
                // The collected ids are not used further
                ArrayList<Integer> ids = new ArrayList<>();
                // isSingleBook decides whether the owner's own id or the id of every book in its
                // books list is collected; a null books list throws and is logged.
                if (BookTypes.isSingleBook(record)) {
                    ids.add(record.owner.id);
                } else {
                    ChapterInfo bookSection = (ChapterInfo) record.owner;
                    for (Book book : bookSection.books) {
                        ids.add(book.id);
                    }
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /** Deletes the user's shelf record of an item (its open record). */
    public static void deleteRecordAsync(final int userId, final int itemId, final int itemType) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BookDao.getInstance().delete(connection, userId, itemId, itemType);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /** Stores a searched keyword with its time; a keyword searched again moves to the top. */
    public static void saveKeywordAsync(final String keyword) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                // The time is read when the task runs, not when saveKeywordAsync is called, so a
                // queued keyword carries the later time.
                BookDao.getInstance().saveKeyword(connection, keyword, System.currentTimeMillis());
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Passes one resource key to BookDao.deleteByKey with no null or empty check here.
     */
    public static void deleteByKeyAsync(final String resourceKey) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BookDao
                        .getInstance()
                        .deleteByKey(connection, resourceKey);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Writes the flag through BookDao, then returns true only when flag is 1 and the write did not
     * throw. Flag 2, any other value, or an exception all give false, so false alone does not mean
     * the write failed. The parameter order differs: flag comes before itemId here but after it in
     * the DAO call.
     */
    public static boolean setFlag(DatabaseConnection connection, final int userId, final int flag, final int itemId) {
        try {
            BookDao
                    .getInstance()
                    .setFlag(connection, userId, itemId, flag);
            if (flag == 1) {
                return true;
            } else if (flag == 2) {
                return false;
            }
        } catch (Exception e) {
            LogFiles.logError(e);
        }
        return false;
    }

    /**
     * Removes the item through BookDao2, the DAO that saveItemsAsync writes with.
     */
    public static void removeItemAsync(final int itemId) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BookDao2
                        .getInstance()
                        .remove(connection, itemId);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Only when setCurrent returns something other than -1 are isDownloading set to true and
     * lastCategory set to id on BaseApplication.instance. A -1 result or an exception leaves both
     * fields unchanged, and the exception is printed rather than logged.
     */
    public static void setCurrentIdAsync(final int id) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                long i = BookDao.getInstance().setCurrent(connection, id);
                if (i != -1L) {
                    BaseApplication.instance.isDownloading = true;
                    BaseApplication.instance.lastCategory = id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * The UserInfo is read when the task runs, so changes the caller makes before then are what
     * gets inserted.
     */
    public static void insertItemAsync(final UserInfo record) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                ItemDao
                        .getInstance()
                        .insert(connection, record);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    /**
     * A null or empty list returns before any task is queued, so the database is not opened for
     * it.
     */
    public static void deleteKeysAsync(final ArrayList<String> keys) {
        if (keys == null || keys.isEmpty()) return;
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                BookDao
                        .getInstance()
                        .deleteByKeys(connection, keys);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    public static void updateItemAsync(final UserInfo record) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                ItemDao
                        .getInstance()
                        .update(connection, record);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    public static void deleteItemAsync(final UserInfo record) {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                ItemDao
                        .getInstance()
                        .delete(connection, record);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

}
