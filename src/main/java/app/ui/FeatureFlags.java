/*
 * Answers the build's feature and default-setting questions, mostly by forwarding each call to one
 * RemoteFlags method. Many members forward to another member of this class, so several names
 * always give one value. A few members return fixed literals instead: true, or the source type
 * codes. Player checks combine the build's engine flags with the device limits held by the
 * StateLiveData singleton; while that holds no value, no limit applies. The Context-taking screen
 * checks read the user's stored settings through AppSettings rather than build flags, so they
 * follow the user's choice.
 */
package app.ui;

import android.content.Context;

/**
 * The build's features and setting defaults as the screens, works and AppSettings read them. All
 * members are static. Where RemoteFlags holds the same value under its build-info name, the member
 * here returns that one, so each value is set in one place. The device limits that LimitsLoader
 * registers in StateLiveData are read here too.
 */
public class FeatureFlags {

    // Device limits registered by LimitsLoader; null before any limits are loaded.
    private static ListenerHolder getLimits() {
        // The singleton's current value is read on every call and not cached here, so limits that
        // arrive later take effect at the next check without any reset.
        PositionedItem item = StateLiveData.getInstance().getValue();
        // A missing item gives null, which both callers below, getDisabledPlayers and
        // isPlayerValid, treat as no device limits at all.
        return item != null ? item.listener : null;
    }

    /**
     * Forwards RemoteFlags.isFeatureEnabled unchanged, with no negation; a true from that flag is
     * what this method reports as voice search disabled.
     */
    public static boolean isVoiceSearchDisabled() { return RemoteFlags.isFeatureEnabled(); }

    // Keys of the player engines that the device limits turn off, comma separated; empty if none.
    public static String getDisabledPlayers() {
        // Fetched once into a local, so both null checks and the describe call look at the same
        // holder.
        ListenerHolder limits = getLimits();
        // Empty when there is no item, no holder or no decoder limits; otherwise the text is
        // whatever describe builds, which may itself be empty.
        return limits != null && limits.decoderLimits != null ? limits.decoderLimits.describe() : "";
    }

    /**
     * True only when the described list has at least one character, so a holder whose describe
     * returns an empty string counts as no player disabled.
     */
    public static boolean isPlayersDisabled() { return !getDisabledPlayers().isEmpty(); }

    // A player is usable when this build includes its engine and no device limit turns it off.
    public static boolean isPlayerValid(PlayerType player) {
        // Rejected before the switch, because a switch on a null enum value throws a
        // NullPointerException.
        if (player == null) {
            return false;
        }
        // Assigned by exactly one branch; the default branch makes sure it is set before it is
        // read.
        boolean included;
        // Each named engine constant maps to its own RemoteFlags inclusion flag.
        switch (player) {
            case MEDIAPLAYER: included = RemoteFlags.isMediaPlayerIncluded(); break;
            case EXOPLAYER: included = RemoteFlags.isExoPlayerIncluded(); break;
            case ENGINE_OPENMAX: included = RemoteFlags.isOpenMaxEngineIncluded(); break;
            case ENGINE_FFMPEG: included = RemoteFlags.isFfmpegEngineIncluded(); break;
            case ENGINE_MEDIACODEC: included = RemoteFlags.isMediaCodecEngineIncluded(); break;
            case ENGINE_AMCODEC: included = RemoteFlags.isAmcodecEngineIncluded(); break;
            // Any constant not named in a case above is checked against the media player plus
            // engine flag.
            default: included = RemoteFlags.isMediaPlayerPlusEngineIncluded();
        }
        // Read again here rather than reusing getDisabledPlayers, because this check asks
        // isDisabled about one player instead of testing the described text.
        ListenerHolder limits = getLimits();
        // Both conditions must hold. For example, EXOPLAYER with its engine included and no limits
        // loaded gives true, while the same engine gives false once
        // decoderLimits.isDisabled(EXOPLAYER) returns true. Missing limits or decoder limits count
        // as nothing disabled.
        return included && (limits == null || limits.decoderLimits == null || !limits.decoderLimits.isDisabled(player));
    }

    /**
     * Another name for the same check; it gives exactly the result of isPlayerValid, so changing
     * that method changes this one too.
     */
    public static boolean isValid(PlayerType engine) { return isPlayerValid(engine); }

    /**
     * Same check under a third name, forwarding to isPlayerValid.
     */
    public static boolean isEngineAvailable(PlayerType engine) { return isPlayerValid(engine); }

    /**
     * The default is always the MEDIAPLAYER key, whatever the build flags and device limits say.
     */
    public static String defaultPlayerKey() { return PlayerType.MEDIAPLAYER.getKey(); }

    // The default player, or the first usable one when the limits turn the default off.
    public static PlayerType defaultPlayer() {
        // The key is turned back into a constant through byKey; a null result fails isPlayerValid
        // and so starts the fallback scan.
        PlayerType player = PlayerType.byKey(defaultPlayerKey());
        if (!isPlayerValid(player)) {
            // Scans in enum declaration order and returns the first usable constant, so the
            // declaration order of PlayerType sets the fallback priority.
            for (PlayerType p : PlayerType.values()) {
                if (isPlayerValid(p)) {
                    return p;
                }
            }
        }
        // Reached when the default is usable, or when no constant passes the check; in the latter
        // case the unusable default comes back as is, so callers may still need isPlayerValid.
        return player;
    }

    // Addresses read from the lists pass through RemoteFlags.resolveUrl.
    public static String resolveUrl(String url) { return RemoteFlags.resolveUrl(url); }
    /**
     * Every name from here to fixUrl forwards to resolveUrl, so all of them return the same string
     * for the same input.
     */
    public static String resolve(String url) { return resolveUrl(url); }
    public static String resolveValue(String url) { return resolveUrl(url); }
    public static String resolveIconUrl(String url) { return resolveUrl(url); }
    public static String resolveDownloadUrl(String url) { return resolveUrl(url); }
    public static String normalize(String url) { return resolveUrl(url); }
    public static String normalizeUrl(String url) { return resolveUrl(url); }
    public static String normalizeValue(String url) { return resolveUrl(url); }
    public static String normalizeLine(String url) { return resolveUrl(url); }
    public static String sanitize(String url) { return resolveUrl(url); }
    /**
     * Last name of the group; no member here adds its own handling before or after the shared
     * RemoteFlags call.
     */
    public static String fixUrl(String url) { return resolveUrl(url); }

