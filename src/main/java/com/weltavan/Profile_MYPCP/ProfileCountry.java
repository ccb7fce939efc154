/*
 * Holds a country's id and name. toString returns the name, so an ArrayAdapter of these objects
 * shows the names in a list or spinner.
 */
package com.weltavan.Profile_MYPCP;

public class ProfileCountry {
    private String countryID,countryName;


    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    public String getCountryID() {
        return countryID;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String toString() {
        return countryName;
    }
}
