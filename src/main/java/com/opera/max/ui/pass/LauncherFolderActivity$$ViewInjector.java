/*
 * Binds three views of LauncherFolderActivity by resource id. inject looks each one up with the
 * finder and writes it into the field of the same name through InjectUtils.setMember. reset writes
 * null back into those same three fields. The field names are plain strings here, so they must
 * match the activity's field names exactly.
 */
package com.opera.max.ui.pass;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.InjectUtils;

import com.opera.max.R;

public class LauncherFolderActivity$$ViewInjector {
  public static void inject(Finder finder, final com.opera.max.ui.pass.LauncherFolderActivity target, Object source, boolean debug) {
    View view;
    // The third argument only describes the target for the finder; the null check keeps setMember
    // from being given a missing view.
    view = finder.findRequiredView(source, R.id.pass_folder_viewpage, "field 'mPager'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mPager", view, debug);
    }

    view = finder.findRequiredView(source, R.id.pass_folder_indicator, "field 'mIndicator'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mIndicator", view, debug);
    }

    view = finder.findRequiredView(source, R.id.pass_folder_container, "field 'mMainLayout'");
    if (view != null) {
      InjectUtils.setMember(target, target.getClass(), "mMainLayout", view, debug);
    }
  }

  /**
   * Clears only the three view fields; nothing else in the activity is touched.
   */
  public static void reset(final com.opera.max.ui.pass.LauncherFolderActivity target, boolean debug) {
    InjectUtils.setMember(target, target.getClass(), "mPager", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mIndicator", null, debug);
    InjectUtils.setMember(target, target.getClass(), "mMainLayout", null, debug);
  }
}
