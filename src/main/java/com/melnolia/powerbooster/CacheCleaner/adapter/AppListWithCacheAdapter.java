/*
 * setItems rebuilds the adapter's own list from the list it is given. It keeps the labels that
 * contain the query, ignoring case, sorts by cache size when asked, and then redraws. Binding
 * reads only that filtered list; the caller's list is only read, never changed.
 */
package com.melnolia.powerbooster.CacheCleaner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolia.powerbooster.CacheCleaner.model.AppsListItem;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the apps holding cache with icon, label and size, filtered by a search query and sorted.
 */
public class AppListWithCacheAdapter extends RecyclerView.Adapter<AppListWithCacheAdapter.ViewHolder> {

    /**
     * CACHE_SIZE is the only sort. Passing null leaves the items in their input order.
     */
    public enum SortBy {
        CACHE_SIZE
    }

    private final Context mContext;
    /**
     * The adapter owns this list and refills it on each setItems call, so filtering again always
     * starts from the full list the caller passes.
     */
    private final List<AppsListItem> mItems = new ArrayList<>();

    public AppListWithCacheAdapter(Context context) {
        mContext = context;
    }

    /** Keeps the items whose label holds query (all when it is null), largest cache first. */
    public void setItems(Context context, List<AppsListItem> items, SortBy sortBy, String query) {
        mItems.clear();
        // Both the query and the labels are lowercased with the default locale, so "Cam" matches
        // "Camera". An empty query matches every label, and a null query keeps every item.
        String filter = query == null ? null : query.toLowerCase(Locale.getDefault());
        for (AppsListItem item : items) {
            if (filter == null || item.getApplicationName().toLowerCase(Locale.getDefault()).contains(filter)) {
                mItems.add(item);
            }
        }
        if (sortBy == SortBy.CACHE_SIZE) {
            Collections.sort(mItems, new Comparator<AppsListItem>() {
                @Override
                public int compare(AppsListItem a, AppsListItem b) {
                    // b is compared to a so the order is descending: 5 MB comes before 2 MB.
                    // Long.compare avoids the overflow that subtracting two sizes could cause.
                    return Long.compare(b.getCacheSize(), a.getCacheSize());
                }
            });
        }
        // Both the count and the order can change, so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cache_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppsListItem item = mItems.get(position);
        holder.icon.setImageDrawable(item.getApplicationIcon());
        holder.name.setText(item.getApplicationName());
        holder.size.setText(Utils.formatFileSize(item.getCacheSize()));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up the three child views once per row view, so binding doesn't repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;

        ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.appicon);
            name = (TextView) view.findViewById(R.id.appname);
            size = (TextView) view.findViewById(R.id.cache_size);
        }
    }
}
