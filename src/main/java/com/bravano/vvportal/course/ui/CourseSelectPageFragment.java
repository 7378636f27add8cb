/*
 * Shows the lessons of one course unit as a list of titles and decides what a tap does. onCreate
 * unpacks the unit and book that newInstance put in the arguments and fills lessons. The adapter
 * binds each title and fades it when isOpen reports the lesson locked. A tap goes through
 * openLesson, which computes the course state from the book again each time. Bus events only
 * redraw or scroll the list, and the fragment is registered with the bus only between onCreateView
 * and onDestroyView.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.download.ContentLauncher;
import com.bravano.vvportal.download.task.DownloadHelper;
import com.bravano.vvportal.download.task.DownloadInfo;
import com.bravano.vvportal.download.task.ResourceItem;
import com.bravano.vvportal.download.task.TaskIdHolder;
import com.bravano.vvportal.holder.LessonPlayHolder;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.pay.PayEvent;
import com.bravano.vvportal.state.CourseStateHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit of a bought course-card course: its lessons. A lesson opens its course cards when the
 * unit has cards, else its media. A lesson the course's state keeps locked (past the free
 * lessons of a course not open to the user) goes to the {@link SelectListener} instead.
 */
public class CourseSelectPageFragment extends BaseFragment {

    /** Card resource of a lesson (ResourceItem.type). */
    public static final int RESOURCE_CARD = 1;

    /** Told of a locked lesson. */
    public interface SelectListener {
        /**
         * Receives the tapped lesson and the course state computed for the book at tap time, so
         * the receiver can act on that state.
         */
        void onLockedLessonClick(MediaItem lesson, int courseState);
    }

    /**
     * The unit's index in the course screen, passed as the first value of every ResourceItem this
     * page posts.
     */
    private int position;
    private MediaItem unit;
    private Book book;
    /**
     * Optional; while it is null, a tap on a locked lesson does nothing.
     */
    private SelectListener listener;
    private RecyclerView list;
    /**
     * The rows of the list. It is filled once in onCreate, and the adapter and openLesson both
     * index into it.
     */
    private final List<MediaItem> lessons = new ArrayList<>();

    /**
     * Unit and book travel as Serializable arguments, so a fragment rebuilt from its Bundle gets
     * them back. The listener is not in the Bundle and must be set again with setListener after
     * such a rebuild.
     */
    public static CourseSelectPageFragment newInstance(int position, MediaItem unit, Book book) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("unit", unit);
        args.putSerializable("book", book);
        CourseSelectPageFragment fragment = new CourseSelectPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        position = args.getInt("position");
        unit = (MediaItem) args.getSerializable("unit");
        book = (Book) args.getSerializable("book");
        // Cleared first so a repeated onCreate on the same instance does not add the rows twice. A
        // unit with no children is treated as its own single lesson, so it still shows one row.
        lessons.clear();
        if (unit.children.isEmpty()) {
            lessons.add(unit);
        } else {
            lessons.addAll(unit.children);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new LessonAdapter());
        // Registered here so events arrive only once list exists; onDestroyView unregisters to
        // keep the pair balanced.
        EventBus.getDefault().register(this);
        return list;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** Open when the course is open to the user, or the lesson is one of the free ones. */
    private boolean isOpen(MediaItem lesson, int state) {
        // Example: with freeOrder 3, a lesson whose media order is 2 or 3 is open in any state,
        // while order 4 is open only in STATE_OPEN. A lesson without media is open only in
        // STATE_OPEN.
        return state == CourseStateHelper.STATE_OPEN || (lesson.media != null && lesson.media.order <= book.freeOrder);
    }

    private void openLesson(int index) {
        MediaItem lesson = lessons.get(index);
        // Computed on each tap rather than cached, so a state changed by a purchase or login
        // applies without rebuilding the page.
        int state = CourseStateHelper.getCourseState(book, book.bookType, book.getSourceType());
        if (!isOpen(lesson, state)) {
            if (listener != null) listener.onLockedLessonClick(lesson, state);
            return;
        }
        // Card units hand the lesson to whatever subscribes to ResourceItem, and other units
        // launch the lesson's media directly. A lesson in a non-card unit that has no media does
        // nothing.
        if (unit.isCardAvailable()) {
            // The course screen opens the unit's cards at this lesson.
            EventBus.getDefault().post(new ResourceItem(position, index, lesson.media, book, RESOURCE_CARD,
                    lesson.title, unit.cardId));
        } else if (lesson.media != null) {
            // The lesson's own order is passed, not its index in this list.
            ContentLauncher.launch(getActivity(), lesson.media, book, lesson.media.type, -1, lesson.order, false);
        }
    }

    private void refresh() {
        // A full redraw rebinds every row, and each bind reads the course state again, so the
        // fading follows the latest state.
        if (list != null && list.getAdapter() != null) list.getAdapter().notifyDataSetChanged();
    }

    /**
     * The events below serve only as signals: their contents are ignored and each one just redraws
     * the rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStarDataReady(DownloadHelper event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExamExit(LessonPlayHolder event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCCAFinish(DownloadInfo event) {
        refresh();
    }

    /**
     * A purchase went through: the course screen reloads the book (the purchase is the
     * server's to confirm) and the unit pages are built anew with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PayEvent event) {
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        refresh();
    }

    /** The course screen asks the unit to show a lesson (by its index in the unit). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchFirstViewPosition(TaskIdHolder holder) {
        // The task id is read as a lesson index. Values outside the list are ignored, so the
        // scroll stays within the rows.
        int index = holder.getTaskId();
        if (list != null && index >= 0 && index < lessons.size()) {
            list.scrollToPosition(index);
        }
    }

    /**
     * Binds one row per lesson with the platform's one-line list item layout. The holder keeps no
     * fields, so text1 is looked up on every bind.
     */
    private class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaItem lesson = lessons.get(position);
            TextView text = holder.itemView.findViewById(android.R.id.text1);
            text.setText(lesson.title);
            int state = CourseStateHelper.getCourseState(book, book.bookType, book.getSourceType());
            // Locked lessons are shown faded; a tap on them still goes to the listener.
            text.setAlpha(isOpen(lesson, state) ? 1f : 0.4f);
            // The position is read at click time rather than captured at bind time, so the tap
            // maps to the lesson the row shows after later changes.
            holder.itemView.setOnClickListener(v -> openLesson(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return lessons.size();
        }
    }
}
