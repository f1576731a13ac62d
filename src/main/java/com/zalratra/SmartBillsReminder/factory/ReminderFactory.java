/*
 * Reads and writes Reminder rows in the app's SQLite database and answers the list, total and
 * existence questions other code asks about them. Most readers build one SELECT that joins each
 * reminder to its Category row and adds a correlated subquery summing that reminder's Payment
 * amounts as totalPaid. They then append filters for type, categories, dates, the active flag and
 * paging, and map each cursor row back to a Reminder through YELUtilsSQLite. Each method opens its
 * own database from the shared helper and closes it in finally, so compound calls such as
 * insertOrUpdate or removeByRecurrenceIDForNoPayments run as separate openings with no enclosing
 * transaction. Most methods pass caught exceptions to OnError and return their starting default,
 * such as 0, false, an empty list or an empty Reminder.
 */
package com.zalratra.SmartBillsReminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.contract.ReminderContract;
import com.zalratra.SmartBillsReminder.datamanager.PaymentDataManager;
import com.zalratra.SmartBillsReminder.interfaces.ReminderResponse;
import com.zalratra.SmartBillsReminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves both as the reminder data access object and as its own ReminderResponse, so every caught
 * error goes to its own OnError.
 */
public class ReminderFactory extends ReminderContract implements ReminderResponse {

    /**
     * Kept so getPaymentDataAccess can reach the application object later; the constructor also
     * uses it once to obtain the SQLite helper.
     */
    private Context context;
    /**
     * Shared by every method; each call asks it for a readable or writable database and closes
     * that database before returning.
     */
    private YELUtilsSQLite mSQLTransaction;

    public ReminderFactory(Context context) {
        this.context = context;
        // Goes through the application context so the factory uses the helper held by
        // SmartBillsReminderApplication; a context whose application object is not that class
        // makes this cast throw.
        mSQLTransaction = ((SmartBillsReminderApplication)context.getApplicationContext()).getSqlite(context);
    }


