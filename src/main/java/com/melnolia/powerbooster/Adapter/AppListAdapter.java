/*
 * Shows apps from a list of BackgroudAppModel as RecyclerView rows, each with the app's icon
 * drawable and name. The caller's list is stored by reference and read at bind time. removeAllItem
 * clears it while telling the view about each removal.
 */
package com.melnolia.powerbooster.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolia.powerbooster.R;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private int lastPosition = -1;

    ArrayList<BackgroudAppModel> userData;

    public AppListAdapter(Context c, ArrayList<BackgroudAppModel> userData) {

        this.userData = userData;
        this.mContext = c;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.backgrousapp_item, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int position) {

        final BackgroudAppModel app = userData.get(position);


        final ViewHolder Dataholder = ((ViewHolder) holder);


        // The icon is an already loaded drawable from the model, so binding needs no network or
        // package lookup.
        Dataholder.appicon.setImageDrawable(app.getIcon());
        Dataholder.appname.setText(app.getAppName());





    }

    /**
     * Removes the first element until none remain and notifies each removal at index 0, keeping
     * the list and the view's item count in step at every step.
     */
    public void removeAllItem() {

        while (getItemCount() > 0) {
            userData.remove(0);
            notifyItemRemoved(0);
        }

    }



    /**
     * Looks up the icon and name views once per inflated row so that binding only sets their
     * content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView appicon;
        private final TextView appname;



        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            appicon = (ImageView) itemLayoutView.findViewById(R.id.appicon);
            appname = (TextView) itemLayoutView.findViewById(R.id.appname);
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
