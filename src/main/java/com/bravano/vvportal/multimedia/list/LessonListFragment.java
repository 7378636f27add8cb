/*
 * Puts a full-screen lesson list over the player: show adds it under TAG with a back-stack entry,
 * and onCreateView nests a CourseMediaFragment built from the service's current course and book
 * and the activity's current lesson. As that list's CourseActionListener it hands plays, purchases
 * and login to the hosting MultimediaActivity and downloads to OfflineController, and closes by
 * popping its own entry. While its view exists it refreshes the list on download events from the
 * EventBus.
 */
package com.bravano.vvportal.multimedia.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.download.event.BookDownloadEvent;
import com.bravano.vvportal.download.event.LessonDownloadEvent;
import com.bravano.vvportal.listener.CourseActionListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.fragment.CourseMediaFragment;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.playback.MultimediaService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lesson list of the player, over the player: the course's lessons with their lock, play and
 * download state. A tap plays a lesson; a locked lesson offers the purchase (or the login, for a
 * trial), as the lesson rows decide.
 */
public class LessonListFragment extends BaseFragment implements CourseActionListener {

    public static final String TAG = "FRAG_MULTIMEDIA_LESSON_LIST";

    private MultimediaActivity activity;
    private CourseMediaFragment list;

    public static LessonListFragment newInstance() {
        return new LessonListFragment();
    }

    /** Shows the list over the player in the container. */
    public static void show(FragmentManager fm, int containerId) {
        // The tag check keeps a second call from stacking a second list; commitAllowingStateLoss
        // lets this run after the state was saved, though the change may then be lost on restore.
        if (fm.findFragmentByTag(TAG) == null) {
            fm.beginTransaction().add(containerId, newInstance(), TAG).addToBackStack(TAG).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast ties this fragment to MultimediaActivity hosts; any other activity throws
        // ClassCastException.
        activity = (MultimediaActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The child fragment is placed into this FrameLayout by id, so the layout needs an id of
        // its own.
        root.setId(View.generateViewId());
        root.setBackgroundColor(0xFFFFFFFF);
        // The player below does not get the taps on the list.
        root.setOnTouchListener((v, e) -> true);
        list = CourseMediaFragment.newInstance(MultimediaService.getCourseInfo(), MultimediaService.getCurrentBook(),
                activity.getCurrentLessonId(), false);
        list.setCourseActionListener(this);
        getChildFragmentManager().beginTransaction().replace(root.getId(), list).commit();
        // Registered with the view and unregistered in onDestroyView, so events only refresh the
        // list while its view exists.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void close() {
        // The inclusive pop also removes this fragment's own entry, leaving the player in view.
        getParentFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOK(LessonDownloadEvent event) {
        // Both download handlers only rebind the rows; the event contents are not read.
        if (list != null) list.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookDownloadEvent(BookDownloadEvent event) {
        if (list != null) list.refresh();
    }

    // ---- CourseActionListener ----

    /** A locked lesson: the lesson (where the goods sell single lessons) or the course is offered. */
    @Override
    public void onLockedLessonClick(boolean canBuy, MediaItem2 lesson) {
        // Nothing is offered when the service has no current book.
        Book book = MultimediaService.getCurrentBook();
        if (book != null) {
            activity.offerPurchase(book, lesson);
        }
    }

    /** A lesson past the trial: the user logs in first. */
    @Override
    public void onTrialLockedClick() {
        activity.showLoginPrompt();
    }

    @Override
    public void onCourseLessonClick(Book course, MediaItem2 lesson) {
        // Playing first and then closing the list returns the user to the player with the chosen
        // lesson.
        playLesson(lesson);
        showPlayer();
    }

    @Override
    public void playLesson(MediaItem2 lesson) {
        activity.playLesson(lesson);
    }

    @Override
    public void showPlayer() {
        close();
    }

    @Override
    public void pauseDownload(MediaItem2 lesson) {
        // Downloads are keyed by lessonNo, not by the lesson's id.
        OfflineController.stopLesson(lesson.lessonNo);
        list.refresh();
    }

    @Override
    public void startDownload(MediaItem2 lesson) {
        Book book = MultimediaService.getCurrentBook();
        if (book != null) {
            // Also keyed by lessonNo, together with the book's id and type; nothing starts without
            // a current book.
            OfflineController.downloadLesson(book.id, lesson.lessonNo, book.bookType);
            list.refresh();
        }
    }
}
