/*
 * Shows the baby's name, gender, birthday, blood type and three measurements, and lets the user
 * change the first four through picker dialogs. A click opens a dialog in the child fragment
 * manager, and the dialog's answer comes back as an EventBus event. The handlers drop any event
 * whose type field differs from the code this fragment passed to the dialog. Otherwise they write
 * the value into the local copy, and saveBabyInfo sends that copy on a worker thread.
 * Pull-to-refresh reloads the profile from the network. Both event subscribers and pending loads
 * are tied to the view's lifetime.
 */
package com.bravano.vvportal.baby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.model.BabyMeasurement;
import com.bravano.vvportal.baby.event.BabyErrClosedEvent;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.baby.event.BabyInfoEvent;
import com.bravano.vvportal.baby.view.BabyInfoButton;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.ModifyNickNameFragment;
import com.bravano.vvportal.fragment.NickNameModEvent;
import com.bravano.vvportal.fragment.dialog.BloodPickerDialog;
import com.bravano.vvportal.fragment.dialog.BloodTypeEvent;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.fragment.dialog.DatePickerDialogFragment;
import com.bravano.vvportal.fragment.dialog.GenderPickerDialog;
import com.bravano.vvportal.fragment.dialog.IntPair;
import com.bravano.vvportal.holder.EmptyHolderS;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.ClickGuard;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits the baby profile. Each edit changes a private copy of the shared profile, sends it to the
 * server, and redraws from the shared profile only when a BabyInfoChangeEvent with success arrives.
 */
public class BabyInfoChangeFragment extends BaseFragment {

    /**
     * The bound views are assigned by ButterKnife.bind in onCreateView and set back to null by
     * unbinder.unbind in onDestroyView, so they may only be touched between those two calls.
     */
    @BindView(R.id.pft_baby_info)
    PopupFragmentTitle pft;

    @BindView(R.id.srl_baby_info_change)
    SmartRefreshLayout srl;

    @BindView(R.id.btn_bib_name)
    BabyInfoButton bibName;

    @BindView(R.id.btn_bib_sex)
    BabyInfoButton bibSex;

    @BindView(R.id.btn_bib_birthday)
    BabyInfoButton bibBirthday;

    @BindView(R.id.btn_bib_blood)
    BabyInfoButton bibBlood;

    @BindView(R.id.btn_bib_height)
    BabyInfoButton bibHeight;

    @BindView(R.id.btn_bib_weight)
    BabyInfoButton bibWeight;

    @BindView(R.id.btn_bib_head)
    BabyInfoButton bibHead;

    /**
     * Working copy that the edit handlers change and saveBabyInfo sends; null when no shared
     * profile existed at onCreateView, which makes every edit handler return early.
     */
    private BabyInfo babyInfo;

    private Unbinder unbinder;

    /**
     * Holds the refresh load; created in onCreateView and cleared in onDestroyView.
     */
    private CompositeDisposable disposables;

    /**
     * Host activity, set in onAttachContext; used for the offline message and to run save errors
     * on the UI thread.
     */
    private BaseAppActivity activity;

    /**
     * Posts a BabyInfoChangeEvent built with false for a failed save, whether the server rejected
     * it or the request threw.
     */
    private void postLoadingFailed() {
        EventBus.getDefault().post(new BabyInfoChangeEvent(false));
    }

    private void hideKeyboard() {
        ClickGuard.hideSoftInput((Activity) activity);
    }

    /**
     * Carries an empty argument Bundle; the fragment reads all its data from BaseApplication.
     */
    public static BabyInfoChangeFragment newInstance() {
        Bundle args = new Bundle();
        BabyInfoChangeFragment fragment = new BabyInfoChangeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baby_info_change, container, false);
        unbinder = ButterKnife.bind(this, view);

        disposables = new CompositeDisposable();

        // With no shared profile, babyInfo stays null and the refresh setup is skipped. The
        // pickers still open, and their handlers and onNickNameClick and onBloodClick then ignore
        // the action.
        BabyInfo babyInfo = BaseApplication.instance.babyProfile;
        if (babyInfo != null) {
            // Edits go to this clone, so the shared profile keeps its old values while the save is
            // in flight; a successful save hands the shared profile the new values.
            this.babyInfo = (BabyInfo) babyInfo.clone();
            view.setOnTouchListener((v, event) -> {
                hideKeyboard();
                return true;
            });

            initRefresh();
        }

        // Registered here and unregistered in onDestroyView, so the subscribers live exactly as long as the
        // view.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Runs only when a profile exists: the title's return action posts EmptyHolderS, load-more is
     * off, pulling down calls loadBabyInfo, and the rows are filled once right away.
     */
    private void initRefresh() {
        pft.setPTFReturnCallback(() -> EventBus.getDefault().post(new EmptyHolderS()));
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(refreshLayout -> loadBabyInfo());
        refreshInfoViews();
    }

    private void stopRefreshing() {
        srl.finishRefresh();
    }

