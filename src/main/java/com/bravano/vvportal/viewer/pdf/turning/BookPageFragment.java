/*
 * Shows one book page, or a two-page spread, inside a pager and lays the page image, search
 * highlight images, bookmark icons, trial overlay and link item views over it using the geometry
 * held in viewerState. onCreateView reads the activity's mode flags, works out pageIndex from the
 * pager position, inflates a single or double layout, sizes every overlay and adds one PageItem
 * per link into mediaLayout. Later zoom and pan calls from the activity go through scalePage,
 * scrollPage and animateScroll, which move media, search and widget layers together. Question and
 * refresh events reach the page items through EventBus between onStart and onStop, and the
 * activity tracks the fragment by pageIndex from setupPage until onDestroyView.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model2.ImageLoader;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.base.BaseViewerFragment;
import com.bravano.vvportal.reader.base.ViewerPageContract;
import com.bravano.vvportal.reader.page.QuestionCheckUtil;
import com.bravano.vvportal.reader.pdf.event.RefreshPageEvent;
import com.bravano.vvportal.reader.pdf.event.QuestionCheckClickEvent;
import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.page.link.model.PageLinks;
import com.bravano.vvportal.reader.page.link.view.EmbedVideoLayout;
import com.bravano.vvportal.reader.page.link.view.LinkItemView;
import com.bravano.vvportal.reader.page.link.view.PageItem;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.util.PageTurnHelper;
import com.bravano.vvportal.viewer.questionbank.event.QuestionPaperEvent;
import com.bravano.vvportal.viewer.questionbank.event.QuestionStateEvent;
import com.bravano.vvportal.viewer.view.LinkHighlightView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A page counts as a spread only when isDoublePage is set and isCoverMode is not; every layout,
 * scale and hit check below branches on that same pair.
 */
public class BookPageFragment extends BaseViewerFragment implements ViewerPageContract.PageCallback, View.OnClickListener {
    private RelativeLayout attachmentLayout;
    private RelativeLayout pageAttachmentLayout;
    private RelativeLayout widgetLayout;
    private ViewGroup mediaLayout;
    private LinkHighlightView linkHighlightView;
    private RelativeLayout searchLayout;
    private ImageView searchLeftView;
    private ImageView searchRightView;
    private ImageView leftBookmarkView;
    private ImageView rightBookmarkView;
    private RelativeLayout trialViewLayout;
    private TextView trialMessageView;
    private Button trialConfirmButton;

    /**
     * Both flags are copied from the activity in onCreateView before initPageIndex runs, because
     * the page index calculation depends on them.
     */
    private boolean isDoublePage;
    private boolean isCoverMode;

    /**
     * Set once the link items have been built, so later loadPageItems calls only reapply the scale
     * and do not rebuild the views.
     */
    private boolean hasAddedItems;
    /**
     * Holds the items of the first page and then those of the second page of a spread, in link
     * order; touch dispatch and lookups depend on that order.
     */
    private ArrayList<PageItem> pageItemViews;

    /**
     * The pager position is stored under "position" and read back in initPageIndex; a fragment
     * created without arguments falls back to position 0.
     */
    public static BookPageFragment newInstance(int position) {
        BookPageFragment fragment = new BookPageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewerState and the two mode flags must be set before initPageIndex, which passes them
        // to PageTurnHelper.
        viewerState = bookActivity.bookState;
        isDoublePage = bookActivity.supportsUpDownTurning;
        isCoverMode = bookActivity.isCoverSinglePage;

        pageItemViews = new ArrayList<>();
        hasAddedItems = false;
        initPageIndex();

        // The double layout is chosen under exactly the spread condition, so the right page image,
        // right search view and right bookmark exist only in spread mode.
        int layoutId = bookActivity.supportsUpDownTurning && !bookActivity.isCoverSinglePage
                ? R.layout.viewer_fragment_book_page_double : R.layout.viewer_fragment_book_page_single;
        View view = inflater.inflate(layoutId, container, false);
        bindViews(view);
        setupPage();
        updateTrialView();
        refreshPageContent();
        // The links of the page (and of a spread's second page) are laid over it.
        loadPageItems(viewerState.pageLinks.get(pageIndex),
                isDoublePage && !isCoverMode ? viewerState.pageLinks.get(pageIndex + 1) : null, null);
        setupBaseView(view);

        return view;
    }

