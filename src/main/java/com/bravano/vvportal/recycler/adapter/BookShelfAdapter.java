/*
 * Position 0 is always the header and shelf item i is shown at position i + 1, so every notify and
 * refreshRow call adds one to a records index, and onBindViewHolder subtracts it. Changes update
 * the ItemRecord objects in place, then post a row refresh to messageHandler instead of notifying
 * the list directly. The scroll listener added on attach keeps scrolling current for the cells,
 * and editingPosition tracks by adapter position the one cell in edit mode.
 */
package com.bravano.vvportal.recycler.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.listener.BookShelfCallback;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.recyclerview.viewholder.BookShelfViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.ReadRecordViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf: a full-width header (view type 0) with the latest read books over the cover of the first one,
 * then one cell per shelf item with its download progress and, after a long press, its delete and action
 * buttons (edit mode). It is the cells' {@link BookShelfCallback}: taps are ignored while the list scrolls, and
 * only one cell is in edit mode at a time.
 */
public class BookShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BookShelfCallback {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /** BookShelfViewHolder mode of the main shelf, where items can be deleted. */
    private static final int MODE_SHELF = 2;
    /** Download states of BookInfo.downloadState as the shelf cells draw them. */
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_WAITING = 4;
    /** What of the row refresh messages the shelf page's handler redraws. */
    private static final int MSG_REFRESH_ROW = 0;

    private final LayoutInflater inflater;
    private final Handler mainHandler;
    private final Handler messageHandler;
    private final BookShelfViewHolder.OnBookShelfClickListener itemListener;
    private final ReadRecordViewHolder.ReadRecordClickListener recordListener;
    private final ArrayList<ItemRecord> records = new ArrayList<>();
    private final ArrayList<Book> readBooks = new ArrayList<>();
    private final int coverWidth;
    private final int coverHeight;
    private final int textWidth;
    private final int textHeight;

    private Bitmap headerBitmap;
    private boolean headerLogin;
    /**
     * Written only by the scroll listener, and true in both the dragging and settling states.
     */
    private boolean scrolling;
    /**
     * The adapter position of the cell in edit mode, header offset included, or -1 for none.
     */
    private int editingPosition = -1;

