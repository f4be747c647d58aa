/*
 * Expandable detail-page section showing the first app's name and a row of logo images, one per
 * entry in that app's sizeStats list. createContentView inflates the layout and keeps the title
 * and container views, so it must run before the first expansion. onExpanded fills those views on
 * the first expansion only and then defers to the superclass.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.AppSizeStats;
import com.opera.max.core.update.AppSummary;
import com.opera.max.core.update.PassApp;

public final class ProductLogosExpandHelper extends DetailPageExpandContentHelper {

    private TextView titleView;
    private LinearLayout logosContainer;
    /**
     * Set after the first expansion whether or not an app was found, so a missing app is not
     * looked up again.
     */
    private boolean loaded = false;

    public ProductLogosExpandHelper(Context context, AppSummary data) {
        super(context, data);
    }

    @Override
    protected final int getTitleResId() {
        return R.string.detail_page_product_logos_expand_label;
    }

    @Override
    protected final View createContentView(ViewGroup parent) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.detail_page_product_logos_view,
                        parent, false);
        titleView = (TextView) view.findViewById(R.id.pass_purchase_title);
        logosContainer = (LinearLayout) view.findViewById(R.id.detail_page_product_logos_container);
        return view;
    }

    @Override
    protected final void onExpanded() {
        // The logos are loaded only once, even if the view is collapsed and expanded again.
        if (!loaded) {
            if (!loaded) {
                // With no first app, the title and logos keep whatever the inflated layout holds.
                PassApp app = dataItem.getFirstApp();
                if (app != null) {
                    titleView.setText(app.name);

                    Resources res = context.getResources();
                    // Pixel sizes are read once per fill and shared by every logo.
                    int pixelLogoHeight = res.getDimensionPixelOffset(R.dimen.vpn_purchase_detail_page_logo_heigth);
                    int pixelLogoWidth = res.getDimensionPixelOffset(R.dimen.vpn_purchase_detail_page_logo_width);
                    int pixelHorizontalGap = res.getDimensionPixelOffset(R.dimen.vpn_purchase_detail_page_logo_horizontal_gap);

                    logosContainer.removeAllViews();
                    if (app.sizeStats != null && !app.sizeStats.isEmpty()) {
                        for (AppSizeStats logoAppInfo : app.sizeStats) {
                            ImageView logo = new ImageView(context);
                            // FIT_XY stretches each image to the fixed width and height, ignoring
                            // its aspect ratio.
                            logo.setScaleType(ImageView.ScaleType.FIT_XY);
                            LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(pixelLogoWidth, pixelLogoHeight);
                            // Every logo gets the gap as its right margin, the last one included.
                            logoLayoutParams.rightMargin = pixelHorizontalGap;
                            // The label field is what is handed to loadImage as the image source.
                            loadImage(logoAppInfo.label, logo);
                            logosContainer.addView(logo, logoLayoutParams);
                        }
                    } else {
                        // A null or empty list hides the container, leaving only the title
                        // visible.
                        logosContainer.setVisibility(View.GONE);
                    }
                }
            }
            loaded = true;
        }
        // The superclass step runs on every expansion, after the one-time fill.
        super.onExpanded();
    }
}
