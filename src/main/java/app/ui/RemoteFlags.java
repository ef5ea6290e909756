/*
 * Answers the app's build-time configuration questions through static methods. These cover which
 * settings sections, modules, player engines and controls exist, the defaults of stored settings,
 * whether each setting may be seen or changed, and the list URLs, mail, colour and id strings.
 * Nearly every answer is a literal or a delegation to another method here, so one base method can
 * move many public answers at once; for example, isFlag299 decides the collections partition,
 * module and menu rows together. The only run-time inputs are DeviceInfo queries, the arrays held
 * in ServerLists and the value last posted to StateLiveData. No fields are declared, so no state
 * is kept and the methods may be called in any order.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

/**
 * These suppressions only quiet inspection warnings about constant results, unused members and
 * if-chains; removing them changes no behaviour.
 */
@SuppressWarnings({"ConstantConditions", "unused", "IfCanBeSwitch", "SimplifiableIfStatement"})
public class RemoteFlags {

    // Both operands are constant false (isFlag051 and isFlag186), so the OR evaluates both and
    // returns false; flipping either base flag to true makes this true.
    public static boolean isFlag001() {
        return isFlag051() || isFlag186();
    }

	// The literal starts with a scheme rather than "/", so resolveUrl hands it back unchanged and
	// no prefix is added; getDealsUrl exposes this same string.
	public static String getPageListUrl () { return resolveUrl("http://lists.example/serv_list_page.txt?dl=1"); }

    // Calls DeviceInfo on every invocation and caches nothing, so the answer follows whatever
    // DeviceInfo reports at that moment.
    public static boolean isFlag002() {
        return DeviceInfo.isDeviceInfoAvailable();
    }

	// Unlike the other ServerLists getters, this one is wrapped in a try block whose fallback is
	// null, so callers should be ready for a null array.
	public static String[] getPurchaseList() {try{return ServerLists.purchaseList;}catch(Exception ignore){}return null;}

	// Absolute URL passed through resolveUrl unchanged; getSubBrandingUrl returns it under its
	// build-info name.
	public static String getMultibrandingPageUrl () { return resolveUrl("http://lists.example/serv_list_multibranding.txt?dl=1"); }

    // Delegates to isFlag204, a constant true, so this is true; isFlag004, isFlag021 and isFlag022
    // follow the same base flag and change together with it.
    public static boolean isFlag003() {
        return isFlag204();
    }

    // Backs isReferenceVisible and, through it, isInfoRemoteEnabled: the chain is isFlag004, then
    // isFlag204, then true.
    public static boolean isFlag004() {
        return isFlag204();
    }

	// Returned by getAccountUrl; resolveUrl leaves it as it is because it does not begin with a
	// slash.
	public static String getAccountPageUrl () { return resolveUrl("http://lists.example/serv_list_account.txt?dl=1"); }

    // Follows isFlag275, which is true, and backs isSourcesSettingsVisible and isSourcesEnabled.
    public static boolean isFlag005() {
        return isFlag275();
    }

    // isFlag368 is true, so the OR short-circuits and isFlag292 is never called. The result, true,
    // backs the account section through isAccountVisible, and isFlag292 would decide only if
    // isFlag368 turned false.
    public static boolean isFlag006() {
        return isFlag368() || isFlag292();
    }

	// Returned as getMoviesUrl.
	public static String getMoviePageUrl () { return resolveUrl("http://lists.example/serv_list_movie.txt?dl=1"); }

    // ORs the same DeviceInfo query with itself. The second call runs only when the first returns
    // false, so the result equals that query's answer. This value backs isProfileSettingsVisible.
    public static boolean isFlag007() {
        return DeviceInfo.isDeviceInfoAvailable() || DeviceInfo.isDeviceInfoAvailable();
    }

	// Returns the ServerLists field itself, not a copy, so a caller that writes into the array
	// changes it for every other reader, including getUpdateUrls, which returns this same
	// reference.
	public static String[] getMainList() {return ServerLists.mainList;}

	// Same direct-field pattern as getMainList, with no try block around the read.
	public static String[] getSecondaryList() {return ServerLists.secondaryList;}

	// Returned as getPlaylistUrl; like every list URL here it starts with a scheme, so resolveUrl
	// never adds the prefix to it.
	public static String getChannelPageUrl () { return resolveUrl("http://lists.example/serv_list_channel.txt?dl=1"); }

    // isFlag342 is true, so isFlag067 is never reached and the result is true; isFlag020,
    // isFlag023 and isFlag024 share the same base flag.
    public static boolean isFlag008() {
        return isFlag342() || isFlag067();
    }

    // isFlag363 is true, so the OR stops there and isFlag165 is not called.
    public static boolean isFlag009() {
        return isFlag363() || isFlag165();
    }

	// Reads the current LiveData value once rather than observing it. A caller sees the state last
	// posted and must call again after it changes. The feature is the voice search limit that
	// LimitsLoader registers for this device: true while that limit disables voice search.
	public static boolean isFeatureEnabled(){
		// A null value here falls through both checks to the final false, so callers get an answer
		// even when no state is available.
		final PositionedItem configState = StateLiveData.getInstance().getValue();
		if(configState != null){
			// The chain reads listener and then voiceSearchRule; a state without a rule is treated
			// the same as no state at all.
			final VoiceSearchRule enabledFeature = configState.listener.voiceSearchRule;
			if(enabledFeature != null){
				// The result is the rule's own flag, so a rule that exists but is not disabled
				// yields false, the same answer as having no rule.
				return enabledFeature.disabled;
			}
		}
		// Reached when there is no state or no rule. isFeatureDisabled then returns true, and
		// isVoicePreferred lets a TV device prefer voice search.
		return false;
	}

    // Asks DeviceInfo anew on each call, like isFlag002 and isFlag014, so these three can differ
    // between devices but always agree with each other at one moment.
    public static boolean isFlag010() {
        return DeviceInfo.isDeviceInfoAvailable();
    }

    public static boolean isFlag011() {
        DeviceInfo.isDeviceInfoAvailable();
        return true;
    }

	// Relative paths ("/...") get the URL prefix in front; anything else is returned unchanged.
	public static String resolveUrl(String url){ return TextUtils.isEmpty(url) || !url.startsWith("/") ? url : getUrlPrefix().concat(url); }

	// resolveUrl returns null, empty strings and anything not starting with "/" untouched, and
	// joins only a "/path" after getUrlPrefix. Changing getUrlPrefix therefore affects only
	// relative URLs. This literal begins with a scheme, so getEpgUrl receives it verbatim.
	public static String getEpgPageUrl () { return resolveUrl("http://lists.example/serv_list_epg.txt?dl=1"); }

    // isFlag105 is true, so isFlag183 is not evaluated. isFlag105 is also the base of the debug
    // settings section, so turning it off changes both answers and hands this one to isFlag183.
    public static boolean isFlag012() {
        return isFlag105() || isFlag183();
    }

    // A true isFlag386 short-circuits the OR; isFlag307 decides only if isFlag386 becomes false.
    public static boolean isFlag013() {
        return isFlag386() || isFlag307();
    }

    public static boolean isFlag014() {
        return DeviceInfo.isDeviceInfoAvailable() || DeviceInfo.isDeviceInfoAvailable();
    }

	public static String[] getRewardList() {return ServerLists.rewardList;}

    // isFlag056 is true, so isFlag052, also true, is not called; both would have to be false for
    // this to become false.
    public static boolean isFlag015() {
        return isFlag056() || isFlag052();
    }

	// Returned as getAppsUrl.
	public static String getAppPageUrl () { return resolveUrl("http://lists.example/serv_list_app.txt?dl=1"); }

	public static String[] getVzlomList() {return ServerLists.vzlomList;}

    // Three-way OR evaluated left to right. isFlag271 is true, so isFlag229 and isFlag192 are
    // skipped. All three base flags are currently true, so flipping any single one leaves the
    // result true.
    public static boolean isFlag016() {
        return isFlag271() || isFlag229() || isFlag192();
    }

	// Returned as getLimitsUrl.
	public static String getLimitPageUrl () { return resolveUrl("http://lists.example/serv_list_limit.txt?dl=1"); }

    // isFlag017 and isFlag019 both follow isFlag096, a constant true.
    public static boolean isFlag017() {
        return isFlag096();
    }

    public static boolean isFlag018() {
        isFlag204();
        return false;
    }

    public static boolean isFlag019() {
        return isFlag096();
    }

    // isFlag020, isFlag023 and isFlag024 are plain aliases of isFlag342.
    public static boolean isFlag020() {
        return isFlag342();
    }

    public static boolean isFlag021() {
        return isFlag204();
    }

    public static boolean isFlag022() {
        return isFlag204();
    }

    public static boolean isFlag023() {
        return isFlag342();
    }

	// Returned as getEventsUrl.
	public static String getEventPageUrl () { return resolveUrl("http://lists.example/serv_list_event.txt?dl=1"); }

	// Returns the negation of isFeatureEnabled: true when no state or no rule is available or the
	// rule is not disabled, and false only while a posted rule is disabled.
	public static boolean isFeatureDisabled(Context context){
		return !isFeatureEnabled();
	}

    public static boolean isFlag024() {
        return isFlag342();
    }

    // From here most isFlagNNN methods return fixed literals. The derived flags above, the
    // settings sections and the player controls read some of them, so the effect of a literal is
    // found by searching for its callers.
    public static boolean isFlag025() { return true; }

