/*
 * Lets the user pick male or female and posts the choice on the default EventBus as an IntPair of
 * the gender code and the dialog type. The type comes from the arguments: type 2 starts from the
 * baby profile's gender, and any other type starts from the user's. Changing the radio selection
 * only updates selectedGender. Tapping the title posts the event and closes the dialog, while
 * tapping the root view closes it without posting.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;

import org.greenrobot.eventbus.EventBus;

public class GenderPickerDialog extends ContextFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private int dialogType;
    /**
     * Gender code sent in the event: 1 for male, 2 for female.
     */
    private int selectedGender;

    private TextView titleView;
    private RadioGroup genderGroup;

    public GenderPickerDialog() {
        // Required empty public constructor
    }

    public static GenderPickerDialog newInstance(int dialogType) {
        Bundle args = new Bundle();
        args.putInt("KEY_TYPE", dialogType);
        GenderPickerDialog fragment = new GenderPickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);

        Bundle b = getArguments();
        if (b != null) {
            dialogType = b.getInt("KEY_TYPE");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.setupDialog(this, true);
        //inflater
        View view = inflater.inflate(R.layout.dialog_gender_picker, container, false);
        //bind view
        bindViews(view);
        //init
        restoreSelection();

        bindListeners();

        view.setOnClickListener(v -> dismiss());
        return view;
    }

    // Type 2 reads the baby's gender, any other type the user's
    private void restoreSelection() {
        // A gender other than 1, or a missing baby profile, starts the picker on female.
        boolean isMale = false;
        if (dialogType == 2) {
            BabyInfo bi = BaseApplication.instance.babyProfile;
            isMale = bi != null && bi.gender == 1;
        } else {
            isMale = BaseApplication.instance.userInfo.gender == 1;
        }

        // check() runs before bindListeners attaches the change listener, so selectedGender is set
        // directly here rather than through onCheckedChanged.
        if (isMale) {
            genderGroup.check(R.id.gender_male);
            selectMale();
        } else {
            genderGroup.check(R.id.gender_female);
            selectFemale();
        }
    }

    private void bindListeners() {
        genderGroup.setOnCheckedChangeListener(this);
        titleView.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentHelper.adjustDialogWindow(getDialog());
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_gender_picker_title);
        genderGroup = view.findViewById(R.id.gender_radio);
    }

    private void selectFemale() {
        selectedGender = 2;
    }

    private void selectMale() {
        selectedGender = 1;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two gender buttons leave selectedGender unchanged.
        switch (checkedId) {
            case R.id.gender_female: {
                selectFemale();
                break;
            }
            case R.id.gender_male: {
                selectMale();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // When ClickGuard reports a fast click the tap is ignored: no event is posted and the
        // dialog stays open.
        if (ClickGuard.isFastClick()) return;
        EventBus.getDefault().post(
                new IntPair(selectedGender, dialogType));
        dismiss();
    }
}
