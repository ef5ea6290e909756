package app.ui;

import android.content.Context;
import android.text.TextUtils;

/**
 * All members are static. Most flags return a literal, and the rest are derived from those
 * literals, so changing one literal can flip several derived flags. The suppressed inspections
 * cover the constant conditions and unused members this layout produces.
 */
@SuppressWarnings({"ConstantConditions", "unused", "IfCanBeSwitch", "SimplifiableIfStatement"})
public class RemoteFlags {

    // Both operands return false, so this stays false until isFlag051 or isFlag186 changes.
    public static boolean isFlag001() {
        return isFlag051() || isFlag186();
    }

	// Every page URL here is absolute, so resolveUrl returns it unchanged, "?dl=1" query included.
	// Only a string starting with "/" would get the prefix.
	public static String getPageListUrl () { return resolveUrl("http://lists.example/serv_list_page.txt?dl=1"); }

    public static boolean isFlag002() {
        return DeviceInfo.isDeviceInfoAvailable();
    }

	// Unlike the other list getters, this one turns any Exception raised while reading the field
	// into null, so callers must handle null here.
	public static String[] getPurchaseList() {try{return ServerLists.purchaseList;}catch(Exception ignore){}return null;}

	public static String getMultibrandingPageUrl () { return resolveUrl("http://lists.example/serv_list_multibranding.txt?dl=1"); }

    // isFlag204 returns true, so this flag is true until that changes. The same holds for
    // isFlag004, isFlag021 and isFlag022.
    public static boolean isFlag003() {
        return isFlag204();
    }

    public static boolean isFlag004() {
        return isFlag204();
    }

	public static String getAccountPageUrl () { return resolveUrl("http://lists.example/serv_list_account.txt?dl=1"); }

    // Follows isFlag275, which is true.
    public static boolean isFlag005() {
        return isFlag275();
    }

    // isFlag368 is true, so isFlag292 is never evaluated and the result is true.
    public static boolean isFlag006() {
        return isFlag368() || isFlag292();
    }

	public static String getMoviePageUrl () { return resolveUrl("http://lists.example/serv_list_movie.txt?dl=1"); }

    // The second call runs only when the first returns false. The result matches a single call
    // unless DeviceInfo answers differently between the two calls. The same holds for isFlag014.
    public static boolean isFlag007() {
        return DeviceInfo.isDeviceInfoAvailable() || DeviceInfo.isDeviceInfoAvailable();
    }

	// Returns the ServerLists array itself and makes no copy, so writing into it changes what
	// every other caller sees. The same holds for the secondary, reward and vzlom lists.
	public static String[] getMainList() {return ServerLists.mainList;}

	public static String[] getSecondaryList() {return ServerLists.secondaryList;}

	public static String getChannelPageUrl () { return resolveUrl("http://lists.example/serv_list_channel.txt?dl=1"); }

    // isFlag342 is true, so the result is true and isFlag067 is not evaluated.
    public static boolean isFlag008() {
        return isFlag342() || isFlag067();
    }

    // isFlag363 is true, so this is true and isFlag165 is not evaluated.
    public static boolean isFlag009() {
        return isFlag363() || isFlag165();
    }

	// Reads the current LiveData value once rather than observing it. A caller sees the state last
	// posted and must call again after it changes.
	public static boolean isFeatureEnabled(){
		// getValue() is null until a first state is set, so this returns false before any config
		// arrives.
		final ConfigState configState = ConfigStore.getStateLiveData().getValue();
		if(configState != null){
			final FeatureState enabledFeature = configState.featureConfig.enabledFeature;
			// A config with no enabledFeature also counts as disabled.
			if(enabledFeature != null){
				return enabledFeature.enabled;
			}
		}
		return false;
	}

    public static boolean isFlag010() {
        return DeviceInfo.isDeviceInfoAvailable();
    }

    public static boolean isFlag011() {
        // The DeviceInfo result is discarded; this always returns true.
        DeviceInfo.isDeviceInfoAvailable();
        return true;
    }

	// Relative paths ("/...") get the URL prefix in front; anything else is returned unchanged.
	public static String resolveUrl(String url){ return TextUtils.isEmpty(url) || !url.startsWith("/") ? url : getUrlPrefix().concat(url); }

	public static String getEpgPageUrl () { return resolveUrl("http://lists.example/serv_list_epg.txt?dl=1"); }

    // isFlag105 is true, so this is true and isFlag183 is not evaluated.
    public static boolean isFlag012() {
        return isFlag105() || isFlag183();
    }

    // isFlag386 is true, so this is true and isFlag307 is not evaluated.
    public static boolean isFlag013() {
        return isFlag386() || isFlag307();
    }

