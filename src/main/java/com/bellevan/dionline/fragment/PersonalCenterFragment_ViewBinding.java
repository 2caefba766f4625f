/*
 * Connects a PersonalCenterFragment to its layout with Butter Knife. The constructor looks up four
 * TextViews and stores them in the fragment's fields, then sends clicks on three views to the
 * fragment's single onViewClicked, which must tell them apart by the view passed in. The clickable
 * views are kept here so that unbind can remove their listeners. unbind can run only once per
 * binding, and a second call throws.
 */
package com.bellevan.dionline.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bellevan.dionline.R;

public class PersonalCenterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null here is how a repeated unbind is detected.
   */
  private PersonalCenterFragment target;

  private View view_fix_pwd;
  private View view_exit;
  private View view_update_version;

  @UiThread
  public PersonalCenterFragment_ViewBinding(final PersonalCenterFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when the view cannot be found or
    // has another type, so a layout mismatch shows up at bind time.
    target.groupName = Utils.findRequiredViewAsType(source, R.id.tv_groupName, "field 'groupName'", TextView.class);
    target.totalcar = Utils.findRequiredViewAsType(source, R.id.tv_totalcar, "field 'totalcar'", TextView.class);
    target.todayonline = Utils.findRequiredViewAsType(source, R.id.tv_todayonlie, "field 'todayonline'", TextView.class);
    target.tv_version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tv_version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fix_pwd, "method 'onViewClicked'");
    view_fix_pwd = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not run
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.exit, "method 'onViewClicked'");
    view_exit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_version, "method 'onViewClicked'");
    view_update_version = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalCenterFragment target = this.target;
    // Fails on a second call because target is cleared just below, so the bindings can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupName = null;
    target.totalcar = null;
    target.todayonline = null;
    target.tv_version = null;

    // Each anonymous listener holds the fragment, so removing the listeners stops the views from
    // keeping it reachable after unbind.
    view_fix_pwd.setOnClickListener(null);
    view_fix_pwd = null;
    view_exit.setOnClickListener(null);
    view_exit = null;
    view_update_version.setOnClickListener(null);
    view_update_version = null;
  }
}
