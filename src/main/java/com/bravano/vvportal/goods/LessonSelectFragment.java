/*
 * Lets the user pick individual lessons of a course to buy, in pages of up to 100. Arguments
 * deliver the course and the full lesson list; initViews builds the page ranges, the lesson
 * adapter and the filter grid, then seeds the selection and shows the current page. Shared state
 * is the lessons' selected flags, the selectedLessons list kept in step with them, and
 * currentFilterIndex, which chooses the visible page. Both buy buttons hand a lesson list to the
 * host activity through callback.
 */
package com.bravano.vvportal.goods;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.goods.model.FilterModel;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.util.PriceUtil;

import java.util.ArrayList;

public class LessonSelectFragment extends BaseFragment {
    /**
     * Bundle key for the lesson list; the course is stored under the literal key KEY_DATA.
     */
    private static final String KEY_LESSON_LIST = "KEY_LESSON_LIST";


    private Book courseData;
    private ArrayList<MediaItem2> lessonList;

    private Unbinder unbinder;
    /**
     * Host activity, set in onAttachContext and cleared in onDetach; used to close this page and
     * to open the payment page.
     */
    private BaseAppActivity callback;

    @BindView(R.id.tv_lesson_select_filter)
    TextView tvFilter;
    @BindView(R.id.tv_lesson_select_filter_count)
    TextView tvFilterCount;
    @BindView(R.id.rv_lesson_select)
    RecyclerView rv;
    @BindView(R.id.rv_lesson_select_filter)
    RecyclerView rvFilter;
    @BindView(R.id.btn_lesson_select_left)
    View btnLeft;
    @BindView(R.id.btn_lesson_select_right)
    View btnRight;
    @BindView(R.id.tv_lesson_select_selected_count)
    TextView tvSelectedCount;

    private LessonSelectAdapter lessonAdapter;

    /**
     * Position of the visible page in filterGroups; each FilterModel's index equals its position
     * in the list, which the selection code relies on.
     */
    private int currentFilterIndex;
    private ArrayList<FilterModel> filterGroups;

    /**
     * Lessons currently chosen, in click order; it mirrors the selected flags and drives the count
     * and price summary.
     */
    private ArrayList<MediaItem2> selectedLessons = new ArrayList<>();

    /**
     * Unit prices of one lesson, multiplied by the selection count in updateSelectionSummary;
     * discountPrice is 0 when there is no distinct discount.
     */
    private double originalPrice;
    private double discountPrice;
    @BindView(R.id.tv_lesson_select_real_price)
    TextView tvRealPrice;
    @BindView(R.id.tv_lesson_select_ori_price)
    TextView tvOriPrice;
    @BindView(R.id.group_rv_lesson_select_filter)
    View gorupFilter;
    @BindView(R.id.pft_lesson_select)
    PopupFragmentTitle pft;

    private static final int PAGE_SIZE = 100;

    /**
     * Feeds the adapter the lessons of the current page. Range numbers are 1-based and inclusive,
     * so 101~200 copies indices 100 to 199; the last page instead runs to the end of lessonList.
     */
    private void updateLessonList() {
        int size = filterGroups.size();
        ArrayList<MediaItem2> showList = new ArrayList<>();
        // With a single page the whole list is passed as it is.
        if (size == 1) {
            //只有一页
            showList = lessonList;
        } else {
            //有多页
            FilterModel group = filterGroups.get(currentFilterIndex);
            int start = group.startNo;
            int end;
            if (currentFilterIndex == size - 1) {
                end = lessonList.size();
            } else {
                end = group.endNo;
            }
            //编号从1开始，转为下标需要-1
            for (int i = start - 1; i < end; i++) {
                showList.add(lessonList.get(i));
            }
        }

        lessonAdapter.setNewData(showList);
    }


    /**
     * Totals are unit price times count; e.g. 3 lessons at 9.9 give 29.7.
     */
    private void updateSelectionSummary() {
        int count = selectedLessons.size();
        tvSelectedCount.setText(getString(R.string.select_count, count));

        double oPrice = originalPrice * count;
        double dPrice = discountPrice * count;
        //更新价格
        PriceUtil.updatePriceViews(getResources(), tvOriPrice, tvRealPrice, oPrice, dPrice);
    }

