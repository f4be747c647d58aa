/*
 * Receives an invite-check result, or null when the request failed.
 */
package com.opera.max;

public interface InviteCodeListener {

    void onResult(InviteResult result);
}
