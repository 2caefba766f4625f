/*
 * Assigns MileageChooseCarPersonActivity's fields, the car chooser that
 * WindowMileagePersonActivity opens, from its layout by id, and nulls them again in unbind. The
 * content view must be inflated before the constructor runs, and each binding supports a single
 * unbind.
 */
package com.bellevan.dionline.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellevan.dionline.R;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

public class MileageChooseCarPersonActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It stays non-null until unbind, which reads it once and then clears
   * it.
   */
  private MileageChooseCarPersonActivity target;

  @UiThread
  public MileageChooseCarPersonActivity_ViewBinding(MileageChooseCarPersonActivity target) {
    // The decor view covers the entire window, so it serves as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MileageChooseCarPersonActivity_ViewBinding(MileageChooseCarPersonActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType raises IllegalStateException with the quoted field name when the id
    // is absent or the view's class differs. The view is checked against the listed class, not the
    // field's declared type.
    target.icon_return = Utils.findRequiredViewAsType(source, R.id.icon_return, "field 'icon_return'", ImageView.class);
    target.tv_return = Utils.findRequiredViewAsType(source, R.id.tv_return, "field 'tv_return'", TextView.class);
    target.canContentView = Utils.findRequiredViewAsType(source, R.id.can_content_view, "field 'canContentView'", ListView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CanRefreshLayout.class);
    target.et_filter = Utils.findRequiredViewAsType(source, R.id.et_filter, "field 'et_filter'", EditText.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MileageChooseCarPersonActivity target = this.target;
    // Throws on the second and any later call, since the first unbind has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon_return = null;
    target.tv_return = null;
    target.canContentView = null;
    target.refresh = null;
    target.et_filter = null;
    target.loadingLayout = null;
  }
}
