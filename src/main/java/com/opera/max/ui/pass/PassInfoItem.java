/*
 * Represents one pass group as a tile in the launcher folder grid. It inflates the tile, draws a
 * layered icon with an optional download badge, adds a low-remaining badge to the label, and
 * routes taps to app chooser dialogs. The constructor registers a PassStatusListener on the
 * selected pass's updater and a PassDownloadListener with DownloadController. release unregisters
 * both and drops the view, so it must be called when the tile is discarded. refresh draws the
 * default icon and then asks the activity's imageLoader for the real one, which PassIconListener
 * later applies through setIcon.
 */
package com.opera.max.ui.pass;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.AppSummary;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassApp;
import com.opera.max.core.update.PassGroup;
import com.opera.max.core.update.UpdateListener;
import com.opera.max.core.update.Updater;
import com.opera.max.core.update.UpdateManager;
import com.opera.max.core.util.BitmapUtils;
import com.opera.max.download.DownloadController;
import com.opera.max.download.DownloadListener;
import com.opera.max.ui.pass.dialogs.AppChooserDialog;

final class PassInfoItem implements View.OnClickListener, PassGridItem {
    /**
     * The inflated tile, which is null before createView and after release; the listeners check it
     * before touching the view.
     */
    View itemView;
    PassGroup passInfo;
    final LauncherFolderActivity activity;
    /**
     * Updater for the selected pass; null when there was none, when no updater exists, or after
     * release.
     */
    private Updater passStatus;
    private UpdateListener statusListener;
    /**
     * Set once the low-remaining badge is on the label, so applyExpiryBadge adds it at most once
     * per view; release clears it.
     */
    private boolean iconShown;
    private final DownloadListener downloadListener;

    PassInfoItem(final LauncherFolderActivity activity, final PassGroup passGroup) {
        this.activity = activity;
        this.statusListener = new PassStatusListener(this);
        this.downloadListener = new PassDownloadListener(this);
        this.passInfo = passGroup;
        // Only the selected pass receives status updates; without a selected pass or an updater,
        // applyExpiryBadge never shows the badge.
        final Pass pass = this.passInfo.selected;
        if (pass != null) {
            this.passStatus = UpdateManager.getInstance().getUpdater(pass);
            if (this.passStatus != null) {
                this.passStatus.addListener(this.statusListener);
            }
        }
        // Registered even when there is no selected pass; release removes it.
        DownloadController.getInstance().addListener(this.downloadListener);
        this.iconShown = false;
    }

    @Override
    public final View createView(final ViewGroup parent) {
        // The view is built once and reused on later calls until release sets itemView to null
        // again.
        if (this.itemView == null) {
            this.itemView = this.activity.getLayoutInflater().inflate(R.layout.pass_launcher_folder_item,
                    parent, false);
            this.refresh();
            this.itemView.setOnClickListener(this);
        }
        return this.itemView;
    }

    final void refresh() {
        final View view = this.itemView;
        if (view != null) {
            // The default icon is drawn first (null background) so the tile shows something while
            // the image loads; each refresh creates a new PassIconListener.
            this.setIcon((ImageView) view.findViewById(R.id.icon),
                    null, this.isPurchasable(), this.isDownloading());
            // The group's category string serves as the image URL, and PassIconListener compares
            // against it.
            this.activity.imageLoader.loadImage(this.passInfo.source.category, new PassIconListener(this));
            final View v = this.itemView;
            ((TextView) v.findViewById(R.id.app_name)).setText(this.passInfo.source.description);
            if (this.passStatus != null) {
                // Passes the updater's last update time to the badge check.
                this.applyExpiryBadge(v, this.passStatus.getLastUpdateTime());
            }
        }
    }

    @Override
    public final void release() {
        if (this.passStatus != null) {
            // Removing the listener stops status callbacks for this tile; otherwise the updater
            // keeps holding the listener and, through it, this item.
            this.passStatus.removeListener(this.statusListener);
            this.passStatus = null;
        }
        DownloadController.getInstance().removeListener(this.downloadListener);
        this.itemView = null;
        // Reset so that a newly created view can show the badge again.
        this.iconShown = false;
    }

