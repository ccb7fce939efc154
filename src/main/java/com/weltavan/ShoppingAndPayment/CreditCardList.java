/*
 * Plain data holder for one saved credit card and its billing details: the card name, number and
 * expiry, plus the card ID, issuing company, address, city, state, country, phone, ZIP and card
 * type. It only stores and returns strings, with no checks or conversion. Every field stays null
 * until its setter is called.
 */
package com.weltavan.ShoppingAndPayment;

public class CreditCardList {
	
	private String cardName;
    private String cardNo;
    private String expireyDate;
	
	 public void setCardName(String cardName) {
	     this.cardName = cardName;
	 }
	 
	 public void setCardNo(String cardNo) {
	     this.cardNo = cardNo;
	 }
	 
	    public void setExpireyDate(String expireyDate) {
	        this.expireyDate = expireyDate;
	    }
	    @Override
	    public String toString() {
	        return cardNo;
	    }
	 
	 public String getCardName() {
	    return this.cardName;
	 }
	 
	 public String getCardNo() {
	     return this.cardNo;
	 }
	 
	 public String getExpireyDate() {
	     return this.expireyDate;
	 }


	/**
	 * Billing fields, kept apart from the card fields above; each one is set and read on its own,
	 * with no link between them.
	 */
	private String credit_CardID;
	private String credit_Company;
	private String credit_Address;
	private String credit_City;
	private String credit_State;
	private String credit_Country;
	private String credit_Phone;
	private String credit_ZIP;
	 
	 public void setCredit_CardID(String credit_CardID) {
	     this.credit_CardID = credit_CardID;
	 }
	 public String getCredit_CardID() {
	     return credit_CardID;
	 }	 
	 
	 public void setCredit_Company(String credit_Company) {
	     this.credit_Company = credit_Company;
	 }
	 
	public void setCredit_Address(String credit_Address) {
		this.credit_Address = credit_Address;
	}
	 
	 public void setCredit_City(String credit_City) {
	     this.credit_City = credit_City;
	 }
	     
	 public void setCredit_State(String credit_State) {
	     this.credit_State = credit_State;
	 }

	 public void setCredit_Country(String credit_Country) {
		    this.credit_Country = credit_Country;
		}
	 public void setCredit_Phone(String credit_Phone) {
		    this.credit_Phone = credit_Phone;
		}
	 public void setCredit_ZIP(String credit_ZIP) {
		    this.credit_ZIP = credit_ZIP;
		}
	 public String getCredit_Company() {
	     return credit_Company;
	 }
	 
	public String getCredit_Address() {
		return credit_Address;
	}
	
	 public String getCredit_City() {
	     return credit_City;
	 }
	 public String getCredit_ZIP() {
		    return credit_ZIP;
		}
	 public String getCredit_Phone() {
	     return credit_Phone;
	 }
		 
	 public String getCredit_State() {
	     return credit_State;
	 }
	public String getCredit_Country() {
		return credit_Country;
	}
	
	 /**
	  * Card type is set and read the same way as the billing fields.
	  */
	 private String credit_Type;
	 public void setCredit_Type(String credit_Type) {
		     this.credit_Type = credit_Type;
		 }
		 public String getCredit_Type() {
		     return credit_Type;
		 }
}
