/*
 * Binds AgreePrivacyFragment's web container field and routes the OK and Quit clicks to okClick
 * and quitClick through debouncing listeners, which drop rapid repeated clicks. unbind clears the
 * field and both listeners, and it may run only once.
 */
package com.bravano.vvportal.vip;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class AgreePrivacyFragment_ViewBinding implements Unbinder {
  private AgreePrivacyFragment target;

  private View okView;

  private View quitView;

  public AgreePrivacyFragment_ViewBinding(final AgreePrivacyFragment target, View source) {
    this.target = target;

    View view;
    // If the id is missing, the lookup throws, and the quoted text names the field or method in
    // that error.
    target.containerWebView = Utils.findRequiredViewAsType(source, R.id.container_web_view_ap, "field 'containerWebView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_ap_ok, "method 'okClick'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.okClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ap_quit, "method 'quitClick'");
    quitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.quitClick();
      }
    });
  }

  @Override
  public void unbind() {
    AgreePrivacyFragment target = this.target;
    // A second unbind throws, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerWebView = null;

    okView.setOnClickListener(null);
    okView = null;
    quitView.setOnClickListener(null);
    quitView = null;
  }
}
