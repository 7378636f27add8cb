/*
 * Lets the user enter a baby's head size, height and weight with a measurement date, and submits
 * them as a new or edited growth record. onCreate reads the mode and any existing record from the
 * arguments. onCreateView binds the views, fills them through setupViews and registers on the
 * EventBus; date picking and keyboard dismissal go through bus events. onCommitClick checks and
 * normalises the input, and submitRecord sends it on an IO thread, stores the reply through
 * ActionLogger and reports the result on the UI thread. Static helpers add or remove the fragment
 * by tag.
 */
package com.bravano.vvportal.baby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.baby.event.DatePickerOpenEvent;
import com.bravano.vvportal.baby.event.KeyboardDismissEvent;
import com.bravano.vvportal.baby.event.PageReturnEvent;
import com.bravano.vvportal.baby.event.RecordsSavedEvent;
import com.bravano.vvportal.baby.model.BabyMeasurement;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.DecimalTextWatcher;
import com.bravano.vvportal.util.FragmentHelper2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 宝宝成长 添加记录
 */
public class BabyGRAddFragment extends BaseFragment {
    /**
     * Only the value 2 selects edit mode (reuse of recordId, edit title, prefilled fields); any
     * other value, including 0 when no arguments were given, behaves as adding.
     */
    private int type;//1.新增 2.修改
    /**
     * Record passed through the arguments; read only in edit mode, for prefilling and for its
     * recordId.
     */
    private BabyMeasurement measurement;
    /**
     * Set in onAttachContext; the result callbacks check it for null before touching the UI.
     */
    private BaseAppActivity hostActivity;
    /**
     * Created in onCreate and cleared in onDestroyView, which disposes any network request still
     * pending when the view goes away.
     */
    private CompositeDisposable disposables;

    @BindView(R.id.pft_gr_add)
    PopupFragmentTitle pft;

    @BindView(R.id.btn_gr_add_commit)
    View btnCommit;

    @BindView(R.id.et_gr_head)
    EditText etHead;

    @BindView(R.id.et_gr_height)
    EditText etHeight;

    @BindView(R.id.et_gr_weight)
    EditText etWeight;

    @BindView(R.id.tv_gr_height)
    TextView tvHeight;

    @BindView(R.id.tv_gr_weight)
    TextView tvWeight;

    @BindView(R.id.tv_gr_head)
    TextView tvHead;

    @BindView(R.id.tv_gr_date)
    TextView tvDate;

    /**
     * Set in setupViews (the existing measureTime, or now) and replaced by onDatePicked; its
     * millisecond value becomes the record's time.
     */
    private Date pickedDate;
    private Unbinder unbinder;

    @OnClick(R.id.btn_gr_add_commit)
    public void onCommitClick() {
        postKeyboardDismissEvent();
        String strHead = etHead.getText().toString();
        String strHeight = etHeight.getText().toString();
        String strWeight = etWeight.getText().toString();
        // Only all three being empty is rejected; any single field may be left blank.
        if (TextUtils.isEmpty(strHead) && TextUtils.isEmpty(strHeight) && TextUtils.isEmpty(strWeight)) {
            hostActivity.showToastRes(R.string.baby_grown_err);
            return;
        }
        // -1 marks a field as not given: parseDouble throws for empty or unparseable text, so the
        // default stays.
        double head = -1;
        double height = -1;
        double weight = -1;

        try {
            height = Double.parseDouble(strHeight);
        } catch (NumberFormatException ignored) {

        }
        try {
            weight = Double.parseDouble(strWeight);
        } catch (NumberFormatException ignored) {

        }
        try {
            head = Double.parseDouble(strHead);
        } catch (NumberFormatException ignored) {

        }
        // An explicit zero is refused, while a blank field becomes 0 below. For example, head "0"
        // shows this error, but head "" stays -1 and is then stored as 0.
        if (head == 0 || weight == 0 || height == 0) {
            hostActivity.showToastRes(R.string.baby_grown_err_zero);
            return;
        }
        // Turn the -1 marker into 0, the value that setupViews treats as absent because it
        // prefills only values above 0.
        if (head < 0) {
            head = 0;
        }
        if (weight < 0) {
            weight = 0;
        }
        if (height < 0) {
            height = 0;
        }
        // Id 0 is used for a new record; the user id comes from the application's logged-in user.
        BabyMeasurement record = new BabyMeasurement(0, BaseApplication.instance.userInfo.userId,
                weight, height, head, pickedDate.getTime());
        // In edit mode the id of the record being edited is kept so the save targets that record.
        if (type == 2) {
            record.recordId = measurement.recordId;
        }
        submitRecord(record);
    }

