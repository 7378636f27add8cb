/*
 * Wires MultimediaVideoFragment to its layout. The constructor looks up every view by id, stores
 * it in the fragment's fields (cast where a type is needed), and puts a debouncing click listener
 * on the clickable ones. Each of those views is also kept here so that unbind can remove its
 * listener. unbind nulls the fragment's view fields and then the listeners. It may run only once
 * after construction, because the cleared target makes a second call throw.
 */
package com.bravano.vvportal.multimedia.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

/**
 * Binds MultimediaVideoFragment's views by id and routes clicks to its handlers. Paired buttons
 * (the two subtitle and the two download buttons) call the same handler, and the full-screen
 * return button leaves full screen as the zoom-in button does.
 */
public class MultimediaVideoFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private MultimediaVideoFragment target;
    /**
     * The views that got click listeners, kept only so unbind can remove them again.
     */
    private View viewTvAdTimerSkip;
    private View viewBtnAdZoom;
    private View viewBtnReturn;
    private View viewBtnPlay;
    private View viewBtnZoomOut;
    private View viewBtnZoomIn;
    private View viewBtnSubtitle;
    private View viewBtnFullSubtitle;
    private View viewBtnNext;
    private View viewBtnDownloadBot;
    private View viewBtnDownloadTop;

    /**
     * Every lookup is required: a missing id makes ButterKnife's Utils throw and name the field
     * given in the description string. The fragment's fields must therefore match this layout.
     */
    public MultimediaVideoFragment_ViewBinding(final MultimediaVideoFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType looks up the view and casts it in one step. The description
        // string appears only in the error raised for a missing view or a wrong type.
        target.tvADTimer = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_video_ad_timer, "field 'tvADTimer'", TextView.class);
        // Clickable views are first found as plain View so the same object can take the listener
        // and be cast for the field.
        view = Utils.findRequiredView(source, R.id.tv_multimedia_video_ad_timer_skip, "field 'tvADTimerSkip' and method 'onADSkipClick'");
        target.tvADTimerSkip = Utils.castView(view, R.id.tv_multimedia_video_ad_timer_skip, "field 'tvADTimerSkip'", TextView.class);
        viewTvAdTimerSkip = view;
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the main thread
        // runs again, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onADSkipClick();
            }
        });
        // The Group lets the ad timer's views be shown or hidden together.
        target.groupADTimer = Utils.findRequiredViewAsType(source, R.id.group_multimedia_video_ad_timer, "field 'groupADTimer'", Group.class);
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_ad_zoom, "field 'btnADZoom' and method 'onADZoomClick'");
        target.btnADZoom = Utils.castView(view, R.id.btn_multimedia_video_ad_zoom, "field 'btnADZoom'", ImageView.class);
        viewBtnAdZoom = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onADZoomClick();
            }
        });
        // Kept as a plain View because the fragment only needs it as a view.
        target.rootView = Utils.findRequiredView(source, R.id.root_multimedia_video, "field 'rootView'");
        target.surfaceParent = Utils.findRequiredViewAsType(source, R.id.surface_multimedia_video, "field 'surfaceParent'", MultimediaVideoView.class);
        target.rlFullHeader = Utils.findRequiredView(source, R.id.rl_multimedia_video_full_header, "field 'rlFullHeader'");
        // The full-screen return button is bound to realZoomInClick, the same handler as the
        // zoom-in button further down.
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_return, "field 'btnReturn' and method 'realZoomInClick'");
        // Stored uncast, since btnReturn is a plain View in the fragment.
        target.btnReturn = view;
        viewBtnReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.realZoomInClick();
            }
        });
        target.tvFullTitle = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_video_full_title, "field 'tvFullTitle'", TextView.class);
        target.rlFullFooter = Utils.findRequiredView(source, R.id.rl_multimedia_video_full_footer, "field 'rlFullFooter'");
        target.tvCurTime = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_video_cur_time, "field 'tvCurTime'", TextView.class);
        target.tvTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_video_total_time, "field 'tvTotalTime'", TextView.class);
        target.rlFooter = Utils.findRequiredView(source, R.id.rl_multimedia_video_footer, "field 'rlFooter'");
        // The subtitle container and its text view are bound separately, so the fragment can hide
        // the container while it updates the text.
        target.rlSubtitle = Utils.findRequiredView(source, R.id.rl_multimedia_video_subtitle, "field 'rlSubtitle'");
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_video_subtitle, "field 'tvSubtitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_play, "field 'btnPlay' and method 'playClick'");
        target.btnPlay = Utils.castView(view, R.id.btn_multimedia_video_play, "field 'btnPlay'", ImageView.class);
        viewBtnPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_zoom_out, "field 'btnZoomOut' and method 'realZoomOutClick'");
        target.btnZoomOut = Utils.castView(view, R.id.btn_multimedia_video_zoom_out, "field 'btnZoomOut'", ImageView.class);
        viewBtnZoomOut = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.realZoomOutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_zoom_in, "field 'btnZoomIn' and method 'realZoomInClick'");
        target.btnZoomIn = Utils.castView(view, R.id.btn_multimedia_video_zoom_in, "field 'btnZoomIn'", ImageView.class);
        viewBtnZoomIn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.realZoomInClick();
            }
        });
        // The subtitle button and the full-screen subtitle button below both call onSubtitleClick,
        // so the handler can't tell which one was tapped.
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_subtitle, "field 'btnSubtitle' and method 'onSubtitleClick'");
        target.btnSubtitle = Utils.castView(view, R.id.btn_multimedia_video_subtitle, "field 'btnSubtitle'", ImageView.class);
        viewBtnSubtitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubtitleClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_full_subtitle, "field 'btnFullSubtitle' and method 'onSubtitleClick'");
        target.btnFullSubtitle = Utils.castView(view, R.id.btn_multimedia_video_full_subtitle, "field 'btnFullSubtitle'", ImageView.class);
        viewBtnFullSubtitle = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubtitleClick();
            }
        });
        // nextClick is the only handler bound to the next button.
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_next, "field 'btnNext' and method 'nextClick'");
        target.btnNext = Utils.castView(view, R.id.btn_multimedia_video_next, "field 'btnNext'", ImageView.class);
        viewBtnNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.nextClick();
            }
        });
        // The download labels are text only and get no listener.
        target.tvDownloadBot = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_video_download_bot, "field 'tvDownloadBot'", TextView.class);
        target.tvDownloadTop = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_video_download_top, "field 'tvDownloadTop'", TextView.class);
        // The bottom and top download buttons both call downloadClick.
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_download_bot, "field 'btnDownloadBot' and method 'downloadClick'");
        target.btnDownloadBot = Utils.castView(view, R.id.btn_multimedia_video_download_bot, "field 'btnDownloadBot'", ImageView.class);
        viewBtnDownloadBot = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.downloadClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_multimedia_video_download_top, "field 'btnDownloadTop' and method 'downloadClick'");
        target.btnDownloadTop = Utils.castView(view, R.id.btn_multimedia_video_download_top, "field 'btnDownloadTop'", ImageView.class);
        viewBtnDownloadTop = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.downloadClick();
            }
        });
        target.rlDownloadBot = Utils.findRequiredViewAsType(source, R.id.rl_multimedia_video_download_bot, "field 'rlDownloadBot'", RelativeLayout.class);
        // The seek bar gets no listener here, so any change listener has to come from the fragment
        // itself.
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.sb_multimedia_video, "field 'seekBar'", SeekBar.class);
    }

    @Override
    public void unbind() {
        MultimediaVideoFragment target = this.target;
        // A second unbind, or an unbind before a successful construction, ends here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a second call throws even if the clearing below fails partway.
        this.target = null;

        // Nulling the fragment's view fields lets the views be freed while the fragment lives on.
        target.tvADTimer = null;
        target.tvADTimerSkip = null;
        target.groupADTimer = null;
        target.btnADZoom = null;
        target.rootView = null;
        target.surfaceParent = null;
        target.rlFullHeader = null;
        target.btnReturn = null;
        target.tvFullTitle = null;
        target.rlFullFooter = null;
        target.tvCurTime = null;
        target.tvTotalTime = null;
        target.rlFooter = null;
        target.rlSubtitle = null;
        target.tvSubtitle = null;
        target.btnPlay = null;
        target.btnZoomOut = null;
        target.btnZoomIn = null;
        target.btnSubtitle = null;
        target.btnFullSubtitle = null;
        target.btnNext = null;
        target.tvDownloadBot = null;
        target.tvDownloadTop = null;
        target.btnDownloadBot = null;
        target.btnDownloadTop = null;
        target.rlDownloadBot = null;
        target.seekBar = null;

        // Listeners are cleared so the views no longer hold the fragment after unbind.
        viewTvAdTimerSkip.setOnClickListener(null);
        // Each kept view is dropped once its listener is removed, so this object no longer refers
        // to the layout.
        viewTvAdTimerSkip = null;
        viewBtnAdZoom.setOnClickListener(null);
        viewBtnAdZoom = null;
        viewBtnReturn.setOnClickListener(null);
        viewBtnReturn = null;
        viewBtnPlay.setOnClickListener(null);
        viewBtnPlay = null;
        viewBtnZoomOut.setOnClickListener(null);
        viewBtnZoomOut = null;
        viewBtnZoomIn.setOnClickListener(null);
        viewBtnZoomIn = null;
        viewBtnSubtitle.setOnClickListener(null);
        viewBtnSubtitle = null;
        viewBtnFullSubtitle.setOnClickListener(null);
        viewBtnFullSubtitle = null;
        viewBtnNext.setOnClickListener(null);
        viewBtnNext = null;
        viewBtnDownloadBot.setOnClickListener(null);
        viewBtnDownloadBot = null;
        viewBtnDownloadTop.setOnClickListener(null);
        viewBtnDownloadTop = null;
    }
}