    public static boolean isFlag026() { return false; }

    public static boolean isFlag027() { return true; }

    public static boolean isFlag028() { return false; }

    public static boolean isFlag029() { return true; }

    public static boolean isFlag030() { return true; }

    public static boolean isFlag031() { return true; }

    public static boolean isFlag032() { return true; }

    // SMTP login returned by getCrashEmailLogin.
    public static String getLogsEmail() { return "app.logs@mail.example"; }

    public static boolean isFlag033() { return true; }

    // Action key returned by getDpadDownAction; getChannelNextKey supplies the opposite direction.
    public static String getChannelPrevKey() { return "channelprev"; }

    public static boolean isFlag034() { return true; }

    public static boolean isFlag035() { return true; }

    public static boolean isFlag036() { return true; }

    public static boolean isFlag037() { return true; }

    public static boolean isFlag038() { return true; }

    // Reply-to address for crash mails, returned by getCrashEmailReplyTo.
    public static String getDefaultEmail() { return "logs.backup@mail.example"; }

    public static boolean isFlag039() { return true; }

    public static boolean isFlag040() { return true; }

    public static boolean isFlag041() { return true; }

    public static boolean isFlag042() { return true; }

    public static boolean isFlag043() { return false; }

    public static boolean isFlag044() { return true; }

    public static boolean isFlag045() { return true; }

    public static boolean isFlag046() { return true; }

    public static boolean isFlag047() { return true; }

    // Returned by getSentryId, kept as a string.
    public static String getAppCode() { return "5478498"; }

    public static boolean isFlag048() { return true; }

    public static boolean isFlag049() { return true; }

    public static boolean isFlag050() { return true; }

    // Constant false; together with isFlag186 it is one of the two operands of isFlag001.
    public static boolean isFlag051() { return false; }

    // Second operand of isFlag015, reached only if isFlag056 turns false.
    public static boolean isFlag052() { return true; }

    // Action key for the menu button, returned by getMenuKeyAction.
    public static String getPackageTag() { return "programslist"; }

    public static boolean isFlag053() { return false; }

    public static boolean isFlag054() { return true; }

    public static boolean isFlag055() { return true; }

    // First operand of isFlag015 and currently the one that decides it.
    public static boolean isFlag056() { return true; }

    public static boolean isFlag057() { return true; }

    public static boolean isFlag058() { return true; }

    public static boolean isFlag059() { return true; }

    public static boolean isFlag060() { return true; }

    public static boolean isFlag061() { return true; }

    public static boolean isFlag062() { return true; }

    public static boolean isFlag063() { return true; }

    public static boolean isFlag064() { return true; }

    public static boolean isFlag065() { return true; }

    public static boolean isFlag066() { return true; }

    // Right-hand operand of isFlag008, consulted only if isFlag342 is false.
    public static boolean isFlag067() { return true; }

    public static boolean isFlag068() { return false; }

    public static boolean isFlag069() { return true; }

    public static boolean isFlag070() { return true; }

    public static boolean isFlag071() { return true; }

    public static boolean isFlag072() { return true; }

    // Used twice, as the crash mail target and as the account request e-mail, so changing it moves
    // both.
    public static String getSupportEmail() { return "logs@app.example"; }

    public static boolean isFlag073() { return true; }

    public static boolean isFlag074() { return true; }

    public static String getSentryHost() { return "ingest.sentry.io"; }

    public static boolean isFlag075() { return true; }

    public static boolean isFlag076() { return true; }

	// Returned by getEpgPastPriority as the priority key for the past EPG depth.
	public static String getBycatchupTag(){return "bycatchup";}

    public static boolean isFlag077() { return true; }

    public static boolean isFlag078() { return true; }

    public static boolean isFlag079() { return true; }

    public static boolean isFlag080() { return true; }

    public static boolean isFlag081() { return true; }

    public static boolean isFlag082() { return true; }

    public static boolean isFlag083() { return true; }

    public static boolean isFlag084() { return true; }

	// 24*60*60 = 86400 seconds, one day; getEventsRefreshPeriod returns it.
	public static int getIntervalSeconds(){return 24*60*60;}

    public static boolean isFlag085() { return false; }

    public static boolean isFlag086() { return true; }

    public static boolean isFlag087() { return false; }

    public static boolean isFlag088() { return true; }

    public static boolean isFlag089() { return false; }

    public static boolean isFlag090() { return true; }

	// Action key behind getDpadLeftAction; getVolumeUpKey covers the right direction.
	public static String getVolumeDownKey(){return "volumedown";}

    public static boolean isFlag091() { return false; }

    public static boolean isFlag092() { return true; }

    public static boolean isFlag093() { return true; }

    public static boolean isFlag094() { return true; }

    public static boolean isFlag095() { return true; }

    // Base of isFlag017 and isFlag019.
    public static boolean isFlag096() { return true; }

    public static boolean isFlag097() { return true; }

    public static boolean isFlag098() { return true; }

    public static boolean isFlag099() { return true; }

    // isFlag100 to isFlag105 and isFlag107 each back one settings section: base, interface,
    // player, navigation, region, debug and data in that order. isFlag106 backs none of them.
    public static boolean isFlag100() { return true; }

    public static boolean isFlag101() { return true; }

    public static boolean isFlag102() { return true; }

    public static boolean isFlag103() { return true; }

    public static boolean isFlag104() { return true; }

    // Shared by the debug section and isFlag012, so turning it off hides the debug settings and
    // lets isFlag183 decide isFlag012.
    public static boolean isFlag105() { return true; }

    public static boolean isFlag106() { return true; }

    public static boolean isFlag107() { return true; }

    public static boolean isFlag108() { return true; }

    public static String getLanguageCode() {
        return "ru";
    }

    public static boolean isFlag109() { return true; }

    public static boolean isFlag110() { return true; }

    public static boolean isFlag111() { return true; }

    public static boolean isFlag112() { return true; }

    // Builds the string on each call by joining getHttpScheme with a host assembled from literals,
    // so editing getHttpScheme changes it too. It is the default web browser home page, the
    // connection-check URL and the only connection-checker host, so those three move together.
    public static String getConnectivityCheckUrl(){
		return getHttpScheme() + "www" + "." + "google" + ".com";
	}

    // Reaches getAgeLimit through getEmptyText2. getEmptyText3 and getEmptyText4 are separate
    // literals, so editing this one does not touch the account phone or user agent defaults.
    public static String getEmptyText() {
        return "";
    }

    public static boolean isFlag113() { return true; }

    public static boolean isFlag114() { return true; }

    public static boolean isFlag115() { return false; }

    public static boolean isFlag116() { return true; }

    public static boolean isFlag117() { return true; }

    public static boolean isFlag118() { return true; }

    public static boolean isFlag119() { return true; }

    public static boolean isFlag120() { return true; }

    public static boolean isFlag121() { return false; }

    public static boolean isFlag122() { return true; }

    public static boolean isFlag123() { return true; }

    public static boolean isFlag124() { return true; }

    public static boolean isFlag125() { return true; }

    public static boolean isFlag126() { return true; }

    public static boolean isFlag127() { return true; }

    public static boolean isFlag128() { return true; }

    public static boolean isFlag129() { return true; }

    public static boolean isFlag130() { return true; }

    public static boolean isFlag131() { return true; }

    public static boolean isFlag132() { return true; }

    // Backs the contact section through isContactVisible and isContactRemoteEnabled.
    public static boolean isFlag133() { return true; }

    public static boolean isFlag134() { return false; }

    public static boolean isFlag135() { return true; }

    public static boolean isFlag136() { return false; }

    public static boolean isFlag137() { return true; }

    public static boolean isFlag138() { return true; }

    public static boolean isFlag139() { return true; }

    public static boolean isFlag140() { return true; }

    public static boolean isFlag141() { return false; }

    public static boolean isFlag142() { return true; }

    public static boolean isFlag143() { return true; }

    public static boolean isFlag144() { return true; }

    // Action key for the back button, returned by getBackKeyAction.
    public static String getPlayerControlsTag() { return "playercontrols"; }

    public static boolean isFlag145() { return true; }

    public static boolean isFlag146() { return true; }

    public static boolean isFlag147() { return false; }

    public static boolean isFlag148() { return true; }

    public static boolean isFlag149() { return true; }

    public static boolean isFlag150() { return true; }

    public static boolean isFlag151() { return true; }

    public static boolean isFlag152() { return true; }

    // Default for both the master and the root password. Both passwords are off by default; see
    // isMasterPasswordEnabled and isRootPasswordEnabled.
    public static String getDefaultPin() { return "0000"; }

    public static boolean isFlag153() { return true; }

    public static boolean isFlag154() { return true; }

    public static boolean isFlag155() { return true; }

    public static boolean isFlag156() { return true; }

    public static int getRetryCount(){return 2;}

    public static boolean isFlag157() { return true; }

    public static boolean isFlag158() { return true; }

    public static boolean isFlag159() { return true; }

    public static boolean isFlag160() { return true; }

    public static boolean isFlag161() { return true; }

    public static boolean isFlag162() { return true; }

    public static boolean isFlag163() { return true; }

    public static boolean isFlag164() { return true; }

    // Second operand of isFlag009, consulted only if isFlag363 is false.
    public static boolean isFlag165() { return true; }

    public static boolean isFlag166() { return true; }

    public static boolean isFlag167() { return true; }