    /**
     * Totals all payments recorded against every reminder in one recurrence. The inner SELECT is
     * correlated on reminder.id, so the outer query yields one totalPaid row per reminder sharing
     * the recurrenceId, and the loop adds them in Java. Example: reminder A with payments 30 and
     * 20 and reminder B with none give rows 50 and 0, returning 50. No matching reminder gives no
     * rows and 0.
     */
    public double getTotalAmountPaidByRecurrenceId(String recurrenceId){

        String strSQL = " SELECT";
        // IFNULL turns a reminder with no payments into 0 instead of NULL, so every row carries a
        // number to add.
        strSQL += " IFNULL(sum(payment.amount),0)";
        strSQL += " FROM Payment AS payment";
        strSQL += " WHERE payment.reminderId = reminder.id";

        strSQL = " SELECT (" + strSQL + ") AS totalPaid";
        strSQL += " FROM Reminder AS reminder";

        strSQL += " WHERE reminder.recurrenceId = ? ";
        String[] args = {recurrenceId};

        double total = 0;
        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(strSQL, args);
            if (cursor.moveToFirst()) {
                do {
                    double totalPaid = cursor.getDouble(cursor.getColumnIndex("totalPaid"));
                    total += totalPaid;
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // On failure the total gathered so far is returned unchanged.
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return total;
    }

    /**
     * Sums the amount column of reminders of one type, not their payments, despite the totalPaid
     * alias. month uses zero-based Calendar numbering: a value from Calendar.JANUARY to
     * Calendar.DECEMBER restricts the sum to that month of the current year, and any other value,
     * such as -1, restricts it only to the current year.
     */
    public double getTotalAmountByTypeAndMonth(String type, int month){

        String strSQL = " SELECT sum(amount) AS totalPaid";
        strSQL += " FROM Reminder";
        strSQL += " WHERE";
        strSQL += " type = ? ";
        String[] args = {type};

        Calendar rightNow = Calendar.getInstance();

        if(month >= Calendar.JANUARY && month <= Calendar.DECEMBER) {
            strSQL += " AND CAST(strftime('%Y',dueDateTime) as INTEGER) = " + rightNow.get(Calendar.YEAR) + " ";
            // Adding one aligns the Calendar month (0 to 11) with strftime('%m'), which yields
            // '01' to '12'; CAST turns '03' into 3, so Calendar.MARCH, value 2, matches March
            // rows.
            strSQL += " AND CAST(strftime('%m',dueDateTime) as INTEGER) = " + (month + 1) + " ";
        }else{
            // Out-of-range month: only the current year, taken from the device clock, filters the
            // sum.
            strSQL += " AND CAST(strftime('%Y',dueDateTime) as INTEGER) = " + rightNow.get(Calendar.YEAR) + " ";
        }

        double total = 0;
        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(strSQL, args);
            if (cursor.moveToFirst()) {
                do {
                    // The aggregate without GROUP BY returns a single row, so this loop runs once.
                    double totalPaid = cursor.getDouble(cursor.getColumnIndex("totalPaid"));
                    total += totalPaid;
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return total;
    }

    /**
     * Deletes the reminders of a recurrence that have no payments, keeping any that were at least
     * partly paid. It reads them through getRemindersByRecurrenceId, whose totalPaid comes from
     * the Payment subquery, then deletes each qualifying one by id in its own database opening.
     * Reminders without a matching Category row are not returned by that joined query and so are
     * never deleted here.
     */
    public void removeByRecurrenceIDForNoPayments(String recurrenceId) {

        ArrayList<Reminder> reminders = null;
        reminders = getRemindersByRecurrenceId(recurrenceId);

        // Only reminders without any payment are removed
        for(int rdx = 0; rdx < reminders.size(); rdx ++){
            // totalPaid of 0 means no payment amount is recorded for the reminder; anything above
            // 0 keeps it.
            if(reminders.get(rdx).totalPaid <= 0)
                removeByReminderId(reminders.get(rdx).id);
        }
    }

    /**
     * Deletes every reminder sharing the recurrenceId in one statement, paid or not; Payment rows
     * are not touched here.
     */
    public void removeByRecurrenceID(String recurrenceId) {

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        try {
            db.delete("Reminder","recurrenceId = ?",new String[]{recurrenceId});
        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Deletes the single reminder row with this id; an unknown id deletes nothing and raises no
     * error.
     */
    public void removeByReminderId(String reminderId) {

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        try {

            String where = "id = ?";
            db.delete("Reminder",where,new String[]{reminderId});

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Writes a new Reminder row whose column values come from the ContentValues that
     * YELUtilsSQLite builds from the Reminder object.
     */
    public void insert(Reminder reminder) {

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();

        ContentValues cv = YELUtilsSQLite.constructContentValues(Reminder.class, reminder);
        // Exclude attributes from store to DB
        cv.remove("notificationID");
        if(cv.containsKey("serialVersionUID")) cv.remove("serialVersionUID");

        try {

            db.insert("Reminder", null, cv);


        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            //don't forget to release DB
            if (db != null)
                db.close();
        }
    }

    /**
     * Overwrites the stored row whose id equals reminder.id with every field of the object except
     * the two excluded keys; when no row has that id nothing is created, which is why
     * insertOrUpdate checks existence first.
     */
    public void update(Reminder reminder) {
        String where = "id = ?";
        String[] whereArgs1 = {reminder.id};

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();

        ContentValues cv = YELUtilsSQLite.constructContentValues(Reminder.class, reminder);

        // Exclude attributes from store to DB
        cv.remove("notificationID");
        if(cv.containsKey("serialVersionUID")) cv.remove("serialVersionUID");

        try {

            db.update("Reminder", cv, where, whereArgs1);

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Chooses update or insert by first asking isExists; the check and the write use separate
     * database openings, so nothing holds the row between them.
     */
    public void insertOrUpdate(Reminder reminder){
        if(isExists(reminder.id)){
            update(reminder);
        }else{
            insert(reminder);
        }
    }

    /**
     * Counts the rows whose id matches; any count above zero means present. A failed query leaves
     * count at 0, so an error reads as not existing and insertOrUpdate would then try an insert.
     */
    public boolean isExists(String id) {
        String where = "id = ?";
        String[] whereArgs = {id};
        int count = 0;

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        Cursor cursor = null;

        try {

            // Null columns selects every column, though only the row count is used.
            cursor = db.query("Reminder", null, where, whereArgs, null, null, null);
            count = cursor.getCount();


        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return count > 0;
    }

    /**
     * Lists every reminder of one category, paid or unpaid, with its category description and
     * color and its totalPaid, in no specified order.
     */
    public ArrayList<Reminder> getRemindersByCategoryId(String categoryId) {

        ArrayList<Reminder> list = new ArrayList<>();

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        // Correlated subquery: for each reminder row it sums that reminder's payments, 0 when
        // there are none, and exposes the result as totalPaid.
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        // INNER JOIN drops reminders whose categoryId has no Category row, here and in every other
        // joined query of this class.
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE reminder.categoryId = ? ";
        String[] args = {categoryId};

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            // The projection built from the Reminder class is computed once and reused for every
            // row handed to processResult.
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args);
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
                    list.add(reminder);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;
    }

    /**
     * Tells whether more than one reminder shares the recurrenceId. LIMIT 5 caps the rows fetched
     * because only a count above 1 matters: one row, a lone reminder, gives false, and two or more
     * give true.
     */
    public boolean isReminderHasRecurrences(String recurrenceId) {

        String strSQL = " SELECT *";
        strSQL += " FROM Reminder";

        strSQL += " WHERE recurrenceId = ? ";
        strSQL += " LIMIT 5";
        strSQL += " OFFSET 0";
        String[] args = {recurrenceId};

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(strSQL, args);
            // Returning inside try still runs finally, so cursor and database are closed before
            // the caller gets the result.
            return cursor.getCount() > 1;

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        // Reached only when the query threw.
        return false;
    }

    /**
     * Lists all reminders in one recurrence with their category fields and totalPaid; no ORDER BY
     * is added, so the order is whatever SQLite returns.
     */
    public ArrayList<Reminder> getRemindersByRecurrenceId(String recurrenceId) {

        ArrayList<Reminder> list = new ArrayList<>();

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE reminder.recurrenceId = ? ";
        String[] args = {recurrenceId};

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args);
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
                    list.add(reminder);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;

    }

    /**
     * Fetches one reminder by id. When nothing matches or the query fails, the freshly constructed
     * empty Reminder is returned instead of null, so callers must inspect its fields rather than
     * test for null.
     */
    public Reminder getReminderById(String id) {

        Reminder reminder = new Reminder();

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE reminder.id = ? ";
        String[] args = {id};

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args);
            if (cursor.moveToFirst()) {
                // Only the first row is read; ids are matched with equality, so at most one row is
                // expected.
                reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return reminder;

    }

    /**
     * Same lookup as getReminderById but keyed on the notificationID column, again returning an
     * empty Reminder when no row matches.
     */
    public Reminder getReminderByNotificationID(String notificationID) {

        Reminder reminder = new Reminder();

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE reminder.notificationID = ? ";
        String[] args = {notificationID};

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args);
            if (cursor.moveToFirst()) {
                reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return reminder;

    }

    /**
     * Lists unpaid reminders due in the year and month of dueDateTime, optionally narrowed by type
     * and by a comma separated list of category ids, ordered by due date then payee. dueDateTime
     * must be non-null, since it is passed to Calendar.setTime before the try block.
     */
    public ArrayList<Reminder> getRemindersForThisMonth(String type, Date dueDateTime, int limit, int offset, String categoryIds) {

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE";
        // totalPaid is the subquery's alias, which SQLite lets the WHERE clause refer to; it keeps
        // only reminders still owing money, so amount 100 with 40 paid stays and amount 100 with
        // 100 paid drops out.
        strSQL += " totalPaid < amount";

        // Bind arguments are collected in the same order their ? markers are appended, since
        // SQLite binds them by position.
        ArrayList<String> args = new ArrayList<>();

        if (type != null && !type.isEmpty()) {
            strSQL += " AND reminder.type = ?";
            args.add(type);
        }

        // A null or empty categoryIds adds no category condition.
        if(categoryIds != null && !categoryIds.isEmpty() && categoryIds != "0") {

            // Convert comma separated string to array
            String[] stringArray = categoryIds.split(",");
            // Convert array to list
            List<String> list = new ArrayList<>(Arrays.asList(stringArray));
            // A 0 anywhere in the list means all categories, so no category condition is added;
            // "3,0" leaves the query unfiltered by category.
            if(list.indexOf("0") < 0){
                strSQL += " AND (";

                String strConditions = "";
                for(int idx = 0; idx < stringArray.length; idx ++){
                    // Each id adds one OR term and one bound argument, keeping markers and
                    // arguments paired.
                    strConditions += " reminder.categoryId = ? OR ";
                    args.add(stringArray[idx]);
                }

                strConditions = strConditions.trim();
                // After trim the text ends in the word OR; cutting the last two characters removes
                // it. Example: ids "3,5" produce "reminder.categoryId = ? OR  reminder.categoryId
                // = ? " inside the parentheses, bound to 3 and 5.
                strConditions = strConditions.substring(0, strConditions.length() - 2);
                strSQL += strConditions + ") ";

            }

        }

        Calendar rightNow = Calendar.getInstance();
        rightNow.setTime(dueDateTime);

        int cYear = rightNow.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added to match strftime('%m').
        int cMonth = rightNow.get(Calendar.MONTH) + 1;

        strSQL += " AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = " + cYear + " ";
        strSQL += "AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = " + cMonth + " ";

        // payTo breaks ties between reminders due at the same moment.
        strSQL += " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";

        ArrayList<Reminder> list = new ArrayList<>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
                    list.add(reminder);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;

    }

    /**
     * Lists unpaid reminders, optionally of one type, whose due date lies between the two dates
     * inclusive, ignoring the time of day on both sides. A null bound leaves that side open, so
     * two nulls return every unpaid reminder. Inactive reminders are included, unlike
     * getActiveRemindersBetweenDates.
     */
    public ArrayList<Reminder> getRemindersBetweenDates(String type, Date fromDate, Date untilDate) {

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE";
        strSQL += " totalPaid < amount";

        ArrayList<String> args = new ArrayList<>();

        if (type != null && !type.isEmpty()) {
            strSQL += " AND reminder.type = ?";
            args.add(type);
        }

        if (fromDate != null) {
            // The bound is inlined as a date literal; wrapping both sides in Date() compares the
            // day only, so a reminder due late on untilDate still passes.
            strSQL += " AND Date(reminder.dueDateTime) >= Date('" + YELUtilsSQLite.DateToSQLiteDateString(fromDate) + "') ";
        }

        if (untilDate != null)
            strSQL += " AND Date(reminder.dueDateTime) <= Date('" + YELUtilsSQLite.DateToSQLiteDateString(untilDate) + "') ";

        strSQL += " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";

        ArrayList<Reminder> list = new ArrayList<>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
                    list.add(reminder);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;

    }

    /**
     * Pages through all unpaid reminders, optionally of one type, ordered by due date then payee.
     * limit and offset are inlined as integers: limit 20 with offset 40 returns the third page of
     * twenty.
     */
    public ArrayList<Reminder> getReminders(String type, int limit, int offset) {

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE";
        strSQL += " totalPaid < amount";

        ArrayList<String> args = new ArrayList<>();

        if (type != null && !type.isEmpty()) {
            strSQL += " AND reminder.type = ?";
            args.add(type);
        }

        strSQL += " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";
        strSQL += " LIMIT "+ limit;
        strSQL += " OFFSET "+ offset;

        ArrayList<Reminder> list = new ArrayList<>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
                    list.add(reminder);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;

    }

    // Same as the full overload, without the limitedUntil filter
    public ArrayList<Reminder> getReminders(String type, Date dueDateTime, int dateRange, String categoryIds, int limit, int offset) {
        // Passing -1 fails the limitedUntil >= 0 test, so when dueDateTime is given no date
        // condition is added at all; with a null dueDateTime dateRange still applies.
        return getReminders(type, dueDateTime, dateRange, -1, categoryIds, limit, offset);
    }

    /**
     * Main paged reminder query. It always keeps unpaid reminders, applies the optional type and
     * category filters, then one date rule. With no dueDateTime, dateRange picks due until today
     * (1), the current month (2) or next month (3). With a dueDateTime, limitedUntil picks that
     * day (0), its week (1) or its month (2). Any other dateRange or limitedUntil value adds no
     * date condition.
     */
    public ArrayList<Reminder> getReminders(String type, Date dueDateTime, int dateRange, int limitedUntil, String categoryIds, int limit, int offset) {

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE";
        strSQL += " totalPaid < amount";

        ArrayList<String> args = new ArrayList<>();

        if (type != null && !type.isEmpty()) {
            strSQL += " AND reminder.type = ?";
            args.add(type);
        }

        if(categoryIds != null && !categoryIds.isEmpty() && categoryIds != "0") {

            // Convert comma separated string to array
            String[] stringArray = categoryIds.split(",");
            // Convert array to list
            List<String> list = new ArrayList<>(Arrays.asList(stringArray));
            if(list.indexOf("0") < 0){
                strSQL += " AND (";

                String strConditions = "";
                for(int idx = 0; idx < stringArray.length; idx ++){
                    strConditions += " reminder.categoryId = ? OR ";
                    args.add(stringArray[idx]);
                }

                strConditions = strConditions.trim();
                strConditions = strConditions.substring(0, strConditions.length() - 2);
                strSQL += strConditions + ") ";

            }

        }

        Calendar rightNow = Calendar.getInstance();

        if(dueDateTime == null) {

            rightNow.setTime(new Date());
            switch (dateRange){
                case 1 :
                    // Due until today
                    strSQL += " AND DATE(reminder.dueDateTime) <= DATE('now') ";
                    break;
                case 2 :
                    // Month
                    int cYear = rightNow.get(Calendar.YEAR);
                    // Current year and month from the device clock, the month shifted into 1 to
                    // 12.
                    int cMonth = rightNow.get(Calendar.MONTH) + 1;

                    strSQL += " AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = " + cYear + " ";
                    strSQL += "AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = " + cMonth + " ";
                    break;
                case 3 :
                    // Next Month
                    rightNow.add(Calendar.MONTH, 1);

                    // add rolls the year over, so in December this yields January of the following
                    // year, and both year and month conditions move together.
                    int nextMonthYear = rightNow.get(Calendar.YEAR);
                    int nextMonth = rightNow.get(Calendar.MONTH) + 1;
                    strSQL += " AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = " + nextMonthYear + " ";
                    strSQL += "AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = " + nextMonth + " ";
                    break;
            }

        }else{
            rightNow.setTime(dueDateTime);
            rightNow.set(Calendar.HOUR_OF_DAY, 0);
            rightNow.set(Calendar.MINUTE, 0);
            rightNow.set(Calendar.SECOND, 0);
            rightNow.set(Calendar.MILLISECOND, 0);

            // Day, month and year are read before case 1 moves the calendar, so cases 0 and 2 see
            // the given date itself.
            int cYear = rightNow.get(Calendar.YEAR);
            int cMonth = rightNow.get(Calendar.MONTH) + 1;
            int cDay = rightNow.get(Calendar.DATE);

            // With a given date, limitedUntil selects the day (0), week (1) or month (2) of that date
            if(limitedUntil >= 0) {
                switch (limitedUntil) {
                    case 0:
                        // Case 0 matches a single calendar day by comparing the day, year and
                        // month numbers separately.
                        strSQL += " AND CAST(strftime('%d',reminder.dueDateTime) as INTEGER) = " + cDay + " ";
                        strSQL += "AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = " + cYear + " ";
                        strSQL += "AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = " + cMonth + " ";
                        break;
                    case 1:
                        // The week runs from the calendar's first day of the week through
                        // the six days after it, compared on the date part only. Clearing the time above keeps
                        // the start date from carrying the given hour.
                        rightNow.set(Calendar.DAY_OF_WEEK, rightNow.getFirstDayOfWeek());
                        // Example: with Sunday as first day of the week, a Wednesday moves back to
                        // the Sunday before it, and adding 6 days reaches the Saturday after it;
                        // both ends are inclusive.
                        Date startDate = rightNow.getTime();

                        rightNow.add(Calendar.DATE, 6);
                        Date endDate = rightNow.getTime();
                        strSQL += " AND Date(reminder.dueDateTime) >= Date('" + YELUtilsSQLite.DateToSQLiteDateString(startDate) + "') ";
                        strSQL += "AND Date(reminder.dueDateTime) <= Date('" + YELUtilsSQLite.DateToSQLiteDateString(endDate) + "') ";
                        break;

                    case 2:
                        // Case 2 matches the whole month of the given date.
                        strSQL += " AND CAST(strftime('%Y',reminder.dueDateTime) as INTEGER) = " + cYear + " ";
                        strSQL += "AND CAST(strftime('%m',reminder.dueDateTime) as INTEGER) = " + cMonth + " ";
                        break;
                }
            }
        }

        strSQL += " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";
        // LIMIT and OFFSET apply after the ordering, so consecutive pages follow the due date and
        // payee order.
        strSQL += " LIMIT "+ limit;
        strSQL += " OFFSET "+ offset;

        ArrayList<Reminder> list = new ArrayList<>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
                   list.add(reminder);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;

    }

    /**
     * Logs the whole Reminder table through Log.e: first a line of column names, then one line per
     * row with every value read as text, each followed by a comma. There is no catch, so a query
     * failure reaches the caller after finally closes the cursor and database.
     */
    public void list() {
        String strSQL = " SELECT *";
        strSQL += " FROM Reminder";

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {

            cursor = db.rawQuery(strSQL, null);
            if (cursor.moveToFirst()) {

                String msg = "";
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    msg += cursor.getColumnName(i) + ", ";
                }
                Log.e("msg", msg);

                do {
                    msg = "";
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        msg += cursor.getString(i) + ", ";
                    }
                    Log.e("msg", msg);

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Same as getRemindersBetweenDates, with the extra rule that the active column must be above
     * zero.
     */
    public ArrayList<Reminder> getActiveRemindersBetweenDates(String type, Date fromDate, Date untilDate) {

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE";
        strSQL += " totalPaid < amount";

        ArrayList<String> args = new ArrayList<>();

        if (type != null && !type.isEmpty()) {
            strSQL += " AND reminder.type = ?";
            args.add(type);
        }

        if (fromDate != null) {
            strSQL += " AND Date(reminder.dueDateTime) >= Date('" + YELUtilsSQLite.DateToSQLiteDateString(fromDate) + "') ";
        }

        if (untilDate != null)
            strSQL += " AND Date(reminder.dueDateTime) <= Date('" + YELUtilsSQLite.DateToSQLiteDateString(untilDate) + "') ";


        // Active Reminders
        strSQL += " AND reminder.active > 0";

        strSQL += " ORDER BY reminder.dueDateTime ASC, reminder.payTo ASC";

        ArrayList<Reminder> list = new ArrayList<>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
                    list.add(reminder);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;

    }

    /**
     * Lists active, unpaid reminders due today or earlier by the device's current date, oldest due
     * date first; no payTo ordering is applied.
     */
    public ArrayList<Reminder> getOverdueAndTodaysDue(String type) {

        Date untilDate = new Date();
        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE";
        strSQL += " totalPaid < amount";

        ArrayList<String> args = new ArrayList<>();

        if (type != null && !type.isEmpty()) {
            strSQL += " AND reminder.type = ?";
            args.add(type);
        }

        // untilDate is the present moment, and Date() strips its time, so anything due at any hour
        // today counts.
        strSQL += " AND Date(reminder.dueDateTime) <= Date('" + YELUtilsSQLite.DateToSQLiteDateString(untilDate) + "') ";

        // Active Reminders
        strSQL += " AND reminder.active > 0";

        strSQL += " ORDER BY reminder.dueDateTime ASC";

        ArrayList<Reminder> list = new ArrayList<>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
                    list.add(reminder);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;

    }

    /**
     * Lists active, unpaid reminders whose reminderDate falls later today: on today's date and not
     * before the present moment, soonest reminder first.
     */
    public ArrayList<Reminder> getActiveRemindersToday(String type) {

        Date today = new Date();

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(sum(payment.amount),0)";
        paidSQL += " FROM Payment AS payment";
        paidSQL += " WHERE payment.reminderId = reminder.id";

        String strSQL = " SELECT reminder.*,";
        strSQL += " category.description AS categoryDescription,";
        strSQL += " category.color AS categoryColor,";
        strSQL += " (" + paidSQL + ") as totalPaid";
        strSQL += " FROM Reminder AS reminder";
        strSQL += " INNER JOIN Category AS category ON reminder.categoryId = category.id";

        strSQL += " WHERE";
        strSQL += " totalPaid < amount";

        ArrayList<String> args = new ArrayList<>();

        if (type != null && !type.isEmpty()) {
            strSQL += " AND reminder.type = ?";
            args.add(type);
        }

        strSQL += " AND Date(reminder.reminderDate) = Date('" + YELUtilsSQLite.DateToSQLiteDateString(today) + "') ";
        // This condition compares text, so it orders correctly only when reminderDate is stored in
        // the date-time string format DateToSQLiteDateTimeString produces. Example: at 09:00 a
        // reminder set for 14:00 today is kept and one set for 08:00 is dropped.
        strSQL += " AND reminder.reminderDate >= '" + YELUtilsSQLite.DateToSQLiteDateTimeString(today) + "' ";

        // Active Reminders
        strSQL += " AND reminder.active > 0";

        strSQL += " ORDER BY reminder.reminderDate ASC, reminder.dueDateTime ASC";

        ArrayList<Reminder> list = new ArrayList<>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = YELUtilsSQLite.createProjection(Reminder.class);

            cursor = db.rawQuery(strSQL, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    Reminder reminder = YELUtilsSQLite.processResult(Reminder.class, cursor, projection);
                    list.add(reminder);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return list;

    }

    /**
     * Same total as getTotalAmountByTypeAndMonth, written against the alias r: it sums reminder
     * amounts, not payments, for the given type over one month of the current year, or the whole
     * year when month is outside 0 to 11.
     */
    public double getTotalAmountByTypeMonth(String type, int month){

        String strSQL = " SELECT";
        strSQL += " sum(r.amount) AS totalPaid";
        strSQL += " FROM Reminder AS r";
        strSQL += " WHERE";
        strSQL += " r.type = ? ";
        String[] args = {type};

        Calendar rightNow = Calendar.getInstance();

        if(month >= Calendar.JANUARY && month <= Calendar.DECEMBER) {
            strSQL += " AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + rightNow.get(Calendar.YEAR) + " ";
            strSQL += " AND CAST(strftime('%m',r.dueDateTime) as INTEGER) = " + (month+1) + " ";
        }else{
            strSQL += " AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + rightNow.get(Calendar.YEAR) + " ";
        }

        double total = 0;
        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(strSQL, args);
            if (cursor.moveToFirst()) {
                do {
                    double totalPaid = cursor.getDouble(cursor.getColumnIndex("totalPaid"));
                    total += totalPaid;
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return total;
    }

    /**
     * Receives the message of every exception caught in this class; the body is empty, so failures
     * show only as the methods' default return values.
     */
    @Override
    public void OnError(String message) {

    }

    /**
     * Asks the application object for the payment data manager on each call rather than holding
     * one here.
     */
    public PaymentDataManager getPaymentDataAccess(){
        return ((SmartBillsReminderApplication)context.getApplicationContext()).getPaymentDataAccess(context);
    }

    /**
     * Builds a twelve-entry list of monthly sums for active reminders of one type in the current
     * year, counting the full amount of each reminder not yet fully paid. The inner query keeps
     * reminders whose payments fall short of their amount, the outer query filters type, active
     * and the year or single month, and groups by month. Each entry holds a month label and
     * totalPaid. When the query returns no rows the list stays empty rather than holding twelve
     * zeros.
     */
    public ArrayList<HashMap<String, Object>> getMonthlyDues(String type, int month){
        ArrayList<HashMap<String, Object>> monthTotals = new ArrayList<>();

        String paidSQL = " SELECT";
        paidSQL += " IFNULL(SUM(p.amount), 0)";
        paidSQL += " FROM Payment AS p";
        paidSQL += " WHERE tr.id = p.reminderId";

        String unpaidSQL = " SELECT *";
        unpaidSQL += " FROM Reminder AS tr";
        unpaidSQL += " WHERE ";
        // A reminder with amount 80 and payments of 50 stays in the inner set; one with 80 paid is
        // left out.
        unpaidSQL += " IFNULL( (" + paidSQL + ") ,0) < tr.amount";

        String strSQL = " SELECT";
        // strftime('%m') yields two-digit month text such as '03', which serves both as the group
        // key and as the month column read back later.
        strSQL += " IFNULL(SUM(amount),0) AS totalPaid, strftime('%m',dueDateTime) as month";
        strSQL += " FROM ("+ unpaidSQL +")";
        strSQL += " WHERE";
        strSQL += " type = ? ";
        strSQL += " AND (active > 0) ";
        String[] args = {type};

        Calendar rightNow = Calendar.getInstance();

        // A month from 0 to 11 limits the result to one group, yet the list still gets all twelve
        // entries with only that month filled.
        if(month >= Calendar.JANUARY && month <= Calendar.DECEMBER) {
            strSQL += " AND CAST(strftime('%Y',dueDateTime) as INTEGER) = " + rightNow.get(Calendar.YEAR) + " ";
            strSQL += " AND CAST(strftime('%m',dueDateTime) as INTEGER) = " + (month + 1) + " ";
        }else{
            strSQL += " AND CAST(strftime('%Y',dueDateTime) as INTEGER) = " + rightNow.get(Calendar.YEAR) + " ";
        }

        strSQL += " GROUP BY strftime('%m',dueDateTime)";

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try {


            cursor = db.rawQuery(strSQL, args);
            if (cursor.moveToFirst()) {

                // The twelve slots are created only once a first row exists, indexed 0 for January
                // through 11 for December.
                for(int idx = 0; idx < 12; idx ++){
                    HashMap<String, Object> monthItem = new HashMap<>();

                    Calendar gcal = Calendar.getInstance();
                    // Day 1 is set alongside the month so a current day such as 31 cannot push a
                    // shorter month like February into the next one when the label date is
                    // computed.
                    gcal.set(Calendar.DAY_OF_MONTH, 1);
                    gcal.set(Calendar.MONTH, idx);
                    monthItem.put("month", CTools.getMonthString(gcal.getTime()));
                    monthItem.put("totalPaid", 0.00);

                    monthTotals.add(monthItem);
                }


                do {
                    int cmonth = Integer.parseInt(cursor.getString(cursor.getColumnIndex("month"))) ;
                    double totalPaid = cursor.getDouble(cursor.getColumnIndex("totalPaid"));
                    // parseInt("03") gives 3, so that total lands in slot 2; months with no row
                    // keep their 0.00.
                    monthTotals.get(cmonth-1).put("totalPaid", totalPaid);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            OnError(e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return monthTotals;
    }

    /**
     * Writes each reminder through insertOrUpdate, so existing ids are overwritten and new ones
     * added. Database errors inside those calls go to OnError and don't stop the loop; false comes
     * back only for exceptions escaping them, such as a null list or a null element, and rows
     * written before that point stay written.
     */
    public boolean upgrade(ArrayList<Reminder> reminders){
        try{

            for(int idx = 0; idx < reminders.size(); idx ++){
                this.insertOrUpdate(reminders.get(idx));
            }

            return true;
        }catch (Exception e){
            return false;
        }

    }

}
