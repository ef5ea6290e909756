/*
 * Holds fixed int values as public static final fields. Most receive a literal at declaration; the
 * ic_player_aspect and ic_typeplayer fields are declared blank and assigned in the static block.
 * Those come in pairs, a plain name and a _hide_b name whose value is exactly one higher.
 */
package app.ui;

public final class ResourceIds {
    /**
     * Literal initialisers make these constant variables, so the compiler copies each number into
     * the code that reads it, and a changed value reaches that code only when it is recompiled.
     * Values rise by one per line from here down to exo_notification_stop.
     */
    public static final int exo_controls_fastforward = 2131230827;
    public static final int exo_controls_fullscreen_enter = 2131230828;
    public static final int exo_controls_fullscreen_exit = 2131230829;
    public static final int exo_controls_next = 2131230830;
    public static final int exo_controls_pause = 2131230831;
    public static final int exo_controls_play = 2131230832;
    public static final int exo_controls_previous = 2131230833;
    public static final int exo_controls_repeat_all = 2131230834;
    public static final int exo_controls_repeat_off = 2131230835;
    public static final int exo_controls_repeat_one = 2131230836;
    public static final int exo_controls_rewind = 2131230837;
    public static final int exo_controls_shuffle = 2131230838;
    public static final int exo_edit_mode_logo = 2131230839;
    public static final int exo_icon_fastforward = 2131230840;
    public static final int exo_icon_next = 2131230841;
    public static final int exo_icon_pause = 2131230842;
    public static final int exo_icon_play = 2131230843;
    public static final int exo_icon_previous = 2131230844;
    public static final int exo_icon_rewind = 2131230845;
    public static final int exo_icon_stop = 2131230846;
    public static final int exo_notification_fastforward = 2131230847;
    public static final int exo_notification_next = 2131230848;
    public static final int exo_notification_pause = 2131230849;
    public static final int exo_notification_play = 2131230850;
    public static final int exo_notification_previous = 2131230851;
    public static final int exo_notification_rewind = 2131230852;
    public static final int exo_notification_small_icon = 2131230853;
    public static final int exo_notification_stop = 2131230854;
    /**
     * Declared without a value, so these are not constant variables: reads go through the field
     * after class initialisation, and they cannot be switch case labels. The static block must
     * assign each one exactly once, or compilation fails.
     */
    public static final int ic_player_aspect_16_10;
    public static final int ic_player_aspect_16_10_hide_b;
    public static final int ic_player_aspect_16_9;
    public static final int ic_player_aspect_16_9_hide_b;
    public static final int ic_player_aspect_4_3;
    public static final int ic_player_aspect_4_3_hide_b;
    public static final int ic_player_aspect_box;
    public static final int ic_player_aspect_box_hide_b;
    public static final int ic_player_aspect_full;
    public static final int ic_player_aspect_full_hide_b;
    public static final int ic_player_aspect_none;
    public static final int ic_player_aspect_none_hide_b;
    public static final int ic_player_aspect_zoom;
    public static final int ic_player_aspect_zoom_hide_b;
    public static final int ic_typeplayer_aml;
    public static final int ic_typeplayer_aml_hide_b;
    public static final int ic_typeplayer_amp;
    public static final int ic_typeplayer_amp_hide_b;
    public static final int ic_typeplayer_exo;
    public static final int ic_typeplayer_exo_hide_b;
    public static final int ic_typeplayer_ffm;
    public static final int ic_typeplayer_ffm_hide_b;
    public static final int ic_typeplayer_mcp;
    public static final int ic_typeplayer_mcp_hide_b;
    public static final int ic_typeplayer_mpp;
    public static final int ic_typeplayer_mpp_hide_b;
    public static final int ic_typeplayer_onm;
    public static final int ic_typeplayer_onm_hide_b;
    /**
     * Literal constants again, rising by one per line from notification_action_background to
     * notify_panel_notification_icon_bg.
     */
    public static final int notification_action_background = 2131231533;
    public static final int notification_bg = 2131231534;
    public static final int notification_bg_low = 2131231535;
    public static final int notification_bg_low_normal = 2131231536;
    public static final int notification_bg_low_pressed = 2131231537;
    public static final int notification_bg_normal = 2131231538;
    public static final int notification_bg_normal_pressed = 2131231539;
    public static final int notification_icon_background = 2131231540;
    public static final int notification_template_icon_bg = 2131231541;
    public static final int notification_template_icon_low_bg = 2131231542;
    public static final int notification_tile_bg = 2131231543;
    public static final int notify_panel_notification_icon_bg = 2131231544;

    static {
        // Aspect pairs run upward by one, except that one value is skipped between
        // ic_player_aspect_box_hide_b and ic_player_aspect_full.
        ic_player_aspect_16_10 = 2131231360;
        ic_player_aspect_16_10_hide_b = 2131231361;
        ic_player_aspect_16_9 = 2131231362;
        ic_player_aspect_16_9_hide_b = 2131231363;
        ic_player_aspect_4_3 = 2131231364;
        ic_player_aspect_4_3_hide_b = 2131231365;
        ic_player_aspect_box = 2131231366;
        ic_player_aspect_box_hide_b = 2131231367;
        ic_player_aspect_full = 2131231369;
        ic_player_aspect_full_hide_b = 2131231370;
        ic_player_aspect_none = 2131231371;
        ic_player_aspect_none_hide_b = 2131231372;
        ic_player_aspect_zoom = 2131231373;
        ic_player_aspect_zoom_hide_b = 2131231374;
        // Player-type pairs form a separate unbroken run, each _hide_b one above its plain name.
        ic_typeplayer_aml = 2131231457;
        ic_typeplayer_aml_hide_b = 2131231458;
        ic_typeplayer_amp = 2131231459;
        ic_typeplayer_amp_hide_b = 2131231460;
        ic_typeplayer_exo = 2131231461;
        ic_typeplayer_exo_hide_b = 2131231462;
        ic_typeplayer_ffm = 2131231463;
        ic_typeplayer_ffm_hide_b = 2131231464;
        ic_typeplayer_mcp = 2131231465;
        ic_typeplayer_mcp_hide_b = 2131231466;
        ic_typeplayer_mpp = 2131231467;
        ic_typeplayer_mpp_hide_b = 2131231468;
        ic_typeplayer_onm = 2131231469;
        ic_typeplayer_onm_hide_b = 2131231470;
    }
}