	// Returned as the App Center id for the daily channel.
	public static String getAppUuid(){
		return "YOUR_APP_UUID_1";
	}

    public static int getMaxAttempts() { return 15; }

    public static boolean isFlag168() { return false; }

    public static boolean isFlag169() { return false; }

    public static boolean isFlag170() { return true; }

    public static boolean isFlag171() { return true; }

    public static boolean isFlag172() { return true; }

    public static boolean isFlag173() { return true; }

    public static boolean isFlag174() { return true; }

    public static boolean isFlag175() { return true; }

    public static boolean isFlag176() { return true; }

    public static boolean isFlag177() { return true; }

    public static boolean isFlag178() { return true; }

    public static boolean isFlag179() { return true; }

    public static boolean isFlag180() { return true; }

    public static boolean isFlag181() { return true; }

    public static boolean isFlag182() { return false; }

    // Fallback operand of isFlag012, used only once isFlag105 is false.
    public static boolean isFlag183() { return true; }

    public static boolean isFlag184() { return false; }

    public static boolean isFlag185() { return true; }

    // Constant false; the second operand of isFlag001.
    public static boolean isFlag186() { return false; }

    public static boolean isFlag187() { return true; }

    public static boolean isFlag188() { return true; }

    public static boolean isFlag189() { return true; }

    public static boolean isFlag190() { return true; }

    public static boolean isFlag191() { return true; }

    // Third operand of isFlag016, reached only when isFlag271 and isFlag229 are both false.
    public static boolean isFlag192() { return true; }

    public static boolean isFlag193() { return true; }

    public static boolean isFlag194() { return true; }

    public static boolean isFlag195() { return false; }

    public static boolean isFlag196() { return true; }

    public static boolean isFlag197() { return false; }

    public static boolean isFlag198() { return true; }

    // Corner key for the player clock through getPlayerClockAngle; the clock itself is off by
    // default (isPlayerClockShown).
    public static String getCornerPosition() { return "topright"; }

    public static boolean isFlag199() { return true; }

    public static boolean isFlag200() { return true; }

    public static boolean isFlag201() { return true; }

    public static boolean isFlag202() { return true; }

    public static boolean isFlag203() { return true; }

    // Base of isFlag003, isFlag004, isFlag021 and isFlag022. Turning it false hides the reference
    // section through isFlag004.
    public static boolean isFlag204() { return true; }

    public static boolean isFlag205() { return true; }

    // Returned as the App Center id for the early channel.
    public static String getAppUuid2(){
		return "YOUR_APP_UUID_2";
	}

    // Priority key for the future EPG depth, returned by getEpgFuturePriority.
    public static String getBybiggerTag() { return "bybigger"; }

    public static boolean isFlag206() { return true; }

    public static boolean isFlag207() { return true; }

    public static boolean isFlag208() { return true; }

    public static boolean isFlag209() { return true; }

    // Crash mail port kept as a string; a caller that needs a number must parse it.
    public static String getSmtpPort() { return "465"; }

    // Scheme prefix used by getConnectivityCheckUrl. getHttpPrefix holds the same text as a
    // separate literal, so editing one does not edit the other.
    public static String getHttpScheme() { return "http://"; }

    public static boolean isFlag210() { return true; }

    public static boolean isFlag211() { return true; }

    public static boolean isFlag212() { return true; }

    public static boolean isFlag213() { return true; }

    // A long zero that becomes the black screen default through getBlackScreenSetting.
    public static long getDefaultLongValue() { return 0L; }

    public static boolean isFlag214() { return true; }

    public static boolean isFlag215() { return true; }

    public static boolean isFlag216() { return true; }

    public static boolean isFlag217() { return true; }

    public static boolean isFlag218() { return true; }

    public static boolean isFlag219() { return true; }

    // isFlag220, isFlag230, isFlag240, isFlag250 and isFlag270 back the apps, pages, movies,
    // system and browser partitions in that order.
    public static boolean isFlag220() { return true; }

    public static boolean isFlag221() { return true; }

    // SMTP host for crash mails, returned by getCrashEmailSmtp.
    public static String getSmtpHost() { return "smtp.mail.example"; }

    public static boolean isFlag222() { return true; }

    public static boolean isFlag223() { return true; }

    public static boolean isFlag224() { return true; }

    public static boolean isFlag225() { return true; }

    // 3600 seconds, one hour; getEpgSlicing returns it as the default empty EPG slot length.
    public static long getShortDuration() { return 3600; }

    public static boolean isFlag226() { return true; }

    // 10800 seconds, three hours, returned as the cloud auto-update refresh period.
    public static int getRetentionSeconds() { return 10800; }

    public static boolean isFlag227() { return true; }

    public static boolean isFlag228() { return true; }

	// Exposed as getRootHost and put in front of "/" paths by resolveUrl, so editing it changes
	// both the shown root host and every relative list URL.
	public static String getUrlPrefix(){
        return "";
    }

    // The + of a String and a char appends the character, so the result is the two words joined by
    // one space; getPayerName returns it.
    public static String getTeamName() { return "Example" + ' ' + "TEAM"; }

    public static boolean isFlag229() { return true; }

    public static boolean isFlag230() { return true; }

    public static boolean isFlag231() { return true; }

    public static boolean isFlag232() { return true; }

    public static boolean isFlag233() { return true; }

    public static boolean isFlag234() { return true; }

    public static boolean isFlag235() { return true; }

    public static boolean isFlag236() { return true; }

    public static boolean isFlag237() { return true; }

    // A colour string in #RRGGBB form. getSearchColor reads it directly and getSystemColor reads
    // it through getAccentColor2, so both colours change together.
    public static String getAccentColor() { return "#E31E24"; }

    public static boolean isFlag238() { return true; }

    public static boolean isFlag239() { return true; }

    // 86400 seconds, one day; both the past and the future EPG depth use it.
    public static long getLongDuration() { return 86400; }

    public static boolean isFlag240() { return true; }

    public static boolean isFlag241() { return true; }

    public static boolean isFlag242() { return true; }

    // 86400 seconds, one day; getEpgRefreshPeriod returns it.
    public static int getSyncSeconds() { return 24 * 60 * 60; }

    public static boolean isFlag243() { return true; }

    public static boolean isFlag244() { return true; }

    public static boolean isFlag245() { return true; }

    public static boolean isFlag246() { return false; }

    public static boolean isFlag247() { return false; }

    // Action key returned by getDpadRightAction.
    public static String getVolumeUpKey() { return "volumeup"; }

    public static boolean isFlag248() { return true; }

    public static boolean isFlag249() { return true; }

    public static boolean isFlag250() { return true; }

    // 86400 seconds, one day; getPlaylistRefreshPeriod returns it.
    public static int getRefreshSeconds() { return 24 * 60 * 60; }

    public static boolean isFlag251() { return true; }

    public static boolean isFlag252() { return true; }

    // 10800 seconds, three hours, returned as the App Center refresh period. It has the same value
    // as getRetentionSeconds but is a separate literal.
    public static int getCacheSeconds() { return 10800; }

    public static boolean isFlag253() { return true; }

    public static boolean isFlag254() { return true; }

    public static boolean isFlag255() { return true; }

    public static boolean isFlag256() { return true; }

    public static boolean isFlag257() { return true; }

    public static boolean isFlag258() { return true; }

    public static boolean isFlag259() { return true; }

    public static boolean isFlag260() { return true; }

    public static boolean isFlag261() { return true; }

    public static String getNtpServer() { return "pool.ntp.org"; }

    public static boolean isFlag262() { return true; }

    public static boolean isFlag263() { return true; }

    public static boolean isFlag264() { return true; }

    public static boolean isFlag265() { return true; }

    public static boolean isFlag266() { return true; }

    public static boolean isFlag267() { return true; }

    public static boolean isFlag268() { return true; }

    public static boolean isFlag269() { return true; }

    // Backs the browser partition through isBrowserPartitionVisible and isWebbrowserFlagEnabled.
    public static boolean isFlag270() { return true; }

    // First operand of isFlag016 and currently the one that decides it.
    public static boolean isFlag271() { return true; }

    // Returned as the App Center id for the stable channel.
    public static String getAppUuid3(){
		return "YOUR_APP_UUID_3";
	}

    public static boolean isFlag272() { return true; }

    public static boolean isFlag273() { return true; }

    public static boolean isFlag274() { return false; }

    // Base of isFlag005 and so of the sources settings section.
    public static boolean isFlag275() { return true; }

    public static boolean isFlag276() { return true; }

    public static boolean isFlag277() { return true; }

    public static boolean isFlag278() { return true; }

    public static boolean isFlag279() { return true; }

    public static boolean isFlag280() { return true; }

	// Action key returned by getDpadUpAction.
	public static String getChannelNextKey(){return "channelnext";}

    public static boolean isFlag281() { return true; }

	// Action key for the OK button, returned by getOkKeyAction.
	public static String getChannelsListTag(){return "channelslist";}

    public static boolean isFlag282() { return true; }

    public static boolean isFlag283() { return true; }

    public static boolean isFlag284() { return true; }

    public static boolean isFlag285() { return true; }

    public static boolean isFlag286() { return true; }

    public static boolean isFlag287() { return true; }

    public static boolean isFlag288() { return true; }

    public static boolean isFlag289() { return true; }

    public static boolean isFlag290() { return true; }

    public static boolean isFlag291() { return true; }

