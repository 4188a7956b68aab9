/*
 * Drives the theme detail screen. Position 0 is a header showing the selected theme, and the
 * following positions list other themes from mItemList through the base row holder. The header
 * holder and the adapter share state. The pager's page listener writes the current page into
 * itemPos, so a rebind restores it. A touch on the pager calls disable, which stops the
 * auto-scroll for good. setTheme, setPosition and disable change only header state and rebind only
 * position 0. Auto-scroll is a Handler runnable that moves one page every 2000 ms and bounces at
 * either end. It starts in the header's onBind and is cancelled when the holder is recycled.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.image.ThemeAssetUriImpl;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.LocalThemeManager;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.fairy.theme.R;

import java.util.List;

import me.crosswall.lib.coverflow.core.PageItemClickListener;
import me.crosswall.lib.coverflow.core.PagerContainer;

public class DetailsThemesAdapter extends BaseThemeAdapter {
    /**
     * Null until setTheme runs; until then the header position is left unbound.
     */
    private ThemePojo mTheme;
    /**
     * Page to restore when the header is rebound; set by setPosition and by the pager's page
     * listener.
     */
    private int itemPos = 0;
    private AppModel appModel;
    /**
     * One-way flag: once set by disable, nothing here clears it.
     */
    private boolean disable = false;

    public DetailsThemesAdapter(Fragment fragment) {
        super(fragment);
    }

    public DetailsThemesAdapter(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whether or not the list has items.
        if (position == 0){
            return TYPE_HEADER;
        } else {
            if (mItemList.isEmpty()){
                return TYPE_EMPTY;
            }
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One header plus one row per theme: 5 themes give 6 positions, and an empty list gives 1,
        // the header alone.
        return mItemList.size()!=0?1+mItemList.size():1;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {

        // Rows use the theme item layout and are bound by the base class's
        // ThemeItemViewHolder.onBind.
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inside this class, HeaderViewHolder means the nested class declared below, not the base
        // one; only the header type gets the detail layout, and other types go to the base method.
        if (viewType == TYPE_HEADER){
            return new HeaderViewHolder(inflater.inflate(R.layout.adapter_item_detail, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header takes position 0, so a row at position p shows list item p-1: position 3
        // binds mItemList.get(2). A base HeaderViewHolder built for TYPE_EMPTY matches neither
        // branch and gets no binding.
        if (position > 0 && holder instanceof ThemeItemViewHolder){
            ((ThemeItemViewHolder) holder).onBind(mActivity, mItemList.get(position-1), applied);
        } else if (position == 0 && holder instanceof HeaderViewHolder){
            if (mTheme != null) {
                HeaderViewHolder header = (HeaderViewHolder) holder;
                header.onBind(this, mTheme, appModel);
                // Restores the saved page without animation, so a rebind does not visibly scroll
                // from page 0.
                header.mViewPagerTop.setCurrentItem(itemPos, false);
                // Must run after onBind, because onBind restarts auto-scroll by setting
                // scrollDirection to 1. Once disable() has run, every later bind keeps it stopped.
                if (disable){
                    header.scrollDirection = 0;
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Ends the header's auto-scroll chain; onBind starts it again.
        if (holder instanceof HeaderViewHolder){
            HeaderViewHolder header = (HeaderViewHolder) holder;
            // Removes any pending step so the runnable stops touching this holder's pager;
            // scrollDirection is left as it was.
            header.mHandler.removeCallbacks(header.mRunnable);
        }
    }

    /**
     * Rebinds only the header, which is enough because the theme and app model are shown only
     * there.
     */
    public void setTheme(ThemePojo pojo, AppModel model){
        mTheme = pojo;
        appModel = model;
        notifyItemChanged(0);
    }

    /**
     * Repeated calls return early, so the header is rebound only the first time.
     */
    public void disable(){
        if (disable) return;
        disable = true;
        notifyItemChanged(0);
    }

    @Override
    public void updatePackages() {
        notifyDataSetChanged();
    }

    /**
     * Takes effect through the header rebind, where onBindViewHolder moves the pager to itemPos.
     */
    public void setPosition(int position) {
        itemPos = position;
        notifyItemChanged(0);
    }

    /**
     * Pager adapter with one page per screenshot URL of the theme; for an installed theme with a
     * local copy, pages are loaded from the package's assets instead.
     */
    private static class PromoPager extends PagerAdapter {
        List<String> screenshots;
        private final LayoutInflater mInflater;
        private BaseThemeDetailActivity activity;
        PromoPager(BaseThemeDetailActivity activity, ThemePojo theme){
            this.activity = activity;
            this.themePojo = theme;
            // getCount is the size of this remote list, so it sets the number of pages even when a
            // local copy exists.
            screenshots = theme.getScreenshots();
            mInflater = activity.getLayoutInflater();
            if (this.themePojo.isInstalled()){
                // Stays null when the package lookup finds nothing, and instantiateItem then falls
                // back to the URLs, as it does for pages past the local screenshots.
                themeLocal = LocalThemeManager.getInstalledThemesByPackage(activity, theme.getPackageName());
            }
        }
        private ThemePojo themeLocal;
        private ThemePojo themePojo;

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View v = mInflater.inflate(R.layout.item_pager_full_item, container, false);
            ImageView img = (ImageView) v.findViewById(R.id.image);
            // The URL is used when the theme is not installed, no local copy was found, or the
            // page lies past the local screenshots; with 5 remote and 3 local screenshots, pages
            // 0–2 load from the package and pages 3–4 from URLs.
            if (!themePojo.isInstalled()||themeLocal==null||position>=themeLocal.getScreenshots().size()) {
                Glide.with(activity.getApplicationContext()).load(screenshots.get(position))
                        .placeholder(R.drawable.empty_screen)
                        .into(img);
            } else {
                Glide.with(activity.getApplicationContext()).load(new ThemeAssetUriImpl(themePojo.getPackageName(), themeLocal.getScreenshots().get(position)))
                        .placeholder(R.drawable.empty_screen)
                        .into(img);
            }
            // A tap on a page passes its index to the activity.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onItemSelected(position);
                }
            });
            // The view must be added to the container and returned as the page key;
            // isViewFromObject relies on that same object.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // The page view itself is the key returned by instantiateItem.
            return v == obj;
        }

        @Override
        public int getCount() {
            return screenshots.size();
        }

    }

    /**
     * Header for the detail screen: theme name, download count, rating, screenshot pager and
     * action button, plus the auto-scroll state for the pager.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvDownload;
        private TextView tvRating;
        private RatingBar ratingBar;
        private ViewPager mViewPagerTop;
        final PagerContainer container;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.item_theme_name);
            tvDownload = (TextView) itemView.findViewById(R.id.item_theme_downloads);
            tvRating = (TextView) itemView.findViewById(R.id.item_theme_rating);
            ratingBar = (RatingBar) itemView.findViewById(R.id.item_theme_ratingbar);
            container = (PagerContainer) itemView.findViewById(R.id.pc_themes_detail);
            // Tints the third layer of the rating bar's drawable, which in the standard RatingBar
            // drawable is the filled-star progress layer; the cast assumes a LayerDrawable.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(COLOR_INSTALL, PorterDuff.Mode.SRC_ATOP);

        }

        /**
         * 1 moves forward, -1 backward, 0 stops; package access lets the adapter set it to 0 after
         * a bind once disabled.
         */
        int scrollDirection = 0;
        private ViewPager.OnPageChangeListener pageListener;

        public void onBind(final DetailsThemesAdapter adapter, final ThemePojo theme, final AppModel appModel) {
            tvName.setText(theme.getName());
            // Zero downloads hides the count but keeps its space in the layout.
            if (theme.getDownloads()==0){
                tvDownload.setVisibility(View.INVISIBLE);
            } else {
                tvDownload.setVisibility(View.VISIBLE);
                tvDownload.setText(theme.getDownloads() + "+");
            }
            float rating = theme.getRating();
            tvRating.setText(""+rating);
            ratingBar.setRating(rating);
            mViewPagerTop = container.getViewPager();
            // The holder's context must be a BaseThemeDetailActivity; any other host makes this
            // cast throw.
            final BaseThemeDetailActivity activity = (BaseThemeDetailActivity) itemView.getContext();
            mViewPagerTop.setAdapter(new PromoPager(activity, theme));
            mViewPagerTop.setClipChildren(true);
            // A page limit equal to the page count keeps every screenshot page alive, so pages are
            // not rebuilt as auto-scroll moves back and forth.
            mViewPagerTop.setOffscreenPageLimit(mViewPagerTop.getAdapter().getCount());
            // Replaces the listener of the previous bind, so that only one is registered.
            mViewPagerTop.removeOnPageChangeListener(pageListener);
            mViewPagerTop.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener(){
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                @Override
                public void onPageSelected(int position) {
                    // Saving the page in the adapter lets onBindViewHolder put the pager back on
                    // it after setTheme, setPosition or disable rebinds the header.
                    adapter.itemPos = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });

            // Any touch on the pager stops auto-scroll through adapter.disable, which rebinds the
            // header with scrollDirection forced to 0.
            container.setPageItemClickListener(new PageItemClickListener() {
                @Override
                public void onTouch() {
                    adapter.disable();
                }
            });

            Button button = (Button) itemView.findViewById(R.id.item_btn);
            final boolean needDownload;
            if (theme.isInstalled()){
                // An installed theme whose available version is higher than the installed version
                // code, such as 12 against 10, gets Update and opens the theme page; otherwise it
                // gets Apply.
                if (theme.getVersion() > ThemeUtils.get().getVersionCode(activity.getApplicationContext(), theme.getPackageName())){
                    button.setText(R.string.btn_update_theme);
                    needDownload = true;
                } else {
                    button.setText(R.string.btn_apply_theme);
                    needDownload = false;
                }
            } else {
                button.setText(R.string.btn_download_now);
                needDownload = true;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without the launcher installed, every button press opens the launcher page
                    // instead, whatever the theme's state.
                    if (!ThemeUtils.get().isLauncherInstalled(activity)) {
                        ThemeUtils.openLauncherPage(activity, appModel);
                        return;
                    }
                    if (needDownload) {
                        ThemeUtils.openThemePage(activity, theme);
                    } else {
                        ThemeUtils.applyTheme(activity);
                    }
                }
            });
            // Starts auto-scroll forward and removes any step left from an earlier bind, so only
            // one chain runs, with its first step 2000 ms later.
            scrollDirection = 1;
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 2000);
        }

        /**
         * Created when the holder is built, so it posts to the looper of the thread that builds
         * the holder.
         */
        private Handler mHandler = new Handler();
        // Auto-scrolls the screenshot pager back and forth until disabled (scrollDirection == 0)
        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {

                // Returning without reposting ends the chain; only onBind starts it again.
                if (scrollDirection==0) return;
                int total = mViewPagerTop.getAdapter().getCount();
                if (total == 0) return;
                int cur = mViewPagerTop.getCurrentItem();
                // Direction flips at either end: with 4 pages, page 3 turns it to -1 and moves to
                // page 2, and page 0 turns it back to 1.
                if (cur >= total-1){
                    scrollDirection = -1;
                } else if (cur == 0){
                    scrollDirection = 1;
                }
                cur+=scrollDirection;

                // With a single page, cur becomes -1 and -1 % 1 is 0, so the pager stays on page
                // 0.
                mViewPagerTop.setCurrentItem(cur%total, true);
                // Reposts itself, giving one step every 2000 ms until scrollDirection is 0 or
                // onViewRecycled removes the callback.
                mHandler.postDelayed(mRunnable, 2000);
            }
        };
    }
}
