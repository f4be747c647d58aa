/*
 * One listener type covering every callback the pass list forwards, from its notices, items and
 * purchased passes.
 */
package com.opera.max.ui.pass;

public interface PassListListener extends EmptyNoticeListener, PassItemListener, PurchasedPassListener {
}
