/*
 * Binds the views of an ActionBar layout to fields of the ActionBar object, wires its home button,
 * and can unbind them again. inject looks up each view by id in source through the Finder and
 * stores it in the member named by the string, passing debug along. reset writes null into the
 * same four members so the views can be released.
 */
package com.opera.max.ui.packagequery;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.InjectUtils;
import butterknife.internal.DebouncingOnClickListener;

import com.opera.max.R;

public class ActionBar$$ViewInjector {
  public static void inject(Finder finder, final com.opera.max.ui.packagequery.ActionBar target, Object source, boolean debug) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mTitleView", view, debug);
    }
    view = finder.findRequiredView(source, R.id.icon, "field 'mIconView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mIconView", view, debug);
    }
    view = finder.findRequiredView(source, R.id.home, "field 'mHome' and method 'onClickHome'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mHome", view, debug);
      // The debounced listener keeps a quick second tap from firing onClickHome twice. The click
      // reaches the target only through its onClickHome method.
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public final void doClick(
            View v
          ) {
              target.onClickHome();
          }
        });
    }
    view = finder.findRequiredView(source, R.id.menu_container, "field 'mMenuContainer'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mMenuContainer", view, debug);
    }
  }

  /**
   * Must name the same members that inject set.
   */
  public static void reset(com.opera.max.ui.packagequery.ActionBar target, boolean debug) {
    InjectUtils.setMember(target, target.getClass(), "mTitleView", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mIconView", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mHome", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mMenuContainer", null, debug);
  }
}
