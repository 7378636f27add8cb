/*
 * Charts one baby growth measure (height, weight or head) against reference min, median and max
 * curves, and offers a button that opens content for the current entry. onCreate reads the
 * arguments that newInstance stored. onCreateView parses the boy or girl reference array and the
 * measurements on an io thread, then setupChart builds the data sets on the main thread and shows
 * the chart. The button path looks the entry up in two local databases, falls back to a network
 * fetch when that yields nothing, and opens the first item. All Rx subscriptions go into one
 * CompositeDisposable that onDestroyView clears before unbinding the views.
 */
package com.bravano.vvportal.baby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.model.BabyMeasurement;
import com.bravano.vvportal.baby.event.PageReturnEvent;
import com.bravano.vvportal.browser.ServiceLauncher;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.exception.DataAccessException;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.session.UserSession;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper2;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class BabyGRViewFragment extends BaseFragment {
    /**
     * Picks both which measurement of each record is plotted and which ';' group of each reference
     * row is parsed.
     */
    public enum GrowthType {HEIGHT, HEAD, WEIGHT}

    /**
     * Bundle keys that pair newInstance with the reads in onCreate.
     */
    private static final String KEY_DATA = "KEY_DATA";
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_RECORD = "KEY_RECORD";

    @BindView(R.id.pft_gr_view)
    PopupFragmentTitle pft;
    @BindView(R.id.tv_gr_view_label)
    TextView tv;
    @BindView(R.id.chart_gr_view)
    BabyChart mLineChart;

    @BindColor(R.color.c_fd6a88)
    int mainColor;
    @BindColor(R.color.c_fef0f3)
    int secondColor;

    /**
     * Set in onAttachContext and used for runOnUiThread and user messages, including from
     * io-thread callbacks.
     */
    private BaseAppActivity activity;
    private Unbinder unbinder;
    private CompositeDisposable disposables;

    private String recordData;
    private GrowthType growthType;
    /**
     * Measurements from the arguments; buildUserLine reads every entry of this list.
     */
    private List<BabyMeasurement> records;

    /**
     * Chart series built on the io thread by loadStandardData and read by setupChart, which only
     * runs after that work completes, so no lock is needed.
     */
    private ArrayList<Entry> userLine;
    private ArrayList<Entry> maxLine;
    private ArrayList<Entry> midLine;
    private ArrayList<Entry> minLine;

    /**
     * The return action posts a PageReturnEvent on the EventBus instead of removing the fragment
     * here.
     */
    private void initTitleAndText() {
        pft.setDefaultStyle();
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new PageReturnEvent("1")));

        tv.setText(recordData);
    }

    /**
     * The cast needs an ArrayList; any other List implementation throws ClassCastException. The
     * elements must be Parcelable to go into the Bundle.
     */
    public static BabyGRViewFragment newInstance(String recordData, List<BabyMeasurement> records, GrowthType growthType) {
        Bundle args = new Bundle();
        args.putString(KEY_DATA, recordData);
        args.putSerializable(KEY_TYPE, growthType);
        args.putParcelableArrayList(KEY_RECORD, (ArrayList) records);
        BabyGRViewFragment fragment = new BabyGRViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when no fragment has the tag; commit schedules the removal instead of running
     * it at once.
     */
    public static void removeFragment(FragmentManager manager, String tag) {
        BabyGRViewFragment fragment = (BabyGRViewFragment) manager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = FragmentHelper2.beginTransaction(manager);
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Adds only when the tag is free, so a repeat call with new data keeps the existing fragment
     * and its old arguments.
     */
    public static void addFragment(FragmentManager manager, String tag, @IdRes int viewId, String recordData, List<BabyMeasurement> records, GrowthType growthType) {
        BabyGRViewFragment fragment = (BabyGRViewFragment) manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = BabyGRViewFragment.newInstance(recordData, records, growthType);
            FragmentTransaction transaction = FragmentHelper2.beginTransaction(manager);
            transaction.add(viewId, fragment, tag);
            transaction.commit();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment transaction attaches the view.
        View view = inflater.inflate(R.layout.fragment_baby_gr_view, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Returning true consumes every touch on the root, so it never reaches views beneath the
        // fragment, and each touch also clears focus.
        view.setOnTouchListener((v, event) -> {
            closeOverlays();
            return true;
        });

        initTitleAndText();

        // Kept invisible until setupChart has given the chart its data.
        mLineChart.setVisibility(View.INVISIBLE);

        // Make data in non-ui
        Disposable d = Completable.create(e -> {
            // Runs on the io thread. Any exception here, including a malformed reference row,
            // reaches the error handler below.
            loadStandardData();

            e.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setupChart, e -> {
                    // After any failure the chart stays invisible, and the user gets the
                    // login-required prompt.
                    LogFiles.logError(e);
                    activity.showLoginRequired();
                });

        // Collected so onDestroyView can dispose it; otherwise setupChart could run after the views are
        // unbound.
        disposables.add(d);

        return view;
    }

    private void closeOverlays() {
        ClickGuard.clearFocus(activity);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host activity must be a BaseAppActivity, or this cast throws.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // The "" default covers both a missing key and a stored null, so the label never gets
            // null.
            recordData = arg.getString(KEY_DATA, "");
            growthType = (GrowthType) arg.getSerializable(KEY_TYPE);
            records = arg.getParcelableArrayList(KEY_RECORD);
        }

        // Created here, before onCreateView, so the subscriptions made there have a container.
        // clear() in onDestroyView leaves it usable if the view is created again.
        disposables = new CompositeDisposable();
    }

    @OnClick(R.id.btn_gr_view)
    public void onBtnClick() {
        // Second guard on top of the debouncing listener set in the view binding.
        if(ClickGuard.isFastClick()) return;

        Pair<Integer, String> pair = UserSession.getCurrentEntry();

        // Both a real id (not -1) and a non-empty name are needed; otherwise the
        // feature-unavailable message is shown.
        if (pair.first != -1 && !TextUtils.isEmpty(pair.second)) {
            // Both databases are opened for the lookup, and the finally block closes both even
            // when the query throws.
            Disposable d = Single.create((SingleOnSubscribe<ChapterInfo>) e -> {
                DatabaseConnection db = DatabaseManager.getInstance().openDatabase();
                DbConnection db2 = CourseDatabase.getInstance().openDatabase();
                try {
                    ChapterInfo pc = BookDao.getInstance().getSeriesData(db, db2, pair.first, false, false, null, false, 0);
                    e.onSuccess(pc);
                } catch (DataAccessException e1) {
                    // The database error is replaced by an IllegalStateException, so the
                    // subscriber sees a null result and takes the fallback branch.
                    e.onError(new IllegalStateException());
                    e1.printStackTrace();
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                    CourseDatabase.getInstance().closeDatabase();
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe((chapterInfo, e) -> {
                        if (chapterInfo != null && chapterInfo.items != null && !chapterInfo.items.isEmpty()) {
                            activity.runOnUiThread(() -> openFirstContent(chapterInfo));
                        } else {
                            loadRecordAndOpen(pair);
                        }
                    });

            disposables.add(d);

        } else {
            popBackOnUiThread();
        }
    }

    /**
     * Shows the feature-unavailable message on the UI thread; does nothing if the activity was
     * never attached.
     */
    private void popBackOnUiThread() {
        if (activity != null) {
            activity.runOnUiThread(() -> activity.showFeatureUnavailable());
        }
    }

    private void loadRecordAndOpen(Pair<Integer, String> pair) {
        // With no network there is nothing to fetch, so the user is told the feature is
        // unavailable.
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                disposables.add(NetworkUtils.fetchNews(pair.first, pair.second).subscribe((res, e2) -> {
                    // Only a non-null response is processed; otherwise this callback does nothing.
                    if (res != null) {
                        DatabaseConnection db = DatabaseManager.getInstance().openDatabase();
                        DbConnection db2 = CourseDatabase.getInstance().openDatabase();
                        try {
                            ContentPosition position = ActionLogger.parseResponse(db, db2, (String) res.first, false);

                            // Only sortOrder 1 saves the book info and opens the content; any
                            // other value shows the unavailable message.
                            if (position.sortOrder == 1) {

                                BookDao.getInstance().saveBookInfo(db, position.location, true);

                                // Copied into a local so the null check and the posted call use
                                // the same reference.
                                Activity act = activity;
                                if (act != null) {
                                    act.runOnUiThread(() -> openFirstContent(position.location));
                                }

                            } else {
                                popBackOnUiThread();
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            popBackOnUiThread();

                        } finally {
                            DatabaseManager.getInstance().closeDatabase();
                            CourseDatabase.getInstance().closeDatabase();
                        }
                    }
                }));
            } catch (Exception e1) {
                e1.printStackTrace();
                popBackOnUiThread();
            }
        } else {
            popBackOnUiThread();
        }
    }

    /**
     * Each x is monthAge plus percentile; a record is plotted only if its value for the chosen
     * type is positive. Example: monthAge 3, percentile 0.5 and heightCm 61.2 on the HEIGHT chart
     * give Entry(3.5, 61.2), while a record with heightCm 0 is skipped.
     */
    private void buildUserLine() {
        userLine = new ArrayList<>();
        int count = records.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                BabyMeasurement r = records.get(i);
                float age = r.monthAge + r.percentile;
                if (growthType == GrowthType.HEIGHT && r.heightCm > 0) {
                    userLine.add(new Entry(age, (float) r.heightCm));
                } else if (growthType == GrowthType.WEIGHT && r.weightKg > 0) {
                    userLine.add(new Entry(age, (float) r.weightKg));
                } else if (growthType == GrowthType.HEAD && r.headCm > 0) {
                    userLine.add(new Entry(age, (float) r.headCm));
                }
            }
        }

        // The line chart draws points in list order, so records that arrive in any order are
        // sorted by x first.
        Collections.sort(userLine, (e1, e2) -> Float.compare(e1.getX(), e2.getX()));
    }

    /**
     * With no baby profile no reference array is chosen, so the three reference lists are not
     * built; the user line is always rebuilt.
     */
    private void loadStandardData() {
        String[] data = null;
        BabyInfo babyProfile = BaseApplication.instance.babyProfile;
        if (babyProfile != null) {
            if (babyProfile.isBoy()) {
                data = getResources().getStringArray(R.array.baby_growth_boy);
            } else {
                data = getResources().getStringArray(R.array.baby_growth_girl);
            }
        }

        if (data != null) parseStandardData(growthType, data);

        buildUserLine();
    }

    /**
     * The max set is filled with secondColor down to a bound given by the min set, which shades
     * the reference band. Both edge lines are transparent, so only the fill shows.
     */
    private void setupChart() {
        setChartLabel();
        LineDataSet dataSet1 = new LineDataSet(userLine, "userData");
        // user data line set
        dataSet1.setCircleColor(mainColor);
        dataSet1.setDrawCircleHole(false);
        dataSet1.setDrawValues(false);
        dataSet1.setColor(mainColor);
        dataSet1.setHighlightEnabled(false);
        dataSet1.setLabel("baby");
        dataSet1.setLineWidth(1.5f);

        // max line set
        LineDataSet dataSet = new LineDataSet(maxLine, "max");
        dataSet.setColor(Color.TRANSPARENT);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setFillColor(secondColor);
        dataSet.setDrawFilled(true);
        dataSet.setFillAlpha(180);

        // min line set
        LineDataSet dataSet2 = new LineDataSet(minLine, "min");
        dataSet2.setColor(Color.TRANSPARENT);
        dataSet2.setDrawCircles(false);
        dataSet2.setDrawValues(false);
        dataSet2.setHighlightEnabled(false);

        // set chart data source
        dataSet.setFillFormatter(new BabyChart.ChartDataSource(dataSet2));

        // standard mid line set
        LineDataSet dataSet3 = new LineDataSet(midLine, "mid");
        dataSet3.setColor(mainColor);
        dataSet3.setDrawCircles(false);
        dataSet3.setDrawValues(false);
        dataSet3.setHighlightEnabled(false);
        // 20-unit dashes with 20-unit gaps and phase 0 mark the median as a reference, not as
        // data.
        dataSet3.enableDashedLine(20f, 20f, 0f);

        // When there are no user points, only the three reference sets are charted. Otherwise the
        // user set is added last, after the reference sets.
        LineData data = userLine == null || userLine.isEmpty() ?
                new LineData(dataSet, dataSet2, dataSet3) :
                new LineData(dataSet, dataSet2, dataSet3, dataSet1);

        mLineChart.setData(data);
        mLineChart.invalidate();
        mLineChart.setVisibility(View.VISIBLE);
    }

    /**
     * Only WEIGHT gets the kg label; HEIGHT and HEAD both use the cm label.
     */
    private void setChartLabel() {
        int labelId = R.string.baby_info_cm2;
        switch (growthType) {
            case WEIGHT:
                labelId = R.string.baby_info_kg2;
                break;
        }
        mLineChart.setLabelTop(labelId);
    }

    /**
     * Each array item is one row, and its index becomes x on the same axis as the record ages. The
     * row is split on ';' into groups 0 (height), 1 (weight) and 2 (head). Example: on WEIGHT, row
     * 3 with second group "5.1,6.4,7.9" adds min (3, 5.1), mid (3, 6.4) and max (3, 7.9).
     */
    private void parseStandardData(GrowthType growthType, String[] data) {
        maxLine = new ArrayList<>();
        midLine = new ArrayList<>();
        minLine = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            String[] lineDatas = data[i].split(";");
            String targetLine;
            if (growthType == GrowthType.HEIGHT) {
                targetLine = lineDatas[0];
            } else if (growthType == GrowthType.WEIGHT) {
                targetLine = lineDatas[1];
            } else {
                targetLine = lineDatas[2];
            }

            parseStandardLine(targetLine, i, maxLine, midLine, minLine);
        }
    }

    /**
     * Each group holds three comma-separated numbers in min, mid, max order; a short or
     * non-numeric group throws.
     */
    private void parseStandardLine(String d, float index, List<Entry> maxLine, List<Entry> midLine, List<Entry> minLine) {
        String[] datas = d.split(",");
        minLine.add(new Entry(index, Float.parseFloat(datas[0])));
        midLine.add(new Entry(index, Float.parseFloat(datas[1])));
        maxLine.add(new Entry(index, Float.parseFloat(datas[2])));
    }

    /**
     * Opens only the first item. Standalone items get -1 for the id and type and no event; the
     * others pass the item id, type and the event itself. The user id comes from
     * BaseApplication.instance.userInfo.
     */
    private void openFirstContent(ChapterInfo chapterInfo) {
        if (chapterInfo == null || chapterInfo.items == null || chapterInfo.items.isEmpty()) {
            return;
        }

        BookLoadEvent bookLoadEvent = chapterInfo.items.get(0);
        String bookName = bookLoadEvent.name;
        if (bookLoadEvent.isStandalone()) {
            String newBookPath = ServiceLauncher.buildServiceUrl(bookName, -1, BaseApplication.instance.userInfo.id);
            ServiceLauncher.openBrowser(activity, newBookPath, -1, -1, null);
        } else {
            String newBookPath = ServiceLauncher.buildServiceUrl(bookName, bookLoadEvent.itemId, BaseApplication.instance.userInfo.id);
            ServiceLauncher.openBrowser(activity, newBookPath, bookLoadEvent.itemId, bookLoadEvent.itemType, bookLoadEvent);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing before unbind stops pending callbacks from reaching views that are about to be
        // nulled.
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }
}