    // Fallback operand of isFlag006, used only once isFlag368 is false.
    public static boolean isFlag292() { return true; }

    public static boolean isFlag293() { return true; }

    public static boolean isFlag294() { return true; }

    public static boolean isFlag295() { return true; }

    public static boolean isFlag296() { return true; }

    // Shared by getAppCenterDevId and getAppCenterDebugId, so changing it moves both ids.
    public static String getAppUuid4(){
		return "YOUR_APP_UUID_4";
	}

    public static boolean isFlag297() { return true; }

    public static boolean isFlag298() { return true; }

    // The one false partition flag. isCollectionsPartitionVisible, isCollectionsFlagEnabled and
    // isCollectionsModuleEnabled return it, and through the module so do isCollectionsEnabled and
    // both collection menu rows, so setting it true turns on all of them at once.
    public static boolean isFlag299() { return false; }

    // isFlag300 to isFlag304 back the exit, system, TV, home and reloading entries in that order.
    public static boolean isFlag300() { return true; }

    public static boolean isFlag301() { return true; }

    public static boolean isFlag302() { return true; }

    public static boolean isFlag303() { return true; }

    public static boolean isFlag304() { return true; }

    public static boolean isFlag305() { return true; }

    public static boolean isFlag306() { return true; }

    // Fallback operand of isFlag013, used only once isFlag386 is false.
    public static boolean isFlag307() { return true; }

    public static boolean isFlag308() { return false; }

    public static boolean isFlag309() { return true; }

    public static boolean isFlag310() { return true; }

    public static boolean isFlag311() { return true; }

    // Delegates, so getAgeLimit follows whatever getEmptyText returns.
    public static String getEmptyText2() { return getEmptyText(); }

    public static boolean isFlag312() { return true; }

    public static boolean isFlag313() { return true; }

    public static boolean isFlag314() { return true; }

    public static boolean isFlag315() { return true; }

    public static boolean isFlag316() { return true; }

    public static boolean isFlag317() { return true; }

    public static boolean isFlag318() { return true; }

    public static boolean isFlag319() { return true; }

    public static boolean isFlag320() { return true; }

    public static boolean isFlag321() { return true; }

    public static boolean isFlag322() { return true; }

    public static boolean isFlag323() { return true; }

    public static boolean isFlag324() { return true; }

    public static boolean isFlag325() { return true; }

    public static boolean isFlag326() { return true; }

    public static boolean isFlag327() { return true; }

    // Delegates, so getSystemColor always matches getAccentColor.
    public static String getAccentColor2() { return getAccentColor(); }

    public static boolean isFlag328() { return true; }

    public static boolean isFlag329() { return false; }

    public static boolean isFlag330() { return true; }

    public static boolean isFlag331() { return true; }

    public static boolean isFlag332() { return true; }

    public static boolean isFlag333() { return true; }

    public static boolean isFlag334() { return true; }

    public static boolean isFlag335() { return true; }

    public static boolean isFlag336() { return true; }

    public static boolean isFlag337() { return true; }

    public static boolean isFlag338() { return true; }

    public static boolean isFlag339() { return true; }

    public static boolean isFlag340() { return true; }

    // Returned as the account request phone through getAccountRequestPhone.
    public static String getEmptyText3() { return ""; }

    // Default web browser user agent through getWebBrowserUserAgent.
    public static String getEmptyText4() { return ""; }

    public static boolean isFlag341() { return true; }

    // Base of isFlag008, isFlag020, isFlag023 and isFlag024.
    public static boolean isFlag342() { return true; }

    public static boolean isFlag343() { return true; }

    public static boolean isFlag344() { return true; }

    public static boolean isFlag345() { return true; }

    public static boolean isFlag346() { return true; }

    public static boolean isFlag347() { return true; }

    public static boolean isFlag348() { return true; }

    public static boolean isFlag349() { return true; }

    public static boolean isFlag350() { return true; }

    public static boolean isFlag351() { return true; }

    public static boolean isFlag352() { return true; }

    public static boolean isFlag353() { return true; }

    public static boolean isFlag354() { return false; }

    public static boolean isFlag355() { return true; }

    public static boolean isFlag356() { return true; }

    public static boolean isFlag357() { return true; }

    public static boolean isFlag358() { return true; }

    public static boolean isFlag359() { return true; }

    public static boolean isFlag360() { return false; }

    public static boolean isFlag361() { return true; }

    public static boolean isFlag362() { return true; }

    // First operand of isFlag009, which it currently decides.
    public static boolean isFlag363() { return true; }

    public static boolean isFlag364() { return true; }

    public static boolean isFlag365() { return true; }

    public static boolean isFlag366() { return true; }

    public static boolean isFlag367() { return true; }

    // First operand of isFlag006; while it is true the account section stays visible whatever
    // isFlag292 returns.
    public static boolean isFlag368() { return true; }

    public static boolean isFlag369() { return true; }

    public static boolean isFlag370() { return true; }

    public static boolean isFlag371() { return false; }

    public static boolean isFlag372() { return true; }

    public static boolean isFlag373() { return true; }

    public static boolean isFlag374() { return false; }

    public static boolean isFlag375() { return false; }

    public static boolean isFlag376() { return true; }

    public static boolean isFlag377() { return true; }

    public static boolean isFlag378() { return false; }

    public static boolean isFlag379() { return true; }

    public static boolean isFlag380() { return true; }

    // Same text as getHttpScheme but its own literal, so the two drift apart if only one of them
    // is edited.
    public static String getHttpPrefix(){return "http://";}

    public static boolean isFlag381() { return true; }

    public static boolean isFlag382() { return true; }

    public static boolean isFlag383() { return true; }

    public static boolean isFlag384() { return false; }

    public static boolean isFlag385() { return true; }

    // First operand of isFlag013, which it currently decides.
    public static boolean isFlag386() { return true; }

    public static boolean isFlag387() { return true; }

    // 120*10 = 1200 seconds, twenty minutes, returned as getAdsPeriodSeconds.
    public static int getPeriodValue() { return 120 * 10; }

    public static boolean isFlag388() { return true; }

    public static boolean isFlag389() { return true; }

    public static boolean isFlag390() { return true; }

    public static boolean isFlag391() { return false; }

    public static boolean isFlag392() { return true; }

    public static boolean isFlag393() { return true; }

    public static boolean isFlag394() { return true; }

    public static boolean isFlag395() { return true; }

    public static boolean isFlag396() { return true; }

    // Setting ids 4 to 304, the label ids 403 to 407 and the player control ids 507 to 557 of
    // AppSettings.checkFeature.

    public static boolean isFlag403Gate() { return true; }

    // Paired with isFlag403Gate, which feeds isSourcesFlagEnabled.
    public static boolean isFlag403Sub() { return true; }

    // The banner row of the main screen; MainRowsFragment counts it only while this is true.
    public static boolean isFlag404() { return isMainBannersModuleEnabled(); }

    // Read by isEpgFlagEnabled; isFlag404Sub feeds isEpgEnabled.
    public static boolean isFlag404Gate() { return true; }

    public static boolean isFlag404Sub() { return true; }

    // The gate and sub flags of id 405 back isArchiveEnabled and isCatchupEnabled respectively.
    public static boolean isFlag405Gate() { return true; }

    public static boolean isFlag405Sub() { return true; }

    // Backs isDataDeleteEnabled.
    public static boolean isFlag407Sub() { return true; }

    // Player control flags read by the control visibility methods at the end: 507 user agent, 551
    // mute, 552 audio track, 553 aspect, 556 stream info and 557 decoder switch.
    public static boolean isFlag507() { return true; }

    public static boolean isFlag551() { return true; }

    public static boolean isFlag552() { return true; }

    public static boolean isFlag553() { return true; }

    public static boolean isFlag556() { return true; }

    public static boolean isFlag557() { return true; }

    // The labels row of the main screen, shared by label ids 403 to 407.
    public static boolean isCommonFlag() { return isMainLabelsVisible(); }

