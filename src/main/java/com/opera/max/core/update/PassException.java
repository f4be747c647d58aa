/*
 * Pass parsing error; a known id is appended, e.g. "Invalid Pass duration (pass_id=p1)".
 */
package com.opera.max.core.update;

public final class PassException extends Exception {
    public final String passId;

    public PassException(String passId, String message) {
        super(message + (passId != null ? " (pass_id=" + passId + ")" : ""));
        this.passId = passId;
    }
}
