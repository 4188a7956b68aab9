/*
 * Builds the theme detail page in onCreate. It registers Glide's loader for ThemeAssetUriImpl
 * models, reads the asset catalog into the themes list and picks this app's entry as the header,
 * then hands the header, the launcher and the rows to DetailsThemesAdapter. readCatalog must run
 * before setTheme, because it is what sets theme. Each onResume rewrites the installed flag of
 * every catalog entry, the header included, since it is the same object. onItemSelected prefers
 * the installed package's own preview asset over the catalog's entry.
 */
package com.welrovan.smart.android.theme;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.adapter.DetailsThemesAdapter;
import com.welrovan.smart.android.theme.image.ThemeAssetLoader;
import com.welrovan.smart.android.theme.image.ThemeAssetUriImpl;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.fairy.theme.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Detail page of this app's own theme, with the other themes of the catalog as rows below it.
 */
public class BaseThemeDetailActivity extends FragmentActivity {
    /**
     * Asset holding a JSON array of objects with the keys name, package, thumb, screenshots,
     * downloads, rating and version; a missing key ends readCatalog with an exception.
     */
    private static final String CATALOG = "themes.json";
    private final List<ThemePojo> themes = new ArrayList<>();
    /**
     * Entry whose package equals this app's; when several match, the last one wins, and with none
     * it stays null.
     */
    private ThemePojo theme;
    private DetailsThemesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);
        // Must come before any load of a ThemeAssetUriImpl, by the adapter or by onItemSelected,
        // or Glide has no loader for that model.
        Glide.get(this).register(ThemeAssetUriImpl.class, InputStream.class, new ThemeAssetLoader.Factory());
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_themes);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The header's holder is bound again in place, so that its pager keeps one scroll callback.
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new DetailsThemesAdapter(this);
        list.setAdapter(adapter);
        readCatalog();
        adapter.setTheme(theme, new AppModel(ThemeUtils.LAUNCHER_PACKAGE));
        adapter.addItems(themes);
        adapter.notifyDataSetChanged();
    }

    /** Reads the catalog shipped in the assets; the entry of this app's own package is the header. */
    private void readCatalog() {
        try (InputStream in = getAssets().open(CATALOG)) {
            // The \A delimiter makes next() return the whole stream as one token; an empty asset
            // makes next() throw NoSuchElementException, which the catch below does not wrap.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONArray shots = item.getJSONArray("screenshots");
                List<String> screenshots = new ArrayList<>();
                for (int j = 0; j < shots.length(); j++) {
                    screenshots.add(shots.getString(j));
                }
                ThemePojo pojo = new ThemePojo(item.getString("name"), item.getString("package"),
                        item.getString("thumb"), screenshots, item.getInt("downloads"),
                        (float) item.getDouble("rating"), item.getInt("version"));
                themes.add(pojo);
                if (pojo.getPackageName().equals(getPackageName())) {
                    theme = pojo;
                }
            }
        } catch (IOException | JSONException e) {
            // Any read or parse failure aborts onCreate, so the page never opens on a partial
            // catalog.
            throw new IllegalStateException("Cannot read " + CATALOG, e);
        }
    }

    /** Installed states may have changed while the page was away, say in the store. */
    @Override
    protected void onResume() {
        super.onResume();
        for (ThemePojo pojo : themes) {
            pojo.setInstalled(ThemeUtils.get().isInstalled(this, pojo.getPackageName()));
        }
        adapter.updatePackages();
    }

    /** Shows the screenshot full screen, from the same source as the header's pager. */
    public void onItemSelected(int position) {
        ThemePojo local = theme.isInstalled()
                ? LocalThemeManager.getInstalledThemesByPackage(this, theme.getPackageName()) : null;
        // Local previews take the positions they have and the catalog fills the rest. With two
        // local previews and four catalog screenshots, positions 0 and 1 load from the package and
        // 2 and 3 from the catalog strings. The position must stay below the size of the catalog
        // list.
        Object source = local == null || position >= local.getScreenshots().size() ? theme.getScreenshots().get(position)
                : new ThemeAssetUriImpl(theme.getPackageName(), local.getScreenshots().get(position));
        ImageView image = new ImageView(this);
        // The application context ties the load to the app rather than to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(source).placeholder(R.drawable.empty_screen).into(image);
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image);
        dialog.show();
    }

    /** Recycles the rows, which ends the header's auto-scroll. */
    @Override
    protected void onDestroy() {
        ((RecyclerView) findViewById(R.id.rv_themes)).setAdapter(null);
        super.onDestroy();
    }
}
