/*
 * Looks up the message TextView and confirm Button for a TrailPageFragment by ID and stores them
 * in its fields. unbind nulls both and fails on a second call, and no click listeners are set
 * here.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class TrailPageFragment_ViewBinding implements Unbinder {
  private TrailPageFragment target;

  public TrailPageFragment_ViewBinding(TrailPageFragment target, View source) {
    this.target = target;

    // Throws if either ID is missing or the view has the wrong type.
    target.mTrialMessage = Utils.findRequiredViewAsType(source, R.id.tv_trial_view_message, "field 'mTrialMessage'", TextView.class);
    target.mTrialConfirm = Utils.findRequiredViewAsType(source, R.id.btn_trial_view_confirm, "field 'mTrialConfirm'", Button.class);
  }

  @Override
  public void unbind() {
    TrailPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrialMessage = null;
    target.mTrialConfirm = null;
  }
}
