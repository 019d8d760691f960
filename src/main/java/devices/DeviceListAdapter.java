/*
 * Lists the devices found on the current Wi-Fi subnet and runs the scan that finds them.
 * refreshData, called from the constructor, resets the counters and starts NetworkScanTask when
 * Wi-Fi is connected; otherwise it checks again every 3 seconds up to a retry limit. The task
 * pings every address that shares the first three parts of this device's IP, reads back MACs, and
 * publishes this device, the router, other devices, or placeholders. onProgressUpdate appends real
 * devices and advances the progress text on the main thread, the scanning flag keeps scans from
 * overlapping, and WifiScannerActivity.backPressed stops both the scan loops and new refreshes.
 */
package devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceInfo;

import java.util.ArrayList;

import object.DeviceObject;

import wifipassword.manager.app.DeviceActivity;
import wifipassword.manager.app.R;
import wifipassword.manager.app.WifiScannerActivity;

public class DeviceListAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; onPreExecute clears it and onProgressUpdate appends to it on the main thread,
     * while isDuplicate reads it from the background thread.
     */
    public ArrayList<DeviceObject> devices;
    public AppCompatActivity activity;
    public LinearLayout scanLayout;
    /**
     * Counts every progress update, real or placeholder, to drive the percentage; refreshData
     * resets it to 0 and onPostExecute sets it to 254.
     */
    public int scanCount;
    public TextView connectedText;
    public TextView scanProgressText;
    /**
     * True from the start of a scan until onPostExecute; refreshData does nothing while it is set.
     */
    public boolean scanning;
    public boolean stopped;
    /**
     * Counts only non-placeholder devices and feeds the "devices connected" text.
     */
    public int foundCount;
    public DeviceInfo network;
    /**
     * Number of delayed rechecks scheduled while Wi-Fi was not connected.
     */
    public int retryCount;

    /**
     * refreshData runs before the constructor returns, so a scan may already be running; because
     * it touches views and onPreExecute runs on the calling thread, the adapter is built on the
     * main thread.
     */
    public DeviceListAdapter(
            AppCompatActivity activity,
            LinearLayout scanLayout,
            TextView connectedText,
            TextView scanProgressText) {
        this.activity = activity;
        this.scanLayout = scanLayout;
        this.connectedText = connectedText;
        this.scanProgressText = scanProgressText;
        this.scanning = false;
        this.devices = new ArrayList<>();
        this.stopped = false;
        this.foundCount = 0;
        this.retryCount = 0;
        this.network = new DeviceInfo(activity);
        refreshData();
    }

    @Override
    public int getItemCount() {
        if (devices == null) {
            return 0;
        }
        return devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(
                parent.getContext()
        ).inflate(
                R.layout.custom_rv_device,
                parent,
                false
        );
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder dvh = (DeviceViewHolder) holder;
        if (activity == null || devices == null || position < 0)
            return;
        DeviceObject dev = devices.get(position);
        if (dev == null)
            return;
        // For the user's own device only types 0 to 2 set a label; for other devices types 0 to 3
        // set one, and -1 sets the generic label without changing visibility. Any other type keeps
        // whatever the recycled row last showed.
        if (dev.myDevice)
            switch (dev.deviceType) {
                case 0:
                    dvh.info.setText(activity.getString(R.string.my) + " " + activity.getString(R.string.mobile));
                    dvh.info.setVisibility(View.VISIBLE);
                    dvh.icon.setImageResource(R.drawable.ic_mobile);
                    break;
                case 1:
                    dvh.info.setText(activity.getString(R.string.my) + " " + activity.getString(R.string.tablet));
                    dvh.info.setVisibility(View.VISIBLE);
                    dvh.icon.setImageResource(R.drawable.ic_tablet);
                    break;
                case 2:
                    dvh.info.setText(activity.getString(R.string.my) + " " + activity.getString(R.string.laptop));
                    dvh.info.setVisibility(View.VISIBLE);
                    dvh.icon.setImageResource(R.drawable.ic_laptop);
                    break;
            }
        else
            switch (dev.deviceType) {
                case 0:
                    dvh.info.setText(activity.getString(R.string.mobile));
                    dvh.info.setVisibility(View.VISIBLE);
                    dvh.icon.setImageResource(R.drawable.ic_mobile);
                    break;
                case 1:
                    dvh.info.setText(activity.getString(R.string.tablet));
                    dvh.info.setVisibility(View.VISIBLE);
                    dvh.icon.setImageResource(R.drawable.ic_tablet);
                    break;
                case 2:
                    dvh.info.setText(activity.getString(R.string.laptop));
                    dvh.info.setVisibility(View.VISIBLE);
                    dvh.icon.setImageResource(R.drawable.ic_laptop);
                    break;
                case 3:
                    dvh.info.setText(activity.getString(R.string.access_point));
                    dvh.info.setVisibility(View.VISIBLE);
                    dvh.icon.setImageResource(R.drawable.ic_router);
                    break;
                case -1:
                    dvh.info.setText(activity.getString(R.string.device));
                    break;
            }
        {
            // Any icon the switch chose is then replaced by the drawable whose resource id is
            // dev.icon; if getDrawable returns null, the icon view is hidden.
            Drawable d = ContextCompat.getDrawable(activity, dev.icon);
            if (d != null) {
                dvh.icon.setImageDrawable(d);
                dvh.icon.setVisibility(View.VISIBLE);
            } else
                dvh.icon.setVisibility(View.GONE);
        }
        // A user-set name is looked up under the MAC as stored, then in lower case, then in upper
        // case, and the first non-empty result wins. For example, if only "AA:BB:CC:DD:EE:FF" was
        // saved, a device reported in lower case finds it on the third lookup. With no name, the
        // IP is shown.
        SharedPreferences sp = activity.getSharedPreferences
                (activity.getPackageName(), Context.MODE_PRIVATE
                );
        String key = dev.mac;
        String name = sp.getString(key, "");
        key = key.toLowerCase();
        String nameLC = sp.getString(key, "");
        key = key.toUpperCase();
        String nameUC = sp.getString(key, "");
        if (name.isEmpty())
            if (!nameLC.isEmpty())
                name = nameLC;
            else if (!nameUC.isEmpty())
                name = nameUC;
        if (!name.isEmpty())
            dvh.name.setText(name);
        else
            dvh.name.setText(dev.ip);
        dvh.name.setVisibility(View.VISIBLE);
        // The whole DeviceObject goes into the intent as an extra, so it must be Serializable or
        // Parcelable; the listener captures dev and is replaced on every bind.
        dvh.itemView.setOnClickListener(view -> {
            try {
                Intent i = new Intent(activity, DeviceActivity.class);
                i.putExtra("device_object", dev);
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(i);
                }
            } catch (Throwable ignored) {
            }
        });
    }

    /**
     * Finds the three row views once per inflated row, so binding does not repeat the lookups.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView info;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivIcon);
            name = itemView.findViewById(R.id.tvName);
            info = itemView.findViewById(R.id.tvInfo);
        }
    }

    /**
     * An inner class, so it reads and writes the adapter's fields directly. AsyncTask runs
     * onPreExecute, onProgressUpdate and onPostExecute on the main thread and doInBackground on
     * the pool.
     */
    @SuppressLint("StaticFieldLeak")
    public class NetworkScanTask extends AsyncTask<Void, DeviceObject, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Number of values of the last byte of an IPv4 address (0..255)
                int lastByteMax = 256;
                String myIp = network.getMyDevice().ip;
                String subnetwork = myIp.substring(0, myIp.lastIndexOf(".") + 1);
                for (int i = 0; i < lastByteMax; i++) {
                    if (WifiScannerActivity.backPressed)
                        break;

                    String ip = subnetwork + i;
                    network.execPing(ip);
                }
                // Let Android get the populated ARP table
                Thread.sleep(500);
                // Get MACs for each IP found
                int lastByte;
                network.refreshMacsFromNetwork();
                DeviceObject myDevice = network.getMyDevice();
                // Published before any other device, so with a valid MAC it becomes row 0 of the
                // freshly cleared list.
                if (isValidMac(myDevice.mac)) {
                    if (!isDuplicate(myDevice.mac)) {
                        publishProgress(myDevice);
                    }
                }
                // A second pass over the same 256 addresses, each publishing exactly one update.
                // This device's own address fails the duplicate check and becomes a placeholder.
                for (lastByte = 0; lastByte < lastByteMax; lastByte++) {
                    if (WifiScannerActivity.backPressed)
                        break;

                    String ip = subnetwork + lastByte;
                    // The MAC is lower-cased before the checks, so the comparison with the gateway
                    // address and the stored list sees a single form.
                    String rawMac = network.getMacFromIp(ip).toLowerCase();
                    if (isValidMac(rawMac) && !isDuplicate(rawMac)) {
                        // If the IP is the same as the gateway of the base station
                        // then it will be a router
                        if (myDevice.gateway.equalsIgnoreCase(ip)) {
                            publishProgress(network.getMyRouter(ip, rawMac));
                        } else
                            publishProgress(network.getOtherDeviceByIp(ip, rawMac));
                    } else {
                        // Placeholders only advance the progress count; onProgressUpdate never
                        // adds them to the list.
                        DeviceObject device = new DeviceObject();
                        device.isPlaceholder = true;
                        publishProgress(device);
                    }
                }
            } catch (Throwable ignored) {
            }
            return null;
        }

        @Override
        public void onProgressUpdate(DeviceObject... progress) {
            super.onProgressUpdate(progress);
            if (progress[0] != null) {
                DeviceObject device = progress[0];
                if (scanLayout != null)
                    scanLayout.setVisibility(View.INVISIBLE);
                if (activity != null
                        && network != null) {
                    if (!device.isPlaceholder) {
                        // The SSID is filled in here on the main thread, just before the device is
                        // inserted.
                        foundCount++;
                        if (getConnectedText(DeviceListAdapter.this) != null) {
                            String msg = foundCount
                                    + " " + activity.getString(R.string.devices_connected);
                            getConnectedText(DeviceListAdapter.this).setText(msg);
                        }
                        device.ssid = network.getSSID();
                        if (devices != null) {
                            int size = devices.size();
                            // Appending at the end and notifying a one-item insert lets
                            // RecyclerView add just the new row instead of rebinding the whole
                            // list.
                            devices.add(
                                    size,
                                    device
                            );
                            notifyItemRangeInserted(size, 1);
                        }
                    }
                    if (activity != null
                            && scanProgressText != null) {
                        if (!stopped && getScanCount(DeviceListAdapter.this) < 254) {
                            String msg = activity.getString(R.string.scan_progress);
                            // Example: with scanCount 127, (127 + 1) * 100 / 255 gives 50 by
                            // integer division. Updates stop changing the text once scanCount
                            // reaches 254, and onPostExecute writes the final 100%.
                            int percentage = (getScanCount(DeviceListAdapter.this) + 1) * 100 / 255;
                            msg += " " + percentage + "%";
                            scanProgressText.setText(msg);
                        }
                    }
                    // Incremented for placeholders too, so the percentage follows the addresses
                    // processed rather than the devices found.
                    scanCount++;
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Clearing before a rescan drops the previous scan's rows, so isDuplicate only
            // compares against devices from this scan.
            if (devices != null && devices.size() > 0) {
                devices.clear();
                notifyDataSetChanged();
            }
            // Show scan progress box
            if (scanLayout != null)
                scanLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Void v) {
            // Setting 254 makes the progress condition false for good. scanning is reset only
            // here, so a new scan can start only after this runs.
            scanCount = 254;
            if (scanProgressText != null) {
                String msg = activity.getString(R.string.scan_finish);
                int percentage = 100;
                msg += " "
                        + percentage
                        + "%";
                scanProgressText.setText(msg);
            }
            scanning = false;
        }

        /**
         * Tells if the MAC of the device is in the group of devices that are gonna be displayed on the screen.
         * This is called looping through the list that contains all the devices
         * @param mac the address to be compared
         * @return true if device already added and false if not.
         */
        public final boolean isDuplicate(String mac) {
            // equalsIgnoreCase already ignores case, so the toUpperCase calls do not change the
            // result; each listed device's mac must be non-null.
            boolean found = false;
            for (int i = 0;
                 !found && i < getItemCount();
                 i++)
                if (mac.toUpperCase().equalsIgnoreCase(devices.get(i).mac.toUpperCase()))
                    found = true;
            return found;
        }



        /**
         * Rejects the two fixed addresses, ignoring case; any other string passes, as there is no
         * format check.
         */
        public final boolean isValidMac(String mac){
            if(mac.equalsIgnoreCase("02:00:00:00:00:00") || mac.equalsIgnoreCase("00:00:00:00:00:00")){
                return false;
            }
            return true;
        }
    }


    /**
     * These static accessors read the same fields the inner task could also reach directly.
     */
    public static int getScanCount(DeviceListAdapter adapter) {
        return adapter.scanCount;
    }

    public static TextView getConnectedText(DeviceListAdapter adapter) {
        return adapter.connectedText;
    }

    /**
     * Does nothing while a scan runs or after back was pressed. With Wi-Fi it shows "0 devices
     * connected" and 0%, then starts a scan. Without Wi-Fi it hides the progress text, shows the
     * current row count and schedules itself again.
     */
    public void refreshData() {
        // Update the screen just if connected to a wireless connection.
        // Otherwise the thread will try to scan for devices, but there
        // will be nothing to get
        if (network != null) {
            if (!scanning && !WifiScannerActivity.backPressed) {
                scanCount = 0;
                foundCount = 0;
                if (network.isWifiConnected()) {
                    scanning = true;
                    retryCount = 0;
                    if (connectedText != null) {
                        String msg = 0
                                + " " + activity.getString(R.string.devices_connected);
                        connectedText.setText(msg);
                        connectedText.setVisibility(View.VISIBLE);
                    }
                    if (scanProgressText != null) {
                        String msg = activity.getString(R.string.scan_progress);
                        int percentage = 0;
                        msg += " " + percentage + "%";
                        scanProgressText.setText(msg);
                        scanProgressText.setVisibility(View.VISIBLE);
                    }
                    stopped = false;
                    scanCount = 0;
                    foundCount = 0;
                    try {
                        //noinspection deprecation
                        new NetworkScanTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR
                        );
                    } catch (Throwable ignored) {
                    }
                } else {
                    if (scanProgressText != null) {
                        scanProgressText.setText("");
                        scanProgressText.setVisibility(View.GONE);
                    }
                    if (connectedText != null) {
                        String msg = getItemCount()
                                + " "
                                + activity.getString(R.string.devices_connected);
                        connectedText.setText(msg);
                        connectedText.setVisibility(View.VISIBLE);
                    }
                    // retryCount values 0 through 6 each schedule one more check, so at most seven
                    // delayed rechecks, about 21 seconds, follow a disconnected call; starting a
                    // scan resets the count.
                    if (retryCount > 6)
                        return;
                    retryCount++;
                    // new Handler() binds to the calling thread's looper, so refreshData must be
                    // called from a thread that has one, normally the main thread.
                    new Handler().postDelayed(this::refreshData, 3000);
                }
            }
        }
    }

}
