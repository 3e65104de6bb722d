/*
 * Builds the ActivityLauncher for an activity; each call returns a new instance.
 */
package app.property;

public class ActivityLauncherFactory {

    public static ActivityLauncher create(BaseActivity activity) {
        return new ActivityLauncher(activity);
    }
}
