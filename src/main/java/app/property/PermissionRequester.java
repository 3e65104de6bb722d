package app.property;

import android.app.Fragment;

/** PermissionsUtil under the name the fragments use to ask: request is requestPermissions. */
public class PermissionRequester extends PermissionsUtil {
    public static void request(Fragment fragment, String[] permissions, int requestCode) {
        requestPermissions(fragment, permissions, requestCode);
    }
}
