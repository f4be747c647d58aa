/*
 * Binds DrarinoPassAboutActivity's views for ButterKnife. inject finds three required views in the
 * source, stores one in mQQGroupTv, wires its long press to copyQQGroup, and wires debounced
 * clicks on the other two to checkUpdate and startEula. reset clears mQQGroupTv again.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;
import com.opera.max.R;

public class DrarinoPassAboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DrarinoPassAboutActivity activity, Object source, boolean debug) {
    View view = finder.findRequiredView(source, R.id.pass_setting_qq_group, "field 'mQQGroupTv' and method 'copyQQGroup'");
    if (view != null) {
      InjectUtils.setMember(activity, activity.getClass(), "mQQGroupTv", view, debug);
      view.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public final boolean onLongClick(View v) {
          // Passing on copyQQGroup's result, which is always true, marks the long press as
          // consumed.
          return activity.copyQQGroup();
        }
      });
    }
    view = finder.findRequiredView(source, R.id.pass_setting_upgrade, "method 'checkUpdate'");
    if (view != null) {
      // The debouncing listener ignores repeated clicks that arrive in quick succession before
      // doClick runs.
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public final void doClick(View v) {
          activity.checkUpdate();
        }
      });
    }
    view = finder.findRequiredView(source, R.id.pass_setting_eula, "method 'startEula'");
    if (view != null) {
      view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public final void doClick(View v) {
          activity.startEula();
        }
      });
    }
  }

  public static void reset(DrarinoPassAboutActivity activity, boolean debug) {
    // Only the field is nulled here; the listeners that inject set stay on their views.
    InjectUtils.setMember(activity, activity.getClass(), "mQQGroupTv", null, debug);
  }
}
