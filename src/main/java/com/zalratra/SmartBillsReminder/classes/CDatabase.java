/*
 * Describes seven tables as YELUtilsSQLite Table objects: Notification, UpdateHistory, Account,
 * Category, Payment, Recurrence and Reminder. It collects them in a list and hands that list, a
 * file path and DATABASE_VERSION to a new YELUtilsSQLite, which it keeps in mSQLTransaction. All
 * of this happens inside the constructor through OnInit, so building a CDatabase also opens the
 * database. If that step throws, a long toast shows the corrupted-database message and
 * mSQLTransaction remains null.
 */
package com.zalratra.SmartBillsReminder.classes;

import static com.zalratra.yellibbaselibrary.YELUtilsSQLite.FieldType.DATETIME;
import static com.zalratra.yellibbaselibrary.YELUtilsSQLite.FieldType.INTEGER;
import static com.zalratra.yellibbaselibrary.YELUtilsSQLite.FieldType.NUMERIC;
import static com.zalratra.yellibbaselibrary.YELUtilsSQLite.FieldType.TEXT;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the table definitions and opens zalratra.db through YELUtilsSQLite when constructed.
 */
public class CDatabase
{
    /**
     * Public handle for the rest of the app. It is null when construction failed, so callers that
     * may run after such a failure need to check it.
     */
    public YELUtilsSQLite mSQLTransaction;

    /**
     * Joined to the application folder path to form the file location.
     */
    public static final String DATABASE_NAME = "zalratra.db";
    /**
     * Passed to YELUtilsSQLite together with the upgrade callback.
     */
    public static final int DATABASE_VERSION = 1;

    public CDatabase(Context context)
    {
        OnInit(context);
    }

