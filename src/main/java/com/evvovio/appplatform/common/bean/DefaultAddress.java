/*
 * Holds one delivery address as seven string fields (an id, province, city, detail line,
 * consignee, mobile number and preferred time), each with a plain getter and setter. Nothing is
 * validated or derived: any field stays null until it is set, and the setters accept any string,
 * including empty ones.
 */
package com.evvovio.appplatform.common.bean;

public class DefaultAddress {
    private String address_id;
    private String addressdetail;
    private String best_time;
    private String city;
    private String consignee;
    private String mobile;
    private String province;
    /**
     * Accessor names follow the field names exactly, underscores included, as in getAddress_id and
     * getBest_time.
     */
    public String getAddress_id() {
        return address_id;
    }
    public String getAddressdetail() {
        return addressdetail;
    }
    public String getBest_time() {
        return best_time;
    }
    public String getCity() {
        return city;
    }
    public String getConsignee() {
        return consignee;
    }
    public String getMobile() {
        return mobile;
    }
    public String getProvince() {
        return province;
    }
    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }
    public void setAddressdetail(String addressdetail) {
        this.addressdetail = addressdetail;
    }
    public void setBest_time(String best_time) {
        this.best_time = best_time;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public void setProvince(String province) {
        this.province = province;
    }
}
