/*
 * Gathers details about this phone and its Wi-Fi network into DeviceObject records for this
 * device, the router and other hosts found by IP. IPs come from WifiManager connection and DHCP
 * data, converted by intToIp and given classful masks by netmaskFor. MAC lookups go through a JSON
 * map of IP to MAC kept in the package-named SharedPreferences, which refreshMacsFromNetwork
 * builds from ip neigh output and getMacFromIp reads, with /proc/net/arp as a fallback before
 * Android 10. The same preferences file also caches a model per MAC. Many methods catch every
 * Throwable and return a default.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import object.DeviceObject;

import org.json.JSONObject;

import wifipassword.manager.app.R;

public class DeviceInfo {

    /**
     * Used for resources, the preferences file and system services; it must be non-null.
     */
    public Context context;
    /**
     * May be null, so the DeviceObject builders and getSSID check it first and otherwise leave
     * fields unset or return an empty string.
     */
    public WifiManager wifiManager;

    /**
     * Keeps only the size bits of screenLayout; XLARGE is the highest size constant, so this is
     * true only for extra-large screens.
     */
    public final boolean isXLargeScreen() {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Also true on extra-large screens, so getMyDevice has to test isXLargeScreen first to tell
     * the two apart.
     */
    public final boolean isLargeScreen() {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Exact complement of isLargeScreen: small, normal and an undefined size of 0 all count as
     * small.
     */
    public final boolean isSmallScreen() {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        return screenLayout < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Looks the MAC up as given, then lowercased, then uppercased; the first non-empty entry wins.
     * If none is found, Build.MODEL is stored under the MAC exactly as given. The model found or
     * stored is returned.
     */
    public final String getStoredModel(String mac) {

        // mac must be non-null, because it is lowercased and uppercased below.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        String modelo1 = prefs.getString(mac, "");
        String modelo2 = prefs.getString(mac.toLowerCase(), "");
        String modelo3 = prefs.getString(mac.toUpperCase(), "");

        String modelo = "";
        // The exact-case key wins over the case-folded ones, so a MAC saved as aa:bb:cc:dd:ee:ff
        // is still found when asked for in uppercase.
        if (!modelo1.isEmpty()) {
            modelo = modelo1;
        } else if (!modelo2.isEmpty()) {
            modelo = modelo2;
        } else if (!modelo3.isEmpty()) {
            modelo = modelo3;
        }

        if (modelo.isEmpty()) {
            // The fallback is this phone's own model, so an unknown MAC stays tied to it from then
            // on; getMyDevice passes its own wlan0 MAC here.
            modelo = Build.MODEL;

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(mac, modelo);
            edit.apply();
        }

        return modelo;
    }

    public String getMacFromIp(String ip) {

        // Returned when the map is missing or unreadable, or from Android 10 on when the IP has no
        // entry.
        String ret = "02:00:00:00:00:00";

        try {

            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            String json_map = prefs.getString("json_map_ip_mac", "");

            // An empty stored string makes the JSONObject constructor throw, and the catch then
            // returns the fallback without trying the ARP file, so refreshMacsFromNetwork must
            // have run once for any lookup to succeed.
            JSONObject jsonObject = new JSONObject(json_map);

            // Before Android 10 the ARP file is read when the map lacks the IP; from 10 on only
            // the map is consulted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                // Keys are dotted IPv4 strings as refreshMacsFromNetwork wrote them, so ip must
                // use the same form, e.g. 192.168.0.5.
                if (jsonObject.has(ip)) {
                    return jsonObject.getString(ip);
                }

                return readArpMac(ip);

            } else {

                if (jsonObject.has(ip)) {
                    return jsonObject.getString(ip);
                }

            }

        } catch (Throwable e) {}

        return ret;
    }

    public DeviceObject getMyDevice() {

        // Stays empty if wifiManager is null; if a call throws, fields assigned before it are kept
        // and the rest stay at their defaults.
        DeviceObject dev = new DeviceObject();

        try {

            if (wifiManager != null) {

                WifiInfo conn_info = wifiManager.getConnectionInfo();
                String mac = getWlanMac();

                dev.myDevice = true;
                dev.ssid = getSSID();
                dev.ip = intToIp(conn_info.getIpAddress());
                dev.netmask = netmaskFor(dev.ip);
                dev.gateway = intToIp(wifiManager.getDhcpInfo().gateway);
                dev.dns1 = intToIp(wifiManager.getDhcpInfo().dns1);
                dev.dns2 = intToIp(wifiManager.getDhcpInfo().dns2);

                // Tested from largest to smallest: XLARGE gives ic_laptop and type 2, LARGE
                // ic_tablet and 1, smaller sizes ic_mobile and 0; type 3 pairs with ic_router as
                // in getMyRouter.
                dev.icon = isXLargeScreen() ? R.drawable.ic_laptop : (isLargeScreen() ? R.drawable.ic_tablet : (isSmallScreen() ? R.drawable.ic_mobile : R.drawable.ic_router));
                dev.deviceType = isXLargeScreen() ? 2 : (isLargeScreen() ? 1 : (isSmallScreen() ? 0 : 3));

                // An empty MAC from a wlan0 without a hardware address is still used as the cache
                // key.
                dev.model = getStoredModel(mac);
                dev.mac = mac;
            }

        } catch (Throwable e) {}

        return dev;
    }

    public DeviceObject getMyRouter(String ipDefault, String mac) {

        // Built from an IP and MAC the caller supplies; gateway is set empty and model is left
        // unset, while ic_router and deviceType 3 mark it as a router.
        DeviceObject dev = new DeviceObject();

        try {

            if (wifiManager != null) {

                dev.myDevice = false;
                dev.ssid = getSSID();
                dev.ip = ipDefault;
                dev.netmask = netmaskFor(ipDefault);
                dev.gateway = "";
                dev.dns1 = intToIp(wifiManager.getDhcpInfo().dns1);
                dev.dns2 = intToIp(wifiManager.getDhcpInfo().dns2);

                dev.icon = R.drawable.ic_router;
                dev.deviceType = 3;

                dev.mac = mac;
            }

        } catch (Throwable e) {}

        return dev;
    }

    public DeviceObject getOtherDeviceByIp(String ip, String mac) {

        // Same fields as getMyRouter but with the DHCP gateway and the ic_devices icon; deviceType
        // and model keep their DeviceObject defaults.
        DeviceObject dev = new DeviceObject();

        try {

            if (wifiManager != null) {

                dev.myDevice = false;
                dev.ssid = getSSID();
                dev.ip = ip;
                dev.netmask = netmaskFor(ip);
                dev.gateway = intToIp(wifiManager.getDhcpInfo().gateway);
                dev.dns1 = intToIp(wifiManager.getDhcpInfo().dns1);
                dev.dns2 = intToIp(wifiManager.getDhcpInfo().dns2);

                dev.icon = R.drawable.ic_devices;

                dev.mac = mac;
            }

        } catch (Throwable e) {}

        return dev;
    }

    public final String getWlanMac() {

        // Returned when no interface is named wlan0 or listing interfaces throws; a wlan0 with no
        // hardware address gives an empty string instead.
        String ret = "02:00:00:00:00:00";

        try {

            ArrayList<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface interf : interfaces) {

                // localizar a wlan
                if (interf.getName().equalsIgnoreCase("wlan0")) {

                    // somente wlan
                    byte[] ba = interf.getHardwareAddress();
                    if (ba == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();
                    for (byte b : ba) {
                        // Masking with 0xFF passes each byte as 0 to 255, giving two uppercase hex
                        // digits and a colon, e.g. 0x0A, 0xBC give 0A:BC:.
                        buf.append(String.format("%02X", b & 0xFF)).append(":");
                    }

                    // Drops the trailing colon; the length check lets a zero-length address
                    // produce an empty string.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    // retornar os caracteres em maiusculos
                    return buf.toString().toUpperCase();
                }

            }

        } catch (Throwable e) {}

        return ret;
    }

    public final String intToIp(int i) {

        try {

            return String.valueOf(InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(
                    ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ?
                            Integer.reverseBytes(i) : i).array())).substring(1);

        } catch (Throwable e) {}

        return "";
    }

    public final String readArpMac(String ip) {

        String ret = "02:00:00:00:00:00";

        BufferedReader reader = null;

        try {

            reader = new BufferedReader(new FileReader("/proc/net/arp"));

            String line;
            while ((line = reader.readLine()) != null) {

                // Columns are split on runs of spaces: field 0 is the IP, field 3 the hardware
                // address. The header line gives the word type at index 3, so the pattern check
                // below skips it.
                String[] split = line.split(" +");
                if (split.length >= 4) {
                    String IPFromArpFile = split[0];
                    String MacFromArpFile = split[3];
                    // matches needs the whole field to be six colon-separated pairs of any
                    // characters, 17 characters in all.
                    if (MacFromArpFile.matches("..:..:..:..:..:..")) {

                        // listar somente se for o ip solicitado
                        if (IPFromArpFile.equalsIgnoreCase(ip)) {

                            ret = MacFromArpFile;
                            break;
                        }

                    }
                }

            }

        } catch (Throwable e) {}

        // Runs whether the loop ended, broke or threw; close errors are ignored.
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable e) {}
        }

        return ret;
    }

    public void refreshMacsFromNetwork() {

        try {

            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec("ip neigh");
            InputStream inStream = proc.getInputStream();
            InputStreamReader inStReader = new InputStreamReader(inStream);
            BufferedReader buff = new BufferedReader(inStReader);

            String line;

            // Built fresh on each call, so the stored map is replaced rather than merged, and IPs
            // no longer listed drop out.
            JSONObject jsonObject = new JSONObject();
            while ((line = buff.readLine()) != null) {

                Pattern ipPattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
                Pattern macPattern = Pattern.compile("..:..:..:..:..:..");
                Matcher ipMatcher = ipPattern.matcher(line);
                Matcher macMatcher = macPattern.matcher(line);

                // Lines lacking either part, such as entries with no lladdr, are skipped; MACs are
                // stored uppercase, e.g. AA:BB:CC:DD:EE:FF.
                if (ipMatcher.find() && macMatcher.find()) {
                    MatchResult ipResult = ipMatcher.toMatchResult();
                    MatchResult macResult = macMatcher.toMatchResult();
                    String ip = ipResult.group().toUpperCase();
                    String mac = macResult.group().toUpperCase();

                    // If an IP appears on several lines, the first line's MAC is kept.
                    if (!jsonObject.has(ip)) {
                        jsonObject.put(ip, mac);
                    }
                }

            }
            buff.close();
            proc.destroy();

            String json_map = jsonObject.toString();

            // Reached only if the command and reading succeeded; any exception skips this write
            // and leaves the previous map in place.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("json_map_ip_mac", json_map);
            edit.apply();

        } catch (Throwable e) {}
    }

    public void execPing(String ip) {

        try {

            Runtime runtime = Runtime.getRuntime();
            // Starts ping without waiting for it or reading its output: -c 1 sends one request, -w
            // 1 ends the run after one second, and the IP is passed as its own argument, not
            // through a shell.
            runtime.exec(new String[]{"ping", "-c", "1", "-w", "1", ip});

        } catch (Throwable e) {}
    }

    public String getSSID() {

        // Stays empty when wifiManager, its connection info or the SSID is null.
        String ret = "";

        if (wifiManager != null) {

            WifiInfo info = wifiManager.getConnectionInfo();
            // Only the quotes around a text SSID are stripped; a hex name is kept as reported.
            if (info != null && info.getSSID() != null) {

                ret = info.getSSID();
                if (ret.length() >= 2 && ret.startsWith("\"") && ret.endsWith("\"")) {
                    ret = ret.substring(1, ret.length() - 1);
                }
            }

        }

        return ret;
    }

    public boolean isWifiConnected() {

        boolean result = false;

        // True only when the active network is connected and of Wi-Fi type, e.g. false while
        // mobile data is the active network.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected() &&
                    info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }

        return result;
    }

    public final String netmaskFor(String ip) {

        String ret = "0.0.0.0";

        try {

            if (ip != null && !ip.isEmpty()) {

                int classe = Integer.parseInt(ip.split("\\.")[0]); // primeiro octeto, ex: 192.168.0.30 = 192 || 10.10.0.30 = 10
                if (classe <= 0 || classe >= 224) {
                    return ret;

                } else if (classe < 128) {
                    // máscara de classe A
                    ret = "255.0.0.0";

                } else if (classe < 192) {
                    // máscara de classe B
                    ret = "255.255.0.0";

                } else {
                    // máscara de classe C
                    ret = "255.255.255.0";
                }
            }

        } catch (Throwable e) {}

        return ret;
    }

    public DeviceInfo(Context ctx) {
        context = ctx;
        // Taken from the application context; it can be null, which the Wi-Fi methods check before
        // use.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

}
