/*
 * Looks up the share icons, share labels, share group and title of a CourseCardFinishFragment in
 * its inflated layout, writes them into the fragment's fields, and wires six buttons to the
 * fragment's click methods. The constructor does all the binding and unbind undoes it, clearing
 * the fragment's fields and each button's listener. The six view fields are kept only so that
 * unbind can reach those buttons again.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

/**
 * Binds the share views and the buttons of a CourseCardFinishFragment from its inflated layout.
 * One instance serves one target, and unbind may run only once.
 */
public class CourseCardFinishFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value here is what marks the bindings as
     * cleared.
     */
    private CourseCardFinishFragment target;
    private View weixinFriendView;
    private View weixinGroupView;
    private View copyLinkView;
    private View closeView;
    private View nextView;
    private View returnView;

    public CourseCardFinishFragment_ViewBinding(final CourseCardFinishFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source, with the quoted text naming the
        // field in the message, so a layout without one of these views fails at bind time rather
        // than later on use.
        target.ivWXFriend = Utils.findRequiredView(source, R.id.iv_wx_friend, "field 'ivWXFriend'");
        target.tvWXFriend = Utils.findRequiredView(source, R.id.tv_wx_friend, "field 'tvWXFriend'");
        target.ivWXGroup = Utils.findRequiredView(source, R.id.iv_wx_group, "field 'ivWXGroup'");
        target.tvWXGroup = Utils.findRequiredView(source, R.id.tv_wx_group, "field 'tvWXGroup'");
        target.groupShare = Utils.findRequiredViewAsType(source, R.id.gsp_share, "field 'groupShare'", Group.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_course_card_finish_name, "field 'tvTitle'", TextView.class);
        View view;
        // The button is kept in a field so unbind can remove its listener; the debouncing listener
        // drops a click that follows right after one it has just passed on, so a quick double tap
        // calls clickWeixinFriend once.
        view = Utils.findRequiredView(source, R.id.btn_share_weixin_fri, "method 'clickWeixinFriend'");
        weixinFriendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinFriend();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_share_weixin_group, "method 'clickWeixinGroup'");
        weixinGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickWeixinGroup();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_link, "method 'clickCopyLink'");
        copyLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCopyLink();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_card_finish_cancel, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_card_finish_next, "method 'onNextClick'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_card_finish_return, "method 'onReturnClick'");
        returnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReturnClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying the field to a local before nulling it lets the rest of the method clear the
        // fragment while this binding already counts as unbound; a second call throws instead of
        // failing on nulled views.
        CourseCardFinishFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivWXFriend = null;
        target.tvWXFriend = null;
        target.ivWXGroup = null;
        target.tvWXGroup = null;
        target.groupShare = null;
        target.tvTitle = null;

        // Removing each listener drops the anonymous listener's hold on the fragment, and nulling
        // the field drops this binding's hold on the view.
        weixinFriendView.setOnClickListener(null);
        weixinFriendView = null;
        weixinGroupView.setOnClickListener(null);
        weixinGroupView = null;
        copyLinkView.setOnClickListener(null);
        copyLinkView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        returnView.setOnClickListener(null);
        returnView = null;
    }
}
