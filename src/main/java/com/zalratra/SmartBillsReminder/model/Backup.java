/*
 * Plain record of one backup: accounts id, creation time, directory, label and size.
 */
package com.zalratra.SmartBillsReminder.model;

import java.util.Date;

public class Backup {

    public String accountsId;

    public Date created;

    public String directory;

    public String id;

    public String label;

    public long size;
}
