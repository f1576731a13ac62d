/*
 * Reminder record with amount, due time, notification settings and string ids for its account,
 * category and recurrence.
 */
package com.zalratra.SmartBillsReminder.model;

import java.util.Date;

public class Reminder {

    public String accountID;

    public boolean active;

    public double amount;

    public String categoryId;

    public String comment;

    public Date dueDateTime;

    public String id;

    public String imageUri;

    public int notificationID;

    public String notificationTitle;

    public int notifyReminder;

    public String payTo;

    public String recurrenceId;

    public Date reminderDate;

    public Date timeOfReminder;

    public String type;

    /**
     * These three fields are transient, so default serialization leaves them out.
     */
    public transient String categoryColor;

    public transient String categoryDescription;

    public transient double totalPaid;
}
