/*
 * Callback interface that receives the position of a newly selected page.
 */
package com.opera.max.ui.pass;

public interface OnPageSelectedListener {
    void onPageSelected(int position);
}
