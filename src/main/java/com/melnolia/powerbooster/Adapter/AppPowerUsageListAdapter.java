/*
 * Shows per-app power usage rows with icon, name, a progress bar, a percentage label and a stop
 * button. Pressing the button for an app with a package name opens the system app-details settings
 * screen for it, where the user can act on the app. Rows whose model has an empty package name get
 * a darker button tint and no navigation. The caller's list is kept by reference and read at bind
 * time.
 */
package com.melnolia.powerbooster.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnolia.powerbooster.R;

import java.util.ArrayList;

public class AppPowerUsageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private int lastPosition = -1;

    ArrayList<BackgroudAppModel> userData;

    public AppPowerUsageListAdapter(Context c, ArrayList<BackgroudAppModel> userData) {

        this.userData = userData;
        this.mContext = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_power_usage_item, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int position) {

        final BackgroudAppModel app = userData.get(position);


        final ViewHolder Dataholder = ((ViewHolder) holder);


        Dataholder.appicon.setImageDrawable(app.getIcon());
        Dataholder.appname.setText(app.getAppName());
        // Progress and its text come from the model as separate values, so they stay consistent
        // only if the model sets both.
        Dataholder.progress.setProgress(app.getmProgress());
        Dataholder.usage_percentage.setText(app.getmProgressText());



        // Both branches set clickability and tint because recycled holders keep the previous row's
        // button state.
        if(app.getPackageName().equalsIgnoreCase(""))
        {
            Dataholder.stop_app.setClickable(false);
            Dataholder.stop_app.getBackground().setColorFilter(Color.parseColor("#127a4c"), PorterDuff.Mode.MULTIPLY);
        }else
        {
            Dataholder.stop_app.setClickable(true);
            Dataholder.stop_app.getBackground().setColorFilter(Color.parseColor("#1fcc80"), PorterDuff.Mode.MULTIPLY);
        }

        // setOnClickListener makes the button clickable again, which undoes the
        // setClickable(false) above, so the empty-name check inside onClick is what stops
        // navigation for such rows.
        Dataholder.stop_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(!app.getPackageName().equalsIgnoreCase(""))
                {
                    showInstalledAppDetails(app.getPackageName());
                }


            }
        });

    }

    /**
     * Builds an intent for the app-details screen of the given package, choosing its form by API
     * level. Any exception from starting it is caught and ignored, so a missing screen simply does
     * nothing.
     */
    public void showInstalledAppDetails(String packagename) {
        int apiLevel = Build.VERSION.SDK_INT;
        Intent intent = new Intent();
        try {
            if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Produces a URI of the form package:name, so com.example.app becomes
                // package:com.example.app.
                Uri uri = Uri.fromParts("package", packagename, null);
                intent.setData(uri);

            } else {
                // Older releases open the settings screen directly with a version-specific extra
                final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
                        : "com.android.settings.ApplicationPkgName");
                // Below Gingerbread the settings component is named explicitly, and the package is
                // passed as an extra whose key is pkg on Froyo and the longer settings key before
                // that.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra(appPkgName, packagename);

            }
            mContext.startActivity(intent);
        } catch (Exception ex) {

        }
    }

    public void removeAllItem() {

        // Empties the list from the front, notifying each removal at index 0 so the view's count
        // drops by one per step.
        while (getItemCount() > 0) {
            userData.remove(0);
            notifyItemRemoved(0);
        }

    }



    /**
     * Finds the five row views once per inflation so binding only updates their values and
     * listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView appicon;
        private final TextView appname;
        private final Button stop_app;
        private final TextView usage_percentage;
        private final ProgressBar progress;


        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            appicon = (ImageView) itemLayoutView.findViewById(R.id.appicon);
            appname = (TextView) itemLayoutView.findViewById(R.id.appname);
            usage_percentage = (TextView) itemLayoutView.findViewById(R.id.usage_percentage);
            progress = (ProgressBar) itemLayoutView.findViewById(R.id.progress);
            stop_app = (Button) itemLayoutView.findViewById(R.id.stop_app);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return userData.size();
    }
}
