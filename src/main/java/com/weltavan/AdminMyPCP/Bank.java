/*
 * Holds a bank's name and ID. toString returns only the name, so any view that shows objects
 * through toString displays the bank name.
 */
package com.weltavan.AdminMyPCP;

public class Bank {

    private String BankName;
    private String BankID;

    public void setBankName(String BankName) {
        this.BankName = BankName;
    }

    public void setBankID(String BankID) {
        this.BankID = BankID;
    }

    public String getBankID() {
        return BankID;
    }

    @Override
    public String toString() {
        return BankName;
    }

}
