/*
 * Connects the five annotated view fields of ViewerLoadingActivity to views found in a source
 * view, and clears them on unbind. Each lookup is a required find, so a missing id makes binding
 * fail instead of leaving a null field. The constructor fills all five fields, and unbind nulls
 * them along with the target reference.
 */
package com.bravano.vvportal.loading;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.BookDownloadProgressBar;

public class ViewerLoadingActivity_ViewBinding implements Unbinder {
  private ViewerLoadingActivity target;

  public ViewerLoadingActivity_ViewBinding(ViewerLoadingActivity target, View source) {
    this.target = target;

    target.ivGIF = Utils.findRequiredViewAsType(source, R.id.iv_loading_gif, "field 'ivGIF'", ImageView.class);
    target.bookDownloadProgressBar = Utils.findRequiredViewAsType(source, R.id.bdpb_viewer_loading, "field 'bookDownloadProgressBar'", BookDownloadProgressBar.class);
    target.tv = Utils.findRequiredViewAsType(source, R.id.tv_viewer_loading_progress, "field 'tv'", TextView.class);
    // The two panels are bound as plain View, with no type check.
    target.groupBook = Utils.findRequiredView(source, R.id.ll_viewer_loading_book, "field 'groupBook'");
    target.groupCourse = Utils.findRequiredView(source, R.id.ll_viewer_loading_course, "field 'groupCourse'");
  }

  @Override
  public void unbind() {
    ViewerLoadingActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGIF = null;
    target.bookDownloadProgressBar = null;
    target.tv = null;
    target.groupBook = null;
    target.groupCourse = null;
  }
}
