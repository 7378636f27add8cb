/*
 * Shows the detail page of a course: after the layout is inflated and bound, refreshData fills the
 * cover, name, sale count, custom fields, record progress, price, buttons and a tab pager from
 * detailData held by BaseDetailFragment. EventBus events drive later updates. Record-pull and
 * exam-content events recompute the book's record progress and repaint it on the UI thread. A
 * DownloadRequest does the same work on an io thread after a delay, and a DownloadResult collapses
 * the sticky header. The register in onCreateView must be matched by the unregister in
 * onDestroyView, which runs before the bound view fields are nulled.
 */
package com.bravano.vvportal.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.toolbox.NetworkImageView;
import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.customview.StickyHeaderLayout;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.download.task.DownloadRequest;
import com.bravano.vvportal.download.task.DownloadResult;
import com.bravano.vvportal.download.task.TaskParams;
import com.bravano.vvportal.fragment.BaseDetailFragment;
import com.bravano.vvportal.fragment.BookDetailInfoFragment;
import com.bravano.vvportal.holder.CourseExamContentEvent;
import com.bravano.vvportal.holder.PayInfoFileHolder;
import com.bravano.vvportal.holder.RecordPairHolder;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.BookCustomField;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.vip.VIPFragment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseDetailFragment extends BaseDetailFragment {

    /**
     * Foreground title bar; bindTitleAndScroll ties it, the scrolling layout nsll and the
     * background bar bgStb together so they react to scrolling.
     */
    @BindView(R.id.stb_course_detail)                   public SuperTitleBar stb;
    @BindView(R.id.ns_layout_course_detail)             public StickyHeaderLayout nsll;

    @BindView(R.id.view_course_detail_title_bg)         public SuperTitleBar bgStb;
    @BindView(R.id.btn_course_detail_left)              public TextView btnLeft;
    @BindView(R.id.btn_course_detail_right)             public TextView btnRight;

    @BindView(R.id.iv_course_detail_cover)              public NetworkImageView ivCover;
    @BindView(R.id.tv_course_detail_book_name)          public TextView tvBookName;
    @BindView(R.id.tv_course_detail_custom_sale_count)  public TextView tvCustomSaleCount;

    @BindView(R.id.tv_book_detail_record_pro)           public TextView tvRecordPro;
    @BindView(R.id.rrpb_book_detail_record_pro)         public RoundRectProgressBar rrpbRecordPro;

    @BindView(R.id.btn_course_detail_fav)               public View btnFav;

    @BindView(R.id.tv_course_detail_custom_1)           public TextView tvCustom1;
    @BindView(R.id.tv_course_detail_custom_2)           public TextView tvCustom2;
    @BindView(R.id.tv_course_detail_custom_3)           public TextView tvCustom3;
    @BindView(R.id.tv_course_detail_custom_4)           public TextView tvCustom4;

    @BindView(R.id.tv_course_detail_ori_price)          public TextView tvOriPrice;
    @BindView(R.id.tv_course_detail_cur_price)          public TextView tvCurPrice;

    @BindView(R.id.stl_course_detail)                   public SlidingTabLayout tabLayout;
    @BindView(R.id.pager_course_detail)                 public ViewPager viewPager;

    /**
     * btnVip and btnVipBot are always shown or hidden together in updateRightButton.
     */
    @BindView(R.id.btn_course_detail_vip)               View btnVip;
    @BindView(R.id.bot_view_course_detail)              View btnVipBot;

    /**
     * Binding returned in onCreateView; unbinding it in onDestroyView nulls every bound view
     * field, so no view field may be read after that.
     */
    private Unbinder unbinder;

    /**
     * Creates the fragment and hands its identifying values to BaseDetailFragment.putArguments,
     * which attaches them to this instance.
     */
    public static CourseDetailFragment newInstance(int bookType, int bookId, String bookCode, String preBookCode, long masterTypeI) {
        CourseDetailFragment courseDetailFragment = new CourseDetailFragment();
        BaseDetailFragment.putArguments(bookType, bookId, bookCode, preBookCode, masterTypeI, courseDetailFragment);
        return courseDetailFragment;
    }

    @Override
    protected BookDetailInfoFragment createDetailPresenter() {
        return null;
    }

    @Override
    protected void initViews() {}

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, and binding comes first because the calls
        // below pass the bound fields stb, nsll and bgStb.
        View rootView = inflater.inflate(R.layout.fragment_course_detail, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        super.onCreateView(inflater, container, savedInstanceState);

        //绑定标题栏和scroll view的形式
        bindTitleAndScroll(stb, nsll, bgStb);
        onTitleBarReady(stb, savedInstanceState);
        // The background title bar takes the application's theme colour.
        bgStb.setBackgroundColor(BaseApplication.instance.themeInfo.themeColor);
        // On bgStb the return callback opens the purchase flow and the share callback opens the
        // download dialog.
        bgStb.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onReturnClick() {
                CourseDetailFragment.this.onPurchaseClick();
            }

            @Override
            public void onShareClick() {
                CourseDetailFragment.this.showDownloadDialog();
            }
        });

        //禁止穿透
        rootView.setOnTouchListener((v, event) -> true);

        // Registered once per view; onDestroyView unregisters, so the two must stay paired or a second
        // register call throws in EventBus.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    protected void onAttachContext(Context context) {
        super.onAttachContext(context);
        // actionHelper is cast to FragmentCallback here and cleared again in onDetach.
        actionHelper = (FragmentCallback) getActivity();
    }

    @Override
    protected void onDetailError() {
        // Any missing or bad detail data closes the page through the host activity's back
        // handling.
        activity.onBackClick();
    }

    @Override
    public boolean hasPurchased() {
        // This page always reports the item as not purchased.
        return false;
    }

    @Override
    protected void refreshPurchaseState() {
        // The tab pages are built from detailData, so a purchase change rebuilds the whole pager.
        setupViewPager();
    }

    @Override
    protected void refreshDownloadState() {

    }

    @Override
    protected void refreshButtons() {
        //左边的按钮显示逻辑
        updateLeftButton();
        //右边的按钮显示逻辑
        updateRightButton();
    }

    /**
     * firstRun is not read, so every call repaints the whole page from detailData.
     */
    @Override
    protected void refreshData(boolean firstRun) {
        //获取的数据有误
        if (detailData == null) {
            onDetailError();
        } else {
            //1 刷新标题栏
            if (detailData.book.hasTitleActions()) {
                bgStb.setupTitleButtons(false);
                stb.setupTitleButtons(true);
            } else {
                bgStb.setupTitleButtons();
                stb.setupTitleButtons();
            }
            // An incomplete book starts a network refresh, but the rest of the page is still drawn
            // from the current data.
            if (detailData.book.isIncomplete()) refreshFromNetwork();
            //2 刷新页面
            String coverUrl = ImageHelper.getItemImageUrl(detailData.book);
            // The cover URL comes from the book, and the book's type picks how the image is
            // loaded.
            ImageHelper.loadNetworkImageByType(ivCover, coverUrl, detailData.book.type);
            refreshButtons();
            bindCourseInfo();
            setupViewPager();
            //3 价格
            ViewUtils.setPrice(detailData.book, tvOriPrice, tvCurPrice);
            //4 标题栏的数据
            bgStb.setTitle(detailData.book.name);
        }
    }

    /**
     * POSTING runs on the poster's thread, which may not be the main thread, so only the view
     * update is sent to the UI thread. Passing true stops updateRecordProgress from starting the
     * record service when progress is still zero or below.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCourseExamContent(CourseExamContentEvent event) {
        detailData.book.recordProgress = RecordHelper.getBookProgress(detailData.book);
        activity.runOnUiThread(() -> updateRecordProgress(true));
    }

    @OnClick(R.id.btn_course_detail_fav)
    public void onFavClick() {
        // The button is visible only when the course is valid and favourites are enabled (see
        // bindCourseInfo).
        EventBus.getDefault().post(new PayInfoFileHolder(detailData.book, detailData.course));
    }

    /**
     * Waits 300 ms on handler, then computes progress on an io thread and repaints on the main
     * thread. The subscription is kept in disposables, and errors go to LogFiles.logError. Passing
     * false lets updateRecordProgress start the record service when there is still no progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlight(DownloadRequest event) {
        handler.postDelayed(() -> disposables.add(Completable.create(
                emitter -> {
                    if (detailData.book != null)
                        detailData.book.recordProgress = RecordHelper.getBookProgress(detailData.book);

                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> updateRecordProgress(false), LogFiles::logError)), 300);
    }

    @OnClick(R.id.btn_course_detail_left)
    public void onLeftBtnClick() {
        // ClickGuard drops rapid repeat taps before detailData is even checked.
        if (ClickGuard.isFastClick()) return;
        if (detailData == null) return;
        // Shelf state decides which statistics event is logged: a book already on the shelf logs a
        // cancel, otherwise an add.
        if (detailData.isOnShelf())
            logCancelStat();
        else
            logAddStat();
    }

    /**
     * Same pattern as onCourseExamContent, triggered when a record pull reports success.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRecordPullSuccess(RecordPairHolder holder) {
        detailData.book.recordProgress = RecordHelper.getBookProgress(detailData.book);
        activity.runOnUiThread(() -> updateRecordProgress(true));
    }

    @OnClick(R.id.btn_course_detail_right)
    public void onRightBtnClick() {
        if (ClickGuard.isFastClick()) return;
        if (detailData == null) return;

        // The branches follow the displayPrice values that updateRightButton uses for the label.
        // Any value other than 0 or 1 opens the book detail.
        if (displayPrice == 1) {
            backToBookStore();

        } else if (displayPrice == 0) {
            EventBus.getDefault().post(new TaskParams(detailData.book, detailData.course, null, -1, -1, -1));

        } else {
            openBookDetail();
        }
    }

    @OnClick(R.id.btn_course_detail_vip)
    public void onVipClick() {
        VIPFragment.showVIPCenterDefault(activity.getSupportFragmentManager());
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing first means later events are no longer delivered to handlers that touch
        // the fields unbind is about to clear.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Guards against missing data, since updateRecordProgress can call this before the book is
     * known.
     */
    private void startRecordService() {
        if (detailData != null && detailData.book != null) {
            RecordIntentService.startRecord(detailData.book.id, detailData.book.type, true);
        }
    }

    /**
     * Expects detailData, its book and its course to be non-null; refreshData calls it only after
     * its null check.
     */
    private void bindCourseInfo() {

        ViewUtils.setText(tvBookName, detailData.book.name);

        // A displayPrice of 0 shows the purchase count; any other value shows the sale count.
        if (displayPrice == 0)
            ViewUtils.setText(tvCustomSaleCount, getString(R.string.sts_11001_2, detailData.purchaseCount));
        else
            ViewUtils.setText(tvCustomSaleCount, getString(R.string.sts_11001, detailData.saleCount));

        ViewUtils.setText(tvCustom1, detailData.book.customText);

        if (detailData.course.isValid() && detailData.course.permission.isFavoriteEnabled())
            btnFav.setVisibility(View.VISIBLE);
        else
            btnFav.setVisibility(View.GONE);

        updateRecordProgress(false);

        // A null or empty list gives zero iterations, leaving tvCustom2 to tvCustom4 with their
        // previous text.
        int size = ListUtils.isNotEmpty(detailData.customFields) ? detailData.customFields.size() : 0;

        for (int i = 0; i < size; i++) {
            BookCustomField customField = detailData.customFields.get(i);
            // An empty or null value still prints the name and a full-width colon, so a field
            // named "Level" with no value shows "Level：".
            String customInfo = TextUtils.isEmpty(customField.value) ? customField.name + "：" : (customField.name + "：" + customField.value);
            // Index 0 maps to tvCustom2 and 1 to tvCustom3; every later index maps to tvCustom4.
            // With five fields, fields 0, 1 and 2 are written and the loop breaks after tvCustom4,
            // so fields 3 and 4 never show.
            TextView tv = (i == 0) ? tvCustom2 : ((i == 1) ? tvCustom3 : tvCustom4);
            if (tv != null) {
                ViewUtils.setText(tv, customInfo);

                if (tv == tvCustom4) break;
            }
        }
    }

    /**
     * Zero or negative progress hides both views and, unless the caller passed true, starts the
     * record service. A positive value is scaled by 100 for the bar, so 0.35 becomes 35.0.
     */
    private void updateRecordProgress(boolean fromRecordPull) {
        if (detailData.book.recordProgress <= 0) {
            tvRecordPro.setVisibility(View.GONE);
            rrpbRecordPro.setVisibility(View.GONE);

            if (!fromRecordPull) startRecordService();
        } else {
            tvRecordPro.setVisibility(View.VISIBLE);
            rrpbRecordPro.setVisibility(View.VISIBLE);
            RecordHelper.showProgressText(detailData.book.recordProgress, tvRecordPro);
            rrpbRecordPro.setProgress((float)(detailData.book.recordProgress * 100.0));
        }
    }

    /**
     * Collects, in order, up to four tabs that pass isValidTab; each tab is a String array handed
     * to CourseIntroPagerAdapter.
     */
    private void setupViewPager() {
        List<String[]> list = new ArrayList<>();
        if (detailData.isValidTab(detailData.firstTab)) list.add(detailData.firstTab);
        if (detailData.isValidTab(detailData.secondTab)) list.add(detailData.secondTab);
        if (detailData.isValidTab(detailData.thirdTab)) list.add(detailData.thirdTab);
        if (detailData.isValidTab(detailData.fourthTab)) list.add(detailData.fourthTab);

        boolean isCatalogExist = true;
        //没有分页数据时，用文本内容作为唯一页面
        if (list.isEmpty()) {
            // If introText is also empty, the list stays empty and the adapter gets no text pages;
            // isCatalogExist is false in both cases.
            if (!TextUtils.isEmpty(detailData.introText)) {
                list.add(new String[]{getString(R.string.s0069), detailData.introText});
            }
            isCatalogExist = false;
        }
        CourseIntroPagerAdapter adapter = new CourseIntroPagerAdapter(getChildFragmentManager(), list, getString(R.string.s0032), isCatalogExist, detailData);
        viewPager.setAdapter(adapter);
        // Each selected page is saved in pageMode so that the next rebuild can return to it below.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageMode = position;
            }
        });

        // More than three tabs get a fixed width of 85. Otherwise the screen width is split into
        // one slot more than the tab count and converted from pixels to dp. For example, 1080 px
        // wide, density 3 and two tabs give 1080 / 3 / 3 = 120.
        if (list.size() > 3) {
            tabLayout.setTabWidth(85);
        } else {
            int titleAmount = list.size() + 1;
            int tabWidth = (int) (DeviceUtil.getScreenWidth() / titleAmount / DeviceUtil.getDisplayMetrics().density);
            tabLayout.setTabWidth(tabWidth);
        }

        tabLayout.setViewPager(viewPager);
        // Jumps to the saved page without animation; ViewPager clamps a position past the end to
        // the last page.
        viewPager.setCurrentItem(pageMode, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scrollHead(DownloadResult result) {
        // Posting through handler runs the collapse on a later pass of the main message loop, not
        // inside event delivery.
        handler.post(() -> nsll.collapse());
    }

    /**
     * Puts the application's bookshelfTitle into a label and colour that differ by shelf state;
     * the background drawable is the same in both cases.
     */
    private void updateLeftButton() {
        if (detailData.isOnShelf()) {
            ViewUtils.setText(btnLeft, getString(R.string.sts_11025, BaseApplication.instance.bookshelfTitle));
            btnLeft.setTextColor(getResources().getColor(R.color.book_detail_has_add_bookshelf_text));
        } else {
            ViewUtils.setText(btnLeft, getString(R.string.s1001, BaseApplication.instance.bookshelfTitle));
            btnLeft.setTextColor(getResources().getColor(R.color.book_detail_add_bookshelf_text));
        }
        btnLeft.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_left);
    }

    private void updateRightButton() {
        // Both VIP views are hidden first on every call, so they reappear only when the check
        // below passes.
        btnVip.setVisibility(View.GONE);
        btnVipBot.setVisibility(View.GONE);

        // A displayPrice outside 0 to 2 leaves btnRight's text and background as they were.
        if (displayPrice == 0) {
            ViewUtils.setText(btnRight, R.string.s0065);
            btnRight.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_right_blue);
        } else if (displayPrice == 1) {
            ViewUtils.setText(btnRight, R.string.sts_12006);
            btnRight.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_right_blue);

        } else if (displayPrice == 2) {
            ViewUtils.setText(btnRight, R.string.sts_12058);
            btnRight.setBackgroundResource(R.drawable.bg_corner_goods_detail_btn_right_orange_course);
        }

        //VIP 权益
        if (detailData.book.isVipAvailable() && !BaseApplication.instance.userInfo.isVip()) {
            btnVip.setVisibility(View.VISIBLE);
            btnVipBot.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDetach() {
        // Clears the callback that onAttachContext set from the activity.
        actionHelper = null;
        super.onDetach();
    }
}