    // Remote lists.
    public static String getChannelsUrl() { return RemoteFlags.getPlaylistUrl(); }
    /**
     * Same value as getChannelsUrl, which reads RemoteFlags.getPlaylistUrl.
     */
    public static String operatorPlaylistsUrl() { return getChannelsUrl(); }
    /**
     * The EPG list address comes straight from RemoteFlags.getEpgUrl, with no alias in between.
     */
    public static String serverListEpgUrl() { return RemoteFlags.getEpgUrl(); }
    public static String getMoviesUrl() { return RemoteFlags.getMoviesUrl(); }
    public static String operatorMoviesUrl() { return getMoviesUrl(); }
    public static String getAppsUrl() { return RemoteFlags.getAppsUrl(); }
    public static String operatorAppsUrl() { return getAppsUrl(); }
    /**
     * The pages list is the deals address of RemoteFlags under another name; operatorPagesUrl
     * forwards here.
     */
    public static String getPagesUrl() { return RemoteFlags.getDealsUrl(); }
    public static String operatorPagesUrl() { return getPagesUrl(); }
    /**
     * Accounts and the account server list share one RemoteFlags address; serverListAccountUrl
     * forwards here.
     */
    public static String getAccountsUrl() { return RemoteFlags.getAccountUrl(); }
    public static String serverListAccountUrl() { return getAccountsUrl(); }
    public static String getEventsUrl() { return RemoteFlags.getEventsUrl(); }
    public static String eventsUrl() { return getEventsUrl(); }
    public static String getLimitsUrl() { return RemoteFlags.getLimitsUrl(); }
    public static String limitsUrl() { return getLimitsUrl(); }
    /**
     * Multibranding reads the sub-branding address, the same pairing of names used by
     * isContactsEnabled and its aliases below.
     */
    public static String getMultibrandingUrl() { return RemoteFlags.getSubBrandingUrl(); }
    public static String serverListMultibrandingUrl() { return getMultibrandingUrl(); }
    /**
     * Returns what RemoteFlags.getUpdateUrls returns, with no copy made here; serverUrl guards
     * against a null or empty result.
     */
    public static String[] getSourceUrls() { return RemoteFlags.getUpdateUrls(); }

    // The first update source, or null when there is none.
    public static String serverUrl() {
        // Read once, so the null check, the length check and the index all use one array.
        String[] urls = getSourceUrls();
        // For example, an array of two addresses gives the first one; an empty or null array gives
        // null, so callers must expect null.
        return urls != null && urls.length > 0 ? urls[0] : null;
    }

    // Connection check: the build's host list and the address the user stores.
    public static String[] getConnectionUrls() { return RemoteFlags.getConnectionCheckerHosts(); }
    /**
     * The link-check hosts, the local player items and the enabled features all return the same
     * connection-checker host array as getConnectionUrls.
     */
    public static String[] getLinkCheckHosts() { return getConnectionUrls(); }
    public static String[] getLocalPlayerItems() { return getConnectionUrls(); }
    public static String[] getEnabledFeatures() { return getConnectionUrls(); }
    /**
     * Built-in checker module flag; hasLinkCheck and isLocalPlayerEnabled forward here, so all
     * three agree.
     */
    public static boolean isConnectionUrlsEnabled() { return RemoteFlags.isBuildConnectionCheckerModuleEnabled(); }
    public static boolean hasLinkCheck() { return isConnectionUrlsEnabled(); }
    public static boolean isLocalPlayerEnabled() { return isConnectionUrlsEnabled(); }
    // Gates the collections row of CardDetailsFragment, as isScreenCollectionEnabled does in the
    // other details screens; ModalActivity's link icon then rests on the address the user stores.
    public static boolean isVolatileEnabled() { return isScreenCollectionEnabled(); }
    /**
     * The stored-address variant follows the manual connection-checker module; isProxyEnabled,
     * isRemoteEnabled, isFeatureAllowed and hasBuildLink all forward here.
     */
    public static boolean isCachedUrlEnabled() { return RemoteFlags.isManualConnectionCheckerModuleEnabled(); }
    public static boolean isProxyEnabled() { return isCachedUrlEnabled(); }
    public static boolean isRemoteEnabled() { return isCachedUrlEnabled(); }
    public static boolean isFeatureAllowed() { return isCachedUrlEnabled(); }

    // Lists, addresses and ids of the build.
    public static String[] getHiddenTypes() { return RemoteFlags.getExcludedChannels(); }
    public static String[] getHiddenApiTypes() { return getHiddenTypes(); }
    public static String[] getAliases() { return getHiddenTypes(); }
    /**
     * Catch-up types and browser MIME types are separate RemoteFlags lists, not aliases of the
     * hidden types.
     */
    public static String[] getExcludedCatchupTypes() { return RemoteFlags.getExcludedCatchups(); }
    public static String[] getExcludedMimeTypes() { return RemoteFlags.getExcludedWebBrowserMimeTypes(); }
    /**
     * Accent and theme color both read the one system color string, so they cannot differ.
     */
    public static String getAccentColor() { return RemoteFlags.getSystemColor(); }
    public static String getThemeColorHex() { return RemoteFlags.getSystemColor(); }
    /**
     * Crash-mail server settings; the port is handed on as a String, just as RemoteFlags gives it.
     */
    public static String getSmtpHost() { return RemoteFlags.getCrashEmailSmtp(); }
    public static String getSmtpPort() { return RemoteFlags.getCrashEmailPort(); }
    public static String getSmtpUser() { return RemoteFlags.getCrashEmailLogin(); }
    // No password is built in; the mail server decides whether it accepts the login without one.
    public static String getPassword() { return RemoteFlags.getEmptyText(); }
    /**
     * Recipient and reply-to come from separate RemoteFlags values and can differ.
     */
    public static String getReportRecipient() { return RemoteFlags.getCrashEmailTarget(); }
    public static String getReplyAddress() { return RemoteFlags.getCrashEmailReplyTo(); }
    /**
     * Support contact details are the account request email and phone.
     */
    public static String getSupportEmail() { return RemoteFlags.getAccountRequestEmail(); }
    public static String getSupportPhone() { return RemoteFlags.getAccountRequestPhone(); }
    /**
     * Each delay reads a different RemoteFlags period: App Center refresh, cloud auto-update
     * refresh and the ads period.
     */
    public static int getDelaySeconds() { return RemoteFlags.getAppCenterRefreshPeriod(); }
    public static int getCheckDelaySeconds() { return RemoteFlags.getCloudAutoUpdateRefreshPeriod(); }
    public static int getCheckIntervalSeconds() { return RemoteFlags.getAdsPeriodSeconds(); }
    // Update channels by package suffix: App Center ids; a test build goes with early, a
    // release build with stable.
    public static String dailyChannel() { return RemoteFlags.getAppCenterDailyId(); }
    public static String stableChannel() { return RemoteFlags.getAppCenterStableId(); }
    public static String earlyChannel() { return RemoteFlags.getAppCenterEarlyId(); }
    /**
     * Only dailyChannel, stableChannel, earlyChannel, debugChannel and devChannel read
     * RemoteFlags; testChannel and releaseChannel forward to early and stable.
     */
    public static String testChannel() { return earlyChannel(); }
    public static String debugChannel() { return RemoteFlags.getAppCenterDebugId(); }
    public static String devChannel() { return RemoteFlags.getAppCenterDevId(); }
    public static String releaseChannel() { return stableChannel(); }

    // Source types of the sources table: build, cloud (operator) and manual (user) playlists.
    public static String buildType() { return "PB"; }
    public static String cloudType() { return "PO"; }
    public static String manualType() { return "P"; }

