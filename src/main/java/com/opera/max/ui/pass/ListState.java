/*
 * States of the pass list; the adapter calls reset to fill its items, and then attachView.
 */
package com.opera.max.ui.pass;

import android.content.Context;

interface ListState {
    void attachView(Context context);

    void onDetach();

    void reset();
}
