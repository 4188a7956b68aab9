/*
 * Builds a ThemePojo for an installed package from its assets alone: the file names in the preview
 * folder, sorted, with the cover left out and each prefixed with the folder.
 */
package com.welrovan.smart.android.theme.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads installed theme packages from their own assets.
 */
public class LocalThemeManager {
    private static final String PREVIEW = "preview";
    private static final String COVER = "cover";

    /**
     * The installed theme, whose screenshots are the asset paths in its preview folder other than
     * the cover, in name order; null when the package is not installed.
     */
    public static ThemePojo getInstalledThemesByPackage(Context context, String packageName) {
        try {
            Context themeContext = context.createPackageContext(packageName, 0);
            String[] files = themeContext.getAssets().list(PREVIEW);
            // Sorting makes position i name the same file on every call: the names 2.png, cover,
            // 1.png become preview/1.png, preview/2.png. Only a name exactly equal to cover is
            // dropped.
            Arrays.sort(files);
            List<String> screenshots = new ArrayList<>();
            for (String file : files) {
                if (!file.equals(COVER)) {
                    screenshots.add(PREVIEW + "/" + file);
                }
            }
            // The assets carry no title or counts, so the name repeats the package, and downloads,
            // rating and version are 0.
            ThemePojo theme = new ThemePojo(packageName, packageName, PREVIEW + "/" + COVER, screenshots, 0, 0, 0);
            theme.setInstalled(true);
            return theme;
        } catch (PackageManager.NameNotFoundException | IOException e) {
            return null;
        }
    }
}
