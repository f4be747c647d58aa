/*
 * Dialog that shows the share targets for a ShareContent as a three-column grid and shares through
 * the one tapped. createContentView asks ShareHelper for targets and builds one cell per target,
 * tagging each cell's view with that target's content. onClick hands that content back to
 * ShareHelper. onDestroy recycles the bitmaps of the dialog's content and of every target.
 */
package com.opera.max.share;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.util.DialogUtils;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase;

import java.util.List;

public final class ShareDialog extends ConfirmDialogBase implements View.OnClickListener {

    private final ShareContent content;

    private List<ShareTarget> targets;

    /** Fragment recreation needs a public no-argument constructor. */
    public ShareDialog() {
        this(null);
    }

    /**
     * Only show2 passes real content; the public no-argument path leaves it null.
     */
    private ShareDialog(final ShareContent content) {
        this.content = content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored without its content has nothing to share, so it closes.
        if (this.content == null) {
            this.dismiss();
        }
    }

    public static void show2(final FragmentManager fragmentManager, final ShareContent content) {
        final ShareDialog dialog = new ShareDialog(content);
        DialogUtils.showDialog(fragmentManager, dialog);
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container) {
        setTitle(this.getResources().getString(R.string.SS_SHARE));
        this.hideOkButton();
        this.hideCancelButton();

        final ShareHelper shareHelper = ShareHelper.getInstance();

        // Returns null when content is null, which the size check below handles.
        this.targets = shareHelper.createTargets(this.content);

        final List<ShareTarget> shareTargets = this.targets;
        final LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.share_dialog, null);

        if (shareTargets != null && shareTargets.size() > 0) {
            final int cols = 3;
            // rows is the index of the last row: 4 targets give (4-1)/3 = 1, so two rows are
            // built.
            final int rows = ((shareTargets.size() - 1) / cols);

            for (int r = 0; r <= rows; r++) {
                final LinearLayout row = new LinearLayout(this.getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                for (int c = 0; c < cols; c++) {
                    // With a single row (at most three targets), only real cells are added. With
                    // more rows, every row gets three cells so the columns line up. For example, 4
                    // targets fill the second row with target 3 and two placeholders.
                    if (rows > 0 || c < shareTargets.size()) {
                        final int index = r * cols + c;

                        final View view = inflater.inflate(R.layout.share_target_cell, null);

                        final TextView label = (TextView) view.findViewById(R.id.st_target_label);
                        final ImageView icon = (ImageView) view.findViewById(R.id.st_target_icon);

                        if (index < shareTargets.size()) {
                            final ShareTarget shareTarget = shareTargets.get(index);

                            label.setText(shareTarget.label);
                            icon.setImageDrawable(shareTarget.icon);

                            view.setTag(shareTarget.getContent());
                            view.setOnClickListener(this);
                        } else {
                            // The placeholder copies the first target's label and icon and stays
                            // INVISIBLE. It takes the same space as a real cell but has no click
                            // listener.
                            label.setText(shareTargets.get(0).label);
                            icon.setImageDrawable(shareTargets.get(0).icon);

                            view.setVisibility(View.INVISIBLE);
                        }

                        // A weight-1 spacer before each cell, plus one after the row, spreads the
                        // cells evenly.
                        row.addView(this.createSpacer());
                        row.addView(view);
                    }
                }

                row.addView(this.createSpacer());
            }

        }

        return parent;
    }

    @Override
    protected void releaseViews() {

    }

    private View createSpacer() {
        final View spacer = new View(this.getActivity());
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 1);
        lp.weight = 1;
        spacer.setLayoutParams(lp);
        return spacer;
    }

    @Override
    public void onClick(View view) {
        // finish() runs before the share call, whether or not the tag holds content.
        this.finish();

        final Object tag = view.getTag();
        if (tag != null && tag instanceof ShareContent) {
            final ShareHelper shareHelper = ShareHelper.getInstance();
            final ShareContent content = (ShareContent) tag;
            shareHelper.share(content);
        }
    }

    @Override
    public void onDestroy() {
        // Targets share the dialog content's Bitmap objects, so recycling here also releases the
        // images the targets refer to.
        if (this.content != null) {
            this.content.recycleImages();
        }

        if (targets != null && targets.size() > 0) {
            for (ShareTarget shareTarget : targets) {
                shareTarget.getContent().recycleImages();
            }
        }

        super.onDestroy();
    }
}
