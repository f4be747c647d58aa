/*
 * Binds eight views into PackageQueryTrafficSettingsActivity and clears them again. inject looks
 * up each view by id through the finder and writes every non-null result into the activity field
 * named by a string. reset writes null into those same eight fields. Field names are plain
 * strings, so renaming a field in the activity needs a matching change here. That includes the
 * private fields, which are reached by name only.
 */
package com.opera.max.ui.drarino;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectUtils;

import com.opera.max.R;

public class PackageQueryTrafficSettingsActivity$$ViewInjector
{
  /**
   * ButterKnife.inject in the activity's onCreate leads here by the $$ViewInjector naming
   * convention. source is the object the finder searches, and force is passed through unchanged to
   * every setMember call.
   */
  public static void inject(ButterKnife.Finder finder, PackageQueryTrafficSettingsActivity activity, Object source, boolean force)
  {
    // The third argument only describes the target field to the finder. The field actually written
    // is the separate name string given to setMember.
    View totalUsageView = finder.findRequiredView(source, R.id.pkg_query_total_usage_setting, "field 'mTotalUsageSetting'");
    // A null view leaves the field as it was instead of overwriting it.
    if (totalUsageView != null)
      InjectUtils.setMember(activity, activity.getClass(), "mTotalUsageSetting", totalUsageView, force);
    View usedUsageView = finder.findRequiredView(source, R.id.pkg_query_used_usage_setting, "field 'mUsedUsageSetting'");
    if (usedUsageView != null)
      InjectUtils.setMember(activity, activity.getClass(), "mUsedUsageSetting", usedUsageView, force);
    View idleSwitchView = finder.findRequiredView(source, R.id.pkg_query_traffic_setting_idle, "field 'mIdleTrafficSettingsSwitch'");
    if (idleSwitchView != null)
      InjectUtils.setMember(activity, activity.getClass(), "mIdleTrafficSettingsSwitch", idleSwitchView, force);
    View idleContainerView = finder.findRequiredView(source, R.id.pkg_query_traffic_idle_container, "field 'mIdleTrafficSettingContainer'");
    if (idleContainerView != null)
      InjectUtils.setMember(activity, activity.getClass(), "mIdleTrafficSettingContainer", idleContainerView, force);
    View idleTotalView = finder.findRequiredView(source, R.id.pkg_query_idle_total_usage_setting, "field 'mIdleTrafficTotalSetting'");
    if (idleTotalView != null)
      InjectUtils.setMember(activity, activity.getClass(), "mIdleTrafficTotalSetting", idleTotalView, force);
    View idleUsedView = finder.findRequiredView(source, R.id.pkg_query_idle_used_usage_setting, "field 'mIdleTrafficUsedSetting'");
    if (idleUsedView != null)
      InjectUtils.setMember(activity, activity.getClass(), "mIdleTrafficUsedSetting", idleUsedView, force);
    View idleTimeView = finder.findRequiredView(source, R.id.pkg_query_idle_time_duration, "field 'mIdleTimeDuaration'");
    if (idleTimeView != null)
      InjectUtils.setMember(activity, activity.getClass(), "mIdleTimeDuaration", idleTimeView, force);
    View idleTimeContainerView = finder.findRequiredView(source, R.id.pkg_query_idle_time_duration_container, "field 'mIdleTimeDuarationContainer'");
    if (idleTimeContainerView != null)
      InjectUtils.setMember(activity, activity.getClass(), "mIdleTimeDuarationContainer", idleTimeContainerView, force);
  }

  /**
   * Called through ButterKnife.reset from the activity's onDestroy. It nulls each field injected
   * above so the destroyed activity keeps no view references.
   */
  public static void reset(PackageQueryTrafficSettingsActivity activity, boolean force)
  {
    InjectUtils.setMember(activity, activity.getClass(), "mTotalUsageSetting", null, force);
    InjectUtils.setMember(activity, activity.getClass(), "mUsedUsageSetting", null, force);
    InjectUtils.setMember(activity, activity.getClass(), "mIdleTrafficSettingsSwitch", null, force);
    InjectUtils.setMember(activity, activity.getClass(), "mIdleTrafficSettingContainer", null, force);
    InjectUtils.setMember(activity, activity.getClass(), "mIdleTrafficTotalSetting", null, force);
    InjectUtils.setMember(activity, activity.getClass(), "mIdleTrafficUsedSetting", null, force);
    InjectUtils.setMember(activity, activity.getClass(), "mIdleTimeDuaration", null, force);
    InjectUtils.setMember(activity, activity.getClass(), "mIdleTimeDuarationContainer", null, force);
  }
}
