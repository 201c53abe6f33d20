/*
 * Groups fixed integer resource IDs into nested holder classes by kind, and nothing here runs or
 * keeps state. In Styleable, each int array lists IDs in ascending order. Each companion constant
 * named Array_attr is the position of that attribute's ID inside its array, so a lookup by array
 * position uses these constants rather than the IDs themselves. Many array entries repeat the
 * values declared in Attr, which ties the two holders together.
 */
package unnamed;

/**
 * <p>Contains the numeric IDs of resources used by code.</p>
 */
public final class ResourceIds {

    /**
     * Each array and its index constants must change together, because inserting or reordering one
     * ID shifts the positions that the constants name and silently points them at a different
     * entry.
     */
    public static final class Styleable {

        /**
         * Position 2 holds the same value as Attr.alpha, which ColorStateListItem_alpha selects;
         * positions 0 and 1 are the ones the android_color and android_alpha constants select.
         */
        public static final int[] ColorStateListItem = {
                16843173, 16843551, 2130968615
        };

        /**
         * Index into ColorStateListItem, so ColorStateListItem[ColorStateListItem_alpha] yields
         * 2130968615.
         */
        public static final int ColorStateListItem_alpha = 2;

        public static final int ColorStateListItem_android_alpha = 1;

        public static final int ColorStateListItem_android_color = 0;

        /**
         * The six IDs equal Attr.fontProviderAuthority through Attr.fontProviderQuery in that
         * order, matching the FontFamily_ index constants 0 to 5.
         */
        public static final int[] FontFamily = {
                2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705
        };

        /**
         * Positions 0 to 4 hold the IDs named by the FontFamilyFont_android_ constants. Positions
         * 5 to 9 equal Attr.font, fontStyle, fontVariationSettings, fontWeight and ttcIndex,
         * matching the unprefixed constants 5 to 9.
         */
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143, 16844144, 2130968698, 2130968706, 2130968707, 2130968708, 2130968848
        };

        /**
         * The android_ indices follow the ascending array order, not the order of their names:
         * font 0, fontWeight 1, fontStyle 2, ttcIndex 3, fontVariationSettings 4.
         */
        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontVariationSettings = 4;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_android_ttcIndex = 3;

        /**
         * The unprefixed indices start at 5, after the five android_ entries;
         * FontFamilyFont[FontFamilyFont_font] is 2130968698, the value of Attr.font.
         */
        public static final int FontFamilyFont_font = 5;

        public static final int FontFamilyFont_fontStyle = 6;

        public static final int FontFamilyFont_fontVariationSettings = 7;

        public static final int FontFamilyFont_fontWeight = 8;

        public static final int FontFamilyFont_ttcIndex = 9;

        /**
         * These indices run 0 to 5 in the same order as the FontFamily entries, so each position
         * is named exactly once.
         */
        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        /**
         * Twelve IDs, and the GradientColor_android_ constants cover positions 0 to 11 once each.
         */
        public static final int[] GradientColor = {
                16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };

        /**
         * Position 0 repeats the first ID of ColorStateListItem, so both _android_color index
         * constants are 0.
         */
        public static final int[] GradientColorItem = {
                16843173, 16844052
        };

        public static final int GradientColorItem_android_color = 0;

        public static final int GradientColorItem_android_offset = 1;

        /**
         * Indices follow array position, not the order of these names: centerColor is 7 while
         * startColor and endColor are 0 and 1, and
         * GradientColor[GradientColor_android_centerColor] gives 16843275.
         */
        public static final int GradientColor_android_centerColor = 7;

        public static final int GradientColor_android_centerX = 3;

        public static final int GradientColor_android_centerY = 4;

        public static final int GradientColor_android_endColor = 1;

        /**
         * endX and endY take the last two positions, 10 and 11, which is why the array holds
         * twelve entries.
         */
        public static final int GradientColor_android_endX = 10;

        public static final int GradientColor_android_endY = 11;

        public static final int GradientColor_android_gradientRadius = 5;

        public static final int GradientColor_android_startColor = 0;

        public static final int GradientColor_android_startX = 8;

        public static final int GradientColor_android_startY = 9;

        public static final int GradientColor_android_tileMode = 6;

