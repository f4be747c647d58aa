package com.opera.max.ui.pass.dialogs;

/**
 * Told the position of the item chosen in a ChoiceDialog. Returning true closes the dialog.
 */
public interface ItemSelectListener<T> {
    boolean onItemSelected(int position);
}
