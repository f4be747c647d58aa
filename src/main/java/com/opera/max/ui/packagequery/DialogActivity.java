/*
 * Hosts one ConfirmDialogBase fragment inside a full-screen white frame and finishes when that
 * dialog reports a result. Callers start it with the dialog's class name and an optional argument
 * Bundle as intent extras. loadDialogFromIntent creates the fragment by that name, registers the
 * activity as its listener and hands it the Bundle. The name and Bundle are kept in fields and
 * saved with the instance state, so after recreation the fragment restored by the FragmentManager
 * gets its listener and extras again instead of being rebuilt.
 */
package com.opera.max.ui.packagequery;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.opera.max.core.UserSettings;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase;
import com.opera.max.ui.pass.dialogs.DialogResult;
import com.opera.max.ui.pass.dialogs.ResultListener;
import com.opera.max.ui.v2.EventBusActivity;

public class DialogActivity extends EventBusActivity implements ResultListener {

    /**
     * Id of the frame that holds the dialog fragment. Fragment lookups and the replace transaction
     * use the same id.
     */
    protected static int sContainerId = 1;

    protected static final String EXTRA_DIALOG_CLASS_NAME = "EXTRA_DIALOG_CLASS_NAME";
    protected static final String EXTRA_DIALOG_BUNDLE = "EXTRA_DIALOG_BUNDLE";

    private String dialogClassName;
    private Bundle dialogBundle;

    /**
     * Does nothing when the user settings say to run silently. Otherwise it opens the activity in
     * a new task, out of recents and without animation.
     */
    public synchronized static void startDialog(Context context, Class<? extends ConfirmDialogBase> dialogClass) {
        if (!UserSettings.getInstance().isRunSilently()) {
            Intent intent = new Intent(context, DialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(EXTRA_DIALOG_CLASS_NAME, dialogClass.getName());
            context.startActivity(intent);
        }
    }

    /**
     * Same as startDialog, but also passes argument, which reaches the dialog through setExtras.
     */
    public synchronized static void startDialogWithArgs(Context context, Class<? extends ConfirmDialogBase> dialogClass, Bundle argument) {
        if (!UserSettings.getInstance().isRunSilently()) {
            Intent intent = new Intent(context, DialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(EXTRA_DIALOG_CLASS_NAME, dialogClass.getName());
            intent.putExtra(EXTRA_DIALOG_BUNDLE, argument);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.WHITE);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container must have its id before any fragment is added to it or found by it.
        frame.setId(sContainerId);
        setContentView(frame);

        // Restores the saved name and Bundle before the branch below, since the restored fragment
        // needs the Bundle.
        restoreDialogState(savedInstanceState);
        if (savedInstanceState != null) {
            FragmentManager fm = getFragmentManager();
            Fragment old = fm.findFragmentById(sContainerId);
            // On recreation the restored fragment has lost its listener, so it is reattached here;
            // a fragment of another type is left alone.
            if (old != null && old instanceof ConfirmDialogBase) {
                ((ConfirmDialogBase) old).setListener(this);
                ((ConfirmDialogBase) old).setExtras(dialogBundle);
            }
        } else {
            loadDialogFromIntent(getIntent());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Only non-empty values are written, matching what restoreDialogState accepts.
            if (!TextUtils.isEmpty(dialogClassName)) {
                outState.putString(EXTRA_DIALOG_CLASS_NAME, dialogClassName);
            }
            if (dialogBundle != null) {
                outState.putBundle(EXTRA_DIALOG_BUNDLE, dialogBundle);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreDialogState(savedInstanceState);
    }

    private void restoreDialogState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Keeps the current value when the saved one is missing or empty.
            String dialogClassNameStr = savedInstanceState.getString(EXTRA_DIALOG_CLASS_NAME);
            if (!TextUtils.isEmpty(dialogClassNameStr)) {
                dialogClassName = dialogClassNameStr;
            }
            Bundle args = savedInstanceState.getBundle(EXTRA_DIALOG_BUNDLE);
            if (args != null) {
                dialogBundle = args;
            }
        }
    }

    /**
     * An intent without the extras keeps the name and Bundle from before; for example, a new
     * intent carrying only a class name reuses the earlier Bundle. A name that createDialog
     * returns null for adds nothing.
     */
    private void loadDialogFromIntent(Intent intent) {
        if (intent != null) {
            String dialogClassNameStr = intent.getStringExtra(EXTRA_DIALOG_CLASS_NAME);
            if (!TextUtils.isEmpty(dialogClassNameStr)) {
                dialogClassName = dialogClassNameStr;
            }
            Bundle extras = intent.getBundleExtra(EXTRA_DIALOG_BUNDLE);
            if (extras != null) {
                dialogBundle = extras;
            }
        }

        if (!TextUtils.isEmpty(dialogClassName)) {
            ConfirmDialogBase dialog = ConfirmDialogBase.createDialog(dialogClassName);
            if (dialog != null) {
                dialog.setListener(this);
                dialog.setExtras(dialogBundle);
                // replace swaps out any dialog already in the container, so a second intent shows
                // its dialog in place of the first.
                getFragmentManager().beginTransaction()
                        .replace(sContainerId, dialog).commit();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for a running instance swaps in the dialog it names.
        loadDialogFromIntent(intent);
    }

    @Override
    protected void onStart() {
        // Applied before super.onStart so that touching outside follows the current dialog's
        // setting. With no dialog, the default is kept.
        ConfirmDialogBase dialog = getCurrentDialog();
        if (dialog != null) {
            setFinishOnTouchOutside(dialog.isOutsideCancelable());
        }

        super.onStart();
    }

    @Override
    public final boolean onResult(DialogResult result) {
        // Any result closes the activity and is reported as handled.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        ConfirmDialogBase dialog = getCurrentDialog();
        // Back does nothing unless the dialog allows it, since the default back handling is never
        // called.
        if (dialog != null && dialog.isBackCancelable()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fade animation is applied on every finish, including those from onResult and
        // onBackPressed.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Returns null when no fragment is in the container.
     */
    private ConfirmDialogBase getCurrentDialog() {
        FragmentManager fm = getFragmentManager();
        return (ConfirmDialogBase) fm.findFragmentById(sContainerId);
    }

}
