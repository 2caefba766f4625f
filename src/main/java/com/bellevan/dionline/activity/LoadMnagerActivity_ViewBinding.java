/*
 * Binds each annotated field of LoadMnagerActivity to its view by id and clears those references
 * again. The one-argument constructor searches the activity window's decor view; the two-argument
 * one searches any given root. Each lookup throws if the id is absent or the view has the wrong
 * type, naming the field in the message. unbind nulls the target before releasing the views, so a
 * second call fails.
 */
package com.bellevan.dionline.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellevan.dionline.R;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.xiaomagouche.loadinglayout.library.LoadingLayout;

public class LoadMnagerActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null afterwards marks the bindings as cleared.
   */
  private LoadMnagerActivity target;

  @UiThread
  public LoadMnagerActivity_ViewBinding(LoadMnagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoadMnagerActivity_ViewBinding(LoadMnagerActivity target, View source) {
    this.target = target;

    // Fields are bound in declaration order; the quoted description names the field in the error
    // raised when a lookup fails.
    target.image_loadmanager = Utils.findRequiredViewAsType(source, R.id.icon_loadmanager, "field 'image_loadmanager'", ImageView.class);
    target.ly_position = Utils.findRequiredViewAsType(source, R.id.ly_position, "field 'ly_position'", LinearLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
    target.checkcar = Utils.findRequiredViewAsType(source, R.id.checkcar, "field 'checkcar'", TextView.class);
    target.mBeginTime = Utils.findRequiredViewAsType(source, R.id.begintime, "field 'mBeginTime'", TextView.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.endtime, "field 'mEndTime'", TextView.class);
    target.tvSure = Utils.findRequiredViewAsType(source, R.id.tv_sure, "field 'tvSure'", TextView.class);
    target.canContentView = Utils.findRequiredViewAsType(source, R.id.can_content_view, "field 'canContentView'", ListView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CanRefreshLayout.class);
    target.tv_add = Utils.findRequiredViewAsType(source, R.id.tv_add, "field 'tv_add'", TextView.class);
    target.icon_return_load = Utils.findRequiredViewAsType(source, R.id.icon_return_load, "field 'icon_return_load'", ImageView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadMnagerActivity target = this.target;
    // Blocks a second unbind, which finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing every view reference lets the activity's views be collected once it is gone.
    target.image_loadmanager = null;
    target.ly_position = null;
    target.loadingLayout = null;
    target.checkcar = null;
    target.mBeginTime = null;
    target.mEndTime = null;
    target.tvSure = null;
    target.canContentView = null;
    target.refresh = null;
    target.tv_add = null;
    target.icon_return_load = null;
    target.delete = null;
  }
}
