package com.opera.max.ui.pass.dialogs;

/**
 * A message with a positive and a negative button, named by getPositiveText and getNegativeText.
 */
public abstract class MessageConfirmDialog extends TitleStyle {

    protected String getPositiveText() {
        return null;
    }

    protected String getNegativeText() {
        return null;
    }

    @Override
    protected final String getPositiveLabel() {
        return getPositiveText();
    }

    @Override
    protected final String getNegativeLabel() {
        return getNegativeText();
    }
}
