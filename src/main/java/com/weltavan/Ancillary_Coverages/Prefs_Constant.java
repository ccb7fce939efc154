/*
 * Holds the SharedPreferences key strings for guest vehicle, plan, contact and image data;
 * Send_Email_Dialogue reads GUEST_EMAIL and Warrenty_And_Ucc_Params reads TRIM_ID with them from
 * "my_prefs".
 */
package com.weltavan.Ancillary_Coverages;

public class Prefs_Constant {

    /**
     * These strings are the stored keys themselves, so changing one leaves values saved under the
     * old key unreachable.
     */
    public final static String MANUFACTURER = "guest_manufactures";
    public final static String MAKE_Name    ="guest_make_Nmae";
    public final static String MAKE_ID = "guest_make";
    public final static String VEH_YEAR = "guest_year";
    public final static String MODEL_ID = "guest_model";
    /**
     * Warrenty_And_Ucc_Params splits this value on "/", so it is expected to hold slash-separated
     * parts.
     */
    public final static String TRIM_ID = "guest_trimID";
    public final static String TRIM_VALUE = "trim_value";
    public final static String CHAT_TITLE = "chat_title";

    public final static String GUEST_PLAN_MODEl = "guestModel_Name";
    public final static String VIN = "vin_Guest";

    public final static String GUEST_WRAP_RATES = "guest_warprates";
    public final static String GUEST_CHECKBOX_OPTION = "guest_checkbox_Option";

    public final static String GUEST_MILEAGE = "guest_mileage";

    public final static String GUEST_ODOMETER_IMAGE = "guest_odometer_image";
    public final static String INSERVICE_DATE = "guest_inserviceDate";
    public final static String PURCHASE_DATE  = "guest_purchasedate";

    public final static String GUEST_EMAIL = "guestEmail";
    public final static String GUEST_PHONE = "guestPhone";
}
