/*
 * Robolectric tests drive the app's launcher activity, the detail page, through an
 * ActivityController and read the results from the rows of the RecyclerView. install and
 * removePackage change the shadow PackageManager, and refresh then runs onResume so the page
 * rereads installed states. idle moves the main looper's clock, which drives the header's
 * auto-scroll. Images are checked by the centre pixel Glide decodes, with package assets and
 * catalog screenshots told apart by colour.
 */
package com.welrovan.smart.android.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.welrovan.smart.android.theme.adapter.DetailsThemesAdapter;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.fairy.theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import me.crosswall.lib.coverflow.core.PagerContainer;

/**
 * The tall screen lets the list lay out all six rows; findViewHolderForAdapterPosition gives null
 * for a row that is not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseThemeDetailActivityTest {
    private ActivityController<BaseThemeDetailActivity> controller;
    private RecyclerView list;

    @SuppressWarnings("unchecked")
    private void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent, so the cast holds for
        // BaseThemeDetailActivity or a subclass of it.
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity((Class<BaseThemeDetailActivity>) launcher, intent).setup();
        list = (RecyclerView) controller.get().findViewById(R.id.rv_themes);
        // Duration.ZERO runs the tasks due now without moving the clock, so no auto-scroll step
        // happens yet.
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The version code stays at its default of 0, which getVersionCode returns and isInstalled
        // counts as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void refresh() {
        // Calling pause and then resume runs onResume, which rereads installed states and calls
        // updatePackages.
        controller.pause().resume();
        idle(Duration.ZERO);
    }

    private Intent pressHeaderButton(String label) {
        Button button = (Button) row(0).findViewById(R.id.item_btn);
        assertEquals(label, button.getText().toString());
        button.performClick();
        // Returns the intent the click started, or null if it started none.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private ViewPager pager() {
        return ((PagerContainer) row(0).findViewById(R.id.pc_themes_detail)).getViewPager();
    }

    /** Waits for Glide's worker threads; Glide decodes to RGB 565, so colours match to 4 bits. */
    private static void assertColour(int expected, ImageView image) throws InterruptedException {
        Drawable drawable = null;
        // Waits up to 200 rounds of 20 ms: real time for the decode thread and looper time for the
        // main-thread callbacks. A TransitionDrawable, as from a crossfade, holds the new image at
        // layer 1. If no bitmap arrives, the code below fails the test.
        for (int i = 0; i < 200 && !(drawable instanceof GlideBitmapDrawable); i++) {
            Thread.sleep(20);
            idle(Duration.ofMillis(20));
            drawable = image.getDrawable();
            if (drawable instanceof TransitionDrawable) {
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
        }
        Bitmap bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
        // The mask drops alpha and the low 4 bits of each channel, so 0xE91E63 becomes 0xE01060.
        assertEquals(expected & 0xF0F0F0, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xF0F0F0);
    }

    /** The README's start: prints the detail page that the launcher activity shows. */
    @Test
    public void startShowsOwnThemeWithCatalogRows() throws Exception {
        launch();
        View header = row(0);
        System.out.println(text(header, R.id.item_theme_name) + " " + text(header, R.id.item_theme_downloads)
                + " " + text(header, R.id.item_theme_rating) + " [" + text(header, R.id.item_btn) + "]");
        // Row 0 is the header; rows from 1 on are catalog entries, the app's own theme included.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            System.out.println("  " + text(row(i), R.id.tv_theme_name) + " " + text(row(i), R.id.theme_downloads));
        }
        assertEquals("Fairy", text(header, R.id.item_theme_name));
        assertEquals("50000+", text(header, R.id.item_theme_downloads));
        assertEquals("4.6", text(header, R.id.item_theme_rating));
        assertEquals(4.6f, ((RatingBar) header.findViewById(R.id.item_theme_ratingbar)).getRating(), 0.01f);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Fairy", text(row(1), R.id.tv_theme_name));
        assertEquals("10000+", text(row(2), R.id.theme_downloads));
    }

    @Test
    public void headerScreenshotsComeFromInstalledPackageElseFromCatalog() throws Exception {
        launch();
        // Robolectric installs the app under test, so the first page comes from its own preview
        // asset; once the package is removed and refresh runs, the same page comes from the
        // catalog.
        assertColour(0xE91E63, (ImageView) pager().getChildAt(0));
        shadowOf(controller.get().getPackageManager()).removePackage(controller.get().getPackageName());
        refresh();
        assertColour(0x740F31, (ImageView) pager().getChildAt(0));
    }

    @Test
    public void pagerScrollsBackAndForthKeepsItsPageAndStopsOnTouch() throws Exception {
        launch();
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            idle(Duration.ofSeconds(2));
            pages.append(pager().getCurrentItem());
        }
        // Sampled every 2 s, the pager goes from 0 to 1, then 2, back to 1 and 0, then 1 again.
        assertEquals("12101", pages.toString());
        // ACTION_DOWN through PagerContainer reaches its listener; six more seconds leave the page
        // at 1, so the touch stopped the scroll.
        row(0).findViewById(R.id.pc_themes_detail)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(Duration.ofSeconds(6));
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void leavingThePageEndsAutoScroll() throws Exception {
        launch();
        // Taken before destroy, because once onDestroy detaches the adapter, row(0) has no holder.
        ViewPager pager = pager();
        controller.pause().stop().destroy();
        idle(Duration.ofSeconds(4));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void installedThemeWithFewerLocalScreenshotsShowsTheRestFromCatalog() throws Exception {
        launch();
        // Only the fourth screenshot is a loadable URL. Page 3 showing its colour means that index
        // fell past the installed package's previews and came from this list.
        ThemePojo older = new ThemePojo("Fairy", controller.get().getPackageName(), "", Arrays.asList(
                "a", "b", "c", "file:///android_asset/catalog/screen1.png"), 1, 4, 3);
        older.setInstalled(true);
        ((DetailsThemesAdapter) list.getAdapter()).setTheme(older, new AppModel(ThemeUtils.LAUNCHER_PACKAGE));
        idle(Duration.ZERO);
        assertColour(0x740F31, (ImageView) pager().getChildAt(3));
    }

    @Test
    public void tappingScreenshotShowsItFullScreen() throws Exception {
        launch();
        // A click on page 1 should reach onItemSelected(1), whose dialog holds a single ImageView
        // as the first child of android.R.id.content.
        pager().getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertColour(0x9C27B0, (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void rowClickOpensThemeStorePage() throws Exception {
        launch();
        // Row 2 is the ocean theme, as the expected link shows.
        row(2).performClick();
        assertEquals("market://details?id=com.welrovan.smart.ocean.theme",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void refreshRedrawsRowOfThemeInstalledMeanwhile() throws Exception {
        launch();
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.im_play_store).getVisibility());
        // Before this install and refresh, row 2 shows the store badge; afterwards it hides the
        // badge and colours the name 0xFF009BD3.
        install("com.welrovan.smart.ocean.theme");
        refresh();
        assertEquals(View.GONE, row(2).findViewById(R.id.im_play_store).getVisibility());
        assertEquals(0xFF009BD3, ((TextView) row(2).findViewById(R.id.tv_theme_name)).getCurrentTextColor());
    }

    // The header button

    @Test
    public void withoutLauncherButtonOpensLauncherStorePage() throws Exception {
        launch();
        // Without the launcher installed, the button still reads Apply but sends the user to the
        // launcher's store page.
        assertEquals("market://details?id=" + ThemeUtils.LAUNCHER_PACKAGE, pressHeaderButton("Apply").getDataString());
    }

    @Test
    public void themeNotInstalledIsDownloadedFromStore() throws Exception {
        install(ThemeUtils.LAUNCHER_PACKAGE);
        launch();
        shadowOf(controller.get().getPackageManager()).removePackage(controller.get().getPackageName());
        refresh();
        assertEquals("market://details?id=com.welrovan.smart.fairy.theme", pressHeaderButton("Download now").getDataString());
    }

    @Test
    public void newerListedVersionIsUpdatedFromStore() throws Exception {
        install(ThemeUtils.LAUNCHER_PACKAGE);
        launch();
        // Sets the installed version code to 2, which the test expects to be below the catalog's
        // listed version.
        shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo(controller.get().getPackageName()).versionCode = 2;
        refresh();
        assertEquals("market://details?id=com.welrovan.smart.fairy.theme", pressHeaderButton("Update").getDataString());
    }

    @Test
    public void upToDateThemeIsAppliedAndShownAsApplied() throws Exception {
        install(ThemeUtils.LAUNCHER_PACKAGE);
        launch();
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.im_theme_dl).getVisibility());
        Intent apply = pressHeaderButton("Apply");
        assertEquals(ThemeUtils.ACTION_APPLY_THEME, apply.getAction());
        assertEquals(ThemeUtils.LAUNCHER_PACKAGE, apply.getPackage());
        assertEquals("com.welrovan.smart.fairy.theme", apply.getStringExtra(ThemeUtils.EXTRA_THEME_PACKAGE));
        // The second launch builds a new activity over the same preferences, so it sees the
        // package applyTheme recorded and marks row 1, the app's own theme, but not row 2.
        launch();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.im_theme_dl).getVisibility());
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.im_theme_dl).getVisibility());
    }

    @Test
    public void localThemeIsNullForPackageNotInstalled() {
        // The ocean package is never installed here, so createPackageContext throws and the method
        // returns null.
        assertNull(LocalThemeManager.getInstalledThemesByPackage(RuntimeEnvironment.getApplication(), "com.welrovan.smart.ocean.theme"));
    }
}