    /**
     * Re-clones the shared profile so the next edit starts from the reloaded values; if the shared
     * profile is now null, the old working copy stays.
     */
    private void onLoadSuccess() {
        stopRefreshing();
        BabyInfo loaded = BaseApplication.instance.babyProfile;
        if (loaded != null) {
            this.babyInfo = (BabyInfo) loaded.clone();
        }
        EventBus.getDefault().post(new BabyInfoEvent());
        refreshInfoViews();
    }

    /**
     * Draws from the shared profile rather than the working copy, so an edit shows only after its
     * save succeeds. An empty name or note, or a birthTime or gender of -1, leaves that row's
     * previous text untouched.
     */
    private void refreshInfoViews() {
        BabyInfo babyInfo = BaseApplication.instance.babyProfile;
        if (babyInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(babyInfo.name)) {
            bibName.setContentText(babyInfo.name);
        }

        if (babyInfo.birthTime != -1) {
            String birthdayStr = DateFormats.getDateFormat().format(new Date(babyInfo.birthTime));
            bibBirthday.setContentText(birthdayStr);
        }

        if (!TextUtils.isEmpty(babyInfo.note)) {
            bibBlood.setContentText(getString(R.string.baby_info_blood, babyInfo.note));
        }

        // A gender of -1 means unset; any other value shows one of the two labels, chosen by
        // isGirl.
        if (babyInfo.gender != -1) {
            bibSex.setContentText(babyInfo.isGirl() ? getString(R.string.sts_15013) : getString(R.string.sts_15010));
        }

        BabyMeasurement measurement = babyInfo.measurement;
        // A measurement of exactly 0 counts as no data: for example heightCm 0.0 disables the row
        // with baby_info_cm2 text, and tapping it opens the error page. A null measurement object
        // disables all three rows.
        if (measurement != null) {
            if (measurement.headCm == 0d)
                setButtonTextDisabled(bibHead, getString(R.string.baby_info_cm2));//无效数据
            else
                setButtonTextEnabled(bibHead, getString(R.string.baby_info_cm, measurement.headCm));

            if (measurement.heightCm == 0d)
                setButtonTextDisabled(bibHeight, getString(R.string.baby_info_cm2));
            else
                setButtonTextEnabled(bibHeight, getString(R.string.baby_info_cm, measurement.heightCm));

            if (measurement.weightKg == 0d)
                setButtonTextDisabled(bibWeight, getString(R.string.baby_info_kg2));
            else
                setButtonTextEnabled(bibWeight, getString(R.string.baby_info_kg, measurement.weightKg));
        } else {
            setButtonTextDisabled(bibHead, getString(R.string.baby_info_cm2));
            setButtonTextDisabled(bibHeight, getString(R.string.baby_info_cm2));
            setButtonTextDisabled(bibWeight, getString(R.string.baby_info_kg2));
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // Ignores the passed context and casts the host returned by getActivity, so the host must be a
        // BaseAppActivity or attaching fails.
        activity = (BaseAppActivity) getActivity();
    }

    /**
     * The TAG_ERR lookup keeps repeated taps from stacking error pages; closeErrAlert removes the
     * page under the same tag.
     */
    private void showErrFragment() {
        FragmentManager childFM = getChildFragmentManager();
        Fragment fragment = childFM.findFragmentByTag("TAG_ERR");
        if (fragment == null) {
            BabyErrFragment f = BabyErrFragment.newInstance(getString(R.string.baby_turn_record_page));
            FragmentTransaction fragmentTransaction = childFM.beginTransaction();
            fragmentTransaction.add(R.id.container_baby_info_change, f, "TAG_ERR");
            fragmentTransaction.commit();
        }
    }

    /**
     * Disabling clears grEnabled, which onRecordLabelClick reads to decide whether to show the
     * error page.
     */
    private void setButtonTextDisabled(BabyInfoButton button, String str) {
        button.setGREnable(false);
        button.setContentText(str);
        button.applyEmptyColor();
    }

    private void setButtonTextEnabled(BabyInfoButton button, String str) {
        button.setGREnable(true);
        button.setContentText(str);
        button.applyDefaultColor();
    }

    private void loadBabyInfo() {
        // The load runs on a background scheduler and the result comes back on the main thread. A
        // false result or an error only stops the spinner, and only success redraws and posts
        // BabyInfoEvent.
        Disposable d = BabyInfoLoader.loadBabyFromNetwork()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loadSuccess -> {
                    if (loadSuccess) {
                        onLoadSuccess();
                    } else {
                        stopRefreshing();
                    }
                }, throwable -> {
                    LogFiles.logError(throwable);
                    stopRefreshing();
                });

        // Kept in the composite so onDestroyView disposes the request and no callback touches views after
        // unbind.
        disposables.add(d);
    }

