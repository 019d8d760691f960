/*
 * Backs a RecyclerView list of Wi-Fi networks taken from WifiScanner. The constructor loads the
 * list only when location access allows it. refreshData fetches, sorts by the saved preference,
 * fills displayList and keeps a copy in allWifiList for searching. The filter matches text against
 * allWifiList on a worker thread and publishes a re-sorted result into displayList. Tapping a row
 * opens WifiPasswordActivity with that network.
 */
package devices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

import object.WifiObject;

import app.wifi.WifiScanner;

import wifipassword.manager.app.R;
import wifipassword.manager.app.WifiPasswordActivity;

public class WifiListAdapter extends RecyclerView.Adapter implements Filterable {
    public AppCompatActivity activity;
    public WifiScanner wifiHelper;
    /**
     * Unfiltered source for the filter. It is replaced, not mutated, on each refresh.
     */
    public ArrayList<WifiObject> allWifiList;
    /**
     * Rows shown by the adapter. It is cleared and refilled in place, and it is empty until the
     * first refresh.
     */
    public ArrayList<WifiObject> displayList;
    public TextView ssidView, countView;

    public WifiListAdapter(AppCompatActivity activity, TextView ssidView, TextView countView) {
        this.activity = activity;
        this.displayList = new ArrayList<>();
        this.allWifiList = new ArrayList<>();
        this.wifiHelper = new WifiScanner(activity);
        this.wifiHelper.enabledWifi();
        this.ssidView = ssidView;
        this.countView = countView;

        // On API 23+ the list is only loaded with location permission granted and GPS on
        boolean locationEnabled = false;
        // Any exception during the check leaves locationEnabled false, so the list stays empty
        // until refreshData is called later.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                    if(locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                        locationEnabled = true;
                    }
                }
            }
            else {
                // Below API 23 there is no runtime permission check, so the list is always loaded.
                locationEnabled = true;
            }
        }
        catch (Throwable e){
        }

        if(locationEnabled){
            refreshData();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_rv_wifi, parent, false);
        return new WifiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        WifiViewHolder wifiViewHolder = ((WifiViewHolder)viewHolder);
        if (activity != null && displayList != null && position >= 0){
            WifiObject wifiObject = displayList.get(position);
            if (wifiObject != null){
                // With an empty SSID only the security type is shown. Otherwise both are joined,
                // e.g. "Home" and "WPA2" give "Home | WPA2".
                String ssid = wifiObject.ssid.isEmpty() ? wifiObject.security : wifiObject.ssid + " | " + wifiObject.security;
                String macAddress = wifiObject.mac.toUpperCase();

                wifiViewHolder.ssidText.setText(ssid);
                wifiViewHolder.macText.setText(macAddress);

                // INVISIBLE rather than GONE keeps the icon's space, so the text lines up on every
                // row.
                wifiViewHolder.lockIcon.setVisibility(wifiObject.isOpen ? View.INVISIBLE : View.VISIBLE);

                // The listener is set again on each bind, so a recycled row opens the network it
                // now shows.
                wifiViewHolder.itemView.setOnClickListener(s -> {
                    try {
                        Intent intent = new Intent(activity, WifiPasswordActivity.class);
                        intent.putExtra("wifi_object", wifiObject);

                        // Starting only when an activity resolves avoids
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                    catch (Throwable t){}
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (displayList == null)
            return 0;
        else
            return displayList.size();
    }

    public void refreshData() {
        if (activity != null) {
            // Steps: scan, sort, show, then copy for filtering. The header views are updated last,
            // so the count reflects the new list.
            ArrayList<WifiObject> wifiObjects = wifiHelper.getWifiList();

            sortBy(wifiObjects);

            this.displayList.clear();
            this.displayList.addAll(wifiObjects);
            notifyDataSetChanged();

            // A new list, so a filter still running on its worker thread reads the old one whole.
            this.allWifiList = new ArrayList<>(wifiObjects);

            if (ssidView != null) {
                ssidView.setText(wifiHelper.getSSID());
            }

            if (countView != null) {
                // The count is displayList's size, e.g. 5 networks give "5 " followed by the
                // localized label.
                String counts = getItemCount() + " " + activity.getString(R.string.wifi_networks);
                countView.setText(counts);
            }
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. It reads allWifiList, so results follow the last
        // refresh.
        return new Filter(){
            @Override
            public FilterResults performFiltering(CharSequence filterSequence) {
                ArrayList<WifiObject> filteredList = new ArrayList<>();
                // Both sides are lowercased, so matching ignores case.
                String filterString = filterSequence.toString().toLowerCase();

                // An empty query restores the whole list.
                if (!filterString.isEmpty()) {
                    for (WifiObject wifiObject : allWifiList) {
                        String ssid = wifiObject.ssid.toLowerCase();
                        String mac = wifiObject.mac.toLowerCase();
                        String security = wifiObject.security.toLowerCase();
                        String level = String.valueOf(wifiObject.level).toLowerCase();
                        String channel = String.valueOf(wifiObject.channel).toLowerCase();

                        // A hit in any field keeps the network, e.g. "6" matches channel 6 but
                        // also level -60 or a MAC containing 6.
                        if(ssid.contains(filterString) || mac.contains(filterString) || security.contains(filterString) || level.contains(filterString) || channel.contains(filterString)) {
                            filteredList.add(wifiObject);
                        }
                    }
                } else {
                    filteredList.addAll(allWifiList);
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults filterResults) {
                // publishResults runs on the UI thread, so displayList is only changed there.
                ArrayList<WifiObject> filteredList = (ArrayList)filterResults.values;
                if (displayList != null && filteredList != null) {
                    // Sorting again applies the preference as it is now, which may have changed
                    // since the refresh.
                    sortBy(filteredList);

                    displayList.clear();
                    displayList.addAll(filteredList);
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Sorts the given list in place. The saved value is a radio button id, and the default is
     * proximity.
     */
    public void sortBy(ArrayList<WifiObject> items){
        try {
            if (items.size() > 1) {
                Collections.sort(items, (a, b) -> {
                    // Preferences are read for each comparison, so a change during a sort is not
                    // ruled out.
                    SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                    if (pref.getInt("get_wifi_sort", R.id.rbProximity) == R.id.rbProximity) {
                        // Ascending, so lower proximity comes first.
                        return Integer.compare(a.proximity, b.proximity);
                    } else if (pref.getInt("get_wifi_sort", R.id.rbProximity) == R.id.rbOpen) {
                        // false sorts before true, so secured networks come before open ones.
                        return Boolean.compare(a.isOpen, b.isOpen);
                    } else if (pref.getInt("get_wifi_sort", R.id.rbProximity) == R.id.rbSecurity) {
                        return a.security.compareToIgnoreCase(b.security);
                    } else if (pref.getInt("get_wifi_sort", R.id.rbProximity) == R.id.rbChannel) {
                        return Integer.compare(a.channel, b.channel);
                    }
                    // An unknown saved id falls back to proximity order.
                    return Integer.compare(a.proximity, b.proximity);
                });
            }
        }
        catch (Throwable e){
        }
    }

    public static class WifiViewHolder extends RecyclerView.ViewHolder {
        public TextView ssidText, macText;
        public ImageView lockIcon;

        public WifiViewHolder(View itemView) {
            super(itemView);
            this.ssidText = itemView.findViewById(R.id.tvSid);
            this.macText = itemView.findViewById(R.id.tvMac);
            this.lockIcon = itemView.findViewById(R.id.ivLock);
        }
    }
}
