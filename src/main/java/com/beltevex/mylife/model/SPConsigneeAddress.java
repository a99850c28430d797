/*
 * Serializable holder for one delivery address: id, consignee, address text, mobile, sex, menpai,
 * jingwei and a default flag, all as Strings. Being Serializable, it can be put into an Intent
 * extra or Bundle whole.
 */
package com.beltevex.mylife.model;

import java.io.Serializable;

/**
 * 收货地址；jingwei 为 "纬度,经度"，isDefault 为 "1"/"0"
 */
public class SPConsigneeAddress implements Serializable {
    private String addressID;
    private String consignee;
    private String address;
    private String mobile;
    /**
     * Stored as free text; no set of allowed values is enforced here.
     */
    private String sex;
    private String menpai;
    /**
     * Split on the comma and parse each half; "30.5,114.3" gives 30.5 and 114.3.
     */
    private String jingwei;
    /**
     * A String, so compare with "1".equals(isDefault) rather than ==.
     */
    private String isDefault;

    public String getAddressID() {
        return addressID;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMenpai() {
        return menpai;
    }

    public void setMenpai(String menpai) {
        this.menpai = menpai;
    }

    public String getJingwei() {
        return jingwei;
    }

    public void setJingwei(String jingwei) {
        this.jingwei = jingwei;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