    @OnClick(R.id.tv_gr_date)
    public void onDatePickerClick() {
        // Opening the picker is left to a bus subscriber; the chosen date comes back as a
        // DatePickedEvent.
        EventBus.getDefault().post(new DatePickerOpenEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent event) {
        // DatePickedEvent can carry other type values; only type 5 is handled here.
        if (event.type == 5) {
            pickedDate = event.date;
            tvDate.setText(DateFormats.getDateFormat().format(pickedDate));
        }
    }

    private void postKeyboardDismissEvent() {
        EventBus.getDefault().post(new KeyboardDismissEvent());
    }

    private void submitRecord(BabyMeasurement record) {
        // When offline nothing is sent and the host shows its feature-unavailable message.
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                // Blocks repeat submits until showSubmitFailed or onRecordsSaved makes the button
                // clickable again.
                btnCommit.setClickable(false);
                // Captured for the lambda; the same flag tells both the request and the parser
                // whether this is an update.
                final boolean isModify = (type == 2);
                disposables.add(NetworkUtils.saveGrowthRecord(record, isModify)
                        .subscribeOn(Schedulers.io())
                        .subscribe(pair -> {
                            // Runs on the IO scheduler; the finally block closes this connection
                            // even when parsing throws.
                            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
                            try {
                                // The reply pair is handed to the parser, which uses the open
                                // connection and returns the records, or null to signal failure.
                                List<BabyMeasurement> records = ActionLogger.parseGrowthRecords(connection, (String) pair.first, (Map) pair.second, isModify);
                                if (records != null) {
                                    onRecordsSaved(records);
                                } else {
                                    showSubmitFailed();
                                }
                            } catch (Exception e) {
                                LogFiles.logError(e);
                                showSubmitFailed();
                            } finally {
                                DatabaseManager.getInstance().closeDatabase();
                            }
                        }, throwable -> {
                            LogFiles.logError(throwable);
                            showSubmitFailed();
                        }));
            } catch (Exception e) {
                e.printStackTrace();
                LogFiles.logError(e);
                showSubmitFailed();
            }
        } else {
            hostActivity.showFeatureUnavailable();
        }
    }

    private void onRecordsSaved(List<BabyMeasurement> records) {
        // Without an attached host there is no UI to update, so the result is dropped.
        if (hostActivity == null) {
            return;
        }
        // Results arrive on the IO thread, so toast, event and button change are moved to the main
        // thread.
        hostActivity.runOnUiThread(() -> {
            hostActivity.showToastRes(R.string.sts_15001);
            // Hands the saved records to other bus subscribers.
            EventBus.getDefault().post(new RecordsSavedEvent(true, records));
            btnCommit.setClickable(true);
        });
    }

    private void showSubmitFailed() {
        if (hostActivity == null) {
            return;
        }
        hostActivity.runOnUiThread(() -> {
            hostActivity.showToastRes(R.string.sts_15002);
            btnCommit.setClickable(true);
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_baby_gr_add, container, false);

        unbinder = ButterKnife.bind(this, root);
        //拦截下层所有触摸事件
        root.setOnTouchListener((v, event) -> {
            //隐藏键盘
            postKeyboardDismissEvent();
            return true;
        });
        setupViews();
        // The fragment registers with the bus here and unregisters in onDestroyView, so it only receives
        // events while its view exists.
        EventBus.getDefault().register(this);

        return root;
    }

    private void setupViews() {
        // Edit mode needs both type 2 and a record; otherwise the screen falls back to add mode
        // dated now.
        if (type == 2 && measurement != null) {//修改
            pft.setTitle(R.string.baby_gr_add_mod);
            tvDate.setText(DateFormats.getDateFormat().format(measurement.measureTime));
            if (measurement.heightCm > 0)
                etHeight.setText(String.valueOf(measurement.heightCm));
            if (measurement.headCm > 0)
                etHead.setText(String.valueOf(measurement.headCm));
            if (measurement.weightKg > 0)
                etWeight.setText(String.valueOf(measurement.weightKg));
            pickedDate = new Date(measurement.measureTime);
        } else {
            pickedDate = new Date(System.currentTimeMillis());
            tvDate.setText(DateFormats.getDateFormat().format(pickedDate));
            pft.setTitle(R.string.baby_gr_add);
        }
        pft.setDefaultStyle();
        // The title's return action posts a PageReturnEvent instead of removing the fragment
        // itself.
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new PageReturnEvent("2")));

        etHead.addTextChangedListener(new DecimalTextWatcher(3, 1));
        etHeight.addTextChangedListener(new DecimalTextWatcher(3, 1));
        etWeight.addTextChangedListener(new DecimalTextWatcher(3, 1));
    }

    @Override
    protected void onAttachContext(Context context) {
        // Casting means the host must be a BaseAppActivity, or a ClassCastException is thrown
        // here.
        hostActivity = (BaseAppActivity) getActivity();
    }

    /**
     * Values go into the arguments bundle so the fragment can read them again in onCreate after it
     * is recreated.
     */
    public static BabyGRAddFragment newInstance(int type, BabyMeasurement measurement) {
        Bundle args = new Bundle();
        args.putInt("KEY_TYPE", type);
        args.putParcelable("KEY_DATA", measurement);
        BabyGRAddFragment fragment = new BabyGRAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        Bundle args = getArguments();
        if (args != null) {
            // A missing type key defaults to 1, add mode.
            type = args.getInt("KEY_TYPE", 1);
            measurement = args.getParcelable("KEY_DATA");
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing first stops pending callbacks before the bus subscription and the bound views
        // are released.
        disposables.clear();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Does nothing when no fragment has the tag.
     */
    public static void removeFragment(FragmentManager fm, String tag) {
        BabyGRAddFragment fragment = (BabyGRAddFragment) fm.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = FragmentHelper2.beginTransaction(fm);
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Adds only when no fragment has the tag, so repeated calls never stack copies; an existing
     * one keeps its old type and record.
     */
    public static void addFragment(FragmentManager fm, String tag, int containerId, int type, BabyMeasurement measurement) {
        BabyGRAddFragment fragment = (BabyGRAddFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = BabyGRAddFragment.newInstance(type, measurement);
            FragmentTransaction transaction = FragmentHelper2.beginTransaction(fm);
            transaction.add(containerId, fragment, tag);
            transaction.commit();
        }
    }
}