    public static boolean isFlag014() {
        return DeviceInfo.isDeviceInfoAvailable() || DeviceInfo.isDeviceInfoAvailable();
    }

	public static String[] getRewardList() {return ServerLists.rewardList;}

    // isFlag056 is true, so this is true and isFlag052 is not evaluated.
    public static boolean isFlag015() {
        return isFlag056() || isFlag052();
    }

	public static String getAppPageUrl () { return resolveUrl("http://lists.example/serv_list_app.txt?dl=1"); }

	public static String[] getVzlomList() {return ServerLists.vzlomList;}

    // isFlag271 is true, so this is true and the other two flags are not evaluated.
    public static boolean isFlag016() {
        return isFlag271() || isFlag229() || isFlag192();
    }

	public static String getLimitPageUrl () { return resolveUrl("http://lists.example/serv_list_limit.txt?dl=1"); }

    // isFlag096 is true, so this is true. The same holds for isFlag019.
    public static boolean isFlag017() {
        return isFlag096();
    }

    // Always false. The isFlag204 call has no effect on the result.
    public static boolean isFlag018() {
        isFlag204();
        return false;
    }

    public static boolean isFlag019() {
        return isFlag096();
    }

    // isFlag342 is true, so this is true. The same holds for isFlag023 and isFlag024.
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

	public static String getEventPageUrl () { return resolveUrl("http://lists.example/serv_list_event.txt?dl=1"); }

	// The context argument is not used. This is true whenever isFeatureEnabled is false, including
	// before any config state is set.
	public static boolean isFeatureDisabled(Context context){
		return !isFeatureEnabled();
	}

    public static boolean isFlag024() {
        return isFlag342();
    }

    public static boolean isFlag025() { return true; }

    public static boolean isFlag026() { return false; }

    public static boolean isFlag027() { return true; }

    public static boolean isFlag028() { return false; }

    public static boolean isFlag029() { return true; }

    public static boolean isFlag030() { return true; }

    public static boolean isFlag031() { return true; }

    public static boolean isFlag032() { return true; }

    public static String getLogsEmail() { return "app.logs@mail.example"; }

    public static boolean isFlag033() { return true; }

    public static String getChannelPrevKey() { return "channelprev"; }

    public static boolean isFlag034() { return true; }

    public static boolean isFlag035() { return true; }

    public static boolean isFlag036() { return true; }

    public static boolean isFlag037() { return true; }

    public static boolean isFlag038() { return true; }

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

    public static String getAppCode() { return "5478498"; }

    public static boolean isFlag048() { return true; }

    public static boolean isFlag049() { return true; }

    public static boolean isFlag050() { return true; }

    public static boolean isFlag051() { return false; }

    public static boolean isFlag052() { return true; }

    public static String getPackageTag() { return "programslist"; }

    public static boolean isFlag053() { return false; }

    public static boolean isFlag054() { return true; }

    public static boolean isFlag055() { return true; }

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

    public static boolean isFlag067() { return true; }

    public static boolean isFlag068() { return false; }

    public static boolean isFlag069() { return true; }

    public static boolean isFlag070() { return true; }

    public static boolean isFlag071() { return true; }

    public static boolean isFlag072() { return true; }

    public static String getSupportEmail() { return "logs@app.example"; }

    public static boolean isFlag073() { return true; }

    public static boolean isFlag074() { return true; }

    public static String getSentryHost() { return "ingest.sentry.io"; }

    public static boolean isFlag075() { return true; }

    public static boolean isFlag076() { return true; }

	public static String getBycatchupTag(){return "bycatchup";}

    public static boolean isFlag077() { return true; }

    public static boolean isFlag078() { return true; }

    public static boolean isFlag079() { return true; }

    public static boolean isFlag080() { return true; }

    public static boolean isFlag081() { return true; }

    public static boolean isFlag082() { return true; }

    public static boolean isFlag083() { return true; }

    public static boolean isFlag084() { return true; }

	// 24 * 60 * 60 = 86400, one day in seconds. getLongDuration, getSyncSeconds and
	// getRefreshSeconds hold the same value, but each is a separate literal, so changing one
	// leaves the others as they are.
	public static int getIntervalSeconds(){return 24*60*60;}

    public static boolean isFlag085() { return false; }

    public static boolean isFlag086() { return true; }

    public static boolean isFlag087() { return false; }

    public static boolean isFlag088() { return true; }

    public static boolean isFlag089() { return false; }

    public static boolean isFlag090() { return true; }

	public static String getVolumeDownKey(){return "volumedown";}

    public static boolean isFlag091() { return false; }

    public static boolean isFlag092() { return true; }

    public static boolean isFlag093() { return true; }

    public static boolean isFlag094() { return true; }

    public static boolean isFlag095() { return true; }

    public static boolean isFlag096() { return true; }

