/*
 * Table and column name strings for the Reminder table, which has recurrenceId, categoryId and
 * accountID columns as well as categoryDescription and categoryColor.
 */
package com.zalratra.SmartBillsReminder.contract;

public class ReminderContract {

    public static final String TABLE_NAME = "Reminder";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PAY_TO = "payTo";
    /**
     * The constant is named COLUMN_DUE_DATE, but its string is dueDateTime, unlike the Payment
     * contract's dueDate.
     */
    public static final String COLUMN_DUE_DATE = "dueDateTime";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_IMAGE_URI = "imageUri";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_NOTIFY_REMINDER = "notifyReminder";
    public static final String COLUMN_NOTIFICATION_ID = "notificationID";
    public static final String COLUMN_NOTIFICATION_TITLE = "notificationTitle";
    public static final String COLUMN_TIME_OF_REMINDER = "timeOfReminder";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_RECURRENCE_ID = "recurrenceId";
    public static final String COLUMN_CATEGORY_ID = "categoryId";
    /**
     * Spelled with a capital ID, unlike recurrenceId and categoryId, so use the constant rather
     * than typing the name.
     */
    public static final String COLUMN_ACCOUNT_ID = "accountID";
    public static final String COLUMN_REMINDER_DATE = "reminderDate";
    public static final String COLUMN_TOTAL_PAID = "totalPaid";
    public static final String COLUMN_MONTH = "month";
    public static final String COLUMN_TYPE = "type";
    /**
     * These strings differ from the Category table's description and color columns, so Category
     * constants cannot stand in for them.
     */
    public static final String COLUMN_CATEGORY_DESCRIPTION = "categoryDescription";
    public static final String COLUMN_CATEGORY_COLOR = "categoryColor";


}