    /**
     * Splits the lessons into ranges of PAGE_SIZE, rounding up, and marks the range at
     * currentFilterIndex as selected. For 250 lessons this gives 3 ranges: 1~100, 101~200 and
     * 201~250; for 100 or fewer it gives one range.
     */
    private void buildFilterGroups() {
        int total = lessonList.size();
        int pageCount;
        if (total <= PAGE_SIZE) {
            pageCount = 1;
        } else {
            if (total % PAGE_SIZE == 0) {
                pageCount = total / PAGE_SIZE;
            } else {
                pageCount = total / PAGE_SIZE + 1;
            }
        }

        filterGroups = new ArrayList<>();
        for (int index = 0; index < pageCount; index++) {
            // A single range ends at the lesson count, or at PAGE_SIZE for exactly 100 lessons;
            // with no lessons it is 1~0.
            if (pageCount == 1) {
                if (total < PAGE_SIZE) {
                    filterGroups.add(new FilterModel(1, total, 0));
                } else {
                    filterGroups.add(new FilterModel(1, PAGE_SIZE, 0));
                }
                break;
            }
            int startNo = PAGE_SIZE * index + 1;
            int endNo = startNo + PAGE_SIZE - 1;
            if (startNo == 0) {
                startNo = 1;
            }
            // Clamps the last range to the lesson count.
            if (endNo > total) {
                endNo = total;
            }
            filterGroups.add(new FilterModel(startNo, endNo, index));
        }

        if (!filterGroups.isEmpty()) {
            for (FilterModel m : filterGroups) {
                if (m.index == currentFilterIndex) {
                    m.selected = true;
                } else {
                    m.selected = false;
                }
            }
        }

        updateFilterText();
    }

    /**
     * Shows the current range and how many lessons it holds: the whole list for a single page,
     * endNo - startNo + 1 for the last page (50 for 201~250), and PAGE_SIZE otherwise.
     */
    private void updateFilterText() {
        if (!filterGroups.isEmpty()) {
            int pageCount = filterGroups.size();
            FilterModel filterModel = filterGroups.get(currentFilterIndex);
            int size;
            if (pageCount == 1 || filterModel.index == (pageCount - 1)) {
                if (pageCount == 1) {
                    size = lessonList.size();
                } else {
                    size = filterModel.endNo - filterModel.startNo + 1;
                }
            } else {
                size = PAGE_SIZE;
            }
            tvFilter.setText(filterModel.startNo + "~" + filterModel.endNo);
            tvFilterCount.setText(getString(R.string.select_filter_count, size));
        }
    }

    /**
     * Reads unit prices from the course's period goods, using 0 when there are no goods, then
     * rebuilds selectedLessons from the lessons' selected flags.
     */
    private void loadSelection() {
        originalPrice = (courseData.periodGoods != null) ? courseData.periodGoods.price : 0;
        if (courseData.periodGoods != null && courseData.periodGoods.isPeriodValid()) {
            discountPrice = PriceUtil.calculateDiscount(courseData.periodGoods)[0];
            // A discount equal to the original price is treated as no discount.
            if (discountPrice == originalPrice) {
                discountPrice = 0;
            }
        }
        selectedLessons.clear();
        for (MediaItem2 lesson : lessonList) {
            if (lesson.selected) {
                selectedLessons.add(lesson);
            }
        }
        updateSelectionSummary();
    }

