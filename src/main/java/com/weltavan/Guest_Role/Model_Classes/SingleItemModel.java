/*
 * Plain holder for one plan row in the coverage list, with every value kept as a String;
 * UCC_Plan_Horizontal creates it empty and fills it through the setters, one object per base term
 * or surcharge.
 */
package com.weltavan.Guest_Role.Model_Classes;

public class SingleItemModel {

    private String strId, strCost, strPrice, strMonth, strMileage, planDesc, planCode, prefix;

    public SingleItemModel() {

    }

    /**
     * Fills the five core values only; planDesc, planCode and prefix stay null until their setters
     * are called.
     */
    public SingleItemModel(String strId, String strCost, String strPrice, String strMonth, String strMileage) {
        this.strId = strId;
        this.strCost = strCost;
        this.strPrice = strPrice;
        this.strMonth = strMonth;
        this.strMileage = strMileage;
    }

    public String getID() {
        return strId;
    }

    /**
     * Each setter stores its argument unchanged in the matching field, whatever the parameter is
     * named, and makes no null check.
     */
    public void setID(String url) {
        this.strId = url;
    }

    public String getCost() {
        return strCost;
    }

    public void setCost(String title) {
        this.strCost = title;
    }

    public String getPrice() {
        return strPrice;
    }

    public void setPrice(String title) {
        this.strPrice = title;
    }

    public String getMonth() {
        return strMonth;
    }

    public void setMonth(String title) {
        this.strMonth = title;
    }

    public String getMileage() {
        return strMileage;
    }

    public void setMileage(String title) {
        this.strMileage = title;
    }

    public void setPlanDesc(String planDesc) {
        this.planDesc = planDesc;
    }

    public String getPlanDesc() {
        return planDesc;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPlanCode() {
        return planCode;
    }

    public String getPrefix() {
        return prefix;
    }
}
