/*
 * Holds one service entry for a list screen: a checked flag and string fields for mileage, title,
 * contract and service IDs, counts, image, coupon data and service type, each with its own getter
 * and setter. It also extends ArrayList of string maps, so an instance can carry a list of
 * key/value rows beside those fields. No setter validates or converts its value, and toString
 * yields the title.
 */
package com.weltavan.Service_Schedule;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Item POJO of the services Fragment (List View Model).
 * All the getter and setter cases applied on UI Object
 *
 */

public class ServiceModel extends ArrayList<HashMap<String, String>> {

    /**
     * Defaults to false until setChecked is called.
     */
    private boolean checked;
    /**
     * All values are kept as strings; total, used and unused counts are stored as given and are
     * never checked against each other.
     */
    private String mileage, titleService, contractId, serviceID, coupenValue ,grayOutService,
               imageService, totalService, usedService, unUsedService, coupenID, coupenDetail,service_type;

    public void setTotalService(String totalService) {
        this.totalService = totalService;
    }
    public void setUsedService(String usedService) {
        this.usedService = usedService;
    }

    public void setUnUsedService(String unUsedService) {
        this.unUsedService = unUsedService;
    }

    public void setTitleService(String titleService) {
        this.titleService = titleService;
    }
    public void setImageService(String imageService) {
        this.imageService = imageService;
    }

    public void setGrayOutService(String grayOutService) {
        this.grayOutService = grayOutService;
    }


    public String getTotalService() {
        return totalService;
    }

    public String getUsedService() {
        return usedService;
    }

    public String getUnUsedService() {
        return unUsedService;
    }

    public String getTitleService() {
        return titleService;
    }
    public String getImageService() {
        return imageService;
    }

    public String getGrayOutService() {
        return grayOutService;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }


    public void setCoupenID(String coupenID) {
        this.coupenID = coupenID;
    }

    public String getCoupenID() {
        return coupenID;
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

    public String getContractId() {
        return contractId;
    }
    public String getServiceID() {
        return serviceID;
    }
    public String getMileage() { return mileage; }

    public String getCoupenValue() {
        return coupenValue;
    }


    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getService_type() {
        return service_type;
    }

    public void setCoupenDetail(String coupenDetail) {
        this.coupenDetail = coupenDetail;
    }

    public String getCoupenDetail() {
        return coupenDetail;
    }

    @Override
    public String toString() {
        return titleService;
    }
}
