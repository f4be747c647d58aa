/*
 * Plain holder for a pass row's title, subtitle, date and icon views.
 */
package com.opera.max.ui.pass;

import android.widget.ImageView;
import android.widget.TextView;

final class PassItemHolder {

    TextView titleView;
    TextView subtitleView;
    TextView dateView;
    ImageView iconView;
}
