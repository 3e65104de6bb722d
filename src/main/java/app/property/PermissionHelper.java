package app.property;

import android.content.Context;

/** PermissionsUtil under the name NearbyPropertiesFragment uses: check is checkSelfPermission. */
public class PermissionHelper extends PermissionsUtil {
    public static int check(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