    /**
     * Order matters here: lessonAdapter must exist, and buildFilterGroups must fill filterGroups
     * before the filter adapter is built and before updateLessonList runs.
     */
    private void initViews() {
        //返回
        pft.setPTFReturnCallback(() -> callback.dismissGoodsPay());

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        lessonAdapter = new LessonSelectAdapter(R.layout.holder_lesson_select, null, courseData);
        // Owned lessons ignore clicks; any other lesson toggles its flag, and selectedLessons
        // changes the same way so the summary count stays correct.
        lessonAdapter.setOnItemClickListener((adapter, view, position) -> {
            MediaItem2 item = (MediaItem2) adapter.getItem(position);
            if (item != null && !item.purchased) {
                item.selected = !item.selected;
                adapter.notifyItemChanged(position);

                if (item.selected) {
                    selectedLessons.add(item);
                } else {
                    selectedLessons.remove(item);
                }
                updateSelectionSummary();
            }
        });

        rv.setAdapter(lessonAdapter);

        // Filter ranges are laid out five per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 5);
        rvFilter.setHasFixedSize(true);
        rvFilter.setLayoutManager(manager);

        buildFilterGroups();
        BaseQuickAdapter fAdapter = new LessonSelectFilterAdapter(R.layout.holder_special_detail_filter_month, filterGroups);
        // Tapping the range already shown only closes the panel; tapping another makes it the only
        // selected range and loads its lessons.
        fAdapter.setOnItemClickListener((adapter, view, position) -> {
            FilterModel clickedFilter = (FilterModel) adapter.getItem(position);
            if (clickedFilter != null) {
                if (clickedFilter.selected) {
                    onHideRVFilter();
                } else {
                    for (int i = 0; i < filterGroups.size(); i++) {
                        FilterModel filter = filterGroups.get(i);
                        if (i == position) {
                            filter.selected = true;
                        } else {
                            filter.selected = false;
                        }
                    }
                    currentFilterIndex = position;
                    updateLessonList();
                    updateFilterText();
                    onHideRVFilter();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        rvFilter.setAdapter(fAdapter);

        loadSelection();
        updateLessonList();
    }

    /**
     * The book and the lesson list travel as Serializable arguments and are read back in onCreate.
     */
    public static LessonSelectFragment newInstance(Book data, ArrayList<MediaItem2> lessonList) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA", data);
        args.putSerializable(KEY_LESSON_LIST, lessonList);
        LessonSelectFragment fragment = new LessonSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_select, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Consuming every touch keeps taps from reaching views beneath this page.
        view.setOnTouchListener((v, event) -> true);
        initViews();
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host is the BaseAppActivity whose goods-pay container holds this page.
        callback = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so the selection and current page
        // survive and onCreate runs only once.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            courseData = (Book) bundle.getSerializable("KEY_DATA");
            lessonList = (ArrayList<MediaItem2>) bundle.getSerializable(KEY_LESSON_LIST);
        }
    }

    @Override
    public void onDestroy() {
        // Clears every lesson's selected flag, since loadSelection seeds the selection from these
        // flags.
        for (MediaItem2 item : lessonList) {
            item.selected = false;
        }
        super.onDestroy();
    }

    @OnClick(R.id.btn_lesson_select_filter)
    public void onBtnFilterClick() {
        gorupFilter.setVisibility(gorupFilter.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.group_rv_lesson_select_filter)
    public void onHideRVFilter() {
        gorupFilter.setVisibility(View.GONE);
    }

    @OnClick(R.id.tv_lesson_select_filter_select_all)
    public void onSelectAllClick() {
        // Adds every unowned, unselected lesson on all pages, not just the visible one; the flag
        // check keeps duplicates out of selectedLessons.
        for (MediaItem2 lesson : lessonList) {
            if (!lesson.purchased && !lesson.selected) {
                lesson.selected = true;
                selectedLessons.add(lesson);
            }
        }
        lessonAdapter.notifyDataSetChanged();
        updateSelectionSummary();
    }

    @OnClick(R.id.btn_lesson_select_left)
    public void onLeftClick() {
        // Buys every lesson whose purchased flag is unset, whatever is selected; that flag is
        // written when a row is bound.
        ArrayList<MediaItem2> allCourses = new ArrayList<>();
        for (MediaItem2 lesson : lessonList) {
            if (!lesson.purchased) {
                allCourses.add(lesson);
            }
        }

        callback.showGoodsPay(courseData, allCourses);
    }

    @OnClick(R.id.btn_lesson_select_right)
    public void onRightClick() {
        // Passes the fragment's own selection list to the host.
        callback.showGoodsPay(courseData, selectedLessons);
    }

    @Override
    public void onDestroyView() {
        // After unbinding, all bound view fields are null.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }
}
