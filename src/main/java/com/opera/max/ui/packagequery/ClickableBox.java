/*
 * Clickable row with a title, an optional detail text and image, and a notifier indicator shown
 * only while the box is clickable. Its child views come from clickable_box_layout, inflated into
 * the box in onFinishInflate and then bound. After that, the stored title, sizes, colours and
 * detail are applied, and setDetail and setClickable update the bound views later.
 */
package com.opera.max.ui.packagequery;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;
import com.opera.max.ui.notifier.Notifier;

public class ClickableBox extends RelativeLayout {

    private String title;
    /**
     * Sizes are in pixels; a value of zero or less leaves the layout's size.
     */
    private int titleSize;
    /**
     * A colour of 0 leaves the layout's colour.
     */
    private int titleColor;
    private int detailSize;
    private int detailColor;
    private String detail;
    private Bitmap detailImage;
    private String description;

    @InjectView(R.id.title)
    private TextView mTitleView;
    @InjectView(R.id.detail)
    private TextView mDetailView;
    @InjectView(R.id.notifier)
    private Notifier mNotifier;
    @InjectView(R.id.detail_image)
    private ImageView mImageDetailView;

    protected ClickableBox() {
        super(null);
    }

    public ClickableBox(Context context) {
        // A box built in code is never inflated from XML, so this constructor builds its children
        // itself.
        super(context);
        onFinishInflate();
    }

    public ClickableBox(Context context, AttributeSet attrs) {
        // When the box comes from XML, the framework calls onFinishInflate once inflation is done,
        // and that call builds the children.
        super(context, attrs);
    }

    /**
     * Needs the child views bound first. An empty or null detail hides the text view.
     */
    public void setDetail(String detail) {
        this.detail = detail;
        updateDetailViews();
    }

    public String getDetail() {
        return detail;
    }

    public Bitmap getImageDetail() {
        return detailImage;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Notifier visibility follows the clickable flag; for example, setClickable(false) makes
        // it GONE.
        super.setClickable(clickable);
        mNotifier.setVisibility(isClickable() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are added to this box itself, and binding must come afterwards so the lookups
        // find them.
        inflate(getContext(), R.layout.clickable_box_layout, this);
        ButterKnife.inject(this);

        if (mTitleView != null) {
            mTitleView.setText(title != null ? title : "");
            if (titleSize > 0) {
                mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }
            if (titleColor != 0) {
                mTitleView.setTextColor(titleColor);
            }
        }

        updateDetailViews();

        if (detailSize > 0) {
            mDetailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
        }
        if (detailColor != 0) {
            mDetailView.setTextColor(detailColor);
        }

        // Skipped in the layout editor's preview.
        if (!isInEditMode()) {
            mNotifier.setDescription(description);
            mNotifier.setVisibility(isClickable() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateDetailViews() {
        if (TextUtils.isEmpty(detail)) {
            mDetailView.setVisibility(View.GONE);
        } else {
            mDetailView.setText(detail);
            mDetailView.setVisibility(View.VISIBLE);
        }
        // A null bitmap hides the image view instead of showing an empty one.
        if (detailImage == null) {
            mImageDetailView.setVisibility(View.GONE);
        } else {
            mImageDetailView.setImageBitmap(detailImage);
            mImageDetailView.setVisibility(View.VISIBLE);
        }
    }

}