    /**
     * Must run before setupPage and updateTrialView, which size and fill the views found here.
     */
    private void bindViews(View view) {
        pageImageLayout = view.findViewById(R.id.rl_page_image);
        leftPageImage = view.findViewById(R.id.iv_page_image_left);
        rightPageImage = view.findViewById(R.id.iv_page_image_right);
        attachmentLayout = view.findViewById(R.id.rl_attachment);
        pageAttachmentLayout = view.findViewById(R.id.rl_page_attachment);
        widgetLayout = view.findViewById(R.id.rl_widget);
        searchLayout = view.findViewById(R.id.rl_search);
        searchLeftView = view.findViewById(R.id.iv_search_left);
        searchRightView = view.findViewById(R.id.iv_search_right);
        leftBookmarkView = view.findViewById(R.id.ic_left_bookmark);
        rightBookmarkView = view.findViewById(R.id.ic_right_bookmark);
        trialViewLayout = view.findViewById(R.id.rl_trial_view);
        trialMessageView = view.findViewById(R.id.tv_trial_view_message);
        trialConfirmButton = view.findViewById(R.id.btn_trial_view_confirm);
        mediaLayout = view.findViewById(R.id.rl_media);
        linkHighlightView = view.findViewById(R.id.link_highlight_view);
    }

    /**
     * Turns the pager position into a book page index; only the first element of the returned
     * array is kept, which in spread mode is the left page, so the right page is always pageIndex
     * + 1.
     */
    private void initPageIndex() {
        Bundle bundle = getArguments();
        int position = 0;
        if (bundle != null) {
            position = bundle.getInt("position");
        }
        int[] pageIndexes = PageTurnHelper.calcPageIndexes(isDoublePage, isCoverMode, viewerState.pageCount, position);
        pageIndex = pageIndexes[0];
    }

    /**
     * Registers this fragment with the activity under pageIndex; the entry is removed in
     * onDestroyView.
     */
    private void setupPage() {
        layoutPageImages();
        layoutSearchImages();
        layoutBookmarks();
        layoutTrialView();
        trialConfirmButton.setOnClickListener(this);
        bookActivity.registerPage(pageIndex, this);
    }

    /**
     * The container takes the page rectangle from viewerState, and the child images are placed at
     * offset zero inside it.
     */
    protected void layoutPageImages() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pageImageLayout.getLayoutParams();
        params.leftMargin = (int) viewerState.pageLeft;
        params.topMargin = (int) viewerState.pageTop;
        params.width = (int) viewerState.pageWidth;
        params.height = (int) viewerState.pageHeight;

