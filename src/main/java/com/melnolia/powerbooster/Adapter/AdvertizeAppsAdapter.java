/*
 * Shows a list of promoted apps as RecyclerView rows with a network-loaded icon, name and package
 * name. Tapping a row opens that package's store page. Icons are fetched through the Volley
 * ImageLoader held by the OBS singleton. The adapter keeps the caller's list by reference, so
 * changes to it need matching notify calls.
 */
package com.melnolia.powerbooster.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Utils.OBS;

import java.util.ArrayList;

public class AdvertizeAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private int lastPosition = -1;
    /**
     * Taken from the OBS singleton when the adapter is created; the constructor asks again if this
     * gave null.
     */
    private ImageLoader imageLoader = OBS.getInstance().getImageLoader();

    ArrayList<AdvertizeAppsModel> userData;

    public AdvertizeAppsAdapter(Context c, ArrayList<AdvertizeAppsModel> userData) {
        // The field initializer runs before the constructor body, so this is a second attempt when
        // the first lookup returned null.
        if (this.imageLoader == null)
            this.imageLoader = OBS.getInstance().getImageLoader();

        this.userData = userData;
        this.mContext = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.advertize_items, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int position) {

        final AdvertizeAppsModel app = userData.get(position);


        final ViewHolder Dataholder = ((ViewHolder) holder);
        // Marking the holder non-recyclable keeps RecyclerView from reusing this row for another
        // position, so its icon request and click listener stay with one app.
        Dataholder.setIsRecyclable(false);


        Dataholder.add_app_icon.setImageUrl("http:" + app.getApp_icon() + "=200", imageLoader);

        Dataholder.appname.setText(app.getApp_name());
        Dataholder.packagename.setText(app.getApp_package_name());



            Dataholder.main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String appPackageName = app.getApp_package_name();
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets the stored context start the activity even
                        // when it is not an Activity. If no handler exists for market: links, the
                        // catch opens the same package id over https.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException anfe) {
                        // No store app installed, fall back to the web page
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            });


    }

    public void removeAllItem() {

        // Removes index 0 until the list is empty and reports each removal separately, so three
        // items give three remove-at-0 events and the view can animate each one.
        while (getItemCount() > 0) {
            userData.remove(0);
            notifyItemRemoved(0);
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final NetworkImageView add_app_icon;
        private final TextView appname;
        private final TextView packagename;
        private final RelativeLayout main_layout;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            add_app_icon = (NetworkImageView) itemLayoutView.findViewById(R.id.add_app_icon);
            appname = (TextView) itemLayoutView.findViewById(R.id.app_name);
            packagename = (TextView) itemLayoutView.findViewById(R.id.packagename);
            main_layout = (RelativeLayout) itemLayoutView.findViewById(R.id.main_layout);
        }
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, which gives no stable ids by default.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count reflects any change made to it outside the
        // adapter.
        return userData.size();
    }
}
