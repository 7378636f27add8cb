/*
 * Binds a MultimediaCtlFragment's fields to views found under a source view, wires three of those
 * views to the fragment's click handlers, and reads two pixel dimensions from resources. The
 * constructor does all binding at once, and unbind undoes it by nulling the fragment's view fields
 * and removing the three listeners. unbind works only once per binding.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class MultimediaCtlFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null value marks the bindings as already cleared.
     */
    private MultimediaCtlFragment target;

    /**
     * These three views are kept apart from the fragment's fields so that unbind can still reach
     * them to remove their listeners.
     */
    private View playButtonView;
    private View swipeBottomView;
    private View swipeSurfaceView;
  
    public MultimediaCtlFragment_ViewBinding(final MultimediaCtlFragment target, View source) {
        this.target = target;

        View view;
        target.mRLPlay = Utils.findRequiredView(source, R.id.rl_multimedia_ctl_play, "field 'mRLPlay'");
        // The description names both the field and the method, so a failed lookup reports every
        // binding that needs this view.
        view = Utils.findRequiredView(source, R.id.btn_multimedia_ctl_play, "field 'mBtnPlay' and method 'clickPlayBtn'");
        target.mBtnPlay = Utils.castView(view, R.id.btn_multimedia_ctl_play, "field 'mBtnPlay'", ImageView.class);
        playButtonView = view;
        // A DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on
        // the main thread, so a rapid double tap calls clickPlayBtn once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPlayBtn();
            }
        });
        target.mGroup = Utils.findRequiredView(source, R.id.group_multimedia_ctl, "field 'mGroup'");
        // findRequiredViewAsType throws if the found view is not a SwipeMenuLayout, so a layout
        // mismatch fails here rather than at first use.
        target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_multimedia_ctl, "field 'mSwipeLayout'", SwipeMenuLayout.class);
        view = Utils.findRequiredView(source, R.id.swipe_multimedia_ctl_bottom, "field 'mSwipeBottom' and method 'clickCloseBtn'");
        target.mSwipeBottom = view;
        swipeBottomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCloseBtn();
            }
        });
        target.mBtnClose = Utils.findRequiredView(source, R.id.btn_multimedia_ctl_close, "field 'mBtnClose'");
        view = Utils.findRequiredView(source, R.id.swipe_multimedia_ctl_surface, "field 'mSwipeSurface' and method 'clickCtlBar'");
        target.mSwipeSurface = view;
        swipeSurfaceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCtlBar();
            }
        });
        target.mIVCover = Utils.findRequiredViewAsType(source, R.id.iv_multimedia_ctl_cover, "field 'mIVCover'", ImageView.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_ctl_title, "field 'mTVTitle'", TextView.class);
        target.mTVCurTime = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_ctl_time, "field 'mTVCurTime'", TextView.class);
        target.mTVTotalTime = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_ctl_time_2, "field 'mTVTotalTime'", TextView.class);
        target.mTVAuthor = Utils.findRequiredViewAsType(source, R.id.tv_multimedia_ctl_author, "field 'mTVAuthor'", TextView.class);

        // The dimensions come from the source view's own context, so they match its current
        // configuration and density.
        Context context = source.getContext();
        Resources res = context.getResources();
        // getDimensionPixelSize rounds the dimension to a whole number of pixels.
        target.mGroupHeight = res.getDimensionPixelSize(R.dimen.multimedia_ctl_height);
        target.ivCoverSize = res.getDimensionPixelSize(R.dimen.multimedia_ctl_btn_size);
    }

    @Override
    public void unbind() {
        MultimediaCtlFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields are nulled, so any later call fails the check
        // above.
        this.target = null;

        target.mRLPlay = null;
        target.mBtnPlay = null;
        target.mGroup = null;
        target.mSwipeLayout = null;
        target.mSwipeBottom = null;
        target.mBtnClose = null;
        target.mSwipeSurface = null;
        target.mIVCover = null;
        target.mTVTitle = null;
        target.mTVCurTime = null;
        target.mTVTotalTime = null;
        target.mTVAuthor = null;

        // Each listener captures the fragment, so removing them stops these views from keeping it
        // reachable after unbinding.
        playButtonView.setOnClickListener(null);
        playButtonView = null;
        swipeBottomView.setOnClickListener(null);
        swipeBottomView = null;
        swipeSurfaceView.setOnClickListener(null);
        swipeSurfaceView = null;
    }
}
