/*
 * Timer callback that redraws its PermanentNotification by calling updateNotification on every
 * tick.
 */
package com.opera.max.ui.v6.notification;

import com.opera.max.core.web.TimerCallback;

final class PermanentNotificationTimer
  implements TimerCallback
{
  final PermanentNotification owner;
  
  PermanentNotificationTimer(PermanentNotification owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onTick()
  {
    this.owner.updateNotification();
  }
}
