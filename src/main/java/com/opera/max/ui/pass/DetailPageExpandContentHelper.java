/*
 * Builds one collapsible section of the pass detail screen. create picks the subclass from the
 * pass data, stores the callback, and inflates the header together with the subclass's content,
 * which starts hidden. The header toggles between expand and collapse, each of which swaps the
 * arrow image and the expanded flag. Collapse always reports to the callback, while expand reports
 * through onExpanded, which subclasses may override.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.AppSummary;
import com.opera.max.core.update.ImageLoader;

/**
 * An expandable section of the pass detail screen: a title row with an arrow and, below it, the
 * content the subclass makes. A tap on the title row expands or collapses it; choosing an item
 * collapses it. The callback hears both.
 */
public abstract class DetailPageExpandContentHelper {

    protected final Context context;
    final AppSummary dataItem;
    protected View contentView;
    protected ImageView mTitleExpandArrow;
    protected boolean expanded;
    private View container;
    private ExpandCallback callback;

    protected DetailPageExpandContentHelper(Context context, AppSummary data) {
        this.context = context;
        this.dataItem = data;
    }

    /**
     * A pass for several apps lists them in a grid; a pass for one app shows that app's logos.
     */
    public static DetailPageExpandContentHelper create(Context context, FrameLayout parent, AppSummary data, ExpandCallback callback) {
        // Pass data with several apps gets PassGridExpandHelper; any other data gets
        // ProductLogosExpandHelper.
        DetailPageExpandContentHelper helper = data.hasMultipleApps()
                ? new PassGridExpandHelper(context, data) : new ProductLogosExpandHelper(context, data);
        // Set before inflate, so the callback is in place before any tap on the header can reach
        // expand or collapse.
        helper.callback = callback;
        helper.inflate(parent);
        return helper;
    }

    private void inflate(ViewGroup parent) {
        // Inflated without being attached, with the parent only supplying layout params; the
        // caller must add getContentContainer() to the view tree.
        container = LayoutInflater.from(context).inflate(R.layout.pass_detail_expand_area, parent, false);
        ((TextView) container.findViewById(R.id.pass_detail_expand_title)).setText(getTitleResId());
        // Must be found before inflateContent runs, because that method sets the arrow image.
        mTitleExpandArrow = (ImageView) container.findViewById(R.id.pass_detail_expand_arrow);
        container.findViewById(R.id.pass_detail_expand_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        inflateContent((ViewGroup) container.findViewById(R.id.pass_detail_expand_content));
    }

    public final View getContentContainer() {
        return container;
    }

    protected abstract int getTitleResId();

    protected abstract View createContentView(ViewGroup parent);

    /** Adds the content, collapsed. */
    protected void inflateContent(ViewGroup content) {
        // Kept in contentView, the view that expand and collapse show and hide.
        contentView = createContentView(content);
        contentView.setVisibility(View.GONE);
        content.addView(contentView);
        mTitleExpandArrow.setImageResource(R.drawable.down_arrow);
        expanded = false;
    }

    final void expand() {
        contentView.setVisibility(View.VISIBLE);
        mTitleExpandArrow.setImageResource(R.drawable.up_arrow);
        expanded = true;
        // A subclass that overrides onExpanded has to call super, or the callback never hears of
        // the expansion.
        onExpanded();
    }

    final void collapse() {
        contentView.setVisibility(View.GONE);
        mTitleExpandArrow.setImageResource(R.drawable.down_arrow);
        expanded = false;
        if (callback != null) {
            callback.onCollapse();
        }
    }

    protected void onExpanded() {
        if (callback != null) {
            callback.onExpand();
        }
    }

    /**
     * Choosing an item collapses the section, so the callback hears onCollapse.
     */
    protected void onSelected(int position) {
        collapse();
    }

    final void loadImage(String url, ImageView view) {
        // The default app logo drawable is passed to the loader along with the URL.
        ImageLoader.getInstance(context).displayImage(url, view, R.drawable.v2_default_app_logo);
    }
}
