/*
 * Shows up to five books as tappable cover cards and hands the tapped book to a BookActionHandler.
 * newInstance stores the book list as a fragment argument. onCreate reads that list, loads the
 * size resources and allocates five-slot arrays, and it must run before onCreateView. onCreateView
 * finds each slot's views, fills them from the list, sizes covers and cards, and binds clicks. A
 * click maps the card's id back to its slot index and passes that book to the handler given
 * through setListener.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.common.BookStateHelper;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import java.util.ArrayList;

public class BookDetailPagerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Parallel five-slot arrays indexed by slot position: entry i of every array belongs to the
     * same card, and entries stay null for slots the layout does not contain.
     */
    private View[] bookViews;
    private NetworkImageView[] bookCovers;
    private TextView[] bookTitles;
    private ImageView[] typeFlags;
    private View[] cardViews;

    /**
     * Size of the argument list; it stays 0 when the arguments or the list are absent, which makes
     * refreshBooks hide every slot.
     */
    private int bookCount;
    private BookActionHandler listener;
    private ArrayList<Book> books;
    private int coverWidth;
    private int coverHeight;
    private int shadowWidth;
    /**
     * True only when every book has a square cover; in that case each card is made square.
     */
    private boolean allCoversReady;

    private void bindClickListeners() {
        for (View view : bookViews) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    private void refreshBooks() {
        // 对于没有的书籍，则不显示
        for (int i = bookViews.length - 1; i >= bookCount; i--) {
            // INVISIBLE rather than GONE keeps the empty slots' space, so the remaining cards keep
            // their positions.
            if (bookViews[i] != null) bookViews[i].setVisibility(View.INVISIBLE);
        }

        // Starts true, so an empty list also counts as all square, and the first non-square book
        // ends the scan. Example: types square, square, portrait give false.
        allCoversReady = true;
        for (int i = 0; i < bookCount; ++i) {
            Book book = books.get(i);
            if (!BookTypes.isSquareCover(book.type)) {
                allCoversReady = false;
                break;
            }
        }

        for (int i = 0; i < bookCount; i++) {
            NetworkImageView cover = bookCovers[i];
            TextView title = bookTitles[i];
            ImageView flag = typeFlags[i];
            // Slots with no cover or title view are skipped, e.g. slot 3 on a phone when four
            // books are given.
            if (cover == null || title == null) continue;

            Book book = books.get(i);
            ImageHelper.loadNetworkImageByType(cover, ImageHelper.getItemCoverUrl(book), book.type);
            ViewUtils.setBookName(title, book);
            setCoverSize(book, cover);
            BookStateHelper.showTypeFlag(flag, book.flagType);
        }

        // Layout params are changed in place; this runs from onCreateView, before the first layout
        // pass, so the new sizes are used when the view is first laid out.
        if (allCoversReady) {
            for (View card : cardViews) {
                if (card == null) continue;
                ViewGroup.LayoutParams params = card.getLayoutParams();
                params.height = params.width = shadowWidth;
            }
        }

    }

    @Override
    protected void onAttachContext(Context context) {

    }

    /**
     * The list is passed as a Serializable argument under "data", so it comes back with the
     * fragment's arguments when the fragment is recreated.
     */
    public static BookDetailPagerFragment newInstance(ArrayList<Book> books) {
        BookDetailPagerFragment fragment = new BookDetailPagerFragment();
        Bundle b = new Bundle();
        b.putSerializable("data", books);
        fragment.setArguments(b);
        return fragment;
    }

    private void setCoverSize(Book book, NetworkImageView cover) {
        // Width is always coverWidth; height equals the width for square-cover types and is
        // coverHeight otherwise. Example: a square book gets coverWidth by coverWidth.
        int height = BookTypes.isSquareCover(book.type) ? coverWidth : coverHeight;
        ViewGroup.LayoutParams params = cover.getLayoutParams();
        params.width = coverWidth;
        params.height = height;
    }

    /**
     * Needs the arrays allocated in onCreate. The fourth and fifth slot views are looked up only
     * on tablets, so on phones entries 3 and 4 of every array stay null.
     */
    private void findBookViews(View parentView) {
        bookViews[0] = parentView.findViewById(R.id.book_detail_pager_book1);
        bookViews[1] = parentView.findViewById(R.id.book_detail_pager_book2);
        bookViews[2] = parentView.findViewById(R.id.book_detail_pager_book3);
        if (DeviceUtil.isTablet()) {
            bookViews[3] = parentView.findViewById(R.id.book_detail_pager_book4);
            bookViews[4] = parentView.findViewById(R.id.book_detail_pager_book5);
        }

        for (int i = 0; i < bookViews.length; i++) {
            View v = bookViews[i];
            if (v != null) {
                bookCovers[i] = (NetworkImageView) v.findViewById(R.id.iv_book_detail_pager);
                bookTitles[i] = (TextView) v.findViewById(R.id.tv_book_detail_pager);
                typeFlags[i] = (ImageView) v.findViewById(R.id.iv_book_type_flag);
                cardViews[i] = v.findViewById(R.id.rl_book_detail_pager_card);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be found before refreshBooks fills them and before clicks are
        // bound to them.
        View view = inflater.inflate(R.layout.fragment_book_detail_pager, container, false);
        findBookViews(view);
        refreshBooks();
        bindClickListeners();
        // consume touches so they don't reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    public void setListener(BookActionHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before onCreateView, because it sets bookCount, the sizes and the arrays that
        // the view code reads.
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            books = (ArrayList<Book>) b.getSerializable("data");
            if (books != null) {
                bookCount = books.size();
            }
        }

        coverWidth = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_width);
        coverHeight = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_height);
        shadowWidth = getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_width_shadow);
        getResources().getDimensionPixelSize(R.dimen.book_detail_pager_book_height_shadow);

        // Five slots, the tablet maximum; phone layouts fill only the first three.
        bookViews = new View[5];
        bookTitles = new TextView[5];
        bookCovers = new NetworkImageView[5];
        typeFlags = new ImageView[5];
        cardViews = new View[5];

        allCoversReady = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Ignores the click when ClickGuard.isFastClick returns true.
        if(ClickGuard.isFastClick()) {
            return;
        }

        int index;
        // Maps the clicked card's id to its slot index. Slot i shows books.get(i), so the index
        // picks the book given to the handler.
        switch (v.getId()) {
            case R.id.book_detail_pager_book1:
                index = 0;
                break;
            case R.id.book_detail_pager_book2:
                index = 1;
                break;
            case R.id.book_detail_pager_book3:
                index = 2;
                break;
            case R.id.book_detail_pager_book4:
                index = 3;
                break;
            case R.id.book_detail_pager_book5:
                index = 4;
                break;
            default:
                index = 0;
                break;
        }
        Book book = books.get(index);
        listener.authorizeBook(book);
    }


}
