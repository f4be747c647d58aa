/*
 * Block-dialog decisions whose constant names reportBlockDialogChoice sends as the DECISION value.
 */
package com.opera.max.core.util;

public enum BlockChoice {
    BLOCK_FOREVER,
    BLOCK_FOR_SESSION,
    UNBLOCK,
    UNBLOCK_FOR_SESSION,
    SM_BLOCK_FOREVER,
    SM_BLOCK_FOR_SESSION,
    SM_UNBLOCK,
    SM_UNBLOCK_FOR_SESSION
}
