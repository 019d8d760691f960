package object;

import java.io.Serializable;

/**
 * One scanned network, as WifiScanner builds it. Travels to WifiPasswordActivity as the
 * "wifi_object" extra.
 */
public class WifiObject implements Serializable {
    public String ssid, mac, security;
    public int frequency, level, channel;
    public boolean isOpen;
    // Estimated distance in centimetres, so sorting by it puts the nearest network first.
    public int proximity;

    public WifiObject(String ssid, String mac, String security, int frequency, int level, int channel, boolean isOpen) {
        this.ssid = ssid;
        this.mac = mac;
        this.security = security;
        this.frequency = frequency;
        this.level = level;
        this.channel = channel;
        this.isOpen = isOpen;
        // Free-space path loss: distance (m) = 10 ^ ((27.55 - 20 log10(MHz) + |dBm|) / 20).
        this.proximity = (int) (Math.pow(10, (27.55 - 20 * Math.log10(frequency) + Math.abs(level)) / 20) * 100);
    }
}
