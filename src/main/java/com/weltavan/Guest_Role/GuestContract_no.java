/*
 * Holds one guest service contract as seventeen String fields: holder and contact details, inquiry
 * and roadside contacts, a coverage code, and the vehicle's make, model and year. Every setter
 * stores its argument unchanged and every getter returns it, with no checks, so a field stays null
 * until it is set.
 */
package com.weltavan.Guest_Role;

public class GuestContract_no {

    /**
     * The accessors for vin and zip are spelled setVIN/getVIN and setZIP/getZIP in capitals,
     * unlike the lower-case fields.
     */
    private String vin;
    private String name;
    private String contract;
    private String tel;
    private String primary_Email;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String inquiryPhone;
    private String inquiryEmail;
    private String coverageCode;
    private String roadTel;
    /**
     * GuestLocation shows a road text and number taken from saved preferences, not from this
     * object.
     */
    private String roadText;
    private String make;
    private String model;
    private String year;

    public void setVIN(String vin) {
        this.vin = vin;
    }

    public String getVIN() {
        return vin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getContract() {
        return contract;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getTel() {
        return tel;
    }

    public void setPrimary_Email(String primary_Email) {
        this.primary_Email = primary_Email;
    }

    public String getPrimary_Email() {
        return primary_Email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setZIP(String zip) {
        this.zip = zip;
    }

    public String getZIP() {
        return zip;
    }

    public void setInquiryPhone(String inquiryPhone) {
        this.inquiryPhone = inquiryPhone;
    }

    public String getInquiryPhone() {
        return inquiryPhone;
    }

    public void setInquiryEmail(String inquiryEmail) {
        this.inquiryEmail = inquiryEmail;
    }

    public String getInquiryEmail() {
        return inquiryEmail;
    }

    public void setCoverageCode(String coverageCode) {
        this.coverageCode = coverageCode;
    }

    public String getCoverageCode() {
        return coverageCode;
    }

    public void setRoadTel(String roadTel) {
        this.roadTel = roadTel;
    }

    public String getRoadTel() {
        return roadTel;
    }

    public void setRoadText(String roadText) {
        this.roadText = roadText;
    }

    public String getRoadText() {
        return roadText;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getMake() {
        return make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    // the spinner of GuestProfile_Detail lists the guest's contracts by number
    @Override
    public String toString() {
        // Returns null until setContract is called; two objects with the same contract text render
        // alike, since no other field is shown.
        return contract;
    }
}