    public static boolean isFlag097() { return true; }

    public static boolean isFlag098() { return true; }

    public static boolean isFlag099() { return true; }

    public static boolean isFlag100() { return true; }

    public static boolean isFlag101() { return true; }

    public static boolean isFlag102() { return true; }

    public static boolean isFlag103() { return true; }

    public static boolean isFlag104() { return true; }

    public static boolean isFlag105() { return true; }

    public static boolean isFlag106() { return true; }

    public static boolean isFlag107() { return true; }

    public static boolean isFlag108() { return true; }

    // Fixed value; the device locale is not consulted.
    public static String getLanguageCode() {
        return "ru";
    }

    public static boolean isFlag109() { return true; }

    public static boolean isFlag110() { return true; }

    public static boolean isFlag111() { return true; }

    public static boolean isFlag112() { return true; }

    public static String getConnectivityCheckUrl(){
		return getHttpScheme() + "www" + "." + "google" + ".com";
	}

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

    public static String getPlayerControlsTag() { return "playercontrols"; }

    public static boolean isFlag145() { return true; }

    public static boolean isFlag146() { return true; }

    public static boolean isFlag147() { return false; }

    public static boolean isFlag148() { return true; }

    public static boolean isFlag149() { return true; }

    public static boolean isFlag150() { return true; }

    public static boolean isFlag151() { return true; }

    public static boolean isFlag152() { return true; }

    // Kept as a String so the leading zeros survive; parsing it to int would give 0.
    public static String getDefaultPin() { return "0000"; }

    public static boolean isFlag153() { return true; }

    public static boolean isFlag154() { return true; }

    public static boolean isFlag155() { return true; }

    public static boolean isFlag156() { return true; }

    // getRetryCount (2) and getMaxAttempts (15) are independent constants; neither is derived from
    // the other.
    public static int getRetryCount(){return 2;}

    public static boolean isFlag157() { return true; }

    public static boolean isFlag158() { return true; }

    public static boolean isFlag159() { return true; }

    public static boolean isFlag160() { return true; }

    public static boolean isFlag161() { return true; }

    public static boolean isFlag162() { return true; }

    public static boolean isFlag163() { return true; }

    public static boolean isFlag164() { return true; }

    public static boolean isFlag165() { return true; }

    public static boolean isFlag166() { return true; }

    public static boolean isFlag167() { return true; }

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

    public static boolean isFlag183() { return true; }

    public static boolean isFlag184() { return false; }

    public static boolean isFlag185() { return true; }

    public static boolean isFlag186() { return false; }

    public static boolean isFlag187() { return true; }

    public static boolean isFlag188() { return true; }

    public static boolean isFlag189() { return true; }

    public static boolean isFlag190() { return true; }

    public static boolean isFlag191() { return true; }

    public static boolean isFlag192() { return true; }

    public static boolean isFlag193() { return true; }

    public static boolean isFlag194() { return true; }

    public static boolean isFlag195() { return false; }

    public static boolean isFlag196() { return true; }

    public static boolean isFlag197() { return false; }

    public static boolean isFlag198() { return true; }

    public static String getCornerPosition() { return "topright"; }

    public static boolean isFlag199() { return true; }

    public static boolean isFlag200() { return true; }

    public static boolean isFlag201() { return true; }

    public static boolean isFlag202() { return true; }

    public static boolean isFlag203() { return true; }

    public static boolean isFlag204() { return true; }

    public static boolean isFlag205() { return true; }

    public static String getAppUuid2(){
		return "YOUR_APP_UUID_2";
	}

    public static String getBybiggerTag() { return "bybigger"; }

    public static boolean isFlag206() { return true; }

    public static boolean isFlag207() { return true; }

    public static boolean isFlag208() { return true; }

    public static boolean isFlag209() { return true; }

    // The port is text, so callers needing a number must parse it: "465" gives 465.
    public static String getSmtpPort() { return "465"; }

    public static String getHttpScheme() { return "http://"; }

    public static boolean isFlag210() { return true; }

    public static boolean isFlag211() { return true; }

    public static boolean isFlag212() { return true; }

    public static boolean isFlag213() { return true; }

    public static long getDefaultLongValue() { return 0L; }

    public static boolean isFlag214() { return true; }

    public static boolean isFlag215() { return true; }

    public static boolean isFlag216() { return true; }

    public static boolean isFlag217() { return true; }

    public static boolean isFlag218() { return true; }

    public static boolean isFlag219() { return true; }

    public static boolean isFlag220() { return true; }

    public static boolean isFlag221() { return true; }

    public static String getSmtpHost() { return "smtp.mail.example"; }

    public static boolean isFlag222() { return true; }

    public static boolean isFlag223() { return true; }

    public static boolean isFlag224() { return true; }

