/*
 * Fills LiChengCarPersonActivity's fields with the views of its filterable refreshable list
 * layout, found by id, and nulls them in unbind. Construction depends on the content view already
 * being inflated, and unbind works only once per binding.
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

public class LiChengCarPersonActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: it is non-null until unbind, and null afterwards.
   */
  private LiChengCarPersonActivity target;

  @UiThread
  public LiChengCarPersonActivity_ViewBinding(LiChengCarPersonActivity target) {
    // The decor view is the root of the whole window, so the lookups below cover the full activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiChengCarPersonActivity_ViewBinding(LiChengCarPersonActivity target, View source) {
    this.target = target;

    // If any id is missing or its view has a different class, findRequiredViewAsType throws
    // IllegalStateException with the quoted field name, and the remaining fields stay unassigned.
    target.tv_return = Utils.findRequiredViewAsType(source, R.id.tv_return, "field 'tv_return'", TextView.class);
    target.icon_return = Utils.findRequiredViewAsType(source, R.id.icon_return, "field 'icon_return'", ImageView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CanRefreshLayout.class);
    target.canContentView = Utils.findRequiredViewAsType(source, R.id.can_content_view, "field 'canContentView'", ListView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
    target.et_filter = Utils.findRequiredViewAsType(source, R.id.et_filter, "field 'et_filter'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiChengCarPersonActivity target = this.target;
    // A repeated call hits this check because the line below has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_return = null;
    target.icon_return = null;
    target.refresh = null;
    target.canContentView = null;
    target.loadingLayout = null;
    target.et_filter = null;
  }
}
