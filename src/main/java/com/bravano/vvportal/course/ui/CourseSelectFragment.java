/*
 * Shows a bought course's units as pages of a pager, with a progress bar and title tracking the
 * unit shown, and opens a course menu on top as a child fragment. buildPages turns the course into
 * the unit list and adapter, and runs again whenever the book or course is replaced. That happens
 * on a book event, or after a purchase or login, which reload the book from the server; creation
 * also reloads when the course has neither units nor lessons. Event-bus handlers connect the
 * pages, the menu and the exam screens; they are registered for the life of the view, and the
 * reload subscription is dropped with it.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.download.task.DownloadCallback;
import com.bravano.vvportal.download.task.PositionHolder;
import com.bravano.vvportal.download.task.RangeTask;
import com.bravano.vvportal.download.task.ResourceItem;
import com.bravano.vvportal.download.task.TaskIdHolder;
import com.bravano.vvportal.holder.EnabledHolder;
import com.bravano.vvportal.holder.FlagWrapper;
import com.bravano.vvportal.holder.LessonPlayHolder;
import com.bravano.vvportal.holder.RecordPairHolder;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.pay.PayEvent;
import com.bravano.vvportal.state.CourseStateHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The page of a bought course-card course: its units side by side, one a page, each listing its
 * lessons; a lesson opens its course cards or its media. The course menu (all units and lessons)
 * opens over it, and a choice there turns to that unit.
 */
public class CourseSelectFragment extends BaseFragment implements CourseSelectPageFragment.SelectListener {

    /**
     * Tag by which the menu fragment is added once, found and removed.
     */
    private static final String TAG_MENU = "FRAG_COURSE_SELECT_MENU";

    /** A lesson's stars changed in its exam: the units show them anew when the page comes back. */
    public static boolean starChanged;

    // ---- bound views (CourseSelectFragment_ViewBinding) ----
    public ConstraintLayout rootView;
    public RoundRectProgressBar pb;
    public View pbLoading;
    public TextView tvTop;
    public View btnFav;
    public FlexibleViewPager pager;
    public View loadLeft;
    public View loadRight;
    public TextView tvLoadLeft;
    public TextView tvLoadRight;
    public View mPuppet;
    public int pagerPadding;

    private Unbinder unbinder;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private BaseAppActivity activity;
    private Book book;
    private Course course;
    private int startUnit;
    /**
     * The unit list behind the pager and the progress bar; buildPages refills it and showUnit
     * range-checks indexes against it.
     */
    private final ArrayList<MediaItem> units = new ArrayList<>();

