/*
 * Binds the APN guide dialog's checkbox field after first binding the fields it inherits from
 * ConfirmDialogBase, and unbinds both in the same order.
 */
package com.opera.max.ui.packagequery;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.InjectUtils;

import com.opera.max.R;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase$$ViewInjector;

public class ApnGuideDialog$$ViewInjector {
  public static void inject(Finder finder, com.opera.max.ui.packagequery.ApnGuideDialog target, Object source, boolean debug) {
    View view;
    // Runs the base class binder first, so inherited views are set before this class's own member.
    ConfirmDialogBase$$ViewInjector.inject(finder, target, source, debug);
    view = finder.findRequiredView(source, R.id.apn_nomore_prompt, "field 'mNoMorePrompt'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mNoMorePrompt", view, debug);
    }
  }

  public static void reset(com.opera.max.ui.packagequery.ApnGuideDialog target, boolean debug) {
    ConfirmDialogBase$$ViewInjector.reset(target, debug);
    InjectUtils.setMember(target, target.getClass(), "mNoMorePrompt", null, debug);
  }
}
