/*
 * Click handler that writes a heap dump to external storage and reports where it went. The dump
 * runs on a new thread because it blocks. Every change to the view (disable, toast, enable) is
 * posted back through the view's handler.
 */
package com.opera.max.ui.v2;

import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.opera.max.R;
import com.opera.max.core.util.ReplaceableToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class DumpButtonListener implements View.OnClickListener {
    final BoostDebugActivity activity;

    DumpButtonListener(BoostDebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // The timestamp only goes down to the minute, so two dumps in the same minute get the same
        // path.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm",
                Locale.US).format(new Date());
        final String path = String.format("%s/debug-dump-%s.hprof", Environment
                .getExternalStorageDirectory().getAbsolutePath(), timeStamp);
        final Handler handler = v.getHandler();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(false);
                    }
                });

                // When the dump or the message fails, the stack trace is printed and no toast is
                // shown.
                try {
                    Debug.dumpHprofData(path);
                    // The v2_stack_dumped string is used as a format pattern, and the path is
                    // filled in.
                    final String message = String.format(v.getResources().getString(
                            R.string.v2_stack_dumped), path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ReplaceableToast.makeText(v.getContext(), message,
                                    2000);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after both success and failure, so the button is always enabled again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                });
            }
        });
        thread.start();
    }

}