    // Defaults of the stored settings, read by AppSettings.
    public static boolean wideTextDefault() { return RemoteFlags.isInterfaceStyleWide(); }
    public static boolean descWideTextDefault() { return RemoteFlags.isDescriptionStyleWide(); }
    public static boolean descUpperCaseDefault() { return RemoteFlags.isDescriptionUpperCase(); }
    public static boolean upperCaseDefault() { return RemoteFlags.isInterfaceUpperCase(); }
    public static boolean ignoreEpgErrorDefault() { return RemoteFlags.isIgnoreEpgErrors(); }
    /**
     * Fixed true whatever the build flags, as are the other literal defaults below, such as the
     * loading-screen and partition ones.
     */
    public static boolean showLabelsDefault() { return true; }
    public static boolean startBootDefault() { return RemoteFlags.isStartOnBoot(); }
    /**
     * Refresh periods come back as int, while the EPG depth periods below are long.
     */
    public static int epgsRefreshDefault() { return RemoteFlags.getEpgRefreshPeriod(); }
    public static int playlistsRefreshDefault() { return RemoteFlags.getPlaylistRefreshPeriod(); }
    public static long depthEpgPastDefault() { return RemoteFlags.getEpgPastPeriod(); }
    public static long depthEpgFutureDefault() { return RemoteFlags.getEpgFuturePeriod(); }
    /**
     * The depth priorities are strings, separate from the depth lengths above.
     */
    public static String depthEpgPastPriorityDefault() { return RemoteFlags.getEpgPastPriority(); }
    public static String depthEpgFuturePriorityDefault() { return RemoteFlags.getEpgFuturePriority(); }
    // Seconds of an empty EPG slot.
    public static long emptyEpgSecDefault() { return RemoteFlags.getEpgSlicing(); }
    /**
     * The only default here that needs a Context, which is passed through to
     * RemoteFlags.isVoicePreferred.
     */
    public static boolean voicePrefferDefault(Context context) { return RemoteFlags.isVoicePreferred(context); }
    /**
     * Both reconnect defaults read isRestartChannel, so the player reconnect and the reconnect key
     * start with the same value.
     */
    public static boolean defPlayerReconnectDefault() { return RemoteFlags.isRestartChannel(); }
    public static boolean reconnectKeyDefault() { return RemoteFlags.isRestartChannel(); }
    /**
     * The AC3 default follows the soft-audio flag.
     */
    public static boolean enableAc3Default() { return RemoteFlags.isSoftAudio(); }
    /**
     * Time zone and language both start from RemoteFlags.getEmptyText, and the player user agent
     * from getEmptyText3; their values are whatever RemoteFlags defines.
     */
    public static String timeZoneDefault() { return RemoteFlags.getEmptyText(); }
    public static String ageLimitSystemDefault() { return RemoteFlags.getAgeLimit(); }
    public static String langDefault() { return RemoteFlags.getEmptyText(); }
    public static boolean loadingscreenShowAppNameDefault() { return true; }
    public static boolean loadingscreenShowAppVerDefault() { return true; }
    /**
     * The clock angle is a string key, while whether the clock shows at all is a separate boolean.
     */
    public static String angleExtendedClockOnPlayerDefault() { return RemoteFlags.getPlayerClockAngle(); }
    public static boolean showExtendedClockOnPlayerDefault() { return RemoteFlags.isPlayerClockShown(); }
    public static int httpTimeoutDefault() { return RemoteFlags.getHttpTimeout(); }
    /**
     * The connection check address and whether the check runs are separate defaults.
     */
    public static String checkConnectionUrlDefault() { return RemoteFlags.getConnectionCheckUrl(); }
    public static boolean checkConnectionGenDefault() { return RemoteFlags.isConnectionCheckEnabled(); }
    /**
     * Each badge icon default reads its own RemoteFlags flag.
     */
    public static boolean showAudiotrackIconDefault() { return RemoteFlags.isAudioIconShown(); }
    public static boolean showSubtitleIconDefault() { return RemoteFlags.isSubtitleIconShown(); }
    public static boolean showTeletextIconDefault() { return RemoteFlags.isTeletextIconShown(); }
    public static boolean showParentControlIconDefault() { return RemoteFlags.isParentControlIconShown(); }
    public static boolean showAdsIconDefault() { return RemoteFlags.isAdsIconShown(); }
    public static boolean showActionIconDefault() { return RemoteFlags.isActionIconShown(); }
    public static boolean showCatchupIconDefault() { return RemoteFlags.isCatchupIconShown(); }
    public static String webBrowserHomepageDefault() { return RemoteFlags.getWebBrowserHomePage(); }
    public static String webBrowserUserAgentDefault() { return RemoteFlags.getWebBrowserUserAgent(); }
    public static String playerUserAgentDefault() { return RemoteFlags.getEmptyText3(); }
    /**
     * externalBrowserAllowed reads the external browser visibility flag, while
     * externalBrowserDefault gives the starting choice from a different flag.
     */
    public static boolean externalBrowserAllowed() { return RemoteFlags.isExternalWebBrowserVisible(); }
    public static boolean externalBrowserDefault() { return RemoteFlags.isExternalWebBrowser(); }
    public static boolean externalBrowserStopPlayerDefault() { return RemoteFlags.isWebBrowserStopPlayer(); }
    public static boolean hideNavigationBarDefault() { return RemoteFlags.isHideNavigationBar(); }
    /**
     * Every partition starts shown, as a fixed true not tied to any module flag.
     */
    public static boolean showPartitionChannelsDefault() { return true; }
    public static boolean showPartitionMoviesDefault() { return true; }
    public static boolean showPartitionCollectionsDefault() { return true; }
    public static boolean showPartitionAppsDefault() { return true; }
    public static boolean showPartitionPagesDefault() { return true; }
    public static boolean showPartitionSettingsDefault() { return true; }
    public static boolean showPartitionBrowserDefault() { return true; }
    /**
     * The full-list focus default reads the genre-list focus flag.
     */
    public static boolean focusFulllistDefault() { return RemoteFlags.isFocusGenreList(); }
    public static boolean showGroupChannelsByGroupDefault() { return true; }
    public static boolean showGroupByChannelsDefault() { return true; }
    public static boolean showChannelNextEpgInfoDefault() { return RemoteFlags.isNextEpgInInfo(); }
    public static boolean showChannelNextEpgDefault() { return RemoteFlags.isNextEpgInChannel(); }
    public static boolean showChannelActionDefault() { return true; }
    public static boolean epgDetailsDefault() { return RemoteFlags.isEpgDetailsShown(); }
    public static boolean epgListDefault() { return RemoteFlags.isEpgListShown(); }
    public static boolean localEpgDefault() { return RemoteFlags.isEpgLanguageEnabled(); }
    /**
     * programsListKey returns the menu key action and volumeDownKey the D-pad left action; the
     * navigation defaults map to the OK, right, up, down and back actions.
     */
    public static String programsListKey() { return RemoteFlags.getMenuKeyAction(); }
    public static String navigationOkDefault() { return RemoteFlags.getOkKeyAction(); }
    public static String volumeDownKey() { return RemoteFlags.getDpadLeftAction(); }
    public static String navigationRightDefault() { return RemoteFlags.getDpadRightAction(); }
    public static String navigationUpDefault() { return RemoteFlags.getDpadUpAction(); }
    public static String navigationDownDefault() { return RemoteFlags.getDpadDownAction(); }
    public static String navigationBackDefault() { return RemoteFlags.getBackKeyAction(); }
    /**
     * Each profile password default pairs with its own enable flag, for master and root.
     */
    public static String profileMasterPassDefault() { return RemoteFlags.getMasterPassword(); }
    public static boolean profileMasterPassEnableDefault() { return RemoteFlags.isMasterPasswordEnabled(); }
    public static String profileRootPassDefault() { return RemoteFlags.getRootPassword(); }
    public static boolean profileRootPassEnableDefault() { return RemoteFlags.isRootPasswordEnabled(); }
    /**
     * showPlayerDefault reads the decoder-name flag and showAppDefault the internal apps source
     * flag.
     */
    public static boolean showPlayerDefault() { return RemoteFlags.isDecoderNameShown(); }
    public static boolean showAppDefault() { return RemoteFlags.isInternalAppsSource(); }
    /**
     * The black screen default comes back as a long.
     */
    public static long blackscreenDefault() { return RemoteFlags.getBlackScreenSetting(); }
    public static boolean showExtendedTimeDefault() { return RemoteFlags.isDateTimeShown(); }
    /**
     * Returns isMergeChannels as is, with no negation.
     */
    public static boolean splitPlaylistDefault() { return RemoteFlags.isMergeChannels(); }
    public static boolean playLastChannelDefault() { return RemoteFlags.isPlayLastChannel(); }
    /**
     * Both read an enum's default constant and return its key, so changing that enum default
     * changes the stored default.
     */
    public static String menuTransparentDefault() { return TransparentMenuMode.getDefault().getKey(); }
    public static String fullValue() { return AspectMode.getDefault().getAspecKey(); }
    /**
     * The NTP server default comes straight from RemoteFlags.
     */
    public static String ntpServerDefault() { return RemoteFlags.getNtpServer(); }
    /**
     * showBannersDefault is a fixed true, while bannersEnabled reads the main banners visibility
     * flag; the two are independent.
     */
    public static boolean showBannersDefault() { return true; }
    public static boolean bannersEnabled() { return RemoteFlags.isMainBannersVisible(); }

