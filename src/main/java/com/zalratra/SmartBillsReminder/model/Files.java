/*
 * Tracks one local file for backup, with a progress counter and a backed-up flag.
 */
package com.zalratra.SmartBillsReminder.model;

import java.io.File;

public class Files {

    public Files() { }

    /**
     * Name and length are read once here, so later changes on disk are not reflected; a null file
     * throws.
     */
    public Files(File file) {

        this.name = file.getName();
        this.file = file;
        this.progress = 0;
        this.hasBeenBackup = false;
        this.size = file.length();
    }

    public File file;

    public int progress;

    public boolean hasBeenBackup;

    public String name;

    public long size;
}
