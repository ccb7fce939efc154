/*
 * Holds a manager's name and ID as text; toString returns the name alone, so wherever an instance
 * is shown as a string, only the name appears.
 */
package com.weltavan.AdminMyPCP;

public class SellingRaps {

    private String FIManagerName;
    private String FIManagerID;

    public void setFIManagerName(String FIManagerName) {
        this.FIManagerName = FIManagerName;
    }

    public void setFIManagerID(String FIManagerID) {
        this.FIManagerID = FIManagerID;
    }

    public String getFIManagerID() {
        return FIManagerID;
    }

    public String getFIManagerName() {
        return FIManagerName;
    }

    @Override
    public String toString() {
        return FIManagerName;
    }

}
