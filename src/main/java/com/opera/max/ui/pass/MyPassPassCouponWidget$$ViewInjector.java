/*
 * Binds the icon, title and expiry-date views of MyPassPassCouponWidget into its fields by id. It
 * also hooks the use button to the widget's onAction through a DebouncingOnClickListener. reset
 * nulls the three fields but leaves the click listener on the button.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.InjectUtils;
import butterknife.internal.DebouncingOnClickListener;

import com.opera.max.R;

public class MyPassPassCouponWidget$$ViewInjector {
  public static void inject(Finder finder, final com.opera.max.ui.pass.MyPassPassCouponWidget target, Object source, boolean debug) {
    View view;
    view = finder.findRequiredView(source, R.id.pass_info_icon, "field 'mPassIcon'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mPassIcon", view, debug);
    }

    view = finder.findRequiredView(source, R.id.pass_info_package_name, "field 'mTitle'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mTitle", view, debug);
    }

    view = finder.findRequiredView(source, R.id.pass_info_expire_date, "field 'mExpireDate'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mExpireDate", view, debug);
    }

    // The use button gets no field; only its click is wired, so reset has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.pass_info_use2, "method 'onAction'");
    if (view != null) {
      // doClick forwards the tapped view to target.onAction; the debouncing wrapper comes from the
      // ButterKnife library.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View view) { target.onAction(view); }
      });
    }
  }

  public static void reset(final com.opera.max.ui.pass.MyPassPassCouponWidget target, boolean debug) {
    InjectUtils.setMember(target, target.getClass(), "mPassIcon", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mTitle", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mExpireDate", null, debug);
  }
}
