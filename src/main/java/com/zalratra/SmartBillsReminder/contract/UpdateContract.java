/*
 * Names the UpdateHistory table, whose string differs from the class name, and its id, description
 * and dateCreated columns.
 */
package com.zalratra.SmartBillsReminder.contract;

public class UpdateContract {

    public static final String TABLE_NAME = "UpdateHistory";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DATE = "dateCreated";


}
