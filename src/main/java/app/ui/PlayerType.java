/*
 * Maps each player engine constant to a short key, two icon sets and localized full, short and
 * description names, and turns stored keys, ordinals and filters back into constants. byKey and
 * byOrdinal parse stored values with a fallback instead of failing. getListMediaPlayerId and
 * getListMediaPlayerNames build two parallel lists that a settings chooser shows and then resolves
 * by position. Only ENGINE_AMCODEC depends on a device check, so those lists hold six or seven
 * entries. getNext and getPrev step through all seven constants.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;

import team.halvatv.android.stb.atvcenter.daily.R;

/**
 * Ordinal is the index into sKeys, sIcons and sIconsHide. Adding or reordering a constant needs
 * the same change in all three arrays.
 */
public enum PlayerType {
    MEDIAPLAYER,
    EXOPLAYER,
    ENGINE_OPENMAX,
    ENGINE_FFMPEG,
    ENGINE_MEDIACODEC,
    ENGINE_AMCODEC,
    ENGINE_MEDIAPLAYERPLUS;

    /**
     * Keys are matched case-insensitively by byKey. A null key matches nothing.
     */
    public static String[] sKeys = new String[]{"AMP", "EXO", "ONM", "FFM", "MCP", "AML", "MPP"};
    /**
     * Read by getIconResHide at the constant's ordinal; an array shorter than values() would throw
     * ArrayIndexOutOfBoundsException for the later constants.
     */
    public static int[] sIconsHide = new int[]{
        R.drawable.ic_typeplayer_amp_hide_b, 
			R.drawable.ic_typeplayer_exo_hide_b, 
			R.drawable.ic_typeplayer_onm_hide_b, 
			R.drawable.ic_typeplayer_ffm_hide_b, 
			R.drawable.ic_typeplayer_mcp_hide_b, 
			R.drawable.ic_typeplayer_aml_hide_b, 
			R.drawable.ic_typeplayer_mpp_hide_b
    };
    /**
     * Normal icons, read one at a time by getIconRes and handed out whole by getIconsRes.
     */
    public static int[] sIcons = new int[]{
        R.drawable.ic_typeplayer_amp, 
			R.drawable.ic_typeplayer_exo, 
			R.drawable.ic_typeplayer_onm, 
			R.drawable.ic_typeplayer_ffm, 
			R.drawable.ic_typeplayer_mcp, 
			R.drawable.ic_typeplayer_aml, 
			R.drawable.ic_typeplayer_mpp};

    /**
     * Predicate that getActiveListMediaPlayerId asks once per constant, in declaration order.
     */
    public interface EngineFilter {
        boolean accept(PlayerType channel);
    }

    /**
     * Scans all constants and compares the key stored at each ordinal, so "exo" and "EXO" both
     * give EXOPLAYER. An unmatched key, null included, returns def, which may itself be null.
     */
    public static PlayerType byKey(String key, PlayerType def) {
        PlayerType[] players = values();
        int count = players.length;
        for (int i = 0; i < count; i++) {
            PlayerType p = players[i];
            if (sKeys[p.ordinal()].equalsIgnoreCase(key)) {
                return p;
            }
        }
        return def;
    }

    /**
     * Same lookup as above, but an unknown key falls back to MEDIAPLAYER.
     */
    public static PlayerType byKey(String key) {
        PlayerType[] players = values();
        int count = players.length;
        for (int i = 0; i < count; i++) {
            PlayerType p = players[i];
            if (sKeys[p.ordinal()].equalsIgnoreCase(key)) {
                return p;
            }
        }
        return MEDIAPLAYER;
    }

    /**
     * Turns a stored ordinal back into a constant; for example, 3 gives ENGINE_FFMPEG.
     */
    public static PlayerType byOrdinal(int val) {
        // Any out-of-range ordinal maps to MEDIAPLAYER instead of throwing.
        if (val < 0 || val > ENGINE_MEDIAPLAYERPLUS.ordinal()) {
            return MEDIAPLAYER;
        }
        return values()[val];
    }

