/*
 * User details that AccountManager.parseUserInfo reads from a reply's "uidinfo" object.
 */
package com.opera.max.core.account;

public final class UserInfo {

    public String uid;
    public int sUidPassCount;
    public int cUidPassCount;
}
