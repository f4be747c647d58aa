/*
 * Ids of two menu resources, 2131623936 and 2131623937, for MenuInflater.inflate.
 */
package com.drarino.pass;

public final class R$menu {
    public static final int pass_detail_action_menu = 2131623936;
    public static final int pass_store_popup_menu = 2131623937;
}
