/*
 * Value object for one theme; only the installed flag changes after construction. The screenshots
 * list is stored as passed, not copied, so later changes by the caller show through.
 */
package com.welrovan.smart.android.theme.utils;

import java.util.List;

/**
 * One theme of the catalog. Installed is the package's state on this device, set by whoever
 * reads or refreshes the catalog.
 */
public class ThemePojo {
    private final String name;
    private final String packageName;
    private final String urlThumb;
    /**
     * Catalog entries hold image URLs and LocalThemeManager's hold asset paths; onItemSelected
     * pairs the two lists by index.
     */
    private final List<String> screenshots;
    private final int downloads;
    private final float rating;
    private final int version;
    /**
     * False until setInstalled; the activity's onResume sets it for catalog entries.
     */
    private boolean installed;

    public ThemePojo(String name, String packageName, String urlThumb, List<String> screenshots,
                     int downloads, float rating, int version) {
        this.name = name;
        this.packageName = packageName;
        this.urlThumb = urlThumb;
        this.screenshots = screenshots;
        this.downloads = downloads;
        this.rating = rating;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrlThumb() {
        return urlThumb;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public int getDownloads() {
        return downloads;
    }

    public float getRating() {
        return rating;
    }

    public int getVersion() {
        return version;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /**
     * A null argument, as ThemeUtils.getThemePackage gives before any apply, yields false.
     */
    public boolean isApplied(String applied) {
        return packageName.equals(applied);
    }
}
