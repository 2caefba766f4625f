/*
 * Assigns TingbanActivity's four bound view fields by looking up their ids in a view tree, and
 * clears them again on unbind. The one-argument constructor uses the activity window's decor view
 * as that tree. findRequiredViewAsType checks each view is present and of the stated type, naming
 * the field in its error message.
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

public class TingbanActivity_ViewBinding implements Unbinder {
  private TingbanActivity target;

  @UiThread
  public TingbanActivity_ViewBinding(TingbanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TingbanActivity_ViewBinding(TingbanActivity target, View source) {
    this.target = target;

    target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tv_search'", TextView.class);
    target.tb_list = Utils.findRequiredViewAsType(source, R.id.tb_list, "field 'tb_list'", ListView.class);
    target.backImg = Utils.findRequiredViewAsType(source, R.id.icon_return_load, "field 'backImg'", ImageView.class);
    target.ed_search = Utils.findRequiredViewAsType(source, R.id.ed_search, "field 'ed_search'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TingbanActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_search = null;
    target.tb_list = null;
    target.backImg = null;
    target.ed_search = null;
  }
}
