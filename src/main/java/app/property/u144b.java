package app.property;

import android.content.Context;

/** PermissionsUtil under its obfuscated name: ˊ is checkSelfPermission. */
public class u144b extends PermissionsUtil {
    public static int ˊ(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
