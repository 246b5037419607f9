/*
 * Lists apps by their share of measured energy, using per-UID data fetched as a serialized UidInfo
 * array from the counter service held by OBS. Five seconds after the view is created, the service
 * reference is stored and the list is built. Each later onResume rebuilds it. refreshStats
 * deserializes the array and turns each non-system UID's totalEnergy into a percentage of the
 * total. It then sorts the entries, drops those below the threshold and this app's own entry, and
 * fills a new adapter with name, package, icon, percentage and system flag for each remaining UID.
 */
package com.melnolia.powerbooster.Fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnolia.powerbooster.Adapter.AppPowerUsageListAdapter;
import com.melnolia.powerbooster.Adapter.BackgroudAppModel;
import com.melnolia.powerbooster.AppPowerUsage.service.UidInfo;
import com.melnolia.powerbooster.AppPowerUsage.util.SystemInfo;
import com.melnolia.powerbooster.R;
import com.melnolia.powerbooster.Utils.OBS;
import com.melnolia.powerbooster.service.ICounterService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;

public class UsageFragment extends Fragment {

    private RecyclerView power_usage_recyclerView;
    private Context mContext;
    private AppPowerUsageListAdapter appPowerUsageListAdapter;
    private TextView gettingapp_info;
    ArrayList<String> SystemApp = new ArrayList<>();

    private static final String KEY_APP_LIST = "app_list";
    /**
     * A percentage, not a fraction: entries under 0.1% of the summed energy are hidden.
     */
    private static final double HIDE_UID_THRESHOLD = 0.1;
    private ICounterService mCounterService;

    public UsageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.usage_fragment, container, false);

        SystemApp.add("Kernel");
        SystemApp.add("Debug Shell");
        SystemApp.add("Media Server");
        SystemApp.add("Install");
        SystemApp.add("System UI");

        mContext = getActivity();
        gettingapp_info = (TextView) v.findViewById(R.id.gettingapp_info);

        power_usage_recyclerView = (RecyclerView) v.findViewById(R.id.power_usage);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        power_usage_recyclerView.setLayoutManager(linearLayoutManager);

        // The service is fetched once, five seconds after the view is created; before then
        // onResume finds it null and does nothing. A fragment detached by then is not refreshed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetched only here. If OBS has no service yet, mCounterService stays null and
                // neither this nor onResume refreshes the list.
                mCounterService = OBS.getInstance().getCounterService();
                if (mCounterService != null && getActivity() != null) {
                    refreshStats();
                }
            }
        }, 5000);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCounterService != null) {
            refreshStats();
        }
    }

    private void refreshStats() {
        try {
            // The mask from the service is passed straight back to getUidInfo. The call returns
            // null when there is nothing to show, and the list is left as it was.
            int reqMask = mCounterService.getNoUidMask();
            byte[] uidBuffer = mCounterService.getUidInfo(3, reqMask);
            if (uidBuffer != null) {
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(uidBuffer));
                UidInfo[] uidInfos = (UidInfo[]) ois.readObject();

                // Only non-system UIDs get their key set and added to the sum, so the system UID
                // never raises the others' share.
                double totalMah = 0;
                for (UidInfo uidInfo : uidInfos) {
                    if (uidInfo.uid != Process.SYSTEM_UID) {
                        uidInfo.key = uidInfo.totalEnergy;
                        uidInfo.unit = "J";
                        totalMah += uidInfo.key;
                    }
                }
                // Keeps the division finite: with zero total energy every percentage becomes 0,
                // and every entry falls below the threshold.
                if (totalMah == 0) totalMah = 1;
                // For example, energies of 30 and 70 joules give 30% and 70%.
                for (UidInfo uidInfo : uidInfos)
                    uidInfo.percentage = uidInfo.key / totalMah * 100;

                // The order comes from UidInfo's own comparison.
                Arrays.sort(uidInfos);
                ArrayList<BackgroudAppModel> appUsage = new ArrayList<>();
                for (int i = 0; i < uidInfos.length; i++) {
                    UidInfo uidInfo = uidInfos[i];
                    double percentOfTotal = uidInfo.percentage;
                    // skip system uid, and uid with energy percentage < 0.1%
                    if (uidInfo.uid == Process.SYSTEM_UID || percentOfTotal < HIDE_UID_THRESHOLD) {
                        continue;
                    }
                    PackageManager packageManager = getActivity().getPackageManager();
                    SystemInfo systemInfo = SystemInfo.getInstance();
                    String uidName = systemInfo.getUidName(uidInfo.uid, packageManager);
                    // Entries whose name matches this app's name are left out of the list.
                    if (uidName.equals(getString(R.string.app_name))) {
                        continue;
                    }

                    Drawable appIcon = systemInfo.getUidIcon(uidInfo.uid, packageManager);
                    BackgroudAppModel backgroudAppModel=new BackgroudAppModel(mContext);
                    String appId = systemInfo.getAppId(uidInfo.uid, packageManager);
                    String packagename = "";
                    // Keeps the text before the first "@" as the package name. With no app id the
                    // package stays empty.
                    if (appId != null)
                        packagename = appId.substring(0, appId.indexOf("@"));


                    backgroudAppModel.setAppName(uidName);
                    backgroudAppModel.setPackageName(packagename);
                    backgroudAppModel.setIcon(appIcon);
                    // The same percentage is passed for both arguments.
                    backgroudAppModel.setPercent(percentOfTotal,percentOfTotal);

                    try {
                        // A lookup failure, such as an empty or unknown package name, is
                        // swallowed. The model then keeps whatever system flag it had by default.
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packagename, 0);
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            backgroudAppModel.setSystemApp(true);
                        } else {
                            backgroudAppModel.setSystemApp(false);
                        }
                    } catch (Exception e) {}
                    appUsage.add(backgroudAppModel);
                }

                // A new adapter is set on each refresh, replacing the previous list completely.
                appPowerUsageListAdapter = new AppPowerUsageListAdapter(mContext, appUsage);
                power_usage_recyclerView.setAdapter(appPowerUsageListAdapter);

                // The placeholder text is hidden once any row is listed.
                if (appUsage.size() > 0) {
                    gettingapp_info.setVisibility(View.GONE);
                } else {
                    gettingapp_info.setVisibility(View.VISIBLE);
                }

            }
        } catch (RemoteException e) {
            // Service and deserialization failures are only logged, and the list keeps its
            // previous contents.
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
