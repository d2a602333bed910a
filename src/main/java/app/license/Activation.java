/*
 * Gson-mapped record of one device activation under a license: each field is filled from the JSON
 * key in its SerializedName annotation, and only the device name, fingerprint and id have getters.
 */
package app.license;

import com.google.gson.annotations.SerializedName;

public class Activation {

    @SerializedName("id")
    private String id;
    @SerializedName("licenseId")
    private String licenseId;
    @SerializedName("activationDate")
    private String activationDate;
    @SerializedName("deviceType")
    private int deviceType;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("hardwareInfo")
    private String hardwareInfo;
    @SerializedName("fingerPrint")
    private String fingerPrint;
    @SerializedName("isDeleted")
    private boolean isDeleted;

    public String getDeviceName() {
        return deviceName;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getId() {
        return id;
    }

    /**
     * Prints every field, including licenseId, activationDate, deviceType, hardwareInfo and
     * isDeleted, which have no getters, so this is the only place they are surfaced.
     */
    @Override
    public String toString() {
        return "Activation{" +
                "id='" + id + '\'' +
                ", licenseId='" + licenseId + '\'' +
                ", activationDate='" + activationDate + '\'' +
                ", deviceType=" + deviceType +
                ", deviceName='" + deviceName + '\'' +
                ", hardwareInfo='" + hardwareInfo + '\'' +
                ", fingerPrint='" + fingerPrint + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }
}