    // Settings sections and main-screen items, each read through the flag of its setting id.
    public static boolean isReferenceVisible() { return isFlag004(); }
    // The chain runs isReferenceVisible, isFlag004, isFlag204 and ends at true.
    public static boolean isInfoRemoteEnabled() { return isReferenceVisible(); }
    public static boolean isSourcesSettingsVisible() { return isFlag005(); }
    public static boolean isSourcesEnabled() { return isSourcesSettingsVisible(); }
    public static boolean isAccountVisible() { return isFlag006(); }
    public static boolean isAccountRemoteEnabled() { return isAccountVisible(); }
    // The profile answer is the only section answer here that calls DeviceInfo (through
    // isFlag007), so it can differ from one device to another.
    public static boolean isProfileSettingsVisible() { return isFlag007(); }
    public static boolean isProfileRemoteEnabled() { return isProfileSettingsVisible(); }
    public static boolean isBaseSettingsVisible() { return isFlag100(); }
    public static boolean isBaseEnabled() { return isBaseSettingsVisible(); }
    public static boolean isInterfaceSettingsVisible() { return isFlag101(); }
    public static boolean isInterfaceEnabled() { return isInterfaceSettingsVisible(); }
    public static boolean isPlayerSettingsVisible() { return isFlag102(); }
    public static boolean isPlayerEnabled() { return isPlayerSettingsVisible(); }
    public static boolean isNavigationSettingsVisible() { return isFlag103(); }
    public static boolean isNavigationEnabled() { return isNavigationSettingsVisible(); }
    public static boolean isRegionSettingsVisible() { return isFlag104(); }
    public static boolean isRegionEnabled() { return isRegionSettingsVisible(); }
    public static boolean isDebugSettingsVisible() { return isFlag105(); }
    public static boolean isDebugRemoteEnabled() { return isDebugSettingsVisible(); }
    public static boolean isDataSettingsVisible() { return isFlag107(); }
    public static boolean isDataEnabled() { return isDataSettingsVisible(); }
    public static boolean isContactVisible() { return isFlag133(); }
    public static boolean isContactRemoteEnabled() { return isContactVisible(); }
    public static boolean isAppsPartitionVisible() { return isFlag220(); }
    public static boolean isAppsFlagEnabled() { return isAppsPartitionVisible(); }
    public static boolean isPagesPartitionVisible() { return isFlag230(); }
    public static boolean isPagesFlagEnabled() { return isPagesPartitionVisible(); }
    public static boolean isMoviesPartitionVisible() { return isFlag240(); }
    public static boolean isMoviesFlagEnabled() { return isMoviesPartitionVisible(); }
    public static boolean isSystemPartitionsVisible() { return isFlag250(); }
    public static boolean isSettingsFlagEnabled() { return isSystemPartitionsVisible(); }
    public static boolean isBrowserPartitionVisible() { return isFlag270(); }
    public static boolean isWebbrowserFlagEnabled() { return isBrowserPartitionVisible(); }
    // Returns isFlag299, which is false, so the collections partition is hidden.
    public static boolean isCollectionsPartitionVisible() { return isFlag299(); }
    public static boolean isCollectionsFlagEnabled() { return isCollectionsPartitionVisible(); }
    public static boolean isExitVisible() { return isFlag300(); }
    public static boolean isExitRemoteEnabled() { return isExitVisible(); }
    public static boolean isSystemSettingsVisible() { return isFlag301(); }
    public static boolean isSystemRemoteEnabled() { return isSystemSettingsVisible(); }
    public static boolean isTvSettingsVisible() { return isFlag302(); }
    public static boolean isSystemTvRemoteEnabled() { return isTvSettingsVisible(); }
    public static boolean isHomeVisible() { return isFlag303(); }
    public static boolean isHomeRemoteEnabled() { return isHomeVisible(); }
    public static boolean isReloadingVisible() { return isFlag304(); }
    public static boolean isReloadingRemoteEnabled() { return isReloadingVisible(); }
    // Unlike the other partitions, the channels partition follows a module switch,
    // isChannelsModuleEnabled, rather than an isFlagNNN method.
    public static boolean isChannelsPartitionVisible() { return isChannelsModuleEnabled(); }
    public static boolean isChannelsEnabled() { return isChannelsPartitionVisible(); }
    // Constant true; isLabelsEnabled and isCommonFlag both return it.
    public static boolean isMainLabelsVisible() { return true; }
    public static boolean isLabelsEnabled() { return isMainLabelsVisible(); }
    // The gate flags of ids 403 to 405 and the sub flags of 404, 405 and 407 each map to one
    // public switch, in the order listed.
    public static boolean isSourcesFlagEnabled() { return isFlag403Gate(); }
    public static boolean isEpgFlagEnabled() { return isFlag404Gate(); }
    public static boolean isEpgEnabled() { return isFlag404Sub(); }
    public static boolean isArchiveEnabled() { return isFlag405Gate(); }
    public static boolean isCatchupEnabled() { return isFlag405Sub(); }
    public static boolean isDataDeleteEnabled() { return isFlag407Sub(); }
    // These five follow module switches; only isCollectionsEnabled ends at a false base, through
    // isCollectionsModuleEnabled and isFlag299.
    public static boolean isMoviesEnabled() { return isMoviesModuleEnabled(); }
    public static boolean isCollectionsEnabled() { return isCollectionsModuleEnabled(); }
    public static boolean isAppsEnabled() { return isAppsModuleEnabled(); }
    public static boolean isPagesEnabled() { return isPagesModuleEnabled(); }
    public static boolean isWebbrowserEnabled() { return isWebBrowserModuleEnabled(); }
    // The donate entries of account and contact are part of this build's settings screens.
    public static boolean isAccountRemoteDonateEnabled() { return true; }
    // Constant true, as is the account donate entry above it.
    public static boolean isContactRemoteDonateEnabled() { return true; }

    // Modules of this build. Fake EPG data stands for the sample rows; a release build has none.
    public static boolean isStandardDecodersModuleEnabled() { return true; }
    // Module switches are literals unless they delegate. Other methods read several of them, for
    // example the email logcat and test ads rows and the banner, channels, movies, apps and pages
    // switches.
    public static boolean isEngineDecodersModuleEnabled() { return true; }
    public static boolean isExtendedEpgModuleEnabled() { return true; }
    public static boolean isFakeEpgModuleEnabled() { return false; }
    public static boolean isSubtitlesModuleEnabled() { return true; }
    // Also controls isEmailLogcatVisible, so turning it off hides the email logcat row.
    public static boolean isSendByEmailModuleEnabled() { return true; }
    public static boolean isCrashByEmailModuleEnabled() { return true; }
    public static boolean isCrashBySentryModuleEnabled() { return true; }
    public static boolean isWhiteLabelModuleEnabled() { return true; }
    public static boolean isWebBrowserModuleEnabled() { return true; }
    public static boolean isWebBrowserDownloadModuleEnabled() { return true; }
    // Also controls isTestAdsVisible, so the test ads row disappears with the module.
    public static boolean isAdsModuleEnabled() { return true; }
    public static boolean isActivationKeysModuleEnabled() { return true; }
    public static boolean isBuildConnectionCheckerModuleEnabled() { return true; }
    public static boolean isManualConnectionCheckerModuleEnabled() { return true; }
    public static boolean isBrandingModuleEnabled() { return true; }
    public static boolean isInternalBrandingEnabled() { return true; }
    public static boolean isBuildLogoIncluded() { return true; }
    public static boolean isCloudSubBrandingEnabled() { return true; }
    public static boolean isChannelsModuleEnabled() { return true; }
    public static boolean isBuildChannelsEnabled() { return true; }
    public static boolean isCloudChannelsEnabled() { return true; }
    public static boolean isManualChannelsEnabled() { return true; }
    public static boolean isBuildEpgEnabled() { return true; }
    public static boolean isCloudEpgEnabled() { return true; }
    public static boolean isManualEpgEnabled() { return true; }
    public static boolean isDvbEpgEnabled() { return true; }
    public static boolean isCatchupModuleEnabled() { return true; }
    public static boolean isBuildCatchupEnabled() { return true; }
    public static boolean isCloudCatchupEnabled() { return true; }
    public static boolean isManualCatchupEnabled() { return true; }
    public static boolean isMoviesModuleEnabled() { return true; }
    public static boolean isCloudMoviesEnabled() { return true; }
    public static boolean isManualMoviesEnabled() { return true; }
    // Follows the collections partition flag, which is off.
    public static boolean isCollectionsModuleEnabled() { return isFlag299(); }
    // The apps, pages and web browser modules are true and back isAppsEnabled, isPagesEnabled and
    // isWebbrowserEnabled.
    public static boolean isAppsModuleEnabled() { return true; }
    public static boolean isCloudAppsEnabled() { return true; }
    public static boolean isManualAppsEnabled() { return true; }
    public static boolean isInternalAppsEnabled() { return true; }
    public static boolean isPagesModuleEnabled() { return true; }
    public static boolean isCloudPagesEnabled() { return true; }
    public static boolean isManualPagesEnabled() { return true; }
    public static boolean isCloudAccountEnabled() { return true; }
    public static boolean isBuildAccountEnabled() { return true; }
    public static boolean isAccountRequestEnabled() { return true; }
    // Follows isCloudAccountEnabled, so it is true exactly while the cloud account source is
    // enabled.
    public static boolean isAccountSourceUsed() { return isCloudAccountEnabled(); }
    public static boolean isEventsModuleEnabled() { return true; }
    public static boolean isBuildEventsEnabled() { return true; }
    public static boolean isCloudEventsEnabled() { return true; }
    public static boolean isLimitsModuleEnabled() { return true; }
    public static boolean isManualLimitsEnabled() { return true; }
    public static boolean isCloudLimitsEnabled() { return true; }
    public static boolean isAutoUpdateModuleEnabled() { return true; }
    public static boolean isCloudAutoUpdateEnabled() { return true; }
    public static boolean isAppCenterAutoUpdateEnabled() { return true; }
    // Read by isFlag404 and isMainBannersVisible, so the banner row and its visibility switch
    // together.
    public static boolean isMainBannersModuleEnabled() { return true; }
    public static boolean isMainBannersVisible() { return isMainBannersModuleEnabled(); }

    // Player engines built in; each one runs through its engine class.
    public static boolean isMediaPlayerIncluded() { return true; }
    // Every engine switch in this group is a literal true; none of them delegates.
    public static boolean isExoPlayerIncluded() { return true; }
    public static boolean isOpenMaxEngineIncluded() { return true; }
    public static boolean isFfmpegEngineIncluded() { return true; }
    public static boolean isAmcodecEngineIncluded() { return true; }
    public static boolean isMediaCodecEngineIncluded() { return true; }
    public static boolean isMediaPlayerPlusEngineIncluded() { return true; }

