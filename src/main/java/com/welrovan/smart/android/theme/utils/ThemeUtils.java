/*
 * Gathers the app's dealings with other packages: installed and version checks through
 * PackageManager, store links, and applying this app's theme to the launcher. The package checks
 * are instance methods reached through get(), while the store and apply helpers are static.
 * applyTheme writes the shared preference that getThemePackage reads back.
 */
package com.welrovan.smart.android.theme.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ThemeUtils {
    public static final String LAUNCHER_PACKAGE = "com.welrovan.smart.launcher";
    public static final String ACTION_APPLY_THEME = LAUNCHER_PACKAGE + ".APPLY_THEME";
    public static final String EXTRA_THEME_PACKAGE = "theme_package";
    private static final String PREFS = "theme";
    private static final String KEY_APPLIED = "applied_theme";
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final ThemeUtils INSTANCE = new ThemeUtils();

    public static ThemeUtils get() {
        return INSTANCE;
    }

    /** The package of the theme last applied from this app, or null. */
    public String getThemePackage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_APPLIED, null);
    }

    /** The installed version code of the package, or -1 when it is not installed. */
    public int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 is the not-installed sign that isInstalled tests; a package installed with
            // version code 0 still counts as installed.
            return -1;
        }
    }

    public boolean isInstalled(Context context, String packageName) {
        return getVersionCode(context, packageName) != -1;
    }

    public boolean isLauncherInstalled(Context context) {
        return isInstalled(context, LAUNCHER_PACKAGE);
    }

    public static void openThemePage(Activity activity, ThemePojo theme) {
        openStorePage(activity, theme.getPackageName());
    }

    public static void openLauncherPage(Activity activity, AppModel app) {
        openStorePage(activity, app.getPackageName());
    }

    private static void openStorePage(Activity activity, String packageName) {
        // Without an app that handles market links, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /** Hands this app's theme to the launcher and records it as the applied theme. */
    public static void applyTheme(Activity activity) {
        // setPackage aims the intent at the launcher alone. If nothing there matches,
        // startActivity throws before the preference is written, so a record means the intent was
        // sent.
        activity.startActivity(new Intent(ACTION_APPLY_THEME).setPackage(LAUNCHER_PACKAGE)
                .putExtra(EXTRA_THEME_PACKAGE, activity.getPackageName()));
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_APPLIED, activity.getPackageName()).apply();
    }
}
