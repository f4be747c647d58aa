/*
 * Binds AppBlockedDialog's message text and checkbox to its fields after the ConfirmDialogBase
 * binder has set the inherited ones. reset clears the base fields and then the two own fields, so
 * the dialog drops its view references.
 */
package com.opera.max.ui.packagequery;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.InjectUtils;

import com.opera.max.R;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase$$ViewInjector;

public class AppBlockedDialog$$ViewInjector {
  public static void inject(Finder finder, com.opera.max.ui.packagequery.AppBlockedDialog target, Object source, boolean debug) {
    View view;
    // Inherited fields are bound first, so the base dialog's views are set before the subclass
    // members.
    ConfirmDialogBase$$ViewInjector.inject(finder, target, source, debug);
    view = finder.findRequiredView(source, R.id.content, "field 'mContentView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mContentView", view, debug);
    }
    view = finder.findRequiredView(source, R.id.nomore_prompt, "field 'mNoMorePrompt'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mNoMorePrompt", view, debug);
    }
  }

  public static void reset(com.opera.max.ui.packagequery.AppBlockedDialog target, boolean debug) {
    ConfirmDialogBase$$ViewInjector.reset(target, debug);
    InjectUtils.setMember(target, target.getClass(), "mContentView", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mNoMorePrompt", null, debug);
  }
}
