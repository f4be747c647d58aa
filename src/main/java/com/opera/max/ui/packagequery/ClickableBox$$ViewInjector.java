/*
 * Binds the four child views of a ClickableBox to its fields by id and member name, and clears the
 * same fields on reset. ClickableBox calls the binder from onFinishInflate after inflating its own
 * layout into itself, so source is the box and the lookups search its children.
 */
package com.opera.max.ui.packagequery;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.InjectUtils;

import com.opera.max.R;

public class ClickableBox$$ViewInjector {
  public static void inject(Finder finder, com.opera.max.ui.packagequery.ClickableBox target, Object source, boolean debug) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mTitleView", view, debug);
    }
    view = finder.findRequiredView(source, R.id.detail, "field 'mDetailView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mDetailView", view, debug);
    }
    view = finder.findRequiredView(source, R.id.notifier, "field 'mNotifier'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mNotifier", view, debug);
    }
    view = finder.findRequiredView(source, R.id.image_detail, "field 'mImageDetailView'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mImageDetailView", view, debug);
    }
  }

  /**
   * Writes null into each of the four members that inject set; the views themselves stay in the
   * layout.
   */
  public static void reset(com.opera.max.ui.packagequery.ClickableBox target, boolean debug) {
    InjectUtils.setMember(target, target.getClass(), "mTitleView", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mDetailView", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mNotifier", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mImageDetailView", null, debug);
  }
}
