/*
 * Carries one plan's values as strings: name, ID, redeem, month, plan price, customer price and
 * overRiteAmount. Setters and getters are independent, with no validation or conversion between
 * fields and no required call order.
 */
package com.weltavan.ResellContract;

public class PlanResell {

    private String planName;
    private String planID;
    private String planRedeem;
    private String planMonth;
    /**
     * All three amount fields are plain text with no parsing or range check, so empty or
     * non-numeric strings are stored as given.
     */
    private String customerPrice;
    private String overRiteAmount;
    private String planPrice;

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    /**
     * Gives planName alone, so the other fields never appear in the text form, and an unset name
     * returns null.
     */
    @Override
    public String toString() {
        return planName;
    }

    public String getPlanID() {
        return planID;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanRedeem(String planRedeem) {
        this.planRedeem = planRedeem;
    }

    public void setPlanMonth(String planMonth) {
        this.planMonth = planMonth;
    }

    public void setPlanPrice(String planPrice) {
        this.planPrice = planPrice;
    }

    public String getPlanPrice() {
        return planPrice;
    }

    public String getPlanMonth() {
        return planMonth;
    }

    public String getPlanRedeem() {
        return planRedeem;
    }


    public void setCustomerPrice(String customerPrice) {
        this.customerPrice = customerPrice;
    }

    public void setOverRiteAmount(String overRiteAmount) {
        this.overRiteAmount = overRiteAmount;
    }

    public String getCustomerPrice() {
        return customerPrice;
    }

    public String getOverRiteAmount() {
        return overRiteAmount;
    }
}
