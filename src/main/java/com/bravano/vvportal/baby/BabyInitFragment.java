/*
 * Shows a dialog form where the user picks one of three baby states (1 prepare, 2 pregnant, 3
 * born), fills in nickname, sex, pregnancy weeks, birthday, due date and two check marks, and
 * uploads the result. The form edits a copy obtained by clone() from
 * BaseApplication.instance.babyProfile, or a fresh BabyInfo if there is none, and each click
 * handler updates that copy and the matching images together. Date choices come back as
 * DatePickedEvent through EventBus, which is registered in onCreateView and unregistered in
 * onDestroyView. The upload outcome is posted as BabyInitEvent when isInit is set, or as
 * BabyInfoChangeEvent otherwise. Static helpers show or remove the dialog under the tag
 * "FRAG_BABY_DIALOG".
 */
package com.bravano.vvportal.baby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.baby.event.BabyErrClosedEvent;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.baby.event.BabyInitEvent;
import com.bravano.vvportal.baby.view.BabyStateView;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.fragment.dialog.DatePickedEvent;
import com.bravano.vvportal.fragment.dialog.DatePickerDialogFragment;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.FragmentHelper2;
import com.bravano.vvportal.ContextFragment;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabyInitFragment extends ContextFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; both places must use the
     * same strings.
     */
    private static final String KEY_IS_INIT = "KEY_IS_INIT";
    private static final String KEY_FROM_LOGIN = "KEY_FROM_LOGIN";

    private boolean isInit; // 是否为首次填写宝宝信息
    private boolean fromLogin; // 是否从登录进入

    /**
     * The three state options; every call to setStateSelection in this class passes exactly one
     * true flag, so exactly one of them ends up checked.
     */
    @BindView(R.id.bsv_prepare)
    BabyStateView bsvPrepare;

    @BindView(R.id.bsv_pregnant)
    BabyStateView bsvPregnant;

    @BindView(R.id.bsv_born)
    BabyStateView bsvBorn;

    /**
     * Field groups switched per state: cgBorn is visible only for state 3, cgPregnant only for
     * state 2, and neither for state 1 (see setStateSelection).
     */
    @BindView(R.id.cg_baby_init_born)
    View cgBorn;

    @BindView(R.id.cg_baby_init_pregnant)
    View cgPregnant;

    /**
     * Despite the et_ id this is a TextView; its text is set only by showDate, and clicks open the
     * date picker through onDateLabelClick.
     */
    @BindView(R.id.et_baby_init_due_date)
    TextView tvDueDate;

    @BindView(R.id.et_baby_init_nick_name)
    EditText etNickname;

    @BindView(R.id.tv_baby_init_nick_name)
    TextView tvLabelNickname;

    @BindView(R.id.tv_baby_init_sex)
    TextView tvLabelSex;

    @BindView(R.id.iv_baby_init_radio_boy)
    ImageView ivBoy;

    @BindView(R.id.iv_baby_init_radio_girl)
    ImageView ivGirl;

    /**
     * Read only in validateAndCommit, where Integer.parseInt turns it into weekOfPregnancy; empty
     * or non-numeric text blocks the commit.
     */
    @BindView(R.id.et_baby_init_weeks)
    EditText etWeeks;

    @BindView(R.id.tv_baby_init_weeks)
    TextView tvLabelWeeks;

    @BindView(R.id.tv_baby_init_birthday)
    TextView tvLabelBirthday;

    @BindView(R.id.et_baby_init_birthday)
    TextView tvBirthday;

    @BindView(R.id.tv_baby_init_rare_disease)
    TextView tvLabelRare;

    @BindView(R.id.iv_baby_init_rare_1)
    ImageView ivRare1;

    @BindView(R.id.iv_baby_init_rare_2)
    ImageView ivRare2;

    @BindView(R.id.btn_baby_init)
    TextView btnCommit;

    @BindView(R.id.btn_baby_return)
    View btnReturn;

    /**
     * Filled in at bind time from R.color.red2 and used by buildLabelSpan to tint the first
     * character of each label.
     */
    @BindColor(R.color.red2)
    int redColor;
    /**
     * Working copy edited by every handler; it is null until restoreBabyInfo runs in onCreateView,
     * and the handlers can only fire after that because they are bound to the views.
     */
    private BabyInfo babyInfo;

    private Unbinder unbinder;

    /**
     * Set in onAttachContext and cleared in onDetach; the upload callbacks copy it to a local and
     * test for null because they can run after the fragment has detached.
     */
    private BaseAppActivity activity;

    /**
     * Subscription of the latest upload; it is disposed in onDestroyView so that a late result no
     * longer reaches the subscriber.
     */
    private Disposable saveDisposable;

    /**
     * Stores both flags in the arguments bundle, which the fragment manager keeps across
     * recreation, so onCreate reads them back instead of relying on constructor fields.
     */
    public static BabyInitFragment newInstance(boolean isInit, boolean fromLogin) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_INIT, isInit);
        bundle.putBoolean(KEY_FROM_LOGIN, fromLogin);
        BabyInitFragment fragment = new BabyInitFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters here: onCreate has already read isInit, so !isInit is valid for
     * setupDialogFragment, babyInfo must exist and the views must be bound before refreshViews
     * reads them. The root touch listener hides the keyboard and returns true, consuming the
     * touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置FragmentSettings
        FragmentHelper.setupDialogFragment(this, !isInit);
        // 初始化babyInfo
        restoreBabyInfo(savedInstanceState);
        // 设置布局
        View vRoot = inflater.inflate(R.layout.fragment_baby_init, container, false);
        // 绑定
        unbinder = ButterKnife.bind(this, vRoot);
        // 注册EventBus
        EventBus.getDefault().register(this);
        // 设置触摸
        vRoot.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return true;
        });

        refreshViews();

        return vRoot;
    }

    /**
     * Copies babyInfo into the widgets. A value of -1 or -1L in a date, weeks or gender, or an
     * empty name, leaves that field as the layout defines it. A girl value shows girl; any other
     * set gender goes to setSexBoy, which also stores 1, so gender 5 would be shown and saved as
     * 1.
     */
    private void refreshViews() {
        // 初始模式 或者 活动中模式
        if (!isInit) {
            btnCommit.setText(R.string.baby_init_btn_change);
            btnReturn.setVisibility(View.VISIBLE);
            btnReturn.setOnClickListener(v -> {
                dismissAllowingStateLoss();
            });
        } else {
            btnCommit.setText(R.string.baby_init_btn);
            btnReturn.setVisibility(View.GONE);
        }

        // 设置标签
        setLabelTexts();

        // 显示预产期
        if (babyInfo.dueDate != -1L) {
            showDate(babyInfo.dueDate, tvDueDate);
        }
        // 显示生日
        if (babyInfo.birthTime != -1L) {
            showDate(babyInfo.birthTime, tvBirthday);
        }
        // 显示昵称
        if (!TextUtils.isEmpty(babyInfo.name)) {
            etNickname.setText(babyInfo.name);
        }

        // 显示周数
        if (babyInfo.weekOfPregnancy != -1) {
            etWeeks.setText(String.valueOf(babyInfo.weekOfPregnancy));
        }
        // 显示性别
        if (babyInfo.gender != -1) {
            if (babyInfo.isGirl()) {
                setSexGirl();
            } else {
                setSexBoy();
            }
        } else {
            clearSexSelection();
        }
        // 显示两个勾
        if (babyInfo.isRare1Checked()) {
            setRare1Checked();
        } else {
            setRare1Unchecked();
        }
        if (babyInfo.isRare2Checked()) {
            setRare2Checked();
        } else {
            setRare2Unchecked();
        }

        // Any state other than 2 or 3, for example 0 or 7, lands in default and is shown and
        // stored as 1 (prepare), so onCommitClick always sees 1, 2 or 3 afterwards.
        switch (babyInfo.state) {
            // 出身 准备中
            default:
                setStateSelection(false, false, true);
                // setStateSelection已赋值，这里又赋值一次
                babyInfo.state = 1;
                break;
            case 2:
                setStateSelection(false, true, false);
                babyInfo.state = 2;
                break;
            case 3:
                setStateSelection(true, false, false);
                babyInfo.state = 3;
                break;
        }
        // 设置各选项对应的状态
        bsvBorn.setState(3);
        bsvPregnant.setState(2);
        bsvPrepare.setState(1);
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses a no-title dialog style; without arguments both flags stay false, which means edit
        // mode, not entered from login.
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);

        Bundle bundle = getArguments();
        if (bundle != null) {
            isInit = bundle.getBoolean(KEY_IS_INIT, false);
            fromLogin = bundle.getBoolean(KEY_FROM_LOGIN, false);
        }
    }

    /**
     * Delivered on the main thread; removes a fragment tagged TAG_ERR from this fragment's
     * manager, and does nothing if no such fragment is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeErrAlert(BabyErrClosedEvent event) {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("TAG_ERR");
        if (fragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs only for state 3 (born). It checks nickname, weeks, sex and birthday in that order and
     * stops at the first failure with the one generic toast. The nickname and weeks are written
     * into babyInfo as soon as each passes, so a later failure leaves them updated. Weeks accepts
     * any value parseInt accepts: "38" gives 38, and "3.5" throws NumberFormatException and shows
     * the toast. The due date and the check marks are not examined.
     */
    private void validateAndCommit() {
        // 验证昵称
        String nickname = etNickname.getText().toString();
        if (!TextUtils.isEmpty(nickname)) {
            babyInfo.name = nickname;
        } else {
            showInfoError();
            return;
        }

        // 验证周数
        String weeks = etWeeks.getText().toString();
        if (!TextUtils.isEmpty(weeks)) {
            try {
                babyInfo.weekOfPregnancy = Integer.parseInt(weeks);
            } catch (NumberFormatException e) {
                showInfoError();
                return;
            }
        } else {
            showInfoError();
            return;
        }

        //  验证性别
        if (!babyInfo.isBoy() && !babyInfo.isGirl()) {
            showInfoError();
            return;
        }

        //  验证生日
        if (babyInfo.birthTime == -1L) {
            showInfoError();
            return;
        }

        // 一切通过提交修改
        saveBabyInfo();
    }

    /**
     * 点击出身选项
     *
     */
    @OnClick({R.id.bsv_born, R.id.bsv_pregnant, R.id.bsv_prepare})
    public void onBornClick(View v) {
        switch (v.getId()) {
            case R.id.bsv_born:
                if (babyInfo.state != 3) {
                    setStateSelection(true, false, false);
                }
                break;
            case R.id.bsv_pregnant:
                if (babyInfo.state != 2) {
                    setStateSelection(false, true, false);
                }
                break;
            case R.id.bsv_prepare:
                if (babyInfo.state != 1) {
                    setStateSelection(false, false, true);
                }
                break;
        }
    }

    @OnClick(R.id.iv_baby_init_radio_boy)
    public void onBoyClick() {
        if (!babyInfo.isBoy()) {
            setSexBoy();
        }
    }

    @OnClick(R.id.iv_baby_init_radio_girl)
    public void onGirlClick() {
        if (!babyInfo.isGirl()) {
            setSexGirl();
        }
    }

    @OnClick({R.id.et_baby_init_birthday, R.id.et_baby_init_due_date})
    public void onDateLabelClick(View v) {
        long date = 0;
        int type = -1;

        switch (v.getId()) {
            case R.id.et_baby_init_birthday:
                date = (babyInfo.birthTime == -1L) ? System.currentTimeMillis() : babyInfo.birthTime;
                type = 2;
                break;
            case R.id.et_baby_init_due_date:
                date = (babyInfo.dueDate == -1L) ? System.currentTimeMillis() : babyInfo.dueDate;
                type = 3;
                break;
        }

        if (type != -1) {
            DatePickerDialogFragment.newInstance(date, type).show(getFragmentManager(), "DATE_PICKER");
        }
    }

    /**
     * 日期选择器回传结果
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDatePicked(DatePickedEvent event) {
        switch (event.type) {
            case 2:
                babyInfo.birthTime = event.date.getTime();
                showDate(babyInfo.birthTime, tvBirthday);
                break;
            case 3:
                babyInfo.dueDate = event.date.getTime();
                showDate(babyInfo.dueDate, tvDueDate);
                break;
        }
    }

    @OnClick(R.id.iv_baby_init_rare_1)
    public void onRare1Click() {
        if (babyInfo.isRare1Checked()) {
            setRare1Unchecked();
            babyInfo.uncheckRare1();
        } else {
            setRare1Checked();
            babyInfo.checkRare1();
        }
    }

    @OnClick(R.id.iv_baby_init_rare_2)
    public void onRare2Click() {
        // Same toggle as onRare1Click for the second check mark and its label.
        if (babyInfo.isRare2Checked()) {
            setRare2Unchecked();
            babyInfo.uncheckRare2();
        } else {
            setRare2Checked();
            babyInfo.checkRare2();
        }
    }

    /**
     * State 1 (prepare) uploads with no checks, state 2 (pregnant) uploads through commitChanges
     * also with no checks, and only state 3 (born) goes through validateAndCommit.
     */
    @OnClick(R.id.btn_baby_init)
    public void onCommitClick() {
        switch (babyInfo.state) {
            case 1:
                saveBabyInfo();
                break;
            case 2:
                commitChanges();
                break;
            case 3:
                validateAndCommit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (saveDisposable != null && !saveDisposable.isDisposed()) {
            saveDisposable.dispose();
        }
        // 解耦EventBus
        EventBus.getDefault().unregister(this);
        // 解绑视图
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clearing the activity makes late upload callbacks see null and skip posting the failure
        // event.
        super.onDetach();
        activity = null;
    }

    /**
     * 从BaseApplication取出之前同步的宝宝信息
     *
     */
    private void restoreBabyInfo(Bundle savedInstanceState) {
        // 取出，并判断
        BabyInfo babyInfoCache = BaseApplication.instance.babyProfile;
        if (babyInfoCache != null) {
            // 克隆
            babyInfo = (BabyInfo) babyInfoCache.clone();
        }

        if (babyInfoCache == null || babyInfo == null) {
            createNewBabyInfo();
        }
    }

    /**
     * 创建新的BabyInfo
     *
     */
    private void createNewBabyInfo() {
        // Builds an empty profile for the current user's id; the -1 and -1L arguments are the
        // values the rest of this class tests for as unset. BaseApplication.instance.userInfo must
        // be non-null here.
        babyInfo = new BabyInfo(BaseApplication.instance.userInfo.id,
                1,
                -1L,
                -1,
                -1,
                -1L,
                "",
                "",
                null,
                null);
    }

    /**
     * 点击提交修改
     */
    private void commitChanges() {
        saveBabyInfo();
    }

    /**
     * 保存宝宝信息
     *
     */
    private void saveBabyInfo() {
        if (NetworkUtils.isNetworkAvailable()) {
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    saveDisposable = NetworkUtils.uploadBabyInfo(babyInfo)
                            .subscribeOn(Schedulers.io())
                            .subscribe(pair -> {
                                int result = ActionLogger.parseResult(pair.first, pair.second);
                                if (result == 1) {
                                    // 提交成功
                                    if (isInit) {
                                        EventBus.getDefault().post(new BabyInitEvent(true, fromLogin));
                                    } else {
                                        EventBus.getDefault().post(new BabyInfoChangeEvent(true));
                                    }
                                } else {
                                    BaseAppActivity currentActivity = activity;
                                    if (currentActivity != null) {
                                        currentActivity.runOnUiThread(this::postBabyDialogEvent);
                                    }
                                }
                            }, error -> {
                                BaseAppActivity currentActivity = activity;
                                if (currentActivity != null) {
                                    currentActivity.runOnUiThread(() -> {

                                        // 提交失败
                                        com.bravano.vvportal.logs.LogFiles.logError(error);
                                        postBabyDialogEvent();
                                    });
                                }
                            });
                } catch (Exception e) {
                    com.bravano.vvportal.logs.LogFiles.logError(e);
                    postBabyDialogEvent();
                }
            });
        } else {
            activity.showFeatureUnavailable();
        }
    }

    /**
     * 提交失败发送通知
     *
     */
    private void postBabyDialogEvent() {
        if (isInit) {
            EventBus.getDefault().post(new BabyInitEvent(false, fromLogin));
        } else {
            EventBus.getDefault().post(new BabyInfoChangeEvent(false));
        }
    }

    /**
     * 隐藏键盘
     *
     */
    private void hideKeyboard() {
        ClickGuard.hideKeyboard(activity);
    }

    /**
     * 显示信息错误弹窗
     *
     */
    private void showInfoError() {
        activity.showToastRes(R.string.baby_info_err);
    }

    /**
     * 设置标签
     *
     */
    private void setLabelTexts() {
        SpannableString ssNickname = buildLabelSpan(getString(R.string.baby_init_nickname_label));
        tvLabelNickname.setText(ssNickname);

        SpannableString ssSex = buildLabelSpan(getString(R.string.baby_init_sex_label));
        tvLabelSex.setText(ssSex);

        SpannableString ssWeeks = buildLabelSpan(getString(R.string.baby_init_weeks_label));
        tvLabelWeeks.setText(ssWeeks);

        SpannableString ssBirthday = buildLabelSpan(getString(R.string.baby_init_birthday_label));
        tvLabelBirthday.setText(ssBirthday);
    }

    /**
     * 首字符标红
     *
     */
    private SpannableString buildLabelSpan(String label) {
        SpannableString spannableString = new SpannableString(label);
        spannableString.setSpan(new ForegroundColorSpan(redColor), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 取消第一项勾
     *
     */
    private void setRare1Unchecked() {
        ivRare1.setImageResource(R.mipmap.ic_baby_check_def);
    }

    /**
     * 勾第一项
     *
     */
    private void setRare1Checked() {
        ivRare1.setImageResource(R.mipmap.ic_baby_check);
    }

    /**
     * 取消第二项勾
     *
     */
    private void setRare2Unchecked() {
        ivRare2.setImageResource(R.mipmap.ic_baby_check_def);
    }

    /**
     * 勾第二项
     *
     */
    private void setRare2Checked() {
        ivRare2.setImageResource(R.mipmap.ic_baby_check);
    }

    /**
     * 选中男
     *
     */
    private void setSexBoy() {
        ivBoy.setImageResource(R.mipmap.ic_baby_radio);
        ivGirl.setImageResource(R.mipmap.ic_baby_radio_def);
        babyInfo.gender = 1;
    }

    /**
     * 选中女
     *
     */
    private void setSexGirl() {
        ivBoy.setImageResource(R.mipmap.ic_baby_radio_def);
        ivGirl.setImageResource(R.mipmap.ic_baby_radio);
        babyInfo.gender = 2;
    }

    /**
     * 清空性别勾选
     *
     */
    private void clearSexSelection() {
        ivBoy.setImageResource(R.mipmap.ic_baby_radio_def);
        ivGirl.setImageResource(R.mipmap.ic_baby_radio_def);
    }

    /**
     * 显示时间
     *
     */
    private void showDate(long date, TextView textView) {
        Date birthday = new Date(date);
        SimpleDateFormat sdf = DateFormats.getDateFormat();
        String strBirthday = sdf.format(birthday);
        textView.setText(strBirthday);
    }

    /**
     * 设置出身
     *
     */
    private void setStateSelection(boolean born, boolean pregnant, boolean prepare) {
        bsvBorn.setChecked(born);
        bsvPregnant.setChecked(pregnant);
        bsvPrepare.setChecked(prepare);

        int bornVis = View.VISIBLE;
        int pregVis = View.GONE;

        if (born) {
            babyInfo.state = 3;
        } else if (pregnant) {
            babyInfo.state = 2;
            bornVis = View.GONE;
            pregVis = View.VISIBLE;
        } else {
            babyInfo.state = 1;
            bornVis = View.GONE;
        }

        cgBorn.setVisibility(bornVis);
        cgPregnant.setVisibility(pregVis);
    }

    /**
     * 显示宝宝设置弹窗
     *
     */
    public static void showBabyDialog(FragmentManager fm, boolean init, boolean login) {
        BabyInitFragment babyInitFragment = (BabyInitFragment) fm.findFragmentByTag("FRAG_BABY_DIALOG");
        if (babyInitFragment == null) {
            babyInitFragment = BabyInitFragment.newInstance(init, login);
            babyInitFragment.show(fm, "FRAG_BABY_DIALOG");
        }
    }

    /**
     * 关闭宝宝设置弹窗
     *
     */
    public static void dismissBabyDialog(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag("FRAG_BABY_DIALOG");
        BabyInitFragment babyInitFragment = (BabyInitFragment) fragment;
        if (babyInitFragment != null) {
            FragmentTransaction transaction = FragmentHelper2.beginTransaction(fm);
            transaction.remove(babyInitFragment);
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        // Applies the dialog window settings again on every resume through
        // FragmentHelper.setupDialog.
        super.onResume();
        FragmentHelper.setupDialog(getDialog());
    }

}