    /**
     * Keeps declaration order. isHardwareEnable always returns true, so only the filter decides.
     */
    public static PlayerType[] getActiveListMediaPlayerId(EngineFilter declared) {
        ArrayList<PlayerType> result = new ArrayList();
        PlayerType[] players = values();
        int count = players.length;
        for (int i = 0; i < count; i++) {
            PlayerType p = players[i];
            // A null filter throws NullPointerException here on the first constant.
            if (declared.accept(p) && isHardwareEnable(p)) {
                result.add(p);
            }
        }
        return (PlayerType[]) result.toArray(new PlayerType[0]);
    }

    /**
     * Returns the shared static array itself, so a caller writing into it changes what getIconRes
     * returns everywhere.
     */
    public static int[] getIconsRes() {
        return sIcons;
    }

    /**
     * Positions match getListMediaPlayerNames index for index, but not ordinals once a codec is
     * left out. With AMCODEC absent, MEDIAPLAYERPLUS sits at 5, not 6.
     */
    public static PlayerType[] getListMediaPlayerId() {
        // Calls isMediaPlayerAvailable on every build rather than keeping an earlier result.
        ArrayList<PlayerType> list = new ArrayList();
        list.add(MEDIAPLAYER);
        list.add(EXOPLAYER);
        list.add(ENGINE_OPENMAX);
        list.add(ENGINE_FFMPEG);
        if (isMediaPlayerAvailable(ENGINE_MEDIACODEC)) {
            list.add(ENGINE_MEDIACODEC);
        }
        if (isMediaPlayerAvailable(ENGINE_AMCODEC)) {
            list.add(ENGINE_AMCODEC);
        }
        list.add(ENGINE_MEDIAPLAYERPLUS);
        return (PlayerType[]) list.toArray(new PlayerType[0]);
    }

    /**
     * Tests the same conditions in the same order as getListMediaPlayerId, because callers resolve
     * a chosen name's position through that array. The context must be non-null for the resource
     * lookups.
     */
    public static String[] getListMediaPlayerNames(Context context) {
        ArrayList<String> list = new ArrayList();
        list.add(getFullNameMediaPlayer(context, MEDIAPLAYER));
        list.add(getFullNameMediaPlayer(context, EXOPLAYER));
        list.add(getFullNameMediaPlayer(context, ENGINE_OPENMAX));
        list.add(getFullNameMediaPlayer(context, ENGINE_FFMPEG));
        if (isMediaPlayerAvailable(ENGINE_MEDIACODEC)) {
            list.add(getFullNameMediaPlayer(context, ENGINE_MEDIACODEC));
        }
        if (isMediaPlayerAvailable(ENGINE_AMCODEC)) {
            list.add(getFullNameMediaPlayer(context, ENGINE_AMCODEC));
        }
        list.add(getFullNameMediaPlayer(context, ENGINE_MEDIAPLAYERPLUS));
        return (String[]) list.toArray(new String[0]);
    }

    /**
     * This and the other instance name getters pass this to the static lookup of the same name.
     */
    public String getDescriptionNameMediaPlayer(Context context) {
        return getDescriptionNameMediaPlayer(context, this);
    }

    public String getFullNameMediaPlayer(Context context) {
        return getFullNameMediaPlayer(context, this);
    }

    /**
     * Reads this constant's slot; for example, ENGINE_FFMPEG reads sIcons[3].
     */
    public int getIconRes() {
        return sIcons[ordinal()];
    }

    public int getIconResHide() {
        return sIconsHide[ordinal()];
    }

    /**
     * The three-letter key that byKey parses back; for example, ENGINE_MEDIACODEC gives "MCP".
     */
    public String getKey() {
        return sKeys[ordinal()];
    }

    /**
     * Cycles over all constants, wrapping last to first, whether or not a player is available.
     */
    public PlayerType getNext() {
        // Example: ENGINE_FFMPEG (ordinal 3) yields byOrdinal(4), which is ENGINE_MEDIACODEC.
        if (this == ENGINE_MEDIAPLAYERPLUS) {
            return MEDIAPLAYER;
        }
        return byOrdinal(ordinal() + 1);
    }

    /**
     * Wraps first to last.
     */
    public PlayerType getPrev() {
        // Handled before byOrdinal because byOrdinal(-1) would fall back to MEDIAPLAYER and never
        // reach the last constant.
        if (this == MEDIAPLAYER) {
            return ENGINE_MEDIAPLAYERPLUS;
        }
        return byOrdinal(ordinal() - 1);
    }

