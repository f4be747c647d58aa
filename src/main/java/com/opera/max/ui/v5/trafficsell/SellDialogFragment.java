package com.opera.max.ui.v5.trafficsell;

import android.app.DialogFragment;

/**
 * Adds nothing to DialogFragment and is visible only in this package.
 */
final class SellDialogFragment extends DialogFragment {
}
