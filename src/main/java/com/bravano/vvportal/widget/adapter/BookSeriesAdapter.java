/*
 * RecyclerView adapter that wraps each given Book in its own ItemRecord and sizes cells from a
 * third of the screen width. It binds every cell through BookShelfViewHolder in series mode.
 * Download callbacks and pay results change the Book inside the matching record, and only that row
 * is rebound. A scroll listener keeps a scrolling flag, which the adapter reports back to its
 * cells through the BookShelfCallback methods. Edit mode is tracked by position, so only one cell
 * stays in edit at a time.
 */
package com.bravano.vvportal.widget.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The books of a series on the bookshelf, three to a row, drawn as shelf cells (without delete) with their
 * download progress. It is the cells' {@link BookShelfCallback}: taps wait while the list scrolls.
 */
public class BookSeriesAdapter extends RecyclerView.Adapter<BookShelfViewHolder> implements BookShelfCallback {
    /** BookShelfViewHolder mode of a series' books: no delete button. */
    private static final int MODE_SERIES = 1;
    private static final int COLUMNS = 3;
    /**
     * Values that the download callbacks below write into Book.downloadState.
     */
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_DONE = 3;
    private static final int STATE_WAITING = 4;

    private final LayoutInflater inflater;
    private final Handler handler;
    private final BookShelfViewHolder.OnBookShelfClickListener listener;
    /**
     * The adapter's own rows. The caller's list is read once in the constructor, and later changes
     * to that list are not seen.
     */
    private final List<ItemRecord> records = new ArrayList<>();
    private final int coverWidth;
    private final int textWidth;
    private final int textHeight;
    private boolean scrolling;
    /**
     * Position of the cell now in edit mode, or -1 when there is none.
     */
    private int editingPosition = -1;

    public BookSeriesAdapter(Context context, Handler handler, List<Book> books,
                             BookShelfViewHolder.OnBookShelfClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.listener = listener;
        if (books != null) {
            for (Book book : books) {
                // The record's id is the item's type, as the shelf records keep it.
                records.add(new ItemRecord(book.type, 0, 0, book, false));
            }
        }
        // On a 1080 px screen: coverWidth is 360, textWidth is 360*4/5 = 288, and textHeight is
        // 288*4/3 = 384. Multiplying before dividing keeps the integer truncation to one step for
        // each.
        coverWidth = DeviceUtil.getScreenWidth() / COLUMNS;
        textWidth = coverWidth * 4 / 5;
        textHeight = textWidth * 4 / 3;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Every state other than idle, that is dragging or settling after a fling, counts
                // as scrolling.
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void onDownloadWait(int id) {
        setDownload(id, STATE_WAITING, -1);
    }

    public void onDownloadStart(int id) {
        setDownload(id, STATE_DOWNLOADING, -1);
    }

    public void onDownloadStop(int id) {
        setDownload(id, STATE_PAUSED, -1);
    }

    public void onDownloadProgress(int id, int progress) {
        setDownload(id, STATE_DOWNLOADING, progress);
    }

    public void onDownloadOk(int id) {
        setDownload(id, STATE_DONE, 100);
    }

    /**
     * Scans every record rather than stopping at the first match, so each row holding a book with
     * this id is updated and rebound. An id with no row changes nothing.
     */
    private void setDownload(int bookId, int state, int progress) {
        for (int i = 0; i < records.size(); i++) {
            ItemRecord record = records.get(i);
            if (record.owner.id == bookId) {
                record.owner.downloadState = state;
                // A negative progress, as the state-only callbacks pass, keeps the last known
                // percentage.
                if (progress >= 0) {
                    record.owner.downloadProgress = progress;
                }
                notifyItemChanged(i);
            }
        }
    }

    /** The book at the position was bought with these goods. */
    public void notifyPaySuccess(int position, PeriodGoods goods) {
        // A position outside the list is ignored rather than throwing.
        if (position >= 0 && position < records.size()) {
            records.get(position).owner.periodGoods = goods;
            notifyItemChanged(position);
        }
    }

    @Override
    public boolean isBusy() {
        return scrolling;
    }

    @Override
    public boolean canAutoDismiss() {
        return !scrolling;
    }

    @Override
    public void onEditModeChanged(boolean editing, int position) {
        // When another cell enters edit mode, the previous cell is disabled and rebound. The size
        // check skips a stale position that now lies past the end of the list.
        if (editing && editingPosition != -1 && editingPosition != position && editingPosition < records.size()) {
            records.get(editingPosition).enabled = false;
            notifyItemChanged(editingPosition);
        }
        editingPosition = editing ? position : -1;
    }

    @Override
    public BookShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BookShelfViewHolder holder = new BookShelfViewHolder(inflater.inflate(R.layout.holder_bookshelf_item, parent, false),
                this, handler, textWidth, textHeight, coverWidth, textHeight);
        holder.setListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(BookShelfViewHolder holder, int position) {
        holder.bind(records.get(position), position, MODE_SERIES);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
