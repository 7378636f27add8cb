/*
 * Shows one course-card page as HTML, in one web view or in two side by side when expanded. On
 * view creation the page registers on the event bus and asks its CourseCardActivity for content by
 * position and card style; the content comes back through events. Every live page receives every
 * event, so each handler filters on the page's own position. Other events ask for the content
 * again, pause or resume the web views by the selected position, or pass a turn-page link on to
 * the activity.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.coursedata.card.model.PageRange;
import com.bravano.vvportal.coursedata.event.PageLoadedEvent;
import com.bravano.vvportal.download.task.DownloadTask;
import com.bravano.vvportal.download.task.SourceHolder;
import com.bravano.vvportal.download.task.TaskCode;
import com.bravano.vvportal.holder.CountHolder;
import com.bravano.vvportal.lesson.event.ContentReadyEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page of the course cards: the card's HTML in a web view (two facing pages when the cards
 * are shown two at a time). The card screen loads the content; the page shows it once it is there.
 */
public class CourseCardFragment extends BaseFragment {

    /**
     * Index of this page in the card pager, which every event handler compares against.
     */
    private int position;
    private int cardStyle;
    /**
     * True means two facing web views; when false, secondPage stays null.
     */
    private boolean expanded;
    private CourseCardActivity activity;
    private WebView firstPage;
    private WebView secondPage;

    public static CourseCardFragment newInstance(int position, PageRange range, int cardStyle, boolean expanded) {
        Bundle args = new Bundle();
        // The range stays with the card screen (getPageRange), which has it for every position.
        args.putInt("position", position);
        args.putInt("cardStyle", cardStyle);
        args.putBoolean("expanded", expanded);
        CourseCardFragment fragment = new CourseCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a CourseCardActivity; any other host makes this cast throw.
        activity = (CourseCardActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        position = args.getInt("position");
        cardStyle = args.getInt("cardStyle");
        expanded = args.getBoolean("expanded");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.HORIZONTAL);
        firstPage = new WebView(inflater.getContext());
        // Zero width with weight 1 gives each web view an equal share of the row: all of it when
        // alone, half of it beside secondPage.
        root.addView(firstPage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        if (expanded) {
            secondPage = new WebView(inflater.getContext());
            root.addView(secondPage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Registration comes before requestPage, so a page event posted in reply at once still
        // reaches this page.
        EventBus.getDefault().register(this);
        activity.requestPage(position, cardStyle);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps the handlers away from web views that are about to be
        // destroyed.
        EventBus.getDefault().unregister(this);
        firstPage.destroy();
        if (secondPage != null) secondPage.destroy();
        super.onDestroyView();
    }

    private static void show(WebView view, String html) {
        // secondPage is null on a single page, so second-page HTML is dropped there; the HTML is
        // loaded from a string as UTF-8 with no base URL given.
        if (view != null && html != null) {
            view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /** The content of a page arrived; this page takes its own. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageLoaded(PageLoadedEvent event) {
        if (event.pageIndex != position) return;
        show(firstPage, event.firstPage);
        show(secondPage, event.secondPage);
    }

    /** The card's content file is on the device: this page's part is read from it. */
    @Subscribe
    public void onDetailZipDownload(DownloadTask task) {
        // The loader reports the page index in startOffset.
        if (task.startOffset != position || activity == null) return;
        // Without a threadMode this runs on the posting thread. The range comes from the activity,
        // and a null range for this position means nothing is loaded.
        PageRange range = activity.getPageRange(position);
        if (range != null) {
            activity.getPageLoader().loadPageContent(task.file, task.params, range, position);
        }
    }

    /** The card content changed: the page asks for it again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentReady(ContentReadyEvent event) {
        // Asks again exactly as on view creation; the answer arrives through onPageLoaded.
        activity.requestPage(position, cardStyle);
    }

    /** Only the page shown runs its page scripts. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageSelect(TaskCode code) {
        // Every page gets the selected position: the page whose position matches resumes its web
        // views and the rest pause theirs.
        if (code.code == position) {
            firstPage.onResume();
            if (secondPage != null) secondPage.onResume();
        } else {
            firstPage.onPause();
            if (secondPage != null) secondPage.onPause();
        }
    }

    /** The page's layout changed: it is shown anew. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebPageStateChange(SourceHolder holder) {
        activity.requestPage(position, cardStyle);
    }

    /** A link of this page asks for the next card. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnClick(CountHolder holder) {
        // Only the page whose position matches the count forwards the click, so one tap turns one
        // card even with several pages alive.
        if (holder.count == position) {
            activity.onTurnPageClick();
        }
    }
}
