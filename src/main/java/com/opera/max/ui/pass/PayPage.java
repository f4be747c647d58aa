package com.opera.max.ui.pass;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;

import com.opera.max.R;
import com.opera.max.core.update.Pass;

/**
 * Price texts of the pay pages: the price, and after it the market price struck through when the
 * market price is the higher one.
 */
public final class PayPage {

    public static Spannable formatPrice(Context context, double price, double marketPrice) {
        SpannableStringBuilder text = new SpannableStringBuilder(PassUtils.formatPrice(price, context));
        if (PassUtils.isGreater(price, marketPrice)) {
            text.append(' ');
            int start = text.length();
            text.append(context.getString(R.string.pss_price_label, marketPrice));
            text.setSpan(new StrikethroughSpan(), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /** The store's pass cards. */
    public static final class MainPage {
        public static Spannable buildLabel(Context context, Pass pass) {
            return formatPrice(context, pass.price, pass.marketPrice);
        }
    }

    /** The pass detail screen. */
    public static final class DetailPage {
        public static Spannable getPriceText(Context context, Pass pass) {
            return formatPrice(context, pass.price, pass.marketPrice);
        }
    }
}
