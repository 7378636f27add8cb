/*
 * Fetches the book's card list over the network, reads the user's favourites from the course-card
 * database, and flattens the cards into a pager with one page per content range. Pages call back
 * through requestPage and getPageRange, and content arrives through the loader fragment and
 * EventBus events. The lists pageCards and pageRanges run in step, index for index, and are
 * rebuilt together each time cards are shown. Favourite writes run on an io thread before the
 * current page's button is redrawn on the main thread, and the finish fragment is laid over the
 * pager after the last page.
 */
package com.bravano.vvportal.course.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.viewpager.widget.ViewPager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.coursedata.card.model.CardData;
import com.bravano.vvportal.coursedata.card.model.PageRange;
import com.bravano.vvportal.coursedata.event.PageLoadedEvent;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.download.task.ItemList;
import com.bravano.vvportal.download.task.SourceRef;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.FilePaths;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The course cards of a book, one card a page: the cards the server lists for the book (or only
 * the ones the user keeps as favourites). A card's page is its part of the card's content file,
 * with the file's header and footer, loaded by {@link CoursePageLoaderFragment}; a card without
 * a file shows its title. After the last card the finish page comes.
 * <p>
 * Extras: a6 the book id, a8 the course's card library id, a9/a10/a11 the book's company id,
 * company identifier and identifier, a12 only the favourite cards, a1 the open time (seconds).
 */
public class CourseCardActivity extends BaseActivity {

    /**
     * The loader is a headless fragment found again by its tag after recreation; the finish tag
     * shows whether the finish page is on screen.
     */
    private static final String TAG_LOADER = "FRAG_COURSE_PAGE_LOADER";
    private static final String TAG_FINISH = "FRAG_COURSE_CARD_FINISH";

    // ---- bound views (CourseCardActivity_ViewBinding) ----
    public FlexibleViewPager pager;
    public ViewGroup rootView;
    public SmartRefreshLayout srl;
    public View mPuppet;
    public View btnFav2;
    public ImageView ivFav;
    public TextView tvFav;
    public View btnTurn;
    public TextView tvTurn;
    public View btnHide;
    public TextView tvHide;
    public TextView tvTop;
    public TextView tvLoadRight;
    public TextView tvLoadLeft;
    public RoundRectProgressBar rpb;
    public ProgressBar progressBar;
    public View tvNoFav;
    public GestureViewCourseCard gv;
    /**
     * Text colours: c2 marks a favourite and the top line, c1 a card that is not a favourite.
     */
    public int c1;
    public int c2;

    /** One card of the book as the server lists it. */
    static class Card {
        int id;
        /**
         * Stored as groupId when the card is made a favourite.
         */
        int lessonId;
        String title;
        /** The card's content file; null for a card shown by its title. */
        String url;
        String headerUrl;
        String footerUrl;
        /** Per page: offset and length in the content file (four values for a spread). */
        final List<int[]> pages = new ArrayList<>();
    }