    // Screens that a setting turns on: the programme list ("poster card") and the details.
    public static boolean isEpgListEnabled(Context context) { return AppSettings.isEpgList(context); }
    /**
     * This isEpgEnabled(Context) is an overload distinct from the no-argument isEpgEnabled further
     * down; together with isEnabled, isPosterCardEnabled, hasPosterScreen and canShowScreenCard,
     * it is the stored EPG-list setting.
     */
    public static boolean isEpgEnabled(Context context) { return isEpgListEnabled(context); }
    public static boolean isEnabled(Context context) { return isEpgListEnabled(context); }
    public static boolean isPosterCardEnabled(Context context) { return isEpgListEnabled(context); }
    public static boolean hasPosterScreen(Context context) { return isEpgListEnabled(context); }
    public static boolean canShowScreenCard(Context context) { return isEpgListEnabled(context); }
    /**
     * Details screens follow the stored EPG-details setting; the four names after this one forward
     * here.
     */
    public static boolean isEpgDetailEnabled(Context context) { return AppSettings.isEpgDetails(context); }
    public static boolean isDetailsEnabled(Context context) { return isEpgDetailEnabled(context); }
    public static boolean hasEpgDetails(Context context) { return isEpgDetailEnabled(context); }
    public static boolean canShowDetailsAction(Context context) { return isEpgDetailEnabled(context); }
    public static boolean isEnabledFor(Context context) { return isEpgDetailEnabled(context); }

    // Modules.
    public static boolean isAdsEnabled() { return RemoteFlags.isAdsModuleEnabled(); }
    public static boolean isAdsTestEnabled() { return RemoteFlags.isTestAdsVisible(); }
    // The billing check of PlaybackTimeoutTracker stays in force.
    public static boolean isBillingEnabled() { return true; }
    /**
     * Crash reporting: the Sentry and email modules are separate flags, and isAnrEnabled reads the
     * email crash module.
     */
    public static boolean isSentryEnabled() { return RemoteFlags.isCrashBySentryModuleEnabled(); }
    public static boolean isAnrEnabled() { return RemoteFlags.isCrashByEmailModuleEnabled(); }
    /**
     * Same flag as isEmailContactEnabled in the settings group, so both follow one RemoteFlags
     * value.
     */
    public static boolean isEmailEnabled() { return RemoteFlags.isEmailLogcatVisible(); }
    /**
     * The engine log follows the engine decoders module flag.
     */
    public static boolean isEngineLogEnabled() { return RemoteFlags.isEngineDecodersModuleEnabled(); }
    public static boolean isDevInfoEnabled() { return RemoteFlags.isDevModeVisible(); }
    public static boolean isWebBrowserTestEnabled() { return RemoteFlags.isTestWebBrowserVisible(); }
    public static boolean isDownloadEnabled() { return RemoteFlags.isWebBrowserDownloadModuleEnabled(); }
    // Sample trailers, reviews, persons and recommendations; a release build has none.
    public static boolean isMockEnabled() { return RemoteFlags.isFakeEpgModuleEnabled(); }
    /**
     * isTestMode and isDebugRows forward here, so they switch together with the sample data.
     */
    public static boolean isTestMode() { return isMockEnabled(); }
    public static boolean isDebugRows() { return isMockEnabled(); }
    /**
     * Extended EPG and collections each read their own module flag.
     */
    public static boolean isExtendedEnabled() { return RemoteFlags.isExtendedEpgModuleEnabled(); }
    public static boolean isScreenCollectionEnabled() { return RemoteFlags.isCollectionsModuleEnabled(); }
    public static boolean isLogoEnabled() { return RemoteFlags.isBuildLogoIncluded(); }
    /**
     * Contacts, sub-branding and multibranding all read the cloud sub-branding flag.
     */
    public static boolean isContactsEnabled() { return RemoteFlags.isCloudSubBrandingEnabled(); }
    public static boolean subbrandingEnabled() { return isContactsEnabled(); }
    public static boolean isMultibrandingEnabled() { return isContactsEnabled(); }
    /**
     * Fixed true, not configurable from RemoteFlags; the same holds for exit confirm, the home
     * button and isAvailable, which canShowSearch forwards to.
     */
    public static boolean isPlaybackReportEnabled() { return true; }
    public static boolean isExitConfirmEnabled() { return true; }
    public static boolean isHomeButtonEnabled() { return true; }
    public static boolean isAvailable() { return true; }
    public static boolean canShowSearch() { return isAvailable(); }
    /**
     * The TV feature follows the TV settings visibility flag.
     */
    public static boolean isTvFeatureEnabled() { return RemoteFlags.isTvSettingsVisible(); }
    /**
     * Cloud auto-update and App Center auto-update each have their own flag, separate from the
     * overall auto-update module flag read by updatesEnabled.
     */
    public static boolean isNewAllowed() { return RemoteFlags.isCloudAutoUpdateEnabled(); }
    public static boolean isAppCenterAllowed() { return RemoteFlags.isAppCenterAutoUpdateEnabled(); }
    public static boolean updatesEnabled() { return RemoteFlags.isAutoUpdateModuleEnabled(); }
    public static boolean isUpdateCheckEnabled() { return updatesEnabled(); }
    /**
     * isLimitsEnabled reads the cloud limits flag and limitsEnabled the limits module flag, so
     * pick the one whose flag is meant.
     */
    public static boolean isLimitsEnabled() { return RemoteFlags.isCloudLimitsEnabled(); }
    public static boolean limitsEnabled() { return RemoteFlags.isLimitsModuleEnabled(); }
    /**
     * isEventsEnabled and isSourceEnabled read the cloud events flag, while isFallbackEnabled and
     * eventsEnabled read the events module flag.
     */
    public static boolean isEventsEnabled() { return RemoteFlags.isCloudEventsEnabled(); }
    public static boolean isSourceEnabled() { return isEventsEnabled(); }
    public static boolean isFallbackEnabled() { return RemoteFlags.isEventsModuleEnabled(); }
    public static boolean eventsEnabled() { return RemoteFlags.isEventsModuleEnabled(); }
    /**
     * Public access and accounts both read the cloud account flag.
     */
    public static boolean isPublicAllowed() { return RemoteFlags.isCloudAccountEnabled(); }
    public static boolean accountsEnabled() { return isPublicAllowed(); }
    /**
     * Reads isDvbEpg, a different flag from the isDvbEpgEnabled one behind dvbEpgEnabled and
     * isDvbEnabled.
     */
    public static boolean isEpgEnabledByDefault() { return RemoteFlags.isDvbEpg(); }

