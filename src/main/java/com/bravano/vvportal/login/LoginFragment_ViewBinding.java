/*
 * Binds a login screen's views, click handlers and resource values onto a LoginFragment, in the
 * style of ButterKnife-generated bindings. The constructor looks up each required view in the
 * source hierarchy and stores it on the fragment. It wires eight clickable views to the fragment's
 * handler methods, then reads two colors and an integer from resources. unbind() reverses this
 * once: it clears the fragment's view fields and detaches every listener, and a second call fails.
 */
package com.bravano.vvportal.login;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

/**
 * Each instance serves one fragment and one view hierarchy, and supports exactly one unbind() call
 * after construction.
 */
public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which then doubles as the marker that the bindings are already
   * cleared.
   */
  private LoginFragment target;

  /**
   * The clickable views are kept here as well as on the fragment, because unbind() nulls the
   * fragment's fields before it removes their listeners.
   */
  private View loginButtonView;

  private View skipButtonView;

  private View forgetPwdButtonView;

  private View registerButtonView;

  private View agreementView;

  private View privacyView;

  private View qqButtonView;

  private View wxButtonView;

  /**
   * Every id looked up here must exist in source; a missing view or a wrong type makes
   * ButterKnife's Utils throw IllegalStateException, with the quoted description naming the field.
   */
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    target.pft = Utils.findRequiredViewAsType(source, R.id.pft_login, "field 'pft'", PopupFragmentTitle.class);
    target.progressView = Utils.findRequiredView(source, R.id.group_pro, "field 'progressView'");
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_login_force_logo, "field 'ivLogo'", ImageView.class);
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_login_account, "field 'etAccount'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_login_pwd, "field 'etPwd'", EditText.class);
    // One local is reused for each clickable view: it is found untyped, stored for unbind(), and
    // cast separately for the fragment's field.
    View view;
    view = Utils.findRequiredView(source, R.id.btn_login_login, "field 'btnLogin' and method 'onLoginClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login_login, "field 'btnLogin'", TextView.class);
    loginButtonView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click's
    // re-enable has run, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The anonymous listener captures target, so the view keeps the fragment reachable until
        // unbind() clears this listener.
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_skip, "field 'btnSkip' and method 'onSkipClick'");
    target.btnSkip = Utils.castView(view, R.id.btn_login_skip, "field 'btnSkip'", TextView.class);
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_forget_pwd, "field 'btnForgetPwd' and method 'onForgetPwdClick'");
    target.btnForgetPwd = Utils.castView(view, R.id.btn_login_forget_pwd, "field 'btnForgetPwd'", TextView.class);
    forgetPwdButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onForgetPwdClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_register, "field 'btnRegister' and method 'onRegisterClick'");
    target.btnRegister = Utils.castView(view, R.id.btn_login_register, "field 'btnRegister'", TextView.class);
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRegisterClick();
      }
    });
    // The alert is held as a ConstraintLayout Group, which controls the visibility of the views it
    // references rather than holding them as children.
    target.cgAlert = Utils.findRequiredViewAsType(source, R.id.cg_login_alert, "field 'cgAlert'", Group.class);
    target.tvAlert = Utils.findRequiredViewAsType(source, R.id.tv_login_alert, "field 'tvAlert'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_login_user_agreement, "field 'tvUserAgreement' and method 'onAgreementClick'");
    target.tvUserAgreement = Utils.castView(view, R.id.tv_login_user_agreement, "field 'tvUserAgreement'", TextView.class);
    agreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAgreementClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_user_privacy, "field 'tvUserPrivacy' and method 'onPrivacyClick'");
    target.tvUserPrivacy = Utils.castView(view, R.id.tv_login_user_privacy, "field 'tvUserPrivacy'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_qq, "field 'btnQQ' and method 'onQQClick'");
    target.btnQQ = Utils.castView(view, R.id.btn_login_qq, "field 'btnQQ'", ImageView.class);
    qqButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQQClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_weixin, "field 'btnWX' and method 'onWXClick'");
    target.btnWX = Utils.castView(view, R.id.btn_login_weixin, "field 'btnWX'", ImageView.class);
    wxButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWXClick();
      }
    });
    target.groupThird = Utils.findRequiredViewAsType(source, R.id.cl_login_third, "field 'groupThird'", ConstraintLayout.class);
    target.labelThird = Utils.findRequiredViewAsType(source, R.id.tv_login_third_label, "field 'labelThird'", TextView.class);
    target.containerLogin = Utils.findRequiredViewAsType(source, R.id.container_login_login, "field 'containerLogin'", ConstraintLayout.class);
    // These three are bound untyped, so the fragment's fields only need to accept a plain View.
    target.groupContent = Utils.findRequiredView(source, R.id.group_login_content, "field 'groupContent'");
    target.groupChild = Utils.findRequiredView(source, R.id.container_login_child, "field 'groupChild'");
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_login, "field 'rootView'", ConstraintLayout.class);

    // Resource values are resolved through the source view's context, after all views are bound.
    final Context context = source.getContext();
    final Resources res = context.getResources();
    // ContextCompat.getColor resolves the color with the context's theme where the platform
    // supports it, giving a packed ARGB int.
    target.babyColor = ContextCompat.getColor(context, R.color.baby_color);
    target.defColor = ContextCompat.getColor(context, R.color.green_2);
    // The integer is stored as it is; this class does not state its unit.
    target.alertLastTime = res.getInteger(R.integer.alert_dismiss_time);
  }

  @Override
  public void unbind() {
    // A local copy is used so the field can be nulled before the fragment's fields are cleared.
    LoginFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the field first means a repeated unbind() reaches the null check and throws,
    // instead of calling setOnClickListener on views that are already null.
    this.target = null;

    // Nulling the view fields stops the fragment from holding a view hierarchy that has been torn
    // down. babyColor, defColor and alertLastTime are left unchanged.
    target.pft = null;
    target.progressView = null;
    target.ivLogo = null;
    target.etAccount = null;
    target.etPwd = null;
    target.btnLogin = null;
    target.btnSkip = null;
    target.btnForgetPwd = null;
    target.btnRegister = null;
    target.cgAlert = null;
    target.tvAlert = null;
    target.tvUserAgreement = null;
    target.tvUserPrivacy = null;
    target.btnQQ = null;
    target.btnWX = null;
    target.groupThird = null;
    target.labelThird = null;
    target.containerLogin = null;
    target.groupContent = null;
    target.groupChild = null;
    target.rootView = null;

    // Listeners are removed through this binding's own saved views, because the fragment's button
    // fields were nulled above.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    forgetPwdButtonView.setOnClickListener(null);
    forgetPwdButtonView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    agreementView.setOnClickListener(null);
    agreementView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    qqButtonView.setOnClickListener(null);
    qqButtonView = null;
    wxButtonView.setOnClickListener(null);
    wxButtonView = null;
  }
}
