/*
 * Receives the text in InputDialog's field when OK is pressed.
 */
package com.opera.max.ui.pass.dialogs;

public interface TextInputListener {
    void onTextEntered(String text);
}
