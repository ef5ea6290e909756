/*
 * Checks a set of permissions for the caller or the app itself. checkPermissions returns one
 * result per permission in input order, and allGranted reduces that array to a single yes or no.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecks {

    public static int[] checkPermissions(Context context, String... permissions) {
        // A null array yields null, which allGranted cannot iterate.
        if (permissions == null) {
            return null;
        }
        int[] result = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            result[i] = context.checkCallingOrSelfPermission(permissions[i]);
        }
        return result;
    }

    /**
     * An empty array returns true, since no result differs from PERMISSION_GRANTED.
     */
    public static boolean allGranted(int[] permissionsCheckResults) {
        for (int result : permissionsCheckResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