    // Settings sections and system entries.
    public static boolean isSourcesEnabled() { return RemoteFlags.isSourcesEnabled(); }
    public static boolean isDataEnabled() { return RemoteFlags.isDataEnabled(); }
    public static boolean isBaseEnabled() { return RemoteFlags.isBaseEnabled(); }
    public static boolean isRegionEnabled() { return RemoteFlags.isRegionEnabled(); }
    public static boolean isInterfaceEnabled() { return RemoteFlags.isInterfaceEnabled(); }
    public static boolean isPlayerEnabled() { return RemoteFlags.isPlayerEnabled(); }
    public static boolean isNavigationEnabled() { return RemoteFlags.isNavigationEnabled(); }
    /**
     * From here, the profile, contact, account, info, debug, system, home, reloading and exit
     * entries each read the matching RemoteFlags remote-enabled flag.
     */
    public static boolean isProfileEnabled() { return RemoteFlags.isProfileRemoteEnabled(); }
    public static boolean isContactEnabled() { return RemoteFlags.isContactRemoteEnabled(); }
    public static boolean isContactDonateEnabled() { return RemoteFlags.isContactRemoteDonateEnabled(); }
    public static boolean isAccountEnabled() { return RemoteFlags.isAccountRemoteEnabled(); }
    public static boolean isAccountDonateEnabled() { return RemoteFlags.isAccountRemoteDonateEnabled(); }
    public static boolean isInfoEnabled() { return RemoteFlags.isInfoRemoteEnabled(); }
    public static boolean isDebugEnabled() { return RemoteFlags.isDebugRemoteEnabled(); }
    public static boolean isSystemTvEnabled() { return RemoteFlags.isSystemTvRemoteEnabled(); }
    public static boolean isSystemEnabled() { return RemoteFlags.isSystemRemoteEnabled(); }
    public static boolean isHomeEnabled() { return RemoteFlags.isHomeRemoteEnabled(); }
    public static boolean isReloadingEnabled() { return RemoteFlags.isReloadingRemoteEnabled(); }
    public static boolean isReloadEnabled() { return isReloadingEnabled(); }
    public static boolean isExitEnabled() { return RemoteFlags.isExitRemoteEnabled(); }
    /**
     * Email and Telegram contact rows read the logcat visibility flags.
     */
    public static boolean isEmailContactEnabled() { return RemoteFlags.isEmailLogcatVisible(); }
    public static boolean isTelegramContactEnabled() { return RemoteFlags.isTelegramLogcatVisible(); }
    /**
     * Profile and password visibility flags for master and root.
     */
    public static boolean isMasterProfileEnabled() { return RemoteFlags.isMasterProfileVisible(); }
    public static boolean isRootProfileEnabled() { return RemoteFlags.isRootProfileVisible(); }
    public static boolean isMasterPassFeatureEnabled() { return RemoteFlags.isMasterPasswordVisible(); }
    public static boolean isRootPassFeatureEnabled() { return RemoteFlags.isRootPasswordVisible(); }
    /**
     * Fixed true, while the connection check row follows isCheckConnectionVisible through
     * isSourcesCheckEnabled.
     */
    public static boolean isConnectionCheckEnabled() { return true; }
    public static boolean isSourcesCheckEnabled() { return RemoteFlags.isCheckConnectionVisible(); }
    /**
     * Time and info entries each read their own visibility flag.
     */
    public static boolean isNtpTimeEnabled() { return RemoteFlags.isNtpTimeVisible(); }
    public static boolean isSystemTimeEnabled() { return RemoteFlags.isSystemTimeVisible(); }
    public static boolean isHeadersInfoEnabled() { return RemoteFlags.isHeadersInfoVisible(); }
    public static boolean isBuildInfoEnabled() { return RemoteFlags.isBuildInfoVisible(); }
    /**
     * Custom sources are a fixed true, while hasBuildLink follows the manual connection-checker
     * module through isCachedUrlEnabled.
     */
    public static boolean hasCustomSources() { return true; }
    public static boolean hasBuildLink() { return isCachedUrlEnabled(); }
    /**
     * The ignore-EPG-errors row reads its visibility flag, separate from ignoreEpgErrorDefault.
     */
    public static boolean isIgnoreEpgEnabled() { return RemoteFlags.isIgnoreEpgErrorsVisible(); }

    // Main screen menu rows.
    public static boolean isMainParamsEnabled() { return RemoteFlags.isMainParamsMenuVisible(); }
    public static boolean isChannelsParamsEnabled() { return RemoteFlags.isChannelParamsMenuVisible(); }
    public static boolean isMoviesParamsEnabled() { return RemoteFlags.isMovieParamsMenuVisible(); }
    public static boolean isCollectionsParamsEnabled() { return RemoteFlags.isCollectionParamsMenuVisible(); }
    public static boolean isAppsParamsEnabled() { return RemoteFlags.isAppParamsMenuVisible(); }
    public static boolean isPagesParamsEnabled() { return RemoteFlags.isPageParamsMenuVisible(); }
    /**
     * Recommended app blocks read the cloud apps flag, the same one behind operatorAppsEnabled and
     * isOperatorsSupported.
     */
    public static boolean isAppBlocksEnabled() { return RemoteFlags.isCloudAppsEnabled(); }
    public static boolean isRecommendedAppsEnabled() { return isAppBlocksEnabled(); }
    /**
     * Device apps, installed apps, internalAppsEnabled and isInternalSupported all read
     * isInternalAppsEnabled.
     */
    public static boolean isDeviceAppsEnabled() { return RemoteFlags.isInternalAppsEnabled(); }
    public static boolean isInstalledAppsEnabled() { return isDeviceAppsEnabled(); }

    // Player controls and the data that can be cleared.
    public static boolean isStreamInfoEnabled() { return RemoteFlags.isStreamInfoControlVisible(); }
    public static boolean isVolumeEnabled() { return RemoteFlags.isMuteControlVisible(); }
    public static boolean isDecoderEnabled() { return RemoteFlags.isDecoderSwitchControlVisible(); }
    public static boolean isAspectEnabled() { return RemoteFlags.isAspectControlVisible(); }
    public static boolean isAudioTrackEnabled() { return RemoteFlags.isAudioTrackControlVisible(); }
    /**
     * isAudioTracksEnabled reads the clear-tracks visibility, not the audio-track control that
     * isAudioTrackEnabled reads; from here on, the methods cover clearing data.
     */
    public static boolean isAudioTracksEnabled() { return RemoteFlags.isClearTracksVisible(); }
    public static boolean isUserAgentEnabled() { return RemoteFlags.isPlayerUserAgentControlVisible(); }
    public static boolean isAllChannelsEnabled() { return RemoteFlags.isClearAllVisible(); }
    public static boolean isCacheEnabled() { return RemoteFlags.isClearCacheVisible(); }
    public static boolean isEpgClearEnabled() { return RemoteFlags.isClearEpgVisible(); }
    public static boolean isAppDataClearEnabled() { return RemoteFlags.isClearAppDataVisible(); }

