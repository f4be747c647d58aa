/*
 * Maps each animation resource to its integer ID as a compile-time constant; all ten share the
 * 0x7f04 prefix and differ only in the low 16-bit entry index, 0x0000 through 0x0009.
 */
package com.drarino.pass;

public final class R$anim{
    public static final int pass_loading_dialog_animation=0x7f040000;
    public static final int slide_in_from_bottom=0x7f040001;
    public static final int slide_in_from_top=0x7f040002;
    public static final int slide_in_left_to_right=0x7f040003;
    public static final int slide_in_right_to_left=0x7f040004;
    public static final int slide_out_left_to_right=0x7f040005;
    public static final int slide_out_right_to_left=0x7f040006;
    public static final int slide_out_to_bottom=0x7f040007;
    public static final int slide_out_to_top=0x7f040008;
    public static final int v5_sell_loading=0x7f040009;
}
