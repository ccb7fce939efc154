/*
 * Holds one service-history record as eighteen String properties, each with a plain setter and
 * getter. Values are stored exactly as given, with no parsing, trimming or checks, and every
 * property is null until its setter runs.
 */
package com.weltavan.MVP_Pattern;

public class AdminSer_History {

    /**
     * Every field is text, including mileages, dates and amounts, so callers must convert them
     * before doing arithmetic or comparing by value.
     */
    private String title_Service;
    private String mileage;
    private String date;
    private String RO_Service;
    private String vehicle;
    private String upSell_Amount;
    private String coupenID;
    private String recentMileage;
    private String contractID;
    private String latestRedeem;
    private String orignalDate;
    private String validateDate;
    private String validateMileage;
    /**
     * Kept as text, so the caller, not this class, decides which value means true.
     */
    private String isPerpetualPlan;
    private String contractStopDay;
    private String contractStopMileage;
    private String contractServiceType;
    /**
     * Held as a String; ordered as text, "10" comes before "9", so numeric order needs a parse
     * first.
     */
    private String displayOrder;

    /**
     * Each setter only assigns, and null or empty strings are stored as given.
     */
    public void setTitle_Service(String title_Service) {
        this.title_Service = title_Service;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRO_Service(String RO_Service) {
        this.RO_Service = RO_Service;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public void setUpSell_Amount(String upSell_Amount) {
        this.upSell_Amount = upSell_Amount;
    }

    public void setCoupenID(String coupenID) {
        this.coupenID = coupenID;
    }

    public void setRecentMileage(String recentMileage) {
        this.recentMileage = recentMileage;
    }

    public void setContractID(String contractID) {
        this.contractID = contractID;
    }

    public void setLatestRedeem(String latestRedeem) {
        this.latestRedeem = latestRedeem;
    }

    public void setOrignalDate(String orignalDate) {
        this.orignalDate = orignalDate;
    }

    public void setValidateDate(String validateDate) {
        this.validateDate = validateDate;
    }

    public void setValidateMileage(String validateMileage) {
        this.validateMileage = validateMileage;
    }

    /**
     * The accessor pair for this field is spelled setisPerpetualPlan and getisPerpetualPlan, with
     * a lowercase i after the prefix.
     */
    public void setisPerpetualPlan(String isPerpetualPlan) {
        this.isPerpetualPlan = isPerpetualPlan;
    }

    public void setContractStopDay(String contractStopDay) {
        this.contractStopDay = contractStopDay;
    }

    public void setContractStopMileage(String contractStopMileage) {
        this.contractStopMileage = contractStopMileage;
    }

    public void setContractServiceType(String contractServiceType) {
        this.contractServiceType = contractServiceType;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Each getter returns the stored reference as is, or null when its setter never ran.
     */
    public String getTitle_Service() {
        return title_Service;
    }

    public String getMileage() {
        return mileage;
    }

    public String getDate() {
        return date;
    }

    public String getRO_Service() {
        return RO_Service;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getUpSell_Amount() {
        return upSell_Amount;
    }

    public String getCoupenID() {
        return coupenID;
    }

    public String getRecentMileage() {
        return recentMileage;
    }

    public String getContractID() {
        return contractID;
    }

    public String getLatestRedeem() {
        return latestRedeem;
    }

    public String getOrignalDate() {
        return orignalDate;
    }

    public String getValidateDate() {
        return validateDate;
    }

    public String getValidateMileage() {
        return validateMileage;
    }

    public String getisPerpetualPlan() {
        return isPerpetualPlan;
    }

    public String getContractStopDay() {
        return contractStopDay;
    }

    public String getContractStopMileage() {
        return contractStopMileage;
    }

    public String getContractServiceType() {
        return contractServiceType;
    }

    /**
     * The class overrides neither equals nor hashCode, so two records holding equal values are
     * still distinct objects.
     */
    public String getDisplayOrder() {
        return displayOrder;
    }
}
