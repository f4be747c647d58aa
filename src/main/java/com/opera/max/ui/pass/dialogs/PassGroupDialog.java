/*
 * Shows one pass group in a message dialog that has only the OK button. The title is the group's
 * primary pass, and the body has one line per pass with its title and expiry day. show hands the
 * group over in a plain field that is not kept in the saved state. A dialog recreated by the
 * system therefore starts without a group and is dismissed in onCreate.
 */
package com.opera.max.ui.pass.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.max.R;
import com.opera.max.core.update.Pass;
import com.opera.max.core.update.PassGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the passes the user holds in one group, each with the day it expires. OK closes it.
 */
public final class PassGroupDialog extends ConfirmDialogBase {
    private PassGroup group;

    public static void show(Activity activity, PassGroup group) {
        PassGroupDialog dialog = new PassGroupDialog();
        dialog.group = group;
        dialog.show(activity.getFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (group == null || group.getPrimary() == null) {
            this.dismiss();
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.pass_message_dialog, container, false);
        TextView text = (TextView) view.findViewById(R.id.pass_message_text);
        hideCancelButton();
        // A dialog restored without its group has nothing to show; onCreate closes it.
        if (group == null || group.getPrimary() == null) {
            return view;
        }
        setTitle(group.getPrimary().title);
        // obsoleteTime is read as milliseconds since the epoch and shown as a four-digit year,
        // month and day joined by slashes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        StringBuilder builder = new StringBuilder();
        for (Pass pass : group.passes) {
            // Newlines go only between entries, so the text never ends with an empty line.
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(pass.title).append("  ")
                    .append(getString(R.string.pass_group_dialog_expiry, format.format(new Date(pass.obsoleteTime))));
        }
        text.setText(builder);
        return view;
    }

    @Override
    protected final boolean isFooterVisible() {
        return true;
    }

    @Override
    protected final void releaseViews() {
    }
}
