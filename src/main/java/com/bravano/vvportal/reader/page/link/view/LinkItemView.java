/*
 * Places a tap area over one link of a page, decides what a tap does, and draws the area's state.
 * Binding looks up the link's question in the viewer state's question bank and notes the page with
 * QuestionCheckUtil. The view is then laid out from the first media entry, the viewer's page
 * origin and scale, and the scroll offset kept by PageItem. A tap either posts a
 * QuestionClickEvent or goes to the activity's media playback. The media service later calls
 * showMedia, which embeds link-type-7 videos in the area and opens other videos full screen.
 */
package com.bravano.vvportal.reader.page.link.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.reader.page.QuestionCheckUtil;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.viewer.questionbank.data.bean.AnswerRecord;
import com.bravano.vvportal.viewer.questionbank.event.QuestionClickEvent;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;
import com.bravano.vvportal.viewer.video.view.VideoLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * The tap area of one link of a book page. Its rectangle comes with the link's first media
 * entry (KEY_X, KEY_Y, KEY_WIDTH, KEY_HEIGHT, in page pixels) and is laid over the page as the
 * viewer shows it. A tap plays or opens the link's media through the viewer, or, for a link to a
 * question of the book's question bank (action 8), opens the question. While the link's media
 * plays the area is highlighted; in question-check mode an answered question shows whether its
 * answer is right.
 */
public class LinkItemView extends PageItem {

    /** Action of a link that opens a question of the book's question bank (by id). */
    private static final int ACTION_QUESTION = 8;
    /** Action of a page's background music. */
    private static final int ACTION_BACKGROUND_AUDIO = 4;
    /** Type of a link whose video plays within the page, scaled with it. */
    private static final int LINK_EMBEDDED_VIDEO = 7;

    /** Told when the play state of a background-music link changes. */
    public interface LinkListener {
        /**
         * Called only when the play state of a background-audio link changes; the activity must
         * implement this interface.
         */
        void updateMusicButton(boolean playing);
    }

    /** The link's rectangle in page pixels. */
    public float linkX;
    public float linkY;
    public float linkWidth;
    public float linkHeight;
    /** The rectangle on the page as shown at scale 1 (page offset and display scale applied). */
    public float itemLeft;
    public float itemTop;
    public float itemWidth;
    public float itemHeight;
    /** The question the link opens; null for other links. */
    public QuestionObj question;

