/*
 * Connects SpecialDetailItemHolder to its layout. The constructor assigns every @BindView field
 * from its id and installs two click listeners: the play button calls onPlayClick and the row root
 * calls onItemClick. The views behind both listeners are kept in playView and rootView so unbind
 * can detach them after nulling the holder's fields. unbind works once and throws on a second
 * call.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class SpecialDetailItemHolder_ViewBinding implements Unbinder {

    private SpecialDetailItemHolder target;

    private View playView;
    /**
     * The root has no holder field, so this reference exists only for unbind.
     */
    private View rootView;

    public SpecialDetailItemHolder_ViewBinding(final SpecialDetailItemHolder target, View source) {
        this.target = target;

        target.iv = Utils.findRequiredViewAsType(source, R.id.iv_special_detail_item, "field 'iv'", ImageView.class);
        // This view is both the btnPlay field and the onPlayClick trigger, so one lookup serves
        // both and the description names each.
        View view = Utils.findRequiredView(source, R.id.btn_special_detail_item_play, "field 'btnPlay' and method 'onPlayClick'");
        target.btnPlay = view;
        this.playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayClick();
            }
        });
        target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_special_detail_item_lock, "field 'ivLock'", ImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_item_title, "field 'tvTitle'", TextView.class);
        target.tvTrial = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_item_trial, "field 'tvTrial'", TextView.class);
        target.tvDownload = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_item_download, "field 'tvDownload'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_item_time, "field 'tvTime'", TextView.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_item_count, "field 'tvCount'", TextView.class);
        target.tvRecord = Utils.findRequiredViewAsType(source, R.id.tv_special_detail_record, "field 'tvRecord'", TextView.class);

        // Looked up last, so a missing root id fails the constructor after the other fields have
        // already been assigned.
        View rootView = Utils.findRequiredView(source, R.id.root_special_detail_item, "method 'onItemClick'");
        this.rootView = rootView;
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onItemClick();
            }
        });
    }

    @Override
    public void unbind() {
        SpecialDetailItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv = null;
        target.btnPlay = null;
        target.ivLock = null;
        target.tvTitle = null;
        target.tvTrial = null;
        target.tvDownload = null;
        target.tvTime = null;
        target.tvCount = null;
        target.tvRecord = null;
        // Listeners are removed through the kept references because the holder's btnPlay field was
        // already nulled above.
        playView.setOnClickListener(null);
        playView = null;
        rootView.setOnClickListener(null);
        rootView = null;
    }
}
