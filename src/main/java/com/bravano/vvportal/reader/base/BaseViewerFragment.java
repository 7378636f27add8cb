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
        void setPageBitmap(int rawPage, int page, int width, int height, Bitmap bitmap);
    }

    protected BookActivity bookActivity;
    /** The viewer's state, as the page fragment names it. */
    protected ViewerState viewerState;
    /** The viewer's state, as the zoom fragment names it. */
    protected ViewerState bookState;
    /** First page (0-based) of the page fragment. */
    protected int pageIndex;
    /** First page (0-based) of the zoom fragment. */
    protected int currentPage = -1;
    protected View pageImageLayout;
    protected ImageView leftPageImage;
    protected ImageView rightPageImage;
    /** The images must be decoded again when the page is shown next. */
    protected boolean needRefresh;
    protected boolean needsReload;

    private final CompositeDisposable loads = new CompositeDisposable();

    @Override
    protected void onAttachContext(Context context) {
        bookActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        loads.clear();
        super.onDestroyView();
    }

    /** Takes the page views that the page and zoom layouts share from the fragment's root view. */
    protected void setupBaseView(View view) {
        pageImageLayout = view.findViewById(R.id.rl_page_image);
        leftPageImage = view.findViewById(R.id.iv_page_image_left);
        rightPageImage = view.findViewById(R.id.iv_page_image_right);
    }

    /** First page (0-based) this fragment shows. */
    public int getPageIndex() {
        return firstPage();
    }

    private ViewerState state() {
        return viewerState != null ? viewerState : bookState;
    }

    private int firstPage() {
        return currentPage >= 0 ? currentPage : pageIndex;
    }

    /** Shows the fragment's page(s) anew. */
    protected void refreshPageContent() {
        loadPages();
    }

    /** Decodes the page image(s) and shows them; the right image gets the next page of a spread. */
    protected void loadPages() {
        ViewerState state = state();
        if (state == null) return;
        int first = firstPage();
        load(leftPageImage, first, state);
        if (rightPageImage != null) {
            load(rightPageImage, first + 1, state);
        }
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
        if (target == null || page < 0 || page >= state.pageCount) return;
        int width = Math.max(1, (int) state.pageWidth);
        int height = Math.max(1, (int) state.pageHeight);
        loads.add(Single.fromCallable(() -> decode(state, page, width, height))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(target::setImageBitmap, LogFiles::logError));
    }

    /**
     * Renders the visible part of the page at the current zoom: the page is decoded at the zoomed
     * size and the visible bounds (x, y, width, height in zoomed pixels) are cut from it.
     */
    protected void renderZoomArea(ViewerCallback callback, int[] bounds) {
        ViewerState state = state();
        if (state == null || bounds == null || bounds.length < 4) return;
        int page = firstPage();
        float scale = Math.max(1f, state.scale);
        int width = Math.max(1, (int) (state.pageWidth * scale));
        int height = Math.max(1, (int) (state.pageHeight * scale));
        loads.add(Single.fromCallable(() -> {
            Bitmap full = decode(state, page, width, height);
            Bitmap scaled = Bitmap.createScaledBitmap(full, width, height, true);
            int x = Math.max(0, Math.min(bounds[0], width - 1));
            int y = Math.max(0, Math.min(bounds[1], height - 1));
            int w = Math.max(1, Math.min(bounds[2], width - x));
            int h = Math.max(1, Math.min(bounds[3], height - y));
            return Bitmap.createBitmap(scaled, x, y, w, h);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> callback.setPageBitmap(page + 1, page, bitmap.getWidth(), bitmap.getHeight(), bitmap),
                        LogFiles::logError));
    }

    /** Page files are numbered from 1; a page that can't be read shows the default page. */
    private static Bitmap decode(ViewerState state, int page, int width, int height) {
        String key = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
        Bitmap bitmap = BitmapLoader.decodePage(String.format(state.pagePathFormat, page + 1), key, width, height);
        return bitmap != null ? bitmap : BitmapLoader.loadDefaultPage();
    }
}
