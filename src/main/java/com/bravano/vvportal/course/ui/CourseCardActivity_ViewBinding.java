/*
 * Connects CourseCardActivity to its layout. The constructor assigns every view field on the
 * activity and attaches debounced click listeners to four buttons: favourite, turn page, hide and
 * return. It also resolves two colours into int fields. unbind nulls every field it assigned,
 * removes the four listeners and refuses a second call. Fields and listeners are set only in the
 * constructor, so the activity must not read them before binding or after unbind.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;

public class CourseCardActivity_ViewBinding implements Unbinder {
  private CourseCardActivity target;

  private View viewFav;

  private View viewTurn;

  private View viewHide;

  private View viewReturn;

  public CourseCardActivity_ViewBinding(final CourseCardActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required. If the layout lacks one of these ids, or gives it another
    // view type, binding fails with an error naming the field.
    target.pager = Utils.findRequiredViewAsType(source, R.id.vp_course_card, "field 'pager'", FlexibleViewPager.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
    target.srl = Utils.findRequiredViewAsType(source, R.id.srl_course_card, "field 'srl'", SmartRefreshLayout.class);
    // mPuppet is fetched as a plain View, so no type check is made for it.
    target.mPuppet = Utils.findRequiredView(source, R.id.course_card_puppet, "field 'mPuppet'");
    // One view serves both as the btnFav2 field and as the click source for onFavClick. The
    // binding keeps its own reference in viewFav so unbind can remove the listener after the
    // target field is cleared.
    view = Utils.findRequiredView(source, R.id.btn_course_card_fav, "field 'btnFav2' and method 'onFavClick'");
    target.btnFav2 = view;
    viewFav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavClick();
      }
    });
    target.ivFav = Utils.findRequiredViewAsType(source, R.id.iv_course_card_fav, "field 'ivFav'", ImageView.class);
    target.tvFav = Utils.findRequiredViewAsType(source, R.id.tv_course_card_fav, "field 'tvFav'", TextView.class);
    // btnTurn and btnHide follow the same pattern, with the view assigned to the activity field
    // and also kept locally for unbind.
    view = Utils.findRequiredView(source, R.id.btn_course_card_turn, "field 'btnTurn' and method 'onTurnPageClick'");
    target.btnTurn = view;
    viewTurn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTurnPageClick();
      }
    });
    target.tvTurn = Utils.findRequiredViewAsType(source, R.id.tv_course_card_turn, "field 'tvTurn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_course_card_hide, "field 'btnHide' and method 'onSwitchPageClick'");
    target.btnHide = view;
    viewHide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchPageClick();
      }
    });
    target.tvHide = Utils.findRequiredViewAsType(source, R.id.tv_course_card_hide, "field 'tvHide'", TextView.class);
    target.tvTop = Utils.findRequiredViewAsType(source, R.id.tv_course_card_top, "field 'tvTop'", TextView.class);
    target.tvLoadRight = Utils.findRequiredViewAsType(source, R.id.tv_course_card_load_right, "field 'tvLoadRight'", TextView.class);
    target.tvLoadLeft = Utils.findRequiredViewAsType(source, R.id.tv_course_card_load_left, "field 'tvLoadLeft'", TextView.class);
    target.rpb = Utils.findRequiredViewAsType(source, R.id.pb_course_card, "field 'rpb'", RoundRectProgressBar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.course_card_pb, "field 'progressBar'", ProgressBar.class);
    target.tvNoFav = Utils.findRequiredView(source, R.id.tv_card_no_fav, "field 'tvNoFav'");
    target.gv = Utils.findRequiredViewAsType(source, R.id.gesture_course_card, "field 'gv'", GestureViewCourseCard.class);
    // The return button has no field on the activity. Only the binding holds it, in viewReturn.
    view = Utils.findRequiredView(source, R.id.btn_course_card_return, "method 'onReturnClick'");
    viewReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReturnClick();
      }
    });
    // The colours are read once at bind time from the context of the source view. Later theme or
    // configuration changes do not update c1 and c2.
    Context context = source.getContext();
    target.c1 = ContextCompat.getColor(context, R.color.c_f3f3f3);
    target.c2 = ContextCompat.getColor(context, R.color.common_title_color);
  }

  @Override
  public void unbind() {
    CourseCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops target before clearing the fields, so a repeated call hits the check above
    // instead of running again.
    this.target = null;

    target.pager = null;
    target.rootView = null;
    target.srl = null;
    target.mPuppet = null;
    target.btnFav2 = null;
    target.ivFav = null;
    target.tvFav = null;
    target.btnTurn = null;
    target.tvTurn = null;
    target.btnHide = null;
    target.tvHide = null;
    target.tvTop = null;
    target.tvLoadRight = null;
    target.tvLoadLeft = null;
    target.rpb = null;
    target.progressBar = null;
    target.tvNoFav = null;
    target.gv = null;

    // Listeners are removed through the binding's own references, because the activity's button
    // fields were set to null above.
    viewFav.setOnClickListener(null);
    viewFav = null;
    viewTurn.setOnClickListener(null);
    viewTurn = null;
    viewHide.setOnClickListener(null);
    viewHide = null;
    viewReturn.setOnClickListener(null);
    viewReturn = null;
  }
}