    public static CourseSelectFragment newInstance(Book book, Course course, int startUnit) {
        Bundle args = new Bundle();
        args.putSerializable("book", book);
        args.putSerializable("course", course);
        args.putInt("startUnit", startUnit);
        CourseSelectFragment fragment = new CourseSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        book = (Book) args.getSerializable("book");
        course = (Course) args.getSerializable("course");
        startUnit = args.getInt("startUnit");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course_select, container, false);
        // The bound views are valid only from here until onDestroyView unbinds them.
        unbinder = ButterKnife.bind(this, root);
        pager.setPageMargin(pagerPadding);
        pager.setPullViews(loadLeft, loadRight);
        pager.setOnRefreshListener(new FlexibleViewPager.RefreshListener() {
            @Override
            public void onPullReset() {
                loadLeft.setVisibility(View.INVISIBLE);
                loadRight.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPulling(boolean left, boolean right) {
                // Both pull labels are reset on each pull, and each side's indicator shows only
                // while that side is being pulled.
                tvLoadLeft.setText(R.string.ui1_course_select_first);
                tvLoadRight.setText(R.string.ui1_course_select_last);
                loadLeft.setVisibility(left ? View.VISIBLE : View.INVISIBLE);
                loadRight.setVisibility(right ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public boolean canPullEarlier() {
                return false;
            }

            @Override
            public boolean canPullLater() {
                return false;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the progress bar and title in step with the unit shown.
                showUnit(position);
            }
        });
        // startUnit from the arguments picks the unit shown first; buildPages clamps it to the
        // units that exist.
        buildPages(startUnit);
        EventBus.getDefault().register(this);
        // A course kept on the device without its lessons takes them from the server's course.
        if (course != null && course.menuItems.isEmpty() && course.mediaItems.isEmpty()) {
            // The build above then shows a single unit with no lessons, until the reply fills
            // course.mediaItems and reloadBook rebuilds the pages.
            reloadBook();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before posting, so one change leads to one post even across several
        // resumes.
        if (starChanged) {
            starChanged = false;
            EventBus.getDefault().post(new com.bravano.vvportal.download.task.DownloadHelper());
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering and clearing the reload subscription before unbinding keeps late events
        // and server replies away from views that are being released.
        EventBus.getDefault().unregister(this);
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }

    /** The units as pages: the course menu's units, or one unit of all lessons. */
    private void buildPages(int unitIndex) {
        units.clear();
        // Units come from the course menu when it has any. Otherwise all lessons are wrapped in
        // one unit titled by the course, or by the book if the course has no title. With no course
        // at all, the list stays empty.
        if (course != null && !course.menuItems.isEmpty()) {
            units.addAll(course.menuItems);
        } else if (course != null) {
            MediaItem all = new MediaItem();
            all.title = course.title != null ? course.title : book.name;
            // The course's cards belong to its lessons.
            all.cardId = course.permission.cardId;
            for (com.bravano.vvportal.multimedia.model.MediaItem2 lesson : course.mediaItems) {
                MediaItem row = new MediaItem();
                row.id = lesson.id;
                row.title = lesson.title;
                row.media = lesson;
                all.children.add(row);
            }
            units.add(all);
        }
        // The adapter gets a root item, titled by the book, that holds the units as children; book
        // must be non-null here as in most of this class.
        MediaItem root = new MediaItem();
        root.title = book.name;
        root.children.addAll(units);
        pager.setAdapter(new CourseSelectPagerAdapter(getChildFragmentManager(), root, book, this));
        // The maximum is at least 1, so the bar keeps a valid range on an empty course.
        pb.setMax(Math.max(1, units.size()));
        // Clamps the requested unit: with 3 units, 7 becomes 2 and -1 becomes 0; with no units the
        // index is 0, and showUnit ignores it.
        int index = Math.max(0, Math.min(unitIndex, units.size() - 1));
        pager.setCurrentItem(index, false);
        showUnit(index);
    }

    private void showUnit(int index) {
        // Progress is 1-based: the third unit (index 2) shows as 3 of the unit count.
        if (index < 0 || index >= units.size()) return;
        pb.setProgress(index + 1);
        tvTop.setText(units.get(index).title);
    }

    // ---- buttons ----

    /** The user's favourite cards of this course. */
    public void onFavClick() {
        openCards(true);
    }

    public void onMenuClick() {
        // The tag check keeps a second tap from stacking another menu; commitAllowingStateLoss
        // lets the add go through even after the state is saved, though the change may then be
        // lost on restore.
        if (getChildFragmentManager().findFragmentByTag(TAG_MENU) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container_course_select_menu,
                            CourseDetailMenuFragment.newSelectInstance(book, course, null, false), TAG_MENU)
                    .commitAllowingStateLoss();
        }
    }

    public void onReturnClick() {
        // Order matters: an open menu is closed first. Only with no menu does return leave the
        // page, by resetting the BookStoreActivity session or else by popping the parent's back
        // stack.
        if (isListOnTop()) {
            goBack();
        } else if (activity instanceof BookStoreActivity) {
            ((BookStoreActivity) activity).resetSessionState();
        } else {
            getParentFragmentManager().popBackStack();
        }
    }

    /** Whether the course menu is open over the units. */
    public boolean isListOnTop() {
        // isAdded guards the child fragment manager, which throws when the fragment is not
        // attached.
        return isAdded() && getChildFragmentManager().findFragmentByTag(TAG_MENU) != null;
    }

    /** Closes the course menu. */
    public void goBack() {
        if (!isAdded()) return;
        Fragment menu = getChildFragmentManager().findFragmentByTag(TAG_MENU);
        if (menu != null) {
            getChildFragmentManager().beginTransaction().remove(menu).commitAllowingStateLoss();
        }
    }

    private void openCards(boolean favouritesOnly) {
        Intent intent = new Intent(activity, CourseCardActivity.class);
        // a1 carries the current time in whole seconds as text, a8 falls back to 0 without a
        // course, and a12 carries whether only favourites are wanted.
        intent.putExtra("a1", String.valueOf(System.currentTimeMillis() / 1000L));
        intent.putExtra("a6", book.id);
        intent.putExtra("a8", course != null ? course.permission.cardId : 0);
        intent.putExtra("a9", String.valueOf(book.companyId));
        intent.putExtra("a10", book.companyIdentifier);
        intent.putExtra("a11", book.identifier);
        intent.putExtra("a12", favouritesOnly);
        startActivity(intent);
    }

    // ---- SelectListener ----

    /** A locked lesson: a guest logs in first; otherwise the course is offered for purchase. */
    @Override
    public void onLockedLessonClick(MediaItem lesson, int courseState) {
        // With no course, a lock other than the login state does nothing; the pay offer gets its
        // own copy of the lesson list.
        if (courseState == CourseStateHelper.STATE_LOGIN) {
            activity.showLoginPrompt();
        } else if (course != null) {
            activity.showGoodsPay(book, new ArrayList<>(course.mediaItems));
        }
    }

    // ---- events ----

    /** A lesson of a unit with cards: its cards open. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenCardAct(ResourceItem item) {
        // Any ResourceItem event opens all the cards of the course; the item itself is not read.
        openCards(false);
    }

    /** A unit chosen in the course menu: the menu closes and the unit shows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectUnitClick(RangeTask task) {
        // The menu closes first, then the pager jumps to unit task.start without animation, and
        // task.end is posted on in a TaskIdHolder.
        goBack();
        pager.setCurrentItem(task.start, false);
        EventBus.getDefault().post(new TaskIdHolder(task.end));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseMenuReturnClick(DownloadCallback event) {
        goBack();
    }

    /** The exam of a lesson asks for the next lesson: the unit shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenNextLesson(PositionHolder holder) {
        // Posts the index after the given one: position 3 becomes TaskIdHolder(4).
        EventBus.getDefault().post(new TaskIdHolder(holder.getPosition() + 1));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExamExit(LessonPlayHolder holder) {
        // Refreshes the progress bar and title for the unit still shown.
        showUnit(pager.getCurrentItem());
    }

    /** Go on where the user left the cards (or start again). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueClickEvent(EnabledHolder holder) {
        if (!holder.enabled) {
            // Only enabled false moves back to the first unit; enabled true leaves the pager where
            // it is.
            pager.setCurrentItem(0, false);
        }
    }

    /** The reading records arrived: the units show the progress anew. */
    @Subscribe
    public void onRecordPullSuccess(RecordPairHolder holder) {
        // Without a threadMode this runs on the posting thread, so it moves to the UI thread; a
        // null activity means the fragment is detached, and nothing is shown.
        if (getActivity() != null) getActivity().runOnUiThread(() -> showUnit(pager.getCurrentItem()));
    }

    /** The course's book was read again (its purchase state may have changed). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBookInfo(FlagWrapper wrapper) {
        // Only an event for this same book id is taken. The course is replaced only when the event
        // carries one, and the pages are rebuilt at the unit now shown.
        if (wrapper.flag != null && wrapper.flag.book != null && wrapper.flag.book.id == book.id) {
            book = wrapper.flag.book;
            if (wrapper.flag.course != null) course = wrapper.flag.course;
            buildPages(pager.getCurrentItem());
        }
    }

    /** A purchase: the book is read again from the server, which decides what is bought. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PayEvent event) {
        // Purchases of other books are ignored.
        if (event.bookId == book.id) reloadBook();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        // Any login reloads the book, just as a purchase of this book does.
        reloadBook();
    }

    private void reloadBook() {
        // The request runs on the io scheduler and is added to disposables, so onDestroyView
        // cancels it.
        disposables.add(ApiRequest.single("book/info", ApiRequest.params("id", book.id, "identifier", book.identifier))
                .subscribeOn(Schedulers.io())
                .map(pair -> {
                    // Only a reply whose code is 1 is read. Its body then gives the book, and its
                    // permission object, if present, replaces the course's permission here on the
                    // io thread. Any other reply keeps the current book.
                    JSONObject data = ApiRequest.code(pair.first) == 1 ? ApiRequest.root(pair.first).optJSONObject("body") : null;
                    if (course != null && data != null && data.optJSONObject("permission") != null) {
                        course.permission = JsonModels.read(Course.Permission.class, data.optJSONObject("permission"));
                    }
                    return data == null ? book : JsonModels.read(Book.class, data);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    // Back on the main thread, a course still without units or lessons takes the
                    // loaded book's lessons, and the pages are rebuilt at the current unit. A
                    // failed request is only logged, and the page stays as it was.
                    book = loaded;
                    if (course != null && course.menuItems.isEmpty() && course.mediaItems.isEmpty()) {
                        course.mediaItems = loaded.lessons;
                    }
                    buildPages(pager.getCurrentItem());
                }, LogFiles::logError));
    }
}
