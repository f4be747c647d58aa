/*
 * Runs the base dialog's bindings first, then binds mMessageView from the message id. reset clears
 * the base fields and then that one, both by field name.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;

import com.opera.max.R;

public class ConfirmDialogUpgradeRelated$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.opera.max.ui.pass.dialogs.ConfirmDialogUpgradeRelated target, Object source, boolean debug) {
    // The shared title and buttons are bound before the subclass's own field.
    ConfirmDialogBase$$ViewInjector.inject(finder, target, source, debug);
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'mMessageView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mMessageView", view, debug);
    }
  }

  public static void reset(com.opera.max.ui.pass.dialogs.ConfirmDialogUpgradeRelated target, boolean debug) {
    ConfirmDialogBase$$ViewInjector.reset(target, debug);
    InjectUtils.setMember(target, target.getClass(), "mMessageView", null, debug);
  }
}
