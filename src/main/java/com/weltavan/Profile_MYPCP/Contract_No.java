/*
 * Holds a customer id and a contract text as one value, with setters and getters for both.
 */
package com.weltavan.Profile_MYPCP;

public class Contract_No
{
    private String customerID;
    private String contractEtc;

    /************************* Constructor *************************/

    public Contract_No(String customerID, String contractEtc)
    {
        this.customerID = customerID;
        this.contractEtc = contractEtc;
    }

    public void setCustomerID(String customerID)
    {
        this.customerID = customerID;
    }
    public void setContractEtc(String contractEtc)
    {
        this.contractEtc = contractEtc;
    }

    public String getContractEtc()
    {
        return contractEtc;
    }
    public String getCustomerID()
    {
        return customerID;
    }

    /**
     * Only the contract text is returned, so anything that renders this object through toString
     * shows that text alone.
     */
    public String toString()
    {
        return contractEtc;
    }

    public boolean equals(Object o)
    {
        if (o instanceof Contract_No)
        {
            Contract_No c = (Contract_No ) o;
            // The other object's customer id must be non-null, because equals is called on it;
            // contract texts compare null-safely, so two nulls count as equal.
            if (c.getCustomerID().equals(customerID)
                    && (c.getContractEtc() == null ? contractEtc == null : c.getContractEtc().equals(contractEtc))) return true;
        }
        return false;
    }

}
