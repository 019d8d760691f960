package object;

import java.io.Serializable;

/**
 * One device of the local network, as DeviceInfo fills it. Travels to DeviceActivity as the
 * "device_object" extra. deviceType: 0 mobile, 1 tablet, 2 laptop, 3 router, -1 a generic device.
 */
public class DeviceObject implements Serializable {
    public boolean myDevice, isPlaceholder;
    public String ssid = "", ip = "", netmask = "", gateway = "", dns1 = "", dns2 = "", model = "", mac = "";
    public int icon;
    public int deviceType = -1;
}
