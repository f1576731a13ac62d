/*
 * Payment record; the transient fields carry extra due, category and payee details next to a
 * payment and are left out of default serialization.
 */
package com.zalratra.SmartBillsReminder.model;

import java.util.Date;

public class Payment {

    public double amount;

    public String comment;

    public Date datePaid;

    public Date dueDate;

    public String id;

    public String reminderId;

    public transient double amountDue;

    public transient String categoryDescription;

    public transient String categoryId;

    public transient String imageUri;

    public transient String type;

    public transient Date dueDateTime;

    public transient String payTo;
}
