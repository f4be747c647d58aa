/*
 * Groups attribute ids for styled views: each int[] lists the ids of one group and each int
 * constant is an index into its array. A view passes an array to Context.obtainStyledAttributes
 * and reads the returned TypedArray at the matching index, so TypedArray slot N holds the value
 * for element N of that array. Every array lists its ids in ascending numeric order, with the
 * smaller ids whose index names contain android_ before the rest; the index constants are declared
 * by name, so check each one's value rather than its position.
 */
package com.drarino.pass;

/**
 * The int[] fields are not compile-time constants, so callers read them at run time, while the
 * plain int indexes are copied into callers by the compiler; the two must therefore change
 * together and be rebuilt together.
 */
public final class R$styleable {
    /**
     * CirclePageIndicator_centered = 2 reads 2130772035 and CirclePageIndicator_strokeWidth = 3
     * reads 2130772036, even though strokeWidth is declared last; indexes 0 and 1 belong to the
     * two smaller ids.
     */
    public static final int[] CirclePageIndicator = { 16842948, 16842964, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041 };
    public static final int CirclePageIndicator_android_background = 1;
    public static final int CirclePageIndicator_android_orientation = 0;
    public static final int CirclePageIndicator_centered = 2;
    public static final int CirclePageIndicator_fillColor = 4;
    public static final int CirclePageIndicator_pageColor = 5;
    public static final int CirclePageIndicator_radius = 6;
    public static final int CirclePageIndicator_snap = 7;
    public static final int CirclePageIndicator_strokeColor = 8;
    public static final int CirclePageIndicator_strokeWidth = 3;
    /**
     * Four ids from the same high range only, so otherColor = 0 reads 2130772003 and
     * indicatorRadius = 3 reads 2130772006.
     */
    public static final int[] CirclePageTabIndicator = { 2130772003, 2130772004, 2130772005, 2130772006 };
    public static final int CirclePageTabIndicator_indicatorColor = 1;
    public static final int CirclePageTabIndicator_indicatorRadius = 3;
    public static final int CirclePageTabIndicator_lineWidth = 2;
    public static final int CirclePageTabIndicator_otherColor = 0;
    /**
     * 16843087 sits at index 2 here, as ClickableBox_android_text, but at index 1 in ComboBox and
     * ToggleBox; an index is meaningful only with the array it was declared beside.
     */
    public static final int[] ClickableBox = { 16842901, 16842904, 16843087, 16843379, 2130772009, 2130772010, 2130772011 };
    public static final int ClickableBox_android_contentDescription = 3;
    public static final int ClickableBox_android_text = 2;
    public static final int ClickableBox_android_textColor = 1;
    public static final int ClickableBox_android_textSize = 0;
    public static final int ClickableBox_detailColor = 5;
    public static final int ClickableBox_detailSize = 4;
    /**
     * notifierKey = 6 points at the last element, 2130772011; the three larger ids follow the four
     * smaller ones at indexes 4 to 6.
     */
    public static final int ClickableBox_notifierKey = 6;
    public static final int[] ComboBox = { 16842930, 16843087 };
    public static final int ComboBox_android_entries = 0;
    public static final int ComboBox_android_text = 1;
    /**
     * DiscreteSeekBar shares 16842930 at index 0 with ComboBox, yet its element at index 1 is
     * 16843379 rather than 16843087.
     */
    public static final int[] DiscreteSeekBar = { 16842930, 16843379 };
    public static final int DiscreteSeekBar_android_contentDescription = 1;
    public static final int DiscreteSeekBar_android_entries = 0;
    /**
     * Sixteen consecutive ids, so index k reads 2130771975 + k; donut_circle_starting_degree = 15
     * reads 2130771990.
     */
    public static final int[] DonutProgress = { 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990 };
    public static final int DonutProgress_donut_background_color = 11;
    public static final int DonutProgress_donut_circle_starting_degree = 15;
    public static final int DonutProgress_donut_finished_color = 3;
    public static final int DonutProgress_donut_finished_stroke_width = 4;
    public static final int DonutProgress_donut_inner_bottom_text = 12;
    public static final int DonutProgress_donut_inner_bottom_text_color = 14;
    public static final int DonutProgress_donut_inner_bottom_text_size = 13;
    public static final int DonutProgress_donut_max = 1;
    public static final int DonutProgress_donut_prefix_text = 8;
    public static final int DonutProgress_donut_progress = 0;
    public static final int DonutProgress_donut_suffix_text = 9;
    public static final int DonutProgress_donut_text = 10;
    public static final int DonutProgress_donut_text_color = 7;
    public static final int DonutProgress_donut_text_size = 6;
    public static final int DonutProgress_donut_unfinished_color = 2;
    public static final int DonutProgress_donut_unfinished_stroke_width = 5;
    /**
     * listHeader = 0 reads 2130771969 and listFooter = 1 reads 2130771970.
     */
    public static final int[] ListViewEx = { 2130771969, 2130771970 };
    public static final int ListViewEx_listFooter = 1;
    public static final int ListViewEx_listHeader = 0;
    /**
     * A single-element array, so status_src = 0 is its only valid index.
     */
    public static final int[] MultiStatusSwitch = { 2130772012 };
    public static final int MultiStatusSwitch_status_src = 0;
    /**
     * 16843379 is the only smaller id here, so Notifier_android_contentDescription is index 0,
     * while in ClickableBox the same id is index 3.
     */
    public static final int[] Notifier = { 16843379, 2130772013, 2130772014, 2130772015 };
    public static final int Notifier_android_contentDescription = 0;
    public static final int Notifier_icon_marginRight = 2;
    public static final int Notifier_icon_marginTop = 1;
    public static final int Notifier_text_label_marginLeft = 3;
    /**
     * PassClickableBox and PassToggleBox list the same four ids with the same indexes, drawable =
     * 3 reading 16843161, but they are two separate array objects.
     */
    public static final int[] PassClickableBox = { 16842901, 16842904, 16843087, 16843161 };
    public static final int PassClickableBox_android_drawable = 3;
    public static final int PassClickableBox_android_text = 2;
    public static final int PassClickableBox_android_textColor = 1;
    public static final int PassClickableBox_android_textSize = 0;
    public static final int[] PassToggleBox = { 16842901, 16842904, 16843087, 16843161 };
    public static final int PassToggleBox_android_drawable = 3;
    public static final int PassToggleBox_android_text = 2;
    public static final int PassToggleBox_android_textColor = 1;
    public static final int PassToggleBox_android_textSize = 0;
    /**
     * Nineteen consecutive ids from 2130772016 to 2130772034, and the nineteen index constants
     * cover 0 to 18 once each; ptrRefreshableViewBackground = 0 reads 2130772016 and
     * ptrDrawableBottom = 18 reads 2130772034.
     */
    public static final int[] PullToRefresh = { 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772034 };
    public static final int PullToRefresh_ptrAdapterViewBackground = 16;
    public static final int PullToRefresh_ptrAnimationStyle = 12;
    public static final int PullToRefresh_ptrDrawable = 6;
    public static final int PullToRefresh_ptrDrawableBottom = 18;
    public static final int PullToRefresh_ptrDrawableEnd = 8;
    public static final int PullToRefresh_ptrDrawableStart = 7;
    public static final int PullToRefresh_ptrDrawableTop = 17;
    public static final int PullToRefresh_ptrHeaderBackground = 1;
    public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
    public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
    public static final int PullToRefresh_ptrHeaderTextColor = 2;
    public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
    public static final int PullToRefresh_ptrMode = 4;
    public static final int PullToRefresh_ptrOverScroll = 9;
    public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
    public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    public static final int PullToRefresh_ptrShowIndicator = 5;
    public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    /**
     * itemView = 0 reads 2130771971 and iconViewId = 3 reads 2130771974.
     */
    public static final int[] RadioListView = { 2130771971, 2130771972, 2130771973, 2130771974 };
    public static final int RadioListView_iconViewId = 3;
    public static final int RadioListView_indicatorId = 2;
    public static final int RadioListView_itemView = 0;
    public static final int RadioListView_titleViewId = 1;
    /**
     * 16843037 fills index 0 as android_scaleType, which shifts every riv_ index up by one:
     * riv_corner_radius = 1 reads 2130771991 and riv_tile_mode_y = 12 reads 2130772002.
     */
    public static final int[] RoundedImageView = { 16843037, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002 };
    public static final int RoundedImageView_android_scaleType = 0;
    public static final int RoundedImageView_riv_border_color = 7;
    public static final int RoundedImageView_riv_border_width = 6;
    public static final int RoundedImageView_riv_corner_radius = 1;
    public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
    public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
    public static final int RoundedImageView_riv_corner_radius_top_left = 2;
    public static final int RoundedImageView_riv_corner_radius_top_right = 3;
    public static final int RoundedImageView_riv_mutate_background = 8;
    public static final int RoundedImageView_riv_oval = 9;
    public static final int RoundedImageView_riv_tile_mode = 10;
    public static final int RoundedImageView_riv_tile_mode_x = 11;
    public static final int RoundedImageView_riv_tile_mode_y = 12;
    /**
     * One id, 2130771968, read at Spinner_drawable = 0.
     */
    public static final int[] Spinner = { 2130771968 };
    public static final int Spinner_drawable = 0;
    /**
     * Only smaller ids here: checked = 0 reads 16843014, text = 1 reads 16843087 and
     * contentDescription = 2 reads 16843379.
     */
    public static final int[] ToggleBox = { 16843014, 16843087, 16843379 };
    public static final int ToggleBox_android_checked = 0;
    public static final int ToggleBox_android_contentDescription = 2;
    public static final int ToggleBox_android_text = 1;
}
