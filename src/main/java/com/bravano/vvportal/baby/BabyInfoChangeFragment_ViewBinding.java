/*
 * Connects BabyInfoChangeFragment's fields to the views of its layout, and its click methods to
 * those views. The constructor finds each view by id, casts it to the field's type and stores it
 * in the fragment. It then gives the seven buttons debouncing click listeners that call the
 * fragment's handlers; the height, weight and head buttons share onRecordLabelClick. The button
 * views are also kept here so that unbind can detach their listeners and null every field, which
 * it allows only once.
 */
package com.bravano.vvportal.baby;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.baby.view.BabyInfoButton;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class BabyInfoChangeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here means the bindings are already cleared.
     */
    private BabyInfoChangeFragment target;

    /**
     * Held only so unbind can remove the click listeners; the fragment's own fields are cleared
     * separately.
     */
    private View nameButtonView;
    private View sexButtonView;
    private View birthdayButtonView;
    private View bloodButtonView;
    private View heightButtonView;
    private View weightButtonView;
    private View headButtonView;

    public BabyInfoChangeFragment_ViewBinding(final BabyInfoChangeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field if the id is missing or the
        // view has another type, so the layout must contain every bound id.
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_baby_info, "field 'pft'", PopupFragmentTitle.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.srl_baby_info_change, "field 'srl'", SmartRefreshLayout.class);

        View view;
        view = Utils.findRequiredView(source, R.id.btn_bib_name, "field 'bibName' and method 'onNickNameClick'");
        target.bibName = Utils.castView(view, R.id.btn_bib_name, "field 'bibName'", BabyInfoButton.class);
        nameButtonView = view;
        // The debouncing listener drops a click that arrives right after another handled one, so a
        // quick double tap opens only one dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNickNameClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_bib_sex, "field 'bibSex' and method 'onSexClick'");
        target.bibSex = Utils.castView(view, R.id.btn_bib_sex, "field 'bibSex'", BabyInfoButton.class);
        sexButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSexClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_bib_birthday, "field 'bibBirthday' and method 'onBirthdayClick'");
        target.bibBirthday = Utils.castView(view, R.id.btn_bib_birthday, "field 'bibBirthday'", BabyInfoButton.class);
        birthdayButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBirthdayClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_bib_blood, "field 'bibBlood' and method 'onBloodClick'");
        target.bibBlood = Utils.castView(view, R.id.btn_bib_blood, "field 'bibBlood'", BabyInfoButton.class);
        bloodButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBloodClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_bib_height, "field 'bibHeight' and method 'onRecordLabelClick'");
        target.bibHeight = Utils.castView(view, R.id.btn_bib_height, "field 'bibHeight'", BabyInfoButton.class);
        heightButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // castParam hands the clicked view to onRecordLabelClick as a BabyInfoButton, so
                // the shared handler reads grEnabled of the button actually tapped.
                target.onRecordLabelClick(Utils.castParam(v, "doClick", 0, "onRecordLabelClick", 0, BabyInfoButton.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_bib_weight, "field 'bibWeight' and method 'onRecordLabelClick'");
        target.bibWeight = Utils.castView(view, R.id.btn_bib_weight, "field 'bibWeight'", BabyInfoButton.class);
        weightButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecordLabelClick(Utils.castParam(v, "doClick", 0, "onRecordLabelClick", 0, BabyInfoButton.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_bib_head, "field 'bibHead' and method 'onRecordLabelClick'");
        target.bibHead = Utils.castView(view, R.id.btn_bib_head, "field 'bibHead'", BabyInfoButton.class);
        headButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecordLabelClick(Utils.castParam(v, "doClick", 0, "onRecordLabelClick", 0, BabyInfoButton.class));
            }
        });
    }

    @Override
    public void unbind() {
        BabyInfoChangeFragment target = this.target;
        // A second unbind call throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the check above fails on any later call.
        this.target = null;

        target.pft = null;
        target.srl = null;
        target.bibName = null;
        target.bibSex = null;
        target.bibBirthday = null;
        target.bibBlood = null;
        target.bibHeight = null;
        target.bibWeight = null;
        target.bibHead = null;

        // Removing the listeners drops the anonymous classes that hold target, so the views no
        // longer reference the fragment.
        nameButtonView.setOnClickListener(null);
        nameButtonView = null;
        sexButtonView.setOnClickListener(null);
        sexButtonView = null;
        birthdayButtonView.setOnClickListener(null);
        birthdayButtonView = null;
        bloodButtonView.setOnClickListener(null);
        bloodButtonView = null;
        heightButtonView.setOnClickListener(null);
        heightButtonView = null;
        weightButtonView.setOnClickListener(null);
        weightButtonView = null;
        headButtonView.setOnClickListener(null);
        headButtonView = null;
    }
}
