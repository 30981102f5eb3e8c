/*
 * Request body for the device and ad-price upload. It is filled through setters and turned into
 * JSON by Gson, so the field names are the wire keys. It has no getters.
 */
package com.calbevik.common.ad.ro;

/**
 * Device fields sent on activation and, with the price fields, for each shown ad.
 */
public class UpoloadPrice {
    private String oaid;
    private String channel;
    private String iphoneName;
    private String iphoneNumber;
    private String packageName;
    private String appName;
    /**
     * UploadAdPriceUtil always sets this to a fixed 22 rather than reading it from the package.
     */
    private int version;
    /**
     * Set to 1 when getAliyunDeviceStatus() is true, else 0.
     */
    private int isRisk;
    /**
     * The eCPM string exactly as the ad SDK reports it, not parsed.
     */
    private String price;
    private String adNo;
    private String sdkName;
    /**
     * Whatever the caller of uploadPrice passes; InterstitialAdUtil passes an empty string.
     */
    private String remark;

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setIphoneName(String iphoneName) {
        this.iphoneName = iphoneName;
    }

    public void setIphoneNumber(String iphoneNumber) {
        this.iphoneNumber = iphoneNumber;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setIsRisk(int isRisk) {
        this.isRisk = isRisk;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setAdNo(String adNo) {
        this.adNo = adNo;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
