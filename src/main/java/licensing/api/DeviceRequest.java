package licensing.api;

import k7.b_2;

/**
 * This constructor always sends an empty fromIp and deviceType 4. Callers supply only the key,
 * name, hardware info and fingerprint.
 */
public class DeviceRequest {
    @b_2(value="shortKey")
    public String shortKey;
    @b_2(value="fromIp")
    public String fromIp;
    @b_2(value="deviceType")
    public int deviceType;
    @b_2(value="deviceName")
    public String deviceName;
    /**
     * The annotation spells hardwareinfo in lower case, unlike the field name.
     */
    @b_2(value="hardwareinfo")
    public String hardwareInfo;
    @b_2(value="fingerPrint")
    public String fingerPrint;

    public DeviceRequest(String shortKey, String deviceName, String hardwareInfo, String fingerPrint) {
        this.shortKey = shortKey;
        this.fromIp = "";
        this.deviceType = 4;
        this.deviceName = deviceName;
        this.hardwareInfo = hardwareInfo;
        this.fingerPrint = fingerPrint;
    }
}
