/*
 * Ids of four raw files, 2131034112 to 2131034115, read as unprocessed byte streams through
 * Resources.openRawResource.
 */
package com.drarino.pass;

public final class R$raw {
    public static final int error_page = 2131034112;
    public static final int drarino_eula = 2131034113;
    public static final int drarino_faq = 2131034114;
    public static final int v5_sell_faq = 2131034115;
}