    // Defaults of the stored settings; AppSettings reads them through FeatureFlags.
    public static boolean isStartOnBoot() { return true; }
    public static boolean isHideNavigationBar() { return true; }
    // Voice search is preferred on a TV device unless a device limit disables it.
    public static boolean isVoicePreferred(Context context) { return DeviceInfo.isAndroidTv(context) && !isFeatureEnabled(); }
    // With this false, the internal browser is the default; its user agent, home page and
    // stop-player defaults follow below.
    public static boolean isExternalWebBrowser() { return false; }
    // Comes from getEmptyText4, a literal of its own, so it can be changed without touching the
    // age limit or account phone defaults.
    public static String getWebBrowserUserAgent() { return getEmptyText4(); }
    // The same URL as the connection check; both are built by getConnectivityCheckUrl on each
    // call.
    public static String getWebBrowserHomePage() { return getConnectivityCheckUrl(); }
    public static boolean isWebBrowserStopPlayer() { return true; }
    public static boolean isMergeChannels() { return true; }
    // Seconds, as HttpHelper applies the stored timeout.
    public static int getHttpTimeout() { return 15; }
    // Empty selects the universal age system, index 0 of AgeLimit.getNames.
    public static String getAgeLimit() { return getEmptyText2(); }
    public static boolean isEpgLanguageEnabled() { return true; }
    public static String getConnectionCheckUrl() { return getConnectivityCheckUrl(); }
    public static boolean isConnectionCheckEnabled() { return true; }
    public static boolean isEpgListShown() { return true; }
    public static boolean isEpgDetailsShown() { return true; }
    // Depths in seconds, as AppSettings stores them.
    public static long getEpgPastPeriod() { return getLongDuration(); }
    // The past depth above is getLongDuration, 86400 seconds, one day back; its priority key comes
    // from getBycatchupTag.
    public static String getEpgPastPriority() { return getBycatchupTag(); }
    public static long getEpgFuturePeriod() { return getLongDuration(); }
    // The future depth is also 86400 seconds, one day ahead, with its priority key from
    // getBybiggerTag.
    public static String getEpgFuturePriority() { return getBybiggerTag(); }
    // Seconds of an empty EPG slot, AppSettings' empty_epg_sec default; it must stay above 0.
    public static long getEpgSlicing() { return getShortDuration(); }
    public static boolean isNextEpgInChannel() { return true; }
    public static boolean isNextEpgInInfo() { return true; }
    public static boolean isDateTimeShown() { return true; }
    // Off by default; getPlayerClockAngle still supplies the corner the clock would use.
    public static boolean isPlayerClockShown() { return false; }
    public static String getPlayerClockAngle() { return getCornerPosition(); }
    public static boolean isInterfaceUpperCase() { return true; }
    public static boolean isInterfaceStyleWide() { return true; }
    public static boolean isDescriptionUpperCase() { return false; }
    public static boolean isDescriptionStyleWide() { return true; }
    public static boolean isDecoderNameShown() { return true; }
    public static boolean isAudioIconShown() { return true; }
    public static boolean isSubtitleIconShown() { return true; }
    public static boolean isTeletextIconShown() { return true; }
    public static boolean isCatchupIconShown() { return true; }
    public static boolean isParentControlIconShown() { return true; }
    public static boolean isActionIconShown() { return true; }
    public static boolean isAdsIconShown() { return true; }
    public static boolean isPlayLastChannel() { return true; }
    public static boolean isRestartChannel() { return true; }
    public static boolean isSoftAudio() { return false; }
    public static boolean isPlayerScreenshot() { return true; }
    // A black screen opacity of 0 leaves the picture undimmed.
    public static long getBlackScreenSetting() { return getDefaultLongValue(); }
    public static boolean isFocusGenreList() { return true; }
    // Keys of PanelMode, SidebarMode, ButtonAction, DpadMode, DpadLeftMode, DpadUpMode and
    // DpadUpDownMode.
    public static String getOkKeyAction() { return getChannelsListTag(); }
    // OK maps to getChannelsListTag, back to getPlayerControlsTag and menu to getPackageTag. On
    // the d-pad, right and left map to volume up and down, and up and down map to the next and
    // previous channel.
    public static String getBackKeyAction() { return getPlayerControlsTag(); }
    public static String getMenuKeyAction() { return getPackageTag(); }
    public static String getDpadRightAction() { return getVolumeUpKey(); }
    public static String getDpadLeftAction() { return getVolumeDownKey(); }
    public static String getDpadUpAction() { return getChannelNextKey(); }
    public static String getDpadDownAction() { return getChannelPrevKey(); }
    public static boolean isDvbEpg() { return true; }
    public static boolean isInternalAppsSource() { return true; }
    // Refresh periods in seconds.
    public static int getPlaylistRefreshPeriod() { return getRefreshSeconds(); }
    // Playlist and EPG refresh both come to 86400 seconds, one day, but from separate literals
    // (getRefreshSeconds and getSyncSeconds), so they can be changed independently.
    public static int getEpgRefreshPeriod() { return getSyncSeconds(); }
    public static boolean isIgnoreEpgErrors() { return true; }
    // The master and root passwords are both disabled by default and share getDefaultPin as their
    // default value.
    public static boolean isMasterPasswordEnabled() { return false; }
    public static String getMasterPassword() { return getDefaultPin(); }
    public static boolean isRootPasswordEnabled() { return false; }
    public static String getRootPassword() { return getDefaultPin(); }

    // Colours, exclusion lists and ids of the build.
    public static String getSearchColor() { return getAccentColor(); }
    // Through getAccentColor2 this equals getAccentColor, the same value getSearchColor returns.
    public static String getSystemColor() { return getAccentColor2(); }
    // MIME types the internal web browser refuses to download; none.
    public static String[] getExcludedWebBrowserMimeTypes() { return new String[0]; }
    // Playlist source types left out of the type lists; none.
    public static String[] getExcludedChannels() { return new String[0]; }
    // Catch-up modes left out of CatchupMode's list; none.
    public static String[] getExcludedCatchups() { return new String[0]; }
    // getPeriodValue gives 1200 seconds, twenty minutes between ads.
    public static int getAdsPeriodSeconds() { return getPeriodValue(); }
    public static String getPayerName() { return getTeamName(); }
    // Crash reporting id, taken from getAppCode.
    public static String getSentryId() { return getAppCode(); }
    // Crash e-mail settings: host and port strings, the login from getLogsEmail, the target from
    // getSupportEmail and the reply-to from getDefaultEmail.
    public static String getCrashEmailSmtp() { return getSmtpHost(); }
    public static String getCrashEmailPort() { return getSmtpPort(); }
    public static String getCrashEmailLogin() { return getLogsEmail(); }
    public static String getCrashEmailTarget() { return getSupportEmail(); }
    public static String getCrashEmailReplyTo() { return getDefaultEmail(); }
    // Allocates a new one-element array on each call, so a caller may modify it without affecting
    // later calls; its only host is getConnectivityCheckUrl.
    public static String[] getConnectionCheckerHosts() { return new String[]{getConnectivityCheckUrl()}; }
    // Taken from getEmptyText3.
    public static String getAccountRequestPhone() { return getEmptyText3(); }
    // The same address as getCrashEmailTarget, since both come from getSupportEmail.
    public static String getAccountRequestEmail() { return getSupportEmail(); }
    // Events use 86400 seconds (one day), cloud auto-update 10800 seconds (three hours) and App
    // Center 10800 seconds, each from its own literal method.
    public static int getEventsRefreshPeriod() { return getIntervalSeconds(); }
    public static int getCloudAutoUpdateRefreshPeriod() { return getRetentionSeconds(); }
    public static int getAppCenterRefreshPeriod() { return getCacheSeconds(); }
    // App Center app ids by package channel; dev and debug builds share one.
    public static String getAppCenterDailyId() { return getAppUuid(); }
    // The early, stable and dev ids come from getAppUuid2, getAppUuid3 and getAppUuid4; debug
    // calls the same method as dev.
    public static String getAppCenterEarlyId() { return getAppUuid2(); }
    public static String getAppCenterStableId() { return getAppUuid3(); }
    public static String getAppCenterDevId() { return getAppUuid4(); }
    public static String getAppCenterDebugId() { return getAppUuid4(); }

    // Remote sources under the names the build info shows.
    public static String getRootHost() { return getUrlPrefix(); }
    // Each source URL here returns one of the list getters above unchanged; getRootHost exposes
    // getUrlPrefix, the prefix resolveUrl adds to "/" paths.
    public static String getSubBrandingUrl() { return getMultibrandingPageUrl(); }
    public static String getPlaylistUrl() { return getChannelPageUrl(); }
    public static String getEpgUrl() { return getEpgPageUrl(); }
    public static String getMoviesUrl() { return getMoviePageUrl(); }
    public static String getAppsUrl() { return getAppPageUrl(); }
    public static String getDealsUrl() { return getPageListUrl(); }
    public static String getAccountUrl() { return getAccountPageUrl(); }
    public static String getEventsUrl() { return getEventPageUrl(); }
    public static String getLimitsUrl() { return getLimitPageUrl(); }
    // The same array reference that getMainList returns.
    public static String[] getUpdateUrls() { return getMainList(); }

