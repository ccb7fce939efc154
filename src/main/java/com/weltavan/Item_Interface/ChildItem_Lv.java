/*
 * List row that implements Item_MYPCP as a non-header item. It holds six display strings fixed at
 * construction, plus a list of SingleItemModel rows and a description set afterwards.
 */
package com.weltavan.Item_Interface;

import com.weltavan.Guest_Role.Model_Classes.SingleItemModel;

import java.util.ArrayList;

public class ChildItem_Lv implements Item_MYPCP {
    String strMonth, strMile, strPrice, strDeductible, strPdf, strPlan;
    private ArrayList<SingleItemModel> ar;
    private String SC_Desc;

    public ChildItem_Lv(String month, String mile, String price, String deductible, String pdf, String plan) {
        this.strMonth = month;
        this.strMile = mile;
        this.strPrice = price;
        this.strDeductible = deductible;
        this.strPdf = pdf;
        this.strPlan = plan;
    }

    @Override
    public boolean islvSection() {
        return false;
    }

    @Override
    public String getMiles() {
        return strMile;
    }

    public String getPrice() {
        return strPrice;
    }

    public String getMonth() {
        return strMonth;
    }

    public String getDeductible() {
        return strDeductible;
    }

    public String getPDF() {
        return strPdf;
    }

    public String getPlan() {
        return strPlan;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setAr(ArrayList<SingleItemModel> ar) {
        this.ar = ar;
    }

    public ArrayList<SingleItemModel> getAr() {
        return ar;
    }

    public Item_MYPCP setArraylist() {
        return null;
    }

    public void setSC_Desc(String SC_Desc) {
        this.SC_Desc = SC_Desc;
    }

    public String getSC_Desc() {
        return SC_Desc;
    }
}
