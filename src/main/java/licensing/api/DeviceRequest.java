/*
 * Device registration body serialized by Gson. Callers pass the key, name, hardware info and
 * fingerprint, while fromIp and deviceType get fixed values in the constructor.
 */
package licensing.api;

import com.google.gson.annotations.SerializedName;

public class DeviceRequest {
    @SerializedName(value="shortKey")
    public String shortKey;
    @SerializedName(value="fromIp")
    public String fromIp;
    @SerializedName(value="deviceType")
    public int deviceType;
    @SerializedName(value="deviceName")
    public String deviceName;
    /**
     * The JSON key is all lower-case, unlike the field name, so renaming the field leaves the wire
     * format unchanged.
     */
    @SerializedName(value="hardwareinfo")
    public String hardwareInfo;
    @SerializedName(value="fingerPrint")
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