    // Whether the user may change each setting.
    public static boolean isWebBrowserHomePageChangeAllowed() { return true; }
    // Every change-allowed switch in this group is a literal true.
    public static boolean isWebBrowserStopPlayerChangeAllowed() { return true; }
    public static boolean isNtpTimeChangeAllowed() { return true; }
    public static boolean isConnectionCheckGenChangeAllowed() { return true; }
    public static boolean isConnectionCheckUrlChangeAllowed() { return true; }
    public static boolean isEpgListChangeAllowed() { return true; }
    public static boolean isEpgDetailsChangeAllowed() { return true; }
    public static boolean isEpgDepthChangeAllowed() { return true; }
    public static boolean isEpgDepthPastChangeAllowed() { return true; }
    public static boolean isEpgPastPriorityChangeAllowed() { return true; }
    public static boolean isEpgPastPeriodChangeAllowed() { return true; }
    public static boolean isEpgDepthFutureChangeAllowed() { return true; }
    public static boolean isEpgFuturePriorityChangeAllowed() { return true; }
    public static boolean isEpgFuturePeriodChangeAllowed() { return true; }
    public static boolean isEpgSlicingChangeAllowed() { return true; }
    public static boolean isNextEpgChannelChangeAllowed() { return true; }
    public static boolean isNextEpgInfoChangeAllowed() { return true; }
    public static boolean isPlaylistRefreshChangeAllowed() { return true; }
    public static boolean isEpgRefreshChangeAllowed() { return true; }

    // Per source kind: whether its sources may be changed, switched, sorted, saved and whether
    // its catch-up type may be chosen.
    public static boolean isBuildChannelSourcesChangeAllowed() { return true; }
    // Every switch in this group returns a literal true, so sources, sorting, saving and the
    // catch-up choice are open for each source kind.
    public static boolean isBuildChannelActiveSourceChangeAllowed() { return true; }
    public static boolean isCloudChannelSourcesChangeAllowed() { return true; }
    public static boolean isCloudChannelActiveSourceChangeAllowed() { return true; }
    public static boolean isManualChannelSourcesChangeAllowed() { return true; }
    public static boolean isManualChannelActiveSourceChangeAllowed() { return true; }
    public static boolean isBuildEpgSourcesChangeAllowed() { return true; }
    public static boolean isBuildEpgActiveSourceChangeAllowed() { return true; }
    public static boolean isCloudEpgSourcesChangeAllowed() { return true; }
    public static boolean isCloudEpgActiveSourceChangeAllowed() { return true; }
    public static boolean isManualEpgSourcesChangeAllowed() { return true; }
    public static boolean isManualEpgActiveSourceChangeAllowed() { return true; }
    public static boolean isDvbEpgSourcesChangeAllowed() { return true; }
    public static boolean isDvbEpgActiveSourceChangeAllowed() { return true; }
    public static boolean isBuildCatchupSourcesChangeAllowed() { return true; }
    public static boolean isBuildCatchupActiveSourceChangeAllowed() { return true; }
    public static boolean isCloudCatchupSourcesChangeAllowed() { return true; }
    public static boolean isCloudCatchupActiveSourceChangeAllowed() { return true; }
    public static boolean isManualCatchupSourcesChangeAllowed() { return true; }
    public static boolean isManualCatchupActiveSourceChangeAllowed() { return true; }
    public static boolean isCloudAppSourcesChangeAllowed() { return true; }
    public static boolean isCloudAppActiveSourceChangeAllowed() { return true; }
    public static boolean isManualAppSourcesChangeAllowed() { return true; }
    public static boolean isManualAppActiveSourceChangeAllowed() { return true; }
    public static boolean isInternalAppSourcesChangeAllowed() { return true; }
    public static boolean isInternalAppActiveSourceChangeAllowed() { return true; }
    public static boolean isCloudPageSourcesChangeAllowed() { return true; }
    public static boolean isCloudPageActiveSourceChangeAllowed() { return true; }
    public static boolean isManualPageSourcesChangeAllowed() { return true; }
    public static boolean isManualPageActiveSourceChangeAllowed() { return true; }
    public static boolean isCloudMovieSourcesChangeAllowed() { return true; }
    public static boolean isCloudMovieActiveSourceChangeAllowed() { return true; }
    public static boolean isManualMovieSourcesChangeAllowed() { return true; }
    public static boolean isManualMovieActiveSourceChangeAllowed() { return true; }
    public static boolean isBuildChannelsSortAllowed() { return true; }
    public static boolean isCloudChannelsSortAllowed() { return true; }
    public static boolean isManualChannelsSortAllowed() { return true; }
    public static boolean isManualChannelsSaveAllowed() { return true; }
    public static boolean isBuildEpgSortAllowed() { return true; }
    public static boolean isBuildEpgChannelsSortAllowed() { return true; }
    public static boolean isCloudEpgSortAllowed() { return true; }
    public static boolean isCloudEpgChannelsSortAllowed() { return true; }
    public static boolean isManualEpgSortAllowed() { return true; }
    public static boolean isManualEpgSaveAllowed() { return true; }
    public static boolean isUserEpgChannelsSortAllowed() { return true; }
    public static boolean isDvbEpgSortAllowed() { return true; }
    public static boolean isBuildChannelCatchupSelectAllowed() { return true; }
    public static boolean isCloudChannelCatchupSelectAllowed() { return true; }
    public static boolean isManualChannelCatchupSelectAllowed() { return true; }
    public static boolean isCloudMoviesSortAllowed() { return true; }
    public static boolean isManualMoviesSortAllowed() { return true; }
    public static boolean isManualMoviesSaveAllowed() { return true; }
    public static boolean isCloudAppsSortAllowed() { return true; }
    public static boolean isManualAppsSortAllowed() { return true; }
    public static boolean isManualAppsSaveAllowed() { return true; }
    public static boolean isCloudPagesSortAllowed() { return true; }
    public static boolean isManualPagesSortAllowed() { return true; }
    public static boolean isManualPagesSaveAllowed() { return true; }

