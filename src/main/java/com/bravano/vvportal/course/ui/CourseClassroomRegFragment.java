/*
 * Lets a user join a classroom reached through a redirect link. On first creation, an off-screen
 * WebView follows the redirects to find the join URL. The classroom details are then fetched on an
 * io thread and handed back as an EntityHolder over EventBus. The main-thread subscriber stores
 * the info and chooses a registration state, which decides what the button does. The join request
 * also runs off the main thread and posts an EnabledFlag that is handled like the other events.
 * The instance is retained, so a recreated view rebinds the known info instead of reloading the
 * page.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.download.task.EnabledFlag;
import com.bravano.vvportal.download.task.EntityHolder;
import com.bravano.vvportal.database.DbOperations;
import com.bravano.vvportal.holder.ClassroomJoinedEvent;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.event.LoginNotifyEvent;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseClassroomRegFragment extends BaseFragment {

    /**
     * Set in onAttachContext from the host activity and used for toasts and for opening login.
     */
    private BaseAppActivity hostActivity;

    private Unbinder unbinder;
    private CompositeDisposable disposables;

    /**
     * classroomUrl is the starting link from the arguments. joinUrl is found by loadRegPage. Both
     * outlive view recreation through setRetainInstance.
     */
    private String classroomUrl;
    private String joinUrl;
    private ClassroomInfo classroomInfo;

    /**
     * Set once a URL with type=1 has been loaded; until then, other redirects are ignored.
     */
    private boolean regPageOpened;

    private final static int REG_UNKNOWN = 0;
    private final static int REG_NO_LOGIN = 1;
    private final static int REG_JOINED = 2;
    private final static int REG_EDIT = 3;
    /**
     * Chosen by bindClassroomInfo and read by onRegClick; only REG_NO_LOGIN and REG_EDIT make the
     * button do anything.
     */
    private int regState;

    @BindView(R.id.et_classroom_reg)
    EditText etRegStuNum;

    @BindView(R.id.et_classroom_reg_name)
    EditText etRegStuName;

    @BindView(R.id.btn_classroom_reg)
    TextView btnReg;

    @BindView(R.id.group_classroom_count)
    View groupCount;

    @BindView(R.id.tv_classroom_class_name)
    TextView tvClass;

    @BindView(R.id.tv_classroom_teacher_name)
    TextView tvTeacher;

    @BindView(R.id.tv_classroom_count)
    TextView tvCount;

    @BindView(R.id.group_classroom_content)
    View groupContent;

    @BindView(R.id.group_class_reg_normal)
    Group groupNormal;

    @BindView(R.id.group_class_reg_err)
    View groupErr;

    public static CourseClassroomRegFragment newInstance(String redirectUrl) {
        Bundle args = new Bundle();
        args.putString("KEY_DATA", redirectUrl);
        CourseClassroomRegFragment fragment = new CourseClassroomRegFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_classroom_reg, container, false);

        unbinder = ButterKnife.bind(this, contentView);

        disposables = new CompositeDisposable();

        addInputWatchers();

        refreshPage();

        // The fragment registers with EventBus once its views exist, because the handlers touch
        // views; onDestroyView unregisters it.
        EventBus.getDefault().register(this);

        // Consumes any touch that no child handles, so it does not fall through to views behind
        // this fragment.
        contentView.setOnTouchListener((v, event) -> true);

        return contentView;
    }

    @Override
    protected void onAttachContext(Context context) {
        hostActivity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the String stored by newInstance; the value is null when the key is absent.
            classroomUrl = (String) bundle.getSerializable("KEY_DATA");
        }
        // Keeps joinUrl and classroomInfo across configuration changes, so refreshPage can bind
        // directly.
        setRetainInstance(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginCancel(LoginCancelEvent event) {
        // onRegClick disabled the inputs before opening login, so a cancelled login must enable
        // them again.
        enableInputs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyLogin(LoginNotifyEvent event) {
        // Re-fetches with the current userId, so the state reflects the user who just logged in.
        fetchClassroomInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinSuccess(EnabledFlag holder) {
        // The flag is posted from submitRegistration's io-thread callback; MAIN mode delivers it
        // on the UI thread. True shows success and refreshes the join state.
        if (holder.enabled) {
            handleJoinSuccess();
            fetchClassroomInfo();
        } else {
            showRegError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassroomInfoGet(EntityHolder holder) {
        ClassroomInfo entity = holder.entity;
        // A null entity counts as a failed load, shows the error toast and leaves the page as it
        // was.
        if (entity == null) {
            showRegError();
        } else {
            classroomInfo = entity;
            bindClassroomInfo();
        }
    }

    @OnClick(R.id.btn_classroom_reg)
    public void onRegClick() {
        // Repeated taps caught by the guard are dropped before the inputs are touched.
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Inputs stay disabled until showRegError, loginCancel, a failed validation or a later
        // bind enables them again.
        disableInputs();

        switch (regState) {
            case REG_NO_LOGIN:
                hostActivity.showLoginNoFlags();
                break;
            case REG_EDIT:
                if (classroomInfo != null) {
                    submitRegistration();
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.btn_classroom_return)
    public void onReturnClick() {
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // The join request is disposed and the bus unregistered before unbind nulls the views, so
        // no event handler runs against cleared fields.
        disposables.clear();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Used for the joined state: the joined background, with inputs disabled and hidden, so no
     * further action is offered.
     */
    private void setRegButtonText(int text) {
        btnReg.setText(text);
        btnReg.setBackground(getResources().getDrawable(R.drawable.btn_classroom_reg_joined));
        disableInputs();
        hideInputFields();
    }

    private void addInputWatchers() {
        etRegStuNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Switches the field between the filled and the empty style each time its text
                // changes.
                if (!TextUtils.isEmpty(s.toString())) {
                    etRegStuNum.setTextAppearance(BaseApplication.instance, R.style.et_stu_text);
                } else {
                    etRegStuNum.setTextAppearance(BaseApplication.instance, R.style.et_stu_empty);
                }
            }
        });

        etRegStuName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    etRegStuName.setTextAppearance(BaseApplication.instance, R.style.et_stu_text);
                } else {
                    etRegStuName.setTextAppearance(BaseApplication.instance, R.style.et_stu_empty);
                }
            }
        });
    }

    private void bindClassroomInfo() {
        // An invalid info shows the error group and sets REG_UNKNOWN; a valid one picks guest, not
        // joined or joined.
        if (!classroomInfo.isInvalid()) {

            groupErr.setVisibility(View.GONE);
            groupNormal.setVisibility(View.VISIBLE);

            if (BaseApplication.instance.userInfo.isGuest()) {
                regState = REG_NO_LOGIN;
                btnReg.setText(R.string.s0086);
                btnReg.setBackground(getResources().getDrawable(R.drawable.btn_classroom_reg));
                enableInputs();
                hideInputFields();
            } else {
                if (!classroomInfo.isJoined()) {
                    regState = REG_EDIT;
                    btnReg.setText(R.string.s0082);
                    btnReg.setBackground(getResources().getDrawable(R.drawable.btn_classroom_reg));
                    enableInputs();
                    // Prefills the fields with the number and name saved by an earlier successful
                    // join.
                    fillSavedInputs();
                } else {
                    regState = REG_JOINED;
                    setRegButtonText(R.string.s0085);
                }
            }
        } else {
            regState = REG_UNKNOWN;
            groupErr.setVisibility(View.VISIBLE);
            groupNormal.setVisibility(View.GONE);
            hideInputFields();
        }

        // Runs for both valid and invalid info, so the class name, teacher and member count are
        // always filled in.
        ViewUtils.setText(tvClass, classroomInfo.name);
        ViewUtils.setText(tvTeacher, getString(R.string.stu_join, classroomInfo.teacherName));
        ViewUtils.setFormattedText(tvCount, R.string.s0087, classroomInfo.memberCount);

        groupContent.setVisibility(View.VISIBLE);
    }

    private void refreshPage() {
        // Both values exist only after an earlier load in this retained instance; otherwise, for
        // example on first creation with joinUrl null, the redirect page is loaded.
        if (!TextUtils.isEmpty(joinUrl) && classroomInfo != null) {
            bindClassroomInfo();
        } else {
            loadRegPage();
        }
    }

    private void fillSavedInputs() {
        etRegStuNum.setVisibility(View.VISIBLE);
        etRegStuName.setVisibility(View.VISIBLE);
        String examCode = BaseApplication.instance.userInfo.studentNumber;
        if (examCode != null) {
            etRegStuNum.setText(examCode);
        }
        String stuName = BaseApplication.instance.userInfo.studentName;
        if (stuName != null) {
            etRegStuName.setText(stuName);
        }
    }

    private void hideInputFields() {
        etRegStuNum.setVisibility(View.INVISIBLE);
        etRegStuName.setVisibility(View.INVISIBLE);
    }

    private void disableInputs() {
        btnReg.setClickable(false);
        etRegStuNum.setClickable(false);
        etRegStuName.setClickable(false);
    }

    private void enableInputs() {
        btnReg.setClickable(true);
        etRegStuNum.setClickable(true);
        etRegStuName.setClickable(true);
    }

    private void showRegError() {
        enableInputs();
        hostActivity.showToastRes(R.string.s0084);
    }

    private void handleJoinSuccess() {
        hostActivity.showToastRes(R.string.s0083);
        if (BaseApplication.instance.appInfo.hasClassroom()) {
            EventBus.getDefault().post(new ClassroomJoinedEvent());
        } else {
            onReturnClick();
        }
    }

    private void fetchClassroomInfo() {
        // The local joinUrl hides the field; for example, a join URL ending in /c with userId 42
        // becomes /c?userId=42.
        String joinUrl = this.joinUrl + "?userId=" + BaseApplication.instance.userInfo.userId;
        NetworkUtils.getClassroomInfo(joinUrl)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(responseBody -> {
                    ClassroomInfo classroomInfo = ActionLogger.parseClassroomInfo(responseBody);
                    EventBus.getDefault().post(new EntityHolder(classroomInfo));
                }, LogFiles::logError);
    }

    // Follows the redirects of the classroom link in an off-screen WebView to find the join URL
    private void loadRegPage() {
        // Built with the application context and never attached to a layout; it only serves to
        // follow the redirects.
        WebView webView = new WebView(BaseApplication.instance);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    String status = Uri.parse(url).getQueryParameter("type");
                    // A URL whose type query value is "1" is loaded further. The next URL without
                    // it, once one has been opened, is taken as the join URL.
                    if (status != null && status.equals("1")) {
                        regPageOpened = true;
                        webView.loadUrl(url);
                    } else if (regPageOpened){
                        joinUrl = url;
                        fetchClassroomInfo();
                    }
                } catch (Exception e) {
                    LogFiles.logError(e);
                }
                // Returning true stops the WebView from navigating by itself, so only URLs loaded
                // explicitly above are followed.
                return true;
            }
        });
        webView.loadUrl(classroomUrl);
    }

    private void submitRegistration() {
        try {
            // A validator returns null after showing its toast and enabling the inputs again; an
            // empty field yields "".
            String noVal = validateStuNum();
            if (noVal == null) {
                return;
            }

            String nameVal = validateStuName();
            if (nameVal == null) {
                return;
            }

            Disposable d = NetworkUtils.joinClassroom(String.valueOf(classroomInfo.id),
                    String.valueOf(BaseApplication.instance.userInfo.userId), noVal, nameVal)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(pair -> {
                                int code = ActionLogger.parseResult((String) pair.first);
                                // A result code of 1 counts as joined: the entered number and name
                                // are saved to the user record before true is posted.
                                if (code == 1) {
                                    UserInfo userInfo = BaseApplication.instance.userInfo;
                                    userInfo.studentNumber = noVal;
                                    userInfo.studentName = nameVal;
                                    DbOperations.updateItemAsync(userInfo);
                                    EventBus.getDefault().post(new EnabledFlag(true));
                                } else {
                                    EventBus.getDefault().post(new EnabledFlag(false));
                                }
                            },
                            throwable -> {
                                LogFiles.logError(throwable);
                                // A failed request posts false, which leads onJoinSuccess to show
                                // the error and enable the inputs.
                                EventBus.getDefault().post(new EnabledFlag(false));
                            });
            // The subscription is tracked so onDestroyView can dispose it.
            disposables.add(d);
        } catch (Exception e) {
            // Catches failures raised while the request is built, not those delivered to the
            // subscriber.
            e.printStackTrace();
            showRegError();
        }
    }

    private String validateStuNum() {
        String s = etRegStuNum.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            // Accepts up to 20 characters that also pass the student number check; a 21-character
            // entry is rejected.
            if (s.length() > 20 || !ViewUtils.isValidStudentNumber(s)) {
                hostActivity.showToastRes(R.string.stu_num_regex);
                enableInputs();
                return null;
            }
        } else {
            s = "";
        }
        return s;
    }

    private String validateStuName() {
        String s = etRegStuName.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            // Only the length is checked for the name, with the same limit of 20 characters.
            if (s.length() > 20) {
                hostActivity.showToastRes(R.string.stu_name_regex);
                enableInputs();
                return null;
            }
        } else {
            s = "";
        }
        return s;
    }
}
