package app.property;

import android.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions: checkSelfPermission comes from the support library's ContextCompat, and
 * requestPermissions asks through the fragment, whose onRequestPermissionsResult gets the answer.
 */
public class PermissionsUtil extends ContextCompat {
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}
