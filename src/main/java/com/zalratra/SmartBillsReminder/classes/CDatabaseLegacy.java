/*
 * Reads bill records from the older smartbillsreminder.db schema and converts them into the
 * current model objects. The constructor opens the database through YELUtilsSQLite. Each of
 * getReminders, getRecurrences, getCategories and getPayments then runs a SELECT * on one legacy
 * table, fills a Legacy_ holder per row using a projection built from that holder class, and
 * copies its fields into a Reminder, Recurrence, Category or Payment. Every getter opens its own
 * readable database and closes it with its cursor before leaving, so the getters can be called in
 * any order. A missing table yields an empty list, and a failed read is rethrown by OnError as a
 * RuntimeException.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.SmartBillsReminder.interfaces.ReminderResponse;
import com.zalratra.SmartBillsReminder.model.Category;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.SmartBillsReminder.model.Recurrence;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;
import java.util.Date;

/*
 * This Class is used to retrieve legacy records
 *
 * */
public class CDatabaseLegacy implements ReminderResponse
{
    /**
     * Kept so the getters can resolve the payables/receivable labels and OnInit can show the
     * corrupted-database message.
     */
    public Context context;
    /**
     * Opened once in OnInit and shared by all four getters; it stays null when the helper
     * constructor throws.
     */
    public YELUtilsSQLite mSQLTransaction;

    /**
     * The database helper is created right here, so a failure surfaces as a toast during
     * construction rather than on the first read.
     */
    public CDatabaseLegacy(Context context)
    {
        this.context = context;
        OnInit(context);
    }

    public static final int DATABASE_VERSION = 1 ;
    /**
     * Name of the database file the getters read from, passed to the helper together with
     * DATABASE_VERSION.
     */
    public static final String DATABASE_NAME = "smartbillsreminder.db";
    public static final String DATABASE_BACKUP = "oldSmartBillsReminder.db";
    public static final String DATABASE_LEGACY  = "legacy";

