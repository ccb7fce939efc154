/*
 * Holds the string fields of one service or gift entry, such as ids, title, mileage, totals and
 * coupon data. Each setter stores its value unchanged and each getter returns it unchanged, with
 * no checks or conversion. Every getter returns null until its setter has been called.
 */
package com.weltavan.Service_Schedule;

public class GiftModel {


    /**
     * All values are stored as strings, including numeric-looking ones such as mileage and coupon
     * value, so nothing here checks their format.
     */
    private String serviceID;
    private String mileage;
    private String totalService;
    private String coupenValue;
    private String contractId;
    private String giftServices;
    private String serviceTitle;
    private String coupenID;


    public void setTotalService(String totalService) {
        this.totalService = totalService;
    }

    public void setServiceTitle(String serviceTitle) {
        this.serviceTitle = serviceTitle;
    }

    public String getServiceTitle() {
        return this.serviceTitle;
    }

    public String getTotalService() {
        return this.totalService;
    }

    /**
     * This setter and its getter use a lowercase g after set and get, unlike the other accessors,
     * and callers must use this exact spelling.
     */
    public void setgiftServices(String giftServices) {
        this.giftServices = giftServices;
    }

    public String getgiftServices() {
        return this.giftServices;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public void setCoupenValue(String coupenValue) {
        this.coupenValue = coupenValue;
    }

    public String getCoupenValue() {
        return this.coupenValue;
    }


    public String getContractId() {
        return this.contractId;
    }

    public String getServiceID() {
        return this.serviceID;
    }

    public String getMileage() {
        return this.mileage;
    }

    public void setCoupenID(String coupenID) {
        this.coupenID = coupenID;
    }

    public String getCoupenID() {
        return this.coupenID;
    }
}
