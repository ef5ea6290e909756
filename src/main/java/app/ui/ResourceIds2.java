/*
 * Holds int constants, one per name, with names sorted alphabetically and values rising strictly
 * in the same order, so every value is distinct. Names share prefixes that group related entries,
 * and within each group the values run consecutively. Each field is a static final int set from a
 * literal, so it is a compile-time constant that Java copies into any class referring to it; a
 * changed value takes effect there only after that class is recompiled.
 */
package app.ui;

/**
 * Fields only; the class is final, so it cannot be subclassed, and its members are reached
 * statically, for example ResourceIds2.yes.
 */
public final class ResourceIds2 {

    /**
     * Fourteen aspect entries occupy 2131689567 through 2131689580 with no gaps; the description
     * variants sit between aspect_box and aspect_full because of alphabetical order, not because
     * of any grouping by meaning.
     */
    public static final int aspect_16_10 = 2131689567;
    public static final int aspect_16_9 = 2131689568;
    public static final int aspect_4_3 = 2131689569;
    public static final int aspect_box = 2131689570;
    /**
     * The seven aspect_description values, 2131689571 to 2131689577, pair by suffix with the plain
     * aspect entries, though the two series are not adjacent; aspect_description_zoom and
     * aspect_zoom differ by 3.
     */
    public static final int aspect_description_16_10 = 2131689571;
    public static final int aspect_description_16_9 = 2131689572;
    public static final int aspect_description_4_3 = 2131689573;
    public static final int aspect_description_box = 2131689574;
    public static final int aspect_description_full = 2131689575;
    public static final int aspect_description_original = 2131689576;
    public static final int aspect_description_zoom = 2131689577;
    public static final int aspect_full = 2131689578;
    public static final int aspect_original = 2131689579;
    public static final int aspect_zoom = 2131689580;
    /**
     * The enginesetting block jumps from 2131689580 to 2131689838, a gap of 258, then runs 26
     * consecutive values up to 2131689863.
     */
    public static final int enginesetting_audio_agc_enable_default = 2131689838;
    /**
     * Each setting has a _default and a _title entry, and the _default value is always one less
     * than its _title value, for example 2131689838 and 2131689839.
     */
    public static final int enginesetting_audio_agc_enable_title = 2131689839;
    public static final int enginesetting_audio_agc_periodms_default = 2131689840;
    public static final int enginesetting_audio_agc_periodms_title = 2131689841;
    public static final int enginesetting_audio_agc_useperiod_default = 2131689842;
    public static final int enginesetting_audio_agc_useperiod_title = 2131689843;
    public static final int enginesetting_audio_enableprocessor_default = 2131689844;
    public static final int enginesetting_audio_enableprocessor_title = 2131689845;
    /**
     * Subgroups follow name order too: audio entries end at 2131689845, base entries start at
     * 2131689846, and codec entries start at 2131689856.
     */
    public static final int enginesetting_base_httpbufferms_default = 2131689846;
    public static final int enginesetting_base_httpbufferms_title = 2131689847;
    public static final int enginesetting_base_pathrecord_default = 2131689848;
    public static final int enginesetting_base_pathrecord_title = 2131689849;
    public static final int enginesetting_base_pathtimeshift_default = 2131689850;
    public static final int enginesetting_base_pathtimeshift_title = 2131689851;
    public static final int enginesetting_base_timeshift_infile_default = 2131689852;
    public static final int enginesetting_base_timeshift_infile_title = 2131689853;
    public static final int enginesetting_base_timeshiftms_default = 2131689854;
    public static final int enginesetting_base_timeshiftms_title = 2131689855;
    public static final int enginesetting_codec_deinterlace_h_default = 2131689856;
    public static final int enginesetting_codec_deinterlace_h_title = 2131689857;
    public static final int enginesetting_codec_deinterlace_mpeg_default = 2131689858;
    public static final int enginesetting_codec_deinterlace_mpeg_title = 2131689859;
    public static final int enginesetting_codec_remuxforopenmax_default = 2131689860;
    public static final int enginesetting_codec_remuxforopenmax_title = 2131689861;
    public static final int enginesetting_codec_savescreen_default = 2131689862;
    public static final int enginesetting_codec_savescreen_title = 2131689863;
    /**
     * The exo group covers 32 consecutive values, 2131689872 to 2131689903, starting 9 past the
     * last enginesetting value.
     */
    public static final int exo_controls_fastforward_description = 2131689872;
    public static final int exo_controls_fullscreen_description = 2131689873;
    public static final int exo_controls_next_description = 2131689874;
    public static final int exo_controls_pause_description = 2131689875;
    public static final int exo_controls_play_description = 2131689876;
    public static final int exo_controls_previous_description = 2131689877;
    public static final int exo_controls_repeat_all_description = 2131689878;
    public static final int exo_controls_repeat_off_description = 2131689879;
    public static final int exo_controls_repeat_one_description = 2131689880;
    public static final int exo_controls_rewind_description = 2131689881;
    public static final int exo_controls_shuffle_description = 2131689882;
    public static final int exo_controls_stop_description = 2131689883;
    /**
     * Within exo, controls entries end at 2131689883 and download entries follow at 2131689884
     * with no break, so values alone cannot tell subgroups apart.
     */
    public static final int exo_download_completed = 2131689884;
    public static final int exo_download_description = 2131689885;
    public static final int exo_download_downloading = 2131689886;
    public static final int exo_download_failed = 2131689887;
    public static final int exo_download_notification_channel_name = 2131689888;
    public static final int exo_download_removing = 2131689889;
    public static final int exo_item_list = 2131689890;
    /**
     * exo_track entries fill 2131689891 to 2131689903; track_selection names sort between
     * track_resolution and track_stereo, which places them mid-run.
     */
    public static final int exo_track_bitrate = 2131689891;
    public static final int exo_track_mono = 2131689892;
    public static final int exo_track_resolution = 2131689893;
    public static final int exo_track_selection_auto = 2131689894;
    public static final int exo_track_selection_none = 2131689895;
    public static final int exo_track_selection_title_audio = 2131689896;
    public static final int exo_track_selection_title_text = 2131689897;
    public static final int exo_track_selection_title_video = 2131689898;
    public static final int exo_track_stereo = 2131689899;
    public static final int exo_track_surround = 2131689900;
    public static final int exo_track_surround_5_point_1 = 2131689901;
    public static final int exo_track_surround_7_point_1 = 2131689902;
    public static final int exo_track_unknown = 2131689903;
    /**
     * hz and mbitsec stand alone at 2131689918 and 2131689991, with gaps of 15 and 73 before them.
     */
    public static final int hz = 2131689918;
    public static final int mbitsec = 2131689991;
    /**
     * The player_virtual group holds 25 consecutive values from 2131690110 to 2131690134, 119
     * above mbitsec.
     */
    public static final int player_virtual_android = 2131690110;
    public static final int player_virtual_desc_android = 2131690111;
    /**
     * Names with desc, engine and short form three parallel runs; for example the ffmpeg entries
     * are 2131690113, 2131690121 and 2131690128, so the spacing between matching entries is not
     * fixed.
     */
    public static final int player_virtual_desc_engine_amcodec = 2131690112;
    public static final int player_virtual_desc_engine_ffmpeg = 2131690113;
    public static final int player_virtual_desc_engine_mediacodec = 2131690114;
    public static final int player_virtual_desc_engine_mediaplayerplus = 2131690115;
    public static final int player_virtual_desc_engine_openmax = 2131690116;
    public static final int player_virtual_desc_exoplayer = 2131690117;
    public static final int player_virtual_desc_vlc = 2131690118;
    public static final int player_virtual_engine = 2131690119;
    public static final int player_virtual_engine_amcodec = 2131690120;
    public static final int player_virtual_engine_ffmpeg = 2131690121;
    public static final int player_virtual_engine_mediacodec = 2131690122;
    public static final int player_virtual_engine_mediaplayerplus = 2131690123;
    public static final int player_virtual_engine_openmax = 2131690124;
    public static final int player_virtual_exoplayer = 2131690125;
    public static final int player_virtual_short_android = 2131690126;
    public static final int player_virtual_short_engine_amcodec = 2131690127;
    public static final int player_virtual_short_engine_ffmpeg = 2131690128;
    public static final int player_virtual_short_engine_mediacodec = 2131690129;
    public static final int player_virtual_short_engine_mediaplayerplus = 2131690130;
    public static final int player_virtual_short_engine_openmax = 2131690131;
    public static final int player_virtual_short_exoplayer = 2131690132;
    /**
     * player_virtual_standart and player_virtual_vlc close the run at 2131690133 and 2131690134,
     * after the short entries in sort order.
     */
    public static final int player_virtual_standart = 2131690133;
    public static final int player_virtual_vlc = 2131690134;
    /**
     * Stands alone at 2131691275, 1141 above the end of the player_virtual run.
     */
    public static final int status_bar_notification_info_overflow = 2131691275;
    /**
     * Eight track entries run 2131691488 to 2131691495; this prefix is distinct from exo_track
     * above.
     */
    public static final int track_audio = 2131691488;
    public static final int track_default = 2131691489;
    public static final int track_disable = 2131691490;
    public static final int track_metadata = 2131691491;
    public static final int track_subtitle = 2131691492;
    public static final int track_timedtext = 2131691493;
    public static final int track_unknow = 2131691494;
    public static final int track_video = 2131691495;
    /**
     * Eighteen virtualmetada entries run 2131691540 to 2131691557 without gaps, sorted by suffix
     * from audiobitrade to videostreamratio.
     */
    public static final int virtualmetada_audiobitrade = 2131691540;
    public static final int virtualmetada_audioformat = 2131691541;
    public static final int virtualmetada_ispresent3d = 2131691542;
    public static final int virtualmetada_ispresentsubtitle = 2131691543;
    public static final int virtualmetada_ispresentteletext = 2131691544;
    public static final int virtualmetada_isrecording = 2131691545;
    public static final int virtualmetada_language = 2131691546;
    public static final int virtualmetada_networkbuffer = 2131691547;
    public static final int virtualmetada_playbackmode = 2131691548;
    public static final int virtualmetada_player = 2131691549;
    public static final int virtualmetada_url = 2131691550;
    public static final int virtualmetada_videobitrade = 2131691551;
    public static final int virtualmetada_videoformat = 2131691552;
    public static final int virtualmetada_videoframerate = 2131691553;
    public static final int virtualmetada_videoframeskipped = 2131691554;
    public static final int virtualmetada_videosamplerate = 2131691555;
    public static final int virtualmetada_videosize = 2131691556;
    public static final int virtualmetada_videostreamratio = 2131691557;
    /**
     * yes holds the largest value, 2131691620, and is also the last name in sort order.
     */
    public static final int yes = 2131691620;
}
