/*
 * ButterKnife binding that finds addLine and searchCar in the view tree by id and assigns them to
 * the activity, failing when either is missing or not a Button; unbind nulls both fields and
 * throws if run twice.
 */
package com.bellevan.dionline.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellevan.dionline.R;

public class WeiLanActivity_ViewBinding implements Unbinder {
  private WeiLanActivity target;

  @UiThread
  public WeiLanActivity_ViewBinding(WeiLanActivity target) {
    // Binds against the window's decor view, so the whole layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeiLanActivity_ViewBinding(WeiLanActivity target, View source) {
    this.target = target;

    target.addLine = Utils.findRequiredViewAsType(source, R.id.add_line, "field 'addLine'", Button.class);
    target.searchCar = Utils.findRequiredViewAsType(source, R.id.search_car, "field 'searchCar'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeiLanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addLine = null;
    target.searchCar = null;
  }
}
