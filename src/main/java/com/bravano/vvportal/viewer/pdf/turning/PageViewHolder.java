/*
 * Shows one book page in the page-turning list: a background AsyncTask decodes the page bitmap
 * while the holder manages the bookmark mark, the search image, the trial overlay and the link
 * items laid over the page. showPage sets the 1-based pageIndex, decides whether the trial overlay
 * is visible and starts the load. refreshPage reloads the bitmap unless a real page is already
 * shown, then logs the read and updates the search image, bookmark, overlay, reading record and
 * items. populateItems, clearItems and refreshItemViews share the holder's lock while they rebuild
 * or refresh the link views in mediaContainer. Question events reach the handlers only between
 * registerEventBus and unregisterEventBus, and recycle cancels the load and sets pageIndex to -1.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.awsomedemo.DemoTool;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.model2.ImageLoader;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.BitmapLoader;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.util.PageTurnHelper;
import com.bravano.vvportal.reader.page.QuestionCheckUtil;
import com.bravano.vvportal.reader.pdf.event.QuestionCheckClickEvent;
import com.bravano.vvportal.reader.pdf.event.RefreshPageEvent;
import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.page.link.model.PageLinks;
import com.bravano.vvportal.reader.page.link.view.LinkItemView;
import com.bravano.vvportal.reader.page.link.view.PageItem;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.viewer.questionbank.event.QuestionPaperEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionStateEvent;
import com.bravano.vvportal.viewer.view.LinkHighlightView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * 1-based page number being shown; recycle sets it to -1, which fails the page-range check in
     * loadPageBitmap, so no bitmap loads until showPage runs again.
     */
    public int pageIndex;

    private ImageView pageImage, searchImage, bookmarkImage;

    private RelativeLayout trialLayout;
    private TextView trialMessage;
    private Button trialButton;

    private ViewGroup mediaContainer;

    private View itemView;

    /**
     * Load started by startLoad; onPostExecute clears it when the task completes, and startLoad
     * cancels any earlier task, so only the newest load's result is drawn.
     */
    private PageLoadTask loadTask;

    // 资源item
    private ArrayList<PageItem> pageItems;

    // 浏览状态
    private ViewerState bookInfo;

    // 是否整页填充
    private boolean fitImage;

    // 书籍activity
    private final BookActivity activity;

    private LinkHighlightView linkHighlight;

    public PageViewHolder(View itemView, ViewerState bookInfo, BookActivity activity) {
        super(itemView);
        this.bookInfo = bookInfo;
        this.activity = activity;
        this.pageItems = new ArrayList<>();
        this.bindViews(itemView);
        // Sizes depend only on the viewer state's page dimensions and are set once here, not on
        // each bind.
        this.initLayout();
    }

    private void bindViews(View view) {
        itemView = view;
        pageImage = view.findViewById(R.id.iv_page_image_left);
        searchImage = view.findViewById(R.id.iv_search_left);
        bookmarkImage = view.findViewById(R.id.ic_left_bookmark);

        trialLayout = view.findViewById(R.id.rl_trial_view);
        trialMessage = view.findViewById(R.id.tv_trial_view_message);
        trialButton = view.findViewById(R.id.btn_trial_view_confirm);

        mediaContainer = view.findViewById(R.id.rl_media);
        linkHighlight = view.findViewById(R.id.link_highlight_view);
    }

    private void hideImage(ImageView v) {
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
            ListUtils.clearImage(v);
        }
    }

    private void loadImage(final ImageView v, int pageIndex) {
        // On a null result the callback erases the bitmap still held by the view to transparent
        // and hides the view, so no pixels from an earlier bind stay visible.
        ImageLoader.loadImage(v, pageIndex, false, activity.initFromDatabase(), bookInfo, bitmap -> {
            if (bitmap != null) {
                v.setImageBitmap(bitmap);
                v.setVisibility(View.VISIBLE);
            } else {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) v.getDrawable();
                if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
                    bitmapDrawable.getBitmap().eraseColor(Color.argb(0, 0, 0, 0));
                }
                v.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void startPurchase() {
        activity.showPurchaseView(bookInfo);
    }

    /* 判断是否为体验版蒙版页 */
    private boolean isTrialPage() {
        // True only on the single page equal to trialPage in a trial book; for example, trialPage
        // 5 puts the overlay on page 5 and nowhere else.
        return bookInfo.isTrial && bookInfo.trialPage == pageIndex;
    }

    /* 取消加载资源task */
    private void cancelLoadTask() {
        // Tasks that have already finished are left alone; only a running or pending task is
        // cancelled and dropped.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /* item方法:刷新 */
    private synchronized void refreshItemViews() {
        if (pageItems != null) {
            for (PageItem item : pageItems) {
                item.refresh();
            }
        }
    }

    private void openLogin() {
        activity.initAppData();
    }

    private void updateBookmark() {
        // The mark shows only when the helper reports the page as available for this page count
        // and trial flag and the page number is in the bookmark set.
        setBookmarkVisible(PageTurnHelper.isPageAvailable(bookInfo.pageCount, pageIndex, bookInfo.isTrial)
                && bookInfo.bookmarks.contains(pageIndex));
    }

    private void startLoad() {
        // Unlike cancelLoadTask, this cancels any existing task whatever its status before
        // replacing it.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new PageLoadTask();
        // Runs on the application's singleExecutor, with the current page number as the only
        // parameter.
        loadTask.executeOnExecutor(BaseApplication.instance.singleExecutor, pageIndex);
    }

    private void layoutItemView() {
        // Assumes the parent supplies margin layout params; width, height and left margin come
        // from the viewer state, truncated to int.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        layoutParams.width = (int) bookInfo.pageWidth;
        layoutParams.height = (int) bookInfo.pageHeight;
        layoutParams.leftMargin = (int) (bookInfo.pageLeft);
        // Places the bookmark icon 40 px in from the right edge, for example at 760 on an 800-wide
        // page.
        bookmarkImage.setTranslationX(bookInfo.pageWidth - 40.0F);
    }

    private void layoutTrialView() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) trialLayout.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.width = (int) bookInfo.pageWidth;
        if (bookInfo.isTrial) {
            // A trial page taller than the viewport gets an overlay capped at the viewport height,
            // for example page 2000 and viewport 1200 give 1200; otherwise the overlay matches the
            // page height.
            if (bookInfo.pageHeight > bookInfo.viewportHeight) {
                layoutParams.height = Math.min((int) bookInfo.pageHeight, (int) bookInfo.viewportHeight);
            } else {
                layoutParams.height = (int) bookInfo.pageHeight;
            }
        } else {
            layoutParams.height = (int) bookInfo.pageHeight;
        }
    }

    private void initLayout() {
        this.layoutItemView();
    }

    /**
     * 后台线程加载页面bitmap
     */
    class PageLoadTask extends AsyncTask<Integer, Void, Bitmap> {

        /**
         * Page number last passed to loadPageBitmap; -1 before any load.
         */
        private int pageNumber = -1;
        /**
         * True only when the real page file decoded; false means a default page image is being
         * returned.
         */
        private boolean rendered = false;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int pageIndex = params[0];
            // Reset on every run, so an earlier success does not carry over.
            rendered = false;
            if (isCancelled()) {
                return null;
            }
            return loadPageBitmap(pageIndex);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Drops the holder's reference first, so a later cancelLoadTask or startLoad does not
            // act on this completed task.
            loadTask = null;
            if (isCancelled()) {
                return;
            }
            if (bitmap != null) {
                // rendered picks the scaling: a decoded page is stretched to fill the view, while
                // a fallback image is centered.
                showBitmap(pageImage, bitmap, rendered);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        private Bitmap loadPageBitmap(int pageNumber) {
            this.pageNumber = pageNumber;

            Bitmap bitmap = null;

            // Accepts only 1 to pageCount; with 10 pages, 0, -1 after recycle or 11 give null, and
            // onPostExecute then leaves the image as it is.
            if (pageNumber > 0 && pageNumber < bookInfo.pageCount + 1) {
                bitmap = renderPage(this.pageNumber, (int) bookInfo.pageWidth, (int) bookInfo.pageHeight);
            }
            return bitmap;
        }

        private Bitmap renderPage(int pageNumber, int width, int height) {
            // Checked again here because cancellation can arrive after the check in
            // doInBackground.
            if (isCancelled()) {
                return null;
            }
            // Decodes the file named by pagePathFormat filled in with the page number, at the
            // viewer's page width and height.
            Bitmap bitmap = BitmapLoader.decodePage(String.format(bookInfo.pagePathFormat, pageNumber), DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34}), width, height);
            if (bitmap != null) {
                rendered = true;
            } else {
                // If decoding fails, falls back to a default page bitmap: it is taken from the
                // shared imageDisplay cache under a fixed key, or loaded and stored there when the
                // cache has none.
                bitmap = BaseApplication.instance.imageDisplay.getBitmap("default_page_image_key");
                if (bitmap == null) {
                    bitmap = BitmapLoader.loadDefaultPage();
                    if (bitmap != null) {
                        BaseApplication.instance.imageDisplay.putBitmap("default_page_image_key", bitmap);
                    }
                }
            }

            return bitmap;
        }

        private void showBitmap(ImageView imageView, Bitmap bitmap, boolean fitImage) {
            if (imageView != null) {
                Resources resources = itemView.getResources();
                if (bitmap != null) {
                    // Only a real rendered page sets the holder's fitImage, which later lets
                    // refreshPage skip reloading; showPage and recycle reset it.
                    if (fitImage) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        PageViewHolder.this.fitImage = fitImage;
                    } else {
                        // The fallback image is drawn centered over a white background.
                        imageView.setBackgroundColor(resources.getColor(com.luck.picture.lib.R.color.white));
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    imageView.setImageBitmap(bitmap);
                } else {
                    // With no bitmap, the view is emptied and shows the blank page color instead.
                    ListUtils.clearImage(imageView);
                    imageView.setBackgroundColor(resources.getColor(R.color.viewer_blank_page_color));
                }
            }
        }
    }

    /* 通过浏览的真实页码创建view */
    public void showPage(int indexOfPageList) {
        // fitImage is reset so the new page is not treated as already rendered, which refreshPage
        // would otherwise use to skip the load.
        this.pageIndex = indexOfPageList + 1;
        fitImage = false;
        // The overlay is set synchronously before the asynchronous load starts, so it appears
        // while the bitmap is still decoding.
        updateTrialView();
        startLoad();
    }

    /* 获取item */
    public PageItem findItem(LinkInfo li) {
        if (pageItems != null) {
            for (PageItem item : pageItems) {
                // Matches by LinkInfo.equals; the first match wins, and null is returned when none
                // matches.
                if (item.linkInfo.equals(li)) {
                    return item;
                }
            }
        }
        return null;
    }

    /* item方法:滚动 */
    public void scrollItems(int dX, int dY) {
        if (pageItems != null) {
            for (PageItem item : pageItems) {
                item.onPageScroll(dX, dY);
            }
        }
    }

    /* 更新link高亮状态 */
    public void updateLinkHighlight(LinkInfo li, boolean isSelected, HighlightStyle highlightStyle) {
        for (PageItem item : pageItems) {
            // Only items of link type 2 that equal li and are LinkItemView drive the highlight,
            // placed at the item's link rectangle with width and height truncated to int.
            if (item != null && item.linkInfo != null && item.linkInfo.linkType == 2) {
                if (item.linkInfo.equals(li)) {
                    if (linkHighlight != null) {
                        if (item instanceof LinkItemView) {
                            float x = ((LinkItemView) item).linkX;
                            float y = ((LinkItemView) item).linkY;
                            int w = (int) ((LinkItemView) item).linkWidth;
                            int h = (int) ((LinkItemView) item).linkHeight;
                            if (isSelected) {
                                linkHighlight.showAnimated(x, y, w, h, highlightStyle, bookInfo);
                            } else {
                                linkHighlight.hide();
                            }
                        }
                    }
                }
            }
        }
    }

    /* 创建页面(渲染资源item) */
    public synchronized void populateItems(PageLinks pageInfo, PageItem reuseItem) {
        // Old items are stopped, released and removed first, so the container ends up holding only
        // this page's links.
        clearItems();

        if (pageInfo != null) {
            for (int i = 0; i < pageInfo.links.size(); i++) {
                LinkInfo li = pageInfo.links.get(i);
                if (li != null) {
                    //加入container
                    if (mediaContainer != null) {
                        // The passed item is reattached instead of creating a new view when its
                        // link equals this one; it is bound again, its play state is updated and
                        // it is refreshed.
                        if (reuseItem != null && li.equals(reuseItem.linkInfo)) {
                            //循环利用
                            mediaContainer.addView(reuseItem);
                            reuseItem.bind(li, activity, bookInfo, false);
                            reuseItem.onReused();
                            pageItems.add(reuseItem);
                            //更新播放状态
                            reuseItem.updatePlayState();
                            reuseItem.refresh();
                        } else {
                            //新建
                            LinkItemView itemView = new LinkItemView(activity);
                            mediaContainer.addView(itemView);
                            itemView.bindToContainer(li, activity, bookInfo, false, mediaContainer);
                            pageItems.add(itemView);
                            //更新播放状态
                            itemView.updatePlayState();
                        }
                    }
                }
            }
        }
        // Refreshes every item at the end, including a reused item that was already refreshed
        // above.
        refreshItemViews();
    }

    /* 设置书签显示隐藏 */
    public void setBookmarkVisible(boolean visible) {
        // INVISIBLE keeps the icon's space in the layout.
        bookmarkImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /* 处理单击 */
    public boolean handleTouch(float x, float y) {
        if (pageItems != null) {
            for (PageItem item : pageItems) {
                // Items are asked in list order, and the first one that handles the point ends the
                // search; false means no item took the tap.
                if (item.handleClick(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /* 处理习题-刷新渲染习题 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptRefreshPageEvent(RefreshPageEvent event) {
        // Forwards the event with this page's number, items and state; unlike onCommitAnswer, no
        // page filter is applied here.
        QuestionCheckUtil.refreshPage(pageIndex, event, pageItems, bookInfo);
    }

    /* 处理习题-检查对错 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestionCheckClick(QuestionCheckClickEvent event) {
        QuestionCheckUtil.checkQuestion(pageIndex, event, pageItems, bookInfo);
    }

    /* item方法:暂停(除了当前个） */
    public void pauseOtherItems(LinkInfo li) {
        if (pageItems != null) {
            for (PageItem item : pageItems) {
                // Every item whose link differs from li is paused; the matching item is not
                // touched.
                if (!item.linkInfo.equals(li)) {
                    item.pause();
                }
            }
        }
    }

    /* 是否点击体验版按钮 */
    public boolean hitTestTrialButton(float x, float y) {
        // Compares raw screen coordinates with strict bounds; for example, a button at left 100
        // with width 200 accepts x only strictly between 100 and 300.
        int[] locations = new int[2];
        trialButton.getLocationOnScreen(locations);
        int left = locations[0];
        int top = locations[1];
        float width = trialButton.getWidth();
        float height = trialButton.getHeight();
        return x > left && x < left + width && y > top && y < top + height;
    }

    public void registerEventBus() {
        // The adapter calls this on attach; EventBus throws if the same holder is registered twice
        // without unregistering in between.
        EventBus.getDefault().register(this);
    }

    /* page view */
    public void recordPageView() {
        // Logs the same page-read entry that refreshPage writes.
        StatisticLogger.logPageRead(bookInfo.bookId, bookInfo.book.companyId, pageIndex, bookInfo.timestamp, bookInfo.book.isPurchased(), bookInfo.pageCount, bookInfo.bookType, bookInfo.book.identifier);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /* 隐藏搜索图片 */
    public void hideSearchImage() {
        hideImage(searchImage);
    }

    /* 清除高亮 */
    public void clearHighlight() {
        if (linkHighlight != null) {
            linkHighlight.hide();
            // Hides the highlight, then cancels it.
            linkHighlight.cancel();
        }
    }

    /* 刷新 */
    public void refreshPage() {
        // A page already shown as a real rendered bitmap is not decoded again; a fallback image
        // gets another load attempt.
        if (!fitImage) {
            startLoad();
        }
        // page view
        StatisticLogger.logPageRead(bookInfo.bookId, bookInfo.book.companyId, pageIndex, bookInfo.timestamp, bookInfo.book.isPurchased(), bookInfo.pageCount, bookInfo.bookType, bookInfo.book.identifier);
        // search image
        loadSearchImage();
        // bookmark
        updateBookmark();
        // trial view
        updateTrialView();
        // record
        RecordHelper.updateBookRecord(bookInfo);
        // Items are refreshed last, after the bookmark, overlay and reading record are updated.
        refreshItemViews();
    }

    /* 加载界面 */
    public void reloadPage() {
        refreshPage();
    }

    /* item方法:暂停 */
    public void pauseItems() {
        for (PageItem item : pageItems) {
            item.pause();
        }
    }

    /* 是否展示体验版蒙版 */
    public void updateTrialView() {
        if (isTrialPage()) {
            layoutTrialView();
            trialButton.setOnClickListener(this);
            Resources resources = itemView.getResources();
            // Type 2 shows the login text and button color, type 3 the purchase text and color;
            // any other type shows the overlay with whatever text it already has.
            if (bookInfo.book.trialType == 2) {
                trialMessage.setText(resources.getString(R.string.sts_12008));
                trialButton.setText(resources.getString(R.string.sts_12006));
                trialButton.setBackgroundColor(resources.getColor(R.color.viewer_trial_view_login_button_background));
            } else if (bookInfo.book.trialType == 3) {
                trialMessage.setText(resources.getString(R.string.sts_13014));
                trialButton.setText(resources.getString(R.string.sts_13011));
                trialButton.setBackgroundColor(resources.getColor(R.color.viewer_trial_view_buy_button_background));
            }
            trialLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the overlay from the layout on every non-trial page.
            trialLayout.setVisibility(View.GONE);
        }
    }

    /* item方法:清除 */
    public synchronized void clearItems() {
        clearHighlight();
        if (pageItems != null) {
            for (PageItem item : pageItems) {
                // Each item is stopped before it is released, and the list is emptied after the
                // loop, not during it.
                item.stop();
                item.release();
            }
            pageItems.clear();
        }
        if (mediaContainer != null) {
            // Views are removed after the items are released, so the container is empty for the
            // next populateItems.
            mediaContainer.removeAllViews();
        }
    }

    /* 加载搜索图片 */
    public void loadSearchImage() {
        loadImage(searchImage, pageIndex);
    }

    /* item方法:恢复 */
    public void resumeItems() {
        for (PageItem item : pageItems) {
            item.resume();
        }
    }

    /* 回收当前view */
    public void recycle() {
        // Undoes what a bind set up: search image, pending load, bookmark mark and page bitmap;
        // pageIndex -1 then fails page checks until showPage runs again.
        hideSearchImage();
        cancelLoadTask();
        setBookmarkVisible(false);
        ListUtils.clearImage(pageImage);
        pageIndex = -1;
        fitImage = false;
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();

        // Acts only for the trial button on this book's trial page: trialType 2 starts login
        // through initAppData, and 3 opens the purchase view.
        if (btnId == R.id.btn_trial_view_confirm && isTrialPage()) {
            if (bookInfo.isTrial && bookInfo.book.trialType == 2) {
                openLogin();
            } else if (bookInfo.isTrial && bookInfo.book.trialType == 3) {
                startPurchase();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommitAnswer(QuestionPaperEvent event) {
        // Only the holder whose page equals the event's pageNo commits answers; all other holders
        // ignore the event.
        if (pageIndex == event.pageNo) {
            QuestionCheckUtil.commitAnswer(event, pageItems);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void highlightAnswerBlank(QuestionStateEvent event) {
        if (pageIndex == event.pageNo) {
            // Same page filter as onCommitAnswer: only the matching page highlights the blank.
            QuestionCheckUtil.highlightBlank(event, pageItems);
        }
    }
}
