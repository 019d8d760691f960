/*
 * Lists nearby Wi-Fi networks from the scan results WifiManager already holds, turning each into a
 * WifiObject with channel, encryption label and signal level. Wi-Fi is switched on first when it
 * is off, and each open network in the results is added as an open configuration unless a saved
 * network has the same SSID. Exceptions are caught, leaving a partial or empty list.
 */
package app.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import object.WifiObject;

public class WifiScanner {

    public WifiManager wifiManager;

    public WifiScanner(Activity act) {
        wifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public final void addOpenNetwork(String ssid) {

        try {

            // Saved SSIDs are kept in double quotes, so the name is wrapped the same way before
            // the case-insensitive comparison; e.g. Cafe matches a saved "cafe".
            if (wifiManager != null && ssid != null) {

                // buscar se existe rede salva
                List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                if (list != null) {

                    int i = 0;
                    boolean existe = false;
                    // Stops at the first saved network that matches.
                    while (i < list.size() && !existe) {

                        // se existe a rede
                        if (list.get(i) != null &&
                                list.get(i).SSID != null &&
                                list.get(i).SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                            existe = true;
                        }

                        i++;
                    }

                    if (!existe) {

                        // criar nova configuração de rede
                        WifiConfiguration conf = new WifiConfiguration();
                        // No key management with open authentication describes a network without a
                        // password; saveConfiguration is called after addNetwork to persist it.
                        conf.SSID = "\"" + ssid + "\"";
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

                        wifiManager.addNetwork(conf);
                        wifiManager.saveConfiguration();
                    }

                }

            }

        } catch (Throwable e) {}
    }

    public void enabledWifi() {

        try {

            // setWifiEnabled is called only while Wi-Fi is off; failures are ignored.
            if (wifiManager != null && !wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

        } catch (Throwable e) {}
    }

    public String getSSID() {

        String ret = "";

        if (wifiManager != null) {

            WifiInfo info = wifiManager.getConnectionInfo();
            // A text SSID is wrapped in double quotes, which are stripped: "Home" gives Home, and
            // "" gives an empty string. A name reported without them, such as a hex one, is kept.
            if (info != null && info.getSSID() != null) {

                ret = info.getSSID();
                if (ret.length() >= 2 && ret.startsWith("\"") && ret.endsWith("\"")) {
                    ret = ret.substring(1, ret.length() - 1);
                }
            }

        }

        return ret;
    }

    public ArrayList<WifiObject> getWifiList() {

        ArrayList<WifiObject> list = new ArrayList<>();

        try {

            if (wifiManager != null) {

                enabledWifi();

                // No new scan is requested here; these are the results from the last scan.
                List<ScanResult> results = wifiManager.getScanResults();
                if (results != null) {
                    for (ScanResult result : results) {

                        String SSID = result.SSID;
                        String BSSID = result.BSSID;
                        int level = result.level;

                        int freq = result.frequency;
                        // 2.4 GHz channels sit 5 MHz apart from 2412 MHz for channel 1, e.g. 2437
                        // gives 25 / 5 + 1 = 6. 2477 and up, including 5 GHz, give 14 or more, and
                        // 2407 and below give 0 or less, all set to -1, so only channels 1 to 13
                        // are kept.
                        int canal = (freq - 2412) / 5 + 1;
                        if (canal <= 0 || canal >= 14) {
                            canal = -1;
                        }

                        String crip = "OPEN";
                        // WPA2 is tested before WPA because "WPA2" contains "WPA", e.g.
                        // [WPA-PSK-CCMP][WPA2-PSK-CCMP] is labeled WPA2; capabilities without WEP
                        // or WPA count as OPEN.
                        if (result.capabilities.contains("WEP")) {
                            crip = "WEP";
                        } else if (result.capabilities.contains("WPA2")) {
                            crip = "WPA2";
                        } else if (result.capabilities.contains("WPA")) {
                            crip = "WPA";
                        }

                        // obrigar tentar se conectar
                        boolean needConnect = false;
                        // Every open result sets needConnect and goes through addOpenNetwork,
                        // which skips SSIDs already saved.
                        if (crip.equalsIgnoreCase("OPEN")) {
                            needConnect = true;
                            addOpenNetwork(result.SSID);
                        }

                        list.add(new WifiObject(SSID, BSSID, crip, freq, level, canal, needConnect));
                    }
                }

            }

        } catch (Throwable e) {}

        return list;
    }

}
