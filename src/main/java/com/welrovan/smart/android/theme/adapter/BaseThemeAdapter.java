/*
 * Serves as the shared base for the theme-list RecyclerView adapters. It holds the ThemePojo list,
 * an inflater and the host activity, and reads the applied theme's package once at construction.
 * onCreateViewHolder maps view types to holders: header and empty types both get a bare
 * HeaderViewHolder on the empty layout, and the item type is handed to the subclass's
 * onCreateItemViewHolder. ThemeItemViewHolder.onBind fills one row: name, thumbnail with a
 * fallback to the installed package's cover, store badge, download count, applied marker, colours
 * and a click handler. Subclasses supply getItemCount, the view-type mapping, the binding and
 * updatePackages.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.image.ThemeAssetUriImpl;
import com.welrovan.smart.android.theme.utils.ThemePojo;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.fairy.theme.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_ITEM is public while the other two are protected; subclasses return these from
     * getItemViewType, and onCreateViewHolder rejects any other value.
     */
    public static final int TYPE_ITEM = 0;
    protected static final int TYPE_EMPTY = 1;
    protected static final int TYPE_HEADER = 2;
    /**
     * ARGB colours: ThemeItemViewHolder.onBind uses COLOR_INSTALL for installed themes, and
     * COLOR_NORMAL (name) and COLOR_NORMAL2 (downloads) for themes not installed.
     */
    protected static final int COLOR_INSTALL = 0xFF009BD3;
    protected static final int COLOR_UPDATE = 0xFFFF771D;
    protected static final int COLOR_NORMAL = 0xFF262626;
    protected static final int COLOR_NORMAL2 = 0xFF575757;
    protected final List<ThemePojo> mItemList = new ArrayList<>();
    protected final LayoutInflater inflater;
    protected final Activity mActivity;
    /**
     * Read once in the constructor and passed to ThemePojo.isApplied when each row is bound, to
     * decide whether the applied marker shows.
     */
    protected String applied;

    public BaseThemeAdapter(Activity activity) {
        mActivity = activity;
        inflater = LayoutInflater.from(mActivity);
        applied = ThemeUtils.get().getThemePackage(mActivity);
    }

    /**
     * The activity comes from fragment.getActivity(), so the fragment must already be attached
     * when the adapter is built.
     */
    public BaseThemeAdapter(Fragment fragment) {
        mActivity = fragment.getActivity();
        inflater = LayoutInflater.from(mActivity);
        applied = ThemeUtils.get().getThemePackage(mActivity);
    }

    /**
     * Replaces the whole list rather than appending, and sends no change notification, so the
     * caller must notify the adapter afterwards.
     */
    public void addItems(List<ThemePojo> list) {
        mItemList.clear();
        mItemList.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and empty both inflate the same empty layout here; a subclass can override this
        // method to give the header a real layout.
        if (viewType == TYPE_HEADER){
            View v = inflater.inflate(R.layout.adapter_item_empty, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_EMPTY){
            View v = inflater.inflate(R.layout.adapter_item_empty, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            return onCreateItemViewHolder(parent);
        }
        throw new RuntimeException("Invalid view type " + viewType);
    }

    /**
     * Called only for TYPE_ITEM.
     */
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void updatePackages();

    /**
     * Holds no views and has no binding; it only wraps the inflated layout.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder{

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds the row's views once, when the holder is created, so binding does no lookups except
     * the optional store badge.
     */
    public static class ThemeItemViewHolder extends RecyclerView.ViewHolder{
        public final TextView tvName;
        public final TextView tvDownloads;
        public final ImageView imImage;
        public final ImageView imApplied;
        public ThemeItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_theme_name);
            imImage = (ImageView) itemView.findViewById(R.id.im_theme_thumb);
            imApplied = (ImageView) itemView.findViewById(R.id.im_theme_dl);
            tvDownloads = (TextView) itemView.findViewById(R.id.theme_downloads);
        }
        public void onBind(final Activity mActivity, final ThemePojo model, String applied){
            tvName.setText(model.getName());

            // The 0.4 thumbnail request first shows a 40%-size version of the image while the full
            // image loads; the empty cover shows during loading and on error.
            Glide.with(itemView.getContext().getApplicationContext()).load(model.getUrlThumb())
                    .thumbnail(0.4f)
                    .placeholder(R.drawable.empty_cover)
                    .error(R.drawable.empty_cover)
                    .listener(new RequestListener<String, GlideDrawable>() {
                // Returning true marks the failure as handled, so Glide does not apply the error
                // drawable itself; an installed theme instead gets a second request for its
                // bundled preview cover, which has its own error drawable.
                @Override
                public boolean onException(Exception e, String url, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Fall back to the cover bundled in the installed theme package
                    if (model.isInstalled()){
                        Glide.with(itemView.getContext().getApplicationContext())
                                .load(new ThemeAssetUriImpl(model.getPackageName(), "preview/cover"))
                                .placeholder(R.drawable.empty_cover)
                                .error(R.drawable.empty_cover)
                                .into(imImage);
                    }
                    return true;
                }

                // Returning false lets Glide put the loaded image into imImage as usual.
                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String url, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) { return false; }
            }).into(imImage);

            // Not every row layout has the store badge, hence the null check; it shows only for
            // themes that are not installed.
            View imgStore = itemView.findViewById(R.id.im_play_store);
            if (imgStore != null){
                imgStore.setVisibility(model.isInstalled()?View.GONE:View.VISIBLE);
            }
            // A count of 1000 shows as "1000+".
            tvDownloads.setText(model.getDownloads()+"+");
            // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
            // the theme is applied.
            imApplied.setVisibility(model.isApplied(applied)?View.VISIBLE:View.INVISIBLE);
            tvName.setTextColor(model.isInstalled()?COLOR_INSTALL:COLOR_NORMAL);
            tvDownloads.setTextColor(model.isInstalled()?COLOR_INSTALL:COLOR_NORMAL2);

            // Set again on every bind so that a recycled row opens the model it now shows; the
            // click does nothing unless the host is a BaseThemeDetailActivity.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity instanceof BaseThemeDetailActivity) {
                        ThemeUtils.openThemePage(mActivity, model);
                    }
                }
            });
        }
    }
}
