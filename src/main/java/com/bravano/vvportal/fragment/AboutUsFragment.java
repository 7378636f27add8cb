/*
 * Shows company details (version, logo, phone, mail), filling them from values cached in
 * AppSettings during onCreate() and fetching fresh ones when the cached copy is over a day old. A
 * fetch runs on the application thread pool. fetchCompanyInfoFrom() stores the four results in the
 * fields and in AppSettings, then sends a success or fail local broadcast. CompanyInfoReceiver is
 * registered for the fragment's lifetime: it redraws the views on success and ignores failure.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ViewUtils;

import java.util.Map;

public class AboutUsFragment extends BaseFragment {

    /**
     * Set in onAttachContext(). updateViews() reads its theme colour, and checks whether it is a
     * MicroLibActivity, to style the title bar.
     */
    private BaseAppActivity hostActivity;

    /**
     * Action names for the local broadcasts this fragment both sends and filters for in
     * registerCompanyInfoReceiver().
     */
    private static final String COMPANY_INFO_SUCCESS = "get_company_info_success";

    // 企业信息失败
    private static final String COMPANY_INFO_FAIL = "get_company_info_fail";

    // 版本号
    private String companyVersion;

    // logo链接
    private String logoUrl;

    // 电话
    private String companyTel;

    // 邮件
    private String companyMail;

    // logo图像
    private NetworkImageView logoImage;

    // 版本号
    private TextView versionText;

    // 邮件
    private TextView mailText;

    // 电话
    private TextView telText;

    /**
     * Kept in a field so the same instance registered in onCreate() can be unregistered in
     * onDestroy().
     */
    private CompanyInfoReceiver receiver;

    private FragmentCallback callback;
    private PopupFragmentTitle titleBar;

    /**
     * Any exception raised while starting the request is logged and becomes a fail broadcast, so
     * the cached values stay on screen.
     */
    private void fetchCompanyInfo() {
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                NetworkUtils.requestCompanyInfo(new CacheSaveCallback(this));
            } catch (Exception e) {
                LogFiles.logError(e);
                sendFailBroadcast();
            }
        });
    }

    /**
     * Timestamps are in seconds: the stored time is compared with currentTimeMillis()/1000, and a
     * fetch starts only after more than 86400 seconds. For example, a time saved at 1000 and
     * checked at 87401 gives 86401, so it fetches, while exactly 86400 does not. When offline it
     * sends only a fail broadcast.
     */
    private void refreshCompanyInfoIfStale() {
        if (NetworkUtils.isNetworkAvailable()) {
            long timeStamp = AppSettings.getCompanyInfoTime();
            long now = System.currentTimeMillis() / 1000;
            long passed = now - timeStamp;
            if (passed > 24 * 60 * 60) {
                fetchCompanyInfo();
            }
        } else {
            sendFailBroadcast();
        }
    }

    final void sendFailBroadcast() {
        BroadcastHelper.sendLocalBroadcast(new Intent(COMPANY_INFO_FAIL));
    }

    private void sendSuccessBroadcast() {
        BroadcastHelper.sendLocalBroadcast(new Intent(COMPANY_INFO_SUCCESS));
    }

    private void registerCompanyInfoReceiver() {
        receiver = new CompanyInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(COMPANY_INFO_SUCCESS);
        intentFilter.addAction(COMPANY_INFO_FAIL);
        BroadcastHelper.registerLocalReceiver(receiver, intentFilter);
    }

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    /**
     * Also rerun from the receiver after a successful fetch, so it must stay safe to call more
     * than once. It reads the fields loaded in onCreate() or refreshed by a fetch.
     */
    private void updateViews() {
        titleBar.setPTFReturnCallback(() -> {
            if (callback != null) {
                callback.onReturn();
            }
        });

        titleBar.setHighlightStyle(hostActivity instanceof MicroLibActivity, hostActivity.getThemeColor());

        // 下载logo
        ImageHelper.loadNetworkImage(logoImage, logoUrl);

        // 版本号
        ViewUtils.setText(versionText, String.format(getString(R.string.sts_11004), companyVersion));

        // 邮件
        ViewUtils.setText(mailText, String.format(getString(R.string.sts_15007), companyMail));

        // 电话
        ViewUtils.setText(telText, String.format(getString(R.string.sts_15006), companyTel));
    }

    /**
     * Results are read by position: 0 is the version, 1 the logo URL, 2 the phone and 3 the mail,
     * the same order onCreate() reads from AppSettings. A null result, an array shorter than four
     * (the index throws and is caught) or any other exception ends in a fail broadcast. Fields are
     * assigned before saving, so a save that throws leaves them updated but still reports failure.
     */
    void fetchCompanyInfoFrom(DatabaseConnection connection, String url, Map<String, String> headers) {
        try {
            // 获取企业信息
            String[] results = ActionLogger.getCompanyInfo(connection, url, headers);
            // 请求成功
            if (results != null) {
                companyVersion = results[0];
                logoUrl = results[1];
                companyTel = results[2];
                companyMail = results[3];

                // 存储数据
                AppSettings.saveCompanyInfo(companyVersion, logoUrl, companyTel, companyMail);

                // 广播
                sendSuccessBroadcast();
            }
            else {
                sendFailBroadcast();
            }
        } catch (Exception e) {
            LogFiles.logError(e);
            sendFailBroadcast();
        }
    }

    /**
     * Must run before updateViews(), which writes into every view found here.
     */
    private void findViews(View contentView) {
        // logo图像
        logoImage = contentView.findViewById(R.id.iv_about_us_company_logo);
        // 版本号
        versionText = contentView.findViewById(R.id.iv_about_us_company_version);
        // 邮件
        mailText = contentView.findViewById(R.id.iv_about_us_company_mail);
        // 电话
        telText = contentView.findViewById(R.id.iv_about_us_company_tel);

        titleBar = contentView.findViewById(R.id.pft_about_us);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        findViews(view);
        updateViews();
        refreshCompanyInfoIfStale();
        // Consumes every touch on the root so taps do not fall through to views beneath this
        // fragment.
        view.setOnTouchListener((View view1, MotionEvent event) -> true);

        return view;
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BaseAppActivity; any other context throws ClassCastException here.
        hostActivity = (BaseAppActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy(), so broadcasts arrive only between those two
        // calls.
        registerCompanyInfoReceiver();
        // 获取本地企业信息
        String[] localInfo = AppSettings.getCompanyInfo();
        // Views show these last stored values until a fetch succeeds.
        companyVersion = localInfo[0];
        logoUrl = localInfo[1];
        companyTel = localInfo[2];
        companyMail = localInfo[3];
    }


    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterLocalReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    class CompanyInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case COMPANY_INFO_SUCCESS: // 企业信息获取成功
                    // Redraws from the fields that fetchCompanyInfoFrom() just set.
                    updateViews();
                    break;
                case COMPANY_INFO_FAIL: // 企业信息获取失败
                    // Nothing to redraw; the views keep the values loaded in onCreate().
                    break;
            }
        }
    }
}
