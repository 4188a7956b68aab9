/*
 * Immutable pair of a package and an asset path; ThemeAssetLoader uses both to open the stream and
 * to build Glide's cache key.
 */
package com.welrovan.smart.android.theme.image;

/**
 * An image model for Glide: an asset inside an installed theme package. ThemeAssetLoader opens it.
 */
public class ThemeAssetUriImpl {
    private final String packageName;
    /**
     * Relative to the package's assets root, as in preview/cover.
     */
    private final String assetPath;

    public ThemeAssetUriImpl(String packageName, String assetPath) {
        this.packageName = packageName;
        this.assetPath = assetPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAssetPath() {
        return assetPath;
    }
}
