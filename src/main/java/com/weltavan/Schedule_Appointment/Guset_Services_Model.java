package com.weltavan.Schedule_Appointment;

/**
 * Plain holder of thirteen String fields: each setter stores its argument unchanged and each
 * getter returns it, with no parsing, copying or null checks.
 */
public class Guset_Services_Model {

    /**
     * Prices, discount and saving are kept as text, so callers must parse them before doing any
     * arithmetic; any field never set stays null.
     */
    private String title, ID, shoping_Card_Status, shoping_month, discount, saving, list_Disount_Price, feature_Img, icon, planID, FPS, _Product_Price, monthly_Price;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {

        return title;
    }

    /**
     * Returns only the title, so anything that displays this object through toString shows just
     * the title, and null when no title was set.
     */
    public String toString() {


        return title;
    }

    public void setFPS(String FPS) {
        this.FPS = FPS;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void set_Product_Price(String _Product_Price) {
        this._Product_Price = _Product_Price;
    }

    public void setList_Disount_Price(String list_Disount_Price) {
        this.list_Disount_Price = list_Disount_Price;
    }

    public void setShoping_month(String shoping_month) {
        this.shoping_month = shoping_month;
    }


    public void setDiscount(String discount) {
        this.discount = discount;
    }


    public void setSaving(String saving) {
        this.saving = saving;
    }

    public void setShoping_Card_Status(String shoping_Card_Status) {
        this.shoping_Card_Status = shoping_Card_Status;
    }
    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public String getID() {
        return ID;
    }

    public String getShoping_Card_Status() {
        return shoping_Card_Status;
    }

    public String getShoping_month() {
        return shoping_month;
    }

    public String getDiscount() {
        return discount;
    }

    public String getSaving() {
        return saving;
    }

    public String getList_Disount_Price() {
        return list_Disount_Price;
    }

    public String getIcon() {
        return icon;
    }

    public String getPlanID() {
        return planID;
    }

    public String getFPS() {
        return FPS;
    }
    public String get_Product_Price(){
        return _Product_Price;
    }

    /**
     * monthly_Price is stored separately from _Product_Price and list_Disount_Price; nothing here
     * derives one price from another, so each must be set on its own.
     */
    public void setMonthly_Price(String monthly_Price) {
        this.monthly_Price = monthly_Price;
    }

    public String getMonthly_Price() {
        return monthly_Price;
    }

    /**
     * feature_Img and icon are independent strings; setting one leaves the other untouched.
     */
    public void setFeature_Img(String feature_Img) {
        this.feature_Img = feature_Img;
    }

    public String getFeature_Img() {
        return feature_Img;
    }
}
