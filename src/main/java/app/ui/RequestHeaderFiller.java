/*
 * Fills application details, an app id header and optionally an Android ID signature entry into
 * requests that belong to one session context. A value set on this filler wins for each of package
 * name, version, app name and app id. Otherwise the parent contexts are walked upward from the
 * owner's parent, and the first non-null value found is used, or nothing is set.
 */
package app.ui;

import android.provider.Settings;
import androidx.annotation.NonNull;

public class RequestHeaderFiller extends RequestFiller {

    public String appId;
    public String appName;
    public String packageName;
    public String appVersion;
    public boolean includeAndroidId;

    /**
     * The context whose requests this filler handles; its parents supply inherited values.
     */
    public final SessionContext owner;

    public RequestHeaderFiller(SessionContext owner) {
        new FillerDefaults();
        this.owner = owner;
    }

    public final boolean isOwnRequest(@NonNull RequestEvent event) {
        // Only Resource events tagged with this exact owner object (reference comparison) while
        // the owner is valid are filled; all others are left untouched.
        return event instanceof Resource &&
                event.getTag() == owner && owner.isValid();
    }

    @Override
    public void fill(@NonNull RequestEvent event, @NonNull String errorId) {
        if (isOwnRequest(event)) {
            Resource resource = (Resource) event;
            AppInfo app = resource.getRequestData().getAppInfo();
            RequestHeaders headers = resource.getRequestData().getHeaders();
            Signature signature = resource.getRequestData().getSignature();
            // unset values are inherited from the nearest parent context that has them
            if (packageName == null) {
                // The search starts at the owner's parent, not the owner itself; e.g. owner, then
                // parent A with null, then B with "x" sets "x", and reaching a null parent sets
                // nothing.
                for (SessionContext ctx = owner; ;) {
                    ctx = ctx.parent;
                    if (ctx == null) break;
                    else {
                        String value = ctx.getDetails().getPackageName();
                        if (value != null) {
                            app.setPackageName(value);
                            break;
                        }
                    }
                }
            } else app.setPackageName(packageName);

            if (appVersion == null) {
                for (SessionContext ctx = owner; ;) {
                    ctx = ctx.parent;
                    if (ctx == null) break;
                    else {
                        String value = ctx.getDetails().getAppVersion();
                        if (value != null) {
                            app.setAppVersion(value);
                            break;
                        }
                    }
                }
            } else app.setAppVersion(appVersion);

            if (appName == null) {
                for (SessionContext ctx = owner; ;) {
                    ctx = ctx.parent;
                    if (ctx == null) break;
                    else {
                        String value = ctx.getDetails().getAppName();
                        if (value != null) {
                            app.setAppName(value);
                            break;
                        }
                    }
                }
            } else app.setAppName(appName);

            if (appId == null) {
                for (SessionContext ctx = owner; ;) {
                    ctx = ctx.parent;
                    if (ctx == null) break;
                    else {
                        String value = ctx.getDetails().getAppId();
                        if (value != null) {
                            headers.setAppId(value);
                            break;
                        }
                    }
                }
            } else headers.setAppId(appId);

            // Adds an entry prefixed with "a:" holding the Android ID read through the owner's
            // context.
            if (includeAndroidId) {
                signature.add("a:" + Settings.Secure.getString(
                        owner.context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }

        }
    }

    public final String getAppId() {
        return appId;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getAppName() {
        return appName;
    }
}
