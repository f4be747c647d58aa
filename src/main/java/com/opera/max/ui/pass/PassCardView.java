/*
 * Displays one AppList item as a store card. The item's first available pass supplies the banner
 * image, the description and the price label on the action button. bind loads the banner
 * asynchronously through ImageLoader and scales the banner height to the image's aspect ratio,
 * then sets the action button's width. Clicks go to a PassCardListener: the card body reports an
 * item click, and the button chooses a callback by actionType, which bind sets to BUY. An
 * app-change listener, active only while the card is attached to a window, clears the cached
 * installed-package set.
 */
package com.opera.max.ui.pass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.opera.max.R;
import com.opera.max.core.update.AppList;
import com.opera.max.core.update.AppSizeStats;
import com.opera.max.core.update.ImageLoadListener;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.Pass;
import com.opera.max.core.web.AppChangeListener;
import com.opera.max.core.web.ApplicationManager;

import java.util.Set;

public class PassCardView extends FrameLayout implements View.OnClickListener {
    /**
     * Decides which listener method the action button calls; bind sets it.
     */
    private ActionType actionType;
    /**
     * Optional; with no listener, every click is ignored.
     */
    private PassCardListener listener;
    @InjectView(R.id.pass_banner)
    ImageView mBannerView;
    @InjectView(R.id.pass_action_btn)
    private TextView mActionTxt;
    @InjectView(R.id.pass_desc)
    private TextView mPassDescTxt;
    private AppList item;
    private ImageLoader imageLoader;
    /**
     * Filled lazily by getInstallPackages from item.source. bind and any app change reset it to
     * null, so the next read rebuilds it.
     */
    Set<String> installPackages;
    private AppChangeListener appListener;

    /**
     * Inflates without attaching, so the caller must add the card to parent itself; the layout
     * root has to be a PassCardView for the cast to succeed.
     */
    public static PassCardView inflate(LayoutInflater inflater, ViewGroup parent) {
        return (PassCardView) inflater.inflate(R.layout.pass_store_card_view, parent, false);
    }

    public PassCardView(Context context) {
        super(context);
    }

    public PassCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(PassCardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the button listener is set, because it is what assigns mActionTxt.
        ButterKnife.inject(this);
        mActionTxt.setOnClickListener(this);
        setOnClickListener(this);
        imageLoader = ImageLoader.getInstance(getContext());
        getContext();
        // Any installed-app change drops the cached package set, so the next getInstallPackages
        // call rebuilds it.
        appListener = new AppChangeListener() {
            @Override
            public final void onAppChanged(ApplicationManager applicationManager) {
                installPackages = null;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration follows window attach and detach, so the listener is active only while the
        // card is attached.
        appListener.register();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        appListener.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The card and its button share this handler; which view was clicked decides the callback.
        if (v == this) {
            listener.onItemClick(item);
        } else if (v == mActionTxt) {
            switch (actionType) {
                case INSTALL:
                    listener.onInstall(item);
                    return;
                // GROUP_OPEN, OPEN and USE all open the item; any other type does nothing.
                case GROUP_OPEN:
                case OPEN:
                case USE:
                    listener.onOpen(item);
                    return;
                case BUY:
                    listener.onBuy(item);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Reads only the item's first available pass. Calling it again on a reused card resets the
     * package cache, the banner, the text and the action type.
     */
    public final void bind(AppList item) {
        this.item = item;
        installPackages = null;
        AppSizeStats banner = this.item.getFirstAvailable().banner;
        imageLoader.loadImage(banner != null ? banner.label : null, new ImageLoadListener() {
            @Override
            public final void onLoadStarted() {
                // While the image loads, the banner takes the fixed default height and a
                // placeholder colour, so the card keeps a stable size.
                int height = mBannerView.getContext().getResources().getDimensionPixelOffset(R.dimen.pass_store_banner_height);
                ViewGroup.LayoutParams params = mBannerView.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    mBannerView.setLayoutParams(params);
                }
                mBannerView.setImageResource(R.color.pass_image_default_color);
            }

            @Override
            public final void onLoadComplete(String url, Drawable image) {
                if (image instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable) image).getBitmap();
                    if (bmp != null) {
                        int bw = bmp.getWidth();
                        int bh = bmp.getHeight();
                        int vw = mBannerView.getWidth();
                        // Guards the division against zero sizes and against a view not yet laid
                        // out (width 0); in those cases the height from onLoadStarted stays.
                        if (bw > 0 && bh > 0 && vw > 0) {
                            // Scale the banner height to keep the bitmap's aspect ratio at the view's width
                            int vh = (bh * vw) / bw;
                            ViewGroup.LayoutParams params = mBannerView.getLayoutParams();
                            params.height = vh;
                            mBannerView.setLayoutParams(params);
                        }
                    }
                }
                // The drawable is set even when it is not a bitmap or the resize was skipped.
                mBannerView.setImageDrawable(image);
            }

            @Override
            public final void onLoadCancelled() {
            }

            @Override
            public final void onLoadFailed() {
                // On failure, the placeholder colour returns and the default height from
                // onLoadStarted is kept.
                mBannerView.setImageResource(R.color.pass_image_default_color);
            }
        });
        mPassDescTxt.setText(this.item.getFirstAvailable().title);
        // Default button width; the extended width below replaces it when PassUtils.isGreater
        // reports price over marketPrice, leaving room for the longer label.
        int actionWidth = getResources().getDimensionPixelOffset(R.dimen.pass_store_action_button_width);
        Pass pass = this.item.getFirstAvailable();
        Spannable input = PayPage.MainPage.buildLabel(getContext(), pass);
        if (PassUtils.isGreater(pass.price, pass.marketPrice)) {
            actionWidth = getResources().getDimensionPixelOffset(R.dimen.pass_store_action_button_width_extended);
        }
        // bind always sets BUY, so after binding the button calls onBuy.
        this.actionType = ActionType.BUY;
        mActionTxt.setText(input);
        ViewGroup.LayoutParams params = mActionTxt.getLayoutParams();
        if (params != null) {
            params.width = actionWidth;
            mActionTxt.setLayoutParams(params);
        }
    }

    /**
     * Returns the cached set, or builds it from the bound item's source; bind must have run first,
     * because item is read here.
     */
    private Set<String> getInstallPackages() {
        if (installPackages == null) {
            installPackages = this.item.source.getPackages();
        }
        return installPackages;
    }
}
