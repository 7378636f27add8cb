/*
 * Shows a small dialog with a title holding a one-based card number and two buttons, and reports
 * the user's choice to the rest of the app. The card index arrives through the arguments set by
 * newInstance and is read in onCreate, before onCreateView builds the title from it. Continue
 * posts an EnabledHolder carrying true on the default EventBus and Restart posts one carrying
 * false; either button then dismisses the dialog. While a button is held down, its label switches
 * to a selected text style and switches back on release.
 */
package com.bravano.vvportal.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.bravano.vvportal.holder.EnabledHolder;
import com.bravano.vvportal.util.FragmentHelper;

import org.greenrobot.eventbus.EventBus;

public class CourseCardRecordFragment extends ContextFragment {

    private Unbinder unbinder;
    /**
     * Zero-based index from the arguments; the title shows it plus one, so an index of 0 is
     * displayed as card 1.
     */
    private int cardIndex;

    @BindView(R.id.card_record_dialog_title)
    TextView tvTitle;

    @BindView(R.id.btn_record_dialog_continue)
    TextColorStateRL btnContinue;

    @BindView(R.id.btn_record_dialog_restart)
    TextColorStateRL btnRestart;

    @BindView(R.id.tv_record_dialog_continue)
    TextView tvContinue;

    @BindView(R.id.tv_record_dialog_restart)
    TextView tvRestart;

    @BindView(R.id.group_course_card_record)
    View realBg;

    /**
     * Must run after ButterKnife.bind in onCreateView, because it uses the bound title, buttons
     * and labels.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupCallbacks() {
        tvTitle.setText(getString(R.string.card_record_dialog_title, cardIndex + 1));
        btnContinue.setCallback(new TextColorStateRL.StateCallback() {
            @Override
            public void onPressed() {
                // Pressed and released swap between the selected and normal styles, so the label
                // only looks selected while the finger is down.
                tvContinue.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onReleased() {
                tvContinue.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
            }
        });
        btnRestart.setCallback(new TextColorStateRL.StateCallback() {
            @Override
            public void onPressed() {
                tvRestart.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onReleased() {
                tvRestart.setTextAppearance(BaseApplication.instance, R.style.tv_fav_card_dialog);
            }
        });
    }

    public static CourseCardRecordFragment newInstance(int cardIndex) {
        Bundle args = new Bundle();
        // The key "1" must match the key read in onCreate; keeping the index in the arguments lets
        // it survive recreation of the fragment.
        args.putInt("1", cardIndex);
        CourseCardRecordFragment fragment = new CourseCardRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentHelper.applyDialogMode(this, true);

        View contentView = inflater.inflate(R.layout.dialog_course_card_record, container, false);

        unbinder = ButterKnife.bind(this, contentView);

        setupCallbacks();

        // A tap on the root view dismisses the dialog, and so does any tap that the inner group
        // does not consume.
        contentView.setOnClickListener(v -> dismiss());

        return contentView;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Relies on creation through newInstance: without arguments, getArguments returns null and
        // this line throws.
        cardIndex = bundle.getInt("1");
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
    }

    @OnClick(R.id.btn_record_dialog_continue)
    public void onContinueClick() {
        EnabledHolder holder = new EnabledHolder(true);
        // The event is posted before dismiss closes the dialog, so subscribers receive the choice even
        // though this fragment is going away.
        EventBus.getDefault().post(holder);
        dismiss();
    }

    @OnClick(R.id.btn_record_dialog_restart)
    public void onRestartClick() {
        EnabledHolder holder = new EnabledHolder(false);
        // Restart sends false, so subscribers tell the two choices apart only by the flag in the
        // holder.
        EventBus.getDefault().post(holder);
        dismiss();
    }

    /**
     * Left empty on purpose: having a click handler makes the inner group consume taps, so taps
     * inside the card do not reach the root view's dismiss listener.
     */
    @OnClick(R.id.group_course_card_record)
    public void onRealBgClick() {
    }

    @Override
    public void onDestroyView() {
        // Bindings are cleared before super.onDestroyView; calling unbind a second time throws
        // IllegalStateException.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window is adjusted in onStart because the window exists by then.
        FragmentHelper.applyDialogWindow(getDialog());
    }
}
