/*
 * Connects CanvasserFragment to its inflated layout: the constructor finds each required view,
 * stores it in the fragment's fields and wires the save button to onSaveQRClick. unbind reverses
 * this by clearing those fields and the click listener, and works only once.
 */
package com.bravano.vvportal.promo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class CanvasserFragment_ViewBinding implements Unbinder {
    private CanvasserFragment target;

    private View saveQrView;

    public CanvasserFragment_ViewBinding(final CanvasserFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing, with the quoted description in the
        // message.
        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_canvasser, "field 'pft'", PopupFragmentTitle.class);
        target.groupErr = Utils.findRequiredView(source, R.id.group_canvasser_err, "field 'groupErr'");
        target.groupSuccess = Utils.findRequiredView(source, R.id.group_canvasser_success, "field 'groupSuccess'");
        target.tvErr = Utils.findRequiredViewAsType(source, R.id.tv_err_canvasser, "field 'tvErr'", TextView.class);
        target.tvDName = Utils.findRequiredViewAsType(source, R.id.tv_canvasser_d_name, "field 'tvDName'", TextView.class);
        target.ivQR = Utils.findRequiredViewAsType(source, R.id.iv_canvasser_qr, "field 'ivQR'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_canvasser_save_qr, "method 'onSaveQRClick'");
        saveQrView = view;
        // The debouncing listener ignores clicks that come in quick succession, so a double tap
        // does not start two saves.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveQRClick();
            }
        });
    }

    @Override
    public void unbind() {
        CanvasserFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so a second call to unbind throws instead of running again.
        this.target = null;

        target.pft = null;
        target.groupErr = null;
        target.groupSuccess = null;
        target.tvErr = null;
        target.tvDName = null;
        target.ivQR = null;

        // Removing the listener drops the reference to the fragment that the click handler holds.
        saveQrView.setOnClickListener(null);
        saveQrView = null;
    }
}
