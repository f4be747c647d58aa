/*
 * DialogActivity subclass used to show block dialogs. start launches it in a new task, out of
 * recents and without animation, naming the dialog class to create, unless the user settings say
 * to run silently. No argument Bundle is passed.
 */
package com.opera.max.ui.packagequery;

import android.content.Context;
import android.content.Intent;

import com.opera.max.core.UserSettings;
import com.opera.max.ui.pass.dialogs.ConfirmDialogBase;

public class BlockDialogActivity extends DialogActivity {

    protected static int sContainerId2 = 1;

    public synchronized static void start(Context context, Class<? extends ConfirmDialogBase> dialogClass) {
        if (!UserSettings.getInstance().isRunSilently()) {
            Intent intent = new Intent(context, BlockDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(EXTRA_DIALOG_CLASS_NAME, dialogClass.getName());
            context.startActivity(intent);
        }
    }

}
