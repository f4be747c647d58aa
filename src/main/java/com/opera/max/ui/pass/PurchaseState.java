/*
 * Controller progress: idle, awaiting a purchase result, or activating.
 */
package com.opera.max.ui.pass;

enum PurchaseState {
    NONE,
    BUY,
    ACTIVE
}
