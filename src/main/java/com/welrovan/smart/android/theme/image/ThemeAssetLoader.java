/*
 * Glide model loader that turns a ThemeAssetUriImpl into a stream. Each request gets a fetcher
 * whose loadData opens the asset through a context of the named package and holds the stream for
 * cleanup to close. The fetcher names the image in Glide's cache by package and path.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide stream loader for ThemeAssetUriImpl: opens the asset from the theme package's own assets.
 * Registered with Glide through Factory.
 */
public class ThemeAssetLoader implements StreamModelLoader<ThemeAssetUriImpl> {
    private final Context context;

    public ThemeAssetLoader(Context context) {
        this.context = context;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final ThemeAssetUriImpl model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // Flags 0 give a context for reading resources and assets only. A package that is
                // not installed throws NameNotFoundException, and a missing path throws
                // IOException, both out of loadData.
                stream = context.createPackageContext(model.getPackageName(), 0).getAssets().open(model.getAssetPath());
                return stream;
            }

            @Override
            public void cleanup() {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public String getId() {
                // For example, package com.x.theme and path preview/1.png give
                // com.x.theme/preview/1.png, so equal paths in two packages stay apart in the
                // cache.
                return model.getPackageName() + "/" + model.getAssetPath();
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<ThemeAssetUriImpl, InputStream> {
        @Override
        public ModelLoader<ThemeAssetUriImpl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new ThemeAssetLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