    private void OnInit(final Context context)
    {
        // Three property sets are built once and shared by the fields. Every field uses
        // standardProp except Reminder.notificationID, which uses primaryProp.
        YELUtilsSQLite.FieldProperty primaryProp = new YELUtilsSQLite.FieldProperty(false, true, true);
        YELUtilsSQLite.FieldProperty foreignProp = new YELUtilsSQLite.FieldProperty(true, false, false);
        YELUtilsSQLite.FieldProperty standardProp = new YELUtilsSQLite.FieldProperty(false, false, false);

        // Notification holds a single INTEGER id column.
        YELUtilsSQLite.Table notificationTable = new YELUtilsSQLite.Table("Notification");
        notificationTable.add(new YELUtilsSQLite.Field("id", INTEGER, standardProp));

        // UpdateHistory stores a TEXT id, a description and a DATETIME creation time.
        YELUtilsSQLite.Table updateHistoryTable = new YELUtilsSQLite.Table("UpdateHistory");
        updateHistoryTable.add(new YELUtilsSQLite.Field("id", TEXT, standardProp));
        updateHistoryTable.add(new YELUtilsSQLite.Field("description", TEXT, standardProp));
        updateHistoryTable.add(new YELUtilsSQLite.Field("dateCreated", DATETIME, standardProp));

        // Account keeps its id, credentials and url all as TEXT columns.
        YELUtilsSQLite.Table accountTable = new YELUtilsSQLite.Table("Account");
        accountTable.add(new YELUtilsSQLite.Field("id", TEXT, standardProp));
        accountTable.add(new YELUtilsSQLite.Field("username", TEXT, standardProp));
        accountTable.add(new YELUtilsSQLite.Field("password", TEXT, standardProp));
        accountTable.add(new YELUtilsSQLite.Field("email", TEXT, standardProp));
        accountTable.add(new YELUtilsSQLite.Field("url", TEXT, standardProp));

        YELUtilsSQLite.Table categoryTable = new YELUtilsSQLite.Table("Category");
        categoryTable.add(new YELUtilsSQLite.Field("id", TEXT, standardProp));
        categoryTable.add(new YELUtilsSQLite.Field("type", TEXT, standardProp));
        categoryTable.add(new YELUtilsSQLite.Field("description", TEXT, standardProp));
        categoryTable.add(new YELUtilsSQLite.Field("color", TEXT, standardProp));

        // Payment refers to a reminder through the TEXT column reminderId. It stores amount as
        // NUMERIC and both dueDate and datePaid as DATETIME.
        YELUtilsSQLite.Table paymentTable = new YELUtilsSQLite.Table("Payment");
        paymentTable.add(new YELUtilsSQLite.Field("id", TEXT, standardProp));
        paymentTable.add(new YELUtilsSQLite.Field("reminderId", TEXT, standardProp));
        paymentTable.add(new YELUtilsSQLite.Field("amount", NUMERIC, standardProp));
        paymentTable.add(new YELUtilsSQLite.Field("comment", TEXT, standardProp));
        paymentTable.add(new YELUtilsSQLite.Field("dueDate", DATETIME, standardProp));
        paymentTable.add(new YELUtilsSQLite.Field("datePaid", DATETIME, standardProp));

        // Recurrence holds one column per setting of a repeat rule, grouped below into daily,
        // weekly, monthly, yearly and range options. Every column after id is INTEGER except the
        // three DATETIME dates.
        YELUtilsSQLite.Table recurrenceTable = new YELUtilsSQLite.Table("Recurrence");
        recurrenceTable.add(new YELUtilsSQLite.Field("id", TEXT, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrencePattern", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("reminderDate", DATETIME, standardProp));

        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceDailySelection1", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceDailySelection2", INTEGER, standardProp));

        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceDailyEveryXDaysValue", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceWeeklyEveryXWeeksValue", INTEGER, standardProp));
        // Each weekday gets its own INTEGER column rather than sharing one combined value.
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnMonday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnTuesday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnWednesday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnThursday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnFriday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnSaturday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnSunday", INTEGER, standardProp));

        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceMonthlySelection1", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceMonthlySelection2", INTEGER, standardProp));

        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceMonthlyEveryXDay", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceMonthlyEveryXMonth", INTEGER, standardProp));

        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceMonthlyTheNthWeekday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceMonthlyOfXWeekday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceMonthlyOfEveryXMonths", INTEGER, standardProp));

        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceYearlySelection1", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceYearlySelection2", INTEGER, standardProp));

        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceYearlyRecurEveryXYears", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceYearlyOnXMonth", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceYearlyOnXDay", INTEGER, standardProp));

        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceYearlyTheNthWeekday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceYearlyOfXWeekday", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceYearlyOfEveryXMonths", INTEGER, standardProp));

        // The range group stores a start date, three selection values, an occurrence count and an
        // end date.
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceRangeStartDate", DATETIME, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceRangeSelection1", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceRangeSelection2", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceRangeSelection3", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceRangeEndAfterXOccurrences", INTEGER, standardProp));
        recurrenceTable.add(new YELUtilsSQLite.Field("recurrenceRangeEndByDate", DATETIME, standardProp));

        // Reminder holds the TEXT columns recurrenceId, categoryId and accountID next to its own
        // TEXT id, with amount as NUMERIC as in Payment.
        YELUtilsSQLite.Table reminderTable = new YELUtilsSQLite.Table("Reminder");
        // notificationID is the only field in any table given primaryProp, and unlike the id
        // fields of the other tables it is INTEGER.
        reminderTable.add(new YELUtilsSQLite.Field("notificationID", INTEGER, primaryProp));
        reminderTable.add(new YELUtilsSQLite.Field("id", TEXT, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("recurrenceId", TEXT, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("categoryId", TEXT, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("accountID", TEXT, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("type", TEXT, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("payTo", TEXT, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("amount", NUMERIC, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("comment", TEXT, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("dueDateTime", DATETIME, standardProp));

        // Scheduling columns follow: a reminder date and a separate time, both DATETIME, with
        // notifyReminder and active stored as INTEGER.
        reminderTable.add(new YELUtilsSQLite.Field("reminderDate", DATETIME, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("timeOfReminder", DATETIME, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("notifyReminder", INTEGER, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("imageUri", TEXT, standardProp));

        reminderTable.add(new YELUtilsSQLite.Field("notificationTitle", TEXT, standardProp));
        reminderTable.add(new YELUtilsSQLite.Field("active", INTEGER, standardProp));

        // The list order differs from the declaration order: UpdateHistory, declared second, is
        // added last.
        ArrayList<YELUtilsSQLite.Table> tables = new ArrayList<>();

        tables.add(notificationTable);
        tables.add(accountTable);
        tables.add(categoryTable);
        tables.add(paymentTable);
        tables.add(recurrenceTable);
        tables.add(reminderTable);
        tables.add(updateHistoryTable);

        // getApplicationContext must return a SmartBillsReminderApplication. Otherwise this cast
        // throws before the try block, so no toast is shown and the exception leaves the
        // constructor.
        File dbFile = ((SmartBillsReminderApplication)context.getApplicationContext()).getAppFolderFile();
        // For an app folder at <folder>, the database file is <folder>/zalratra.db.
        String dbPath = dbFile.getAbsolutePath() + "/" + DATABASE_NAME;

        try
        {
            // Any exception from this constructor is caught below, not only SQLite ones.
            mSQLTransaction = new YELUtilsSQLite(context,dbPath, tables, DATABASE_VERSION, new YELUtilsSQLite.OnUpgradeResponse()
            {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
                {
                }
            });
        }
        catch(Exception e)
        {
            // The message comes from string resources. LENGTH_LONG keeps it on screen longer than
            // the short toasts CDashboard uses.
            Toast.makeText(context, context.getResources().getString(R.string.str_your_database_is_corrupted), Toast.LENGTH_LONG).show();
        }
    }
}
