/*
 * Binds ShowAltFragment's text view, bubble and scroll view by ID and routes debounced taps on the
 * background view to clickHideAltDialog. unbind clears the three fields and that one listener, and
 * throws if it is called a second time.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.BubbleLayout;

public class ShowAltFragment_ViewBinding implements Unbinder {
  private ShowAltFragment target;

  /**
   * The background view is held only for unbind; it has no field in the fragment.
   */
  private View viewAltBackground;

  public ShowAltFragment_ViewBinding(final ShowAltFragment target, View source) {
    this.target = target;

    View view;
    target.tvAlt = Utils.findRequiredViewAsType(source, R.id.tv_viewer_alt, "field 'tvAlt'", TextView.class);
    // The bubble must be a BubbleLayout, or findRequiredViewAsType throws.
    target.bubbleLayout = Utils.findRequiredViewAsType(source, R.id.bubble_epubx_alt, "field 'bubbleLayout'", BubbleLayout.class);
    target.altScrollview = Utils.findRequiredViewAsType(source, R.id.epubx_alt_scrollview, "field 'altScrollview'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.viewer_alt_background, "method 'clickHideAltDialog'");
    viewAltBackground = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickHideAltDialog();
      }
    });
  }

  @Override
  public void unbind() {
    ShowAltFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlt = null;
    target.bubbleLayout = null;
    target.altScrollview = null;

    // Removing the listener drops the view's reference to the anonymous listener, which holds the
    // fragment.
    viewAltBackground.setOnClickListener(null);
    viewAltBackground = null;
  }
}
