/*
 * Shows up to six recently read books as covers in a header, with slots 5 and 6 present only on
 * tablets. The constructor picks an aspect ratio, computes slot sizes from dimension resources and
 * screen width, finds the views, attaches click listeners and sets slot heights. These steps run
 * in that order because each one uses fields the one before fills. setItems resizes the covers,
 * hides unused slots and loads images. A click maps the cover's tag to an index in items, drops
 * the tap while a guard is busy, and routes locked payable books to an EventBus PayInfoHolder.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.listener.BookShelfCallback;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.holder.PayInfoHolder;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ReadRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Passed to computeRecordSizes; initRatio must run before loadDimensions.
     */
    private double ratio;

    /**
     * Slots 1 and 3 (the second and fourth) get their own sizes; all other slots share coverWidth
     * and coverHeight.
     */
    private int coverWidth;
    private int coverHeight;

    private int record2Width;
    private int record2Height;

    private int record4Width;
    private int record4Height;

    private View root;
    private View bgMask;
    private View headerGroup;

    /**
     * Each array holds six slots. On phones, indexes 4 and 5 stay null, so every loop checks for
     * null.
     */
    private View[] records;
    private NetworkImageView[] covers;
    private ImageView[] typeFlags;

    private ReadRecordClickListener clickListener;

    private ArrayList<Book> items;

    private final BookShelfCallback clickGuard;

    public ReadRecordViewHolder(View itemView, BookShelfCallback clickGuard) {
        super(itemView);
        this.clickGuard = clickGuard;
        covers = new NetworkImageView[6];
        records = new View[6];
        typeFlags = new ImageView[6];

        initRatio();
        loadDimensions();
        bindViews(itemView);
        setCoverClickListeners();
        applyRecordHeights();
    }

    private void bindViews(View itemView) {
        root = itemView;
        bgMask = itemView.findViewById(R.id.bs_bg_mask);
        headerGroup = itemView.findViewById(R.id.bs_header_group);
        records[0] = itemView.findViewById(R.id.rl_read_record1);
        records[1] = itemView.findViewById(R.id.rl_read_record2);
        records[2] = itemView.findViewById(R.id.rl_read_record3);
        records[3] = itemView.findViewById(R.id.rl_read_record4);
        if (DeviceUtil.isTablet()) {
            records[4] = itemView.findViewById(R.id.rl_read_record5);
            records[5] = itemView.findViewById(R.id.rl_read_record6);
        }
        for (int i = 0; i < records.length; i++) {
            View recordView = records[i];
            if (recordView != null) {
                covers[i] = recordView.findViewById(R.id.iv_read_record);
                // The tag is the slot index, which onClick uses as the index into items.
                covers[i].setTag(i);
                typeFlags[i] = recordView.findViewById(R.id.iv_book_type_flag);
            }
        }
    }

    /**
     * Marks up to six books of a special type, then sizes each cover. A special book gets a square
     * of the slot width, e.g. slot 1 becomes record2Width by record2Width; other books get the
     * slot's own height. items must already be set.
     */
    private void layoutCovers(int size) {
        boolean[] special = new boolean[6];
        for (int i = 0; i < size; i++) {
            // Stops at six, since special holds only six flags.
            if (i > 5) break;
            special[i] = BookTypes.isSpecialType(items.get(i).bookType);
        }
        for (int ix = 0; ix < 6; ix++) {
            int width = coverWidth;
            if (ix == 1) width = record2Width;
            else if (ix == 3) width = record4Width;
            // Special book types use a square cover
            int height = special[ix] ? width
                    : ix == 1 ? record2Height
                    : ix == 3 ? record4Height
                    : coverHeight;
            NetworkImageView cover = covers[ix];
            if (cover != null) setViewSize(cover, height, width);
        }
    }

    /**
     * The sixth slot is shown only to logged-in users; other slots are always shown when their
     * view exists. Books past records.length are ignored, since only that many slots exist.
     */
    private void bindCovers(ArrayList<Book> items, boolean isLogin, int size) {
        for (int i = 0; i < size && i < records.length; i++) {
            View record = records[i];
            if (record == null) continue;
            Book book = items.get(i);
            boolean show = true;
            // The sixth slot, index 5, is hidden for logged-out users and loads no image.
            if (i == 5) {
                if (!isLogin) {
                    record.setVisibility(View.GONE);
                    show = false;
                } else {
                    record.setVisibility(View.VISIBLE);
                    ViewUtils.setBookTypeFlag(typeFlags[i], book.typeFlag);
                }
            } else {
                record.setVisibility(View.VISIBLE);
                ViewUtils.setBookTypeFlag(typeFlags[i], book.typeFlag);
            }
            if (show) {
                String url = ImageHelper.getItemImageUrl(book);
                ImageHelper.loadNetworkImageByType(covers[i], url, book.bookType);
            }
        }
    }

    /**
     * Hides slots from the last one down to fromIndex: a size of 0 hides all, 2 hides indexes 2 to
     * 5, and 6 or more hides none.
     */
    private void hideRecordsFrom(int fromIndex) {
        for (int i = records.length - 1; i >= fromIndex; i--) {
            if (records[i] != null) {
                records[i].setVisibility(View.GONE);
            }
        }
    }

    private void loadDimensions() {
        // Dimension values are truncated to whole pixels.
        coverWidth = (int) getDim(R.dimen.bs_read_record_odd_width);
        coverHeight = (int) getDim(R.dimen.bs_read_record_odd_height);
        record2Width = (int) getDim(R.dimen.bs_read_record2_odd_width);
        record2Height = (int) getDim(R.dimen.bs_read_record2_odd_height);
        record4Width = (int) getDim(R.dimen.bs_read_record4_odd_width);
        record4Height = (int) getDim(R.dimen.bs_read_record4_odd_height);
        int record2MarginT = (int) getDim(R.dimen.bs_read_record2_margin_t);
        int record4MarginT = (int) getDim(R.dimen.bs_read_record4_margin_t);
        DisplayMetrics metrics = DeviceUtil.getDisplayMetrics();
        // Returns six values in this order: width then height for the shared, second and fourth
        // slots. They overwrite the resource sizes; the two margins are only inputs.
        int[] result = ViewUtils.computeRecordSizes(coverWidth, coverHeight,
                record2Width, record2Height,
                record4Width, record4Height,
                record2MarginT, record4MarginT,
                metrics.widthPixels, ratio);
        coverWidth = result[0];
        coverHeight = result[1];
        record2Width = result[2];
        record2Height = result[3];
        record4Width = result[4];
        record4Height = result[5];
    }

    private float getDim(int resId) {
        return BaseApplication.instance.getResources().getDimension(resId);
    }

    private void setViewSize(View v, int height, int width) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // A width of -1 leaves the current width unchanged; the height is always written.
        if (width != -1) {
            params.width = width;
        }
        params.height = height;
    }

    private void initRatio() {
        ratio = 1.34d;
        if (DeviceUtil.isTablet()) {
            ratio = 1.33d;
        }
    }

    /**
     * Sets container heights from the computed sizes; cover sizes are set later, in layoutCovers.
     */
    private void applyRecordHeights() {
        for (int i = 0; i < records.length; i++) {
            if (records[i] != null) {
                int h = coverHeight;
                if (i == 1) {
                    h = record2Height;
                } else if (i == 3) {
                    h = record4Height;
                }
                ViewGroup.LayoutParams p = records[i].getLayoutParams();
                p.height = h;
            }
        }
    }

    private void setCoverClickListeners() {
        for (ImageView cover : covers) {
            if (cover != null) cover.setOnClickListener(this);
        }
    }

    /**
     * With a bitmap, it becomes the background, the mask shows and the header group hides. Without
     * one, the background turns to the header colour, the mask hides and the header group shows
     * only when isLogin is true.
     */
    public void setHeaderBackground(Bitmap bitmap, boolean isLogin) {
        if (bitmap != null) {
            BitmapDrawable bd = new BitmapDrawable(BaseApplication.instance.getResources(), bitmap);
            root.setBackground(bd);
            bgMask.setVisibility(View.VISIBLE);
            headerGroup.setVisibility(View.GONE);
        } else {
            root.setBackgroundColor(BaseApplication.instance.getResources().getColor(R.color.bg_bs_header));
            bgMask.setVisibility(View.GONE);
            headerGroup.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    public void setClickListener(ReadRecordClickListener listener) {
        clickListener = listener;
    }

    public void setItems(ArrayList<Book> items) {
        // Stored first because layoutCovers reads the field.
        this.items = items;
        boolean isLogin = DeviceUtil.isLoggedIn();
        int size = items.size();
        layoutCovers(size);
        // An empty list resets the header to its coloured state; a non-empty list only hides the
        // header group and keeps the background as it is.
        if (size == 0) setHeaderBackground(null, true);
        else headerGroup.setVisibility(View.GONE);
        // bindCovers touches only indexes below size, so this clears slots left over from an
        // earlier, longer list.
        hideRecordsFrom(size);
        bindCovers(items, isLogin, size);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while either guard reports busy or blocked.
        if (clickGuard.isBusy()) return;
        if (ClickGuard.isBlocked()) return;
        int position = -1;
        Object tag = v.getTag();
        if (tag != null) position = (int) tag;
        if (position == -1) return;
        Book book = items.get(position);
        if (book == null) return;
        // A locked payable book posts a PayInfoHolder instead of opening it. Any other book goes
        // to clickListener, which must have been set through setClickListener.
        if (book.isPayable()) {
            if (book.isLocked()) {
                EventBus.getDefault().post(new PayInfoHolder(book));
                return;
            }
        }
        clickListener.onItemClick(book);
    }

    public interface ReadRecordClickListener {
        void onItemClick(Book book);
    }
}
