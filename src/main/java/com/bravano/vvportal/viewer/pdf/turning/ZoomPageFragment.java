/*
 * Shows one page or a two-page spread of a book, lets a zoom view scale and pan it, and overlays a
 * trial-reading notice with a login or purchase button. The layout and all page-width calculations
 * depend on two flags that onCreateView reads from the host activity. Spread geometry applies only
 * when double mode is on and first-page-only is off. Gestures go to the zoom view, which reports
 * back through onScaled and onTranslated; these scale the page images and the trial overlay, store
 * the scroll in the shared bookState, and then notify the optional listener. Page flips update the
 * listener, the trial overlay and the current page, then animate the horizontal scroll and render
 * the zoom area once the animation ends.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.reader.base.BaseViewerFragment;
import com.bravano.vvportal.reader.page.listener.PageEventListener;

public class ZoomPageFragment extends BaseViewerFragment implements ZoomImageView.ZoomCallback, BaseViewerFragment.ViewerCallback, View.OnClickListener {
    /**
     * Looked up in bindViews; the public methods below null-check it because they can be called
     * before the view exists or after it is gone.
     */
    private ZoomImageView zoomImage;
    /**
     * Optional listener set through setListener; every notification is skipped while it is null.
     */
    private PageZoomListener listener;
    /**
     * Set in onCreateView from the activity's supportsUpDownTurning flag; only together with
     * isFirstPageOnly being false does it select the two-page layout and half-width geometry.
     */
    private boolean isDoubleMode;
    private boolean isFirstPageOnly;

    // 试阅
    protected TextView trialViewMessage;
    protected Button trialViewButton;
    protected RelativeLayout trialViewLayout;

    private RelativeLayout attachmentLayout;

    private void buyBook() {
        bookActivity.showPurchaseView(bookState);
    }

    private void loginToBook() {
        bookActivity.initAppData();
    }

    public static ZoomPageFragment newInstance() {
        return new ZoomPageFragment();
    }

    private void layoutTrialView() {
        // 试阅
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) trialViewLayout.getLayoutParams();
        // With a spread, the notice covers one half of the view. It sits on the left half (margin
        // 0) when the trial page is the current page, otherwise on the right half. For example,
        // viewWidth 1000 gives width 500 and a left margin of 0 or 500.
        if (isDoubleMode && !isFirstPageOnly) {
            if (bookState.trialPage != currentPage) {
                params.leftMargin = (int) (bookState.viewWidth / 2);
            } else {
                params.leftMargin = 0;
            }
            params.topMargin = 0;
            params.width = (int) (bookState.viewWidth / 2);
        } else {
            params.leftMargin = 0;
            params.topMargin = 0;
            params.width = (int) bookState.viewWidth;
        }
        params.height = (int) bookState.viewHeight;
    }

    private void initZoomPage() {
        // Page images and the notice are sized before the zoom view is bound, so the zoom view
        // starts from the final layout.
        layoutPageImages();
        // 试阅
        layoutTrialView();

        // 初始化放大组件
        zoomImage.bindPage(this, bookState, isDoubleMode, isFirstPageOnly);
        zoomImage.hidePage();
        // 试阅
        trialViewButton.setOnClickListener(this);
        // 设置当前page
        setCurrentPage(bookState.currentPage);
        // 大于实际尺寸
        if (bookState.scale > 1) {
            zoomTo(bookState.scale, bookState.viewWidth / 2, bookState.viewHeight / 2);
            showPage(bookState.currentPage);
        }
    }

    private void bindViews(View rootView) {
        pageImageLayout = rootView.findViewById(R.id.rl_page_image);
        leftPageImage = rootView.findViewById(R.id.iv_page_image_left);
        rightPageImage = rootView.findViewById(R.id.iv_page_image_right);

        attachmentLayout = rootView.findViewById(R.id.rl_attachment);
        zoomImage = rootView.findViewById(R.id.iv_zoom_image);

        //试阅
        trialViewLayout = rootView.findViewById(R.id.rl_trial_view);
        TextView trialViewTitle = rootView.findViewById(R.id.tv_trial_view_title);
        trialViewMessage = rootView.findViewById(R.id.tv_trial_view_message);
        trialViewButton = rootView.findViewById(R.id.btn_trial_view_confirm);
    }

    /**
     * 设置滚动条的数据
     */
    private void setScrollPosition(float x, float y) {
        // The scroll is kept in bookState as floats, while the layout scrolls by the truncated int
        // values.
        bookState.scrollX = x;
        bookState.scrollY = y;

        pageImageLayout.scrollTo((int) x, (int) y);
    }

    /**
     * 计算是否属于cp 与 nextPage
     */
    private boolean isPageVisible(int page) {
        if (isDoubleMode && !isFirstPageOnly) {
            if (bookState.trialPage == page || bookState.trialPage == page + 1) return true;
        } else {
            if (bookState.trialPage == page) return true;
        }

        return false;
    }

    private void setCurrentPage(int page) {
        // Pages reload only when the page changes or the inherited needsReload flag is set, so
        // repeating the same page does no work.
        if (page != currentPage || needsReload) {
            currentPage = page;
            super.loadPages();
        }
    }

    private void onScrollFinished(int page) {
        // The animating flag is cleared before showPage so that state is already settled when the
        // zoom area is rendered.
        bookState.isAnimating = false;

        showPage(page);
    }

    public void resetZoom() {
        if (zoomImage != null) zoomImage.hidePage();
    }

    public void releaseZoom() {
        if (zoomImage != null) zoomImage.endScale();
    }

    /**
     * 清除附图
     */
    public void clearAttachment() {
        // The child-count check skips removeAllViews when nothing is attached.
        if (attachmentLayout != null && attachmentLayout.getChildCount() > 0) attachmentLayout.removeAllViews();
    }

    /**
     * 调整图片尺寸
     */
    protected void layoutPageImages() {
        if (isDoubleMode && !isFirstPageOnly) {
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftPageImage.getLayoutParams();
            leftParams.leftMargin = 0;
            leftParams.topMargin = 0;
            leftParams.width = (int) (bookState.viewWidth / 2);
            leftParams.height = (int) bookState.viewHeight;

            // The left image is already sized when this returns, so a layout without a right image
            // still gets a half-width left page.
            if (rightPageImage == null) return;
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightPageImage.getLayoutParams();
            rightParams.leftMargin = (int) (bookState.viewWidth / 2);
            rightParams.topMargin = 0;
            rightParams.width = (int) (bookState.viewWidth / 2);
            rightParams.height = (int) bookState.viewHeight;
        } else {
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftPageImage.getLayoutParams();
            leftParams.leftMargin = 0;
            leftParams.topMargin = 0;
            leftParams.width = (int) bookState.viewWidth;
            leftParams.height = (int) bookState.viewHeight;
        }
    }

    /**
     * 放大
     */
    @Override
    public void onScaled(float scale, float dx, float dy) {
        // The images are scaled before the scroll is applied, and the listener sees the same scale
        // and offsets afterwards.
        scalePages(scale);
        setScrollPosition(dx, dy);

        if (listener != null) listener.onScale(scale, dx, dy);
    }

    /**
     * 平移master
     */
    @Override
    public void onTranslated(float scrollX, float scrollY) {
        setScrollPosition(scrollX, scrollY);
        if (listener != null) listener.onPan(scrollX, scrollY);
    }

    @Override
    public void onMatrixSettled() {
        if (listener != null) listener.onTrialDismissed();
    }

    private void scalePages(float scale) {
        // The pivot at the top-left makes scaling grow rightwards and downwards from each view's
        // own origin.
        leftPageImage.setPivotX(0);
        leftPageImage.setPivotY(0);
        leftPageImage.setScaleX(scale);
        leftPageImage.setScaleY(scale);

        if (isDoubleMode && !isFirstPageOnly && rightPageImage != null) {
            rightPageImage.setPivotY(0);
            rightPageImage.setPivotX(0);
            rightPageImage.setScaleX(scale);
            rightPageImage.setScaleY(scale);

            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightPageImage.getLayoutParams();
            // A view placed at margin m must move to m·scale when the whole page scales, so it is
            // shifted by m·(scale−1). For example, a margin of 500 at scale 2 gives a translation
            // of 500, which puts the view at 1000.
            rightPageImage.setTranslationX((float) rightParams.leftMargin * (scale - 1f));
            rightPageImage.setTranslationY((float) rightParams.rightMargin * (scale - 1f));
        }

        // 试阅
        trialViewLayout.setPivotX(0);
        trialViewLayout.setPivotY(0);
        trialViewLayout.setScaleX(scale);
        trialViewLayout.setScaleY(scale);

        RelativeLayout.LayoutParams actionParams = (RelativeLayout.LayoutParams) trialViewLayout.getLayoutParams();
        // The same margin correction is applied to the notice, so it stays aligned with the half
        // of the spread it covers.
        trialViewLayout.setTranslationX((float) actionParams.leftMargin * (scale - 1f));
        trialViewLayout.setTranslationY((float) actionParams.topMargin * (scale - 1f));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views are configured only once the activity exists, after onCreateView has bound
        // them and set bookState.
        initZoomPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bookState and the mode flags must be read before inflating, because they choose the
        // layout; the double layout is used only for spreads without a single first page.
        bookState = bookActivity.bookState;
        isDoubleMode = bookActivity.supportsUpDownTurning;
        isFirstPageOnly = bookActivity.isCoverSinglePage;
        int layout = isDoubleMode && !isFirstPageOnly ? R.layout.viewer_fragment_zoom_page_double : R.layout.viewer_fragment_zoom_page_single;
        View rootView = inflater.inflate(layout, container, false);
        bindViews(rootView);
        setupBaseView(rootView);
        return rootView;
    }

    /**
     * 翻页事件
     */
    @Override
    public void onPageFlipped(int page, int cx, int cy) {
        // onPageFlipPrepared below runs these same steps. The listener receives the page along
        // with the scroll start and end values that drive the animation.
        if (listener != null) {
            listener.onPageSelected(page);
            listener.onPageChange(page, cx, cy);
        }
        updateTrialView(page);
        setCurrentPage(page);
        animateScrollX(page, cx, cy);
    }

    @Override
    public void onPageShown() {
        super.onPageShown();

        // The zoom view is hidden every time the page is shown, after the base class has handled
        // the event.
        resetZoom();
    }

    @Override
    public void onPageFlipPrepared(int page, int cx, int cy) {
        if (listener != null) {
            listener.onPageSelected(page);
            listener.onPageChange(page, cx, cy);
        }
        updateTrialView(page);
        setCurrentPage(page);
        animateScrollX(page, cx, cy);
    }

    /**
     * The final page is captured so that the end callback renders the zoom area for the page that
     * started the animation.
     */
    private void animateScrollX(final int page, int cx, int cy) {
        bookState.isAnimating = true;

        // The animator runs scrollX from cx to cy, so a flip scrolls horizontally only.
        // bookState.isAnimating stays true until onScrollFinished clears it at the end, or onDestroyView
        // clears it first.
        ObjectAnimator animator = ObjectAnimator.ofInt(pageImageLayout, "scrollX", cx, cy).setDuration(500);
        // onAnimationEnd also fires after a cancel, so isAnimating is cleared even when the
        // animation does not finish.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                onScrollFinished(page);
            }
        });
        animator.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTrialView(bookState.currentPage);
    }

    @Override
    public void onDestroyView() {
        bookState.isAnimating = false;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean isVisible) {
        super.onHiddenChanged(isVisible);

        // The notice is re-evaluated on every show/hide change, because its state may have changed
        // while the fragment was hidden.
        updateTrialView(bookState.currentPage);
    }

    public void addAttachment(RelativeLayout attachItem) {
        // An item is added only when the container is empty, so it holds at most one attachment
        // until clearAttachment empties it; a null item is ignored.
        if (attachmentLayout != null && attachmentLayout.getChildCount() == 0) {
            if (attachItem != null) attachmentLayout.addView(attachItem);
        }
    }

    @Override
    public void setPageBitmap(int rawPage, int page, int width, int height, Bitmap bitmap) {
        if (zoomImage != null) zoomImage.setPageBitmap(rawPage, page, width, height, bitmap);
    }

    public void doubleTapZoom(float x, float y) {
        if (zoomImage != null) zoomImage.onTouchDown(x, y);
    }

    public void endZoomGesture(float x, float y) {
        if (zoomImage != null) {
            // The order matters: the drag starts first, then the base pages are refreshed, then
            // the zoom view is hidden.
            zoomImage.beginDrag(x, y);
            super.refreshPages();
            zoomImage.hidePage();
        }
    }

    /**
     * 局部刷新渲染页
     */
    public void refreshZoomPage() {
        // The zoomed area is re-rendered only when endDrag returns false.
        if (zoomImage != null && !zoomImage.endDrag()) showPage(bookState.currentPage);
    }

    public void zoomTo(float scale, float focusX, float focusY) {
        if (zoomImage != null) zoomImage.scaleFromGesture(scale, focusX, focusY);
    }

    public void zoomBy(float dScale, float focusX, float focusY) {
        if (zoomImage != null) zoomImage.applyScale(dScale, focusX, focusY);
    }

    /**
     * 平移
     */
    public void panZoom(float dx, float dy) {
        if (zoomImage != null)
            zoomImage.scrollBy(dx, dy);
    }

    /**
     * 局部放大
     */
    public void dragZoom(float x, float y) {
        if (zoomImage != null) {
            zoomImage.zoomToPoint(x, y);
            showPage(bookState.currentPage);
        }
    }

    public void setListener(PageZoomListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_trial_view_confirm) {
            // Only trial books act on the button: charge type 2 asks for login, type 3 opens the
            // purchase view, and any other value does nothing.
            if (bookState.isTrial && bookState.book.chargeType == 2) {
                // 试阅 登录

                loginToBook();
            } else if (bookState.isTrial && bookState.book.chargeType == 3) {
                // 购买

                buyBook();
            }
        }
    }

    public void updateTrialView(int pageIndex) {
        boolean visibility = isPageVisible(pageIndex);

        // For charge types other than 2 and 3, the layout is still made visible but keeps whatever
        // text and colour it already had.
        if (bookState.isTrial && visibility) {
            if (bookState.book.chargeType == 2) {
                trialViewMessage.setText(getResources().getString(R.string.sts_12008));
                trialViewButton.setText(getResources().getString(R.string.sts_12006));
                trialViewButton.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_login_button_background));
            } else if (bookState.book.chargeType == 3) {
                trialViewMessage.setText(getResources().getString(R.string.sts_13014));
                trialViewButton.setText(getResources().getString(R.string.sts_13011));
                trialViewButton.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_buy_button_background));
            }
            trialViewLayout.setVisibility(View.VISIBLE);
        } else {
            trialViewLayout.setVisibility(View.GONE);
        }
    }

    public boolean hitTestTrialButton(float x, float y) {
        boolean hitTest = false;

        int[] buttonPosition = new int[2];
        trialViewButton.getLocationOnScreen(buttonPosition);
        //矩形区域
        float left = buttonPosition[0];
        float top = buttonPosition[1];
        // getWidth and getHeight return the unscaled layout size, so they are multiplied by the
        // zoom. For example, a left edge of 100, a width of 80 and a scale of 2 give a right edge
        // of 260.
        float right = left + (trialViewButton.getWidth() * bookState.scale);
        float bottom = top + (trialViewButton.getHeight() * bookState.scale);

        // 点击区域判断
        if (x > left && x < right && y > top && y < bottom) {
            hitTest = true;
        }

        return hitTest;
    }

    public void refreshPage(int page) {
        // The page is set first so any reload happens before the zoom area is shown, and the trial
        // notice is updated last.
        setCurrentPage(page);
        showPage(page);
        updateTrialView(page);
    }

    public void showPage(int page) {
        // The zoom view is always hidden first. The zoomed area is rendered again only at scale 2
        // or more, so a zoom between 1 and 2 leaves only the base pages.
        resetZoom();

        if (bookState.scale >= 2f && zoomImage != null) {
            // Assigned directly so that rendering uses this page without triggering the reload
            // that setCurrentPage would do.
            currentPage = page;
            super.renderZoomArea(this, zoomImage.getVisibleBounds());
        }
    }

    /**
     * 监听放大进可调用的方法
     */
    public interface PageZoomListener extends PageEventListener {
        void onTrialDismissed();

        void onPan(float dx, float dy);

        void onScale(float scale, float dx, float dy);

        /**
         * 换页成功的回调
         */
        void onPageChange(int pageIndex, int rawPage, int nextPage);
    }
}
