/*
 * Shows the detail page for one book. It inflates the layout and binds views and listeners. When
 * the base class supplies detailData, it rebuilds a two-tab pager, fills in the name, author,
 * cover and blurred backdrop, and chooses the action buttons, prices and layout constraints.
 * refreshData drives each update: it sets hasPendingAction before refreshPurchaseState and
 * setupTabs read it, and it calls refreshButtons before it reads isTeamBuy. The pricing branches
 * depend on displayPrice (0, 1 or 2). They store in buttonState the action the left button
 * performs, which onLeftButtonClick, onRightButtonClick and updateAddShelfState read later.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.pager.MediaTabPagerAdapter;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.helper.BookDetailViewHelper;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.listener.CourseActionListener;
import com.bravano.vvportal.multimedia.fragment.CourseMediaFragment;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentFinder;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.vip.VIPFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class BookDetailFragment extends BaseDetailFragment implements View.OnClickListener, CourseActionListener, ViewPager.OnPageChangeListener {

    private ConstraintLayout rootLayout;
    private SuperTitleBar titleBar;
    private StickyHeaderLayout stickyHeader;
    private View networkErrorView;
    private ViewPager pager;
    private SlidingTabLayout slidingTabs;
    private View tabContainer;
    private TextView bookNameText, authorText, countText;
    private TextView originalPrice, currentPrice, teamBuyCount;
    private View priceGroup;
    private TextView addShelfButton, leftButton, rightButton;
    private NetworkImageView coverImage;
    private ImageView typeFlag, blurImage;
    private View titleBackground;
    private View vipButton;
    /**
     * Selects the left button's action in onLeftButtonClick: 1 starts a download, 2 opens the book
     * file, 3 logs the add-to-shelf stat and 4 opens the reader. Values 3 and 4 also change
     * updateAddShelfState and onRightButtonClick.
     */
    private int buttonState;
    /**
     * Pixel margin read once in bindViews and reused by showLeftButtonOnly and showAddShelfAlone
     * whenever a lone button is pinned to an edge.
     */
    private int buttonMargin;
    /**
     * Reset and set in refreshButtons, then read by refreshData, so refreshButtons must run first
     * or the price section uses the previous book's flag.
     */
    private boolean isTeamBuy;

    /**
     * The arguments are stored through BaseDetailFragment.putArguments rather than fields, so they
     * are available again after the fragment is recreated.
     */
    public static BookDetailFragment newInstance(int courseType, int bookId, String sourceType, String sourceId, long orgId) {
        BookDetailFragment fragment = new BookDetailFragment();
        BaseDetailFragment.putArguments(courseType, bookId, sourceType, sourceId, orgId, fragment);
        return fragment;
    }

    @Override
    protected BookDetailInfoFragment createDetailPresenter() {
        // Returns the child fragment at pager position 0 (the first tab), or whatever
        // FragmentFinder yields when that page has not been created yet; bindInfoFragment checks
        // for null.
        return (BookDetailInfoFragment) FragmentFinder.find(getChildFragmentManager(), pager, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_good_detail_book, container, false);
        bindViews(view);
        // The base onCreateView runs only after bindViews, so the view fields are already set when
        // it runs.
        super.onCreateView(inflater, container, savedInstanceState);
        // Links the title bar to the sticky header's scrolling, with titleBackground as the part
        // that changes.
        bindTitleAndScroll(titleBar, stickyHeader, titleBackground);
        // Registered here and unregistered in onDestroyView, so the two calls must stay paired or the
        // fragment stays subscribed after teardown.
        EventBus.getDefault().register(this);
        bindListeners();
        onTitleBarReady(titleBar, savedInstanceState);
        // consume all touches so they do not fall through to the views below
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    public void onCourseLessonClick(Book book, MediaItem2 mediaItem) {
        // Opens the book at the lesson's position instead of playing it; the book argument is not
        // used.
        openBookAt(mediaItem.position);
    }

    @Override
    public void onLockedLessonClick(boolean isPlaying, MediaItem2 mediaItem) {
        // A locked lesson opens the pay-only player sheet if it is currently playing, and the book
        // detail otherwise.
        if (isPlaying) {
            openPlayer(mediaItem);
        } else {
            openBookDetail();
        }
    }

    @Override
    public void playLesson(MediaItem2 v) {
    }

    @Override
    public void onTrialLockedClick() {
        backToBookStore();
    }

    @Override
    public void pauseDownload(MediaItem2 mediaItem) {

    }

    @Override
    public void showPlayer() {
    }

    @Override
    public void startDownload(MediaItem2 mediaItem) {
    }

    @Override
    protected void onDetailError() {
        networkErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean hasPurchased() {
        // Always false on this screen, whatever the book's bought state.
        return false;
    }

    @Override
    protected void refreshPurchaseState() {
        // Only when the media tab exists (hasPendingAction) is the fragment at position 1 looked
        // up and given this listener and the book with its related list.
        if (hasPendingAction) {
            CourseMediaFragment multimediaCtl = registerReceiver();
            if (multimediaCtl != null) {
                multimediaCtl.setCourseActionListener(this);
                multimediaCtl.bindData(detailData.book, detailData.relatedList);
            }
        }
    }

    @Override
    protected void refreshButtons() {
        // Both buttons are made visible at the start, because the branches below may hide one of
        // them; without this reset a button hidden on an earlier refresh would stay hidden.
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);

        Resources resources = getResources();
        boolean showBelowAlign = true;
        isTeamBuy = false;

        //系列且用户非VIP 显示VIP按钮
        if(detailData.book.isSeries() && !BaseApplication.instance.userInfo.isVip()) {
            vipButton.setVisibility(View.VISIBLE);
        }
        else{
            vipButton.setVisibility(View.GONE);
        }

        // displayPrice 0 with isFree sets buttonState 1 (download) and shows the left button
        // alone, with text from refreshDownloadState. Without isFree it sets state 3 (add to
        // shelf) and a green right button.
        if (displayPrice == 0) {
            if (isFree) {
                addShelfButton.setVisibility(View.VISIBLE);
                showLeftButtonOnly();
                buttonState = 1;
                refreshDownloadState();
            } else {
                addShelfButton.setVisibility(View.INVISIBLE);
                buttonState = 3;
                ViewUtils.setText(leftButton, getString(R.string.s1001, BaseApplication.instance.bookshelfTitle));
                BookDetailViewHelper.setButtonStatus(rightButton, detailData.book.typeCode, resources);
                rightButton.setBackground(resources.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_green));
            }
            alignContentBelowBar();
        } else if (displayPrice == 1) {
            ViewUtils.setText(rightButton, getString(R.string.sts_12006));
            rightButton.setBackground(resources.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_green));
            updateActionButtons(resources, isFree);
            alignContentBelowBar();
        } else if (displayPrice == 2) {
            PeriodGoods goods = detailData.book.periodGoods;
            isTeamBuy =  (goods != null) && goods.isTeamBuy();
            if (!isFree || (detailData.book.periodGoods == null) || !(detailData.book.periodGoods.isOnlySale() )) {
                if (isTeamBuy) {
                    ViewUtils.setText(rightButton, getString(R.string.sts_12061));
                } else {
                    ViewUtils.setText(rightButton, getString(R.string.sts_12058));
                    updateActionButtons(resources, isFree);
                }

                rightButton.setBackground(resources.getDrawable(R.drawable.bg_corner_goods_detail_btn_right_orange));
                alignContentBelowBar();
            } else {
                alignContentTop();
                showAddShelfAlone();
                showLeftButtonOnly();
                showBelowAlign = false;
            }
        }
        // Runs the activity's pending sync when the content sits above the bottom bar, and replays
        // the pending QR action when it does not.
        if (showBelowAlign) {
            activity.runPendingSync();
        } else {
            activity.replayPendingQr();
        }
        // Must run after the branches above, because it reads the buttonState they just chose.
        updateAddShelfState(resources);
    }

    @Override
    protected void refreshDownloadState() {
        // Only rewrites the left button text for displayPrice 0 with a valid type code; each null
        // guard keeps this safe to call before detailData arrives. Course type 1 and 3 get their
        // own strings, and any other type gets a default.
        if (displayPrice == 0
                && detailData != null
                && detailData.book != null
                && BookTypes.isValidType(detailData.book.typeCode)
                ) {
            int courseType = detailData.book.courseType;
            if (courseType == 1) {
                ViewUtils.setText(leftButton, getString(R.string.sts_18008));
            } else if (courseType == 3) {
                ViewUtils.setText(leftButton, getString(R.string.sts_18010));
            } else {
                ViewUtils.setText(leftButton, getString(R.string.sts_18006));
            }
        }
    }

    protected void reloadDetail() {
        // With no network the error view stays visible and a feature-unavailable message is shown;
        // otherwise the error view is hidden and the initial load restarts.
        if (NetworkUtils.isNetworkAvailable()) {
            activity.showToast(R.string.sts_14036);
            networkErrorView.setVisibility(View.GONE);
            loadInitialDetail();
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Override
    protected void refreshData(boolean hasNewData) {
        // A null result shows the network-error view and stops; nothing below runs.
        if (detailData == null) {
            onDetailError();
            return;
        }
        if (detailData.book.needsTitleStyle()) {
            titleBar.setupTitleButtons(true);
        } else {
            titleBar.setupTitleButtons();
        }
        networkErrorView.setVisibility(View.GONE);

        // hasPendingAction decides whether the media tab, the tab strip and the media fragment
        // binding exist, so it must be set before the adapter, setupTabs and refreshPurchaseState.
        hasPendingAction = detailData.book != null && BookTypes.isValidType(detailData.book.typeCode) && detailData.relatedList != null;

        // A new adapter is built on every refresh, so the child fragments at positions 0 and 1 are
        // looked up again afterwards.
        MediaTabPagerAdapter pagerAdapter = new MediaTabPagerAdapter(getChildFragmentManager(), hasPendingAction, detailData, detailData.course, detailData.book, this,uiHelper, dataHelper, navHelper);

        pager.setAdapter(pagerAdapter);

        setupTabs();

        bindInfoFragment();

        refreshPurchaseState();

        ViewUtils.setBookName(bookNameText, detailData.book);
        ViewUtils.setText(authorText, detailData.book.author);

        Resources resources = getResources();

        bindCoverAndFlag(resources);
        refreshButtons();

        BookDetailViewHelper.setCount(detailData,displayPrice, resources, countText);
        applyPriceStyle();

        // Team buy shows the discount price as current (0 when periodGoods is null), the list
        // price as original, and puts the list price in the left button through showBuyPrice,
        // which sets buttonState 4.
        if (isTeamBuy) {
            double originalPriceValue = ViewUtils.calcPrice(detailData.book);
            PeriodGoods good = detailData.book.periodGoods;
            double currentPriceValue = (good != null) ? good.discountPrice : 0;
            ViewUtils.setCurrentPrice(resources, currentPrice, currentPriceValue);
            ViewUtils.setOriginalPrice(resources, originalPrice, originalPriceValue, currentPriceValue);

            showBuyPrice(originalPriceValue);
            String teamBuyCountStr = getString(R.string.detail_team_buy_cnt,
                    detailData.book.periodGoods.teamBuyCount);
            teamBuyCount.setText(teamBuyCountStr);
            teamBuyCount.setVisibility(View.VISIBLE);
        } else {
            PeriodGoods good = detailData.book.periodGoods;
            boolean onlySale = (good != null) && (good.isOnlySale());
            // Outside team buy, the price group is hidden only when periodGoods exists and reports
            // only-sale.
            if (!onlySale) {
                priceGroup.setVisibility(View.VISIBLE);
                BookDetailViewHelper.setPrice(detailData.book, originalPrice, currentPrice);
            } else {
                priceGroup.setVisibility(View.GONE);
            }
        }
    }

    private void bindViews(View view) {

        titleBackground = view.findViewById(R.id.view_goods_detail_book_title_bg);
        stickyHeader = view.findViewById(R.id.ns_layout_goods_detail_book);
        networkErrorView = view.findViewById(R.id.layout_goods_detail_network_err);
        titleBar = view.findViewById(R.id.stb_goods_detail_book);
        pager = view.findViewById(R.id.pager_goods_detail_book_main);
        tabContainer = view.findViewById(R.id.tab_goods_detail_book);
        bookNameText = view.findViewById(R.id.tv_goods_detail_book_name);
        authorText = view.findViewById(R.id.tv_goods_detail_book_author);
        countText = view.findViewById(R.id.tv_goods_detail_book_count_text);
        currentPrice = view.findViewById(R.id.tv_goods_detail_book_cur_price);
        originalPrice = view.findViewById(R.id.tv_goods_detail_book_ori_price);
        addShelfButton = view.findViewById(R.id.btn_goods_detail_book_action_add_shelf);
        priceGroup = view.findViewById(R.id.group_course_detail_price);
        leftButton = view.findViewById(R.id.btn_goods_detail_book_action_left);
        rightButton = view.findViewById(R.id.btn_goods_detail_book_action_right);
        coverImage = view.findViewById(R.id.niv_goods_detail_book_cover);
        typeFlag = view.findViewById(R.id.iv_goods_detail_book_type_flag);
        blurImage = view.findViewById(R.id.iv_goods_detail_book_blur);

        View titleDivider = view.findViewById(R.id.bot_view_goods_detail_head);
        // The divider under the header takes the app theme colour once, at bind time.
        titleDivider.setBackgroundColor(BaseApplication.instance.themeInfo.themeColor);

        slidingTabs = view.findViewById(R.id.stl_goods_detail_book);
        rootLayout = view.findViewById(R.id.root_fragment_good_detail_book);
        teamBuyCount = view.findViewById(R.id.tv_team_buy_cnt);
        vipButton = view.findViewById(R.id.btn_book_detail_vip);

        Resources r = getResources();
        buttonMargin = r.getDimensionPixelSize(R.dimen.btn_left_right_margin_l);
    }

    private void downloadClick() {
        if (detailData == null || detailData.book == null) return;
        int courseType = detailData.book.courseType;
        // Course type 3 does nothing, type 1 downloads directly, and any other type is queued in
        // OfflineController.
        if (courseType == 3) {
            return;
        }
        if (courseType == 1) {
            OfflineController.downloadBook(detailData.book);
            return;
        }
        OfflineController.queueBook(detailData.book);
    }

    private void applyPriceStyle() {
        int saleStatus = detailData.book.saleStatus;
        // Sale status 4 keeps the current text appearance. Statuses 1 and 2 use the text style,
        // and every other status uses the price style.
        if (saleStatus != 4) {
            if (saleStatus != 1 && saleStatus != 2) {
                currentPrice.setTextAppearance(activity, R.style.tv_goods_detail_book_cur_price);
            } else {
                currentPrice.setTextAppearance(activity, R.style.tv_goods_detail_book_cur_price_text_style);
            }
        }
    }

    private void loadBlurBackground(String imgSrc) {
        // The result goes to blurImage only on success; start, error and completion are ignored,
        // and the null check on blurImage stops a late callback from failing.
        ImageLoader2.load(imgSrc,
                CacheKeyUtil.buildKey(imgSrc),
                true,
                null,
                30,
                2,
                null,
                new ImageLoader2.ImageLoadListener() {
                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        if (blurImage != null) blurImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadError() {

                    }

                    @Override
                    public void onLoadComplete(Bitmap bitmap) {

                    }
                });
    }

    private void bindCoverAndFlag(Resources r) {
        BookDetailViewHelper.loadTypeFlag(typeFlag, detailData.book.flagCode);
        String cover = BookDetailViewHelper.loadCover(detailData, coverImage, r);
        // The blurred backdrop is loaded only when loadCover returns a non-empty cover URL.
        if (!TextUtils.isEmpty(cover)) {
            loadBlurBackground(cover);
        }
    }

    private void bindListeners() {
        pager.addOnPageChangeListener(this);
        addShelfButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        vipButton.setOnClickListener(this);
    }

    private void setupTabs() {
        // The two tab titles match pager positions 0 and 1. pageMode, kept up to date by
        // onPageSelected, restores the last selected tab without animation after each rebuild.
        if (hasPendingAction) {
            String[] tabTitles = new String[2];
            tabTitles[0] = getString(R.string.sts_11034);
            tabTitles[1] = getString(R.string.s0032);
            slidingTabs.setViewPager(pager, tabTitles);
            pager.setCurrentItem(pageMode, false);
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }
    }

    private CourseMediaFragment registerReceiver() {
        // Returns the media fragment at pager position 1, which exists only when the adapter was
        // built with hasPendingAction true.
        return (CourseMediaFragment) FragmentFinder.find(getChildFragmentManager(), pager, 1);
    }

    private void showLeftButtonOnly() {
        addShelfButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);

        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        // In ConstraintSet terms this connects the left button's END (7) to the parent's END (0),
        // so it stretches across where the right button was.
        set.connect(R.id.btn_goods_detail_book_action_left, 7, 0, 7);
        set.setMargin(R.id.btn_goods_detail_book_action_left, 7, buttonMargin);
        set.applyTo(rootLayout);
    }

    private void showAddShelfAlone() {
        addShelfButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.INVISIBLE);

        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        // Connects the right button's START (6) to the parent's START, with buttonMargin, so it
        // fills the space left by the hidden left button.
        set.connect(R.id.btn_goods_detail_book_action_right, 6, 0, 6);
        set.setMargin(R.id.btn_goods_detail_book_action_right, 6, buttonMargin);
        set.applyTo(rootLayout);
    }

    private void alignContentTop() {
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        // Pins the sticky header and the multimedia container to the parent's BOTTOM (4), for the
        // layout with no bottom action bar.
        set.connect(R.id.ns_layout_goods_detail_book, 4, 0, 4);
        set.connect(R.id.container_multimedia_ctl_book_detail, 4, 0, 4);
        set.applyTo(rootLayout);
    }

    private void alignContentBelowBar() {
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        // Anchors the BOTTOM of both content areas to the TOP (3) of the bottom bar, so the action
        // buttons do not cover them.
        set.connect(R.id.ns_layout_goods_detail_book, 4, R.id.bl_goods_detail_book, 3);
        set.connect(R.id.container_multimedia_ctl_book_detail, 4, R.id.bl_goods_detail_book, 3);
        set.applyTo(rootLayout);
    }

    private void bindInfoFragment() {
        BookDetailInfoFragment infoFragment = createDetailPresenter();
        if (infoFragment != null) {
            infoFragment.setHandlers(uiHelper, dataHelper, navHelper);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickGuard reports as a double click is dropped, so one tap cannot start two
        // downloads or purchases.
        if (ClickGuard.isDoubleClick()) return;
        switch (v.getId()) {
            case R.id.btn_goods_detail_book_action_left:
                onLeftButtonClick();
                break;
            case R.id.btn_goods_detail_book_action_right:
                onRightButtonClick();
                break;
            case R.id.layout_goods_detail_network_err:
                reloadDetail();
                break;
            case R.id.btn_goods_detail_book_action_add_shelf:
                logAddStat();
                break;
            case R.id.niv_goods_detail_book_cover:
                onQuitViewer();
                break;
            case R.id.btn_book_detail_vip:
                showVipDialog();
                break;
        }
    }

    private void onLeftButtonClick() {
        // Any state other than 1 to 4 leaves the left button inert.
        switch (buttonState) {
            case 1:
                downloadClick();
                break;
            case 2:
                openBookFile();
                break;
            case 3:
                logAddStat();
                break;
            case 4:
                openBookReader();
                break;
            default:
                break;
        }
    }

    private void onRightButtonClick() {
        // The right button's action follows displayPrice; under displayPrice 2, state 4 (set by
        // showBuyPrice for team buy) reads from the start, and any other state opens the detail.
        if (displayPrice == 1) {
            backToBookStore();
        } else if (displayPrice == 0) {
            openBookFile();
        } else if (displayPrice == 2) {
            if (buttonState == 4) {
                openBookReaderFromStart();
            } else {
                openBookDetail();
            }
        }
    }

    private void showBuyPrice(double v) {
        addShelfButton.setVisibility(View.VISIBLE);
        // Puts the left button in reader mode (state 4) and formats the given list price into its
        // label.
        buttonState = 4;
        ViewUtils.setText(leftButton,
                getString(R.string.detail_normal_buy, v));
    }


    private void onQuitViewer() {
        // This uses displayPriceResult, not displayPrice, so the cover tap can act differently
        // from the right button.
        if (displayPriceResult == 2) {
            openBookFile();
        } else if (displayPriceResult == 1) {
            backToBookStore();
        } else {
            openBookDetail();
        }
    }

    private void openPlayer(MediaItem2 v) {
        // The raw cast requires relatedList to be an ArrayList at runtime.
        activity.showGoodsPayOnly(detailData.book,
                (ArrayList) detailData.relatedList, v);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps pageMode in step with the visible tab so that setupTabs can reselect it.
        this.pageMode = position;
    }

    private void updateAddShelfState(Resources r) {
        // On the shelf, the add button turns inert and shows the added text. In state 3 the left
        // button does the same, and the early return keeps it non-clickable. Every other path ends
        // with the left button clickable again.
        if (detailData.isOnShelf()) {
            addShelfButton.setClickable(false);
            addShelfButton.setTextColor(r.getColor(R.color.book_detail_has_add_bookshelf_text));
            ViewUtils.setText(addShelfButton, r.getString(R.string.sts_11025, BaseApplication.instance.bookshelfTitle));
            if (buttonState == 3) {
                leftButton.setClickable(false);
                ViewUtils.setText(leftButton, r.getString(R.string.sts_11025, BaseApplication.instance.bookshelfTitle));
                return;
            }
        } else {
            addShelfButton.setClickable(true);
            addShelfButton.setTextColor(r.getColor(com.luck.picture.lib.R.color.white));
            ViewUtils.setText(addShelfButton, r.getString(R.string.s1001, BaseApplication.instance.bookshelfTitle));
            if (buttonState == 3) {
                ViewUtils.setText(leftButton, r.getString(R.string.s1001, BaseApplication.instance.bookshelfTitle));
            }
        }
        leftButton.setClickable(true);
    }

    private void updateActionButtons(Resources r, boolean onlySale) {
        // The flag passed here is isFree at both call sites. When it is false, priceMode 0 with an
        // unbought or restricted book gives state 3 (add to shelf); otherwise the result is state
        // 2 (open), with the text from setOpenButton.
        if (onlySale) {
            showAddShelfAlone();
        } else if (detailData.book.priceMode == 0 && (!detailData.book.isBought() || detailData.book.isRestricted())) {
            addShelfButton.setVisibility(View.INVISIBLE);
            buttonState = 3;
            ViewUtils.setText(leftButton, getString(R.string.s1001, BaseApplication.instance.bookshelfTitle));
        } else {
            addShelfButton.setVisibility(View.VISIBLE);
            buttonState = 2;
            BookDetailViewHelper.setOpenButton(leftButton, detailData, r);
        }
    }

    private void showVipDialog(){
        VIPFragment.showVIPCenterDefault(activity.getSupportFragmentManager());
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onDestroyView() {
        // Paired with the register call in onCreateView, so a recreated view never registers
        // twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
