/*
 * Binds the pass container and three action buttons of MyPassPassGroupWidget into fields by id. It
 * routes clicks on those buttons and on the add-pass view to the widget's single onClick, which
 * tells them apart by view id. Each click goes through a DebouncingOnClickListener that forwards
 * the view. reset nulls the four fields only; the click listeners stay attached to their views.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.InjectUtils;
import butterknife.internal.DebouncingOnClickListener;

import com.opera.max.R;

public class MyPassPassGroupWidget$$ViewInjector {
  public static void inject(Finder finder, final com.opera.max.ui.pass.MyPassPassGroupWidget target, Object source, boolean debug) {
    View view;
    view = finder.findRequiredView(source, R.id.pass_info_pass_entry_container, "field 'mPassesContainer'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mPassesContainer", view, debug);
    }

    // Each of the three buttons is both stored in a field and click-wired inside the same null
    // check.
    view = finder.findRequiredView(source, R.id.pass_info_open_button, "field 'mOpenAppButton' and method 'onClick'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mOpenAppButton", view, debug);
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) { target.onClick(view); }
      });
    }

    view = finder.findRequiredView(source, R.id.pass_info_use_button, "field 'mUseImmediateButton' and method 'onClick'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mUseImmediateButton", view, debug);
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) { target.onClick(view); }
      });
    }

    view = finder.findRequiredView(source, R.id.pass_info_install_button, "field 'mInstallAppButton' and method 'onClick'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mInstallAppButton", view, debug);
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) { target.onClick(view); }
      });
    }

    // The add-pass view is click-wired only, with no field, so reset leaves it alone.
    view = finder.findRequiredView(source, R.id.pass_info_add_pass, "method 'onClick'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) { target.onClick(view); }
      });
    }
  }

  /**
   * Nulls the container and the three button fields in the same order inject set them.
   */
  public static void reset(final com.opera.max.ui.pass.MyPassPassGroupWidget target, boolean debug) {
    InjectUtils.setMember(target, target.getClass(), "mPassesContainer", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mOpenAppButton", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mUseImmediateButton", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mInstallAppButton", null, debug);
  }
}
