/*
 * Displays one coupon as a card with an icon, a title and an expiry date, plus a use button that
 * reports the coupon to a registered listener. create inflates the layout and sets the bordered
 * background. onFinishInflate binds the child views, and bindCoupon then fills them from the
 * coupon. A tap passes the most recently bound coupon to the listener.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.opera.max.R;
import com.opera.max.core.update.AppSizeStats;
import com.opera.max.core.update.Coupon;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyPassPassCouponWidget extends FrameLayout {

    /**
     * Inflates without attaching to parent, so the caller has to add the widget itself. The cast
     * requires the layout's root to be this class.
     */
    public static MyPassPassCouponWidget create(Context context, ViewGroup parent) {
        MyPassPassCouponWidget widget = (MyPassPassCouponWidget) LayoutInflater.from(context).inflate(R.layout.my_pass_pass_coupon_item,
                parent, false);

        ViewUtils.setBackgroundResource(widget.findViewById(R.id.pass_info_content), R.drawable.pass_widget_border_balance);
        return widget;
    }

    public MyPassPassCouponWidget(Context context) {
        super(context);
    }

    public MyPassPassCouponWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPassPassCouponWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @InjectView(R.id.pass_info_icon)
    private ImageView mPassIcon;

    @InjectView(R.id.pass_info_package_name)
    private TextView mTitle;

    @InjectView(R.id.pass_info_expire_date)
    private TextView mExpireDate;

    private Coupon coupon;
    private PassChangeListener clickListener;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.inject(this);
    }

    /**
     * Must run after inflation so the injected views exist. Without an icon the welcome drawable
     * is shown; with one, icon.label goes to ImageLoader with that same drawable.
     */
    public final void bindCoupon(Coupon coupon) {
        this.coupon = coupon;

        AppSizeStats icon = this.coupon.icon;
        if (icon != null) {
            ImageLoader.getInstance(this.getContext()).displayImage(icon.label, mPassIcon, R.drawable.pass_welcome_icon);
        } else {
            mPassIcon.setImageResource(R.drawable.pass_welcome_icon);
        }

        mTitle.setText(this.coupon.title);
        // obsoleteTime is read by Date as milliseconds since the epoch. For example, 0 shows as
        // 1970/01/01 on a device whose default time zone is UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        mExpireDate.setText(format.format(new Date(this.coupon.obsoleteTime)));
    }

    /**
     * Overloads View.setOnClickListener rather than overriding it, because the parameter type
     * differs. The stored listener receives the coupon, not the view.
     */
    public void setOnClickListener(PassChangeListener onClickListener) {
        this.clickListener = onClickListener;
    }

    @OnClick(R.id.pass_info_use2)
    public void onAction(View view) {
        if (clickListener != null) {
            clickListener.onResult(coupon);
        }
    }

}