        public static final int GradientColor_android_type = 2;
    }

    /**
     * Inside ResourceIds this nested class hides java.lang.Integer, so code placed here must write
     * java.lang.Integer in full to reach the standard class.
     */
    public static final class Integer {

        public static final int status_bar_notification_info_overflow = 2131624187;
    }

    /**
     * Six consecutive values, 2131427414 to 2131427419, assigned in the listed order.
     */
    public static final class Layout {

        public static final int notification_action = 2131427414;

        public static final int notification_action_tombstone = 2131427415;

        public static final int notification_template_custom_big = 2131427416;

        public static final int notification_template_icon_group = 2131427417;

        public static final int notification_template_part_chronometer = 2131427418;

        public static final int notification_template_part_time = 2131427419;
    }

    /**
     * Dimen and Dimen2 are separate holders; status_bar_notification_info_maxnum lives only here,
     * so referring to it through Dimen2 does not compile.
     */
    public static final class Dimen {

        public static final int status_bar_notification_info_maxnum = 2131361796;
    }

    /**
     * Every constant here has a distinct value, so no two names in Id resolve to the same number.
     */
    public static final class Id {
        public static final int action_container = 2131296274;
        public static final int action_divider = 2131296276;
        public static final int action_image = 2131296277;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296284;
        public static final int async = 2131296350;
        public static final int blocking = 2131296352;
        public static final int chronometer = 2131296365;
        public static final int forever = 2131296507;
        public static final int icon = 2131296663;
        public static final int icon_group = 2131296664;
        public static final int info = 2131296670;
        public static final int italic = 2131296677;
        public static final int line1 = 2131296681;
        public static final int line3 = 2131296682;
        public static final int normal = 2131296731;
        public static final int notification_background = 2131296732;
        public static final int notification_main_column = 2131296733;
        public static final int notification_main_column_container = 2131296734;
        public static final int right_icon = 2131296752;
        public static final int right_side = 2131296753;
        public static final int tag_transition_group = 2131296784;
        public static final int tag_unhandled_key_event_manager = 2131296785;
        public static final int tag_unhandled_key_listeners = 2131296786;
        public static final int text = 2131296787;
        public static final int text2 = 2131296788;
        public static final int time = 2131296791;
        public static final int title = 2131296792;
    }

    /**
     * Values run consecutively from 2131231003 to 2131231014, one per name in the listed order.
     */
    public static final class Drawable {
        public static final int notification_action_background = 2131231003;
        public static final int notification_bg = 2131231004;
        public static final int notification_bg_low = 2131231005;
        public static final int notification_bg_low_normal = 2131231006;
        public static final int notification_bg_low_pressed = 2131231007;
        public static final int notification_bg_normal = 2131231008;
        public static final int notification_bg_normal_pressed = 2131231009;
        public static final int notification_icon_background = 2131231010;
        public static final int notification_template_icon_bg = 2131231011;
        public static final int notification_template_icon_low_bg = 2131231012;
        public static final int notification_tile_bg = 2131231013;
        public static final int notify_panel_notification_icon_bg = 2131231014;
    }

    /**
     * Two consecutive runs: 2131165261 to 2131165267 for the compat_ names, then 2131165288 to
     * 2131165302 for the notification_ names.
     */
    public static final class Dimen2 {
        public static final int compat_button_inset_horizontal_material = 2131165261;
        public static final int compat_button_inset_vertical_material = 2131165262;
        public static final int compat_button_padding_horizontal_material = 2131165263;
        public static final int compat_button_padding_vertical_material = 2131165264;
        public static final int compat_control_corner_material = 2131165265;
        public static final int compat_notification_large_icon_max_height = 2131165266;
        public static final int compat_notification_large_icon_max_width = 2131165267;
        public static final int notification_action_icon_size = 2131165288;
        public static final int notification_action_text_size = 2131165289;
        public static final int notification_big_circle_margin = 2131165290;
        public static final int notification_content_margin_start = 2131165291;
        public static final int notification_large_icon_height = 2131165292;
        public static final int notification_large_icon_width = 2131165293;
        public static final int notification_main_column_padding_top = 2131165294;
        public static final int notification_media_narrow_margin = 2131165295;
        public static final int notification_right_icon_size = 2131165296;
        public static final int notification_right_side_padding_top = 2131165297;
        public static final int notification_small_icon_background_padding = 2131165298;
        public static final int notification_small_icon_size_as_large = 2131165299;
        public static final int notification_subtext_size = 2131165300;
        public static final int notification_top_pad = 2131165301;
        public static final int notification_top_pad_large_text = 2131165302;
    }

    /**
     * None of these four values appears in any Styleable array.
     */
    public static final class Color2 {
        public static final int notification_action_color_filter = 2131099878;
        public static final int notification_icon_bg_color = 2131099879;
        public static final int ripple_material_light = 2131099891;
        public static final int secondary_text_default_material_light = 2131099893;
    }

    /**
     * Every value here also appears in a Styleable array: alpha in ColorStateListItem, the six
     * fontProvider IDs in FontFamily, and the other five in FontFamilyFont, so a change here must
     * be matched there.
     */
    public static final class Attr {
        public static final int alpha = 2130968615;
        public static final int font = 2130968698;
        public static final int fontProviderAuthority = 2130968700;
        public static final int fontProviderCerts = 2130968701;
        public static final int fontProviderFetchStrategy = 2130968702;
        public static final int fontProviderFetchTimeout = 2130968703;
        public static final int fontProviderPackage = 2130968704;
        public static final int fontProviderQuery = 2130968705;
        public static final int fontStyle = 2130968706;
        public static final int fontVariationSettings = 2130968707;
        public static final int fontWeight = 2130968708;
        public static final int ttcIndex = 2130968848;
    }
}
