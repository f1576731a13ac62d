/*
 * Holds compile-time string constants for network requests: a character-set name, then groups that
 * each pair an endpoint address with the field names that go with it, though the upload-backup
 * group carries names only. Because every field is a static final String set from a literal, Java
 * inlines the value into any class that reads it, so changing a value here needs those classes
 * recompiled too.
 */
package com.zalratra.SmartBillsReminder.contants;

public class CSRequest {

    // Character Set
    public static final String REQUEST_CHARACTER_SET = "UTF-8";

    // Request Support E-mail
    public static final String REQUEST_SUPPORT_EMAIL = "support@acmesoft.example";

    // Request Get Ticket Number
    public static final String REQUEST_GET_TICKET_NUMBER = "https://www.acmesoft.example/smartbillsreminder/ticketNumber.php";
    /**
     * The literal "keyId" is repeated as a separate constant in most groups below; editing this
     * one leaves the others unchanged, so keep them matched by hand where they must agree.
     */
    public static final String REQUEST_GET_TICKET_NUMBER_KEY_ID = "keyId";
    public static final String REQUEST_GET_TICKET_NUMBER_USER_ID = "userId";

    // Request Upload File
    public static final String REQUEST_UPLOAD_FILE = "https://www.acmesoft.example/smartbillsreminder/backupFile.php";
    /**
     * Its value uses an underscore where the other keys in this class use camel case.
     */
    public static final String REQUEST_UPLOAD_FILE_TEMP_NAME = "uploaded_file";
    public static final String REQUEST_UPLOAD_FILE_KEY_ID = "keyId";

    // Request Upload Backup
    public static final String REQUEST_UPLOAD_BACKUP_ID = "backupId";
    public static final String REQUEST_UPLOAD_BACKUP_SIZE = "size";

    // Request SignIn
    public static final String REQUEST_SIGN_IN = "https://www.acmesoft.example/smartbillsreminder/signIn.php";
    public static final String REQUEST_SIGN_IN_EMAIL = "email";
    public static final String REQUEST_SIGN_IN_PASSWORD = "password";
    public static final String REQUEST_SIGN_IN_KEY_ID = "keyId";
    /**
     * Sign-in, query-backup and query-files each map an ID constant to "id", while the
     * remove-backup ID constant further down holds "backupId" instead.
     */
    public static final String REQUEST_SIGN_IN_ID = "id";
    public static final String REQUEST_SIGN_IN_DIRECTORY = "directory";
    public static final String REQUEST_SIGN_IN_ACTIVE = "active";
    public static final String REQUEST_SIGN_IN_CREATED = "created";

    // Request Registration
    public static final String REQUEST_REGISTRATION = "https://www.acmesoft.example/smartbillsreminder/registration.php";
    public static final String REQUEST_REGISTRATION_EMAIL = "email";
    public static final String REQUEST_REGISTRATION_PASSWORD = "password";
    public static final String REQUEST_REGISTRATION_KEY_ID = "keyId";

    // Request Create Backup
    public static final String REQUEST_CREATE_BACKUP = "https://www.acmesoft.example/smartbillsreminder/createBackup.php";
    public static final String REQUEST_CREATE_BACKUP_KEY_ID = "keyId";
    public static final String REQUEST_CREATE_BACKUP_ACCOUNTS_ID = "accountsId";

    // Request Query Backup
    public static final String REQUEST_QUERY_BACKUP = "https://www.acmesoft.example/smartbillsreminder/queryBackup.php";
    public static final String REQUEST_QUERY_BACKUP_ID = "id";
    public static final String REQUEST_QUERY_BACKUP_ACCOUNTS_ID = "accountsId";
    public static final String REQUEST_QUERY_BACKUP_LABEL = "label";
    public static final String REQUEST_QUERY_BACKUP_DIRECTORY = "directory";
    public static final String REQUEST_QUERY_BACKUP_SIZE = "size";
    public static final String REQUEST_QUERY_BACKUP_CREATED = "created";
    public static final String REQUEST_QUERY_BACKUP_KEY_ID = "keyId";

    // Request Query Files
    public static final String REQUEST_QUERY_FILES = "https://www.acmesoft.example/smartbillsreminder/queryFiles.php";
    public static final String REQUEST_QUERY_FILES_ID = "id";
    public static final String REQUEST_QUERY_FILES_ACCOUNTS_ID = "accountsId";
    public static final String REQUEST_QUERY_FILES_BACKUP_ID = "backupId";
    public static final String REQUEST_QUERY_FILES_FILE_URL = "fileUrl";
    /**
     * Named FILE_SIZE, but its value is plain "size", matching the other size keys.
     */
    public static final String REQUEST_QUERY_FILES_FILE_SIZE = "size";
    public static final String REQUEST_QUERY_FILES_FILE_CREATED = "created";
    public static final String REQUEST_QUERY_FILES_KEY_ID = "keyId";

    // Request Remove Backup
    public static final String REQUEST_REMOVE_BACKUP = "https://www.acmesoft.example/smartbillsreminder/removeBackup.php";
    public static final String REQUEST_REMOVE_BACKUP_KEY_ID = "keyId";
    public static final String REQUEST_REMOVE_BACKUP_ID = "backupId";
    public static final String REQUEST_REMOVE_BACKUP_DIRECTORY = "directory";

}