    /**
     * The icon is built in two parts. backgroundDrawable, or the default launcher drawable when it
     * is null, becomes the ImageView background at the icon size. A layered foreground of frame,
     * label, optional badge and highlight is flattened into an ARGB_8888 bitmap.
     */
    final void setIcon(final ImageView imageView, final Drawable backgroundDrawable, final boolean purchasable, final boolean isDownloading) {
        final Resources res = this.activity.getResources();
        final int size = res.getDimensionPixelSize(R.dimen.pass_launcher_folder_item_icon_size);
        if (backgroundDrawable != null) {
            if (backgroundDrawable instanceof BitmapDrawable) {
                // Bitmap backgrounds are rescaled to size by size without filtering; other
                // drawables only get their bounds set.
                final Bitmap translated = Bitmap.createScaledBitmap(((BitmapDrawable)backgroundDrawable)
                        .getBitmap(), size, size, false);
                imageView.setBackgroundDrawable(new BitmapDrawable(translated));
            }
            else {
                backgroundDrawable.setBounds(0, 0, size, size);
                imageView.setBackgroundDrawable(backgroundDrawable);
            }
        }
        else {
            imageView.setBackgroundResource(R.drawable.pass_ic_launcher_default);
        }
        Drawable drawable = activity.getResources().getDrawable(R.drawable.pass_launcher_folder_layer_icon);
        final Drawable drawable2 = activity.getResources().getDrawable(R.drawable.pass_ic_launcher_folder_label);
        // The label layer is pinned to the bottom-right corner.
        if (drawable2 instanceof BitmapDrawable) {
            ((BitmapDrawable)drawable2).setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }
        Drawable drawable3 = null;
        // Badge choice: purchasable and downloading gives ic_app_downloading, purchasable alone
        // gives ic_app_download, and a tile that is not purchasable gets no badge even while
        // downloading.
        if (purchasable) {
            if (isDownloading) {
                drawable3 = res.getDrawable(R.drawable.ic_app_downloading);
                drawable3.setBounds(0, 0, size, size);
            }
            else {
                drawable3 = res.getDrawable(R.drawable.ic_app_download);
                drawable3.setBounds(0, 0, size, size);
            }
        }
        final Drawable drawable4 = activity.getResources().getDrawable(R.drawable.pass_launcher_folder_item_hl);
        Drawable drawable5;
        if (drawable3 != null) {
            // Later layers draw on top, so the order is frame, label, badge, then highlight over
            // everything.
            drawable5 = new LayerDrawable(new Drawable[] { drawable, drawable2, drawable3, drawable4 });
        }
        else {
            drawable5 = new LayerDrawable(new Drawable[] { drawable, drawable2, drawable4 });
        }
        imageView.setImageBitmap(BitmapUtils.toBitmap(drawable5, true, Bitmap.Config.ARGB_8888));
    }

    /**
     * True only for a group with one first app, no limit and no listed packages, whose first app's
     * URL is not yet downloaded; once a download finishes, the next refresh drops the download
     * badge.
     */
    final boolean isPurchasable() {
        final AppSummary source = this.passInfo.source;
        final PassApp firstEntry = source.getFirstApp();
        return firstEntry != null && !source.hasLimit && !source.hasMultipleApps()
                && source.getPackages().isEmpty()
                && !DownloadController.getInstance().isDownloaded(firstEntry.downloadUrl);
    }

    /**
     * Uses the same single-app and no-limit test, but is true while DownloadController reports the
     * first app's URL as in progress; packages are not checked.
     */
    final boolean isDownloading() {
        final AppSummary source = this.passInfo.source;
        final PassApp firstEntry = source.getFirstApp();
        return firstEntry != null && !source.hasLimit && !source.hasMultipleApps()
                && DownloadController.getInstance().isDownloading(firstEntry.downloadUrl);
    }

    final void applyExpiryBadge(final View view, final long n) {
        final TextView label = (TextView) view.findViewById(R.id.app_name);
        final Pass pass = this.passInfo.selected;
        // The badge needs a selected pass and an updater, must not already be shown, and requires
        // PassUtils to report either the usage limit check for n or expiring soon; once shown it
        // is never removed for this view.
        final boolean b = pass != null && this.passStatus != null && !this.iconShown && (PassUtils.isWithinUsageLimit(pass, n) || PassUtils.isExpiringSoon(pass));
        if (b) {
            final Drawable overye = this.activity.getResources().getDrawable(R.drawable.pass_launcher_folder_remain_low);
            // Compound drawables need explicit bounds, so the drawable's minimum size is used.
            overye.setBounds(0, 0, overye.getMinimumWidth(), overye.getMinimumHeight());
            label.setCompoundDrawables(null, null, overye, null);
            this.iconShown = true;
        }
    }

    @Override
    public final void onClick(final View v) {
        final AppSummary source = this.passInfo.source;
        // The order of checks matters: a limited group always goes to launchOrPromptVpn. Otherwise
        // multiple apps, or a single app with listed packages, use showAppChooser, and no packages
        // uses showAppChooserByPackage, all with the group's primary pass.
        final Pass pass = this.passInfo.getPrimary();
        if (source.hasLimit) {
            AppChooserDialog.launchOrPromptVpn(this.activity);
        }
        else if (source.hasMultipleApps()) {
            AppChooserDialog.showAppChooser(this.activity, pass);
        }
        else if (source.getPackages().isEmpty()) {
            AppChooserDialog.showAppChooserByPackage(this.activity, pass);
        }
        else {
            AppChooserDialog.showAppChooser(this.activity, pass);
        }
    }
}