    public String getShortNameMediaPlayer(Context context) {
        return getShortNameMediaPlayer(context, this);
    }

    /**
     * Returns true for every channel.
     */
    public static boolean isHardwareEnable(PlayerType channel) {
        if (channel == ENGINE_AMCODEC) {
            isMediaPlayerAvailable(ENGINE_AMCODEC);
        }
        return true;
    }

    /**
     * Only AMCODEC depends on a device check. Every other channel reports available.
     */
    public static boolean isMediaPlayerAvailable(PlayerType channel) {
        // A null channel throws NullPointerException at this switch, and the device check runs
        // again on each call.
        switch (channel) {
            case ENGINE_AMCODEC:
				return FileUtils.isAmCodecAvailable();
            default:
                return true;
        }
    }

    /**
     * A null channel throws NullPointerException at the switch, so "Unknow" is reached only by an
     * unlisted constant.
     */
    public static String getDescriptionNameMediaPlayer(Context context, PlayerType mediaplayer) {
        // Each case reads a string resource through the given context, so a null context throws
        // NullPointerException.
        switch (mediaplayer) {
            case MEDIAPLAYER:
                return context.getResources().getString(R.string.player_virtual_desc_android);
            case EXOPLAYER:
                return context.getResources().getString(R.string.player_virtual_desc_exoplayer);
            case ENGINE_OPENMAX:
                return context.getResources().getString(R.string.player_virtual_desc_engine_openmax);
            case ENGINE_FFMPEG:
                return context.getResources().getString(R.string.player_virtual_desc_engine_ffmpeg);
            case ENGINE_MEDIACODEC:
                return context.getResources().getString(R.string.player_virtual_desc_engine_mediacodec);
            case ENGINE_AMCODEC:
                return context.getResources().getString(R.string.player_virtual_desc_engine_amcodec);
            case ENGINE_MEDIAPLAYERPLUS:
                return context.getResources().getString(R.string.player_virtual_desc_engine_mediaplayerplus);
            default:
                return "Unknow";
        }
    }

    public static String getFullNameMediaPlayer(Context context, PlayerType mediaplayer) {
        // Same case layout as getDescriptionNameMediaPlayer, giving the long names that
        // getListMediaPlayerNames lists.
        switch (mediaplayer) {
            case MEDIAPLAYER:
                return context.getResources().getString(R.string.player_virtual_android);
            case EXOPLAYER:
                return context.getResources().getString(R.string.player_virtual_exoplayer);
            case ENGINE_OPENMAX:
                return context.getResources().getString(R.string.player_virtual_engine_openmax);
            case ENGINE_FFMPEG:
                return context.getResources().getString(R.string.player_virtual_engine_ffmpeg);
            case ENGINE_MEDIACODEC:
                return context.getResources().getString(R.string.player_virtual_engine_mediacodec);
            case ENGINE_AMCODEC:
                return context.getResources().getString(R.string.player_virtual_engine_amcodec);
            case ENGINE_MEDIAPLAYERPLUS:
                return context.getResources().getString(R.string.player_virtual_engine_mediaplayerplus);
            default:
                return "Unknow";
        }
    }

    public static String getShortNameMediaPlayer(Context context, PlayerType mediaplayer) {
        // Same case layout again, reading the short name resources; a null channel throws at this
        // switch too.
        switch (mediaplayer) {
            case MEDIAPLAYER:
                return context.getResources().getString(R.string.player_virtual_short_android);
            case EXOPLAYER:
                return context.getResources().getString(R.string.player_virtual_short_exoplayer);
            case ENGINE_OPENMAX:
                return context.getResources().getString(R.string.player_virtual_short_engine_openmax);
            case ENGINE_FFMPEG:
                return context.getResources().getString(R.string.player_virtual_short_engine_ffmpeg);
            case ENGINE_MEDIACODEC:
                return context.getResources().getString(R.string.player_virtual_short_engine_mediacodec);
            case ENGINE_AMCODEC:
                return context.getResources().getString(R.string.player_virtual_short_engine_amcodec);
            case ENGINE_MEDIAPLAYERPLUS:
                return context.getResources().getString(R.string.player_virtual_short_engine_mediaplayerplus);
            default:
                return "Unknow";
        }
    }
}
