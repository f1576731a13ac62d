/*
 * Holds a product SKU string, a status label string and an integer return code as public
 * constants.
 */
package com.zalratra.SmartBillsReminder.contants;

public class CSSKU {
    // SKU
    public static final String SKU_SMART_BILLS_REMINDER = "YOUR_PRODUCT_SKU";
    // SKU Status
    public static final String SKU_SMART_BILLS_REMINDER_STATUS = "AcmeSoft Smart Bills Reminder Status";
    public static final int SKU_SMART_BILLS_REMINDER_RETURN_CODE = 1001;
}
