/*
 * Drives a pull-to-refresh list of passes, with a store header row at position 0 followed by pass
 * cards and promo banners from items. refresh picks a ListState from the carrier check and
 * StatusManager, lets it reset items, notifies the list, and then lets it attach its empty view
 * and pull mode. Every tap in the rows and the header goes to one PassListListener, and a null
 * listener is tolerated. Promo banners load asynchronously and are resized to the row width while
 * keeping the bitmap's aspect ratio.
 */
package com.opera.max.ui.pass;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.opera.max.R;
import com.opera.max.core.update.AppList;
import com.opera.max.core.update.ImageLoadListener;
import com.opera.max.core.update.ImageLoader;
import com.opera.max.core.update.PassGroup;
import com.opera.max.core.update.PassPromo;
import com.opera.max.core.update.StatusManager;
import com.opera.max.core.update.UpdateType;
import com.opera.max.ui.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public final class PassListAdapter extends BaseAdapter {
    /**
     * Replaced on every refresh; detachState only notifies the state that is currently set.
     */
    private ListState currentState;
    /**
     * Extra bottom padding, in pixels, added to the final row.
     */
    private int footerPadding;
    private final LayoutInflater inflater;
    /**
     * Filled by the current state's reset with AppList and PassPromo objects, which are shown from
     * position 1 onward.
     */
    List<Object> items;
    final PassListListener listener;
    PullToRefreshListView listView;

    public PassListAdapter(LayoutInflater inflater, PullToRefreshListView pullToRefreshListView, PassListListener passListListener) {
        this.inflater = inflater;
        this.items = new ArrayList();
        this.listener = passListListener;
        this.footerPadding = inflater.getContext().getResources().getDimensionPixelOffset(R.dimen.v2_action_bar_quick_action_padding_bottom);
        this.listView = pullToRefreshListView;
    }

    public final void detachState() {
        if (this.currentState != null) {
            this.currentState.onDetach();
        }
    }

    /**
     * Carrier check fails gives offline; subscriptions give loaded; otherwise store mode, loaded
     * active data or any active group gives empty passes, and anything else gives no passes. reset
     * runs before notifyDataSetChanged so the list sees the new items, and attachView runs after
     * both.
     */
    public final void refresh() {
        if (PassUtils.isCmccCarrier()) {
            if (StatusManager.getInstance().hasSubscriptions()) {
                this.currentState = new LoadedState(this);
            } else {
                List<PassGroup> activeGroups = StatusManager.getInstance().getActiveGroups();
                if (isStoreMode() || StatusManager.getInstance().isLoaded(UpdateType.Active) || !activeGroups.isEmpty()) {
                    this.currentState = new EmptyPassesState(this);
                } else {
                    this.currentState = new NoPassesState(this);
                }
            }
        } else {
            this.currentState = new OfflineState(this);
        }
        this.currentState.reset();
        notifyDataSetChanged();
        this.currentState.attachView(this.inflater.getContext());
    }

    static boolean isStoreMode() {
        return StatusManager.getInstance().isLoaded(UpdateType.Store);
    }

    @Override
    public final int getItemViewType(int i) {
        // Position 0 is always the header (type 0); every other row is 1 for an AppList and 2 for
        // anything else, which items holds as a PassPromo.
        return i == 0 ? 0 : getItem(i) instanceof AppList ? 1 : 2;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final int getCount() {
        // When items is empty there are no rows at all, not even the header, so the list shows its
        // empty view; otherwise one extra row is added for the header, so 3 items give 4 rows.
        return this.items.isEmpty() ? 0 : this.items.size() + 1;
    }

    @Override
    public final Object getItem(int i) {
        // Shifted by one for the header: position 3 maps to items index 2, and position 0 has no
        // item.
        return i == 0 ? null : this.items.get(i - 1);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int i) {
        // Rows are never selectable as list items; taps are handled by the listeners set inside
        // each row.
        return false;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = null;
        if (getItemViewType(i) == 0) {
            view2 = getStoreTopView(view, viewGroup);
        } else if (getItemViewType(i) == 1) {
            final AppList appList = (AppList) getItem(i);
            // A recycled view is reused only if it is already a PassCardView; otherwise a new card
            // is inflated.
            PassCardView inflate = (view == null || !(view instanceof PassCardView)) ? PassCardView.inflate(this.inflater, viewGroup) : (PassCardView) view;
            inflate.bind(appList);
            // A new listener is set on each bind; each card callback passes the AppList it
            // receives on to one method of the adapter's listener.
            inflate.setListener(new PassCardListener() {
                @Override
                public final void onItemClick(AppList appList) {
                    if (PassListAdapter.this.listener != null) {
                        PassListAdapter.this.listener.onPassClicked(appList);
                    }
                }

                @Override
                public final void onInstall(AppList appList) {
                    if (PassListAdapter.this.listener != null) {
                        PassListAdapter.this.listener.onPassRenewClicked(appList);
                    }
                }

                @Override
                public final void onOpen(AppList appList) {
                    if (PassListAdapter.this.listener != null) {
                        PassListAdapter.this.listener.onPassShareClicked(appList);
                    }
                }

                @Override
                public final void onBuy(AppList appList) {
                    if (PassListAdapter.this.listener != null) {
                        PassListAdapter.this.listener.onPassDeleteClicked(appList);
                    }
                }
            });
            view2 = inflate;
        } else if (getItemViewType(i) == 2) {
            FrameLayout frameLayout;
            final PassPromo passPromo = (PassPromo) getItem(i);
            if (view == null || !(view instanceof FrameLayout)) {
                frameLayout = (FrameLayout) this.inflater.inflate(R.layout.pass_promo, viewGroup, false);
            } else {
                frameLayout = (FrameLayout) view;
            }
            final ImageView imageView = (ImageView) frameLayout.findViewById(R.id.v2_promo_banner);
            // A promo without a banner passes a null URL to the loader.
            String str = passPromo.banner != null ? passPromo.banner.url : null;
            ImageLoader.getInstance(this.inflater.getContext()).loadImage(str, new ImageLoadListener() {
                @Override
                public final void onLoadStarted() {
                    // While the image loads, the view takes a fixed loading height and shows the
                    // placeholder image.
                    int dimensionPixelOffset = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.v2_promo_banner_loading_height);
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = dimensionPixelOffset;
                        imageView.setLayoutParams(layoutParams);
                    }
                    imageView.setImageResource(R.drawable.v2_promo_banner_loading);
                }

                @Override
                public final void onLoadComplete(String str, Drawable drawable) {
                    // Only bitmap drawables are resized, but any drawable is still set below.
                    if (drawable instanceof BitmapDrawable) {
                        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap != null) {
                            final int width = imageView.getWidth();
                            final int width2 = bitmap.getWidth();
                            final int height = bitmap.getHeight();
                            // A width of 0 means the view has not been laid out yet.
                            if (width > 0) {
                                resizeImage(imageView, width2, height, width);
                            } else {
                                // Not laid out yet: resize once the view knows its width
                                imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public final void onGlobalLayout() {
                                        // Runs once, because the listener removes itself after the
                                        // first layout pass.
                                        resizeImage(imageView, width2, height, imageView.getWidth());
                                        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
                                        // removeOnGlobalLayoutListener exists from API 16; older
                                        // releases only have removeGlobalOnLayoutListener.
                                        if (Build.VERSION.SDK_INT >= 16) {
                                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                                        } else {
                                            viewTreeObserver.removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    imageView.setImageDrawable(drawable);
                }

                @Override
                public final void onLoadFailed() {
                    // A failed load shows the placeholder image.
                    imageView.setImageResource(R.drawable.v2_promo_banner_loading);
                }

                @Override
                public final void onLoadCancelled() {
                }

                // Scales the view to the given width, keeping the bitmap's aspect ratio
                public final void resizeImage(ImageView imageView, int i, int i2, int i3) {
                    // Example: a bitmap 600 wide and 200 high, shown 300 wide, gets height
                    // 200*300/600 = 100; the integer division truncates, and a zero or negative
                    // size leaves the layout unchanged.
                    if (i > 0 && i2 > 0 && i3 > 0) {
                        int i4 = (i2 * i3) / i;
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        layoutParams.width = i3;
                        layoutParams.height = i4;
                        imageView.setLayoutParams(layoutParams);
                    }
                }
            });
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (PassListAdapter.this.listener != null) {
                        PassListAdapter.this.listener.onPromoClicked(passPromo);
                    }
                }
            });
            view2 = frameLayout;
        }
        // The padding is reset on every bind, because a recycled view may have been the last row
        // before.
        if (view2 != null) {
            // The last item gets extra bottom padding
            if (i == getCount() - 1) {
                // The bottom padding copies the top padding, plus footerPadding on the last row;
                // for example, a top of 8 and a footer of 24 give a bottom of 32.
                view2.setPadding(view2.getPaddingLeft(), view2.getPaddingTop(), view2.getPaddingRight(), view2.getPaddingTop() + this.footerPadding);
            } else {
                view2.setPadding(view2.getPaddingLeft(), view2.getPaddingTop(), view2.getPaddingRight(), view2.getPaddingTop());
            }
        }
        return view2;
    }

    /**
     * Builds the header row, and is also called by EmptyPassesState with a null view to get a new
     * header; the top view is refreshed on every call.
     */
    final View getStoreTopView(View view, ViewGroup viewGroup) {
        PassStoreTopView inflate = (view == null || !(view instanceof PassStoreTopView)) ? PassStoreTopView.inflate(this.inflater, viewGroup) : (PassStoreTopView) view;
        // Forwards the header's three callbacks to the same PassListListener.
        inflate.setListener(new PassStoreListener() {
            @Override
            public final void onAddPassClicked() {
                if (PassListAdapter.this.listener != null) {
                    PassListAdapter.this.listener.onAddPassClicked();
                }
            }

            @Override
            public final void onStoreClicked() {
                if (PassListAdapter.this.listener != null) {
                    PassListAdapter.this.listener.onStoreClicked();
                }
            }

            @Override
            public final void onPurchasedPassClicked(PassGroup passGroup) {
                if (PassListAdapter.this.listener != null) {
                    PassListAdapter.this.listener.onPurchasedPassClicked(passGroup);
                }
            }
        });
        inflate.refresh();
        return inflate;
    }
}
