/*
 * Result bean that AppUtils.getPhoneInfo fills for the page, with setters only. A field stays null
 * unless it is set. When the phone permission is missing, getPhoneInfo leaves the phone number,
 * IMEI and IMSI null, but it always sets operator, model, brand and system version.
 */
package com.telvolio.webapp.modes;

/**
 * 手机号等信息,以json返回给JS
 */
public class PhoneInfoModel {
    private String phoneNumber;//手机号
    private String imei;
    private String imsi;
    private String operator;//运营商
    private String model;//手机型号
    private String brand;//手机品牌
    private String systemVersion;//系统版本

    public PhoneInfoModel() {
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
}