        // In a spread each image gets half the width, truncated to an int; for a width of 1001
        // both halves are 500, with the right one starting at 500.
        if (isDoublePage && !isCoverMode) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) leftPageImage.getLayoutParams();
            int width = (int) (viewerState.pageWidth / 2);
            params1.leftMargin = 0;
            params1.topMargin = 0;
            params1.width = width;
            params1.height = (int) viewerState.pageHeight;

            // Returns early when the inflated layout has no right image, leaving only the left
            // image sized.
            if (rightPageImage == null) {
                return;
            }
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rightPageImage.getLayoutParams();
            params2.leftMargin = width;
            params2.topMargin = 0;
            params2.width = width;
            params2.height = (int) viewerState.pageHeight;
        } else {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) leftPageImage.getLayoutParams();
            params1.leftMargin = 0;
            params1.topMargin = 0;
            params1.width = (int) viewerState.pageWidth;
            params1.height = (int) viewerState.pageHeight;
        }
    }

    /**
     * Unlike the page images, the search views sit in searchLayout, so their margins include
     * pageLeft and pageTop.
     */
    private void layoutSearchImages() {
        if (isDoublePage && !isCoverMode) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchLeftView.getLayoutParams();
            params.leftMargin = (int) viewerState.pageLeft;
            params.topMargin = (int) viewerState.pageTop;
            params.width = (int) (viewerState.pageWidth / 2);
            params.height = (int) viewerState.pageHeight;

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) searchRightView.getLayoutParams();
            // The right search view starts halfway across the page; with pageLeft 100 and
            // pageWidth 800 it starts at 500.
            params2.leftMargin = (int) (viewerState.pageLeft + viewerState.pageWidth / 2F);
            params2.topMargin = (int) viewerState.pageTop;
            params2.width = (int) (viewerState.pageWidth / 2);
            params2.height = (int) viewerState.pageHeight;
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchLeftView.getLayoutParams();
            params.leftMargin = (int) viewerState.pageLeft;
            params.topMargin = (int) viewerState.pageTop;
            params.width = (int) viewerState.pageWidth;
            params.height = (int) viewerState.pageHeight;
        }
    }

    /**
     * The overlay covers the half of the spread that holds the trial page: the right half when the
     * trial page is pageIndex + 1, the left half when it is pageIndex.
     */
    private void layoutTrialView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) trialViewLayout.getLayoutParams();
        if (isDoublePage && !isCoverMode) {
            // Any trial page other than pageIndex lands here, but updateTrialView only shows the
            // overlay when the trial page is pageIndex or pageIndex + 1.
            if (viewerState.trialPage != pageIndex) {
                params.leftMargin = (int) (viewerState.pageWidth / 2);
                params.topMargin = 0;
                params.width = (int) (viewerState.pageWidth / 2);
            } else {
                params.leftMargin = 0;
                params.topMargin = 0;
                params.width = (int) (viewerState.pageWidth / 2);
            }
        } else {
            params.leftMargin = 0;
            params.topMargin = 0;
            params.width = (int) viewerState.pageWidth;
        }
        params.height = (int) viewerState.pageHeight;
    }

    /**
     * Bookmark icons are placed 40 pixels in from a page edge: in a spread the left icon near the
     * left edge and the right icon near the right edge.
     */
    private void layoutBookmarks() {
        if (isDoublePage && !isCoverMode) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftBookmarkView.getLayoutParams();
            params.leftMargin = (int) (viewerState.pageLeft + 40f);
            params.topMargin = (int) viewerState.pageTop;

            if (rightBookmarkView == null) {
                return;
            }
            params = (RelativeLayout.LayoutParams) rightBookmarkView.getLayoutParams();
            params.leftMargin = (int) (viewerState.pageLeft + viewerState.pageWidth - 40f);
            params.topMargin = (int) viewerState.pageTop;
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftBookmarkView.getLayoutParams();
            // On a single page the one bookmark icon sits near the right edge, 40 pixels in from
            // pageLeft + pageWidth.
            params.leftMargin = (int) (viewerState.pageLeft + viewerState.pageWidth - 40f);
            params.topMargin = (int) viewerState.pageTop;
        }
    }

    /**
     * Only a zoom above 1 is reapplied; at 1 or below nothing is changed.
     */
    private void applyPageScale() {
        if (viewerState.scale > 1f) {
            scalePage(viewerState.scale, viewerState.scrollX, viewerState.scrollY);
        }
    }

    /**
     * Releases the embedded video of every link item when a ViewerPlaceholder event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearVideoEvent(ViewerPlaceholder event) {
        clearVideos();
    }

    /**
     * Only LinkItemView items that have an embedded video layout are released; the items stay in
     * the list.
     */
    public synchronized void clearVideos() {
        for (PageItem item : pageItemViews) {
            if (item instanceof LinkItemView) {
                EmbedVideoLayout videoLayout = ((LinkItemView) item).getmEmbedVideoLayout();
                if (videoLayout != null) {
                    videoLayout.release();
                }
            }
        }
    }

    /**
     * Passed on for every page; QuestionCheckUtil receives pageIndex and decides what applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptRefreshPageEvent(RefreshPageEvent event) {
        QuestionCheckUtil.refreshPage(pageIndex, event, pageItemViews, viewerState);
    }

    /**
     * Only the fragment whose pageIndex equals the event's page acts, so in a spread an event for
     * the right page number is not handled here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommitAnswer(QuestionPaperEvent event) {
        if (pageIndex == event.pageNo) {
            QuestionCheckUtil.commitAnswer(event, pageItemViews);
        }
    }

    /**
     * Same page filter as onCommitAnswer: only the left or single page index matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void highlightAnswerBlank(QuestionStateEvent event) {
        if (pageIndex == event.pageNo) {
            QuestionCheckUtil.highlightBlank(event, pageItemViews);
        }
    }

    /**
     * Like acceptRefreshPageEvent, this is not filtered by page; pageIndex is passed along for the
     * utility to use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuestionCheckClick(QuestionCheckClickEvent event) {
        QuestionCheckUtil.checkQuestion(pageIndex, event, pageItemViews, viewerState);
    }

    /**
     * Loads search images for the pages currently shown, taken from viewerState rather than from
     * this fragment's pageIndex.
     */
    @Override
    public void loadSearchImages() {
        boolean isRight = false;
        ImageView imageView = searchLeftView;
        int actualPageIndex = viewerState.currentPage;

        // In a spread the left view gets currentPage and the right view gets secondPage, and both
        // loads pass true for isRight; a single page passes false.
        if (isDoublePage && !isCoverMode) {
            isRight = true;
            loadPageImage(imageView, actualPageIndex, true);

            imageView = searchRightView;
            actualPageIndex = viewerState.secondPage;
        }
        loadPageImage(imageView, actualPageIndex, isRight);
    }

    private boolean isCurrentPage() {
        return viewerState.currentPage == pageIndex;
    }

    @Override
    public void refreshPageState() {
        super.refreshPageContent();
        updateTrialView();
    }

    @Override
    public void refreshTrialView() {
        updateTrialView();
    }

    /**
     * The overlay is shown only in trial mode when the trial page is on this fragment; charge
     * types 2 and 3 set their own message, button text and color, while any other type shows the
     * overlay with its existing text.
     */
    private void updateTrialView() {
        if (viewerState.isTrial && isTrialPageVisible()) {
            layoutTrialView();
            if (viewerState.book.chargeType == 2) {
                trialMessageView.setText(getResources().getString(R.string.sts_12008));
                trialConfirmButton.setText(getResources().getString(R.string.sts_12006));
                trialConfirmButton.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_login_button_background));
            } else if (viewerState.book.chargeType == 3) {
                trialMessageView.setText(getResources().getString(R.string.sts_13014));
                trialConfirmButton.setText(getResources().getString(R.string.sts_13011));
                trialConfirmButton.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_buy_button_background));
            }
            trialViewLayout.setVisibility(View.VISIBLE);
        } else {
            trialViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In a spread either of the two page indexes counts as visible.
     */
    private boolean isTrialPageVisible() {
        if (isDoublePage && !isCoverMode) {
            return viewerState.trialPage == pageIndex || viewerState.trialPage == pageIndex + 1;
        } else {

            return viewerState.trialPage == pageIndex;
        }
    }

    /**
     * Only in a spread with page equal to pageIndex + 1 is the right icon used; every other page
     * number toggles the left icon, hiding it as INVISIBLE so its space is kept.
     */
    @Override
    public void setBookmarkVisible(int page, boolean isVisible) {
        if (isDoublePage && !isCoverMode && pageIndex + 1 == page) {
            if (rightBookmarkView == null) {
                return;
            }
            if (isVisible) rightBookmarkView.setVisibility(View.VISIBLE);
            else rightBookmarkView.setVisibility(View.INVISIBLE);
        } else {
            if (isVisible) leftBookmarkView.setVisibility(View.VISIBLE);
            else leftBookmarkView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tells each item that its page is now visible; it holds the fragment lock like addPageItems
     * and clearPageItems so the list is not changed while it iterates.
     */
    private void refreshPageItems() {
        synchronized (this) {
            if (pageItemViews != null) {
                for (PageItem v : pageItemViews) {
                    v.onPageVisible();
                }
            }
        }
    }

    /**
     * Needs onCreateView to have run, since pageItemViews is created there and is not checked for
     * null.
     */
    @Override
    public void pauseItems() {
        for (PageItem item : pageItemViews) {
            item.pause();
        }
    }

    private void openTrialLogin() {
        bookActivity.showPurchaseView(viewerState);
    }

    private void openPurchase() {
        bookActivity.initAppData();
    }

    /******************************************************** Page Related ********************************************************/

    @Override
    public boolean isTrialButtonHit(float rawX, float rawY) {
        // Compares raw screen coordinates with the button's on-screen position and its size
        // multiplied by the zoom; points exactly on the edge do not count as hits.
        int[] btLoc = new int[2];
        trialConfirmButton.getLocationOnScreen(btLoc);

        float x = btLoc[0];
        float y = btLoc[1];

        // getWidth gives the unscaled size, so the zoom is applied here; a 200 pixel wide button
        // at scale 2 covers 400 screen pixels.
        float tempWidth = trialConfirmButton.getWidth() * viewerState.scale;
        float tempHeight = trialConfirmButton.getHeight() * viewerState.scale;
        return rawX > x && rawX < x + tempWidth &&
                rawY > y && rawY < y + tempHeight;
    }

    /**
     * Detaches pageAttachmentLayout from attachmentLayout whenever attachmentLayout has any child,
     * so the caller can place the returned layout in another parent.
     */
    @Override
    public RelativeLayout getAttachmentLayout() {
        if (attachmentLayout != null && attachmentLayout.getChildCount() > 0) {
            attachmentLayout.removeView(pageAttachmentLayout);
        }
        return pageAttachmentLayout;
    }

    /**
     * Puts the layout back only when attachmentLayout is empty, which undoes getAttachmentLayout
     * without adding the same child twice.
     */
    @Override
    public void restoreAttachmentLayout() {
        if (attachmentLayout != null && attachmentLayout.getChildCount() == 0) {
            attachmentLayout.addView(pageAttachmentLayout);
        }
    }

    @Override
    public void scrollItems(int left, int top) {
        dispatchScroll(left, top);
    }

    /**
     * Forwards the offset to each item unchanged; the items decide how to react.
     */
    public void dispatchScroll(int left, int top) {
        if (pageItemViews != null) {
            for (PageItem item : pageItemViews) {
                item.onScroll(left, top);
            }
        }
    }

    @Override
    public void setItemsDraggingStatus(boolean isDragging) {
        for (PageItem item : pageItemViews) {
            item.setDraggingStatus(isDragging);
        }
    }

    /**
     * Items are asked in list order and the first one that handles the touch stops the loop, so
     * first-page links win over second-page links where they overlap.
     */
    @Override
    public boolean dispatchTouch(float x, float y) {
        boolean isDispatchHandle = false;

        if (pageItemViews != null) {
            for (PageItem item : pageItemViews) {
                if (item.handleTouch(x, y)) {
                    isDispatchHandle = true;
                    break;
                }
            }
        }
        return isDispatchHandle;
    }

    /**
     * Only items with actionType 2 whose linkInfo equals the given one are highlighted, and only
     * LinkItemView items have the geometry used; each further match moves the same single
     * highlight view.
     */
    @Override
    public void highlightLink(LinkInfo linkInfo, boolean animated, HighlightStyle style) {
        for (PageItem item : pageItemViews) {
            if (item != null && item.linkInfo != null && item.linkInfo.actionType == 2 &&
                    item.linkInfo.equals(linkInfo)) {

                if (linkHighlightView != null && item instanceof LinkItemView) {
                    LinkItemView linkView = (LinkItemView) item;

                    float left = linkView.itemLeft;
                    float top = linkView.itemTop;
                    int imageWidth = (int) linkView.itemWidth;
                    int imageHeight = (int) linkView.itemHeight;

                    if (animated) {
                        linkHighlightView.showAnimated(left, top, imageWidth, imageHeight, style, viewerState);
                    } else {
                        linkHighlightView.showImmediately(left, top, imageWidth, imageHeight, style, viewerState);
                    }
                }
            }
        }
    }

    /**
     * Pauses every item except those whose linkInfo equals the given one, so the matching item
     * keeps playing.
     */
    @Override
    public void pauseOtherItems(LinkInfo linkInfo) {
        if (pageItemViews != null) {
            for (PageItem item : pageItemViews) {
                if (!item.linkInfo.equals(linkInfo)) {
                    item.pause();
                }
            }
        }
    }

    /**
     * Returns the first item whose linkInfo equals the argument, or null when none matches or the
     * list is not created yet.
     */
    @Override
    public PageItem findPageItem(LinkInfo linkInfo) {
        if (pageItemViews != null) {
            for (PageItem item : pageItemViews) {
                if (item.linkInfo.equals(linkInfo)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The steps run in this order: media items and the highlight get new margins, bookmarks,
     * search views and the trial overlay get view scale, and the scroll offset is applied last so
     * it uses the new sizes.
     */
    @Override
    public void scalePage(float scale, float scrollX, float scrollY) {
        // Shifts items so that scaling keeps the page's top-left corner fixed; with pageLeft 100
        // and scale 2, translateX is 100.
        float translateX = viewerState.pageLeft * (scale - 1);
        float translateY = viewerState.pageTop * (scale - 1);

        layoutMediaChildren(scale, translateX, translateY);
        layoutLinkHighlight(scale, translateX, translateY);
        scaleAllViews(scale);
        scaleSearchImages(scale);
        scaleTrialView(scale);
        scrollPage(scrollX, scrollY);
    }

    /**
     * Resizes each link item's margins from its unscaled itemLeft, itemTop, itemWidth and
     * itemHeight, so repeated calls do not compound the zoom.
     */
    private void layoutMediaChildren(float scale, float translateX, float translateY) {
        if (mediaLayout != null) {
            int count = mediaLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mediaLayout.getChildAt(i);
                if (v instanceof LinkItemView) {
                    LinkItemView itemView = (LinkItemView) v;
                    // With itemLeft 150, scale 2 and translateX 100, the new left margin is 300 -
                    // 100 = 200.
                    int left = (int) (itemView.itemLeft * scale - translateX);
                    int top = (int) (itemView.itemTop * scale - translateY);
                    int width = (int) (itemView.itemWidth * scale);
                    int height = (int) (itemView.itemHeight * scale);

                    // Items of linkType 7 also get scaleContent with the new position, in addition
                    // to the margin change made for every item.
                    if (itemView.linkInfo.linkType == 7) {
                        itemView.scaleContent(scale, translateX, translateY, left, top);
                    }
                    layoutView(itemView, left, top, width, height);
                }
            }
        }
    }

    /**
     * Uses the highlight view's stored unscaled rectangle with the same formula as the media
     * items, so both stay aligned after a zoom.
     */
    private void layoutLinkHighlight(float scale, float translateX, float translateY) {
        if (linkHighlightView != null) {
            int left = (int) (linkHighlightView.left * scale - translateX);
            int top = (int) (linkHighlightView.top * scale - translateY);
            int width = (int) (linkHighlightView.width * scale);
            int height = (int) (linkHighlightView.height * scale);
            layoutView(linkHighlightView, left, top, width, height);
        }
    }

    private void scaleTrialView(float scale) {
        scaleView(trialViewLayout, scale);
    }

    private void scaleSearchImages(float scale) {
        scaleView(searchLeftView, scale);
        if (isDoublePage && !isCoverMode) scaleView(searchRightView, scale);
    }

    /**
     * Scales the two bookmark icons; a missing right icon is skipped inside scaleView.
     */
    private void scaleAllViews(float scale) {
        scaleView(leftBookmarkView, scale);
        scaleView(rightBookmarkView, scale);
    }

    /**
     * Scales from the view's top-left corner and moves it so its distance from the page origin
     * grows with the zoom: leftMargin 140, pageLeft 100 and scale 2 give a translation of 40,
     * placing it at 180.
     */
    private void scaleView(View view, float scale) {
        if (view != null) {
            view.setPivotX(0);
            view.setPivotY(0);
            view.setScaleX(scale);
            view.setScaleY(scale);
            RelativeLayout.MarginLayoutParams mlp = (RelativeLayout.MarginLayoutParams) view.getLayoutParams();
            float translateX = (mlp.leftMargin - viewerState.pageLeft) * (scale - 1);
            float translateY = (mlp.topMargin - viewerState.pageTop) * (scale - 1);
            view.setTranslationX(translateX);
            view.setTranslationY(translateY);
        }
    }

    /**
     * Changes margins and size in place; requestLayout is needed for the new params to take
     * effect, and invalidate marks the new area for redraw.
     */
    private void layoutView(View view, int left, int top, int width, int height) {
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        mp.leftMargin = left;
        mp.topMargin = top;
        mp.width = width;
        mp.height = height;

        view.requestLayout();
        view.invalidate(left, top, left + width, top + height);
    }

    /**
     * Scroll offsets are relative to the page, so pageLeft and pageTop are added; left 50 with
     * pageLeft 100 scrolls each layer to 150.
     */
    @Override
    public void scrollPage(float left, float top) {
        int scrollX = (int) (left + viewerState.pageLeft);
        int scrollY = (int) (top + viewerState.pageTop);
        scrollViewTo(searchLayout, scrollX, scrollY);
        scrollViewTo(mediaLayout, scrollX, scrollY);
        scrollViewTo(widgetLayout, scrollX, scrollY);
    }

    private void scrollViewTo(View view, int x, int y) {
        if (view != null) {
            view.scrollTo(x, y);
        }
    }

    /**
     * Animates the same three layers that scrollPage moves, so they stay in step while sliding.
     */
    @Override
    public void animateScroll(int lastX, int nextX) {
        animateScrollX(searchLayout, lastX, nextX);
        animateScrollX(mediaLayout, lastX, nextX);
        animateScrollX(widgetLayout, lastX, nextX);
    }

    /**
     * Runs when this page becomes the selected one: it syncs notes with whether pageIndex is
     * bookmarked, redraws content when needRefresh is set, then reloads search images, the trial
     * overlay, the reading record and item visibility.
     */
    @Override
    public void onPageSelected() {
        BookManager.getInstance().syncBookNotes(viewerState.bookId, viewerState.bookType, viewerState.bookmarks != null && viewerState.bookmarks.contains(pageIndex), pageIndex, viewerState.book.catalogId, false);

        if (needRefresh) {
            super.refreshPageContent();
        }

        loadSearchImages();
        updateTrialView();
        RecordHelper.updateBookRecord(viewerState);
        refreshPageItems();
    }

    /**
     * Unregisters from the activity before the view is torn down, matching the registration made
     * in setupPage.
     */
    @Override
    public void onDestroyView() {
        bookActivity.removePage(pageIndex);
        super.onDestroyView();
    }

    @Override
    public void loadPageItems(PageLinks pageLinks, PageLinks nextPageLinks, PageItem reusedItem) {
        // items are only added once per created view; later calls just reapply the current scale
        if (!hasAddedItems) {
            // Any existing items and views are destroyed first, so the list starts empty.
            clearPageItems();
            if (pageLinks != null) {
                addPageItems(pageLinks, reusedItem, false);
            }
            if (nextPageLinks != null) {
                addPageItems(nextPageLinks, reusedItem, true);
            }
            // Only the currently selected page tells its items they are visible; other pages wait
            // for onPageSelected.
            if (pageIndex == viewerState.currentPage) {
                refreshPageItems();
            }
            hasAddedItems = true;
        }
        // Runs on every call, including ones that only reapply the zoom after the items already
        // exist.
        applyPageScale();
    }

    /**
     * Null links are skipped, and nothing is added when the layout has no media container; the
     * boolean is false for the first page's links and true for the second page's.
     */
    private synchronized void addPageItems(PageLinks pageLinks, PageItem reusedItem, boolean isAudioOrVideo) {
        for (int i = 0; i < pageLinks.links.size(); i++) {
            LinkInfo linkInfo = pageLinks.links.get(i);

            if (linkInfo == null) {
                continue;
            }

            if (mediaLayout != null) {

                // A reused item matching this link is moved into mediaLayout instead of building a
                // new view; it is detached from its old parent first because a view with a parent
                // cannot be added to another ViewGroup.
                if (reusedItem != null && linkInfo.equals(reusedItem.linkInfo)) {
                    ViewParent parent = reusedItem.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(reusedItem);
                    }
                    mediaLayout.addView(reusedItem);
                    reusedItem.bind(linkInfo, bookActivity, viewerState, isAudioOrVideo);
                    reusedItem.refreshLayout();
                    pageItemViews.add(reusedItem);
                    reusedItem.start();
                } else {
                    // A new item is added to mediaLayout before bindInContainer, which receives
                    // that container.
                    LinkItemView itemView = new LinkItemView(bookActivity);
                    mediaLayout.addView(itemView);
                    itemView.bindInContainer(linkInfo, bookActivity, viewerState, isAudioOrVideo, mediaLayout);
                    pageItemViews.add(itemView);
                    itemView.start();
                }
            }
        }
    }

    /**
     * Stops and destroys every item, empties the list and removes all child views, so a following
     * loadPageItems starts clean.
     */
    @Override
    public synchronized void clearPageItems() {
        clearLinkHighlight();

        if (pageItemViews != null) {
            for (PageItem item : pageItemViews) {
                item.stop();
                item.destroy();
            }
            pageItemViews.clear();
        }

        if (mediaLayout != null) {
            mediaLayout.removeAllViews();
        }
    }

    @Override
    public void resetPageItems() {
        for (PageItem item : pageItemViews) {
            item.reset();
        }
    }

    @Override
    public void clearLinkHighlight() {
        if (linkHighlightView != null) {
            linkHighlightView.cancel();
            linkHighlightView.hide();
        }
    }

    @Override
    public void syncNotes() {
        BookManager.getInstance().syncBookNotes(viewerState.bookId, viewerState.bookType, viewerState.bookmarks != null && viewerState.bookmarks.contains(pageIndex), pageIndex, viewerState.book.catalogId, false);
    }

    /**
     * Hides and recycles the search images; in a spread both views are cleared, otherwise only the
     * left one.
     */
    @Override
    public void hideSearchImages() {
        if (isDoublePage && !isCoverMode) {
            hideImage(searchLeftView);
            hideImage(searchRightView);
        } else {
            hideImage(searchLeftView);
        }
    }

    /**
     * Hidden as INVISIBLE so the layout keeps its space, and its image is recycled through
     * ListUtils.
     */
    private void hideImage(ImageView imageView) {
        if (imageView != null) {
            imageView.setVisibility(View.INVISIBLE);
            ListUtils.recycleImage(imageView);
        }
    }

    /**
     * The image comes from ImageLoader with a callback; a bitmap makes the view visible and
     * reapplies any zoom above 1.
     */
    private void loadPageImage(ImageView imageView, int actualPageIndex, boolean isRight) {
        ImageLoader.loadImage(imageView, actualPageIndex, isRight, bookActivity.initFromDatabase(), viewerState, bitmap -> {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                applyPageScale();
                imageView.setVisibility(View.VISIBLE);
            } else {
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                if (drawable != null && drawable.getBitmap() != null) {
                    drawable.getBitmap().eraseColor(Color.argb(0, 0, 0, 0));
                }
                imageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void animateScrollX(View view, int lastX, int nextX) {
        if (view != null) {
            // Each layer's scrollX is animated from lastX to nextX over 500 milliseconds.
            ObjectAnimator.ofInt(view, "scrollX", lastX, nextX).setDuration(500).start();
        }
    }

    /**
     * Only the trial button is handled, and only when the trial page is on this fragment and it is
     * the current page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_trial_view_confirm:
                // Charge type 2 calls openPurchase, which calls initAppData, and type 3 calls
                // openTrialLogin, which shows the purchase view; other types do nothing.
                if (isTrialPageVisible() && isCurrentPage()) {
                    if (viewerState.isTrial && viewerState.book.chargeType == 2) {
                        openPurchase();
                    } else if (viewerState.isTrial && viewerState.book.chargeType == 3) {
                        openTrialLogin();
                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration happens after the superclass call, and unregistration happens before it in
        // onStop. This keeps event handlers from running outside that window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
