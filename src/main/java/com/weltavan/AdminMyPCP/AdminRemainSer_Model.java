/*
 * Holds one service or coupon entry as plain text, set through setters and read back through
 * getters with no parsing, validation or conversion in between. Every field is a String except
 * ADD_Minus. Numeric-looking values such as coupon value, mileage, XP points and display order
 * therefore stay in whatever text form the caller supplies. Any field not yet set reads back as
 * null, or false for ADD_Minus.
 */
package com.weltavan.AdminMyPCP;

public class AdminRemainSer_Model {

    private String total_Service;
    private String coupen_Title;
    private String coupenID;
    private String coupenValue;
    private String service_Type;
    private String service_ID;
    private String mileageCoupen;
    private String coupen_Cond;
    private String stopDay;
    private String stop_Mileage;
    /**
     * Stored as text, so comparing this value directly compares characters: "10" sorts before "9"
     * unless the caller parses it first.
     */
    private String displayOrder;
    /**
     * The only non-text field; it starts as false until setADD_Minus is called, and getADD_Minus
     * returns it unchanged.
     */
    private boolean ADD_Minus;
    /**
     * Kept as a string rather than a boolean, so callers must agree on the exact text they store
     * and compare here; the same holds for grayOutService.
     */
    private String isSelected_Service;
    private String xp_Points;
    private String grayOutService;

    public void setTotal_Service(String total_Service) {
        this.total_Service = total_Service;
    }

    public void setCoupen_Title(String coupen_Title) {
        this.coupen_Title = coupen_Title;
    }

    public void setCoupenID(String coupenID) {
        this.coupenID = coupenID;
    }

    public void setCoupenValue(String coupenValue) {
        this.coupenValue = coupenValue;
    }

    public void setService_Type(String service_Type) {
        this.service_Type = service_Type;
    }

    public void setService_ID(String service_ID) {
        this.service_ID = service_ID;
    }

    public void setStopDay(String stopDay) {
        this.stopDay = stopDay;
    }

    public void setStop_Mileage(String stop_Mileage) {
        this.stop_Mileage = stop_Mileage;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setMileageCoupen(String mileageCoupen) {
        this.mileageCoupen = mileageCoupen;
    }

    /**
     * The setter and getter for coupen_Cond use a lowercase c right after set/get, so callers must
     * use these exact method names.
     */
    public void setcoupen_Cond(String coupen_Cond) {
        this.coupen_Cond = coupen_Cond;
    }

    public void setADD_Minus(boolean ADD_Minus) {
        this.ADD_Minus = ADD_Minus;
    }

    public String getCoupen_Title() {
        return coupen_Title;
    }

    public String getTotal_Service() {
        return total_Service;
    }

    public String getCoupenValue() {
        return coupenValue;
    }

    public boolean getADD_Minus() {
        return ADD_Minus;
    }

    public String getService_ID() {
        return service_ID;
    }

    public String getService_Type() {
        return service_Type;
    }

    public String getMileageCoupen() {
        return mileageCoupen;
    }

    public String getcoupen_Cond() {
        return coupen_Cond;
    }

    public String getStopDay() {
        return stopDay;
    }

    public String getStop_Mileage() {
        return stop_Mileage;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setIsSelected_Service(String isSelected_Service) {
        this.isSelected_Service = isSelected_Service;
    }

    public String getIsSelected_Service() {
        return isSelected_Service;
    }

    public String getCoupenID() {
        return coupenID;
    }

    public void setXp_Points (String xp_Points) {
        this.xp_Points = xp_Points;
    }

    public String getXp_Points () {
        return xp_Points;
    }

    public void setGrayOutService (String grayOutService) {
        this.grayOutService = grayOutService;
    }

    public String getGrayOutService () {
        return grayOutService;
    }
}
