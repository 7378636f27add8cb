/*
 * Shows a canvasser QR code and display name in a popup fragment. newInstance stores a
 * CanvasserData in the arguments and onCreate reads it back. onCreateView binds the views,
 * subscribes to EventBus and calls initContent, which shows an error, shows a QR code already
 * held, or starts a background request. A successful CanvasserEvent is kept so the views can be
 * redrawn and the save button can write its bitmap to the public Pictures folder. Views and the
 * EventBus subscription are both released in onDestroyView.
 */
package com.bravano.vvportal.promo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.fragment.loader.BaseFragment;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.CanvasserData;
import com.bravano.vvportal.promo.event.CanvasserEvent;
import com.bravano.vvportal.util.ViewUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Popup screen that shows a QR code and display name once a CanvasserEvent arrives, or an error
 * panel when the data is missing, its status is not 9, or the request fails.
 */
public class CanvasserFragment extends BaseFragment {
    @BindView(R.id.pft_canvasser)
    PopupFragmentTitle pft;
    @BindView(R.id.group_canvasser_err)
    View groupErr;
    @BindView(R.id.group_canvasser_success)
    View groupSuccess;
    @BindView(R.id.tv_err_canvasser)
    TextView tvErr;
    @BindView(R.id.tv_canvasser_d_name)
    TextView tvDName;
    @BindView(R.id.iv_canvasser_qr)
    ImageView ivQR;
    /**
     * Set in onAttachContext; the host activity must be a BaseAppActivity or the cast there fails.
     */
    private BaseAppActivity activity;
    private CanvasserData canvasserData;
    /**
     * The last successful event; it stays null until one arrives and is not cleared by a later
     * failed event.
     */
    private CanvasserEvent canvasserEvent;
    private Unbinder unbinder;
    private FragmentCallback host;

    /**
     * Runs on the application thread pool and is only reached after initContent has checked that
     * canvasserData is non-null, so requestParam can be read directly.
     */
    private void fetchCanvasserData() {
        try {
            NetworkUtils.requestCanvasser(new ResponseCallback() {
                @Override
                public void onResponse(String action, Map<String, String> params) {
                    // Parsing and saving run as a separate pool task so the database work does not
                    // block the thread that delivers the response.
                    BaseApplication.instance.threadPool.execute(() -> {
                        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
                        try {
                            ActionLogger.parseAndSave(connection, action, params);
                        } catch (Exception e_) {
                            e_.printStackTrace();
                        } finally {
                            // In finally, so every openDatabase is matched by a close even when
                            // parseAndSave throws.
                            DatabaseManager.getInstance().closeDatabase();
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    // onError calls showError, which changes views. The request itself is started
                    // from the thread pool in initContent, so the outer catch posts showError to the
                    // main thread.
                    showError();
                }
            }, canvasserData.requestParam);
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(this::showError);
        }
    }

    private void showError() {
        groupSuccess.setVisibility(View.GONE);
        groupErr.setVisibility(View.VISIBLE);
        // With no data, the error panel keeps the text the layout gives it.
        if (canvasserData != null) {
            int errRes = canvasserData.getErrorMessageRes();
            tvErr.setText(errRes);
        }
    }


    private void saveQrToGallery() {
        try {
            File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // A random UUID in the name means repeated saves create new files instead of
            // overwriting one.
            File toSave = new File(picDir, getString(R.string.app_name) + "_" + UUID.randomUUID().toString() + ".jpg");
            // The directory is created before the stream is opened, because FileOutputStream
            // throws FileNotFoundException, an IOException, when the folder is missing.
            if (!picDir.exists()) {
                picDir.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(toSave);
            canvasserEvent.qrCode.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // Scanning registers the new file with the media store so gallery apps can list it;
            // the completion callback does nothing.
            MediaScannerConnection.scanFile(BaseApplication.instance, new String[]{toSave.toString()}, null, (path, uri) -> {

            });
            // Shortens the path for display, e.g. /storage/emulated/0/Pictures/x.jpg becomes
            // /sdcard/Pictures/x.jpg.
            String message = "图片位置：\n" + toSave.toString().replace("storage/emulated/0", "sdcard");
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            activity.showToast(R.string.s0051, true);
        } catch (IOException e) {
            activity.showToast(R.string.s0050, true);
        }
    }


    private void initContent() {
        setupTitle();
        // Any status other than 9 (a promoter's code, the only one QRActivateFragment sends here)
        // is shown as an error, and no request is made.
        if (canvasserData == null || canvasserData.status != 9) {
            showError();
            return;
        }
        //SHOW QR
        if (canvasserEvent != null) {
            showQrCode(canvasserEvent.qrCode, canvasserEvent.dName);
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                BaseApplication.instance.threadPool.execute(this::fetchCanvasserData);
            } else {
                activity.showFeatureUnavailable();
            }
        }
    }

    private void setupTitle() {
        pft.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());
        pft.setPTFReturnCallback(() -> host.onPopupReturn());
    }

    public static CanvasserFragment newInstance(CanvasserData canvasserData) {
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putSerializable("KEY_DATA", canvasserData);
        CanvasserFragment fragment = new CanvasserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_canvasser, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Returning true consumes every touch that reaches the root view, so it does not fall
        // through to views behind the popup.
        view.setOnTouchListener((view1, motionEvent) -> true);
        // Registered before initContent so that an event delivered after the request starts
        // reaches this fragment; it is unregistered in onDestroyView, because EventBus rejects a
        // second registration of the same subscriber.
        EventBus.getDefault().register(this);
        initContent();
        return view;
    }

    private void showQrCode(Bitmap qr, String dName) {
        groupSuccess.setVisibility(View.VISIBLE);
        groupErr.setVisibility(View.GONE);
        ViewUtils.setText(tvDName, dName);
        ivQR.setImageBitmap(qr);
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
        // The activity must also implement FragmentCallback, since the return button in the title
        // calls it.
        host = (FragmentCallback) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            canvasserData = (CanvasserData) args.getSerializable("KEY_DATA");
        }
        // Keeps fields such as canvasserEvent across configuration changes; only the view is
        // rebuilt.
        setRetainInstance(true);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCavnasserRequest(CanvasserEvent canvasserEvent) {
        // Runs on the main thread. A failed event shows the error panel but keeps any earlier
        // successful event.
        if (canvasserEvent.success) {
            this.canvasserEvent = canvasserEvent;
            showQrCode(canvasserEvent.qrCode, canvasserEvent.dName);
        } else {
            showError();
        }
    }


    @OnClick(R.id.tv_canvasser_save_qr)
    public void onSaveQRClick() {
        // Nothing can be saved until a successful event has supplied a bitmap.
        if (canvasserEvent == null || canvasserEvent.qrCode == null) return;
        // Asks for storage permissions at run time, lets the activity explain why, saves the image
        // if they are granted, and shows the sd_deny message if they are refused.
        AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).rationale((context, list, executor) -> activity.requestPermission(R.string.sd_request, context, list, executor)).onGranted(list -> {
            saveQrToGallery();
        }).onDenied(list -> activity.showToastRes(R.string.sd_deny)).start();
    }


    @Override
    public void onDestroyView() {
        // Clears the bound view fields so they are not used after the view is gone.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

}
