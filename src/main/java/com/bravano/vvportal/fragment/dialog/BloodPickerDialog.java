/*
 * Dialog that lists the blood types A, B, AB and O and keeps the current pick in a text view, with
 * the text as the label and the tag as the value. onCreate takes the starting value and a caller
 * code from saved state or the arguments, and defaults to "A". setupList shows that value and
 * scrolls the list, and a row selection replaces both label and tag. A click on the title posts a
 * BloodTypeEvent with the tag and the code, then dismisses.
 */
package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.list.adapter.ProvinceAdapter;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 血型选择器
 */
public class BloodPickerDialog extends ContextFragment implements View.OnClickListener, ProvinceHolder.ProvinceSelectListener {
    private Activity activity;
    private TextView titleView, bloodTextView;
    private RecyclerView bloodList;

    /**
     * Never empty after onCreate, which falls back to "A".
     */
    private String data;
    /**
     * Caller code, not interpreted here, returned unchanged in the posted event.
     */
    private int type;
    private String [] mData = {"A", "B", "AB", "O"};

    private String buildTitle() {
        return getString(R.string.baby_info_blood, data);
    }

    private void setClickListeners() {
        titleView.setOnClickListener(this);
    }

    public static BloodPickerDialog newInstance(String data, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TYPE", type);
        bundle.putString("KEY_DATA", data);
        BloodPickerDialog fragment = new BloodPickerDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_province_picker_title);
        bloodTextView = view.findViewById(R.id.tv_province_picker_province);
        bloodList = view.findViewById(R.id.rv_province_picker);
    }

    private void setupList(Bundle savedInstanceState) {
        bloodList.setHasFixedSize(true);
        int listHeight = getResources().getDimensionPixelSize(R.dimen.blood_picker_height);
        bloodList.getLayoutParams().height = listHeight;
        bloodList.setLayoutManager(new LinearLayoutManager(activity));
        ProvinceAdapter bloodAdapter = new ProvinceAdapter(activity, mData, this, true);
        bloodList.setItemAnimator(new BannerItemAnimator());
        bloodList.setAdapter(bloodAdapter);
        final String titleStr = buildTitle();
        // The label takes the formatted title while the tag keeps the raw value, which onClick and
        // onSaveInstanceState read until a row is picked.
        if (!TextUtils.isEmpty(data)) {
            ViewUtils.setText(bloodTextView, titleStr);
            bloodTextView.setTag(data);
        }
        // Queued with post so it runs after this setup; it scrolls one position past the entry
        // that equals the formatted title, and does nothing when no entry matches exactly.
        bloodList.post(() -> {
            for (int i = 0; i < mData.length; i++) {
                if (mData[i].equals(titleStr)) {
                    bloodList.scrollToPosition(i + 1);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.prepareDialog(this, true);
        View v = inflater.inflate(R.layout.dialog_province_picker, container, false);
        bindViews(v);
        setupList(savedInstanceState);
        setClickListeners();
        // A click on the root view itself dismisses without posting an event.
        v.setOnClickListener(view -> this.dismiss());
        return v;
    }

    @Override
    public void onProvinceSelected(String province, String provinceId) {
        // The first string becomes the label, and the second becomes the tag that onClick sends.
        ViewUtils.setText(bloodTextView, province);
        bloodTextView.setTag(provinceId);
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("KEY_TYPE");
            // Saved state wins over the arguments so a restored dialog keeps the last pick; a
            // saved null tag falls back to "A" just below.
            data = null == savedInstanceState ? bundle.getString("KEY_DATA") : savedInstanceState.getString("KEY_DATA");
        }
        if (TextUtils.isEmpty(data)) {
            data = "A";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tagged value, which after a selection is the chosen value, not the original
        // argument.
        outState.putString("KEY_DATA", (String) bloodTextView.getTag());
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard flags as too fast are ignored before any event is posted.
        if (ClickGuard.isFastClick())
            return;
        String _id = (String) bloodTextView.getTag();

        // The label text goes into the constructor parameter that BloodTypeEvent does not store,
        // so its bloodType field gets the tag.
        EventBus.getDefault().post(new BloodTypeEvent( bloodTextView.getText().toString(), _id, type));
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached dialog keeps no activity reference.
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentHelper.adjustDialog(getDialog());
    }
}
