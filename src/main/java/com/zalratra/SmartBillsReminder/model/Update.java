/*
 * Plain record of an update entry: id, description and creation date.
 */
package com.zalratra.SmartBillsReminder.model;

import java.util.Date;

public class Update {

    public Date dateCreated;

    public String description;

    public String id;
}
