/*
 * Shows a package's cover image and one action button for the first book of a channel. bind hides
 * the row when there is nothing to show. Otherwise it loads the cover from a URL built from the
 * channel and book identifiers, and asks BookViewHelper which action the button should have. A tap
 * on the cover always opens the book through the cover listener. A tap on the button is dispatched
 * by the actionType returned from the last bind.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.helper.BookViewHelper;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;

/**
 * 套装
 */
public class BookPackageViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final BookActionListener2 bookListener;
    private OnBookCoverListener coverListener;
    private NetworkImageView coverImage;
    private ImageView actionButton;
    private ChapterInfo book;
    private int coverHeight;
    private int coverWidth;
    /**
     * Starts at 2, so a button tap before any bind calls onBookAction; bind replaces it with the
     * value returned by bindPackageAction.
     */
    private int actionType;

    public interface OnBookCoverListener {
        void onOpen();
    }

    public BookPackageViewHolder2(View itemView, BookActionListener2 bookListener, ViewConfig config, OnBookCoverListener coverListener) {
        super(itemView);
        this.bookListener = bookListener;
        this.coverListener = coverListener;
        this.coverHeight = config.packageCoverHeight;
        this.coverWidth = config.packageCoverWidth;

        actionType = 2;

        initViews(itemView);
        setupViews();
    }

    private void initViews(View itemView) {
        coverImage = itemView.findViewById(R.id.iv_book_package_cover);
        actionButton = itemView.findViewById(R.id.btn_book_package_action);
    }

    /**
     * 按钮action
     */
    private void performAction() {
        // Maps 2 to a book action with an empty second argument, 1 to expanding the package, and 0
        // to opening the book; any other value makes the tap do nothing.
        switch (actionType) {
            case 2:
                bookListener.onBookAction(book, "");
                break;
            case 1:
                bookListener.onPackageExpand();
                break;
            case 0:
                openBook();
                break;
        }
    }

    private void openBook() {
        coverListener.onOpen();
    }

    private void setupViews() {
        this.actionButton.setOnClickListener(this);
        this.coverImage.setOnClickListener(this);

        // Changes the existing layout params object in place, so the cover size from config takes
        // effect when the view is next laid out.
        ViewGroup.LayoutParams lp = this.coverImage.getLayoutParams();
        lp.height = coverHeight;
        lp.width = coverWidth;
    }

    /**
     * Hides the row and returns early, so the previous cover and action are not shown, if the
     * channel has no books or the first book has no items. coverNames must have an entry at index
     * 0 whenever books is non-empty.
     */
    public void bind(Channel channel) {
        if (channel.books.isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }

        book = channel.books.get(0);
        String code = channel.coverNames.get(0);

        if (book.items.isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);

        // The URL is built from the company and channel identifiers, the book id, and the first
        // cover name.
        String url = ImageHelper.getChannelImageUrl(channel.companyIdentifier, channel.channelIdentifier, book.id, code);
        ImageHelper.loadNetworkImage(coverImage, url);

        // Stores the returned type so that performAction knows what the button does for this book.
        actionType = BookViewHelper.bindPackageAction(book, actionButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_book_package_action:
                performAction();
                break;
            case R.id.iv_book_package_cover:
                openBook();
                break;
        }
    }
}
