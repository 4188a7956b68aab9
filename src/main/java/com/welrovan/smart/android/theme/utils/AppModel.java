/*
 * Immutable package name that ThemeUtils.openLauncherPage turns into a store link.
 */
package com.welrovan.smart.android.theme.utils;

/**
 * An app that themes depend on, such as the launcher, known by its package.
 */
public class AppModel {
    private final String packageName;

    public AppModel(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
