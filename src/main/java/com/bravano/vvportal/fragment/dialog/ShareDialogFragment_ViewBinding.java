/*
 * Binds ShareDialogFragment's seven public view fields from a layout and wires their clicks to its
 * click methods; unbind undoes both. The constructor looks up each id with findRequiredView,
 * stores the view both in the target and in a private field, and sets a debouncing listener that
 * calls the target. unbind keeps the private copies so it can remove those listeners after
 * clearing the target's fields.
 */
package com.bravano.vvportal.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class ShareDialogFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private ShareDialogFragment target;

    /**
     * Kept apart from the target's fields so unbind can still reach the views after nulling them.
     */
    private View ivCancelView;
    private View ivWeixinFriendView;
    private View ivWeixinGroupView;
    private View ivCopyLinkView;
    private View tvWeixinFriendView;
    private View tvWeixinGroupView;
    private View tvCopyLinkView;

    public ShareDialogFragment_ViewBinding(final ShareDialogFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this description when the id is absent from the layout, so
        // every id must exist even when the view is later hidden.
        view = Utils.findRequiredView(source, R.id.btn_share_cancel, "field 'ivCancel' and method 'clickCancel'");
        target.ivCancel = view;
        ivCancelView = view;
        // ButterKnife's DebouncingOnClickListener drops near-simultaneous repeat clicks; the
        // ClickGuard check inside each target method is a second filter.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCancel();
            }
        });
        // The image and text views of one channel call the same method, so either tap starts the
        // same share.
        view = Utils.findRequiredView(source, R.id.iv_share_weixin_friend, "field 'ivWeixinFriend' and method 'clickWeixinFriend'");
        target.ivWeixinFriend = view;
        ivWeixinFriendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickWeixinFriend();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_share_weixin_group, "field 'ivWeixinGroup' and method 'clickWeixinGroup'");
        target.ivWeixinGroup = view;
        ivWeixinGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickWeixinGroup();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_share_copy_link, "field 'ivCopyLink' and method 'clickCopyLink'");
        target.ivCopyLink = view;
        ivCopyLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCopyLink();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_weixin_friend, "field 'tvWeixinFriend' and method 'clickWeixinFriend'");
        target.tvWeixinFriend = view;
        tvWeixinFriendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickWeixinFriend();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_weixin_group, "field 'tvWeixinGroup' and method 'clickWeixinGroup'");
        target.tvWeixinGroup = view;
        tvWeixinGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickWeixinGroup();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share_copy_link, "field 'tvCopyLink' and method 'clickCopyLink'");
        target.tvCopyLink = view;
        tvCopyLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCopyLink();
            }
        });
    }

    @Override
    public void unbind() {
        ShareDialogFragment t = target;
        // Throws on a second call instead of failing later on the nulled private fields.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so the guard above trips on any later call.
        target = null;

        // The target's fields become null, so code using them after onDestroyView would get null.
        t.ivCancel = null;
        t.ivWeixinFriend = null;
        t.ivWeixinGroup = null;
        t.ivCopyLink = null;
        t.tvWeixinFriend = null;
        t.tvWeixinGroup = null;
        t.tvCopyLink = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // back into the fragment.
        ivCancelView.setOnClickListener(null);
        ivCancelView = null;
        ivWeixinFriendView.setOnClickListener(null);
        ivWeixinFriendView = null;
        ivWeixinGroupView.setOnClickListener(null);
        ivWeixinGroupView = null;
        ivCopyLinkView.setOnClickListener(null);
        ivCopyLinkView = null;
        tvWeixinFriendView.setOnClickListener(null);
        tvWeixinFriendView = null;
        tvWeixinGroupView.setOnClickListener(null);
        tvWeixinGroupView = null;
        tvCopyLinkView.setOnClickListener(null);
        tvCopyLinkView = null;
    }
}
