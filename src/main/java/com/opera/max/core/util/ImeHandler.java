package com.opera.max.core.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public final class ImeHandler {
    private static InputMethodManager ime(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showIme(View view) {
        view.requestFocus();
        ime(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Focuses the view and shows the keyboard once the view is laid out. */
    public static void showKeyboard(final View view) {
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                ime(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /** Shows the keyboard only if the view can take focus. */
    public static void tryToShowKeyboard(View view) {
        if (view.isFocusable()) {
            showKeyboard(view);
        }
    }

    public static void hideIme(View view) {
        ime(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
