/*
 * Shows one book page bitmap through an image matrix and handles pan, pinch and step zoom on it.
 * Geometry (view and page size, page origin, scale) comes from a shared ViewerState, so bindPage
 * must run first. Callers start a gesture with beginDrag or onTouchDown, feed it with scrollBy or
 * applyScale, and finish with endDrag or endScale. applyScale and zoomToPoint rebuild the matrix
 * from the snapshot taken at the start. New scale and negated translations go back into the state
 * and to ZoomCallback. Finishing either re-anchors an unzoomed page or clamps a zoomed one, and a
 * long enough horizontal overscroll asks the callback to turn the page.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import static com.bravano.vvportal.util.ListUtils.getScale;
import static com.bravano.vvportal.util.ListUtils.getTranslateX;
import static com.bravano.vvportal.util.ListUtils.getTranslateY;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.util.PageTurnHelper;
import com.bravano.vvportal.reader.book.state.ViewerState;

public class ZoomImageView extends AppCompatImageView {

    private ZoomCallback callback;

    /**
     * Its translation is the page's on-screen origin; the bookState offsets hold the negated
     * values.
     */
    private Matrix currentMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    private ViewerState bookState;

    /**
     * Set by onTouchDown and used as the scaling pivot by applyScale and endScale.
     */
    private float pivotX, pivotY;

    private float minScale;
    private float maxScale;

    /**
     * False when the touch began off the page, which blocks scrolling, scaling and ending them.
     */
    private boolean dragAllowed;
    private boolean doublePage;
    private boolean landscape;

    /**
     * 0 after beginDrag, 1 once scrollBy ran, 2 once applyScale ran; endDrag and endScale act only
     * on their own mode.
     */
    private int gestureMode;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    interface ZoomCallback {
        void onPageFlipPrepared(int i, int offsetX, int flipX);
        void onPageFlipped(int i, int offsetX, int flipX);
        void onMatrixSettled();
        void onScaled(float scale, float translateX, float translateY);
        void onTranslated(float translateX, float translateY);
    }
    /**
     * Uses bookState.scale, so the state must already hold the matrix's scale. Wider content may
     * sit between the scrollable width and 0, narrower content between 0 and it; e.g. view 1000,
     * page 800 at scale 2 gives -600, so translateX 50 moves to 0 and -700 moves to -600.
     */
    public void clampMatrix(Matrix matrix) {
        float scrollableAreaWidth = getScrollableAreaWidth();
        float translateX = getTranslateX(matrix);
        if (isWiderThanView()) {
            if (0 < translateX)
                matrix.postTranslate(-translateX, 0);
            if (translateX < scrollableAreaWidth)
                matrix.postTranslate(scrollableAreaWidth - translateX, 0);
        } else {
            if (translateX < 0)
                matrix.postTranslate(-translateX, 0);
            if (scrollableAreaWidth < translateX)
                matrix.postTranslate(scrollableAreaWidth - translateX, 0);
        }
        float scrollableAreaHeight = getScrollableAreaHeight();
        float translateY = getTranslateY(matrix);
        if (isTallerThanView()) {
            if (0 < translateY)
                matrix.postTranslate(0, -translateY);
            if (translateY < scrollableAreaHeight)
                matrix.postTranslate(0, scrollableAreaHeight - translateY);
        } else {
            if (translateY < 0)
                matrix.postTranslate(0, -translateY);
            if (scrollableAreaHeight < translateY)
                matrix.postTranslate(0, scrollableAreaHeight - translateY);
        }
    }
    public void bindPage(ZoomCallback zoomCallback, ViewerState state, boolean isDoublePage, boolean isLandscape) {
        callback = zoomCallback;
        bookState = state;
        doublePage = isDoublePage;
        landscape = isLandscape;

        setScaleType(ScaleType.MATRIX);

        // Here the lowest scale fills the view width, kept within 1 to 4; e.g. view 3000 over page
        // 1000 gives 3, and 6000 over 1000 gives 4.
        if (doublePage && landscape && state.fitWidth) {
            float widthFit = state.viewWidth / state.pageWidth;
            minScale = Math.min(Math.max(widthFit, 1f), 4f);
        } else {
            minScale = 1f;
        }
        maxScale = 4f;

        currentMatrix.setScale(1f, 1f, 0, 0);
        currentMatrix.postTranslate(state.pageLeft, state.pageTop);

        savedMatrix.set(currentMatrix);
    }
    /**
     * Deltas are negated, so a positive dx moves the page left. When zoomed beyond 1, an axis
     * already past its clamp range moves at half speed, e.g. -40 becomes -20. The bookState
     * offsets are not updated here.
     */
    public void scrollBy(float dx, float dy) {
        if (bookState.zoomLocked) return;
        if (!dragAllowed) return;

        gestureMode  = 1;
        float scrollX = -dx;
        float scrollY = -dy;

        if (!isAtMinScale()) {
            if (canScrollX())
                scrollX = halve(scrollX);
            if (canScrollY())
                 scrollY = halve(scrollY);
        }

        currentMatrix.postTranslate(scrollX, scrollY);
        callback.onTranslated(-getTranslateX(currentMatrix), -getTranslateY(currentMatrix));
    }

    /**
     * Restarts from the matrix saved at gesture start and scales it by the given factor
     * around the stored touch-down pivot.
     */
    public void applyScale(float absoluteScale, float centreX, float centreY) {
        if (bookState.zoomLocked) return;
        if (!dragAllowed) return;

        // The factor applies to the saved matrix, e.g. saved scale 2 with factor 1.5 gives 3.
        gestureMode = 2;
        currentMatrix.set(savedMatrix);
        currentMatrix.postScale(absoluteScale, absoluteScale, pivotX, pivotY);

        bookState.scale = getScale(currentMatrix);
        bookState.offsetX = -getTranslateX(currentMatrix);
        bookState.offsetY = -getTranslateY(currentMatrix);

        callback.onScaled(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix));


    }

    /**
     * Stops are taken in list order, wrapping to minScale after the last; with stops 2 and 4,
     * scale 1 gives 2, 2 gives 4, and 4 gives minScale.
     */
    public float getNextZoomScale() {
        for (float zoomStop : bookState.zoomScales) {
            if (bookState.scale < zoomStop) {
                return zoomStop;
            }
        }
        return minScale;
    }

    /**
     * Scale 1 or below counts as unzoomed; minScale is not consulted.
     */
    private boolean isAtMinScale() {
        return bookState.scale <= 1f;
    }

    public void setPageBitmap(int leftMargin, int topMargin, int viewWidth, int viewHeight, Bitmap bitmap) {
        // The parent's params must be RelativeLayout params or this cast throws; the existing
        // object is edited in place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.width = viewWidth;
        params.height = viewHeight;

        // A null bitmap changes only the layout params and keeps the current image and visibility.
        if (bitmap != null) {
            setImageBitmap(bitmap);
            setVisibility(VISIBLE);
        }
    }


    /**
     * Taps off the page are ignored. The factor is the next stop divided by bookState.scale,
     * applied to savedMatrix, so the saved matrix must carry that scale; e.g. scale 1 with stops 2
     * and 4 doubles the page around (x, y).
     */
    public void zoomToPoint(float x, float y) {
        if (!isWithinBounds(x, y)) return;
        if (bookState.zoomLocked) return;

        bookState.focusX = x;
        bookState.focusY = y;
        float factor = getNextZoomScale() / bookState.scale;
        currentMatrix.set(savedMatrix);
        currentMatrix.postScale(factor, factor, x, y);


        bookState.scale = getScale(currentMatrix);
        bookState.offsetX = -getTranslateX(currentMatrix);
        bookState.offsetY = -getTranslateY(currentMatrix);

        // Wrapping back to 1 or below re-anchors the page and reports it settled.
        if (isAtMinScale()) {
            applyPageOffset();

            callback.onScaled(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix));

            callback.onMatrixSettled();
        } else {
            clampMatrix(currentMatrix);
            callback.onScaled(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix));
            animateScale(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix), x, y);
        }
    }

    /**
     * Keeps the scale but sets the translation to exactly (pageLeft, pageTop), e.g. translateX
     * -300 with pageLeft 100 posts +400, then saves the result as the base for the next gesture.
     */
    private void applyPageOffset() {
        currentMatrix.postTranslate(getTranslateX(currentMatrix) * -1 + bookState.pageLeft, getTranslateY(currentMatrix) * -1 + bookState.pageTop);
        savedMatrix.set(currentMatrix);
    }

    /**
     * Finishes a drag:
     * - If at min scale: move the page back to its origin.
     * - If zoomed: clamp the matrix and turn the page when the overscroll exceeds a tenth of the view width.
     */
    public boolean endDrag() {
        if (bookState.zoomLocked) return false;
        if (!dragAllowed) return false;
        if (gestureMode != 1) return false;

        if (isAtMinScale()) {
            applyPageOffset();

            callback.onTranslated(-getTranslateX(currentMatrix), -getTranslateY(currentMatrix));
            animateTranslate(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix));
            return false;
        } else {
            // Both are read before clamping, because clamping removes the overscroll.
            float overX = getScrollOverX();
            float oldScrollableW = getScrollableAreaWidth();

            clampMatrix(currentMatrix);
            callback.onTranslated(-getTranslateX(currentMatrix), -getTranslateY(currentMatrix));
            animateTranslate(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix));

            // Turning needs overscroll beyond a tenth of the view width, e.g. 100 px for 1000;
            // positive means the page was pulled right past its limit.
            if (bookState.viewWidth * 0.1f < overX) {
                if (!PageTurnHelper.canFlip(false, doublePage, landscape, bookState.book, bookState.pageCount, bookState.currentPage))
                    return false;
                int targetPage = PageTurnHelper.getTargetPage(false, doublePage, landscape, bookState.currentPage);

                // Wider content is shifted to show its opposite edge: with view 1000 and content
                // 1600, the clamped 0 becomes -600, and the callback gets 1600 and 600.
                if (oldScrollableW < 0) currentMatrix.postTranslate(oldScrollableW, 0);
                bookState.offsetX = -getTranslateX(currentMatrix);
                bookState.offsetY = -getTranslateY(currentMatrix);

                callback.onPageFlipPrepared(targetPage, (int) (bookState.viewWidth + -oldScrollableW), (int) -oldScrollableW);
            } else if (overX < -(bookState.viewWidth * 0.1f)) {
                if (!PageTurnHelper.canFlip(true, doublePage, landscape, bookState.book, bookState.pageCount, bookState.currentPage))
                    return false;
                int targetPage = PageTurnHelper.getTargetPage(true, doublePage, landscape, bookState.currentPage);

                // The mirror case: the clamped -600 becomes 0, showing the left edge.
                if (oldScrollableW < 0) currentMatrix.postTranslate(-oldScrollableW, 0);
                bookState.offsetX = -getTranslateX(currentMatrix);
                bookState.offsetY = -getTranslateY(currentMatrix);

                callback.onPageFlipped(targetPage, (int) -bookState.viewWidth, 0);
            } else {
                return false;
            }
            // True only when a flip callback was sent; a refused flip still leaves the matrix
            // clamped.
            return true;
        }
    }
    /**
     * Returns content width and height, gaps left of and above the page, page parts hidden off the
     * left and top, and the page width and height visible in the view. E.g. view 1000, content
     * 1600, translateX -300 gives gap 0, hidden 300, visible 1000.
     */
    public int[] getVisibleBounds() {
        int currentX = (int) getTranslateX(currentMatrix);
        int currentY = (int) getTranslateY(currentMatrix);
        float scrollableW = getScrollableAreaWidth();
        float scrollableH = getScrollableAreaHeight();
        float contentW = bookState.pageWidth * bookState.scale;
        float contentH = bookState.pageHeight * bookState.scale;
        int lX = Math.max(currentX, 0);
        int lY = Math.max(currentY, 0);
        int rX = Math.max(-currentX, 0);
        int rY = Math.max(-currentY, 0);
        int extendedW = (int) (currentX < scrollableW ? contentW - rX : bookState.viewWidth - lX);
        int extendedH = (int) (currentY < scrollableH ? contentH - rY : bookState.viewHeight - lY);
        return new int[]{(int) contentW, (int) contentH, lX, lY, rX, rY, extendedW, extendedH};
    }
    /**
     * Clearing the mode means a plain tap triggers neither endDrag nor endScale; touches off the
     * page disable the gesture.
     */
    public void beginDrag(float x, float y) {
        if (bookState.zoomLocked) return;
        gestureMode = 0;
        if (!isWithinBounds(x, y)) {
            dragAllowed = false;
            return;
        }
        dragAllowed = true;
        savedMatrix.set(currentMatrix);
    }
    /**
     * Brings the scale into the minScale to maxScale range about the pivot, then re-anchors an
     * unzoomed page or clamps a zoomed one.
     */
    public void endScale() {
        if (bookState.zoomLocked) return;
        if (!dragAllowed) return;
        if (gestureMode != 2) return;

        clampScale(pivotX, pivotY);

        if (isAtMinScale()) {
            applyPageOffset();
            callback.onScaled(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix));
            callback.onMatrixSettled();
        } else {
            clampMatrix(currentMatrix);
            callback.onScaled(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix));
        }

        animateFling(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix), pivotX, pivotY);
    }

    private float halve(float value) {
        return value / 2f;
    }

    // A point counts when the content covers the view on that axis or the point lies inside it;
    // a content taller than the view always counts.
    private boolean isWithinBounds(float x, float y) {
        boolean hit = true;
        if (!isWiderThanView()) {
            hit = x >= getTranslateX(currentMatrix) && x <= getTranslateX(currentMatrix) + bookState.pageWidth * bookState.scale;
        }
        if (!isTallerThanView()) {
            // Axes combine with or, so a point beside the page still counts when its y lies within
            // the page height.
            hit = (y >= getTranslateY(currentMatrix) && y <= getTranslateY(currentMatrix) + bookState.pageHeight * bookState.scale) || hit;
        } else {
            hit = true;
        }
        return hit;
    }

    /**
     * Positive when the page sits right of its limit, negative when left of it, 0 inside; e.g.
     * view 1000, content 1600: translateX 150 gives 150, -750 gives -150.
     */
    private float getScrollOverX() {
        float scrollableW = getScrollableAreaWidth();
        float translateX = getTranslateX(currentMatrix);
        if (isWiderThanView()) {
            if (translateX > 0) return translateX;
            if (translateX < scrollableW) return translateX - scrollableW;
        } else {
            if (translateX < 0) return translateX;
            if (translateX > scrollableW) return translateX - scrollableW;
        }
        return 0;
    }

    private float getScrollOverY() {
        float scrollableH = getScrollableAreaHeight();
        float translateY = getTranslateY(currentMatrix);
        if (isTallerThanView()) {
            if (translateY > 0) return translateY;
            if (translateY < scrollableH) return translateY - scrollableH;
        } else {
            if (translateY < 0) return translateY;
            if (translateY > scrollableH) return translateY - scrollableH;
        }
        return 0;
    }

    /**
     * Negative for content wider than the view, e.g. 1000 - 800 × 2 = -600.
     */
    private float getScrollableAreaWidth() {
        return bookState.viewWidth - bookState.pageWidth * bookState.scale;
    }

    private float getScrollableAreaHeight() {
        return bookState.viewHeight - bookState.pageHeight * bookState.scale;
    }


    private boolean isWiderThanView() {
        return bookState.pageWidth * bookState.scale > bookState.viewWidth;
    }

    private boolean isTallerThanView() {
        return bookState.pageHeight * bookState.scale > bookState.viewHeight;
    }

    /**
     * True when the translation lies outside the clamp range on this axis.
     */
    private boolean canScrollX() {
        float scrollableW = getScrollableAreaWidth();
        float translateX = getTranslateX(currentMatrix);
        if (isWiderThanView()) {
            if (translateX > 0) return true;
            return translateX < scrollableW;
        }
        if (translateX < 0) return true;
        return translateX > scrollableW;
    }

    private boolean canScrollY() {
        float scrollableH = getScrollableAreaHeight();
        float translateY = getTranslateY(currentMatrix);
        if (isTallerThanView()) {
            if (translateY > 0) return true;
            return translateY < scrollableH;
        }
        if (translateY < 0) return true;
        return translateY > scrollableH;
    }

    /**
     * Scales about the pivot back into range, e.g. scale 5 with max 4 uses factor 0.8. Scale and
     * offsets are copied into bookState in every case, and the result tells whether a correction
     * was made.
     */
    private boolean clampScale(float pivotX, float pivotY) {
        float currentScale = ListUtils.getScale(currentMatrix);
        boolean clamped = true;
        if (currentScale < minScale) {
            float factor = minScale / currentScale;
            currentMatrix.postScale(factor, factor, pivotX, pivotY);
        } else if (currentScale > maxScale) {
            float factor = maxScale / currentScale;
            currentMatrix.postScale(factor, factor, pivotX, pivotY);
        } else {
            clamped = false;
        }

        bookState.scale = ListUtils.getScale(currentMatrix);
        bookState.offsetX = -ListUtils.getTranslateX(currentMatrix);
        bookState.offsetY = -ListUtils.getTranslateY(currentMatrix);
        return clamped;
    }

    private void animateScale(float toScale, float toX, float toY, float pivotX, float pivotY) {
    }

    private void animateTranslate(float toScale, float toX, float toY) {
    }

    private void animateFling(float toScale, float finaltoX, float finaltoY, float pivotX, float pivotY) {
    }

    public void hidePage() {
        setVisibility(INVISIBLE);
        ListUtils.clearImage(this);
    }

    /**
     * Unlike beginDrag, this checks no zoom lock and takes no matrix snapshot.
     */
    public void onTouchDown(float x, float y) {
        if (!isWithinBounds(x, y)) {
            dragAllowed = false;
            return;
        }
        dragAllowed = true;

        pivotX = x;
        pivotY = y;
        bookState.focusX = x;
        bookState.focusY = y;
    }

    /**
     * applyScale starts from savedMatrix, so scaleDelta is relative to the last snapshot, not to
     * the previous call. If the pivot is off the page, applyScale does nothing, but the clamp and
     * settle steps still run.
     */
    public void scaleFromGesture(float scaleDelta, float pivotX, float pivotY) {
        if (bookState.zoomLocked) return;

        onTouchDown(pivotX, pivotY);
        applyScale(scaleDelta, pivotX, pivotY);
        clampScale(pivotX, pivotY);

        if (isAtMinScale()) {
            applyPageOffset();
            callback.onScaled(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix));
            callback.onMatrixSettled();
        } else {
            clampMatrix(currentMatrix);
            callback.onScaled(bookState.scale, -getTranslateX(currentMatrix), -getTranslateY(currentMatrix));
        }
    }
}
