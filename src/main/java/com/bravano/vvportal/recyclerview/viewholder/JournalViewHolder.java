/*
 * Shows a journal channel as a swipeable pager with a page counter and progress bar. bind asks
 * getPages to split the chapters into an optional cover chapter and a content chapter. It fills
 * the reused JournalPagerAdapter with the content pages and keeps the full item count for the
 * counter. Each page selection updates the pager's index, the counter and this group's last-page
 * flag in the listener. Overscrolling the pager opens the cover chapter when one was found.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.customview.BookDownloadProgressBar;
import com.bravano.vvportal.customview.JournalViewPager;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.ui.pager.JournalPagerAdapter;

import java.util.ArrayList;

public class JournalViewHolder extends RecyclerView.ViewHolder implements ViewPager.OnPageChangeListener, JournalViewPager.OverscrollListener {

    //data
    private Channel journalData;

    /**
     * Full item count of the content chapter from the latest bind, which can exceed the pages
     * actually shown; bind sets it before calling updatePageNum.
     */
    private Integer pageCount;

    private int currentPosition;

    /**
     * Cover chapter found by getPages, or null; onOverscroll acts only when it is set.
     */
    private ChapterInfo coverPage;

    private final int groupIndex;

    private final Activity activity;

    private final ActivityCallback callback;

    private final BookDataListener journalDataListener;

    private final BookActionListener2 bookActionListener;

    //view
    private JournalViewPager journalPager;

    private TextView tvPageNumber;

    private BookDownloadProgressBar pbJournal;

    private View group;

    private JournalPagerAdapter journalPagerAdapter;

    /**
     * Returns the pages to show and the full item count. The cover is the first chapter when it
     * has the cover type, otherwise the last chapter if there are at least two, and the content
     * chapter is the other end. A single chapter that is a cover leaves no content, which yields
     * an empty list and 0.
     */
    private Pair<ArrayList<BookLoadEvent>, Integer> getPages(Channel journal) {
        ArrayList<BookLoadEvent> pages = new ArrayList<>();

        int totalPage = 0;
        int size = journal.chapters.size();
        // Cleared first so a recycled holder cannot keep the cover of an earlier journal.
        coverPage = null;
        ChapterInfo contentPage = null;
        if (size > 0) {
            ChapterInfo pageFront = journal.chapters.get(0);
            ChapterInfo pageTail = (size > 1) ? journal.chapters.get(size - 1) : null;
            // chapter type 14 marks the cover
            if (pageFront.type == 14) {
                // front for cover
                coverPage = pageFront;
                contentPage = pageTail;
            } else {
                if (pageTail != null && pageTail.type == 14) {
                    // tail for cover
                    coverPage = pageTail;
                }
                contentPage = pageFront;
            }

            if (contentPage != null) {
                if (contentPage.items != null && !contentPage.items.isEmpty()) {
                    int contentPageCount = contentPage.items.size();
                    // Unless displayMode is 2, only the first displayCount items become pages: 12
                    // items with displayCount 5 give 5 pages, while the count stays 12.
                    if (journal.displayMode != 2 && contentPageCount > journal.displayCount) {
                        for (int i = 0; i < journal.displayCount; i++) {
                            pages.add(contentPage.items.get(i));
                        }
                    } else {
                        pages.addAll(contentPage.items);
                    }
                    totalPage = contentPageCount;
                }
            }
        }

        return new Pair<>(pages, totalPage);
    }

    public JournalViewHolder(View itemView, int groupIndex, Activity activity,
                             ActivityCallback callback,
                             BookDataListener journalDataListener, BookActionListener2 bookActionListener) {
        super(itemView);
        this.groupIndex = groupIndex;
        this.activity = activity;
        this.callback = callback;
        this.journalDataListener = journalDataListener;
        this.bookActionListener = bookActionListener;
        bindViews(itemView);
        initViews();
    }

    /**
     * Shows a one-based counter: index 0 of 12 reads "1/12" with progress 1. Skipped for a zero
     * count, because bind has hidden both views in that case.
     */
    private void updatePageNum(int index) {
        if (pageCount > 0) {
            tvPageNumber.setText(index + 1 + "/" + pageCount);
            pbJournal.setProgress(index + 1);
        }
    }

    private void bindViews(View itemView) {
        journalPager = itemView.findViewById(R.id.vp_journal);
        group = itemView.findViewById(R.id.group_journal);
        tvPageNumber = itemView.findViewById(R.id.tv_journal_pb);
        pbJournal = itemView.findViewById(R.id.pb_journal);
    }

    private void initViews() {
        journalPagerAdapter = new JournalPagerAdapter(activity, callback, null);

        journalPager.setAdapter(journalPagerAdapter);
        journalPager.addOnPageChangeListener(this);
        journalPager.setCallback(this);

        // Only tablets get a fixed, horizontally centred size and a top margin from dimension
        // resources; other devices keep the inflated layout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) group.getLayoutParams();
        if (DeviceUtil.isTablet()) {
            int marginTop = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.journal_group_margin);
            int height = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.journal_group_h);
            int width = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.journal_group_w);
            layoutParams.setMargins(0, marginTop, 0, 0);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.width = width;
            layoutParams.height = height;
        }

        int bg = BaseApplication.instance.getResources().getColor(R.color.c_f5f5f5);
        int pg = BaseApplication.instance.getResources().getColor(R.color.c_dadada);
        pbJournal.setBgProgressColor(bg);
        pbJournal.setProgressColor(pg);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        journalDataListener.onPageChanged(position, currentPosition);

        // Keeps the pager's own index in step with the selection; the last-page test below
        // compares against the pager's totalPage that bind set.
        journalPager.currentIndex = position;

        if (position == journalPager.totalPage - 1) {
            journalDataListener.setLastPage(groupIndex, true);
        } else {
            journalDataListener.setLastPage(groupIndex, false);
        }

        updatePageNum(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onOverscroll() {
        // With no cover the gesture is ignored; otherwise the cover chapter goes to the action
        // listener with true and the group index.
        if (coverPage != null) {
            bookActionListener.onChapterClick(journalData, coverPage, true, groupIndex);
        }
    }

    public void bind(int relativeGP, Channel journal, int page) {
        journalData = journal;
        currentPosition = relativeGP;

        Pair<ArrayList<BookLoadEvent>, Integer> pair = getPages(journal);
        ArrayList<BookLoadEvent> pages = pair.first;
        pageCount = pair.second;
        if (pageCount == 0) {
            tvPageNumber.setVisibility(View.GONE);
            pbJournal.setVisibility(View.GONE);
        } else {
            tvPageNumber.setVisibility(View.VISIBLE);
            pbJournal.setVisibility(View.VISIBLE);
            pbJournal.setMax(pageCount);
        }

        // The pager's page total is the adapter's setPages result, not pageCount, so the two can
        // differ when displayCount cuts the list.
        journalPager.totalPage = journalPagerAdapter.setPages(pages);
        journalPager.setCurrentItem(page);

        updatePageNum(page);

        // A single-page journal is marked as on its last page as soon as it is bound.
        if (journalPager.totalPage == 1) {
            journalDataListener.setLastPage(groupIndex, true);
        }
    }
}
