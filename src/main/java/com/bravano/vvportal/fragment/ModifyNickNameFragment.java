/*
 * Shows a dialog for editing one text value whose title, hint, length limits and request flag all
 * depend on the loginType passed in the arguments. onCreate reads the initial value and type,
 * onCreateView binds the views and listeners and then fills in the title and text, and the commit
 * button runs submit. submit checks the network, validates the trimmed input for the type, and
 * posts a NickNameModEvent on EventBus; it neither dismisses the dialog nor sends a request
 * itself. The clear button is visible only while the input holds text.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class ModifyNickNameFragment extends ContextFragment implements View.OnClickListener {

    private EditText nickNameInput;
    private View commitButton;
    private View clearButton;
    private BaseAppActivity activity;
    private PopupFragmentTitle titleBar;

    /**
     * Both are read from the arguments in onCreate; without arguments nickName stays null and
     * loginType stays 0.
     */
    private String nickName;
    private int loginType;

    private void submit() {
        // The network is checked before the input is validated, so offline the input is never
        // inspected.
        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showFeatureUnavailable();
        } else {
            ClickGuard.hideSoftInput((Activity) activity);
            String nickName = nickNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(nickName)) {
                // An empty value is accepted only for types 3 and 4 and is posted as an empty
                // string; every other type shows a toast and stops.
                if (loginType == 3 || loginType == 4)
                    nickName = "";
                else {
                    activity.showToast(R.string.sts_15019);
                    return;
                }
            }

            // Checks run in order: type 3 allows at most 20 characters and must pass
            // isValidStudentNumber, type 4 allows at most 20, and any other type allows at most
            // 42. For example, 25 characters fail for type 4 but pass for type 1.
            if (loginType == 3 && (nickName.length() > 20 || !ViewUtils.isValidStudentNumber(nickName))) {
                activity.showToast(R.string.stu_num_regex);
                return;
            } else if (loginType == 4 && nickName.length() > 20) {
                activity.showToast(R.string.stu_name_regex);
                return;
            } else if (nickName.length() > 42) {
                activity.showToast(R.string.sts_15012);
                return;
            }
            // request flags: 5 student number, 6 student name, 3 nick name
            if (loginType == 3)
                EventBus.getDefault().post(new NickNameModEvent(nickName, loginType, 5));
            else if (loginType == 4)
                EventBus.getDefault().post(new NickNameModEvent(nickName, loginType, 6));
            else
                EventBus.getDefault().post(new NickNameModEvent(nickName, loginType, 3));
        }
    }

    @Override
    public void onClick(View v) {
        // A repeated tap that ClickGuard counts as too fast is dropped before the view id is
        // checked.
        if (ClickGuard.isFastClick())
            return;
        int viewId = v.getId();
        if (viewId == R.id.btn_modify_nick_name_commit)
            submit();
        else if (viewId == R.id.btn_delete_mnn) {
            // Clearing also fires afterTextChanged, which hides the button as well; the explicit
            // call sets the same state.
            nickNameInput.getText().clear();
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_modify_nick_name, container, false);
        FragmentHelper.setupDialogFragment(this, true);
        bindViews(root);
        bindListeners();
        // Runs after bindListeners so that the setText inside it fires the watcher and shows the
        // clear button for a prefilled value.
        setupTitleAndHint();
        // A touch on the background hides the keyboard and is consumed there.
        root.setOnTouchListener((v, event) -> {
            ClickGuard.hideSoftInput((Activity) activity);
            return true;
        });
        return root;
    }

    private void bindViews(View rootView) {
        nickNameInput = rootView.findViewById(R.id.et_modify_nick_name);
        commitButton = rootView.findViewById(R.id.btn_modify_nick_name_commit);
        titleBar = rootView.findViewById(R.id.pft_mod_nick_name);
        clearButton = rootView.findViewById(R.id.btn_delete_mnn);
    }

    private void bindListeners() {
        titleBar.setPTFReturnCallback(this::dismiss);
        commitButton.setOnClickListener(this);
        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button's visibility tied to whether the input is empty after
                // every edit.
                clearButton.setVisibility(TextUtils.isEmpty(nickNameInput.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
            }
        });
        clearButton.setOnClickListener(this);
    }

    private void setupTitleAndHint() {
        titleBar.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());
        // Type 4 changes only the title and keeps the layout's hint; types other than 1 to 4 keep
        // the layout's title and hint.
        if (loginType == 4)
            titleBar.setTitle(R.string.stu_name2);
        else if (loginType == 3) {
            titleBar.setTitle(R.string.stu_num);
            nickNameInput.setHint(R.string.sts_15018_2);
        } else if (loginType == 2 || loginType == 1) {
            titleBar.setTitle(R.string.sts_15011);
            nickNameInput.setHint(R.string.sts_15018);
        }
        if (!TextUtils.isEmpty(nickName)) {
            nickNameInput.setText(nickName);
            // Puts the cursor after the prefilled text.
            nickNameInput.setSelection(nickName.length());
        }
        // Type 2 limits typing to 10 characters, well below the 42 that submit accepts for that
        // type.
        if (loginType == 2) {
            nickNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the dialog opens with an empty input and loginType 0, which uses the
        // 42-character rule and flag 3.
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);

        Bundle bundle = getArguments();
        if (bundle != null) {
            nickName = bundle.getString("KEY_NAME");
            loginType = bundle.getInt("KEY_TYPE");
        }
    }

    /**
     * The value and type are read back from these arguments in onCreate.
     */
    public static ModifyNickNameFragment newInstance(String nickName, int loginType) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_NAME", nickName);
        bundle.putInt("KEY_TYPE", loginType);
        ModifyNickNameFragment modifyNickNameFragment = new ModifyNickNameFragment();
        modifyNickNameFragment.setArguments(bundle);
        return modifyNickNameFragment;
    }

    @Override
    public void onDetach() {
        // Clears the host reference so that nothing here holds the activity after detach.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Adjusts the dialog window in onStart, once the dialog for this fragment exists.
        FragmentHelper.adjustDialogWindow(getDialog());
    }
}