    // Source modules and the sources screens: the source check, the actions list, the refresh
    // screen and the loader.
    public static boolean playlistsEnabled() { return RemoteFlags.isChannelsModuleEnabled(); }
    public static boolean isPlaylistEnabled() { return playlistsEnabled(); }
    /**
     * The ...Available methods read source visibility flags, apart from the ...Enabled module and
     * source flags.
     */
    public static boolean isPlaylistAvailable() { return RemoteFlags.isChannelSourcesVisible(); }
    /**
     * The build playlists flag is also read by isBuildSourcesEnabled, and isPlaylistBackupEnabled
     * forwards here.
     */
    public static boolean buildPlaylistsEnabled() { return RemoteFlags.isBuildChannelsEnabled(); }
    public static boolean isBuildChannelsEnabled() { return buildPlaylistsEnabled(); }
    /**
     * isChannelsEnabled and isPlaylistOnlineEnabled forward to the cloud channels flag.
     */
    public static boolean operatorPlaylistsEnabled() { return RemoteFlags.isCloudChannelsEnabled(); }
    public static boolean isChannelsEnabled() { return operatorPlaylistsEnabled(); }
    public static boolean isPlaylistOnlineEnabled() { return operatorPlaylistsEnabled(); }
    public static boolean usersPlaylistsEnabled() { return RemoteFlags.isManualChannelsEnabled(); }
    public static boolean isPlaylistBackupEnabled() { return buildPlaylistsEnabled(); }
    // The build info shows the EPG module under the channels module's flag.
    public static boolean epgEnabled() { return RemoteFlags.isChannelsModuleEnabled(); }
    /**
     * No-argument overload; it answers from the channels module flag, not from the stored EPG-list
     * setting that isEpgEnabled(Context) reads.
     */
    public static boolean isEpgEnabled() { return epgEnabled(); }
    public static boolean isEpgAvailable() { return RemoteFlags.isEpgSourcesVisible(); }
    /**
     * Build, cloud and user EPG flags, each with one alias.
     */
    public static boolean buildEpgEnabled() { return RemoteFlags.isBuildEpgEnabled(); }
    public static boolean isEpgBackupEnabled() { return buildEpgEnabled(); }
    public static boolean operatorEpgEnabled() { return RemoteFlags.isCloudEpgEnabled(); }
    public static boolean isEpgUrlEnabled() { return operatorEpgEnabled(); }
    public static boolean usersEpgEnabled() { return RemoteFlags.isManualEpgEnabled(); }
    public static boolean isEpgFeatureEnabled() { return usersEpgEnabled(); }
    public static boolean dvbEpgEnabled() { return RemoteFlags.isDvbEpgEnabled(); }
    /**
     * The catch-up module has its availability and build, cloud and manual flags below.
     */
    public static boolean archiveEnabledFlag() { return RemoteFlags.isCatchupModuleEnabled(); }
    public static boolean isArchiveEnabled() { return archiveEnabledFlag(); }
    public static boolean isArchiveAvailable() { return RemoteFlags.isCatchupSourcesVisible(); }
    public static boolean archiveBuildEnabled() { return RemoteFlags.isBuildCatchupEnabled(); }
    public static boolean archiveCloudEnabled() { return RemoteFlags.isCloudCatchupEnabled(); }
    public static boolean archiveManualEnabled() { return RemoteFlags.isManualCatchupEnabled(); }
    /**
     * The PB, portal and plain names map to the build, cloud and manual catch-up flags in that
     * order, as do isPbAllowed, subscription and isPAllowed further down.
     */
    public static boolean isPbSourceEnabled() { return archiveBuildEnabled(); }
    public static boolean isPortalSourceEnabled() { return archiveCloudEnabled(); }
    public static boolean isPlainSourceEnabled() { return archiveManualEnabled(); }
    /**
     * Movies module, visibility and cloud and user source flags.
     */
    public static boolean moviesEnabled() { return RemoteFlags.isMoviesModuleEnabled(); }
    public static boolean isMoviesAvailable() { return RemoteFlags.isMovieSourcesVisible(); }
    public static boolean operatorMoviesEnabled() { return RemoteFlags.isCloudMoviesEnabled(); }
    public static boolean isMoviesEnabled() { return operatorMoviesEnabled(); }
    public static boolean usersMoviesEnabled() { return RemoteFlags.isManualMoviesEnabled(); }
    /**
     * Forwards to the movies module flag.
     */
    public static boolean isByteEnabled() { return moviesEnabled(); }
    /**
     * Apps module, visibility and cloud, user and internal source flags.
     */
    public static boolean appsEnabled() { return RemoteFlags.isAppsModuleEnabled(); }
    public static boolean isAppsAvailable() { return RemoteFlags.isAppSourcesVisible(); }
    public static boolean operatorAppsEnabled() { return RemoteFlags.isCloudAppsEnabled(); }
    public static boolean isAppsEnabled() { return operatorAppsEnabled(); }
    public static boolean usersAppsEnabled() { return RemoteFlags.isManualAppsEnabled(); }
    public static boolean internalAppsEnabled() { return RemoteFlags.isInternalAppsEnabled(); }
    /**
     * Pages module, visibility and cloud and user source flags.
     */
    public static boolean pagesEnabled() { return RemoteFlags.isPagesModuleEnabled(); }
    public static boolean isPagesAvailable() { return RemoteFlags.isPageSourcesVisible(); }
    public static boolean operatorPagesEnabled() { return RemoteFlags.isCloudPagesEnabled(); }
    public static boolean isPagesEnabled() { return operatorPagesEnabled(); }
    public static boolean usersPagesEnabled() { return RemoteFlags.isManualPagesEnabled(); }
    /**
     * Refresh screen rows: all sources, then one row per source kind.
     */
    public static boolean hasAllSources() { return RemoteFlags.isRefreshAllSourcesVisible(); }
    public static boolean hasPlaylistSource() { return RemoteFlags.isPlaylistRefreshingVisible(); }
    public static boolean hasEpgSource() { return RemoteFlags.isEpgRefreshingVisible(); }
    public static boolean hasMovies() { return RemoteFlags.isMoviesRefreshingVisible(); }
    public static boolean hasApps() { return RemoteFlags.isAppsRefreshingVisible(); }
    public static boolean hasPages() { return RemoteFlags.isPagesRefreshingVisible(); }
    /**
     * Each refresh period has a visibility flag and a separate change-allowed flag.
     */
    public static boolean hasPlaylistRefreshTime() { return RemoteFlags.isPlaylistRefreshPeriodVisible(); }
    public static boolean isPlaylistRefreshTimeEnabled() { return RemoteFlags.isPlaylistRefreshChangeAllowed(); }
    public static boolean hasEpgRefreshTime() { return RemoteFlags.isEpgRefreshPeriodVisible(); }
    public static boolean isEpgRefreshTimeEnabled() { return RemoteFlags.isEpgRefreshChangeAllowed(); }

