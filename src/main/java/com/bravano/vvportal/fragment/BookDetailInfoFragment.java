/*
 * Shows the introduction tab of a book-store product detail page, covering the synopsis, tags,
 * related books and detail rows for one BookDetailData. The data travels through a static map
 * keyed by a string kept in the arguments, and the key is read in onCreate and removed in
 * onDestroy. onCreateView binds the views, hides the optional sections and then calls
 * refreshViews, which fills them on the main handler; setBookData calls it again with new data.
 * The intro collapses to three lines behind a "more" icon unless it is already expanded, which on
 * tablets is the default. Clicks on the category, the more icon and the tag views all come back to
 * onClick here.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.pager.PackageGroupPagerAdapter;
import com.bravano.vvportal.bookopen.BookInfoVisibilityHelper;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.callback.BookListener;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.util.ViewUtils;

import java.util.HashMap;

// 书城 商品详情页 简介标签页
public class BookDetailInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the cache key for this fragment's data.
     */
    private static final String KEY_BUNDLE_BOOK_DATA_CACHE_KEY = "4";

    /**
     * The three bl_ layouts wrap the tag section (1), the related-books section (2) and the detail
     * section (3).
     */
    private View bookInfoLayout1;

    private View moreBookLayout;

    private View bookInfoLayout2;

    private View bookInfoLayout3;

    private TextView bookIntroText;

    private ImageView bookMoreIcon;

    private TextView bookmarkText;

    private FlowLayout tagLayout;

    private ViewPager relativePager;
    private PageIndicatorView relativeIndicator;

    private TextView detailText;
    private TextView publishRightText;
    private TextView sizeText;
    private TextView numText;
    private TextView pageText;
    private TextView moreBookText;
    private TextView categoryText;
    private TextView validPeriodText;

    /**
     * Set through setHandlers; actionHandler goes to the related-books pager adapter, and the
     * other two are used in onClick.
     */
    private BookActionHandler actionHandler;
    private BookListener tagNavigator;
    private BookCategoryNavigator categoryNavigator;

    private BookDetailData bookData;

    /**
     * Set in onAttachContext and cleared in onDetach, so it is null while the fragment is
     * detached.
     */
    private BookStoreActivity activity;
    /**
     * Main handler that refreshViews and the intro-collapse check post to; onDestroy drops
     * anything still queued on it.
     */
    private Handler handler;

    /**
     * True once the intro shows in full. It starts true on tablets, is restored from saved state,
     * and once set it is never set back to false.
     */
    private boolean introExpanded;


    /**
     * Starts every optional section hidden so that refreshViews only has to reveal what has data.
     * It also registers the category and more-icon clicks, which route to onClick.
     */
    private void hideViews() {
        moreBookText.setVisibility(View.GONE);
        moreBookLayout.setVisibility(View.GONE);
        bookInfoLayout1.setVisibility(View.GONE);
        bookInfoLayout2.setVisibility(View.GONE);
        bookInfoLayout3.setVisibility(View.GONE);
        bookMoreIcon.setVisibility(View.GONE);
        // 设置所属分类点击事件
        categoryText.setOnClickListener(this);
        bookMoreIcon.setOnClickListener(this);
    }


    /**
     * Does nothing until bookData is set. The work is posted to the handler, so the views are
     * filled after the current message, not right away.
     */
    private void refreshViews() {
        if (bookData == null) return;

        handler.post(() -> {
            //数据
            boolean introIsEmpty = setIntroText(bookData);
            //简介
            collapseIntroIfNeeded();
            //相关
            boolean relativeIsEmpty = setRelativeBooks(bookData);
            // Section 3 is hidden only when bindTags returns true and both the intro and the
            // related list are empty. For example, an empty intro with two related books makes
            // relativeIsEmpty false, so the section is shown.
            if (!BookInfoVisibilityHelper.bindTags(bookData, activity, tagLayout, bookInfoLayout1, bookmarkText, this) || !introIsEmpty || !relativeIsEmpty) {
                bookInfoLayout3.setVisibility(View.VISIBLE);
            } else {
                bookInfoLayout3.setVisibility(View.GONE);
            }

            //书籍详细信息
            Resources resources = getResources();
            ViewUtils.setDetailTitle(detailText, resources);
            ViewUtils.setBookDetails(pageText, numText, sizeText, publishRightText, categoryText, validPeriodText,bookData,resources);
        });
    }

    /**
     * Returns true when the intro is null or empty and the text view has been hidden; it returns
     * false after the text has been set and shown.
     */
    private boolean setIntroText(BookDetailData data) {
        if (!TextUtils.isEmpty(data.book.intro)) {
            ViewUtils.setText(bookIntroText, data.book.intro);
            bookIntroText.setVisibility(View.VISIBLE);
            return false;
        } else {
            bookIntroText.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Returns true when relatedBooks has no entries, in which case all three related-book views
     * are hidden; an empty list is expected rather than null, because size() is called on it
     * directly.
     */
    private boolean setRelativeBooks(BookDetailData data) {
        int size = data.relatedBooks.size();
        boolean isEmpty = false;

        if (size != 0) {
            moreBookText.setVisibility(View.VISIBLE);
            moreBookLayout.setVisibility(View.VISIBLE);
            bookInfoLayout2.setVisibility(View.VISIBLE);

            // Sets how many related books appear on one pager page: five on a tablet and three on
            // a phone.
            int span = DeviceUtil.isTablet() ? 5 : 3;

            PackageGroupPagerAdapter adapter = new PackageGroupPagerAdapter(getChildFragmentManager(), data.relatedBooks, span, actionHandler);
            relativePager.setAdapter(adapter);
            relativeIndicator.setViewPager(relativePager);
            // The indicator shows when the count reaches one page's worth: four books on a phone
            // gives 4 >= 3, so it is visible, while on a tablet 4 < 5 hides it.
            if (size >= span) {
                relativeIndicator.setVisibility(View.VISIBLE);
            } else {
                relativeIndicator.setVisibility(View.GONE);
            }
        } else {
            moreBookText.setVisibility(View.GONE);
            moreBookLayout.setVisibility(View.GONE);
            bookInfoLayout2.setVisibility(View.GONE);
            isEmpty = true;
        }

        return isEmpty;
    }

    /**
     * The line count is only known after layout, so the check is posted, not run inline. If the
     * intro has more than three lines it is clamped to three and the more icon is shown; one to
     * three lines expands it fully, which sets introExpanded.
     */
    private void collapseIntroIfNeeded() {
        if (!introExpanded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = bookIntroText.getLineCount();
                    if (lineCount > 3) {
                        bookIntroText.setMaxLines(3);
                        bookMoreIcon.setVisibility(View.VISIBLE);
                    } else if (lineCount == 0) {
                        // 尚未完成排版，稍后重试
                        handler.post(this);
                    } else {
                        expandIntro();
                    }
                }
            });
        } else {
            expandIntro();
        }
    }

    /**
     * Shows the intro with no line limit and hides the more icon. Because the flag is saved, the
     * intro stays expanded after the state is restored.
     */
    private void expandIntro() {
        introExpanded = true;
        bookIntroText.setMaxLines(Integer.MAX_VALUE);
        bookMoreIcon.setVisibility(View.GONE);
    }

    /**
     * Static map shared by all instances that holds the data outside the Bundle. Each entry lives
     * from newInstance until the matching fragment's onDestroy.
     */
    private static HashMap<String, BookDetailData> bookDataCache;
    private String cacheKey;

    /**
     * The key joins bookId, bookIdentifier and the current time in milliseconds, so two fragments
     * for the same book made in different milliseconds get separate entries.
     */
    public static BookDetailInfoFragment newInstance(BookDetailData data) {
        Bundle bundle = new Bundle();
        if (null == bookDataCache)
            bookDataCache = new HashMap<>();
        // 数据放入静态缓存，参数中只保存缓存键
        String cacheKey = data.book.bookId + data.book.bookIdentifier + System.currentTimeMillis();
        bookDataCache.put(cacheKey, data);
        bundle.putString(KEY_BUNDLE_BOOK_DATA_CACHE_KEY, cacheKey);
        BookDetailInfoFragment f = new BookDetailInfoFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * The order matters: the views must be bound before hideViews and refreshViews use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goods_detail_book_info, container, false);
        bindViews(v);
        hideViews();
        refreshViews();
        return v;
    }

    private void bindViews(View v) {
        bookIntroText = v.findViewById(R.id.tv_goods_detail_book_info_intro);
        bookMoreIcon = v.findViewById(R.id.iv_goods_detail_book_more);

        bookInfoLayout1 = v.findViewById(R.id.bl_goods_detail_book_info_1);
        bookmarkText = v.findViewById(R.id.tv_goods_detail_book_bookmark);
        tagLayout = v.findViewById(R.id.flow_layout_goods_detail_book);

        bookInfoLayout2 = v.findViewById(R.id.bl_goods_detail_book_info_2);
        moreBookText = v.findViewById(R.id.tv_goods_detail_book_more_book);
        moreBookLayout = v.findViewById(R.id.rl_goods_detail_book_more_book);
        relativePager = v.findViewById(R.id.pager_goods_detail_book_relative);
        relativeIndicator = v.findViewById(R.id.indicator_goods_detail_book_relative);

        bookInfoLayout3 = v.findViewById(R.id.bl_goods_detail_book_info_3);
        detailText = v.findViewById(R.id.tv_goods_detail_book_more_detail);
        publishRightText = v.findViewById(R.id.tv_goods_detail_publish_right);
        sizeText = v.findViewById(R.id.tv_goods_detail_book_size);
        numText = v.findViewById(R.id.tv_goods_detail_book_num);
        pageText = v.findViewById(R.id.tv_goods_detail_book_page);
        categoryText = v.findViewById(R.id.tv_goods_detail_book_category);
        validPeriodText = v.findViewById(R.id.tv_goods_detail_book_valid_period);
    }

    /**
     * Replaces the data and refreshes the page. The views are expected to be bound already, since
     * the posted refresh uses them.
     */
    public void setBookData(BookDetailData data) {
        bookData = data;
        refreshViews();
    }

    public void setHandlers(BookActionHandler bookActionHandler, BookListener tagNavigator, BookCategoryNavigator categoryNavigator) {
        this.actionHandler = bookActionHandler;
        this.tagNavigator = tagNavigator;
        this.categoryNavigator = categoryNavigator;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookStoreActivity, or this cast throws ClassCastException.
        activity = (BookStoreActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is created on the thread that runs onCreate, so posted work goes to that
        // thread's looper.
        handler = new Handler();
        // Tablets start expanded. restoreState runs later, so a saved value overrides this
        // default.
        introExpanded = DeviceUtil.isTablet();
        Bundle bundle = getArguments();
        if (bundle != null) {
            cacheKey = bundle.getString(KEY_BUNDLE_BOOK_DATA_CACHE_KEY);
            // If the map was never created or the key is missing, bookData stays null and
            // refreshViews returns without doing anything.
            bookData = bookDataCache != null ? bookDataCache.get(cacheKey) : null;
        }

        setRetainInstance(true);
        restoreState(savedInstanceState);
    }

    private static final String BUNDLE_EXTRA_INTRO_EXPANDED = "1";

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            introExpanded = savedInstanceState.getBoolean(BUNDLE_EXTRA_INTRO_EXPANDED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_EXTRA_INTRO_EXPANDED, introExpanded);
    }

    @Override
    public void onDestroy() {
        // Drops every pending refresh and collapse check before the views go away, then frees this
        // fragment's cache entry.
        handler.removeCallbacksAndMessages(null);
        if (bookDataCache != null)
            bookDataCache.remove(cacheKey);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_goods_detail_book_category:
                // The category click needs both the navigator and the data; without them it logs
                // an IllegalAccessException and does nothing.
                if (null == categoryNavigator || null == bookData) {
                    LogFiles.logError(new IllegalAccessException("参数错误"));
                    return;
                }

                categoryNavigator.openCategory(bookData.book.getCategory(), "", bookData.book.companyId, bookData.book.companyIdentifier,
                        1, bookData.category, null);
                break;
            case R.id.iv_goods_detail_book_more:
                if (!introExpanded)
                    expandIntro();
                break;

            // Tag views are bound with this listener through bindTags. The tag name is the clicked
            // view's own text, and an empty text is ignored.
            case R.id.book_detail_book_mark:
                if (NetworkUtils.isNetworkAvailable()) {
                    String tagName = ((TextView) v).getText().toString();
                    if (!TextUtils.isEmpty(tagName))
                        tagNavigator.onTagClick(tagName, bookData.book.companyIdentifier);
                } else {
                    // When there is no network, the host activity is asked to show its
                    // feature-unavailable notice instead of navigating.
                    activity.showFeatureUnavailable();
                }
                break;
        }
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }
}
