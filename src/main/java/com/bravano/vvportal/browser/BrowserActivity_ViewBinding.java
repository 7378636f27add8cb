/*
 * Binds an activity's view fields and click handlers to the views under a layout root, and later
 * releases them. The constructor looks up each view by id and stores it in a field on the
 * activity. Four of the views also get click listeners that call methods on the activity, and
 * those views are kept in this binding. unbind() must come after the constructor and only once: it
 * nulls every bound field, detaches the four listeners and marks the binding as cleared.
 */
package com.bravano.vvportal.browser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.multimedia.video.TouchHelperView;

public class BrowserActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind; a null value is how unbind knows the bindings were
     * already cleared.
     */
    private BrowserActivity target;

    /**
     * The four views with click listeners are kept here because unbind nulls the activity's own
     * fields first and still needs these views to detach their listeners.
     */
    private View viewShare;
    private View viewUp;
    private View viewStop;
    private View viewStart;

    public BrowserActivity_ViewBinding(final BrowserActivity activity, View source) {
        target = activity;
        activity.pft = Utils.findRequiredViewAsType(source, R.id.pft_service, "field 'pft'", PopupFragmentTitle.class);
        activity.rlLegacy = Utils.findRequiredView(source, R.id.rl_service_title, "field 'rlLegacy'");
        activity.containerWebView = Utils.findRequiredViewAsType(source, R.id.container_webview_browser, "field 'containerWebView'", ViewGroup.class);

        activity.btnReturn = Utils.findRequiredViewAsType(source, R.id.btn_service_return, "field 'btnReturn'", ImageView.class);
        activity.btnDismiss = Utils.findRequiredView(source, R.id.btn_service_dismiss, "field 'btnDismiss'");
        activity.btnRefresh = Utils.findRequiredView(source, R.id.btn_service_refresh, "field 'btnRefresh'");

        // The description names both the field and the handler method, so a failed lookup reports
        // everything that depends on this id.
        viewShare = Utils.findRequiredView(source, R.id.btn_service_share, "field 'btnShare' and method 'doShare'");
        activity.btnShare = viewShare;
        // DebouncingOnClickListener drops a click that arrives before an earlier click has been
        // handled, so a quick double tap calls doShare once.
        viewShare.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.doShare();
            }
        });
        viewUp = Utils.findRequiredView(source, R.id.btn_service_up, "field 'btnUp' and method 'onUpClick'");
        // castView checks that the found view is an ImageView, so btnUp is typed while viewUp
        // stays a plain View for the listener.
        activity.btnUp = Utils.castView(viewUp, R.id.btn_service_up, "field 'btnUp'", ImageView.class);
        viewUp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onUpClick();
            }
        });

        activity.containerBGM = Utils.findRequiredView(source, R.id.container_bgm_service, "field 'containerBGM'");

        // The stop and playing buttons both call onPlaybackClick without passing the clicked view,
        // so the activity must choose between stop and play from its own state.
        viewStop = Utils.findRequiredView(source, R.id.btn_service_bgm_stop, "field 'btnStop' and method 'onPlaybackClick'");
        activity.btnStop = Utils.castView(viewStop, R.id.btn_service_bgm_stop, "field 'btnStop'", ImageView.class);
        viewStop.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onPlaybackClick();
            }
        });

        viewStart = Utils.findRequiredView(source, R.id.btn_service_bgm_playing, "field 'btnStart' and method 'onPlaybackClick'");
        activity.btnStart = Utils.castView(viewStart, R.id.btn_service_bgm_playing, "field 'btnStart'", ImageView.class);
        viewStart.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onPlaybackClick();
            }
        });

        activity.tvBGMTitle = Utils.findRequiredViewAsType(source, R.id.tv_service_playback_title, "field 'tvBGMTitle'", TextView.class);
        activity.tvBGMStart = Utils.findRequiredViewAsType(source, R.id.tv_service_playback_start, "field 'tvBGMStart'", TextView.class);
        activity.tvBGMLast = Utils.findRequiredViewAsType(source, R.id.tv_service_playback_last, "field 'tvBGMLast'", TextView.class);
        activity.seekBar = Utils.findRequiredViewAsType(source, R.id.sb_service_bgm, "field 'seekBar'", SeekBar.class);

        activity.root = Utils.findRequiredView(source, R.id.root_browser, "field 'root'");
        activity.maskView = Utils.findRequiredView(source, R.id.mask, "field 'maskView'");
        activity.rrpb = Utils.findRequiredViewAsType(source, R.id.rrpb_browser, "field 'rrpb'", RoundRectProgressBar.class);
        activity.abl = Utils.findRequiredViewAsType(source, R.id.abl_browser, "field 'abl'", AppBarLayout.class);
        activity.coorLayout = Utils.findRequiredViewAsType(source, R.id.coorlayout_browser, "field 'coorLayout'", CoordinatorLayout.class);
        activity.touchLayer = Utils.findRequiredViewAsType(source, R.id.touch_layer_browser, "field 'touchLayer'", TouchHelperView.class);

        // maxProgress comes from an integer resource, not a view, so unbind leaves it unchanged.
        activity.maxProgress = source.getContext().getResources().getInteger(R.integer.seek_bar_max);
    }

    @Override
    public void unbind() {
        BrowserActivity activity = target;
        // A second unbind call throws rather than silently doing nothing.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        activity.pft = null;
        activity.rlLegacy = null;
        activity.containerWebView = null;

        activity.btnReturn = null;
        activity.btnDismiss = null;
        activity.btnRefresh = null;
        activity.btnShare = null;
        activity.btnUp = null;

        activity.containerBGM = null;
        activity.btnStop = null;
        activity.btnStart = null;
        activity.tvBGMTitle = null;
        activity.tvBGMStart = null;
        activity.tvBGMLast = null;
        activity.seekBar = null;

        activity.root = null;
        activity.maskView = null;
        activity.rrpb = null;
        activity.abl = null;
        activity.coorLayout = null;
        activity.touchLayer = null;

        // Clearing the listeners stops the views from holding the anonymous listeners, which
        // reference the activity.
        viewShare.setOnClickListener(null);
        viewShare = null;
        viewUp.setOnClickListener(null);
        viewUp = null;
        viewStop.setOnClickListener(null);
        viewStop = null;
        viewStart.setOnClickListener(null);
        viewStart = null;
    }
}
