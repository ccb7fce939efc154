/*
 * Defines public static string fields holding fixed key text, read through the class name with no
 * instances or methods.
 */
package com.weltavan.Ancillary_Coverages;

public class More_Product_Values {
public static String Guest_More_Product_Json="guest_more_products";
public static String SC_PLAN_DESC="scPlanDescription";
public static String RATE_CHART_CELL_ID="RateChartCellID";
/**
 * One declaration can define two fields, and each name gets its own separate string value.
 */
public static String MILES ="odometer",PRICE="customerCost";
public static String MONTH="months",RATED_PRICE="RatedPrice";
public static String GUEST_PDF="pdf_url",GUEST_PDF1="pdf1";
public static String GUEST_PDF2="pdf2",GUEST_PDFSpp="pdfspp";
public static String GUEST_ORDER_ID ="guestOrderid";
public static String IsBack="isBackProduct";
public static String DEDUCTIBLE_AMOUNT="deductibleAmount";
/**
 * A field's name and its string value need not match, so callers depend on the value text.
 */
public static String Product_ID="product_id",Prodcut_DealerId="dealerIdScan";
public static String Product_EXTRA_VALUE="extra_value";
public static String Product_MONTH_INTERVAL="month_interval";
public static String Product_HIGH_PERCENTAGE="high_percentage";
public static String Product_LOW_PERCENTAGE="low_percentage";
public static String Product_TAX_VALUE="tax_value",Product_TAX_TYPE="tax_type";
public static String Product_INTERSET_RATE="interest_rate";
public static String Prodcut_ENABLE_API="APIEnableProduct";
/**
 * These fields are not final, so any assignment changes the value every later reader sees.
 */
public static String Product_ENABLE_EP="enableEP",Prodcut_SPP_ENABLE_PAY="SPPEnablePayment";
}
