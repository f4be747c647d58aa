/*
 * A FrameLayout that adds a dot icon over its content when NotifierManager reports any of the
 * comma-separated keys in its description as set. The description comes from XML attributes or
 * setDescription. Visibility is recomputed when the description changes, once after attach through
 * a main-thread post, and on each NotifierEvent received from EventBus while attached. The icon
 * view is inflated once, reused, and added or removed as a child.
 */
package com.opera.max.ui.notifier;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.opera.max.core.util.EventBus;
import com.drarino.pass.R;

/**
 * A notification indicator. An icon is displayed on top of the widget when there's something to
 * notify to the user.
 */
public class Notifier extends FrameLayout {

    /**
     * Bound to the main looper so posted updates touch views on the UI thread; its pending
     * callbacks are cleared on detach.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String description;
    private int iconTopMargin;
    private int iconRightMargin;
    private View notifierIconView;

    public Notifier(Context context) {
        // This constructor loads no attributes, so the description stays null and the icon margins
        // stay 0 until setDescription is called.
        super(context);
    }

    public Notifier(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    public Notifier(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs, defStyle);
    }

    /**
     * Sets the description.
     *
     * @param description the description to be associated with
     */
    public void setDescription(String description) {
        // TextUtils.equals treats two nulls as equal, so setting the same value, including null
        // again, does not trigger a recompute.
        if (!TextUtils.equals(this.description, description)) {
            this.description = description;
            updateIconVisibility();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);

        // update the icon on the next pass of the main loop
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateIconVisibility();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * EventBus calls this only between register in onAttachedToWindow and unregister in
     * onDetachedFromWindow.
     */
    public void onEventMainThread(NotifierEvent event) {
        updateIconVisibility();
    }

    private void loadAttributes(AttributeSet attrs, int defStyle) {
        // The indices are positions in the R.styleable.Notifier array: 0 is read as the
        // description, and 1 and 2 as the icon's top and right margins in pixels, each defaulting
        // to 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Notifier
                , defStyle, 0);

        description = a.getString(0);

        iconTopMargin = a.getDimensionPixelSize(1, 0);
        iconRightMargin = a.getDimensionPixelSize(2, 0);

        // The TypedArray must be recycled after reading.
        a.recycle();
    }

    private View getNotifierIconView() {
        if (notifierIconView == null) {
            // Inflating with this view as parent but without attaching yields
            // FrameLayout.LayoutParams that can take the margins; the view is added later in
            // updateIconVisibility.
            notifierIconView = LayoutInflater.from(getContext())
                    .inflate(R.layout.notifier_icon_view, this, false);
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) notifierIconView.getLayoutParams();
            layoutParams.topMargin = iconTopMargin;
            layoutParams.rightMargin = iconRightMargin;
            notifierIconView.setLayoutParams(layoutParams);
        }

        return notifierIconView;
    }

    final void updateIconVisibility() {
        // A null or empty description always reads as not notified, so the icon is removed.
        boolean isNotified = NotifierManager.getInstance().isAnyNotified(description);
        // Whether the icon is already present is detected by this id anywhere among the
        // descendants. The root of notifier_icon_view must carry it, or every update would add
        // another icon.
        View v = findViewById(R.id.v2_topbar_setting_menu_dot);
        if (isNotified) {
            if (v == null) {
                addView(getNotifierIconView());
            }
        } else {
            if (v != null) {
                removeView(v);
            }
        }
    }
}
