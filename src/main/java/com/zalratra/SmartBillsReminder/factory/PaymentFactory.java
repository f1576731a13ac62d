/*
 * Stores and queries bill payments in a local SQLite database for the app. The constructor takes
 * the shared SQLite helper from the application object, and every method opens its own database
 * handle and closes it in a finally block, so calls stay independent and no connection is shared
 * between them. Writes map a Payment object to column values by reflection, and reads map joined
 * Payment, Reminder and Category rows back into Payment objects. The totals methods build a
 * correlated subquery that sums payment amounts per reminder, then add up one total per reminder
 * row. Errors from the database are caught and passed to OnError instead of being thrown.
 */
package com.zalratra.SmartBillsReminder.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalratra.SmartBillsReminder.app.SmartBillsReminderApplication;
import com.zalratra.SmartBillsReminder.classes.CTools;
import com.zalratra.SmartBillsReminder.contract.PaymentContract;
import com.zalratra.SmartBillsReminder.interfaces.PaymentResponse;
import com.zalratra.SmartBillsReminder.model.Payment;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PaymentFactory extends PaymentContract implements PaymentResponse{

    /**
     * Helper from the application that hands out readable and writable database handles; each
     * method asks for a fresh handle and closes it before returning.
     */
    private YELUtilsSQLite mSQLTransaction;
    private Context context;

    public  PaymentFactory(Context context){
        this.context = context;

        // The cast requires the application context to be a SmartBillsReminderApplication; any
        // other application class throws ClassCastException here, during construction.
        SmartBillsReminderApplication app = (SmartBillsReminderApplication)context.getApplicationContext();
        mSQLTransaction = app.getSqlite(context);
    }

    public void insert(Payment payment){
        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();

        // Column values are built by reflection over the Payment class, so field names must match
        // the Payment table's column names.
        ContentValues values = YELUtilsSQLite.constructContentValues(Payment.class, payment);

        //Remove serialVersionUID from contentvalue
        if(values.containsKey("serialVersionUID")){
            // Reflection also picks up the serialization constant, which is dropped so it is not
            // written into the row.
            values.remove("serialVersionUID");
        }

        try{
            db.insert("Payment", null, values);
        }catch (Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(db != null) db.close();
        }
    }

    public void update(Payment payment){
        // Matches on the primary id only; every field of the payment, including unchanged ones, is
        // rewritten on the matching row.
        String selection = "id = ?";
        String[] selectionArgs = { payment.id };

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();

        ContentValues values = YELUtilsSQLite.constructContentValues(Payment.class, payment);

        //Remove serialVersionUID from contentvalue
        if(values.containsKey("serialVersionUID")){
            values.remove("serialVersionUID");
        }

        try{
            db.update("Payment", values, selection, selectionArgs);
        }catch(Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(db != null) db.close();
        }
    }

    public void insertOrUpdate(Payment payment){
        // The existence check closes its handle before update or insert opens a new one, so the
        // two steps are separate database sessions.
        if(this.isExists(payment.id)){
            this.update(payment);
        }else{
            this.insert(payment);
        }
    }

    public boolean isExists(String id){
        int count = 0;

        String selection = "id = ?";
        String[] selectionArgs = { id };

        // Opens a writable handle even though it only reads; the query returns full rows and only
        // their count is used.
        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        Cursor cursor = null;

        try{
            cursor = db.query("Payment", null, selection, selectionArgs, null, null, null);
            count = cursor.getCount();
        }catch(Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(cursor != null) cursor.close();
            if(db != null) db.close();
        }

        // Any matching row counts as existing; if the query fails, count stays 0 and the id is
        // reported as absent.
        return (count <= 0 ? false : true);
    }

    public double getTotalPaymentByCategoryId(String categoryId){
        // 13 lies outside Calendar.JANUARY (0) to Calendar.DECEMBER (11), so the month method
        // applies only the current-year filter and this returns the category's total for this
        // year.
        return getTotalPaymentByCategoryAndMonthId(categoryId, 13);
    }


    public double getTotalPaymentByCategoryAndGroupByType(String categoryId, String type){
        double total = 0D;

        //GET SUB SQL
        String subSelect = " SELECT";
        // IFNULL makes a reminder with no matching payments contribute 0 rather than NULL to the
        // sum.
        subSelect += " IFNULL(SUM(payment.amount),0) AS totalPaid";
        subSelect += " FROM Payment AS payment";
        // Correlated with the outer Reminder alias r, so the subquery runs once per reminder in
        // the category.
        subSelect += " WHERE payment.reminderId = r.id ";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        //ADD FILTER BY DATE
        switch(type){
            // Calendar months are 0-based while strftime('%m') gives 1 to 12, hence the +1 on the
            // next line.
            case "This Month":
                int month_now = calendar.get(Calendar.MONTH) + 1;
                int year_now = calendar.get(Calendar.YEAR);

                subSelect += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + year_now + " ";
                subSelect += " AND CAST(strftime('%m',payment.datePaid) as INTEGER) = " + month_now + " ";
                break;
            // A type string that matches no case adds no date filter, giving the same result as
            // "No Filter".
            case "No Filter":
                //Do nothing
                break;
            case "This Year":
                int year = calendar.get(Calendar.YEAR);
                subSelect += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + year + " ";
                break;
            case "Last Year":
                int year_last = calendar.get(Calendar.YEAR) - 1;
                subSelect += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + year_last + " ";
                break;
            case "Last Month":
                // Stepping back one month also fixes the year: in January this yields month 12 of
                // the previous year.
                calendar.add(Calendar.MONTH, -1);
                int year_of_last_month = calendar.get(Calendar.YEAR);
                int month_last = calendar.get(Calendar.MONTH) + 1;

                subSelect += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + year_of_last_month + " ";
                subSelect += " AND CAST(strftime('%m',payment.datePaid) as INTEGER) = " + month_last + " ";
                break;
        }

        //GET PRIMARY SQL
        String primarySelect = " SELECT (" + subSelect + ") AS totalPaid";
        primarySelect += " FROM Reminder AS r";
        primarySelect += " WHERE";
        primarySelect += " r.categoryId = ? ";

        SQLiteDatabase sqLiteDatabase = mSQLTransaction.getReadableDatabase();

        Cursor cursor = null;

        try {
            // The outer query returns one row per reminder in the category, each with that
            // reminder's paid total; the loop below adds them up.
            cursor = sqLiteDatabase.rawQuery(primarySelect, new String[]{ categoryId });

            if(cursor.moveToFirst()){
                do{
                    int index;

                    index = cursor.getColumnIndex("totalPaid");
                    total += cursor.getDouble(index);

                }while(cursor.moveToNext());
            }

        }catch(Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(cursor != null) cursor.close();
            if(sqLiteDatabase != null) sqLiteDatabase.close();
        }

        return total;
    }

    /**
     * monthId uses Calendar's 0-based months; for example monthId 2 adds year = current year and
     * month = 3, matching March payments, while any value outside 0 to 11 filters by the current
     * year only.
     */
    public double getTotalPaymentByCategoryAndMonthId(String categoryId, int monthId){
        double total = 0D;

        //GET SUB SQL
        String subSelect = " SELECT";
        subSelect += " IFNULL(SUM(payment.amount),0) AS totalPaid";
        subSelect += " FROM Payment AS payment";
        subSelect += " WHERE payment.reminderId = r.id ";

        Calendar calendar = Calendar.getInstance();

        // Both branches always limit to the current year, so past years are never counted here.
        if(monthId >= Calendar.JANUARY && monthId <= Calendar.DECEMBER){
            subSelect += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + calendar.get(Calendar.YEAR) + " ";
            subSelect += " AND CAST(strftime('%m',payment.datePaid) as INTEGER) = " + (monthId + 1) + " ";
        }else{
            subSelect += " AND CAST(strftime('%Y',payment.datePaid) as INTEGER) = " + calendar.get(Calendar.YEAR) + " ";
        }

        //GET PRIMARY SQL
        String primarySelect = " SELECT (" + subSelect + ") AS totalPaid";
        primarySelect += " FROM Reminder AS r";
        primarySelect += " WHERE";
        primarySelect += " r.categoryId = ? ";

        SQLiteDatabase sqLiteDatabase = mSQLTransaction.getReadableDatabase();

        Cursor cursor = null;

        try {
            // A category with no reminders gives an empty cursor and a total of 0.
            cursor = sqLiteDatabase.rawQuery(primarySelect, new String[]{ categoryId });

            if(cursor.moveToFirst()){
                do{
                    int index;

                    index = cursor.getColumnIndex("totalPaid");
                    total += cursor.getDouble(index);

                }while(cursor.moveToNext());
            }

        }catch(Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(cursor != null) cursor.close();
            if(sqLiteDatabase != null) sqLiteDatabase.close();
        }

        return total;
    }

    /**
     * Sums every payment of one reminder with no date filter.
     */
    public double getTotalPaymentByReminderId(String reminderId){
        double total = 0D;

        String sql = " SELECT";
        sql += " IFNULL(SUM(payment.amount),0) AS totalPaid";
        sql += " FROM Payment AS payment";
        sql += " WHERE payment.reminderId = ? ";

        SQLiteDatabase sqLiteDatabase = mSQLTransaction.getReadableDatabase();

        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{ reminderId });

            // An aggregate query always returns exactly one row, and IFNULL makes it 0 when the
            // reminder has no payments.
            if(cursor.moveToFirst()){
                int index;

                index = cursor.getColumnIndex("totalPaid");
                total = cursor.getDouble(index);
            }

        }catch(Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(cursor != null) cursor.close();
            if(sqLiteDatabase != null) sqLiteDatabase.close();
        }

        return total;
    }

    public void removeByPaymentId(String paymentId){
        String selection = "id = ?";

        SQLiteDatabase db = mSQLTransaction.getWritableDatabase();
        try{
            // Deleting an id that does not exist removes nothing and raises no error.
            db.delete("Payment", selection, new String[]{ paymentId });
        }catch (Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(db != null) db.close();
        }

    }

    public ArrayList<Payment> getPaymentsByReminderId(String reminderId){
        ArrayList<Payment> alPayment = new ArrayList<>();

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try{
            // Column names taken from the Payment class, used by processResult to copy cursor
            // values into the new object's fields.
            String[] projections = YELUtilsSQLite.createProjection(Payment.class);

            String Query = " SELECT p.*,";
            Query += " c.description AS categoryDescription,";
            // The joined category id and reminder details are pulled into the same row so
            // processResult can fill the Payment's display fields along with the stored payment
            // columns.
            Query += " c.id AS categoryId,";
            Query += " r.categoryId,";
            Query += " r.type,";
            Query += " r.dueDateTime,";
            Query += " r.payTo,";
            Query += " r.amount AS amountDue,";
            Query += " r.imageUri";
            Query += " FROM Payment AS p";
            // Inner joins drop payments whose reminder or category row is missing.
            Query += " INNER JOIN Reminder AS r ON r.id = p.reminderId";
            Query += " INNER JOIN Category AS c ON c.id = r.categoryId";

            Query += " WHERE p.reminderId = ? ";
            // Newest payments come first.
            Query += " ORDER BY p.datePaid DESC"; //SORT BY DATE PAID

            cursor = db.rawQuery(Query, new String[]{ reminderId });

            if(cursor.moveToFirst()){
                do{
                    Payment payment = YELUtilsSQLite.processResult(Payment.class, cursor, projections);
                    alPayment.add(payment);

                }while(cursor.moveToNext());
            }
        }catch(Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(cursor != null) cursor.close();
            if(db != null) db.close();
        }

        return alPayment;
    }

    /**
     * monthId follows Calendar's 0-based months; outside 0 to 11 only the current year of the
     * reminder's due date is applied.
     */
    public double getTotalAmountByTypeAndMonth(String type, int monthId){
        double total = 0D;

        //GET SUB SQL
        String subSelect = " SELECT";
        subSelect += " IFNULL(SUM(payment.amount),0) AS totalPaid";
        subSelect += " FROM Payment AS payment";
        subSelect += " WHERE ";
        subSelect += " payment.reminderId = r.id AND ";
        // Only payments whose dueDate falls in the same year and month as the reminder's
        // dueDateTime are counted, so payments recorded against other cycles of the same reminder
        // are left out.
        subSelect += " CAST(strftime('%Y',payment.dueDate) as INTEGER) = CAST(strftime('%Y',r.dueDateTime) as INTEGER) ";
        subSelect += " AND CAST(strftime('%m',payment.dueDate) as INTEGER) = CAST(strftime('%m',r.dueDateTime) as INTEGER) ";

        //GET PRIMARY SQL
        String primarySelect = " SELECT (" + subSelect + ") AS totalPaid";
        primarySelect += " FROM Reminder AS r";
        primarySelect += " WHERE";
        // Unlike the category totals, the date filter here is on the reminder's due date, not on
        // when the payment was made.
        primarySelect += " r.type = ? ";

        //ADD FILTER BY DATE (MONTH & YEAR)
        Calendar calendar = Calendar.getInstance();

        if(monthId >= Calendar.JANUARY && monthId <= Calendar.DECEMBER){
            primarySelect += " AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + calendar.get(Calendar.YEAR) + " ";
            primarySelect += " AND CAST(strftime('%m',r.dueDateTime) as INTEGER) = " + (monthId + 1) + " ";
        }else{//Apply current year filter only, if not within range of month index
            primarySelect += " AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + calendar.get(Calendar.YEAR) + " ";
        }


        SQLiteDatabase sqLiteDatabase = mSQLTransaction.getReadableDatabase();

        Cursor cursor = null;

        try {
            // One row per matching reminder; their per-reminder totals are summed.
            cursor = sqLiteDatabase.rawQuery(primarySelect, new String[]{ type });

            if(cursor.moveToFirst()){
                do{
                    int index;

                    index = cursor.getColumnIndex("totalPaid");
                    total += cursor.getDouble(index);

                }while(cursor.moveToNext());
            }

        }catch(Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(cursor != null) cursor.close();
            if(sqLiteDatabase != null) sqLiteDatabase.close();
        }

        return total;
    }

    /**
     * type, categorySelectedId and the date or filter codes narrow the results; limit caps the row
     * count and pageIndex is used directly as the number of rows skipped.
     */
    public ArrayList<Payment> getPayments(String type, Date dateSelected, int filter, int filterDue, String categorySelectedId, int limit, int pageIndex){
        ArrayList<Payment> alPayment = new ArrayList<>();
        // Bound values are collected in the same order as the ? placeholders are appended, so type
        // comes before any category ids.
        ArrayList<String> args = new ArrayList<>();

        String projection = " p.*,";
        projection += " c.description AS categoryDescription,";
        projection += " c.id AS categoryId,";
        projection += " r.categoryId,";
        projection += " r.type,";
        projection += " r.dueDateTime,";
        projection += " r.payTo,";
        projection += " r.amount AS amountDue,";
        projection += " r.imageUri";

        String whereClause = " FROM Payment AS p";
        whereClause += " INNER JOIN Reminder AS r ON r.id = p.reminderId";
        // No WHERE keyword is used: every filter below is appended to this join's ON condition,
        // which for an inner join filters rows the same way a WHERE clause would.
        whereClause += " INNER JOIN Category AS c ON c.id = r.categoryId ";

        if(type != null && !type.isEmpty()){
            whereClause += " AND r.type = ?";
            args.add(type);
        }

        if(categorySelectedId != null && !categorySelectedId.isEmpty()){
            if(categorySelectedId != "0"){ //ALL
                // Ids come as a comma-separated list; if any entry is "0" the whole category
                // filter is skipped.
                String[] selectedCategories = categorySelectedId.split(",");

                ArrayList<String> listCategories = new ArrayList<>(Arrays.asList(selectedCategories));

                if(listCategories.indexOf("0") < 0) {
                    whereClause += " AND (";

                    String filterCode = "";
                    for(int i = 0; i < selectedCategories.length; i++){
                        filterCode += " r.categoryId = ? OR ";
                        args.add(selectedCategories[i]);
                    }

                    filterCode = filterCode.trim();
                    // Strips the trailing OR; for "3,5" the loop builds "r.categoryId = ? OR
                    // r.categoryId = ? OR", which becomes "r.categoryId = ? OR  r.categoryId = ? "
                    // with args 3 and 5.
                    filterCode = filterCode.substring(0, filterCode.length()-2);

                    whereClause += filterCode + ") ";
                }
            }
        }

        Calendar calendar = Calendar.getInstance();

        /* No date selected: filter by payment date */
        if(dateSelected == null) {
            calendar.setTime(new Date());

            switch (filter) {
                case 0: //ALL
                    //DO NOTHING
                    break;
                case 1: //PAID ON OR AFTER DUE DATE
                    // Both sides go through Date() so the time of day is ignored and a payment on
                    // the due day matches both codes 1 and 2.
                    whereClause += " AND (Date(p.datePaid) >= Date(p.dueDate)) ";
                    break;
                case 2: //PAID ON OR BEFORE DUE DATE
                    whereClause += " AND (Date(p.dueDate) >= Date(p.datePaid)) ";
                    break;
                case 3: //THIS MONTH
                    int month_now = calendar.get(Calendar.MONTH) + 1;
                    int year_now = calendar.get(Calendar.YEAR);

                    whereClause += "AND CAST(strftime('%Y',p.datePaid) as INTEGER) = " + year_now + " ";
                    whereClause += "AND CAST(strftime('%m',p.datePaid) as INTEGER) = " + month_now + " ";
                    break;
                case 4: // PREVIOUS MONTH
                    // Moving back one month rolls the year as needed, so in January this selects
                    // month 12 of last year.
                    calendar.add(Calendar.MONTH, -1);

                    int month_last = calendar.get(Calendar.MONTH) + 1;
                    int year_last = calendar.get(Calendar.YEAR);

                    whereClause += "AND CAST(strftime('%Y',p.datePaid) as INTEGER) = " + year_last + " ";
                    whereClause += "AND CAST(strftime('%m',p.datePaid) as INTEGER) = " + month_last + " ";
                    break;

                case 5: //THIS YEAR
                    int year = calendar.get(Calendar.YEAR);
                    whereClause += "AND CAST(strftime('%Y',p.datePaid) as INTEGER) = " + year + " ";
                    break;

                case 6: //LAST YEAR
                    int last_year = calendar.get(Calendar.YEAR) - 1;
                    whereClause += "AND CAST(strftime('%Y',p.datePaid) as INTEGER) = " + last_year + " ";
                    break;
            }
        }
        /* Date selected: filter by reminder due date */
        else {

            // Time fields are zeroed so the week arithmetic below starts from midnight of the
            // chosen day.
            calendar.setTime(dateSelected);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            int year_selected = calendar.get(Calendar.YEAR);
            int month_selected = calendar.get(Calendar.MONTH) + 1;
            int day_selected = calendar.get(Calendar.DATE);

            // With a date chosen, filterDue selects day, week or month around it, matched against
            // the reminder's due date; other codes add no date filter.
            switch (filterDue) {
                case 0: // day
                    whereClause += "AND CAST(strftime('%d',r.dueDateTime) as INTEGER) = " + day_selected + " ";
                    whereClause += "AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + year_selected + " ";
                    whereClause += "AND CAST(strftime('%m',r.dueDateTime) as INTEGER) = " + month_selected + " ";
                  break;
                case 1: // week
                    // The week runs from the locale's first day of the week through the six days
                    // after it.
                    calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                    Date firstDayOfTheWeek = calendar.getTime();

                    calendar.add(Calendar.DATE, 6);
                    Date lastDayOfTheWeek = calendar.getTime();

                    // Both bounds are inclusive and compared as dates only, so reminders due at
                    // any time on the last day still match.
                    whereClause += "AND Date(r.dueDateTime) >= Date('"+YELUtilsSQLite.DateToSQLiteDateString(firstDayOfTheWeek)+"') ";
                    whereClause += "AND Date(r.dueDateTime) <= Date('"+YELUtilsSQLite.DateToSQLiteDateString(lastDayOfTheWeek)+"') ";
                    break;
                case 2: // month
                    whereClause += "AND CAST(strftime('%Y',r.dueDateTime) as INTEGER) = " + year_selected + " ";
                    whereClause += "AND CAST(strftime('%m',r.dueDateTime) as INTEGER) = " + month_selected + " ";
                    break;
            }
        }

        whereClause += " ORDER BY p.datePaid DESC"; //SORT BY DATE PAID
        // The page size and offset are written into the SQL text rather than bound, so they must
        // stay ints.
        whereClause += " LIMIT " + limit;
        whereClause += " OFFSET " + pageIndex;

        String Query = " SELECT " + projection + whereClause;

        SQLiteDatabase db = mSQLTransaction.getReadableDatabase();
        Cursor cursor = null;

        try{
            String[] projections = YELUtilsSQLite.createProjection(Payment.class);
            // args may be empty when no type or category filter was added, giving a query with no
            // placeholders.
            cursor = db.rawQuery(Query, args.toArray(new String[0]));

            if(cursor.moveToFirst()){
                do{
                    Payment payment = YELUtilsSQLite.processResult(Payment.class, cursor, projections);
                    alPayment.add(payment);

                }while(cursor.moveToNext());
            }
        }catch(Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(cursor != null) cursor.close();
            if(db != null) db.close();
        }

        return alPayment;
    }

    /**
     * Returns twelve month entries, each with a "month" label and a "totalPaid" double, for
     * payments made this year on active reminders of the given type; monthId works as in the other
     * totals, restricting to one month when it is 0 to 11.
     */
    public ArrayList<HashMap<String, Object>> getMonthlyPayments(String type, int monthId){
        ArrayList<HashMap<String, Object>> alPaymentByMonth = new ArrayList<>();

        //GET PRIMARY SQL
        String primarySelect = " SELECT";
        primarySelect += " IFNULL(SUM(p.amount),0) AS totalPaid, strftime('%m', p.datePaid) as month";
        primarySelect += " FROM Payment AS p";
        primarySelect += " INNER JOIN Reminder AS r ON r.id = p.reminderId";
        primarySelect += " WHERE";
        primarySelect += " r.type = ? ";
        // Payments on inactive reminders are left out of the monthly chart.
        primarySelect += " AND (r.active > 0) ";

        //ADD FILTER BY DATE (MONTH & YEAR)
        Calendar calendar = Calendar.getInstance();

        if(monthId >= Calendar.JANUARY && monthId <= Calendar.DECEMBER){
            primarySelect += " AND CAST(strftime('%Y', p.datePaid) as INTEGER) = " + calendar.get(Calendar.YEAR) + " ";
            primarySelect += " AND CAST(strftime('%m', p.datePaid) as INTEGER) = " + (monthId + 1) + " ";
        }else{//Apply current year filter only, if not within range of month index
            primarySelect += " AND CAST(strftime('%Y', p.datePaid) as INTEGER) = " + calendar.get(Calendar.YEAR) + " ";
        }

        // One row per month that has at least one payment; months without payments return no row.
        primarySelect += " GROUP BY strftime('%m', p.datePaid)";

        SQLiteDatabase sqLiteDatabase = mSQLTransaction.getReadableDatabase();

        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery(primarySelect, new String[]{ type });

            // The twelve slots are only created when the query returns a row, so a year with no
            // payments yields an empty list rather than twelve zero entries.
            if(cursor.moveToFirst()){

                for(int i = 0; i < 12; i++){
                    HashMap<String, Object> item = new HashMap<>();

                    Calendar cal = Calendar.getInstance();
                    // The day is set to 1 before the month so that, for example, on the 31st
                    // setting February does not roll over into March.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    cal.set(Calendar.MONTH, i);

                    item.put("month", CTools.getMonthString(cal.getTime()));
                    item.put("totalPaid", 0D);

                    alPaymentByMonth.add(item);
                }

                do{
                    int index;

                    index = cursor.getColumnIndex("month");
                    String month = cursor.getString(index);
                    // strftime gives a two-digit month such as "03", which parses to 3 and fills
                    // list slot 2.
                    int monthInt = Integer.parseInt(month);

                    index = cursor.getColumnIndex("totalPaid");
                    double totalPaid = cursor.getDouble(index);

                    //Set Total amount paid by month
                    alPaymentByMonth.get(monthInt - 1).put("totalPaid", totalPaid);

                }while(cursor.moveToNext());
            }

        }catch(Exception e){
            this.OnError(e.getMessage());
        }finally {
            if(cursor != null) cursor.close();
            if(sqLiteDatabase != null) sqLiteDatabase.close();
        }

        return alPaymentByMonth;
    }

    /**
     * Writes each payment in turn through insertOrUpdate with no enclosing transaction, so
     * payments written before a failure stay saved.
     */
    public boolean upgrade(ArrayList<Payment> alPayment) {
        boolean result = true;

        try{
            for(int i = 0; i < alPayment.size(); i++){
                this.insertOrUpdate(alPayment.get(i));
            }

        }catch(Exception e){
            // Only exceptions that escape insertOrUpdate land here, such as a null element whose
            // id cannot be read; database errors are already caught inside each write and do not
            // change the result.
            result = false;
        }

        return result;
    }

    @Override
    public void OnError(String message) {

    }
}
