/*
 * Maps each custom view attribute of the app's own package to its integer resource ID, all under
 * the 0x7f01 prefix with the entry index in the low 16 bits. The IDs are compile-time constants,
 * so Java copies them into any class that reads them when that class is compiled. Changing a
 * number here therefore leaves already compiled readers holding the old value until they are
 * rebuilt.
 */
package com.drarino.pass;

public final class R$attr{
    /**
     * Entries are listed by name, not by ID: centered sits at index 0x0043 while drawable, further
     * down, is index 0x0000, so the order of these lines says nothing about the numbering.
     */
    public static final int centered=0x7f010043;
    public static final int detailColor=0x7f01002a;
    public static final int detailSize=0x7f010029;
    /**
     * The sixteen donut_ attributes take the contiguous block 0x0007 through 0x0016, from
     * donut_progress at 0x0007 to donut_circle_starting_degree at 0x0016, even though their lines
     * are interleaved by name.
     */
    public static final int donut_background_color=0x7f010012;
    public static final int donut_circle_starting_degree=0x7f010016;
    public static final int donut_finished_color=0x7f01000a;
    public static final int donut_finished_stroke_width=0x7f01000b;
    public static final int donut_inner_bottom_text=0x7f010013;
    public static final int donut_inner_bottom_text_color=0x7f010015;
    public static final int donut_inner_bottom_text_size=0x7f010014;
    public static final int donut_max=0x7f010008;
    public static final int donut_prefix_text=0x7f01000f;
    public static final int donut_progress=0x7f010007;
    public static final int donut_suffix_text=0x7f010010;
    public static final int donut_text=0x7f010011;
    public static final int donut_text_color=0x7f01000e;
    public static final int donut_text_size=0x7f01000d;
    public static final int donut_unfinished_color=0x7f010009;
    public static final int donut_unfinished_stroke_width=0x7f01000c;
    public static final int drawable=0x7f010000;
    public static final int fillColor=0x7f010045;
    public static final int iconViewId=0x7f010006;
    public static final int icon_marginRight=0x7f01002e;
    public static final int icon_marginTop=0x7f01002d;
    public static final int indicatorColor=0x7f010024;
    public static final int indicatorId=0x7f010005;
    public static final int indicatorRadius=0x7f010026;
    public static final int itemView=0x7f010003;
    public static final int lineWidth=0x7f010025;
    public static final int listFooter=0x7f010002;
    public static final int listHeader=0x7f010001;
    public static final int notifierKey=0x7f01002b;
    public static final int otherColor=0x7f010023;
    public static final int pageColor=0x7f010046;
    public static final int preferredHeight=0x7f010028;
    public static final int preferredWidth=0x7f010027;
    /**
     * The nineteen ptr attributes fill the contiguous block 0x0030 through 0x0042, starting with
     * ptrRefreshableViewBackground and ending with ptrDrawableBottom.
     */
    public static final int ptrAdapterViewBackground=0x7f010040;
    public static final int ptrAnimationStyle=0x7f01003c;
    public static final int ptrDrawable=0x7f010036;
    public static final int ptrDrawableBottom=0x7f010042;
    public static final int ptrDrawableEnd=0x7f010038;
    public static final int ptrDrawableStart=0x7f010037;
    public static final int ptrDrawableTop=0x7f010041;
    public static final int ptrHeaderBackground=0x7f010031;
    public static final int ptrHeaderSubTextColor=0x7f010033;
    public static final int ptrHeaderTextAppearance=0x7f01003a;
    public static final int ptrHeaderTextColor=0x7f010032;
    public static final int ptrListViewExtrasEnabled=0x7f01003e;
    public static final int ptrMode=0x7f010034;
    public static final int ptrOverScroll=0x7f010039;
    public static final int ptrRefreshableViewBackground=0x7f010030;
    public static final int ptrRotateDrawableWhilePulling=0x7f01003f;
    public static final int ptrScrollingWhileRefreshingEnabled=0x7f01003d;
    public static final int ptrShowIndicator=0x7f010035;
    public static final int ptrSubHeaderTextAppearance=0x7f01003b;
    public static final int radius=0x7f010047;
    /**
     * The riv_ attributes form their own contiguous block, 0x0017 through 0x0022.
     */
    public static final int riv_border_color=0x7f01001d;
    public static final int riv_border_width=0x7f01001c;
    public static final int riv_corner_radius=0x7f010017;
    public static final int riv_corner_radius_bottom_left=0x7f01001a;
    public static final int riv_corner_radius_bottom_right=0x7f01001b;
    public static final int riv_corner_radius_top_left=0x7f010018;
    public static final int riv_corner_radius_top_right=0x7f010019;
    public static final int riv_mutate_background=0x7f01001e;
    public static final int riv_oval=0x7f01001f;
    public static final int riv_tile_mode=0x7f010020;
    public static final int riv_tile_mode_x=0x7f010021;
    public static final int riv_tile_mode_y=0x7f010022;
    /**
     * centered, strokeWidth, fillColor, pageColor, radius, snap and strokeColor hold 0x0043 to
     * 0x0049 in that order, the highest indices in this type.
     */
    public static final int snap=0x7f010048;
    public static final int status_src=0x7f01002c;
    public static final int strokeColor=0x7f010049;
    public static final int strokeWidth=0x7f010044;
    public static final int text_label_marginLeft=0x7f01002f;
    /**
     * drawable, listHeader, listFooter, itemView, titleViewId, indicatorId and iconViewId take the
     * first block, 0x0000 through 0x0006.
     */
    public static final int titleViewId=0x7f010004;
}
