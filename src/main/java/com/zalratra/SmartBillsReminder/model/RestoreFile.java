/*
 * Tracks one file to restore, with progress starting at 0 and the restored flag false.
 */
package com.zalratra.SmartBillsReminder.model;

import java.util.Date;

public class RestoreFile {

    public RestoreFile(String id, String accountsId, String fileUrl, Date created, long size) {

        this.id = id;
        this.accountsId = accountsId;
        this.fileUrl = fileUrl;
        this.created = created;
        this.size = size;
        this.progress = 0;
        this.hasBeenRestored = false;
        // Name is the text after the last '/': "backups/a/f.zip" gives "f.zip"; with no '/',
        // lastIndexOf gives -1, so the whole url is kept. A null fileUrl throws.
        this.name = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
    }

    public String accountsId;

    public Date created;

    public String fileUrl;

    public String id;

    public boolean hasBeenRestored;

    public String name;

    public long size;

    public int progress;
}
