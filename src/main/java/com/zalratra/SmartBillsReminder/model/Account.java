/*
 * Plain holder for an account's email, credentials, URL and id.
 */
package com.zalratra.SmartBillsReminder.model;

public class Account {

    public String email;

    public String id;

    public String password;

    public String url;

    public String username;
}
