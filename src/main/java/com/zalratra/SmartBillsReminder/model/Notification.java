/*
 * Holds only an int id; nothing else is kept here.
 */
package com.zalratra.SmartBillsReminder.model;

public class Notification {

    public int id;
}
