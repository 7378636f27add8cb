/*
 * Shows a baby's growth records in a dialog list and lets the user add, edit, delete and chart
 * them through child pages placed in container_gr. Records are read from the local database on an
 * io thread and handed back through a BabyLocalDataEvent, which the main-thread subscriber turns
 * into adapter data. If the first read yields nothing, a network fetch runs and then the database
 * is read again with fromDB false, so the fetch is not repeated. Deletes go to the network first
 * and then through ActionLogger; the loading flag blocks overlapping deletes, and the profile's
 * latest measurement is kept equal to the last row.
 */
package com.bravano.vvportal.baby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.baby.event.BabyInfoEvent;
import com.bravano.vvportal.baby.event.DatePickerOpenEvent;
import com.bravano.vvportal.baby.event.KeyboardDismissEvent;
import com.bravano.vvportal.baby.event.BabyLocalDataEvent;
import com.bravano.vvportal.baby.event.PageReturnEvent;
import com.bravano.vvportal.baby.event.RecordsSavedEvent;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.model.BabyMeasurement;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.dao.baby.GrowthRecordDAO;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.fragment.dialog.DatePickerDialogFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabyGrowthRecordFragment extends ContextFragment {
    private Unbinder mUnbinder;
    private BaseAppActivity act;
    private BabyGrowthRecordAdapter adapter;
    /**
     * Set true when a delete starts and cleared by removeItem or loadDeleted; while set, further
     * delete taps are ignored so row positions cannot shift under a pending delete.
     */
    private boolean loading;
    @BindView(R.id.pft_gr)
    PopupFragmentTitle pft;
    @BindView(R.id.srl_gr)
    SmartRefreshLayout srl;
    @BindView(R.id.rv_baby_gr)
    RecyclerView rv;
    /**
     * Holds every database and network subscription so onDestroyView can dispose them before the
     * views are unbound.
     */
    private CompositeDisposable disposables;

    public BabyGrowthRecordFragment() {
    }

    public static void show(FragmentManager mFM) {
        // Looks up the tag first so a second call while the dialog is already showing does not
        // stack another copy.
        if ((BabyGrowthRecordFragment) mFM.findFragmentByTag("FRAG_BABY_GR_DIALOG") == null) {
            newInstance().show(mFM, "FRAG_BABY_GR_DIALOG");
        }
    }

    public static BabyGrowthRecordFragment newInstance() {
        Bundle args = new Bundle();
        BabyGrowthRecordFragment fragment = new BabyGrowthRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.setupDialog(this, true);
        View v = inflater.inflate(R.layout.fragment_baby_growth_record, container, false);
        mUnbinder = ButterKnife.bind(this, v);
        // Touches on the background hide the soft keyboard; returning true consumes them.
        v.setOnTouchListener((v1, event) -> {
            hideInput();
            return true;
        });
        initViews();
        // Registered before the first load, so the BabyLocalDataEvent posted by loadRecords
        // cannot be missed.
        EventBus.getDefault().register(this);
        loadRecords(true);
        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host activity must be a BaseAppActivity, or this cast throws.
        act = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        // Created here, before onCreateView, because loadRecords adds to it during view creation.
        disposables = new CompositeDisposable();
    }

    private void initViews() {
        pft.setPTFReturnCallback(() -> dismiss());
        pft.setDefaultStyle();
        // Only pull-to-refresh is enabled, and it starts a network reload rather than a database
        // read.
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(refreshLayout -> loadData());
        // Back closes an open child page first, then lets the dialog handle the key
        getDialog().setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                FragmentManager mFm = getChildFragmentManager();
                // The add/edit page is checked before the chart page, so one back press closes
                // only the topmost of the two. Any other key, or back with no child page, returns
                // false so the dialog handles it normally.
                if (mFm.findFragmentByTag("2") != null) {
                    BabyGRAddFragment.removeFragment(getChildFragmentManager(), "2");

                    return true;
                } else if (mFm.findFragmentByTag("1") != null) {
                    BabyGRViewFragment.removeFragment(getChildFragmentManager(), "1");

                    return true;
                }
            }
            return false;
        });
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(act));
        // Starts with no data; setRecords fills it once a BabyLocalDataEvent or RecordsSavedEvent
        // arrives.
        adapter = new BabyGrowthRecordAdapter(R.layout.holder_growth_record, null);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
        });
        // A tap on a row's content opens it for editing; a tap on its delete view starts a delete.
        adapter.setOnItemChildClickListener((adapter12, view, position) -> {
            int id = view.getId();
            if (id == R.id.group_gr_holder_content) {
                editItem(adapter12, position);
            } else if (id == R.id.group_gr_holder_del) {
                deleteItem(adapter12, position);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentHelper.pauseDialog(getDialog());
    }

    @Override
    public void onDestroyView() {
        // Disposed first so no pending callback reaches views that unbind is about to null out.
        disposables.clear();
        EventBus.getDefault().unregister(this);
        mUnbinder.unbind();
        super.onDestroyView();
    }

    private void hideInput() {
        ClickGuard.hideSoftInput(getDialog());
    }

    private void deleteItem(BaseQuickAdapter adapter, int position) {
        // Ignores the tap while an earlier delete is still pending.
        if (loading) {
            return;
        }
        Object object = adapter.getItem(position);
        if (object == null) return;
        BabyMeasurement growthRecord = (BabyMeasurement) object;
        deleteRecord(growthRecord, position);
    }

    private void editItem(BaseQuickAdapter adapter, int position) {
        Object object = adapter.getItem(position);
        if (object == null) return;
        BabyMeasurement record = (BabyMeasurement) object;

        // Opens the add page in mode 2 with the chosen record, whereas onAddClick passes mode 1
        // and no record; both use tag "2".
        BabyGRAddFragment.addFragment(getChildFragmentManager(), "2", R.id.container_gr, 2, record);
    }

    private void deleteRecord(final BabyMeasurement record, final int position) {
        // When offline, no request is made and the user only sees the unavailable message.
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                // Set before subscribing; every outcome below ends in removeItem or loadDeleted,
                // which clear it.
                loading = true;
                // There is no observeOn, so this callback runs on the io thread; the database work
                // stays there and view changes are posted with runOnUiThread.
                disposables.add(NetworkUtils.buildDeleteRecord(record).subscribeOn(Schedulers.io()).subscribe(pair -> {
                    try {
                        // A result of 1 counts as success and removes the row; any other result,
                        // or an exception, goes to loadDeleted. The database is closed in finally
                        // on both paths.
                        if (ActionLogger.postDeleteRecord(DatabaseManager.getInstance().openDatabase(),
                                (String) pair.first, (Map) pair.second, record) == 1) {
                            if (act != null)act.runOnUiThread(() -> removeItem(position));
                        } else {
                            loadDeleted();
                        }
                    } catch (Exception e) {
                        LogFiles.logError(e);
                        loadDeleted();
                    } finally {
                        DatabaseManager.getInstance().closeDatabase();
                    }
                }, error -> {
                    LogFiles.logError(error);
                    loadDeleted();
                }));
            } catch (Exception e) {
                loadDeleted();
            }
        } else {
            act.showFeatureUnavailable();
        }
    }

    private void removeItem(int position) {
        if (BaseApplication.instance.babyProfile != null) {
            // Removing the last row makes the row that is now last the profile's latest measurement
            // (none once the list is empty).
            if (position == adapter.getItemCount() - 1) {
                // With three rows, deleting position 2 makes item 1 the latest; deleting the only
                // row, position 0, clears it to null.
                BaseApplication.instance.babyProfile.measurement = position > 0 ? adapter.getItem(position - 1) : null;
            }
            adapter.getData().remove(position);
            // Notifies just the removed row, so the list animates the removal instead of rebinding
            // every row.
            adapter.notifyItemRemoved(position);
            loading = false;
        }
    }

    /**
     * Common failure path for deletes: it shows the unavailable message on the UI thread and
     * clears loading so the user can retry.
     */
    private void loadDeleted() {
        if (act != null) act.runOnUiThread(() -> act.showFeatureUnavailable());
        loading = false;
    }

    // Reads the records from the local database; the last one becomes the baby's latest measurement
    private void loadRecords(boolean fromDB) {
        // The connection is opened and closed inside the emitter on the io thread. A failure is
        // logged and reported as a bare IllegalStateException. The result is not observed on the
        // main thread; the MAIN-mode subscriber moves delivery there.
        disposables.add(Single.create((SingleOnSubscribe<List<BabyMeasurement>>) emitter -> {
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                List<BabyMeasurement> list = GrowthRecordDAO.getInstance().getGrowthRecords(connection);
                emitter.onSuccess(list);
            } catch (Exception e) {
                emitter.onError(new IllegalStateException());
                LogFiles.logError(e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }

        })
                .subscribeOn(Schedulers.io())
                .subscribe(list -> {
                    // An empty list, a missing profile or a read error all post null records; with
                    // fromDB true, onGetLocalData then fetches from the network.
                    if (!list.isEmpty()) {
                        BabyInfo babyInfo = BaseApplication.instance.babyProfile;
                        if (babyInfo != null) {
                            babyInfo.measurement = list.get(list.size() - 1);
                            EventBus.getDefault().post(new BabyLocalDataEvent(list, fromDB));
                        } else {
                            EventBus.getDefault().post(new BabyLocalDataEvent(null, fromDB));
                        }
                    } else {
                        EventBus.getDefault().post(new BabyLocalDataEvent(null, fromDB));
                    }
                }, error -> EventBus.getDefault().post(new BabyLocalDataEvent(null, fromDB))));
    }

    private void loadData() {
        // Fetches on io and observes on the main thread because the handlers touch srl. Both
        // success and failure end in loadRecords(false), so the list shows whatever the database
        // holds, and fromDB false stops another fetch.
        disposables.add(BabyInfoLoader.loadBabyFromNetwork().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(isSuccess -> {
            if (isSuccess) {
                onDataLoaded();
            } else {
                onDataError();
            }
        }, error -> {
            LogFiles.logError(error);
            onDataError();
        }));
    }

    private void onDataLoaded() {
        srl.finishRefresh();
        // Only a successful fetch announces updated baby info before the list is re-read.
        EventBus.getDefault().post(new BabyInfoEvent());
        loadRecords(false);
    }

    private void onDataError() {
        srl.finishRefresh();
        loadRecords(false);
    }

    private void setRecords(List<BabyMeasurement> recordList) {
        // Replaces the whole list, including the data the chart pages read from.
        adapter.setNewData(recordList);
    }

    @OnClick(R.id.btn_gr_add)
    public void onAddClick() {
        BabyInfo babyInfo = BaseApplication.instance.babyProfile;
        if (babyInfo == null) {
            return;
        }
        // Only ages 0 to 12 months inclusive may add records: -1 shows the first error and 13
        // shows the second. Without a profile the tap does nothing.
        int monthOld = babyInfo.monthsOld;
        if (monthOld < 0) {
            act.showToastRes(R.string.baby_add_err);
        } else if (monthOld > 12) {
            act.showToastRes(R.string.baby_add_err2);
        } else {
            BabyGRAddFragment.addFragment(getChildFragmentManager(), "2", R.id.container_gr, 1, null);
        }
    }

    @OnClick({R.id.btn_gr_weight, R.id.tv_gr_weight})
    public void onWeightClick() {
        // All three chart pages share tag "1" and receive the adapter's current list, so back and
        // PageReturnEvent close whichever one is open.
        BabyGRViewFragment.addFragment(getChildFragmentManager(), "1", R.id.container_gr, getString(R.string.baby_weight_label), adapter.getData(), BabyGRViewFragment.GrowthType.WEIGHT);
    }

    @OnClick({R.id.btn_gr_height, R.id.tv_gr_height})
    public void onHeightClick() {
        BabyGRViewFragment.addFragment(getChildFragmentManager(), "1", R.id.container_gr, getString(R.string.baby_height_label), adapter.getData(), BabyGRViewFragment.GrowthType.HEIGHT);
    }

    @OnClick({R.id.btn_gr_head, R.id.tv_gr_head})
    public void onHeadClick() {
        BabyGRViewFragment.addFragment(getChildFragmentManager(), "1", R.id.container_gr, getString(R.string.baby_head_label), adapter.getData(), BabyGRViewFragment.GrowthType.HEAD);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildHideInput(KeyboardDismissEvent event) {
        hideInput();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseChildFrag(PageReturnEvent event) {
        hideInput();
        // Closes the child page named by the event's tag; other tags are ignored apart from hiding
        // the keyboard.
        switch (event.tag) {
            case "2":
                BabyGRAddFragment.removeFragment(getChildFragmentManager(), "2");
                break;
            case "1":
                BabyGRViewFragment.removeFragment(getChildFragmentManager(), "1");
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLocalData(BabyLocalDataEvent event) {
        List<BabyMeasurement> grList = event.records;
        // Non-null records are shown. Null on the first database read triggers a network fetch,
        // while null after a fetch leaves the current list in place. Either way the refresh
        // indicator is stopped.
        if (grList != null) {
            setRecords(grList);
        } else if (event.fromDB) {
            loadData();
        }

        srl.finishRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSaveGRSuccess(RecordsSavedEvent event) {
        // Without a profile the event is ignored entirely. Otherwise the add page closes, the last
        // saved record becomes the latest measurement, and the list is replaced.
        if (BaseApplication.instance.babyProfile != null) {
            BabyGRAddFragment.removeFragment(getChildFragmentManager(), "2");
            if (!event.records.isEmpty()) {
                int size = event.records.size();
                BaseApplication.instance.babyProfile.measurement = event.records.get(size - 1);
            }
            setRecords(event.records);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGRAddDateClick(DatePickerOpenEvent event) {
        // The picker opens in this dialog's child manager under tag "3", seeded with the user's
        // current date.
        DatePickerDialogFragment.newInstance(BaseApplication.instance.userInfo.currentDate, 5).show(getChildFragmentManager(), "3");
    }
}