    // Which menu rows, settings and controls are shown.
    public static boolean isMainParamsMenuVisible() { return true; }
    // Most rows are a literal true. The two collection rows follow isCollectionsModuleEnabled,
    // which is false, the email logcat row follows isSendByEmailModuleEnabled, and the test ads
    // row follows isAdsModuleEnabled.
    public static boolean isMainParamsLabelSettingsVisible() { return true; }
    public static boolean isChannelParamsMenuVisible() { return true; }
    public static boolean isChannelParamsLabelSettingsVisible() { return true; }
    public static boolean isMovieParamsMenuVisible() { return true; }
    public static boolean isMovieParamsLabelSettingsVisible() { return true; }
    // False through isCollectionsModuleEnabled and isFlag299; the label-settings row below matches
    // it.
    public static boolean isCollectionParamsMenuVisible() { return isCollectionsModuleEnabled(); }
    public static boolean isCollectionParamsLabelSettingsVisible() { return isCollectionsModuleEnabled(); }
    public static boolean isAppParamsMenuVisible() { return true; }
    public static boolean isAppParamsLabelSettingsVisible() { return true; }
    public static boolean isPageParamsMenuVisible() { return true; }
    public static boolean isPageParamsLabelSettingsVisible() { return true; }
    public static boolean isStartOnBootVisible() { return true; }
    public static boolean isHideNavigationBarVisible() { return true; }
    // Controls only whether the voice preference row is shown; its default value comes from
    // isVoicePreferred.
    public static boolean isVoicePreferVisible() { return true; }
    public static boolean isWebBrowserSettingsVisible() { return true; }
    public static boolean isExternalWebBrowserVisible() { return true; }
    public static boolean isWebBrowserUserAgentVisible() { return true; }
    public static boolean isWebBrowserHomePageVisible() { return true; }
    public static boolean isWebBrowserStopPlayerVisible() { return true; }
    public static boolean isMergeChannelsVisible() { return true; }
    public static boolean isHttpTimeoutVisible() { return true; }
    public static boolean isAppLanguageVisible() { return true; }
    public static boolean isTimeZoneVisible() { return true; }
    public static boolean isAgeLimitVisible() { return true; }
    public static boolean isNtpTimeVisible() { return true; }
    public static boolean isConnectionCheckGenVisible() { return true; }
    public static boolean isConnectionCheckUrlVisible() { return true; }
    public static boolean isScreensSettingsVisible() { return true; }
    public static boolean isEpgDetailsVisible() { return true; }
    public static boolean isTransparencySettingsVisible() { return true; }
    public static boolean isTransparentMenuVisible() { return true; }
    public static boolean isEpgDepthPastVisible() { return true; }
    public static boolean isEpgPastPriorityVisible() { return true; }
    public static boolean isEpgPastPeriodVisible() { return true; }
    public static boolean isEpgDepthFutureVisible() { return true; }
    public static boolean isEpgFuturePriorityVisible() { return true; }
    public static boolean isEpgFuturePeriodVisible() { return true; }
    public static boolean isEpgSlicingVisible() { return true; }
    public static boolean isNextEpgChannelVisible() { return true; }
    public static boolean isNextEpgInfoVisible() { return true; }
    public static boolean isDateTimeSettingsVisible() { return true; }
    public static boolean isExtendedTimeVisible() { return true; }
    public static boolean isPlayerClockVisible() { return true; }
    public static boolean isPlayerClockAngleVisible() { return true; }
    public static boolean isFontsSettingsVisible() { return true; }
    public static boolean isInterfaceUpperCaseVisible() { return true; }
    public static boolean isInterfaceStyleWideVisible() { return true; }
    public static boolean isDescriptionUpperCaseVisible() { return true; }
    public static boolean isDescriptionStyleWideVisible() { return true; }
    public static boolean isInfoIconSettingsVisible() { return true; }
    public static boolean isDecoderNameVisible() { return true; }
    public static boolean isAudioIconVisible() { return true; }
    public static boolean isSubtitleIconVisible() { return true; }
    public static boolean isTeletextIconVisible() { return true; }
    public static boolean isCatchupIconVisible() { return true; }
    public static boolean isParentControlVisible() { return true; }
    public static boolean isActionIconVisible() { return true; }
    public static boolean isAdsIconVisible() { return true; }
    public static boolean isPlayLastChannelVisible() { return true; }
    public static boolean isDefaultPlayerVisible() { return true; }
    public static boolean isSoftAudioVisible() { return true; }
    public static boolean isDefaultAspectVisible() { return true; }
    public static boolean isPlayerScreenshotVisible() { return true; }
    public static boolean isBlackScreenVisible() { return true; }
    public static boolean isPlayerUserAgentVisible() { return true; }
    public static boolean isFocusGenreListVisible() { return true; }
    // Rows for the remote key actions, whose defaults are getOkKeyAction and the d-pad actions
    // above.
    public static boolean isRemoteSettingsVisible() { return true; }
    public static boolean isOkKeyVisible() { return true; }
    public static boolean isBackKeyVisible() { return true; }
    public static boolean isMenuKeyVisible() { return true; }
    public static boolean isDpadRightVisible() { return true; }
    public static boolean isDpadLeftVisible() { return true; }
    public static boolean isDpadUpVisible() { return true; }
    public static boolean isDpadDownVisible() { return true; }
    public static boolean isChannelSourcesVisible() { return true; }
    public static boolean isBuildChannelsVisible() { return true; }
    public static boolean isBuildPlaylistEnableVisible() { return true; }
    public static boolean isBuildChannelsInfoVisible() { return true; }
    public static boolean isBuildPlaylistUserAgentVisible() { return true; }
    public static boolean isBuildChannelsAuthVisible() { return true; }
    public static boolean isCloudChannelsVisible() { return true; }
    public static boolean isCloudPlaylistEnableVisible() { return true; }
    public static boolean isCloudChannelsInfoVisible() { return true; }
    public static boolean isCloudPlaylistUserAgentVisible() { return true; }
    public static boolean isCloudChannelsAuthVisible() { return true; }
    public static boolean isManualChannelsVisible() { return true; }
    public static boolean isManualPlaylistEnableVisible() { return true; }
    public static boolean isManualChannelsInfoVisible() { return true; }
    public static boolean isManualPlaylistUserAgentVisible() { return true; }
    public static boolean isManualChannelsAuthVisible() { return true; }
    public static boolean isEpgSourcesVisible() { return true; }
    public static boolean isBuildEpgVisible() { return true; }
    public static boolean isBuildEpgEnableVisible() { return true; }
    public static boolean isBuildEpgInfoVisible() { return true; }
    public static boolean isBuildEpgAuthVisible() { return true; }
    public static boolean isCloudEpgVisible() { return true; }
    public static boolean isCloudEpgEnableVisible() { return true; }
    public static boolean isCloudEpgInfoVisible() { return true; }
    public static boolean isCloudEpgAuthVisible() { return true; }
    public static boolean isManualEpgVisible() { return true; }
    public static boolean isManualEpgEnableVisible() { return true; }
    public static boolean isManualEpgInfoVisible() { return true; }
    public static boolean isManualEpgAuthVisible() { return true; }
    public static boolean isDvbEpgVisible() { return true; }
    public static boolean isDvbEpgEnableVisible() { return true; }
    public static boolean isCatchupSourcesVisible() { return true; }
    public static boolean isBuildCatchupVisible() { return true; }
    public static boolean isBuildCatchupInfoVisible() { return true; }
    public static boolean isBuildCatchupEnableVisible() { return true; }
    public static boolean isBuildCatchupTemplateVisible() { return true; }
    public static boolean isCloudCatchupVisible() { return true; }
    public static boolean isCloudCatchupInfoVisible() { return true; }
    public static boolean isCloudCatchupEnableVisible() { return true; }
    public static boolean isCloudCatchupTemplateVisible() { return true; }
    public static boolean isManualCatchupVisible() { return true; }
    public static boolean isManualCatchupInfoVisible() { return true; }
    public static boolean isManualCatchupEnableVisible() { return true; }
    public static boolean isManualCatchupTemplateVisible() { return true; }
    public static boolean isMovieSourcesVisible() { return true; }
    public static boolean isCloudMoviesVisible() { return true; }
    public static boolean isCloudMoviesEnableVisible() { return true; }
    public static boolean isCloudMoviesInfoVisible() { return true; }
    public static boolean isCloudMoviesAuthVisible() { return true; }
    public static boolean isManualMoviesVisible() { return true; }
    public static boolean isManualMoviesEnableVisible() { return true; }
    public static boolean isManualMoviesInfoVisible() { return true; }
    public static boolean isManualMoviesAuthVisible() { return true; }
    public static boolean isAppSourcesVisible() { return true; }
    public static boolean isCloudAppsVisible() { return true; }
    public static boolean isCloudAppsEnableVisible() { return true; }
    public static boolean isCloudAppsInfoVisible() { return true; }
    public static boolean isCloudAppsAuthVisible() { return true; }
    public static boolean isManualAppsVisible() { return true; }
    public static boolean isManualAppsEnableVisible() { return true; }
    public static boolean isManualAppsInfoVisible() { return true; }
    public static boolean isManualAppsAuthVisible() { return true; }
    public static boolean isInternalAppsVisible() { return true; }
    public static boolean isInternalAppsEnableVisible() { return true; }
    public static boolean isPageSourcesVisible() { return true; }
    public static boolean isCloudPagesVisible() { return true; }
    public static boolean isCloudPagesEnableVisible() { return true; }
    public static boolean isCloudPagesInfoVisible() { return true; }
    public static boolean isCloudPagesAuthVisible() { return true; }
    public static boolean isManualPagesVisible() { return true; }
    public static boolean isManualPagesEnableVisible() { return true; }
    public static boolean isManualPagesInfoVisible() { return true; }
    public static boolean isManualPagesAuthVisible() { return true; }
    public static boolean isRefreshingSettingsVisible() { return true; }
    public static boolean isPlaylistRefreshingVisible() { return true; }
    public static boolean isEpgRefreshingVisible() { return true; }
    public static boolean isMoviesRefreshingVisible() { return true; }
    public static boolean isAppsRefreshingVisible() { return true; }
    public static boolean isPagesRefreshingVisible() { return true; }
    public static boolean isRefreshAllSourcesVisible() { return true; }
    public static boolean isPlaylistRefreshPeriodVisible() { return true; }
    public static boolean isEpgRefreshPeriodVisible() { return true; }
    public static boolean isParserSettingsVisible() { return true; }
    public static boolean isIgnoreEpgErrorsVisible() { return true; }
    public static boolean isClearSettingsVisible() { return true; }
    public static boolean isClearDecoderVisible() { return true; }
    public static boolean isClearAspectVisible() { return true; }
    public static boolean isClearTracksVisible() { return true; }
    public static boolean isClearUserAgentVisible() { return true; }
    public static boolean isClearAllVisible() { return true; }
    public static boolean isDeleteSettingsVisible() { return true; }
    public static boolean isClearCacheVisible() { return true; }
    public static boolean isClearEpgVisible() { return true; }
    public static boolean isClearDownloadedVisible() { return true; }
    public static boolean isDeleteEventsVisible() { return true; }
    public static boolean isClearAppDataVisible() { return true; }
    // The profile and password rows are visible even though both passwords are disabled by
    // default.
    public static boolean isMasterProfileVisible() { return true; }
    public static boolean isMasterPasswordVisible() { return true; }
    public static boolean isRootProfileVisible() { return true; }
    public static boolean isRootPasswordVisible() { return true; }
    public static boolean isCheckConnectionVisible() { return true; }
    public static boolean isSystemTimeVisible() { return true; }
    public static boolean isHeadersInfoVisible() { return true; }
    public static boolean isBuildInfoVisible() { return true; }
    public static boolean isDevModeVisible() { return true; }
    // Hidden whenever isSendByEmailModuleEnabled returns false.
    public static boolean isEmailLogcatVisible() { return isSendByEmailModuleEnabled(); }
    public static boolean isTelegramLogcatVisible() { return true; }
    public static boolean isTestWebBrowserVisible() { return true; }
    // Follows isAdsModuleEnabled.
    public static boolean isTestAdsVisible() { return isAdsModuleEnabled(); }
    public static boolean isVirtualMetadataUrlVisible() { return true; }
    // Player controls, each read through the flag of its setting id (PlayerControlsFragment's ids).
    public static boolean isStreamInfoControlVisible() { return isFlag556(); }
    // Each control row returns the flag of its id: stream info 556 above, then mute 551, decoder
    // switch 557, aspect 553, audio track 552 and user agent 507. All six are currently true.
    public static boolean isMuteControlVisible() { return isFlag551(); }
    public static boolean isDecoderSwitchControlVisible() { return isFlag557(); }
    public static boolean isAspectControlVisible() { return isFlag553(); }
    public static boolean isAudioTrackControlVisible() { return isFlag552(); }
    public static boolean isPlayerUserAgentControlVisible() { return isFlag507(); }
}
