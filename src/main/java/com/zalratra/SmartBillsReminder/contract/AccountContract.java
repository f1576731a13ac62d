/*
 * Table and column name strings for the Account table, kept in one place so every query and cursor
 * lookup spells them the same way.
 */
package com.zalratra.SmartBillsReminder.contract;

public class AccountContract {

    public static final String TABLE_NAME = "Account";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_URL = "url";

}