    private ViewGroup container;
    /**
     * Created on the first embedded play and reused for later plays of the same view.
     */
    private EmbedVideoLayout mEmbedVideoLayout;
    /**
     * Set through QuestionCheckUtil.highlightBlank; it draws the same outline as playing.
     */
    private boolean blankHighlighted;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinkItemView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this call the outline would never be drawn.
        setWillNotDraw(false);
        // Outline only, 3 px wide; onDraw insets the rectangle by half the stroke so the line
        // stays inside the view.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
    }

    public void bindToContainer(LinkInfo linkInfo, BookActivity activity, ViewerState state, boolean secondPage, ViewGroup container) {
        this.container = container;
        // Null for links that are not question links, or when the bank has no matching question.
        question = findQuestion(linkInfo, state);
        if (question != null) {
            // Records the page, so the toolbar's check button shows on it after a page turn.
            QuestionCheckUtil.notePage(linkInfo.pageNo);
        }
        bind(linkInfo, activity, state, secondPage);
    }

    public void bindInContainer(LinkInfo linkInfo, BookActivity activity, ViewerState state, boolean secondPage, ViewGroup container) {
        // Behaves exactly like bindToContainer.
        bindToContainer(linkInfo, activity, state, secondPage, container);
    }

    public EmbedVideoLayout getmEmbedVideoLayout() {
        return mEmbedVideoLayout;
    }

    private static QuestionObj findQuestion(LinkInfo linkInfo, ViewerState state) {
        // Links with action 8 carry the question id as text in actionValue; if the bank has no
        // such id, question stays null and a tap goes to media playback.
        if (linkInfo.actionType != ACTION_QUESTION || state.questionBank == null) return null;
        for (QuestionObj q : state.questionBank) {
            // Compares as strings: questionId 57 matches actionValue "57" but not "057".
            if (String.valueOf(q.questionId).equals(linkInfo.actionValue)) {
                return q;
            }
        }
        return null;
    }

    @Override
    public void refreshLayout() {
        // Before bind there is nothing to place.
        if (linkInfo == null || viewerState == null) return;
        // Only the first media entry carries the rectangle; without one, every coordinate falls
        // back to 0.
        HashMap<String, String> area = linkInfo.mediaList != null && !linkInfo.mediaList.isEmpty()
                ? linkInfo.mediaList.get(0) : null;
        linkX = number(area, "KEY_X");
        linkY = number(area, "KEY_Y");
        linkWidth = number(area, "KEY_WIDTH");
        linkHeight = number(area, "KEY_HEIGHT");
        // A scale of 0 or less is treated as 1, so an unset scale still gives a visible area.
        float scale = viewerState.scale > 0 ? viewerState.scale : 1f;
        // On a spread the second page starts where the first ends.
        float pageLeft = viewerState.pageLeft + (secondPage ? viewerState.pageWidth : 0);
        // Example: pageLeft 100, pageTop 40, scale 0.5, KEY_X 200, KEY_Y 300, KEY_WIDTH 80 and
        // KEY_HEIGHT 60 give itemLeft 200, itemTop 190 and a size of 40 by 30.
        itemLeft = pageLeft + linkX * scale;
        itemTop = viewerState.pageTop + linkY * scale;
        itemWidth = linkWidth * scale;
        itemHeight = linkHeight * scale;
        // Sizes are truncated to whole pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) itemWidth, (int) itemHeight);
        // The scroll offset is added only to the margins, so itemLeft and itemTop stay relative to
        // the viewer's page origin.
        lp.leftMargin = (int) itemLeft + scrollLeft;
        lp.topMargin = (int) itemTop + scrollTop;
        setLayoutParams(lp);
    }

    private static float number(HashMap<String, String> map, String key) {
        // Missing or unparseable values count as 0.
        if (map == null || map.get(key) == null) return 0;
        try {
            return Float.parseFloat(map.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Keeps the embedded content of a zoomed page at the page's scale. */
    public void scaleContent(float scale, float translateX, float translateY, int left, int top) {
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.setPivotX(0);
            mEmbedVideoLayout.setPivotY(0);
            mEmbedVideoLayout.requestLayout();
        }
    }

    @Override
    protected void onLinkClick() {
        // A question link never plays media; the tap hands the question and this view to whoever
        // handles QuestionClickEvent.
        if (question != null) {
            EventBus.getDefault().post(new QuestionClickEvent(question, this));
        } else if (activity != null) {
            // The activity decides what plays; this view's outline follows later through
            // updatePlayState.
            activity.playMediaItem(this, linkInfo);
        }
    }

    /**
     * Shows the link's video (the media service asks for it): in the link's area when the video is
     * embedded in the page (link type 7), otherwise full screen.
     */
    public void showMedia() {
        if (linkInfo.mediaList == null || linkInfo.mediaList.isEmpty()) return;
        HashMap<String, String> media = linkInfo.mediaList.get(0);
        // A url entry wins over a book file; a file name is resolved under the book's files.
        String source = media.get("url");
        if (source == null && media.get("KEY_FILE_NAME") != null) {
            source = FilePaths.getBookFilePath(viewerState.bookId, media.get("KEY_FILE_NAME"));
        }
        // Without a source, nothing is shown.
        if (source == null) return;
        if (linkInfo.linkType != LINK_EMBEDDED_VIDEO) {
            openFullScreen(media, source);
            return;
        }
        // The embedded player fills the whole link area and is reused on later calls.
        if (mEmbedVideoLayout == null) {
            mEmbedVideoLayout = new EmbedVideoLayout(getContext());
            addView(mEmbedVideoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mEmbedVideoLayout.play(source);
    }

    /**
     * PDFVideoActivity plays the video (a book file, or else its url) in a player that the media
     * service holds for it, and reports the play state back to the service when it closes.
     */
    private void openFullScreen(HashMap<String, String> media, String source) {
        activity.openRecordedPosition(new VideoLayout(activity));
        Intent intent = new Intent(activity, PDFVideoActivity.class);
        intent.putExtra("KEY_BOOK_ID", viewerState.bookId);
        intent.putExtra("KEY_LINK_ID", linkInfo.linkId);
        intent.putExtra("KEY_MEDIA_ID", (int) number(media, "KEY_MEDIA_ID"));
        // The same source is passed as both the local and the network path.
        intent.putExtra("KEY_VIDEO_LOCAL_PATH", source);
        intent.putExtra("KEY_VIDEO_NTE_PATH", source);
        intent.putExtra("KEY_PDF_VIDEO_ZOOM", true);
        intent.putExtra("KEY_PLAY_STATE", 1);
        activity.startActivity(intent);
    }

    @Override
    protected void setPlaying(boolean playing) {
        // Computed before super changes the field, so the music button is told only about a real
        // change.
        boolean changed = this.playing != playing;
        super.setPlaying(playing);
        // The cast relies on the activity implementing LinkListener.
        if (changed && linkInfo != null && linkInfo.actionType == ACTION_BACKGROUND_AUDIO && activity != null) {
            ((LinkListener) activity).updateMusicButton(playing);
        }
    }

    /** The answers of the book, keyed by question id; created when the first one is given. */
    public HashMap<String, AnswerRecord> viewerStateAnswers() {
        // Without a viewer state there is nowhere to keep answers.
        if (viewerState == null) return null;
        if (viewerState.answerMap == null) {
            viewerState.answerMap = new HashMap<>();
        }
        return viewerState.answerMap;
    }

    /** The question's blank is highlighted while its answer is being typed. */
    public void setBlankHighlighted(boolean highlighted) {
        blankHighlighted = highlighted;
        // Redraws so onDraw picks up the new highlight.
        invalidate();
    }

    @Override
    public void release() {
        // The embedded player is stopped before the base class clears the play state.
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.release();
        }
        super.release();
    }

    @Override
    public void pause() {
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.pause();
        }
        super.pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = 0;
        // Playing or a highlighted blank takes priority over the answer colour.
        if (playing || blankHighlighted) {
            color = Color.argb(160, 0x33, 0x99, 0xFF);
        } else if (question != null && QuestionCheckUtil.isChecking()) {
            // Looked up with the same string key that commitAnswer stores under.
            AnswerRecord answer = viewerState.answerMap == null ? null
                    : viewerState.answerMap.get(String.valueOf(question.questionId));
            if (answer != null) {
                // One colour for a correct answer and another for a wrong one; an unanswered
                // question draws nothing.
                color = answer.correct ? Color.rgb(0x2E, 0xB8, 0x4B) : Color.rgb(0xE5, 0x39, 0x35);
            }
        }
        // Colour 0 means no outline is drawn.
        if (color != 0) {
            paint.setColor(color);
            // Inset by half the 3 px stroke, so the whole line stays inside the view's bounds.
            canvas.drawRect(1.5f, 1.5f, getWidth() - 1.5f, getHeight() - 1.5f, paint);
        }
    }
}
