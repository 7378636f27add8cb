/*
 * Shows a date picker dialog and posts the chosen day on the default EventBus as a DatePickedEvent
 * tagged with the caller's type. newInstance stores the start time and type in the arguments,
 * onCreate reads them back, and onCreateView fills the picker from them. Tapping the title
 * confirms and posts the event. Tapping the dialog's root view dismisses without posting.
 */
package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class DatePickerDialogFragment extends ContextFragment implements View.OnClickListener {
    private TextView titleView;
    private DatePicker datePicker;

    private Calendar calendar;

    private long initTime;
    private int type;

    public static DatePickerDialogFragment newInstance(long initTime, int type) {
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_INIT_TIME", initTime);
        bundle.putInt("KEY_TYPE", type);

        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.initDialogFragment(this, true);
        View v = inflater.inflate(R.layout.dialog_date_picker, container, false);

        // Created before updateDatePicker, and reused by onClick, which keeps its time of day.
        calendar = Calendar.getInstance();
        bindViews(v);
        updateDatePicker();
        bindClick();
        v.setOnClickListener(view -> dismiss());
        return v;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
        Bundle bundle = getArguments();
        // Without arguments, initTime and type stay 0, so the picker keeps its default date and
        // gets no range.
        if (bundle != null) {
            initTime = bundle.getLong("KEY_INIT_TIME");
            type = bundle.getInt("KEY_TYPE");
        }
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_date_picker_title);
        datePicker = view.findViewById(R.id.date_picker);
    }

    private void bindClick() {
        titleView.setOnClickListener(this);
    }

    private void updateDatePicker() {
        // 0 means no start time. Calendar months and DatePicker months are both zero-based, so
        // they pass through unchanged.
        if (initTime != 0) {
            calendar.setTime(new Date(initTime));
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        }
        // Only type 5 gets a range: at most the current moment, and at least babyProfile's
        // birthTime when a profile exists.
        if (type == 5) {
            datePicker.setMaxDate(System.currentTimeMillis());
            BabyInfo babyInfo = BaseApplication.instance.babyProfile;
            if (babyInfo != null)
                datePicker.setMinDate(babyInfo.birthTime);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick())
            return;
        // Only year, month and day are replaced. The hour and minute stay from initTime, or from
        // when the calendar was created if initTime was 0. For example, an initTime at 09:30 and a
        // later picked day give 09:30 on that day.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        EventBus.getDefault().post(new DatePickedEvent(calendar.getTime(), type));
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentHelper.resizeDialog(getDialog());
    }
}