    /**
     * An exception from the helper constructor is not rethrown; it is reported to the user as a
     * long toast and mSQLTransaction is left unassigned.
     */
    private void OnInit(Context context)
    {
        ArrayList<YELUtilsSQLite.Table> tables = new ArrayList<YELUtilsSQLite.Table>();
        YELUtilsSQLite.OnUpgradeResponse onUpgradeResponse = new YELUtilsSQLite.OnUpgradeResponse()
        {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {

            }
        };

        try
        {
            mSQLTransaction = new YELUtilsSQLite(context, DATABASE_NAME, tables, DATABASE_VERSION, onUpgradeResponse);
        }
        catch(Exception ex)
        {
            Toast.makeText(context, context.getResources().getString(R.string.str_your_database_is_corrupted), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Row holder for the legacy accounts table: getReminders builds a projection from this class,
     * has processResult fill one instance per cursor row, and maps it to a Reminder.
     */
    public static class Legacy_Accounts
    {
        public String accountsID;
        public String categoryID;
        public String recurrenceID;
        public String accountsPayTo;
        public double accountsAmount;
        public Date updateDate;
        public Date accountsDueDate;
        public int accountsType;
        public boolean accountsActive;
        public String accountsNotes;
        public int accountsNotifyReminder;
    }

    /**
     * Row holder for the legacy recurrence table; it carries only two range selection flags, which
     * getRecurrences moves into the second and third range flags of Recurrence.
     */
    public static class Legacy_Recurrence
    {
        public String recurrenceID;
        public int recurrenceType;
        public boolean recurrenceDailySelection1;
        public boolean recurrenceDailySelection2;
        public int recurrenceDailyEveryXDaysValue;
        public int recurrenceWeeklyEveryXWeeksValue;
        public boolean recurrenceWeeklyOnMonday;
        public boolean recurrenceWeeklyOnTuesday;
        public boolean recurrenceWeeklyOnWednesday;
        public boolean recurrenceWeeklyOnThursday;
        public boolean recurrenceWeeklyOnFriday;
        public boolean recurrenceWeeklyOnSaturday;
        public boolean recurrenceWeeklyOnSunday;
        public boolean recurrenceMonthlySelection1;
        public boolean recurrenceMonthlySelection2;
        public int recurrenceMonthlyEveryXDay;
        public int recurrenceMonthlyEveryXMonth;
        public int recurrenceMonthlyTheNthWeekday;
        public int recurrenceMonthlyOfXWeekday;
        public int recurrenceMonthlyOfEveryXMonths;
        public boolean recurrenceYearlySelection1;
        public boolean recurrenceYearlySelection2;
        public int recurrenceYearlyRecurEveryXYears;
        public int recurrenceYearlyOnXMonth;
        public int recurrenceYearlyOnXDay;
        public int recurrenceYearlyTheNthWeekday;
        public int recurrenceYearlyOfXWeekday;
        public int recurrenceYearlyOfEveryXMonths;
        public boolean recurrenceRangeSelection1;
        public boolean recurrenceRangeSelection2;
        public Date recurrenceRangeStartDate;
        public Date recurrenceRangeEndByDate;
        public int recurrenceRangeEndAfterXOccurrences;

        public Date updateDate;
    }

    /**
     * Row holder for the legacy category table, mapped one to one onto Category by getCategories.
     */
    public static class Legacy_Category
    {
        public String categoryID;
        public String categoryName;
        public int categoryType;
        public String categoryColor;
        public Date updateDate;
    }

    /**
     * Row holder for the legacy payments table; accountsID points at the accounts row the payment
     * belongs to.
     */
    public static class Legacy_Payment
    {
        public String paymentsID;
        public String accountsID;
        public double paymentsAmount;
        public Date paymentsDate;
        public String paymentsNotes;
        public Date updateDate;
    }

    /**
     * Returns one Reminder per accounts row; rows for which processResult gives null are skipped,
     * so the list can be shorter than the table.
     */
    public ArrayList<Reminder> getReminders()
    {
        String query = " SELECT *";
        query = query + " FROM accounts";

        ArrayList<Reminder> list = new ArrayList<Reminder>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        // The table check runs before the try block, so the database must be closed here by hand;
        // the finally clause below would not cover this early return.
        if(!mSQLTransaction.isTableExisting(db,"accounts")) { db.close(); return list; }

        Cursor cursor = null;

        try
        {
            // The projection is built once from the holder class and reused for every row of the
            // cursor.
            String[] projection = YELUtilsSQLite.createProjection(Legacy_Accounts.class);
            cursor = db.rawQuery(query, null);

            // moveToFirst is false on an empty table, which skips the loop and returns the empty
            // list.
            if (cursor.moveToFirst())
            {
                do
                {
                    Legacy_Accounts item = YELUtilsSQLite.processResult(Legacy_Accounts.class, cursor, projection);
                    if (item != null)
                    {
                        Reminder reminder = new Reminder();
                        reminder.id = item.accountsID;
                        reminder.recurrenceId = item.recurrenceID;
                        reminder.payTo = item.accountsPayTo;
                        reminder.amount = item.accountsAmount;
                        reminder.categoryId = item.categoryID;
                        reminder.dueDateTime = item.accountsDueDate;
                        // Only type 0 maps to the payables label; any other value, for example 1
                        // or 2, becomes receivable.
                        if(item.accountsType == 0) reminder.type = context.getResources().getString(R.string.AccountType_Payables);
                        else reminder.type = context.getResources().getString(R.string.AccountType_Receivable);
                        reminder.comment = item.accountsNotes;
                        // The legacy setting is shifted up by one on import, so a stored 0 becomes
                        // 1 and a stored 2 becomes 3.
                        reminder.notifyReminder = item.accountsNotifyReminder+1;
                        reminder.active = item.accountsActive;
                        // The legacy row has no separate reminder time, so the due date also
                        // serves as reminderDate and timeOfReminder.
                        reminder.reminderDate = item.accountsDueDate;
                        reminder.timeOfReminder = item.accountsDueDate;
                        // A fixed literal title, not read from string resources like the type
                        // labels.
                        reminder.notificationTitle = "Smart Bills Reminder";
                        list.add(reminder);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch(Exception ex)
        {
            // OnError throws, so a failure on any row discards the rows collected so far; the
            // finally block still closes the cursor and database before the exception leaves the
            // method.
            OnError(ex.getMessage());
        }
        finally
        {
            // Runs on both the normal and the thrown path, so the cursor is closed before its
            // database.
            if (cursor != null) cursor.close();
            if(db!=null) db.close();
        }

        return list;
    }

    /**
     * Returns one Recurrence per recurrence row, using the same open, check, read and close
     * sequence as getReminders.
     */
    public ArrayList<Recurrence> getRecurrences()
    {
        String query = " SELECT *";
        query = query + " FROM recurrence";

        ArrayList<Recurrence> list = new ArrayList<Recurrence>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        if(!mSQLTransaction.isTableExisting(db,"recurrence")) { db.close(); return list; }

        Cursor cursor = null;

        try
        {
            String[] projection = YELUtilsSQLite.createProjection(Legacy_Recurrence.class);
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    Legacy_Recurrence item = YELUtilsSQLite.processResult(Legacy_Recurrence.class, cursor, projection);
                    if (item != null)
                    {
                        Recurrence recurrence = new Recurrence();
                        recurrence.id = item.recurrenceID;
                        // The legacy type code is copied unchanged as the pattern value.
                        recurrence.recurrencePattern = item.recurrenceType;
                        recurrence.recurrenceDailySelection1 = item.recurrenceDailySelection1;
                        recurrence.recurrenceDailySelection2 = item.recurrenceDailySelection2;
                        recurrence.recurrenceDailyEveryXDaysValue = item.recurrenceDailyEveryXDaysValue;
                        recurrence.recurrenceWeeklyEveryXWeeksValue = item.recurrenceWeeklyEveryXWeeksValue;
                        recurrence.recurrenceWeeklyOnMonday = item.recurrenceWeeklyOnMonday;
                        recurrence.recurrenceWeeklyOnTuesday = item.recurrenceWeeklyOnTuesday;
                        recurrence.recurrenceWeeklyOnWednesday = item.recurrenceWeeklyOnWednesday;
                        recurrence.recurrenceWeeklyOnThursday = item.recurrenceWeeklyOnThursday;
                        recurrence.recurrenceWeeklyOnFriday = item.recurrenceWeeklyOnFriday;
                        recurrence.recurrenceWeeklyOnSaturday = item.recurrenceWeeklyOnSaturday;
                        recurrence.recurrenceWeeklyOnSunday = item.recurrenceWeeklyOnSunday;
                        recurrence.recurrenceMonthlySelection1 = item.recurrenceMonthlySelection1;
                        recurrence.recurrenceMonthlySelection2 = item.recurrenceMonthlySelection2;
                        recurrence.recurrenceMonthlyEveryXDay = item.recurrenceMonthlyEveryXDay;
                        recurrence.recurrenceMonthlyEveryXMonth = item.recurrenceMonthlyEveryXMonth;
                        recurrence.recurrenceMonthlyTheNthWeekday = item.recurrenceMonthlyTheNthWeekday;
                        recurrence.recurrenceMonthlyOfXWeekday = item.recurrenceMonthlyOfXWeekday;
                        recurrence.recurrenceMonthlyOfEveryXMonths = item.recurrenceMonthlyOfEveryXMonths;
                        recurrence.recurrenceYearlySelection1 = item.recurrenceYearlySelection1;
                        recurrence.recurrenceYearlySelection2 = item.recurrenceYearlySelection2;
                        recurrence.recurrenceYearlyRecurEveryXYears = item.recurrenceYearlyRecurEveryXYears;
                        recurrence.recurrenceYearlyOnXMonth = item.recurrenceYearlyOnXMonth;
                        recurrence.recurrenceYearlyOnXDay = item.recurrenceYearlyOnXDay;
                        recurrence.recurrenceYearlyTheNthWeekday = item.recurrenceYearlyTheNthWeekday;
                        recurrence.recurrenceYearlyOfXWeekday = item.recurrenceYearlyOfXWeekday;
                        recurrence.recurrenceYearlyOfEveryXMonths = item.recurrenceYearlyOfEveryXMonths;
                        recurrence.recurrenceRangeStartDate = item.recurrenceRangeStartDate;
                        // The current model has three range choices and the legacy row two: the
                        // first is always cleared and the legacy flags move up one slot. For
                        // example, a legacy row with Selection1 true and Selection2 false becomes
                        // Selection1 false, Selection2 true, Selection3 false.
                        recurrence.recurrenceRangeSelection1 = false;
                        recurrence.recurrenceRangeSelection2 = item.recurrenceRangeSelection1;
                        recurrence.recurrenceRangeSelection3 = item.recurrenceRangeSelection2;
                        recurrence.recurrenceRangeEndAfterXOccurrences = item.recurrenceRangeEndAfterXOccurrences;
                        recurrence.recurrenceRangeEndByDate = item.recurrenceRangeEndByDate;
                        // The range start date doubles as the first reminder date of the series.
                        recurrence.reminderDate = item.recurrenceRangeStartDate;//begin Date
                        list.add(recurrence);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch(Exception ex)
        {
            OnError(ex.getMessage());
        }
        finally
        {
            if (cursor != null) cursor.close();
            if(db!=null) db.close();
        }

        return list;
    }

    /**
     * Returns one Category per category row, following the same read pattern as the other getters.
     */
    public ArrayList<Category> getCategories()
    {
        String query = " SELECT *";
        query = query + " FROM category";

        ArrayList<Category> list = new ArrayList<Category>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        if(!mSQLTransaction.isTableExisting(db,"category")) { db.close(); return list; }

        Cursor cursor = null;

        try
        {
            String[] projection = YELUtilsSQLite.createProjection(Legacy_Category.class);
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    Legacy_Category item = YELUtilsSQLite.processResult(Legacy_Category.class, cursor, projection);
                    if (item != null)
                    {
                        Category category = new Category();
                        category.id = item.categoryID;
                        category.description = item.categoryName;
                        category.color = item.categoryColor;
                        // Same type rule as for reminders: 0 gives payables, every other value
                        // receivable.
                        if(item.categoryType == 0) category.type = context.getResources().getString(R.string.AccountType_Payables);
                        else category.type = context.getResources().getString(R.string.AccountType_Receivable);
                        list.add(category);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch(Exception ex)
        {
            OnError(ex.getMessage());
        }
        finally
        {
            if (cursor != null) cursor.close();
            if(db!=null) db.close();
        }

        return list;
    }

    /**
     * Returns one Payment per payments row, following the same read pattern as the other getters.
     */
    public ArrayList<Payment> getPayments()
    {
        String query = " SELECT *";
        query = query + " FROM payments";

        ArrayList<Payment> list = new ArrayList<Payment>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        if(!mSQLTransaction.isTableExisting(db,"payments")) { db.close(); return list; }

        Cursor cursor = null;

        try
        {
            String[] projection = YELUtilsSQLite.createProjection(Legacy_Payment.class);
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    Legacy_Payment item = YELUtilsSQLite.processResult(Legacy_Payment.class, cursor, projection);
                    if (item != null)
                    {
                        Payment payment = new Payment();
                        payment.id = item.paymentsID;
                        // The legacy accountsID is also what getReminders uses as Reminder.id,
                        // which keeps imported payments linked to their imported reminders.
                        payment.reminderId = item.accountsID;
                        // The legacy row keeps a single date, so it fills both datePaid and
                        // dueDate.
                        payment.datePaid = item.paymentsDate;
                        payment.dueDate = item.paymentsDate;
                        payment.amount = item.paymentsAmount;
                        payment.comment = item.paymentsNotes;
                        list.add(payment);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch(Exception ex)
        {
            OnError(ex.getMessage());
        }
        finally
        {
            if (cursor != null) cursor.close();
            if(db!=null) db.close();
        }

        return list;
    }

    /**
     * Turns a read failure into an unchecked exception; the getters call it from their catch
     * blocks, so the error reaches their callers after the cursor and database are closed.
     */
    @Override
    public void OnError(String message)
    {
        throw new RuntimeException(message);
    }
}
