/*
 * Shows one pass as a row: an icon, a title with an optional state suffix, an expiry date, a
 * remaining amount and a coupon tip. bindPass fills these views once. When isOpera is true, it
 * also subscribes passListener to the pass's Updater, so that each update reruns updateTimeText on
 * mLeftTextView. The remaining amount is shown as at most two time units when the pass has a
 * duration, and as a compact byte size otherwise. The views must be injected in onFinishInflate
 * before bindPass runs, and onDetachedFromWindow drops the subscription.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;
import com.opera.max.core.update.AppSizeStats;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.Updater;
import com.opera.max.core.update.UpdateListener;
import com.opera.max.core.update.UpdateManager;
import com.opera.max.ui.base.ByteSize;
import com.opera.max.ui.base.CompactSizeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyPassPassInfoWidget extends RelativeLayout {

    @InjectView(R.id.app_pass_icon)
    private ImageView mPassIcon;

    @InjectView(R.id.app_pass_title)
    private TextView mTitle;

    @InjectView(R.id.app_pass_expire_date)
    private TextView mExpireDate;

    /**
     * Rewritten by passListener on every update as well as by bindPass.
     */
    @InjectView(R.id.app_pass_left)
    TextView mLeftTextView;

    @InjectView(R.id.app_pass_coupon_tips)
    private TextView mCouponTips;

    public MyPassPassInfoWidget(Context context) {
        super(context);
    }

    public MyPassPassInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPassPassInfoWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * attachToRoot is false, so parent only supplies layout params and the caller must add the
     * view itself. The cast requires the layout's root element to be this class.
     */
    public static MyPassPassInfoWidget inflate(Context context, ViewGroup parent) {
        return (MyPassPassInfoWidget) LayoutInflater.from(context).inflate(R.layout.my_pass_pass_info_layout, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // This runs here because the child views exist only once inflation has finished.
        ButterKnife.inject(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unsubscribing stops the updater from holding this listener and from redrawing a view
        // that is no longer shown.
        if (subscription != null) {
            subscription.removeListener(passListener);
            subscription = null;
        }
    }

    /**
     * This is one instance for the widget's lifetime, so removeListener always receives the same
     * object that addListener registered.
     */
    private UpdateListener passListener = new UpdateListener() {
        @Override
        public void onUpdated(final Pass pass, long timestamp) {
            updateTimeText(mLeftTextView, pass, timestamp);
        }
    };

    /**
     * The updater currently listened to, or null when nothing has been subscribed.
     */
    private Updater subscription;

    /**
     * A null pass leaves the row untouched. titleStyle must be non-null. It selects a title with
     * an activated suffix, an activating suffix, or the plain title.
     */
    public final void bindPass(Pass pass, boolean isOpera, PassState titleStyle) {
        if (pass != null) {
            if (pass != null) {
                AppSizeStats icon = pass.getDisplayIcon();
                if (icon != null) {
                    ImageLoader.getInstance(getContext()).displayImage(icon.label, mPassIcon, R.drawable.opera_pass_image_background_circle);
                } else {
                    mPassIcon.setImageResource(R.drawable.opera_pass_image_background_circle);
                }

                if (titleStyle.isActived()) {
                    mTitle.setText(buildTitle(pass, true));
                } else if (titleStyle.isActiving()) {
                    mTitle.setText(buildTitle(pass, false));
                } else {
                    mTitle.setText(pass.title);
                }

                // The pattern gives year/month/day with a zero-padded month and day. obsoleteTime
                // is read as epoch milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
                int colorRes = PassUtils.isExpiringSoon(pass) ? R.color.pass_info_text_color_warning : R.color.pass_expiredate_text_color_normal;
                int color = getContext().getResources().getColor(colorRes);
                mExpireDate.setTextColor(color);
                mExpireDate.setText(sdf.format(new Date(pass.obsoleteTime)));

                // GONE rather than INVISIBLE, so that a non-coupon row leaves no blank space for
                // the tip.
                if (pass.isCoupon) {
                    mCouponTips.setVisibility(View.VISIBLE);
                } else {
                    mCouponTips.setVisibility(View.GONE);
                }
            }

            // Seeds the text from the manager's current value, so the row is filled before any
            // update arrives.
            long timestamp = UpdateManager.getInstance().getTimestamp(pass);

            updateTimeText(mLeftTextView, pass, timestamp);

            // Detaches from the previous pass's updater before a rebind. When isOpera is false, no
            // new listener is added.
            if (subscription != null) {
                subscription.removeListener(passListener);
            }

            if (isOpera) {
                subscription = UpdateManager.getInstance().getUpdater(pass);
                if (subscription != null) {
                    subscription.addListener(passListener);
                }
            }
        }
    }

    /**
     * When duration is positive, timestamp is read as milliseconds; otherwise it is read as a byte
     * count. The text turns to the warning color when PassUtils.isWithinUsageLimit holds.
     */
    private void updateTimeText(TextView textView, final Pass pass, long timestamp) {
        int color = getContext().getResources().getColor(
                PassUtils.isWithinUsageLimit(pass, timestamp) ?
                        R.color.pass_info_text_color_warning : R.color.pass_info_text_color_normal);
        textView.setTextColor(color);

        if (pass.duration > 0) {
            Context context = getContext();
            long days, hours, minutes, seconds;
            days = timestamp / (24 * 60 * 60 * 1000);
            timestamp = timestamp % (24 * 60 * 60 * 1000);
            hours = timestamp / (60 * 60 * 1000);
            timestamp = timestamp % (60 * 60 * 1000);
            minutes = timestamp / (60 * 1000);
            timestamp = timestamp % (60 * 1000);
            seconds = timestamp / 1000;

            // At most two units are shown, starting from the largest non-zero one
            int unitsAdded = 0;
            SpannableStringBuilder text = new SpannableStringBuilder();
            if (days > 0) {
                appendTimeUnit(text, days, context.getString(R.string.OPERA_DAY_FORMAT));
                ++unitsAdded;
            }
            // Once days are shown, hours follow even when they are zero, so 2 days 0 hours is
            // shown as two units.
            if (hours > 0 || text.length() > 0) {
                appendTimeUnit(text, hours, context.getString(R.string.OPERA_HOUR_FORMAT));
                ++unitsAdded;
            }
            if (unitsAdded < 2 && (minutes > 0 || text.length() > 0)) {
                appendTimeUnit(text, minutes, context.getString(R.string.OPERA_MINUTE_FORMAT));
                ++unitsAdded;
            }
            if (unitsAdded < 2) {
                appendTimeUnit(text, seconds, context.getString(R.string.OPERA_SECOND_FORMAT));
            }

            textView.setText(text, TextView.BufferType.SPANNABLE);
        } else {
            // Passes with no duration count data, so the same value is formatted as a byte size.
            ByteSize size = ByteSize.fromBytes(timestamp);
            CompactSizeFormatter formatter = new CompactSizeFormatter();
            textView.setText(formatter.format(size));
        }
    }

    /**
     * Formats one unit, uppercases it in the default locale, and appends it after a space if the
     * builder is not empty. It then shrinks the text before and after the number to 0.75 size. For
     * a format such as "%d h" and 5, the result is "5 H", and only " H" is shrunk.
     */
    private static void appendTimeUnit(SpannableStringBuilder builder, long timeUnit, String formatStr) {
        if (builder.length() > 0) {
            builder.append(" ");
        }

        String str = String.format(formatStr, timeUnit);
        str = str.toUpperCase(Locale.getDefault());
        builder.append(str);

        // Shrink the unit text around the number
        String number = Long.toString(timeUnit);
        // If the formatted text does not contain the plain decimal digits, for example under a
        // locale with other digits, indexOf returns -1 and no span is added.
        int numberIndex = str.indexOf(number);
        if (numberIndex >= 0) {
            int unitPos = builder.length();
            if (numberIndex > 0) {
                // str was just appended, so it starts at the builder length minus its own length.
                int pos = unitPos - str.length();
                builder.setSpan(new RelativeSizeSpan(0.75f), pos, pos + numberIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (numberIndex + number.length() < str.length()) {
                int pos = unitPos - str.length() + numberIndex + number.length();
                builder.setSpan(new RelativeSizeSpan(0.75f), pos, unitPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Joins the pass title and a state suffix. The title part gets the title size and color, and
     * the suffix gets the state size plus a color chosen by activated.
     */
    private Spannable buildTitle(Pass opera, boolean activated) {
        String titleStateTıp;
        if (activated) {
            titleStateTıp = getContext().getString(R.string.DREAM_PASS_ALL_TITLE1);
        } else {
            titleStateTıp = getContext().getString(R.string.DREAM_PASS_ALL_TITLE2);
        }

        Spannable spannable = new SpannableString(opera.title + titleStateTıp);
        Resources resource = getContext().getResources();

        spannable.setSpan(new AbsoluteSizeSpan(resource.getDimensionPixelSize(R.dimen.opera_pass_title_font_size)), 0, opera.title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(resource.getColor(R.color.opera_pass_title_color)), 0, opera.title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new AbsoluteSizeSpan(resource.getDimensionPixelSize(R.dimen.opera_pass_title_state_font_size)), opera.title.length(), spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int spanColor = activated ? resource.getColor(R.color.opera_pass_title_state_actived) : resource.getColor(R.color.opera_pass_title_state_actiaved);
        spannable.setSpan(new ForegroundColorSpan(spanColor), opera.title.length(), spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannable;
    }
}
