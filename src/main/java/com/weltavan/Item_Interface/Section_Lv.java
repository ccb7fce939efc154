/*
 * Section header entry for the plan list; getMiles returns the plan name passed first, which the
 * spinner shows as a filter choice.
 */
package com.weltavan.Item_Interface;

public class Section_Lv implements Item_MYPCP {
    String strPlan,strPDF;

    public Section_Lv(String strPlan , String strPDF) {
        this.strPlan = strPlan;
        this.strPDF = strPDF;
    }

    @Override
    public boolean islvSection() {
        return true;
    }

    @Override
    public String getMiles() {
        return strPlan;
    }
    public String getPDF() {
        return strPDF;
    }
}
