/*
 * Three dialog answers: stop prompting, cancel, or open settings.
 */
package com.opera.max.core.util;

public enum DialogChoice {
    NO_MORE_PROMPT,
    CANCEL,
    GO_TO_SETTING
}
