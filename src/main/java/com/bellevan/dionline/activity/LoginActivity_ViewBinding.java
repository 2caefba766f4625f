/*
 * Binds LoginActivity's name and password inputs, its plate row and label, and the login row and
 * its text, and sends taps on the login row to setLyLogin together with the tapped view. unbind
 * clears every field and removes that listener. The layout must already be set before
 * construction.
 */
package com.bellevan.dionline.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellevan.dionline.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Holds the login row so unbind can remove its listener. The listener captures the activity
   * through target.
   */
  private View view_ly_login;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Starts the id search at the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    // The field et_password is filled from the layout id et_password1, and ly_plate from ll_plate.
    // Renaming either side must keep this pairing.
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password1, "field 'et_password'", EditText.class);
    target.tv_plate = Utils.findRequiredViewAsType(source, R.id.tv_plate, "field 'tv_plate'", TextView.class);
    target.ly_plate = Utils.findRequiredViewAsType(source, R.id.ll_plate, "field 'ly_plate'", LinearLayout.class);
    // The quoted description names both the field and the method, so a lookup failure here reports
    // both in its IllegalStateException.
    view = Utils.findRequiredView(source, R.id.ly_login, "field 'lyLogin' and method 'setLyLogin'");
    target.lyLogin = Utils.castView(view, R.id.ly_login, "field 'lyLogin'", LinearLayout.class);
    view_ly_login = view;
    // The debouncing listener suppresses rapid repeat taps, so quick double taps do not trigger
    // overlapping setLyLogin calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLyLogin(p0);
      }
    });
    target.tv_login = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tv_login'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_name = null;
    target.et_password = null;
    target.tv_plate = null;
    target.ly_plate = null;
    target.lyLogin = null;
    target.tv_login = null;

    // Clearing the listener removes the last reference from the view back to the activity.
    view_ly_login.setOnClickListener(null);
    view_ly_login = null;
  }
}
