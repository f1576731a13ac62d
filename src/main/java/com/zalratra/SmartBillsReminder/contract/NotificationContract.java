/*
 * Names the Notification table and its single id column.
 */
package com.zalratra.SmartBillsReminder.contract;

public class NotificationContract {

    public static final String TABLE_NAME = "Notification";
    public static final String COLUMN_ID = "id";

}