    public static boolean isFlag225() { return true; }

    // 3600 is 60 * 60, one hour when read as seconds. It is a long, unlike the int second values
    // nearby.
    public static long getShortDuration() { return 3600; }

    public static boolean isFlag226() { return true; }

    // 10800 is 3 * 60 * 60, three hours in seconds. getCacheSeconds returns the same number as a
    // separate literal.
    public static int getRetentionSeconds() { return 10800; }

    public static boolean isFlag227() { return true; }

    public static boolean isFlag228() { return true; }

	// Empty, so resolveUrl returns even "/..." paths unchanged: "" + "/a.txt" is "/a.txt". A
	// non-empty prefix here would apply to every relative URL passed through resolveUrl.
	public static String getUrlPrefix(){
        return "";
    }

    // The left operand is already a String, so the char ' ' is appended as a space character, not
    // as its numeric code. The result is two words separated by one space.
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

    // A #RRGGBB hex string. getAccentColor2 delegates here, so the two stay in step.
    public static String getAccentColor() { return "#E31E24"; }

    public static boolean isFlag238() { return true; }

    public static boolean isFlag239() { return true; }

    public static long getLongDuration() { return 86400; }

    public static boolean isFlag240() { return true; }

    public static boolean isFlag241() { return true; }

    public static boolean isFlag242() { return true; }

    public static int getSyncSeconds() { return 24 * 60 * 60; }

    public static boolean isFlag243() { return true; }

    public static boolean isFlag244() { return true; }

    public static boolean isFlag245() { return true; }

    public static boolean isFlag246() { return false; }

    public static boolean isFlag247() { return false; }

    public static String getVolumeUpKey() { return "volumeup"; }

    public static boolean isFlag248() { return true; }

    public static boolean isFlag249() { return true; }

    public static boolean isFlag250() { return true; }

    public static int getRefreshSeconds() { return 24 * 60 * 60; }

    public static boolean isFlag251() { return true; }

    public static boolean isFlag252() { return true; }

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

    public static boolean isFlag270() { return true; }

    public static boolean isFlag271() { return true; }

    public static String getAppUuid3(){
		return "YOUR_APP_UUID_3";
	}

    public static boolean isFlag272() { return true; }

    public static boolean isFlag273() { return true; }

    public static boolean isFlag274() { return false; }

    public static boolean isFlag275() { return true; }

    public static boolean isFlag276() { return true; }

    public static boolean isFlag277() { return true; }

    public static boolean isFlag278() { return true; }

    public static boolean isFlag279() { return true; }

    public static boolean isFlag280() { return true; }

	public static String getChannelNextKey(){return "channelnext";}

    public static boolean isFlag281() { return true; }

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

    public static boolean isFlag292() { return true; }

    public static boolean isFlag293() { return true; }

    public static boolean isFlag294() { return true; }

    public static boolean isFlag295() { return true; }

    public static boolean isFlag296() { return true; }

    public static String getAppUuid4(){
		return "YOUR_APP_UUID_4";
	}

    public static boolean isFlag297() { return true; }

    public static boolean isFlag298() { return true; }

    public static boolean isFlag299() { return false; }

    public static boolean isFlag300() { return true; }

    public static boolean isFlag301() { return true; }

    public static boolean isFlag302() { return true; }

    public static boolean isFlag303() { return true; }

    public static boolean isFlag304() { return true; }

    public static boolean isFlag305() { return true; }

    public static boolean isFlag306() { return true; }

    public static boolean isFlag307() { return true; }

    public static boolean isFlag308() { return false; }

    public static boolean isFlag309() { return true; }

    public static boolean isFlag310() { return true; }

    public static boolean isFlag311() { return true; }

    // Delegates, so it follows any change to getEmptyText. getEmptyText3 and getEmptyText4 are
    // separate literals and do not.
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

    public static String getEmptyText3() { return ""; }

    public static String getEmptyText4() { return ""; }

    public static boolean isFlag341() { return true; }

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

    public static boolean isFlag363() { return true; }

    public static boolean isFlag364() { return true; }

    public static boolean isFlag365() { return true; }

    public static boolean isFlag366() { return true; }

    public static boolean isFlag367() { return true; }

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

    // Same text as getHttpScheme but independent of it. getConnectivityCheckUrl reads only
    // getHttpScheme.
    public static String getHttpPrefix(){return "http://";}

    public static boolean isFlag381() { return true; }

    public static boolean isFlag382() { return true; }

    public static boolean isFlag383() { return true; }

    public static boolean isFlag384() { return false; }

    public static boolean isFlag385() { return true; }

    public static boolean isFlag386() { return true; }

    public static boolean isFlag387() { return true; }

    // 120 * 10 = 1200; the unit is not stated in this class.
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
}
