/*
 * Binds ConfirmDialogBase's title, cancel and OK views from a source, and routes the two buttons'
 * clicks to onCancel and onOK. reset clears the same three fields. Fields are set by name through
 * InjectUtils, so renaming mTitleView, mCancelBtn or mOkBtn needs matching string changes here.
 */
package com.opera.max.ui.pass.dialogs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;
import butterknife.internal.DebouncingOnClickListener;

import com.opera.max.R;

public class ConfirmDialogBase$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.opera.max.ui.pass.dialogs.ConfirmDialogBase target, Object source, boolean debug) {
    View view;
    // The last argument describes the field for findRequiredView's error message.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mTitleView", view, debug);
    }
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelBtn' and method 'onCancel'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mCancelBtn", view, debug);
      // DebouncingOnClickListener ignores rapid repeat taps, so a double tap reaches onCancel or
      // onOK only once.
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.onCancel();
          }
        });
    }
    view = finder.findRequiredView(source, R.id.ok, "field 'mOkBtn' and method 'onOK'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mOkBtn", view, debug);
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View p0
          ) {
            target.onOK();
          }
        });
    }
  }

  /**
   * Nulls the three fields by name so the dialog holds no views after its view is destroyed.
   */
  public static void reset(com.opera.max.ui.pass.dialogs.ConfirmDialogBase target, boolean debug) {
    InjectUtils.setMember(target, target.getClass(), "mTitleView", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mCancelBtn", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mOkBtn", null, debug);
  }
}