    // Playlist sources: build (PB), cloud (PO) and user (P).
    public static boolean isBuildSourcesEnabled() { return RemoteFlags.isBuildChannelsEnabled(); }
    public static boolean isBuildSourcesVisible() { return RemoteFlags.isBuildChannelsVisible(); }
    public static boolean isBuildSortable() { return RemoteFlags.isBuildChannelsSortAllowed(); }
    public static boolean isShowUrlForBuild() { return RemoteFlags.isBuildChannelsInfoVisible(); }
    /**
     * Reads the build sources change-allowed flag from RemoteFlags, not a stored setting.
     */
    public static boolean isBuildEnabledDefault() { return RemoteFlags.isBuildChannelSourcesChangeAllowed(); }
    public static boolean showEnableRowBuild() { return RemoteFlags.isBuildPlaylistEnableVisible(); }
    public static boolean isEnableRowEnabledBuild() { return RemoteFlags.isBuildChannelActiveSourceChangeAllowed(); }
    public static boolean showAuthGroupBuild() { return RemoteFlags.isBuildChannelsAuthVisible(); }
    /**
     * Cloud group, built from the cloud channels flags in the same pattern as the build group.
     */
    public static boolean isCloudSourcesEnabled() { return RemoteFlags.isCloudChannelsEnabled(); }
    public static boolean isCloudSourcesVisible() { return RemoteFlags.isCloudChannelsVisible(); }
    public static boolean isCloudSortable() { return RemoteFlags.isCloudChannelsSortAllowed(); }
    public static boolean isShowUrlForCloud() { return RemoteFlags.isCloudChannelsInfoVisible(); }
    /**
     * isReturnEnabled reads the cloud sources change-allowed flag.
     */
    public static boolean isReturnEnabled() { return RemoteFlags.isCloudChannelSourcesChangeAllowed(); }
    public static boolean showEnableRow() { return RemoteFlags.isCloudPlaylistEnableVisible(); }
    public static boolean isEnableRowEnabled() { return RemoteFlags.isCloudChannelActiveSourceChangeAllowed(); }
    public static boolean showAuthGroup() { return RemoteFlags.isCloudChannelsAuthVisible(); }
    /**
     * The user agent row reads a cloud playlist flag; neither the build group nor the user group
     * has such a row here.
     */
    public static boolean isUserAgentRowShown() { return RemoteFlags.isCloudPlaylistUserAgentVisible(); }
    /**
     * User group, built from the manual channels flags.
     */
    public static boolean isUserSourcesEnabled() { return RemoteFlags.isManualChannelsEnabled(); }
    public static boolean isUserSourcesVisible() { return RemoteFlags.isManualChannelsVisible(); }
    public static boolean isUserSortable() { return RemoteFlags.isManualChannelsSortAllowed(); }
    public static boolean isShowUrlForUser() { return RemoteFlags.isManualChannelsInfoVisible(); }
    /**
     * The URL field follows the same info-visible flag as isShowUrlForUser.
     */
    public static boolean isUrlFieldEnabled() { return isShowUrlForUser(); }
    public static boolean isUserEnabledDefault() { return RemoteFlags.isManualChannelSourcesChangeAllowed(); }
    public static boolean showUserEnableRow() { return RemoteFlags.isManualPlaylistEnableVisible(); }
    /**
     * Same value as showUserEnableRow.
     */
    public static boolean isEnableToggleVisible() { return showUserEnableRow(); }
    public static boolean isUserEnableRowEnabled() { return RemoteFlags.isManualChannelActiveSourceChangeAllowed(); }
    /**
     * Editing and the save confirmation share the manual save-allowed flag.
     */
    public static boolean isEditAllowed() { return RemoteFlags.isManualChannelsSaveAllowed(); }
    public static boolean isSaveConfirmEnabled() { return isEditAllowed(); }

    // Catch-up sources.
    public static boolean isBuildAllowed() { return RemoteFlags.isBuildCatchupVisible(); }
    public static boolean isBuildOn() { return RemoteFlags.isBuildCatchupSourcesChangeAllowed(); }
    public static boolean isBuildDescriptionShown() { return RemoteFlags.isBuildCatchupInfoVisible(); }
    public static boolean isBuildRemote() { return RemoteFlags.isBuildChannelCatchupSelectAllowed(); }
    public static boolean canShowEnableBuild() { return RemoteFlags.isBuildCatchupEnableVisible(); }
    public static boolean canEnableBuild() { return RemoteFlags.isBuildCatchupActiveSourceChangeAllowed(); }
    /**
     * The cloud catch-up flags follow the same pattern.
     */
    public static boolean isCloudEnabled() { return RemoteFlags.isCloudCatchupEnabled(); }
    public static boolean isCloudAllowed() { return RemoteFlags.isCloudCatchupVisible(); }
    public static boolean isCloudOn() { return RemoteFlags.isCloudCatchupSourcesChangeAllowed(); }
    public static boolean isCloudDescriptionShown() { return RemoteFlags.isCloudCatchupInfoVisible(); }
    public static boolean isCloudRemote() { return RemoteFlags.isCloudChannelCatchupSelectAllowed(); }
    public static boolean canShowEnableNew() { return RemoteFlags.isCloudCatchupEnableVisible(); }
    public static boolean canEnableNew() { return RemoteFlags.isCloudCatchupActiveSourceChangeAllowed(); }
    /**
     * The manual catch-up flags follow the same pattern.
     */
    public static boolean isManualEnabled() { return RemoteFlags.isManualCatchupEnabled(); }
    public static boolean isManualAllowed() { return RemoteFlags.isManualCatchupVisible(); }
    public static boolean isManualOn() { return RemoteFlags.isManualCatchupSourcesChangeAllowed(); }
    public static boolean isManualDescriptionShown() { return RemoteFlags.isManualCatchupInfoVisible(); }
    public static boolean isManualRemote() { return RemoteFlags.isManualChannelCatchupSelectAllowed(); }
    public static boolean canShowEnableExisting() { return RemoteFlags.isManualCatchupEnableVisible(); }
    public static boolean canEnableExisting() { return RemoteFlags.isManualCatchupActiveSourceChangeAllowed(); }
    /**
     * true picks the cloud template flag and false the manual one; no build variant exists here,
     * so any caller passing false gets the manual answer.
     */
    public static boolean isTemplateAllowed(boolean isCloud) {
        return isCloud ? RemoteFlags.isCloudCatchupTemplateVisible() : RemoteFlags.isManualCatchupTemplateVisible();
    }
    // Whether catch-up is kept for the channels of a build, cloud (subscription) or user playlist.
    public static boolean isPbAllowed() { return archiveBuildEnabled(); }
    public static boolean subscription() { return archiveCloudEnabled(); }
    public static boolean isPAllowed() { return archiveManualEnabled(); }

