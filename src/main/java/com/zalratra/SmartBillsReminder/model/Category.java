/*
 * Plain category record; totalPaid is transient, so default serialization skips it.
 */
package com.zalratra.SmartBillsReminder.model;

public class Category {

    public String color;

    public String description;

    public String id;

    public String type;

    public transient double totalPaid;
}
