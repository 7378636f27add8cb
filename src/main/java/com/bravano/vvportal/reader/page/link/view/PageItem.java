/*
 * Base class for the views laid over a page's links. bind stores the link, activity and viewer
 * state, then asks the subclass to lay itself out; the scroll callbacks update the offset and lay
 * the view out again. The play flag is never decided here: updatePlayState compares the activity's
 * current media link with this view's link, and start, resume, onPageVisible and onReused all go
 * through it. handleClick tests a tap against the view's bounds and calls onLinkClick.
 */
package com.bravano.vvportal.reader.page.link.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;

/**
 * A view laid over a book page for one of its links. It knows its link and the viewer, follows
 * the page when it scrolls, takes the taps that fall on it and mirrors the play state of the
 * link's media, which the viewer's media service owns.
 */
public abstract class PageItem extends FrameLayout {

    public LinkInfo linkInfo;
    protected BookActivity activity;
    protected ViewerState viewerState;
    /** The link lies on the second (right) page of a spread. */
    protected boolean secondPage;
    /**
     * Mirrors whether the viewer's current media is this link; it changes only through setPlaying,
     * which also redraws.
     */
    protected boolean playing;
    protected boolean dragging;
    /** Offset of the page within its container, followed while the page scrolls. */
    protected int scrollLeft;
    protected int scrollTop;

    public PageItem(Context context) {
        super(context);
    }

    public void bind(LinkInfo linkInfo, BookActivity activity, ViewerState viewerState, boolean secondPage) {
        this.linkInfo = linkInfo;
        this.activity = activity;
        this.viewerState = viewerState;
        this.secondPage = secondPage;
        // Layout runs after every field is set, because refreshLayout reads them.
        refreshLayout();
    }

    /** Places the view over its link for the page's current size and position. */
    public abstract void refreshLayout();

    /** Redraws the view for its current state. */
    public void refresh() {
        invalidate();
    }

    /** The view was moved to a new page view of the same link: it takes up the play state again. */
    public void onReused() {
        updatePlayState();
    }

    /** Playing when the viewer's current media is this link. */
    public void updatePlayState() {
        if (activity == null || linkInfo == null) return;
        LinkInfo current = activity.getCurrentMediaState();
        // Uses LinkInfo.equals, so a match needs only the same page id and link id.
        setPlaying(current != null && current.equals(linkInfo));
    }

    protected void setPlaying(boolean playing) {
        this.playing = playing;
        refresh();
    }

    public void start() {
        updatePlayState();
    }

    public void onPageVisible() {
        updatePlayState();
    }

    /**
     * The media service reports the state of the link's media after the view was rebuilt
     * (playState 1 playing).
     */
    public void restoreState(int playState, int playPosition, boolean bottom) {
        // Any state other than 1 clears the play flag.
        setPlaying(playState == 1);
    }

    public void pause() {
        // Only a playing view pauses the activity's audio, so pausing an idle view leaves other
        // media running.
        if (playing && activity != null) {
            activity.pauseAudio();
        }
        setPlaying(false);
    }

    public void resume() {
        updatePlayState();
    }

    public void stop() {
        setPlaying(false);
    }

    public void release() {
        stop();
    }

    public void destroy() {
        release();
        // Cleared after release, so later calls such as updatePlayState return early.
        activity = null;
    }

    /** Back to the state of a freshly bound view. */
    public void reset() {
        dragging = false;
        setPlaying(false);
    }

    /** The page lies at (left, top) in its container now. */
    public void onScroll(int left, int top) {
        // Sets an absolute offset that replaces the previous one; onPageScroll adds to it instead.
        scrollLeft = left;
        scrollTop = top;
        refreshLayout();
    }

    /** The page moved by (dX, dY). */
    public void onPageScroll(int dX, int dY) {
        // Example: an offset of (10, 0) moved by (-4, 6) becomes (6, 6).
        scrollLeft += dX;
        scrollTop += dY;
        refreshLayout();
    }

    /** While the page is dragged, taps are not taken. */
    public void setDraggingStatus(boolean dragging) {
        this.dragging = dragging;
    }

    /** Takes a tap at (x, y) in the page's coordinates when it falls on this view. */
    public boolean handleTouch(float x, float y) {
        return handleClick(x, y);
    }

    public boolean handleClick(float x, float y) {
        // A hidden view, a view without a link, or a page being dragged never takes the tap.
        if (dragging || getVisibility() != VISIBLE || linkInfo == null) return false;
        // Edges count as inside; x and y are compared directly with the view's position in its
        // parent, so they must be in the same coordinates.
        if (x >= getLeft() && x <= getRight() && y >= getTop() && y <= getBottom()) {
            onLinkClick();
            return true;
        }
        return false;
    }

    /** What a tap on the link does. */
    protected abstract void onLinkClick();
}