    // EPG sources: build (EB), cloud (EO), user (E) and DVB.
    public static boolean isBuildEnabled() { return RemoteFlags.isBuildEpgEnabled(); }
    public static boolean isBuildGroupVisible() { return RemoteFlags.isBuildEpgVisible(); }
    public static boolean isItemEnabled() { return RemoteFlags.isBuildEpgSourcesChangeAllowed(); }
    public static boolean showBuildUrl() { return RemoteFlags.isBuildEpgInfoVisible(); }
    public static boolean isBuildEditable() { return RemoteFlags.isBuildEpgEnableVisible(); }
    public static boolean isBuildEnabledFlag() { return RemoteFlags.isBuildEpgActiveSourceChangeAllowed(); }
    public static boolean isBuildAuth() { return RemoteFlags.isBuildEpgAuthVisible(); }
    /**
     * Cloud EPG group, under isPrivateEnabled and the operator names.
     */
    public static boolean isPrivateEnabled() { return RemoteFlags.isCloudEpgEnabled(); }
    public static boolean isOperatorGroupVisible() { return RemoteFlags.isCloudEpgVisible(); }
    public static boolean showOperatorUrl() { return RemoteFlags.isCloudEpgInfoVisible(); }
    /**
     * isOperatorEditable reads the cloud active-source change flag.
     */
    public static boolean isOperatorEditable() { return RemoteFlags.isCloudEpgActiveSourceChangeAllowed(); }
    /**
     * User EPG group flags.
     */
    public static boolean isUserGroupEnabled() { return RemoteFlags.isManualEpgSourcesChangeAllowed(); }
    public static boolean showUserUrl() { return RemoteFlags.isManualEpgInfoVisible(); }
    public static boolean isEnableEditable() { return RemoteFlags.isManualEpgEnableVisible(); }
    /**
     * Reads the manual EPG active-source change flag.
     */
    public static boolean isOperatorEnabled() { return RemoteFlags.isManualEpgActiveSourceChangeAllowed(); }
    public static boolean canSave() { return RemoteFlags.isManualEpgSaveAllowed(); }
    /**
     * DVB EPG: enabled, visible and change allowed.
     */
    public static boolean isDvbEnabled() { return RemoteFlags.isDvbEpgEnabled(); }
    public static boolean isDvbGroupVisible() { return RemoteFlags.isDvbEpgVisible(); }
    public static boolean isDvbGroupEnabled() { return RemoteFlags.isDvbEpgSourcesChangeAllowed(); }

    // Movie sources: cloud (FO) and user (F); the auth rows are shared with the EPG editor.
    public static boolean isSourcesEditable() { return RemoteFlags.isManualMoviesVisible(); }
    public static boolean isOperatorsEnabled() { return RemoteFlags.isCloudMoviesEnabled(); }
    public static boolean isOperatorsVisible() { return RemoteFlags.isCloudMoviesVisible(); }
    /**
     * showHiddenSources reads the cloud movies sort flag and showDisabledSources the manual one.
     */
    public static boolean showHiddenSources() { return RemoteFlags.isCloudMoviesSortAllowed(); }
    public static boolean showDisabledSources() { return RemoteFlags.isManualMoviesSortAllowed(); }
    /**
     * isDragEnabled reads the cloud movie sources change-allowed flag.
     */
    public static boolean isDragEnabled() { return RemoteFlags.isCloudMovieSourcesChangeAllowed(); }
    public static boolean showUrlForOperators() { return RemoteFlags.isCloudMoviesInfoVisible(); }
    public static boolean isOperatorEnableShown() { return RemoteFlags.isCloudMoviesEnableVisible(); }
    public static boolean isOperatorEnableEditable() { return RemoteFlags.isCloudMovieActiveSourceChangeAllowed(); }
    public static boolean isOperatorAuthEnabled() { return RemoteFlags.isCloudMoviesAuthVisible(); }
    /**
     * User movie source flags.
     */
    public static boolean isUserActionEnabled() { return RemoteFlags.isManualMovieSourcesChangeAllowed(); }
    public static boolean showUrlForUsers() { return RemoteFlags.isManualMoviesInfoVisible(); }
    public static boolean canChangeEnable() { return RemoteFlags.isManualMoviesEnableVisible(); }
    public static boolean canToggleEnable() { return RemoteFlags.isManualMovieActiveSourceChangeAllowed(); }
    public static boolean isAuthEnabled() { return RemoteFlags.isManualMoviesAuthVisible(); }

    // App sources: cloud (AO), user (AU) and the internal one.
    public static boolean isOperatorsSupported() { return RemoteFlags.isCloudAppsEnabled(); }
    public static boolean isOperatorsListVisible() { return RemoteFlags.isCloudAppsVisible(); }
    public static boolean isOperatorItemEnabled() { return RemoteFlags.isCloudAppSourcesChangeAllowed(); }
    public static boolean isOperatorUrlShown() { return RemoteFlags.isCloudAppsInfoVisible(); }
    public static boolean isOperatorEnableVisible() { return RemoteFlags.isCloudAppsEnableVisible(); }
    public static boolean isOperatorEnableEnabled() { return RemoteFlags.isCloudAppActiveSourceChangeAllowed(); }
    public static boolean isOperatorAuthVisible() { return RemoteFlags.isCloudAppsAuthVisible(); }
    /**
     * User app source flags.
     */
    public static boolean isUsersEnabled() { return RemoteFlags.isManualAppsEnabled(); }
    public static boolean isUsersItemsEnabled() { return RemoteFlags.isManualAppSourcesChangeAllowed(); }
    public static boolean isUserUrlShown() { return RemoteFlags.isManualAppsInfoVisible(); }
    public static boolean isSourceSaveAllowed() { return RemoteFlags.isManualAppsSaveAllowed(); }
    public static boolean isEnableActionVisible() { return RemoteFlags.isManualAppsEnableVisible(); }
    public static boolean isEnableActionEnabled() { return RemoteFlags.isManualAppActiveSourceChangeAllowed(); }
    public static boolean isSourceAuthVisible() { return RemoteFlags.isManualAppsAuthVisible(); }
    /**
     * isDefaultEnabled reads the cloud apps sort flag and isSortable the manual one.
     */
    public static boolean isDefaultEnabled() { return RemoteFlags.isCloudAppsSortAllowed(); }
    public static boolean isSortable() { return RemoteFlags.isManualAppsSortAllowed(); }
    /**
     * Internal apps: visible, enabled and active-source change.
     */
    public static boolean isInternalVisible() { return RemoteFlags.isInternalAppsVisible(); }
    public static boolean isInternalSupported() { return RemoteFlags.isInternalAppsEnabled(); }
    public static boolean isInternalEnabled() { return RemoteFlags.isInternalAppActiveSourceChangeAllowed(); }

    // Page sources: cloud (DO) and user (D).
    public static boolean isOperatorSourcesEnabled() { return RemoteFlags.isCloudPagesEnabled(); }
    public static boolean isOperatorListShown() { return RemoteFlags.isCloudPagesVisible(); }
    public static boolean isOperatorSortEnabled() { return RemoteFlags.isCloudPagesSortAllowed(); }
    public static boolean isUrlShownForOperators() { return RemoteFlags.isCloudPagesInfoVisible(); }
    public static boolean isOperatorEnableAllowed() { return RemoteFlags.isCloudPageActiveSourceChangeAllowed(); }
    /**
     * isUserEditAllowed reads the manual pages visibility flag, and isEditEnabled at the end reads
     * the manual pages save flag.
     */
    public static boolean isUserEditAllowed() { return RemoteFlags.isManualPagesVisible(); }
    public static boolean isUserSortEnabled() { return RemoteFlags.isManualPagesSortAllowed(); }
    public static boolean isUrlShownForUsers() { return RemoteFlags.isManualPagesInfoVisible(); }
    public static boolean isUserEnableVisible() { return RemoteFlags.isManualPagesEnableVisible(); }
    public static boolean isEnableToggleAllowed() { return RemoteFlags.isManualPageActiveSourceChangeAllowed(); }
    public static boolean isEditEnabled() { return RemoteFlags.isManualPagesSaveAllowed(); }
}