    public BookShelfAdapter(Context context, Handler mainHandler, Handler messageHandler,
                            BookShelfViewHolder.OnBookShelfClickListener itemListener,
                            ReadRecordViewHolder.ReadRecordClickListener recordListener) {
        this.inflater = LayoutInflater.from(context);
        this.mainHandler = mainHandler;
        this.messageHandler = messageHandler;
        this.itemListener = itemListener;
        this.recordListener = recordListener;
        // Same columns as the shelf page's grid: 3 on phones, 4 or 6 on tablets.
        int spanCount = DeviceUtil.isTablet() ? (DeviceUtil.isLandscape() ? 6 : 4) : 3;
        // On a 1080-pixel phone the cover width is 1080 / 3 = 360, the text width 360 * 4 / 5 =
        // 288, and the text and cover height 288 * 4 / 3 = 384; integer division drops the
        // remainders.
        coverWidth = DeviceUtil.getScreenWidth() / spanCount;
        textWidth = coverWidth * 4 / 5;
        textHeight = textWidth * 4 / 3;
        coverHeight = textHeight;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Each attach adds one listener, and every attached list writes the same scrolling flag,
        // so the last state change wins.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    // ---------------------------------------------------------------- data

    public void setData(ArrayList<ItemRecord> items, ArrayList<Book> books) {
        records.clear();
        if (items != null) {
            records.addAll(items);
        }
        readBooks.clear();
        if (books != null) {
            readBooks.addAll(books);
        }
        // New data makes the old edit position meaningless, so it resets to -1, while the records'
        // own enabled flags are kept as given.
        editingPosition = -1;
        notifyDataSetChanged();
    }

    public void clearItems() {
        records.clear();
        readBooks.clear();
        editingPosition = -1;
        notifyDataSetChanged();
    }

    /** The shelf items, as the shelf sync sends them to the server. */
    public List<ItemRecord> getBookshelfItems() {
        // Returns a copy, so the sync cannot change the shelf's list, although the ItemRecord
        // objects themselves are the same ones.
        return new ArrayList<>(records);
    }

    /** The header's background: the first read book's cover (null shows the plain header). */
    public void setCoverBitmap(Bitmap bitmap, boolean isLogin) {
        headerBitmap = bitmap;
        headerLogin = isLogin;
        // Position 0 is the header, and redrawing it rebinds both readBooks and the bitmap.
        notifyItemChanged(0);
    }

    /** A shelf item was deleted on the server: it leaves the shelf and the read list; the read list is returned. */
    public ArrayList<Book> removeItem(int itemId, int type) {
        // Matches on both the owner's id and the record's own id as type, removes only the first
        // match, and adds one to its index to skip the header.
        for (int i = 0; i < records.size(); i++) {
            ItemRecord record = records.get(i);
            if (record.owner != null && record.owner.id == itemId && record.id == type) {
                records.remove(i);
                notifyItemRemoved(i + 1);
                break;
            }
        }
        // Walks backwards so that a removal does not skip the next book; every matching read book
        // is removed, and the header is redrawn once per removal.
        for (int i = readBooks.size() - 1; i >= 0; i--) {
            if (readBooks.get(i).id == itemId) {
                readBooks.remove(i);
                notifyItemChanged(0);
            }
        }
        // Returns a copy, so the caller can keep it while the shelf changes.
        return new ArrayList<>(readBooks);
    }

    /** The item's period goods were bought. */
    public void updatePeriodGoods(int itemId, int type, PeriodGoods periodGoods) {
        // Unlike removeItem, this gives the goods to every record matching both id and type, not
        // just the first.
        for (int i = 0; i < records.size(); i++) {
            ItemRecord record = records.get(i);
            if (record.owner != null && record.owner.id == itemId && record.id == type) {
                record.owner.periodGoods = periodGoods;
                refreshRow(i + 1);
            }
        }
    }

    /** Redraws the cells of an item (e.g. after reading it moved its position). */
    public void refreshItem(int itemId) {
        // Matches on the owner id alone, so every record of that item is redrawn whatever its
        // type.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).owner != null && records.get(i).owner.id == itemId) {
                refreshRow(i + 1);
            }
        }
    }

    // ---------------------------------------------------------------- downloads

    public void notifyDownloadWait(int id) {
        setDownload(id, STATE_WAITING, -1);
    }

    public void notifyDownloadStart(int id) {
        setDownload(id, STATE_DOWNLOADING, -1);
    }

    public void notifyDownloadStop(int id) {
        setDownload(id, STATE_PAUSED, -1);
    }

    public void notifyDownloadProgress(int id, int progress) {
        setDownload(id, STATE_DOWNLOADING, progress);
    }

    public void notifyDownloadOk(int id) {
        // Done always sets progress to 100, while wait, start and stop pass -1 and keep the last
        // progress, so a stopped download still shows, for example, 45.
        setDownload(id, STATE_DONE, 100);
    }

    /** A progress of -1 keeps the one the item had. */
    private void setDownload(int bookId, int state, int progress) {
        // Every record whose owner has this id changes, and records with a null owner are skipped.
        for (int i = 0; i < records.size(); i++) {
            ItemRecord record = records.get(i);
            if (record.owner != null && record.owner.id == bookId) {
                record.owner.downloadState = state;
                if (progress >= 0) {
                    record.owner.downloadProgress = progress;
                }
                refreshRow(i + 1);
            }
        }
    }

    /** Row redraws go through the page's handler, so that none lands inside a layout pass. */
    private void refreshRow(int position) {
        // The message carries the adapter position, boxed as an Integer, in obj for the page's
        // handler to redraw that row.
        messageHandler.obtainMessage(MSG_REFRESH_ROW, position).sendToTarget();
    }

    // ---------------------------------------------------------------- edit mode

    /** Ends the edit mode of the cell that is in it; true when there was one. */
    public boolean exitEditMode() {
        // Clears every enabled record, not just the one at editingPosition, so stray edit flags
        // are reset as well.
        boolean editing = false;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).enabled) {
                records.get(i).enabled = false;
                refreshRow(i + 1);
                editing = true;
            }
        }
        editingPosition = -1;
        return editing;
    }

    @Override
    public boolean isBusy() {
        return scrolling;
    }

    @Override
    public boolean canAutoDismiss() {
        return !scrolling;
    }

    /** A cell entering edit mode takes it from the one that had it. */
    @Override
    public void onEditModeChanged(boolean editing, int position) {
        if (editing) {
            // Only a different cell is turned off, so a repeated call for the same position keeps
            // it. For example, with position 3 editing and 5 entering, records index 2 is cleared
            // and row 3 redrawn, then editingPosition becomes 5.
            if (editingPosition != -1 && editingPosition != position) {
                int index = editingPosition - 1;
                if (index >= 0 && index < records.size()) {
                    records.get(index).enabled = false;
                    refreshRow(editingPosition);
                }
            }
            editingPosition = position;
        } else {
            // Any cell leaving edit mode clears the position, even when another cell was the one
            // recorded.
            editingPosition = -1;
        }
    }

    // ---------------------------------------------------------------- rows

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so an empty shelf still shows it, with getItemCount
        // returning 1.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The adapter passes itself as the header's callback too, so the header and the cells
            // read the same scrolling flag.
            ReadRecordViewHolder header = new ReadRecordViewHolder(
                    inflater.inflate(R.layout.holder_bookshelf_header, parent, false), this);
            header.setClickListener(recordListener);
            return header;
        }
        BookShelfViewHolder holder = new BookShelfViewHolder(inflater.inflate(R.layout.holder_bookshelf_item, parent, false),
                this, mainHandler, textWidth, textHeight, coverWidth, coverHeight);
        holder.setListener(itemListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReadRecordViewHolder) {
            ReadRecordViewHolder header = (ReadRecordViewHolder) holder;
            header.setItems(readBooks);
            // With no bitmap and no read books the background is not set, so a recycled header
            // keeps the one it showed before.
            if (headerBitmap != null || !readBooks.isEmpty()) {
                header.setHeaderBackground(headerBitmap, headerLogin);
            }
        } else {
            ((BookShelfViewHolder) holder).bind(records.get(position - 1), position, MODE_SHELF);
        }
    }

    @Override
    public int getItemCount() {
        return 1 + records.size();
    }
}
