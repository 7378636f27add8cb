/*
 * Lists a course's lessons in a RecyclerView built from a tree of menu items. onCreate reads the
 * course, book, lesson to scroll to and mode from the arguments and fills menu from the course;
 * bindData can later replace menu with wrapped lessons. MenuAdapter.rebuild flattens menu into
 * rows, descending into every open unit, and every change runs it again. Unit rows get a
 * FolderViewHolder that reports taps back here; lesson rows get a LessonViewHolder holding the
 * action listener.
 */
package com.bravano.vvportal.multimedia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.listener.CourseActionListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.recyclerview.viewholder.FolderViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.LessonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The lesson list of a course (the media tab of a book's detail page): the course menu with its
 * units, which open and close, and its lessons, whose rows show the lock, play and download
 * state and hand taps to the {@link CourseActionListener}.
 */
public class CourseMediaFragment extends BaseFragment implements FolderViewHolder.FolderClickListener {

    private static final int TYPE_FOLDER = 1;
    private static final int TYPE_LESSON = 2;

    private Course course;
    private Book book;
    /**
     * Read from the arguments; 0 or below means no scroll, see scrollToLesson.
     */
    private int scrollToLessonId;
    private boolean courseMode;
    /**
     * Each LessonViewHolder captures this when it is created, so it must be set before the list
     * builds its rows; later changes don't reach holders already made.
     */
    private CourseActionListener actionListener;

    private RecyclerView list;
    private final MenuAdapter adapter = new MenuAdapter();
    /** The menu's top rows; a unit's rows follow it while it is open. */
    private final List<MediaItem> menu = new ArrayList<>();

    /**
     * @param scrollToLessonId the lesson to scroll to once shown; -1 for none
     * @param courseMode       taps open the course page for the lesson instead of playing it
     */
    public static CourseMediaFragment newInstance(Course course, Book book, int scrollToLessonId, boolean courseMode) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_COURSE", course);
        args.putSerializable("KEY_BOOK", book);
        args.putInt("KEY_LESSON_ID", scrollToLessonId);
        args.putBoolean("KEY_COURSE_MODE", courseMode);
        CourseMediaFragment fragment = new CourseMediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCourseActionListener(CourseActionListener listener) {
        actionListener = listener;
    }

    /** Shows the lessons of the book (its detail's related lessons) in place of the course menu. */
    public void bindData(Book book, ArrayList<MediaItem2> lessons) {
        this.book = book;
        // Replacing menu drops the course's menu and its open units; a bindData call before
        // onCreate is lost, since buildMenu clears menu again there.
        menu.clear();
        for (MediaItem2 lesson : lessons) {
            menu.add(wrap(lesson));
        }
        adapter.rebuild();
    }

    /** The lessons' states changed (played, downloaded): the rows are bound again. */
    public void refresh() {
        adapter.rebuild();
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        course = (Course) args.getSerializable("KEY_COURSE");
        book = (Book) args.getSerializable("KEY_BOOK");
        scrollToLessonId = args.getInt("KEY_LESSON_ID", -1);
        courseMode = args.getBoolean("KEY_COURSE_MODE");
        // The menu is built once per fragment instance, before any view exists, so onCreateView
        // only has to flatten it.
        buildMenu();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (RecyclerView) inflater.inflate(R.layout.fragment_course_media, container, false);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        // Rebuilt on every new view so the rows match the open units before scrollToLesson
        // searches them.
        adapter.rebuild();
        scrollToLesson();
        return list;
    }

    @Override
    public void onFolderClick(MediaItem folder) {
        // The flag lives on the MediaItem itself, the same object held in course.menuItems, so the
        // open state survives rebuilds and is shared with that Course instance.
        folder.expanded = !folder.expanded;
        adapter.rebuild();
    }

    /** The course menu when the course has one, otherwise one row per lesson. */
    private void buildMenu() {
        menu.clear();
        // Without a course the menu stays empty and, unless bindData is called, no rows are shown.
        if (course == null) return;
        // A course with menu items shows them, units and all; only a course with none falls back
        // to a flat list of its lessons. Example: 0 menu items and 5 media items give 5 lesson
        // rows.
        if (!course.menuItems.isEmpty()) {
            menu.addAll(course.menuItems);
        } else {
            for (MediaItem2 lesson : course.mediaItems) {
                menu.add(wrap(lesson));
            }
        }
    }

    /**
     * Makes a lesson row: id and bookId are copied, the name becomes the title, and media keeps
     * the lesson itself, which scrollToLesson matches on.
     */
    private static MediaItem wrap(MediaItem2 lesson) {
        MediaItem row = new MediaItem();
        row.id = lesson.id;
        row.bookId = lesson.bookId;
        row.title = lesson.name;
        row.media = lesson;
        return row;
    }

    private void scrollToLesson() {
        if (scrollToLessonId <= 0) return;
        // Only visible rows are searched: a lesson inside a closed unit is not found and the list
        // stays where it is.
        List<MediaItem> rows = adapter.rows;
        for (int i = 0; i < rows.size(); i++) {
            MediaItem row = rows.get(i);
            // Rows without media are skipped; the first row whose lesson id matches wins.
            if (row.media != null && row.media.id == scrollToLessonId) {
                list.scrollToPosition(i);
                return;
            }
        }
    }

    /** The visible rows: the menu with the rows of each open unit below it. */
    private class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The flattened rows; cleared and rebuilt from menu on every change.
         */
        private final List<MediaItem> rows = new ArrayList<>();

        void rebuild() {
            rows.clear();
            for (MediaItem item : menu) {
                add(item);
            }
            notifyDataSetChanged();
        }

        /**
         * Depth-first: a unit is followed directly by its children, and an open child unit by its
         * own children in turn. Example: open unit U with lessons L1 and L2, then closed unit V,
         * gives rows U, L1, L2, V.
         */
        private void add(MediaItem item) {
            rows.add(item);
            if (item.isUnit() && item.expanded) {
                for (MediaItem child : item.children) {
                    add(child);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The type follows isUnit alone, so a unit without children still gets a folder row.
            return rows.get(position).isUnit() ? TYPE_FOLDER : TYPE_LESSON;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int space = getResources().getDimensionPixelSize(R.dimen.space_normal);
            if (viewType == TYPE_FOLDER) {
                View v = inflater.inflate(R.layout.holder_course_media_folder, parent, false);
                return new FolderViewHolder(v, courseMode, CourseMediaFragment.this, space, space, space * 2);
            }
            View v = inflater.inflate(R.layout.holder_course_media_lesson, parent, false);
            return new LessonViewHolder(v, courseMode, actionListener, space, space, space * 2);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaItem item = rows.get(position);
            if (holder instanceof FolderViewHolder) {
                ((FolderViewHolder) holder).bindFolder(item, book, course);
            } else {
                // Only the final row of the whole list is flagged as last, not the last lesson of
                // each unit.
                boolean last = position == rows.size() - 1;
                ((LessonViewHolder) holder).bind(item, book, course, last);
            }
        }

        @Override
        public int getItemCount() {
            // Without the book the lock state of a lesson can't be known, so nothing is listed.
            return book == null ? 0 : rows.size();
        }
    }
}
