/*
 * Table and column name strings for the Category table; its type column uses the same string,
 * "type", as the Reminder contract's type column.
 */
package com.zalratra.SmartBillsReminder.contract;

public class CategoryContract {

    public static final String TABLE_NAME = "Category";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TOTAL_PAID = "totalPaid";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_COLOR = "color";

}
