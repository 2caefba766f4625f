/*
 * Looks up six views in AddActivity's layout by id and stores them in the activity's fields.
 * unbind clears those fields again so the activity stops holding the views, and it may run only
 * once.
 */
package com.bellevan.dionline.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellevan.dionline.R;

public class AddActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, and that null also marks the binding as already
   * released.
   */
  private AddActivity target;

  @UiThread
  public AddActivity_ViewBinding(AddActivity target) {
    // Searches from the window's decor view, so the layout must already be set on the activity
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddActivity_ViewBinding(AddActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is absent or the
    // view has another class.
    target.addCarnum = Utils.findRequiredViewAsType(source, R.id.add_carnum, "field 'addCarnum'", TextView.class);
    target.add_quexiao = Utils.findRequiredViewAsType(source, R.id.add_quxiao, "field 'add_quexiao'", TextView.class);
    target.dunwei = Utils.findRequiredViewAsType(source, R.id.dunwei, "field 'dunwei'", EditText.class);
    target.luruTime = Utils.findRequiredViewAsType(source, R.id.lurutime, "field 'luruTime'", TextView.class);
    target.mAddSure = Utils.findRequiredViewAsType(source, R.id.add_queding, "field 'mAddSure'", TextView.class);
    target.mingcheng = Utils.findRequiredViewAsType(source, R.id.mingcheng, "field 'mingcheng'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddActivity target = this.target;
    // A second unbind finds target null and fails here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addCarnum = null;
    target.add_quexiao = null;
    target.dunwei = null;
    target.luruTime = null;
    target.mAddSure = null;
    target.mingcheng = null;
  }
}
