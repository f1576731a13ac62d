/*
 * Table and column name strings for the Payment table; month, amount, totalPaid and comment reuse
 * the strings of the same-named Reminder columns.
 */
package com.zalratra.SmartBillsReminder.contract;

public class PaymentContract {

    public static final String TABLE_NAME = "Payment";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_REMINDER_ID = "reminderId";
    public static final String COLUMN_MONTH = "month";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_TOTAL_PAID = "totalPaid";
    public static final String COLUMN_COMMENT = "comment";
    /**
     * Here the string is dueDate, while the Reminder contract's constant of the same name holds
     * dueDateTime.
     */
    public static final String COLUMN_DUE_DATE = "dueDate";
    public static final String COLUMN_DATE_PAID = "datePaid";


}
