/*
 * Loads the page images of a page book fragment off the main thread and puts them in the left and,
 * for a spread, right image views. It also cuts the visible part of a zoomed page for the zoom
 * view's callback. The page fragment and the zoom fragment set different fields, viewerState with
 * pageIndex and bookState with currentPage; state() and firstPage() pick whichever is set. Every
 * load is kept in one CompositeDisposable, which is cleared with the view. The needRefresh and
 * needsReload flags decide whether onPageShown decodes again.
 */
package com.bravano.vvportal.reader.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.awsomedemo.DemoTool;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.util.BitmapLoader;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the pages of a page book (a page, or the two pages of a spread): it decodes the
 * protected page images off the main thread and shows them, and renders a zoomed part of a page
 * for the zoom view.
 */
public abstract class BaseViewerFragment extends BaseFragment {

    /** Gets the rendered zoom area of a page. */
    public interface ViewerCallback {
        void setPageBitmap(int leftMargin, int topMargin, int width, int height, Bitmap bitmap);
    }

    protected BookActivity bookActivity;
    /** The viewer's state, as the page fragment names it. */
    protected ViewerState viewerState;
    /** The viewer's state, as the zoom fragment names it. */
    protected ViewerState bookState;
    /** First page (from 1) of the page fragment. */
    protected int pageIndex;
    /** First page (from 1) of the zoom fragment. */
    protected int currentPage = -1;
    protected View pageImageLayout;
    protected ImageView leftPageImage;
    protected ImageView rightPageImage;
    /** The images must be decoded again when the page is shown next. */
    protected boolean needRefresh;
    protected boolean needsReload;

    /**
     * Collects every running decode; clearing it disposes them, so late results are not set on
     * views that are gone.
     */
    private final CompositeDisposable loads = new CompositeDisposable();

    @Override
    protected void onAttachContext(Context context) {
        // The cast throws if the host is not a BookActivity.
        bookActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so no pending decode delivers to a destroyed view.
        loads.clear();
        super.onDestroyView();
    }

    /** Takes the page views that the page and zoom layouts share from the fragment's root view. */
    protected void setupBaseView(View view) {
        pageImageLayout = view.findViewById(R.id.rl_page_image);
        leftPageImage = view.findViewById(R.id.iv_page_image_left);
        rightPageImage = view.findViewById(R.id.iv_page_image_right);
    }

    /** First page (from 1) this fragment shows. */
    public int getPageIndex() {
        return firstPage();
    }

    private ViewerState state() {
        // Prefers viewerState; bookState is used only when viewerState is null, as in the zoom
        // fragment.
        return viewerState != null ? viewerState : bookState;
    }

    private int firstPage() {
        // currentPage stays -1 until the zoom fragment sets it, so the page fragment falls back to
        // pageIndex.
        return currentPage >= 0 ? currentPage : pageIndex;
    }

    /** Shows the fragment's page(s) anew. */
    protected void refreshPageContent() {
        loadPages();
    }

    /** Decodes the page image(s) and shows them; the right image gets the next page of a spread. */
    protected void loadPages() {
        ViewerState state = state();
        // Without a state nothing loads and the flags stay set, so a later onPageShown tries
        // again.
        if (state == null) return;
        int first = firstPage();
        load(leftPageImage, first, state);
        if (rightPageImage != null) {
            // The right image asks for first + 1; when first is already pageCount, load skips it.
            load(rightPageImage, first + 1, state);
        }
        // The flags are cleared when the decodes are requested, not when they finish.
        needRefresh = false;
        needsReload = false;
    }

    /** The page images changed (downloaded, zoom ended): they are decoded again. */
    protected void refreshPages() {
        needsReload = true;
        loadPages();
    }

    /** The page came into view: images that went stale are decoded again. */
    protected void onPageShown() {
        if (needRefresh || needsReload) {
            loadPages();
        }
    }

    private void load(ImageView target, int page, ViewerState state) {
        // Pages outside 1..pageCount are skipped; with a trial limit of 5 pages pageCount is 6, so
        // page 7 is never decoded.
        if (target == null || page < 1 || page > state.pageCount) return;
        // The sizes are at least 1 pixel, so a pageWidth of 0 before sizing is decoded at width 1
        // instead.
        int width = Math.max(1, (int) state.pageWidth);
        int height = Math.max(1, (int) state.pageHeight);
        // The decode runs on the io scheduler and the bitmap is set on the main thread; a failure
        // is logged and leaves the image as it was.
        loads.add(Single.fromCallable(() -> decode(state, page, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(target::setImageBitmap, LogFiles::logError));
    }

    /**
     * Renders the visible part of the page at the current zoom. The bounds are the zoom view's
     * (ZoomImageView.getVisibleBounds): the zoomed page's width and height, the margins before
     * it on screen (x, y), the parts of it hidden past the left and top edges (x, y), and the
     * visible width and height. The page is decoded at the zoomed size, the visible part is cut
     * from it and placed at the margins.
     */
    protected void renderZoomArea(ViewerCallback callback, int[] bounds) {
        ViewerState state = state();
        // The bounds must hold all eight values, laid out as the method comment gives them;
        // anything shorter does nothing.
        if (state == null || bounds == null || bounds.length < 8) return;
        int page = firstPage();
        // The decode size is the zoomed page size, at least 1 pixel each way.
        int width = Math.max(1, bounds[0]);
        int height = Math.max(1, bounds[1]);
        loads.add(Single.fromCallable(() -> {
            Bitmap full = decode(state, page, width, height);
            // decode can return the default page at another size, so scaling to exactly width ×
            // height keeps the cut coordinates valid.
            Bitmap scaled = Bitmap.createScaledBitmap(full, width, height, true);
            // The cut is clamped into the bitmap: for a 2000 × 3000 page with hidden parts 500,
            // 800 and visible size 1080 × 1920, x = 500, y = 800, w = min(1080, 1500) = 1080, h =
            // min(1920, 2200) = 1920.
            int x = Math.max(0, Math.min(bounds[4], width - 1));
            int y = Math.max(0, Math.min(bounds[5], height - 1));
            int w = Math.max(1, Math.min(bounds[6], width - x));
            int h = Math.max(1, Math.min(bounds[7], height - y));
            return Bitmap.createBitmap(scaled, x, y, w, h);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> callback.setPageBitmap(bounds[2], bounds[3], bitmap.getWidth(), bitmap.getHeight(), bitmap),
                        LogFiles::logError));
    }

    /** Page files are numbered from 1, as the pages are; a page that can't be read shows the default page. */
    private static Bitmap decode(ViewerState state, int page, int width, int height) {
        // The key is built anew on every decode, on the io thread.
        String key = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
        // With the format from ViewerState.prepareViewer, page 3 reads the file 3.jpg in the book
        // folder.
        Bitmap bitmap = BitmapLoader.decodePage(String.format(state.pagePathFormat, page), key, width, height);
        // A null result from decodePage falls back to the default page, so the subscribers never
        // get null.
        return bitmap != null ? bitmap : BitmapLoader.loadDefaultPage();
    }
}