    // type: 1 name, 2 gender, 3 birthday, 4 blood
    private void saveBabyInfo(int type) {
        // The handlers already checked the network; this repeats the check at send time. The type
        // argument travels only in the success event, where onChangeEvent uses 1 to close the
        // nickname dialog.
        if (NetworkUtils.isNetworkAvailable()) {
            // The request is built on the app thread pool and subscribed on the io scheduler with
            // no observeOn, so the callbacks run off the main thread; EventBus still delivers to
            // the MAIN subscribers on the main thread.
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.updateBabyInfo(babyInfo)
                            .subscribeOn(Schedulers.io())
                            .subscribe(s -> {
                                int code = ActionLogger.parseResult(s.first, s.second);
                                if (code == 1) {
                                    // The server holds the edit: the app's profile takes it (a copy,
                                    // so the next edit stays local until it is saved in turn).
                                    BaseApplication.instance.babyProfile = (BabyInfo) babyInfo.clone();
                                    EventBus.getDefault().post(new BabyInfoChangeEvent(true, type));
                                } else {
                                    // Any result code other than 1 counts as failure: the shared
                                    // profile keeps its old values while the working copy keeps
                                    // the edit.
                                    postLoadingFailed();
                                }
                            }, throwable -> {
                                // Errors are reported through the UI thread; with a null activity
                                // nothing is posted for this error.
                                if (activity != null) {
                                    activity.runOnUiThread(() -> {
                                        LogFiles.logError(throwable);
                                        postLoadingFailed();
                                    });
                                }
                            });
                } catch (Exception e1) {
                    // Catches exceptions thrown while building or subscribing the request; errors
                    // emitted later go to the error callback instead.
                    LogFiles.logError(e1);
                    postLoadingFailed();
                }
            });
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBloodPicked(BloodTypeEvent event) {
        // The blood dialog was opened with code 2 in onBloodClick; the picked type is stored in
        // note, which refreshInfoViews shows on the blood row.
        if (event.type != 2 || babyInfo == null) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            babyInfo.note = event.bloodType;
            saveBabyInfo(4);
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGenderPicked(IntPair event) {
        // event.second carries the code 2 passed in onSexClick. An event.first of 1 stores gender
        // 1 and any other value stores 2, so an edit can never restore the unset value -1.
        if (event.second != 2 || babyInfo == null) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            if (event.first == 1) {
                babyInfo.gender = 1;
            } else {
                babyInfo.gender = 2;
            }

            saveBabyInfo(2);
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameMod(NickNameModEvent event) {
        if (event.type != 2 || babyInfo == null) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            babyInfo.name = event.value;
            saveBabyInfo(1);
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent event) {
        // Code 4 matches the date picker opened in onBirthdayClick; the date is stored as epoch
        // milliseconds, the form refreshInfoViews formats.
        if (event.type != 4 || babyInfo == null) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            babyInfo.birthTime = event.date.getTime();
            saveBabyInfo(3);
        } else {
            activity.showFeatureUnavailable();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeEvent(BabyInfoChangeEvent event) {
        // Only a successful save redraws. Type 1 (name) maps to tag "1", the tag onNickNameClick
        // shows the nickname dialog under, so that dialog is removed once its value is saved; the
        // other dialogs are left as they are.
        if (event.success) {
            // only the nickname fragment is removed here
            String tag = null;
            if (event.type == 1) {
                tag = "1";
            }

            if (tag != null) {
                FragmentManager childFM = getChildFragmentManager();
                Fragment fragment = childFM.findFragmentByTag(tag);
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = childFM.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                }
            }

            refreshInfoViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeErrAlert(BabyErrClosedEvent event) {
        // Removes the error page added by showErrFragment once it reports being closed; does
        // nothing if none is showing.
        FragmentManager childFM = getChildFragmentManager();
        Fragment fragment = childFM.findFragmentByTag("TAG_ERR");
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = childFM.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

    @OnClick(R.id.btn_bib_name)
    public void onNickNameClick() {
        if (babyInfo == null) {
            return;
        }
        // Passes the current name so the dialog starts from it, along with code 2, which
        // onNickNameMod checks.
        ModifyNickNameFragment.newInstance(babyInfo.name, 2)
                .show(getChildFragmentManager(), "1");
    }

    @OnClick(R.id.btn_bib_sex)
    public void onSexClick() {
        GenderPickerDialog
                .newInstance(2)
                .show(getChildFragmentManager(), "2");
    }

    @OnClick(R.id.btn_bib_birthday)
    public void onBirthdayClick() {
        // Starts the picker at the user's initialDate rather than the baby's birthTime; code 4 is
        // what onDatePicked accepts.
        DatePickerDialogFragment
                .newInstance(BaseApplication.instance.userInfo.initialDate, 4)
                .show(getChildFragmentManager(), "3");
    }

    @OnClick(R.id.btn_bib_blood)
    public void onBloodClick() {
        if (babyInfo == null) {
            return;
        }
        BloodPickerDialog.newInstance(babyInfo.note, 2)
                .show(getChildFragmentManager(), "4");
    }

    @OnClick({R.id.btn_bib_height, R.id.btn_bib_weight, R.id.btn_bib_head})
    public void onRecordLabelClick(BabyInfoButton button) {
        // Enabled rows do nothing on tap; only rows that refreshInfoViews disabled for missing
        // data open the error page.
        if (!button.grEnabled) {
            showErrFragment();
        }
    }

    @Override
    public void onDestroyView() {
        // The load is disposed and the subscriber unregistered before unbind nulls the views, so
        // no callback or event reaches a cleared field.
        disposables.clear();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
