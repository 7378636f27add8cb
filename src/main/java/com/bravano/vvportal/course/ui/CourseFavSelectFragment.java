/*
 * Shows a dialog that lets the user choose study, exam or error review for one catalog card.
 * onCreate reads the card and three visibility flags from the arguments and dismisses at once when
 * they are absent. onCreateView binds the views, shows only the flagged buttons, wires their
 * selected text styles and slides the content into place. A tap on a button posts an
 * IndexedItemHolder with index 1, 2 or 3 and the card, then dismisses; a tap on the root view only
 * dismisses.
 */
package com.bravano.vvportal.course.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.coursecard.data.entity.CatalogItem;
import com.bravano.vvportal.holder.IndexedItemHolder;
import com.bravano.vvportal.util.FragmentHelper;

import org.greenrobot.eventbus.EventBus;

public class CourseFavSelectFragment extends ContextFragment {
    @BindView(R.id.btn_fav_dialog_study) TextColorStateRL btnStudy;
    @BindView(R.id.btn_fav_dialog_exam) TextColorStateRL btnExam;
    @BindView(R.id.btn_fav_dialog_err) TextColorStateRL btnErr;

    @BindView(R.id.tv_fav_dialog_study) TextView tvStudy;
    @BindView(R.id.tv_fav_dialog_exam) TextView tvExam;
    @BindView(R.id.tv_fav_dialog_err) TextView tvErr;
    @BindView(R.id.tv_fav_dialog_err_value2) TextView tvErrValue2;

    @BindView(R.id.content_dialog_fav_select) View contentView;

    private Unbinder unbinder;

    /**
     * Passed to every click event; it is non-null whenever onCreate returns without dismissing.
     */
    private CatalogItem favCard;
    private boolean showStudy, showExam, showErr;

    @SuppressLint("ClickableViewAccessibility")
    private void initButtons() {
        if (showStudy) {
            btnStudy.setVisibility(View.VISIBLE);
        } else {
            btnStudy.setVisibility(View.GONE);
        }

        if (showExam) {
            btnExam.setVisibility(View.VISIBLE);
        } else {
            btnExam.setVisibility(View.GONE);
        }

        if (showErr) {
            btnErr.setVisibility(View.VISIBLE);
        } else {
            btnErr.setVisibility(View.GONE);
        }

        // Each callback swaps the label between the selected and normal styles as the button
        // changes state; the error button also restyles its second value label.
        btnStudy.setCallback(new TextColorStateRL.StateCallback() {
            @Override
            public void onSelected() {
                tvStudy.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onNormal() {
                tvStudy.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
            }
        });
        btnExam.setCallback(new TextColorStateRL.StateCallback() {
            @Override
            public void onSelected() {
                tvExam.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onNormal() {
                tvExam.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
            }
        });
        btnErr.setCallback(new TextColorStateRL.StateCallback() {
            @Override
            public void onSelected() {
                tvErr.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
                tvErrValue2.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_value_selected);
            }

            @Override
            public void onNormal() {
                tvErr.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
                tvErrValue2.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_value);
            }
        });
    }

    /**
     * Argument keys "1" to "5" must match those read in onCreate; the card must be non-null or the dialog
     * closes at once.
     */
    public static CourseFavSelectFragment newInstance(int from, CatalogItem favCard, boolean showStudy, boolean showExam, boolean showErr) {
        Bundle args = new Bundle();
        args.putInt("1", from);
        args.putSerializable("2", favCard);
        args.putBoolean("3", showStudy);
        args.putBoolean("4", showExam);
        args.putBoolean("5", showErr);

        CourseFavSelectFragment fragment = new CourseFavSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.setupDialogFragment(this, true);

        View view = inflater.inflate(R.layout.dialog_course_card_fav_choose, container, false);
        // Held so onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);
        initButtons();

        // A tap on the root view that no child handles closes the dialog.
        view.setOnClickListener(v -> dismiss());

        // Slides the content from 800 pixels below its place up to its layout position over 300
        // ms.
        ObjectAnimator.ofFloat(contentView, "translationY", 800, 0).setDuration(300).start();
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
        Bundle args = getArguments();
        if (args != null) {
            args.getInt("1", 0);
            favCard = (CatalogItem) args.getSerializable("2");
            showStudy = args.getBoolean("3");
            showExam = args.getBoolean("4");
            showErr = args.getBoolean("5");

            // With a card present, stop here; with no arguments or a null card, control falls
            // through to dismiss.
            if (favCard != null) return;
        }

        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @OnClick(R.id.btn_fav_dialog_study)
    void onStudyClick() {
        // The index tells the listener which button was tapped: 1 for study, 2 for exam and 3 for
        // error review.
        EventBus.getDefault().post(new IndexedItemHolder(1, favCard));
        dismiss();
    }

    @OnClick(R.id.btn_fav_dialog_exam)
    void onExamClick() {
        EventBus.getDefault().post(new IndexedItemHolder(2, favCard));
        dismiss();
    }

    @OnClick(R.id.btn_fav_dialog_err)
    void onErrClick() {
        EventBus.getDefault().post(new IndexedItemHolder(3, favCard));
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Unbinding before the superclass clears the view fields and button listeners; a second
        // call would throw.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window setup waits for onStart, when getDialog returns the dialog that was created.
        FragmentHelper.setupDialogWindow(getDialog());
    }

}
