/*
 * Connects BabyInitFragment's annotated fields and click handlers to the inflated layout;
 * ButterKnife.bind in onCreateView creates this object and returns it as the fragment's Unbinder.
 * The constructor looks up each view by id, stores it in the fragment's package-visible field and
 * installs a click listener that forwards to the matching handler. The text labels beside the sex
 * radios and the check marks carry only a click, so they are held in private fields here just to
 * remove their listeners later. unbind nulls every view field in the fragment, detaches every
 * listener, and may run only once.
 */
package com.bravano.vvportal.baby;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.baby.view.BabyStateView;

public class BabyInitFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; the null check there makes a second unbind throw.
     */
    private BabyInitFragment target;

    /**
     * Each view that received a listener is kept here so unbind can clear exactly those listeners.
     */
    private View viewPrepare;
    private View viewPregnant;
    private View viewBorn;
    private View viewDueDate;
    private View viewBoy;
    private View viewGirl;
    private View viewBirthday;
    private View viewRare1;
    private View viewRare2;
    private View viewCommit;
    private View viewBoyLabel;
    private View viewGirlLabel;
    private View viewRare1Label;
    private View viewRare2Label;

    /**
     * Each findRequiredView throws IllegalStateException, naming the field and method in its
     * message, if the id is missing from source, and castView throws if the view has the wrong
     * class, so the layout must contain every id used here with matching types.
     */
    public BabyInitFragment_ViewBinding(final BabyInitFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.bsv_prepare, "field 'bsvPrepare' and method 'onBornClick'");
        target.bsvPrepare = Utils.castView(view, R.id.bsv_prepare, "field 'bsvPrepare'", BabyStateView.class);
        viewPrepare = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so a quick double tap gives one handler call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All three state options share onBornClick, which tells them apart through
                // p0.getId().
                target.onBornClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bsv_pregnant, "field 'bsvPregnant' and method 'onBornClick'");
        target.bsvPregnant = Utils.castView(view, R.id.bsv_pregnant, "field 'bsvPregnant'", BabyStateView.class);
        viewPregnant = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBornClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bsv_born, "field 'bsvBorn' and method 'onBornClick'");
        target.bsvBorn = Utils.castView(view, R.id.bsv_born, "field 'bsvBorn'", BabyStateView.class);
        viewBorn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBornClick(p0);
            }
        });
        // The field-group containers get no listener and are stored as plain View.
        view = Utils.findRequiredView(source, R.id.cg_baby_init_born, "field 'cgBorn'");
        target.cgBorn = view;
        view = Utils.findRequiredView(source, R.id.cg_baby_init_pregnant, "field 'cgPregnant'");
        target.cgPregnant = view;
        // Both date fields forward to onDateLabelClick, which chooses the date type from the
        // clicked view's id.
        view = Utils.findRequiredView(source, R.id.et_baby_init_due_date, "field 'tvDueDate' and method 'onDateLabelClick'");
        target.tvDueDate = Utils.castView(view, R.id.et_baby_init_due_date, "field 'tvDueDate'", TextView.class);
        viewDueDate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDateLabelClick(p0);
            }
        });
        // Views without a handler use findRequiredViewAsType, which finds and casts in one step
        // and needs no private field here.
        target.etNickname = Utils.findRequiredViewAsType(source, R.id.et_baby_init_nick_name, "field 'etNickname'", EditText.class);
        target.tvLabelNickname = Utils.findRequiredViewAsType(source, R.id.tv_baby_init_nick_name, "field 'tvLabelNickname'", TextView.class);
        target.tvLabelSex = Utils.findRequiredViewAsType(source, R.id.tv_baby_init_sex, "field 'tvLabelSex'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_baby_init_radio_boy, "field 'ivBoy' and method 'onBoyClick'");
        target.ivBoy = Utils.castView(view, R.id.iv_baby_init_radio_boy, "field 'ivBoy'", ImageView.class);
        viewBoy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onBoyClick takes no View, so the clicked view is not passed on.
                target.onBoyClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_baby_init_radio_girl, "field 'ivGirl' and method 'onGirlClick'");
        target.ivGirl = Utils.castView(view, R.id.iv_baby_init_radio_girl, "field 'ivGirl'", ImageView.class);
        viewGirl = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGirlClick();
            }
        });
        target.etWeeks = Utils.findRequiredViewAsType(source, R.id.et_baby_init_weeks, "field 'etWeeks'", EditText.class);
        target.tvLabelWeeks = Utils.findRequiredViewAsType(source, R.id.tv_baby_init_weeks, "field 'tvLabelWeeks'", TextView.class);
        target.tvLabelBirthday = Utils.findRequiredViewAsType(source, R.id.tv_baby_init_birthday, "field 'tvLabelBirthday'", TextView.class);
        view = Utils.findRequiredView(source, R.id.et_baby_init_birthday, "field 'tvBirthday' and method 'onDateLabelClick'");
        target.tvBirthday = Utils.castView(view, R.id.et_baby_init_birthday, "field 'tvBirthday'", TextView.class);
        viewBirthday = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDateLabelClick(p0);
            }
        });
        target.tvLabelRare = Utils.findRequiredViewAsType(source, R.id.tv_baby_init_rare_disease, "field 'tvLabelRare'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_baby_init_rare_1, "field 'ivRare1' and method 'onRare1Click'");
        target.ivRare1 = Utils.castView(view, R.id.iv_baby_init_rare_1, "field 'ivRare1'", ImageView.class);
        viewRare1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRare1Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_baby_init_rare_2, "field 'ivRare2' and method 'onRare2Click'");
        target.ivRare2 = Utils.castView(view, R.id.iv_baby_init_rare_2, "field 'ivRare2'", ImageView.class);
        viewRare2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRare2Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_baby_init, "field 'btnCommit' and method 'onCommitClick'");
        target.btnCommit = Utils.castView(view, R.id.btn_baby_init, "field 'btnCommit'", TextView.class);
        viewCommit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommitClick();
            }
        });
        target.btnReturn = Utils.findRequiredView(source, R.id.btn_baby_return, "field 'btnReturn'");
        // The text labels beside the radios and the check marks have no fragment field; they
        // forward clicks to the same handlers as their images, so tapping the image or the text
        // changes the same state.
        view = Utils.findRequiredView(source, R.id.tv_baby_init_radio_boy, "method 'onBoyClick'");
        viewBoyLabel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBoyClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_baby_init_radio_girl, "method 'onGirlClick'");
        viewGirlLabel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGirlClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_baby_init_rare_1, "method 'onRare1Click'");
        viewRare1Label = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRare1Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_baby_init_rare_2, "method 'onRare2Click'");
        viewRare2Label = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRare2Click();
            }
        });

        // Resolved once here from the layout's context; the fragment reads it in buildLabelSpan.
        target.redColor =
                ContextCompat.getColor(source.getContext(), R.color.red2);
    }

    @Override
    public void unbind() {
        final BabyInitFragment target = this.target;
        if (target == null) {
            // A second call lands here, so the fragment unbinds only once, in onDestroyView.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.bsvPrepare = null;
        target.bsvPregnant = null;
        target.bsvBorn = null;
        target.cgBorn = null;
        target.cgPregnant = null;
        target.tvDueDate = null;
        target.etNickname = null;
        target.tvLabelNickname = null;
        target.tvLabelSex = null;
        target.ivBoy = null;
        target.ivGirl = null;
        target.etWeeks = null;
        target.tvLabelWeeks = null;
        target.tvLabelBirthday = null;
        target.tvBirthday = null;
        target.tvLabelRare = null;
        target.ivRare1 = null;
        target.ivRare2 = null;
        target.btnCommit = null;
        target.btnReturn = null;

        // Removing the listeners means the views no longer hold the fragment through the anonymous
        // listener objects.
        viewPrepare.setOnClickListener(null);
        viewPrepare = null;
        viewPregnant.setOnClickListener(null);
        viewPregnant = null;
        viewBorn.setOnClickListener(null);
        viewBorn = null;
        viewDueDate.setOnClickListener(null);
        viewDueDate = null;
        viewBoy.setOnClickListener(null);
        viewBoy = null;
        viewGirl.setOnClickListener(null);
        viewGirl = null;
        viewBirthday.setOnClickListener(null);
        viewBirthday = null;
        viewRare1.setOnClickListener(null);
        viewRare1 = null;
        viewRare2.setOnClickListener(null);
        viewRare2 = null;
        viewCommit.setOnClickListener(null);
        viewCommit = null;
        viewBoyLabel.setOnClickListener(null);
        viewBoyLabel = null;
        viewGirlLabel.setOnClickListener(null);
        viewGirlLabel = null;
        viewRare1Label.setOnClickListener(null);
        viewRare1Label = null;
        viewRare2Label.setOnClickListener(null);
        viewRare2Label = null;
    }
}
