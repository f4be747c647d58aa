/*
 * Asks the server to activate a pass on a background thread, then reports the outcome on the main
 * thread. activatePass yields TRUE only for an HTTP 200. On success, onPostExecute refreshes the
 * active passes and signals activation. It posts an ActivationEvent either way and then calls the
 * optional listener.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.os.AsyncTask;

import com.opera.max.core.util.EventBus;
import com.opera.max.core.util.OperaHttpClient;

public final class ActivatePassTask extends AsyncTask {
    private final CompletionListener listener;
    private final Context appContext;

    public ActivatePassTask(Context context, CompletionListener listener) {
        // The application context is kept so that the PassManager lookup after completion does not
        // depend on the caller's context.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return activatePass();
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;
        // The identity comparison works because activatePass returns Boolean.valueOf, which gives
        // the canonical Boolean.TRUE; a null result counts as failure.
        EventBus.post(new ActivationEvent(result == Boolean.TRUE));

        if (result == Boolean.TRUE) {
            PassManager.getInstance(appContext).updateActivePasses();
            PassActivation.notifyActivated();
        }

        if (listener != null) {
            listener.onComplete();
        }
    }

    private static Boolean activatePass() {
        boolean activated = false;

        OperaHttpClient client = new OperaHttpClient();

        // Any exception, including a connection failure, leaves activated false, and the client is
        // closed in every case.
        try {
            client.get("/activatePassCms?clear=1");
            if (client.getResponseCode() == 200) {
                activated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.close();
        }

        return Boolean.valueOf(activated);
    }
}
