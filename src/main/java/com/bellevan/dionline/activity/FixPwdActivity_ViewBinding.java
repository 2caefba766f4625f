/*
 * Binds FixPwdActivity's three password inputs and its submit row, and forwards clicks on that row
 * to the activity's onViewClicked. unbind clears the fields and detaches the click listener, so
 * the row no longer references the activity.
 */
package com.bellevan.dionline.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellevan.dionline.R;

public class FixPwdActivity_ViewBinding implements Unbinder {
  private FixPwdActivity target;

  /**
   * Kept so unbind can remove the click listener. The listener captures the final target and would
   * otherwise keep the activity reachable from the view.
   */
  private View view_ly_submit;

  @UiThread
  public FixPwdActivity_ViewBinding(FixPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FixPwdActivity_ViewBinding(final FixPwdActivity target, View source) {
    this.target = target;

    View view;
    target.etOldpwd = Utils.findRequiredViewAsType(source, R.id.et_oldpwd, "field 'etOldpwd'", EditText.class);
    target.etNewpwd = Utils.findRequiredViewAsType(source, R.id.et_newpwd, "field 'etNewpwd'", EditText.class);
    target.etAgainpwd = Utils.findRequiredViewAsType(source, R.id.et_againpwd, "field 'etAgainpwd'", EditText.class);
    // Found once as a plain View and then cast, so one instance serves as both the lySubmit field
    // and the click source.
    view = Utils.findRequiredView(source, R.id.ly_submit, "field 'lySubmit' and method 'onViewClicked'");
    target.lySubmit = Utils.castView(view, R.id.ly_submit, "field 'lySubmit'", LinearLayout.class);
    view_ly_submit = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks, so quick taps do not start
    // overlapping onViewClicked calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FixPwdActivity target = this.target;
    // Throws on a second unbind because target has already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etOldpwd = null;
    target.etNewpwd = null;
    target.etAgainpwd = null;
    target.lySubmit = null;

    // Detaching the listener is what breaks the view-to-activity link that the anonymous class
    // created.
    view_ly_submit.setOnClickListener(null);
    view_ly_submit = null;
  }
}
