package com.zalratra.SmartBillsReminder.contants;

import com.zalratra.SmartBillsReminder.enumeration.ReportType;

/**
 * Values marked "Key" are storage key names. Changing the text of one leaves anything saved under
 * the old text unreachable, so change a name rather than its value.
 */
public class CSDefaults {
    public static final String IMAGE_FOLDER = "AcmeSoft"; // Image Folder
    public static final String DATABASE_NAME = "acmesoft.db"; // Database Name
    public static final int DATABASE_VERSION = 1; // Database Version
    /**
     * These ids are Strings, not ints, so compare them with equals(), never ==.
     */
    public static final String DEFAULT_CATEGORY_PAYABLE_ID = "-1"; // Default Category Payable Id : "-1"
    public static final String DEFAULT_CATEGORY_RECEIVABLE_ID = "-2"; // Default Category Receivable Id : "-2"
    public static final String DASHBOARD_ARRAY = "Dashboard"; // Dashboard
    /**
     * This is not a compile-time constant because it calls toValue() when the class loads. Java
     * therefore does not inline it into other classes, and a change in ReportType takes effect
     * without recompiling its users.
     */
    public static final int DASHBOARD_DEFAULT_REPORT_TYPE = ReportType.REPORT_BALANCE_SUMMARY.toValue(); // Dashboard : Default Report Type Balance Summary

    public static final String DEFAULT_ACCESS_PIN = "defaultAccessPin"; // Key : Default Access Pin

    public static final String DEFAULT_CATEGORY_PAID_BILLS = "defaultCategoryPaidBills"; // Key : Default Category Paid Bills

    public static final String DEFAULT_BACKUP_IS_FIRST_TIME = "defaultBackupIsFirstTime"; // Key : Default Backup is First Time
    public static final String DEFAULT_CACHE_FILE = "defaultCacheFile"; // Key : Default Cache File
    public static final String DEFAULT_DASHBOARD_IS_FIRST_TIME = "defaultDashboardIsFirstTime"; // Key : Default Dashboard is First Time
    public static final String DEFAULT_DASHBOARD_BOX = "defaultDashboardBox"; // Key : Default Dashboard Box
    public static final String DEFAULT_DASHBOARD_GRAPH = "defaultDashboardGraph"; // Key : Default Dashboard Graph
    public static final String DEFAULT_PAYMENT_IS_FIRST_TIME = "defaultPaymentIsFirstTime"; // Key : Default Payment is First Time

    public static final String DEFAULT_REPORTING_TYPE = "defaultReportingType"; // Key : Default Reporting Type
    public static final String DEFAULT_REPORTING_MONTH = "defaultReportingMonth"; // Key : Default Reporting Month
    public static final String DEFAULT_REPORTING_GRAPH = "defaultReportingGraph"; // Key : Default Reporting Graph
    public static final String DEFAULT_CATEGORY = "defaultCategory"; // Key : Default Category
    public static final String DEFAULT_CATEGORY_REPORT = "defaultCategoryReport"; // Key : Default Category Report
    public static final String DEFAULT_NOTIFICATION_ALERT_TONE_TITLE = "DefaultNotificationAlertToneTitle"; // Key : Default Notification Alert Tone Title
    public static final int DAILY_NOTIFICATION_ID = -9999999; // Daily Notification Id

    public static final String DEFAULT_CATEGORY_DESCRIPTION = "Others"; // Default Category Description
    /**
     * Six-digit #RRGGBB hex form with no alpha part.
     */
    public static final String DEFAULT_CATEGORY_COLOR = "#1ff21f"; // Default Category Color

    public static final String DEFAULT_CALENDAR_DATE = "defaultCalendarDate"; // Key : Default Calendar Date
    public static final String DEFAULT_GROUP = "DefaultGroup"; // Key : Default Group
    public static final String DEFAULT_TYPE = "defaultType"; // Key : Default Type
    public static final String DEFAULT_FILTER = "defaultFilter"; // Key : Default Filter
    public static final String DEFAULT_PAGE = "defaultPage"; // Key : Default Page

    public static final String DEFAULT_FILTER_PAID_BILLS = "defaultFilterPaidBills"; // Key : Default Filter Paid Bills
    public static final String DEFAULT_DISPLAY_PAID_BILLS = "defaultDisplayPaidBills"; // Key : Default Display Paid Bills

    public static final String DEFAULT_FILTER_REPORT = "defaultFilterReport"; // Key : Default Filter Report
    public static final String DEFAULT_DISPLAY_REPORT = "defaultDisplayReport"; // Key : Default Display Report

    /**
     * These texts double as filter values, so editing the wording changes what every comparison
     * against them matches.
     */
    public static final String DEFAULT_GROUP_ALL = "No Filter"; // Filter All
    public static final String DEFAULT_GROUP_THIS_MONTH = "This Month"; // Filter This Month
    /**
     * The name has a lowercase "l"; references must spell it exactly this way.
     */
    public static final String DEFAULT_GROUP_lAST_MONTH = "Last Month"; // Filter Last Month
    public static final String DEFAULT_GROUP_THIS_YEAR = "This Year"; // Filter This Year
    public static final String DEFAULT_GROUP_LAST_YEAR = "Last Year"; // Filter Last Year

    public static final String DEFAULT_DISPLAY = "defaultDisplay"; // Key : Default Display
    public static final String DEFAULT_CURRENCY_FORMAT_LOCALIZATION = "defaultCurrencyFormatLocalization"; // Key : Default Currency Format Localization
    public static final String DEFAULT_CURRENCY_FORMAT_LOCALIZATION_NAME = "defaultCurrencyFormatLocalizationName"; // Key : Default Currency Format Localization Name

    public static final String DEFAULT_CURRENCY_CODE = "NONE"; // Default Currency Code

    public static final String DEFAULT_CURRENCY_NAME = "No Currency"; // Default Currency Name

    public static final String DEFAULT_DATE_FORMAT_LOCALIZATION = "defaultDateFormatLocalization"; // Key : Default Date Format Localization

    public static final String DEFAULT_DEFAULT_EMAIL_ADDRESS = "defaultEmailAddress"; // Key : Default Email Address
    /**
     * SimpleDateFormat-style pattern: full month name, two-digit day, four-digit year, then the
     * full weekday name. Month and weekday names follow the formatter's locale.
     */
    public static final String DEFAULT_DATE_FORMAT = "MMMM dd, yyyy EEEE"; // Date format
    public static final String DEFAULT_DEFAULT_ACCOUNT_ID = "defaultAccountId"; // Key : Default Account Id
    public static final int DASHBOARD_DEFAULT_MONTH = 12; // Dashboard Default Month : 12

}
