/*
 * Binds the views of a MultimediaActivity to its fields, looking each one up by id in the source
 * view. It also wires the share button to onShareClick and reads a translation dimension into the
 * activity. The constructor does all the binding, and unbind reverses it once. unbind nulls every
 * bound field and removes the share button's click listener.
 */
package com.bravano.vvportal.multimedia;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.ScrollableViewPager;
import com.bravano.vvportal.customview.multimedia.MultimediaCircleIndicator;

public class MultimediaActivity_ViewBinding implements Unbinder {
    private MultimediaActivity target;

    /**
     * Kept here because unbind nulls the activity's btnShare field but still has to detach the
     * listener from this view.
     */
    private View shareButton;

    public MultimediaActivity_ViewBinding(MultimediaActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted string names the field in that error.
        target.mBtnPlay = Utils.findRequiredViewAsType(source, R.id.btn_multimedia_play, "field 'mBtnPlay'", ImageView.class);
        target.mBtnRepeatMode = Utils.findRequiredViewAsType(source, R.id.btn_multimedia_repeat_mode, "field 'mBtnRepeatMode'", ImageView.class);
        // These fields take a plain View, so no type check is made.
        target.mBtnPlaylist = Utils.findRequiredView(source, R.id.btn_multimedia_play_list, "field 'mBtnPlaylist'");
        target.mBtnPrev = Utils.findRequiredView(source, R.id.btn_multimedia_prev, "field 'mBtnPrev'");
        target.mBtnNext = Utils.findRequiredView(source, R.id.btn_multimedia_next, "field 'mBtnNext'");
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_multimedia, "field 'mSeekBar'", SeekBar.class);
        target.mTVCurTime = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_cur_time, "field 'mTVCurTime'", TextView.class);
        target.mTVTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_total_time, "field 'mTVTotalTime'", TextView.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator_multimedia, "field 'mIndicator'", MultimediaCircleIndicator.class);
        target.mBtnBack = Utils.findRequiredView(source, R.id.btn_multimedia_back, "field 'mBtnBack'");
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_title, "field 'mTVTitle'", TextView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_multimedia, "field 'mViewPager'", ScrollableViewPager.class);
        target.mIVBlur = Utils.findRequiredViewAsType(source, R.id.iv_multimedia_blur, "field 'mIVBlur'", ImageView.class);
        target.mTVRepeatHint = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_repeat_hint, "field 'mTVRepeatHint'", TextView.class);
        View btnShare = Utils.findRequiredView(source, R.id.btn_multimedia_share, "field 'btnShare' and method 'onShareClick'");
        target.btnShare = btnShare;
        shareButton = btnShare;
        // The debouncing listener ignores a second click that arrives right after the first, so
        // onShareClick is not run twice in quick succession.
        btnShare.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onShareClick();
            }
        });

        // getDimension converts the resource to pixels for this context's display metrics and
        // returns it as a float.
        target.hintHTranslationY = source.getContext().getResources().getDimension(R.dimen.tv_audio_hint_translationY);
    }

    @Override
    public void unbind() {
        MultimediaActivity target = this.target;
        // A second unbind fails here instead of silently doing nothing, because target was set to
        // null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnPlay = null;
        target.mBtnRepeatMode = null;
        target.mBtnPlaylist = null;
        target.mBtnPrev = null;
        target.mBtnNext = null;
        target.mSeekBar = null;
        target.mTVCurTime = null;
        target.mTVTotalTime = null;
        target.mIndicator = null;
        target.mBtnBack = null;
        target.mTVTitle = null;
        target.mViewPager = null;
        target.mIVBlur = null;
        target.mTVRepeatHint = null;
        target.btnShare = null;

        // Removes the listener so the view no longer holds the anonymous listener, which refers
        // back to the activity.
        shareButton.setOnClickListener(null);
        shareButton = null;
    }
}
