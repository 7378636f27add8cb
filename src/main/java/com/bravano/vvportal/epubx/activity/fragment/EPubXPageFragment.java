/*
 * One page of the reader's pager: a web view for one chapter, a presenter that drives it, overlay
 * bars for the chapter title and page numbers, and a full-screen image viewer. The arguments from
 * newInstance carry the chapter number, draw flag and serialized reader state into the presenter,
 * which is built once per fragment instance. Reader-wide changes arrive as EventBus events, and
 * every registered page fragment receives each one. Handlers compare the event's chapter with the
 * presenter's current chapter and forward only on a match or in the next-chapter case. The
 * ShareCallback methods update the title, the page numbers and the image view.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.epubx.activity.EPubXActivityHost;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterNotes;
import com.bravano.vvportal.epubx.activity.state.EPubXState;
import com.bravano.vvportal.epubx.activity.view.ReaderPageView;
import com.bravano.vvportal.epubx.activity.view.ReaderWebView;
import com.bravano.vvportal.epubx.util.PinchImageView;
import com.bravano.vvportal.epub.event.ActivityEvent;
import com.bravano.vvportal.epub.event.CancelEditNoteEvent;
import com.bravano.vvportal.epub.event.DeleteNoteEvent;
import com.bravano.vvportal.epub.event.FinishNoteEvent;
import com.bravano.vvportal.epub.event.HideActionModeEvent;
import com.bravano.vvportal.epub.event.NoteEvent;
import com.bravano.vvportal.epub.event.NoteMenuClickedEvent;
import com.bravano.vvportal.epub.event.SearchResetEvent;
import com.bravano.vvportal.epub.event.ShowBookPageEvent;
import com.bravano.vvportal.epub.event.SwitchTurnPageKindEvent;
import com.bravano.vvportal.epub.event.SwitchWebviewAudioEvent;
import com.bravano.vvportal.epub.event.TurnPageEvent;
import com.bravano.vvportal.epub.event.VolumeTurnPageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EPubXPageFragment extends BaseFragment implements ShareCallback {

    /**
     * Created in code rather than in the layout, so one web view can outlive a view hierarchy and
     * be moved into the next.
     */
    public ReaderWebView pageView;

    @BindView(R.id.chapter_name2)
    public TextView mChapterNameView;
    @BindView(R.id.page_num_left2)
    public TextView mPageNumViewL;
    @BindView(R.id.page_num_right2)
    public TextView mPageNumViewR;
    @BindView(R.id.show_webimage_imageview2)
    public PinchImageView mImageView;
    @BindView(R.id.top2)
    public RelativeLayout mChapterNameTop2;
    @BindView(R.id.bottom2)
    public RelativeLayout mPageNumBootom2;

    /**
     * Set in onAttachContext and cleared in onDetach; it is passed to the presenter when the
     * presenter is built.
     */
    private Context context;
    private EPubXActivityHost host;

    private Unbinder unbinder;

    /**
     * Built on the first onCreateView and destroyed and cleared by releaseViews during onDestroy.
     */
    ReaderPageView presenter = null;

    /**
     * Runs from onDestroy. After it, the null checks in clearPageNumbers, onProgress and onClose
     * treat the fragment as torn down.
     */
    private void releaseViews() {
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        if (mChapterNameView != null) {
            mChapterNameView = null;
        }
        if (mPageNumViewL != null) {
            mPageNumViewL = null;
        }
        if (mPageNumViewR != null) {
            mPageNumViewR = null;
        }
        if (mImageView != null) {
            mImageView = null;
        }
    }

    /**
     * Keeps the inputs in the argument bundle so they return when the system re-creates the
     * fragment. EPubXState goes in as a Serializable and is cast back when read.
     */
    public static Fragment newInstance(EPubXState epubState, boolean switchDraw, int chapterNum) {
        Fragment fragment = new EPubXPageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("switchDraw", switchDraw);
        bundle.putInt("chapterNum", chapterNum);
        bundle.putSerializable("epubState", epubState);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void addPageView(ViewGroup root) {
        // Uses the application context, so the web view does not hold the activity itself.
        pageView = new ReaderWebView(getActivity().getApplicationContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Colour 0 is fully transparent, so whatever lies behind the page shows through.
        pageView.setBackgroundColor(0);
        // Index 0 puts the page below the title bar, the page-number bar and the image viewer from
        // the layout, which then draw on top of it.
        root.addView(pageView, 0, layoutParams);
    }

    public void clearPageNumbers() {
        // Does nothing once the views have been unbound or released.
        if (mPageNumViewL == null || mPageNumViewR == null) return;
        mPageNumViewL.setText("");
        mPageNumViewR.setText("");
    }

    @Override
    public void onClose() {
        // Acts only while the image viewer is showing. It hides the viewer and brings back the two
        // bars that onImage hid.
        if (mImageView != null && mImageView.getVisibility() == View.VISIBLE) {
            mImageView .setVisibility(View.INVISIBLE);
            mChapterNameTop2.setVisibility(View.VISIBLE);
            mPageNumBootom2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_epubx_page, container, false);
        unbinder = ButterKnife.bind(this , root);

        // The presenter survives while the fragment instance is kept, so its web view is created
        // once and moved into each new layout.
        if (presenter == null) {
            Bundle arguments = getArguments();
            boolean switchDraw = arguments.getBoolean("switchDraw");
            int chapterNum = arguments.getInt("chapterNum");
            EPubXState epubState = (EPubXState) arguments.getSerializable("epubState");

            // First creation: the web view goes into this layout, and the presenter is built from
            // the argument values and the context and host saved at attach time.
            addPageView(root);
            presenter = new ReaderPageView(context, host, pageView, epubState, switchDraw, chapterNum);
            presenter.setReaderFragment(this);
        } else if (pageView != null) {
            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            // So the kept web view is detached from the old layout before it joins the new one.
            ViewGroup oldParent = (ViewGroup) pageView.getParent();
            if (oldParent != null) {
                oldParent.removeView(pageView);
            }
            root.addView(pageView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mImageView != null) {
            // A tap on the enlarged image closes it through onClose.
            mImageView.setOnClickListener(v -> {
                onClose();
            });
        }

        return root;
    }

    @Override
    public void onImage(Bitmap bitmap) {
        // Posts the work to the UI thread, so the callback may be invoked from any thread. The
        // image hides both bars until onClose restores them.
        getActivity().runOnUiThread(() -> {
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
            mChapterNameTop2.setVisibility(View.INVISIBLE);
            mPageNumBootom2.setVisibility(View.INVISIBLE);
        });

    }

    @Override
    public void onText(String jChapterTitle) {
        mChapterNameView.setText(jChapterTitle);
    }

    @Override
    public void onProgress(boolean twoSlides, int page, int pageTotal) {
        // A page total of zero or less, or labels that are already gone, leaves the numbers as
        // they are.
        boolean valid = pageTotal > 0 && mPageNumViewL != null && mPageNumViewR != null;
        if (!valid) return;

        if (twoSlides) {
            // Two-page example: page 5 of 20 shows 4/20 on the left and 5/20 on the right. Page 0
            // or 1 is raised to 1 and shows 0/20 and 1/20.
            int left = page;
            if (page < 2) {
                left = 1;
            }
            mPageNumViewL.setText(left - 1 + "/" + pageTotal);
            mPageNumViewR.setText(left  + "/" + pageTotal);
        } else {
            // Single-page example: page 0 of 20 is shown as 1/20. Only the left label stays
            // visible, and the right one is set to GONE so it takes no space.
            int left = page;
            if (page < 1) {
                left = 1;
            }
            mPageNumViewL.setText(left  + "/" + pageTotal);
            mPageNumViewL.setVisibility(View.VISIBLE);
            mPageNumViewR.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        this.context = context;
        // The hosting activity must implement EPubXActivityHost, or this cast throws
        // ClassCastException.
        host = (EPubXActivityHost) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered at creation and unregistered in onDestroy, so handlers run only while the presenter
        // exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearSearchHighLight(SearchResetEvent event) {
        // Clears the highlighting only when the event asks for it.
        if (event.shouldClear()) {
            presenter.clearSearch("");
        }
    }

    @Override
    public void onDestroy() {
        // Handlers run in MAIN mode and onDestroy runs on the main thread. So no handler can run
        // between releasing the presenter and unregistering.
        releaseViews();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        // Type 1 passes the event value to scheduleMeasure, and type 2 changes the font colour.
        // Types 3 to 5 change the layout and reset the page numbers first.
        int type = event.getType();
        if (type == 1) {
            int value = event.getValue();
            presenter.scheduleMeasure(value);
        } else if (type == 2) {
            String color = event.getColor();
            presenter.changeFontColor2(color);
        } else if (type == 3 || type == 4 || type == 5) {
            clearPageNumbers();

            // Picks the presenter mode from the chapter. With an event for chapter 7, a presenter
            // on 7 gets 4, one on 6 gets 2, and any other gets 1.
            int thisChapter = event.getChapterNum();
            int currentChapter = presenter.getCurrentChapter();

            if (thisChapter == currentChapter) {
                presenter.setModeAndPage(4);
            } else if (thisChapter - 1 == currentChapter) {
                presenter.setModeAndPage(2);
            } else {
                presenter.setModeAndPage(1);
            }

            if (type == 3) {
                int textSize = event.getTextSize();
                presenter.setFontSize2(false, textSize);
            } else if (type == 4) {
                float lineSpace = event.getLineSpace();
                presenter.setLineSpacing(lineSpace);
            } else {
                String fontName = event.getFontName();
                presenter.setFontFamily2(-1, fontName);
                // A font family change returns here and skips the scheduleMeasure(300) that size
                // and spacing changes end with.
                return;
            }
            presenter.scheduleMeasure(300);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelEditNoteEvent(CancelEditNoteEvent event) {
        // Every page fragment receives this event from the note editor's cancel. Only the fragment
        // showing that chapter acts, and only when isTrueDel is set; a plain cancel keeps the
        // note.
        if (event.isTrueDel()) {
            int chapterNumber = event.getChapterNum();
            if (chapterNumber == presenter.getCurrentChapter()) {
                String altTag = event.getAltTag();
                presenter.removeNote(chapterNumber, altTag);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteNoteEvent(DeleteNoteEvent event) {
        // Posted by the note dialog's delete. Only the fragment whose presenter shows that chapter
        // removes the note tagged altTag.
        int chapterNumber = event.getChapterNum();
        if (chapterNumber == presenter.getCurrentChapter()) {
            String altTag = event.getAltTag();
            presenter.removeNote(chapterNumber, altTag);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishNoteEvent(FinishNoteEvent event) {
        // Posted by the note editor's finish. The matching fragment applies the note style for
        // altTag.
        if (event.getChapterNum() == presenter.getCurrentChapter()) {
            String altTag = event.getAltTag();
            presenter.applyNoteStyle(altTag);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideActionModeEvent(HideActionModeEvent event) {
        if (event.getChapterNum() == presenter.getCurrentChapter()) {
            presenter.clearWebViewLayer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteMenuClickedEvent(NoteMenuClickedEvent event) {
        if (event.getChapterNum() == presenter.getCurrentChapter()) {
            presenter.handleNoteMenu(event.getMenuId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBookPageEvent(ShowBookPageEvent event) {
        int visiblePageText = event.getVisiblePageText();
        int currentChapter = presenter.getCurrentChapter();
        int visiblePageAudio = event.getVisiblePageAudio();
        // Only the audio page from the event is passed on as progress.
        presenter.recordProgress(visiblePageAudio);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchTurnPageKind(SwitchTurnPageKindEvent event) {
        int kind = event.getKind();
        // Forwarded to every page fragment whatever its chapter.
        presenter.setNavSource(kind);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchWebviewAudioEvent(SwitchWebviewAudioEvent event) {
        int evtChapter = event.getChapterNum();
        int currentChapter = presenter.getCurrentChapter();
        // Action 1 loads a blank page only on the matching fragment, with no refresh. Action 2
        // refreshes only the matching fragment. Action 3 blanks every other fragment and refreshes
        // the matching one. Any other action does nothing.
        if (event.getAction() == 1) {
            if (evtChapter == currentChapter) {
                presenter.loadBlankPageIfNeeded();
            }
            return;
        } else if (event.getAction() == 2) {
            if (evtChapter != currentChapter) return;
        } else if (event.getAction() == 3) {
            if (evtChapter != currentChapter) {
                presenter.loadBlankPage();
                return;
            }
        } else {
            return;
        }
        presenter.refreshPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncBookNoteEvent(NoteEvent event) {
        List<ChapterNotes> list = event.getNotes();
        // An empty list is ignored, so the notes already shown stay. The list itself must not be
        // null.
        if (!list.isEmpty()) {
            presenter.setNotes(list);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTurnPageEvent(TurnPageEvent event) {
        int chapterNum = event.getChapterNum();
        int itemPos = event.getItemPos();
        String markTitle = event.getMarkTitle();
        int mark = event.getMark();
        boolean fromScroll = event.isFromScroll();
        boolean fromNote = event.isFromNote();
        int currentChapter = this.presenter.getCurrentChapter();
        // For a note jump, the matching chapter goes to the note's tag. A fragment on the chapter
        // just before gets the end tag with mark 2, and any other fragment gets the start tag with
        // mark 1.
        if (fromNote) {
            if (chapterNum == currentChapter) {
                this.presenter.handleAltTag(mark, markTitle, true);
            } else if (chapterNum - 1 == currentChapter) {
                this.presenter.handleAltTag(2, "epubx_alt_end" , false);
            } else {
                this.presenter.handleAltTag(1 , "epubx_alt_start" ,false);
            }
        } else if (chapterNum == currentChapter) {
            // markTitle must not be null on this path. A title jumps by tag; an empty title jumps
            // by mark and item position.
            if (!markTitle.isEmpty()) {
                this.presenter.handleAltTag(mark, markTitle ,false);
            } else {
                this.presenter.jumpToPage(mark, itemPos, fromScroll);
            }
        } else if (chapterNum - 1 == currentChapter) {
            // On the chapter just before the target, it jumps to the last page count unless mark
            // is 1 or the page is already at or past it. Example: page 3 of 10 with mark 2 calls
            // jumpToPage(2, 10, ...); page 10 of 10 does nothing.
            int current = this.presenter.getCurrentPage();
            int total = this.presenter.getPageCount();
            if (mark != 1 && current < total) {
                this.presenter.jumpToPage(mark, total, fromScroll);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeTurnPageEvent(VolumeTurnPageEvent event) {
        // Only the fragment showing the event's chapter turns the page.
        if (event.getChapterNum() == presenter.getCurrentChapter()) {
            int pos = event.getPosition();
            presenter.turnPage2(pos);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. The presenter and web view stay and are moved into the
        // next layout by onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        // Clears what onAttachContext set, so the fragment keeps no reference to the detached
        // activity.
        context = null;
        host = null;
        super.onDetach();
    }

}