    private Unbinder unbinder;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private int bookId;
    private int libraryId;
    private boolean favouritesOnly;
    /**
     * True when two card pages show side by side; it is passed to each new pager adapter.
     */
    private boolean expanded;
    private final List<Card> cards = new ArrayList<>();
    /** The card of each page, and the page's range in the card's file. */
    private final List<Card> pageCards = new ArrayList<>();
    private final List<PageRange> pageRanges = new ArrayList<>();
    /**
     * Card ids the user keeps as favourites; filled on an io thread, replaced as a whole under its
     * own lock, and read on the main thread.
     */
    private final Set<Integer> favourites = new HashSet<>();
    private CoursePageLoaderFragment loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_card);
        unbinder = ButterKnife.bind(this);
        // A missing book id gives -1 and a missing library id gives 0.
        bookId = getIntent().getIntExtra("a6", -1);
        libraryId = getIntent().getIntExtra("a8", 0);
        favouritesOnly = getIntent().getBooleanExtra("a12", false);
        // The loader is attached before any page can ask for content, because requestPage calls
        // it.
        attachLoader();
        initViews();
        EventBus.getDefault().register(this);
        loadCards();
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing the disposables first keeps late results from reaching views
        // that unbind releases.
        EventBus.getDefault().unregister(this);
        disposables.clear();
        unbinder.unbind();
        super.onDestroy();
    }

    private void attachLoader() {
        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager still holds the loader, so it is reused rather
        // than added a second time.
        loader = (CoursePageLoaderFragment) fm.findFragmentByTag(TAG_LOADER);
        if (loader == null) {
            loader = new CoursePageLoaderFragment();
            // commitNow attaches it at once, so loader calls work as soon as onCreate returns.
            fm.beginTransaction().add(loader, TAG_LOADER).commitNow();
        }
    }

    private void initViews() {
        tvTurn.setText(R.string.ui1_course_card_next);
        tvHide.setText(R.string.ui1_course_card_double);
        tvTop.setTextColor(c2);
        // Pulling the whole layout down fetches the card list again.
        srl.setOnRefreshListener(layout -> loadCards());
        pager.setPullViews(tvLoadLeft, tvLoadRight);
        pager.setOnRefreshListener(new FlexibleViewPager.RefreshListener() {
            @Override
            public void onPullReset() {
                tvLoadLeft.setVisibility(View.INVISIBLE);
                tvLoadRight.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPulling(boolean left, boolean right) {
                tvLoadLeft.setText(R.string.ui1_course_card_pull_first);
                tvLoadRight.setText(R.string.ui1_course_card_pull_last);
                tvLoadLeft.setVisibility(left ? View.VISIBLE : View.INVISIBLE);
                tvLoadRight.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public boolean canPullEarlier() {
                return false;
            }

            /** Pulled past the last card: the finish page comes. */
            @Override
            public boolean canPullLater() {
                // This check has a side effect: a pull past the last card opens the finish page,
                // and returning false stops the pager from paging further.
                showFinish();
                return false;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
                // Other listeners learn the selected page from a TaskCode event that carries its
                // position.
                EventBus.getDefault().post(new com.bravano.vvportal.download.task.TaskCode(position));
            }
        });
    }

    // ---- cards ----

    private void loadCards() {
        // Offline, the refresh spinner and progress bar stop and the error shows, with no request
        // made.
        if (!NetworkUtils.isNetworkAvailable()) {
            srl.finishRefresh();
            progressBar.setVisibility(View.GONE);
            showNetworkError();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        disposables.add(NetworkUtils.getCourseCard(bookId)
                .subscribeOn(Schedulers.io())
                .map(pair -> {
                    // The map runs on the io thread, so the parsing and the favourites database
                    // read both happen there, and favourites are ready before showCards filters by
                    // them.
                    List<Card> list = parseCards(ActionLogger.body(pair.first));
                    loadFavourites();
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCards, error -> {
                    // Any failure in the request, the parse or the database read ends here: it is
                    // logged, the spinners stop and the error shows.
                    LogFiles.logError(error);
                    srl.finishRefresh();
                    progressBar.setVisibility(View.GONE);
                    showNetworkError();
                }));
    }

    private static List<Card> parseCards(JSONObject body) {
        List<Card> list = new ArrayList<>();
        // A null body or a missing cards array gives an empty list, which ends with the
        // no-favourites view shown.
        JSONArray array = body == null ? null : body.optJSONArray("cards");
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            Card card = new Card();
            card.id = o.optInt("id");
            card.lessonId = o.optInt("lessonId");
            card.title = o.optString("title", "");
            // Absent fields fall back: id and lessonId to 0, title to empty, and the URLs to null.
            card.url = o.optString("url", null);
            card.headerUrl = o.optString("headerUrl", null);
            card.footerUrl = o.optString("footerUrl", null);
            JSONArray pages = o.optJSONArray("pages");
            if (pages != null) {
                for (int p = 0; p < pages.length(); p++) {
                    JSONArray r = pages.optJSONArray(p);
                    if (r == null) continue;
                    // Each range is copied with whatever length it has; entries that are not
                    // arrays are skipped, and values that are not numbers read as 0.
                    int[] range = new int[r.length()];
                    for (int k = 0; k < range.length; k++) range[k] = r.optInt(k);
                    card.pages.add(range);
                }
            }
            list.add(card);
        }
        return list;
    }

    private void showCards(List<Card> list) {
        srl.finishRefresh();
        progressBar.setVisibility(View.GONE);
        cards.clear();
        for (Card card : list) {
            // In favourites-only mode a card stays only if its id is in favourites, which
            // loadFavourites has just filled.
            if (!favouritesOnly || favourites.contains(card.id)) cards.add(card);
        }
        pageCards.clear();
        pageRanges.clear();
        for (Card card : cards) {
            // Worked example: card A with two ranges and card B without a URL give pageCards [A,
            // A, B] and pageRanges [r0, r1, null], and B's null range marks a title page.
            if (card.url == null || card.pages.isEmpty()) {
                pageCards.add(card);
                pageRanges.add(new PageRange(null));
            } else {
                for (int[] range : card.pages) {
                    pageCards.add(card);
                    pageRanges.add(new PageRange(range));
                }
            }
        }
        tvNoFav.setVisibility(pageRanges.isEmpty() ? View.VISIBLE : View.GONE);
        // A fresh adapter over the new ranges resets the pager, so the display restarts at page 0.
        pager.setAdapter(new CourseCardPagerAdapter(getSupportFragmentManager(), pageRanges, 0, expanded));
        // The max is kept at 1 or more, so an empty list never sets a zero maximum.
        rpb.setMax(Math.max(1, pageRanges.size()));
        showPosition(0);
    }

    private void showPosition(int position) {
        // An empty list has nothing to show, and pageCards.get would fail on it.
        if (pageRanges.isEmpty()) return;
        // The progress and the counter are 1-based: position 0 of 5 shows 1 and the total 5.
        rpb.setProgress(position + 1);
        tvTop.setText(getString(R.string.ui1_course_card_progress, position + 1, pageRanges.size()));
        Card card = pageCards.get(position);
        boolean fav = favourites.contains(card.id);
        ivFav.setSelected(fav);
        tvFav.setText(fav ? R.string.ui1_course_card_unfav : R.string.ui1_course_card_fav);
        tvFav.setTextColor(fav ? c2 : c1);
    }

    /**
     * A card page asks for its content: a card with a content file has its header, footer and
     * page part loaded (the page hears {@link com.bravano.vvportal.download.task.DownloadTask}
     * and then {@link PageLoadedEvent}); a card without one shows its title.
     */
    public void requestPage(int position, int cardStyle) {
        // Positions outside the page list are ignored.
        if (position < 0 || position >= pageCards.size()) return;
        Card card = pageCards.get(position);
        if (card.url == null || card.pages.isEmpty()) {
            // A title page is answered at once with a small HTML page, and the title is
            // HTML-escaped so its text cannot break the markup.
            EventBus.getDefault().post(new PageLoadedEvent(position, "<html><body><h2>"
                    + android.text.Html.escapeHtml(card.title) + "</h2></body></html>", null));
            return;
        }
        // Files are named by card id alone, so every page of a card shares the same header, footer
        // and content file.
        File dir = FilePaths.getCourseDir(bookId);
        CardData data = cardData(card);
        if (card.headerUrl != null) {
            loader.loadFile(position, card.headerUrl, new File(dir, "card_" + card.id + "_header.html"), true, data);
        }
        if (card.footerUrl != null) {
            loader.loadFile(position, card.footerUrl, new File(dir, "card_" + card.id + "_footer.html"), false, data);
        }
        // The header and footer are queued before the page part, each only when the card lists its
        // URL.
        loader.loadPageFile(new File(dir, "card_" + card.id + ".html"), card.url, position, cardStyle, data, position);
    }

    /** The range of a page in its card's content file. */
    public PageRange getPageRange(int position) {
        // Positions out of range give null.
        return position >= 0 && position < pageRanges.size() ? pageRanges.get(position) : null;
    }

    private static CardData cardData(Card card) {
        CardData data = new CardData();
        // The keys equal the file names used in requestPage, without the .html ending.
        data.headerKey = "card_" + card.id + "_header";
        data.footerKey = "card_" + card.id + "_footer";
        return data;
    }

    public CoursePageLoaderFragment getPageLoader() {
        return loader;
    }

    // ---- favourites (table course_card_collect) ----

    private void loadFavourites() {
        // When logged out, nothing is read and the previous favourites stay.
        if (BaseApplication.instance.userInfo == null) return;
        // A blocking database read, so every caller runs it on an io thread.
        SupportSQLiteDatabase db = CourseCardDatabase.getInstance(this).getOpenHelper().getReadableDatabase();
        Set<Integer> found = new HashSet<>();
        try (Cursor c = db.query("SELECT itemId FROM course_card_collect WHERE bookId = ? AND userId = ?",
                new Object[]{bookId, BaseApplication.instance.userInfo.userId})) {
            while (c.moveToNext()) found.add(c.getInt(0));
        }
        // The new set is built outside the lock and swapped in with one clear and addAll under it.
        synchronized (favourites) {
            favourites.clear();
            favourites.addAll(found);
        }
    }

    public void onFavClick() {
        if (pageCards.isEmpty() || BaseApplication.instance.userInfo == null) return;
        // The favourite applies to the card of the current page, whichever of that card's pages is
        // showing.
        Card card = pageCards.get(pager.getCurrentItem());
        // Add or remove is decided on the main thread, from the favourites as they stand at the
        // click.
        boolean add = !favourites.contains(card.id);
        int userId = BaseApplication.instance.userInfo.userId;
        disposables.add(Completable.fromAction(() -> {
            SupportSQLiteDatabase db = CourseCardDatabase.getInstance(this).getOpenHelper().getWritableDatabase();
            if (add) {
                // The row stores the card's lesson id as groupId, its id as both itemId and
                // collectId, and the time in seconds.
                db.execSQL("INSERT OR REPLACE INTO course_card_collect (bookId, libraryId, groupId, itemId, collectId, userId, time) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{bookId, libraryId, card.lessonId, card.id, card.id, userId, System.currentTimeMillis() / 1000});
            } else {
                // Removal matches on collectId and user.
                db.execSQL("DELETE FROM course_card_collect WHERE collectId = ? AND userId = ?", new Object[]{card.id, userId});
            }
            // The set is read again from the table after the write, so the button shows what was
            // stored.
            loadFavourites();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> showPosition(pager.getCurrentItem()), LogFiles::logError));
    }

    /** Another screen changed the favourites: they are read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelCollectEvent(SourceRef event) {
        // Both events lead to the same background read and button redraw.
        refreshFavourites();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveCollectEvent(ItemList event) {
        refreshFavourites();
    }

    private void refreshFavourites() {
        disposables.add(Completable.fromAction(this::loadFavourites).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> showPosition(pager.getCurrentItem()), LogFiles::logError));
    }

    // ---- buttons ----

    public void onTurnPageClick() {
        int next = pager.getCurrentItem() + 1;
        // On the last page the button opens the finish page instead of moving on.
        if (next < pageRanges.size()) {
            pager.setCurrentItem(next, true);
        } else {
            showFinish();
        }
    }

    /** Switches between one card page and two side by side. */
    public void onSwitchPageClick() {
        expanded = !expanded;
        tvHide.setText(expanded ? R.string.ui1_course_card_single : R.string.ui1_course_card_double);
        // setAdapter resets the pager, so the current page is saved here and restored without
        // animation.
        int current = pager.getCurrentItem();
        pager.setAdapter(new CourseCardPagerAdapter(getSupportFragmentManager(), pageRanges, 0, expanded));
        pager.setCurrentItem(current, false);
    }

    public void onReturnClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a finish page that is showing; only otherwise does it leave the
        // screen.
        if (getSupportFragmentManager().findFragmentByTag(TAG_FINISH) != null) {
            goBack();
        } else {
            closeCard();
        }
    }

    // ---- the finish page ----

    private void showFinish() {
        // Returns when there are no pages or the finish page is already added, so repeated pulls
        // add it only once.
        if (pageRanges.isEmpty() || getSupportFragmentManager().findFragmentByTag(TAG_FINISH) != null) return;
        Card card = pageCards.get(pageCards.size() - 1);
        // A logged-out user is passed as "0".
        String userId = BaseApplication.instance.userInfo != null ? String.valueOf(BaseApplication.instance.userInfo.userId) : "0";
        // The finish page shows the last card's title over the container, and its commit may run
        // after state is saved, for example from a pager pull.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_course_card, CourseCardFinishFragment.newInstance(card.title, bookId, userId, c1), TAG_FINISH)
                .commitAllowingStateLoss();
    }

    public void closeCard() {
        finish();
        // Called right after finish so the screen fades out instead of using the default
        // transition.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /** From the finish page: the cards start again from the first. */
    public void goNext() {
        goBack();
        // The finish page is removed first, then the pager jumps to page 0 without animation.
        pager.setCurrentItem(0, false);
    }

    /** From the finish page: back to the last card. */
    public void goBack() {
        Fragment finish = getSupportFragmentManager().findFragmentByTag(TAG_FINISH);
        if (finish != null) {
            // Nothing happens when the finish page is not showing.
            getSupportFragmentManager().beginTransaction().remove(finish).commitAllowingStateLoss();
        }
    }

    public void showNetworkError() {
        showFeatureUnavailable();
    }
}
