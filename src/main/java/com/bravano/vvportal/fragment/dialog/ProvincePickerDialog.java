/*
 * Lets the user pick a province from a scrolling list and posts the choice as a ProvincePickEvent
 * on the default EventBus, together with the dialog type read from the arguments. setupList fills
 * the list from the province string array, shows the starting province and scrolls to it. Tapping
 * a row only updates the displayed name through onProvinceSelected. Tapping the title posts the
 * displayed name and closes the dialog, tapping the root view closes it without posting, and the
 * displayed name is saved and restored across recreation.
 */
package com.bravano.vvportal.fragment.dialog;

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
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.list.adapter.ProvinceAdapter;
import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class ProvincePickerDialog extends ContextFragment implements View.OnClickListener, ProvinceHolder.ProvinceSelectListener {
    private Activity activity;
    private int dialogType;
    /**
     * Loaded from the province string array in setupList; the user's stored province number
     * indexes it from 1.
     */
    private String[] provinces;

    private TextView titleView;
    private TextView selectedProvinceView;
    private RecyclerView provinceList;

    public ProvincePickerDialog() {
        // Required empty public constructor
    }

    public static ProvincePickerDialog newInstance(int dialogType) {
        Bundle args = new Bundle();
        args.putInt("KEY_TYPE", dialogType);
        ProvincePickerDialog fragment = new ProvincePickerDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The activity is kept for the adapter and layout manager and cleared again in onDetach.
        activity = getActivity();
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
        View view = inflater.inflate(R.layout.dialog_province_picker, container, false);
        //bind view
        bindViews(view);
        //init
        setupList(savedInstanceState);
        //click
        bindClickListener();
        view.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The displayed name, not a list position, is saved; setupList reads it back under the
        // same key after recreation.
        outState.putString("data", selectedProvinceView.getText().toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentHelper.adjustDialogWindow(getDialog());
    }

    private void bindClickListener() {
        titleView.setOnClickListener(this);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_province_picker_title);
        selectedProvinceView = view.findViewById(R.id.tv_province_picker_province);
        provinceList = view.findViewById(R.id.rv_province_picker);
    }

    private void setupList(Bundle savedInstanceState) {
        provinceList.setHasFixedSize(true);
        provinceList.setLayoutManager(new LinearLayoutManager(activity));
        provinces = getResources().getStringArray(R.array.province);
        ProvinceAdapter adapter = new ProvinceAdapter(activity, provinces, this, false);
        provinceList.setItemAnimator(new BannerItemAnimator());
        provinceList.setAdapter(adapter);

        // The user's stored province index is 1-based; fall back to the first entry
        String s;
        // Example: a stored province of 3 shows provinces[2], while 0, a negative value or one
        // above the array length shows provinces[0].
        if (savedInstanceState != null) {
            s = savedInstanceState.getString("data");
        } else {
            int index = BaseApplication.instance.userInfo.province;
            if (index - 1 >= 0 && index - 1 < provinces.length) {
                s = provinces[index - 1];
            } else {
                s = provinces[0];
            }
        }
        // An empty saved name leaves the text view as the layout set it.
        if (!TextUtils.isEmpty(s)) {
            ViewUtils.setText(selectedProvinceView, s);
        }

        final String ss = s;
        // Posted so the scroll happens after the list has been laid out; a name found at index 4
        // scrolls to position 5, and a name not in the array causes no scroll.
        provinceList.post(() -> {
            for (int i = 0; i < provinces.length; i++) {
                if (provinces[i].equals(ss)) {
                    provinceList.scrollToPosition(i + 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // When ClickGuard reports a fast click the tap is ignored: nothing is posted and the
        // dialog stays open.
        if (ClickGuard.isFastClick()) return;
        EventBus.getDefault().post(
                new ProvincePickEvent(selectedProvinceView.getText().toString(), dialogType));
        dismiss();
    }

    @Override
    public void onProvinceSelected(String province, String provinceID) {
        ViewUtils.setText(selectedProvinceView, province);
    }
}
