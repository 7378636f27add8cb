/*
 * Dialog that shows one series' items in a paged grid with a page indicator and the series name.
 * It asks for the data by a local broadcast carrying the series id and pay status. The reply comes
 * back through EventBus as a StateBatchHolder, which fills the pager or, when it holds no series,
 * shows a toast and closes the dialog. An update receiver, live from onCreate to onDestroy,
 * repeats the request when the series itself or one of its items changes. onStart sizes the
 * window: fixed dimensions on a pad, full width anchored at the bottom on a phone.
 */
package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.holder.batch.StateBatchHolder;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.pager.GridPagerAdapter;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SeriesDialog extends ContextFragment {

    private GridPagerAdapter pagerAdapter;
    private View blankTips;

    private TextView nameView;

    private int seriesId;
    /**
     * Forwarded with every data request and not read otherwise here.
     */
    private boolean payStatus;

    /**
     * Last series received; null until the first reply, so handleUpdate ignores item updates until
     * then.
     */
    private ChapterInfo series;

    private UpdateReceiver updateReceiver;
    private BaseAppActivity activity;


    private void sendSeriesRequest() {
        Intent intent = new Intent("BS_SERIES_GET_DATA");
        intent.putExtra("KEY_BOOKSHELF_SERIES_ID", seriesId);
        intent.putExtra("KEY_BOOKSHELF_SERIES_PAY_STATUS", payStatus);
        // Sent through LocalBroadcastManager on the application context, so only receivers in this
        // process see the request.
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    /**
     * 注册更新广播
     */
    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_not_exist_item_success");
        filter.addAction("update_item_success");
        BroadcastHelper.registerReceiver(updateReceiver, filter);
    }

    /**
     * Any other action, or a missing one, is ignored.
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "update_item_success":
                    case "update_not_exist_item_success":
                        handleUpdate(intent);
                }
            }
        }
    }

    private void updateWindowSize() {
        Resources res = getResources();
        Dialog dialog = getDialog();
        // Without a dialog nothing is resized.
        if (dialog != null) {
            float height, width;

            Window window = dialog.getWindow();
            if(DeviceUtil.isPad()) {
                // getDimension returns pixels, so both sizes here are in pixels.
                height = res.getDimension(R.dimen.series_dialog_height);
                width = res.getDimension(R.dimen.series_dialog_width);
                if(DeviceUtil.isLandscape()) {
                    DisplayMetrics metrics = DeviceUtil.getDisplayMetrics();
                    // On a landscape pad whose display is shorter than the configured height, the
                    // height is replaced by the fixed value 1000 while the width stays.
                    if(metrics.heightPixels < height) {
                        height = 1000;
                    }
                }
            } else {
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // The top of the visible frame is taken as the status bar height.
                int statusBarHeight = frame.top;
                float headHeight = res.getDimension(R.dimen.bs_head_height);

                float nameHeight = res.getDimension(R.dimen.bs_series_dialog_name_height);
                float nameMarginTop = res.getDimension(R.dimen.bs_series_dialog_name_margin);


                width = DeviceUtil.getScreenWidth();
                // For example, a 2000 screen with a 120 head, a 60 status bar, a 50 name and a 10
                // margin gives 2000 - 120 - 60 + 50 + 10 = 1880 pixels.
                height = DeviceUtil.getScreenHeight() - headHeight - statusBarHeight + nameHeight + nameMarginTop;

                if (window != null) {
                    window.setGravity(Gravity.BOTTOM);
                }
            }

            if (window != null) {
                // The float sizes are truncated to int, and nothing is applied when the dialog has
                // no window.
                window.setLayout((int) width, (int) height);
            }
        }
    }


    /**
     * 更新的是本系列，或本系列中包含的书时，重新请求系列数据
     */
    private void handleUpdate(Intent intent) {
        // Missing extras read as -1; a type that is neither a series nor a book is ignored.
        int type = intent.getIntExtra("ITEM_TYPE", -1);
        int itemId = intent.getIntExtra("ITEM_ID", -1);

        if (BookTypes.isSeries(type) && itemId == seriesId) {
            sendSeriesRequest();
        } else if (BookTypes.isBook(type)) {
            if (null == series) {
                return;
            }

            // Item ids are stored as strings, so the int is turned into text first, e.g. 42
            // becomes "42".
            if (!series.itemIds.contains(itemId + "")) {
                return;
            }

            sendSeriesRequest();
        }
    }

    private void bindViews(View v) {
        ViewPager pager = v.findViewById(R.id.pager_series_dialog);
        blankTips = v.findViewById(R.id.bs_series_blank_tips);
        PageIndicatorView indicatorView = v.findViewById(R.id.series_dialog_pager_indicator);
        // The adapter starts without data; onDataEvent supplies it later.
        pagerAdapter = new GridPagerAdapter(getChildFragmentManager(), null);
        pager.setAdapter(pagerAdapter);
        indicatorView.setViewPager(pager);
        nameView = v.findViewById(R.id.series_dialog_name);
    }

    public static SeriesDialog newInstance(int seriesId, boolean payStatus) {
        SeriesDialog seriesDialog = new SeriesDialog();
        Bundle bundle = new Bundle();
        // The keys "2" and "1" must match the ones read in onCreate.
        bundle.putInt("2", seriesId);
        bundle.putBoolean("1", payStatus);
        seriesDialog.setArguments(bundle);
        return seriesDialog;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.prepareDialog(this, true);
        View v = inflater.inflate(R.layout.dialog_bookshelf_series, container, false);
        // Registration happens in view creation and is undone in onDestroyView, so events only arrive while
        // the view exists.
        EventBus.getDefault().register(this);
        bindViews(v);
        // The request goes out only after registering and binding views, so onDataEvent finds the
        // adapter and name view ready.
        sendSeriesRequest();
        // Consumes every touch that reaches the root view, so such touches neither dismiss the
        // dialog nor pass through.
        v.setOnTouchListener((view, event) -> true);
        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
        Bundle bundle = getArguments();
        seriesId = -1;
        payStatus = false;
        if (bundle != null) {
            // getInt gives 0 for a missing key, so -1 results only when there are no arguments or
            // -1 was passed.
            seriesId = bundle.getInt("2");
            payStatus = bundle.getBoolean("1");
        }
        // The receiver is registered only for a valid id. onDestroy still unregisters it, so the
        // unregister helper must accept a receiver that was never registered.
        if (seriesId == -1) {
            dismiss();
            activity.showToastRes(R.string.sts_13010);
        } else {
            registerUpdateReceiver();
        }
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEvent(StateBatchHolder state) {
        series = state.state;
        if (series != null) {
            ViewUtils.setName(nameView, series);
            // The result of setData decides the blank tips: shown when it returns true, hidden
            // otherwise.
            blankTips.setVisibility(pagerAdapter.setData(series) ? View.VISIBLE : View.GONE);
        } else {
            activity.showToastRes(R.string.sts_13037);
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach; onCreate and onDataEvent use it for toasts.
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized on every onStart call, so the size is recomputed after rotation or resume.
        updateWindowSize();
    }
}
