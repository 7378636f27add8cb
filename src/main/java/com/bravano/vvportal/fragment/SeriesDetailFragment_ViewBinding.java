/*
 * Looks up the fragment's touch layer in the inflated view and clears it on unbind. A second
 * unbind throws, because the first one already dropped the target.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.multimedia.video.TouchHelperView;

public class SeriesDetailFragment_ViewBinding implements Unbinder {
  private SeriesDetailFragment target;

  public SeriesDetailFragment_ViewBinding(SeriesDetailFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks the touch layer view or it has another type.
    target.mTouchLayer = Utils.findRequiredViewAsType(source, R.id.touch_layer_series_detail, "field 'mTouchLayer'", TouchHelperView.class);
  }

  @Override
  public void unbind() {
    SeriesDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTouchLayer = null;
  }
}
