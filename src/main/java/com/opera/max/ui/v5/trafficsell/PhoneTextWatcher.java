/*
 * Reformats a phone number field as the user types and keeps the cursor in a sensible place.
 * beforeTextChanged records the kind of edit, where it started and the text before it.
 * afterTextChanged then uses those fields, in that order, to rewrite the text through
 * SellUtils.formatPhone, tell the view when the digits changed, and place the cursor.
 */
package com.opera.max.ui.v5.trafficsell;

import android.text.Editable;
import android.text.TextWatcher;

final class PhoneTextWatcher implements TextWatcher {
    final SellPhoneAutoFillView view;
    private final SellAutoCompleteTextView editText;
    private boolean multiChange;
    private int lastCursor;
    private boolean deleting;
    private String lastText;

    public PhoneTextWatcher(SellPhoneAutoFillView view, SellAutoCompleteTextView editText) {
        this.view = view;
        this.editText = editText;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
        // True for a paste or a multi-character delete; after such edits the cursor goes to the
        // end of the text.
        multiChange = count > 1 || before > 1;
        lastCursor = start;
        // Only a single-character delete counts; a delete that also inserts text is treated as
        // typing.
        deleting = before == 1 && count == 0;
        lastText = s.toString();
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString();
        if (!text.equals(lastText)) {
            // The formatted text is built from the view's phoneInput field, not from the Editable
            // passed in.
            String formatted = SellUtils.formatPhone(view.phoneInput.getText().toString());
            if (!formatted.equals(s.toString())) {
                // The listener is detached around setText so that the rewrite does not re-enter
                // afterTextChanged.
                editText.removeTextChangedListener(this);
                editText.setText(formatted);
                editText.addTextChangedListener(this);
            }

            // Spaces are ignored, so an edit that only moves separators does not fire
            // onInputChanged.
            if (!formatted.replace(" ", "").equals(lastText.toString().replace(" ", ""))) {
                view.onInputChanged();
            }

            if (multiChange) {
                // Put the cursor at the end
                editText.setSelection(formatted.length());
            } else {
                int newCursor = lastCursor;
                if (deleting) {
                    // Example: deleting with the edit at 4 leaves the cursor at 3, and at 9 leaves
                    // it at 8; other positions stay where the edit began.
                    if (newCursor == 4 || newCursor == 9) {
                        newCursor--;
                    }
                } else {
                    // Example: typing at 3 moves the cursor to 5 and typing at 8 moves it to 10,
                    // one step further than usual; typing at 0 moves it to 1.
                    if (newCursor == 3 || newCursor == 8) {
                        newCursor++;
                    }
                    newCursor++;
                }

                // Formatting can shorten the text, so the cursor is clamped to the range 0 to
                // formatted.length() before it is set.
                newCursor = Math.max(0, newCursor);
                newCursor = Math.min(newCursor, formatted.length());
                editText.setSelection(newCursor);
            }
        }
    }
}
